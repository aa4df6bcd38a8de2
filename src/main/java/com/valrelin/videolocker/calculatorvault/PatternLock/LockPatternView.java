/*
 * Draws a square 3x3 dot grid and turns touches into an ordered list of cells, reporting each step
 * to an OnPatternListener. Touch events go to addHit, which maps a point to a cell through cellAt,
 * inserts any cell jumped over via between, and appends through addCell, which fires the start and
 * cell-added callbacks. The pattern list, inProgress and the last finger position are shared with
 * onDraw, which runs again after each handled event. The display mode only picks the colour, and
 * clearPattern resets it to Correct.
 */
package com.valrelin.videolocker.calculatorvault.PatternLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots the finger draws a pattern on. Touching down starts a new pattern, moving adds
 * the cell under the finger (and the cell passed over in a straight line), lifting reports it.
 */
public class LockPatternView extends View {

    /**
     * Wrong draws the path and hit dots in WRONG_COLOR; Correct and Animate both use
     * CORRECT_COLOR.
     */
    public enum DisplayMode { Correct, Animate, Wrong }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        /**
         * Gets a copy of the pattern when the finger lifts, and only when at least one cell was
         * hit.
         */
        void onPatternDetected(List<Cell> pattern);
    }

    /** One dot of the grid, equal to another by row and column. */
    public static class Cell implements Parcelable {
        final int row;
        final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            // Equality by position lets pattern.contains find a freshly made cell, as onDraw and
            // addHit need.
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Gives each grid cell its own code from 0 to 8; for example, row 1, column 2 gives 5.
            return row * 3 + column;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(row);
            dest.writeInt(column);
        }

        public static final Creator<Cell> CREATOR = new Creator<Cell>() {
            public Cell createFromParcel(Parcel in) {
                return new Cell(in.readInt(), in.readInt());
            }

            public Cell[] newArray(int size) {
                return new Cell[size];
            }
        };
    }

    private static final int CORRECT_COLOR = 0xFF4DB6AC;
    private static final int WRONG_COLOR = 0xFFE53935;

    /**
     * Holds cells in hit order. Each cell appears at most once, because addHit skips cells already
     * in the list.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    private boolean stealthMode;
    private boolean tactileFeedback;
    private boolean inProgress;
    private float fingerX;
    private float fingerY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The cell in the middle of a straight line from a to b, or null when the line passes none. */
    static Cell between(Cell a, Cell b) {
        int dRow = b.row - a.row;
        int dColumn = b.column - a.column;
        // A grid cell lies at the midpoint only when the move covers an even number of rows and
        // columns. From (0,0) to (2,2) gives (1,1), to (0,2) gives (0,1), and to (1,2) gives null.
        // Java keeps the sign of a remainder, so -2 % 2 is 0 and backward moves work too.
        return dRow % 2 == 0 && dColumn % 2 == 0 ? new Cell(a.row + dRow / 2, a.column + dColumn / 2) : null;
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean stealthMode) {
        this.stealthMode = stealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public List<Cell> getPattern() {
        return new ArrayList<Cell>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view is always square. With an unconstrained height, such as inside a vertical
        // scroll, the side follows the width; with an unconstrained width it follows the height;
        // otherwise it takes the smaller of the two.
        int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
                : MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? height : Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    private float centerX(Cell cell) {
        return (cell.column + 0.5f) * getWidth() / 3f;
    }

    private float centerY(Cell cell) {
        return (cell.row + 0.5f) * getHeight() / 3f;
    }

    private Cell cellAt(float x, float y) {
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return null;
        }
        // Row and column come from the third of the view the point falls in. On a 300-pixel view,
        // x 150 and y 50 give row 0, column 1.
        Cell cell = new Cell((int) (y * 3 / getHeight()), (int) (x * 3 / getWidth()));
        float dx = x - centerX(cell);
        float dy = y - centerY(cell);
        // A hit counts only within 35% of a cell's size from the dot's centre, 35 pixels on that
        // 300-pixel view, so a finger can pass between dots without catching them.
        float radius = 0.35f * Math.min(getWidth(), getHeight()) / 3f;
        return dx * dx + dy * dy <= radius * radius ? cell : null;
    }

    private void addCell(Cell cell) {
        if (pattern.isEmpty() && listener != null) {
            listener.onPatternStart();
        }
        pattern.add(cell);
        if (tactileFeedback) {
            // These flags make the vibration play even when haptic feedback is off for the view or
            // system-wide, as long as tactileFeedback is set.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    private void addHit(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell == null || pattern.contains(cell)) {
            return;
        }
        if (!pattern.isEmpty()) {
            // A straight jump over an unused cell records that cell first: going from (0,0) to
            // (0,2) adds (0,1), then (0,2).
            Cell skipped = between(pattern.get(pattern.size() - 1), cell);
            if (skipped != null && !pattern.contains(skipped)) {
                addCell(skipped);
            }
        }
        addCell(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts a fresh pattern, dropping the previous one and its Wrong
                // colour.
                clearPattern();
                inProgress = true;
                addHit(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last move event are replayed in order, so a fast swipe
                // still hits each cell it crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addHit(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
            default:
                // Other actions, such as a second pointer, are left unhandled and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellSize = Math.min(getWidth(), getHeight()) / 3f;
        linePaint.setColor(displayMode == DisplayMode.Wrong ? WRONG_COLOR : CORRECT_COLOR);
        // Line width and dot sizes scale with the cell size. On a 300-pixel view a cell is 100,
        // the line about 8.3 pixels wide, a hit dot's radius 12 and an unhit dot's radius 8.
        linePaint.setStrokeWidth(cellSize / 12f);
        // Stealth mode hides both the path and the highlighted dots; the plain grid is still
        // drawn.
        if (!stealthMode && !pattern.isEmpty()) {
            Path path = new Path();
            path.moveTo(centerX(pattern.get(0)), centerY(pattern.get(0)));
            for (int i = 1; i < pattern.size(); i++) {
                path.lineTo(centerX(pattern.get(i)), centerY(pattern.get(i)));
            }
            if (inProgress) {
                path.lineTo(fingerX, fingerY);
            }
            canvas.drawPath(path, linePaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                Cell cell = new Cell(row, column);
                boolean drawn = !stealthMode && pattern.contains(cell);
                dotPaint.setColor(drawn ? linePaint.getColor() : Color.WHITE);
                canvas.drawCircle(centerX(cell), centerY(cell), cellSize * (drawn ? 0.12f : 0.08f), dotPaint);
            }
        }
    }
}
