package com.valrelin.videolocker.calculatorvault.PatternLock;

import com.valrelin.videolocker.calculatorvault.PatternLock.LockPatternView.Cell;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Turns a drawn pattern into the stored text form, and makes random captcha patterns. */
public class PatternCodec {

    /** One digit per cell, 1 to 9 counted row by row (top left is 1), in drawing order. */
    public static String patternToString(List<Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        if (pattern != null) {
            for (Cell cell : pattern) {
                sb.append((char) ('1' + cell.getRow() * 3 + cell.getColumn()));
            }
        }
        return sb.toString();
    }

    /**
     * A random pattern of {@code size} cells that can be drawn in one stroke: each next cell is one
     * whose straight line from the last cell passes no unused cell.
     */
    public static ArrayList<Cell> generateCaptchaPattern(int size) {
        if (size < 1 || size > 9) {
            throw new IndexOutOfBoundsException("size: " + size);
        }
        Random random = new Random();
        ArrayList<Cell> result = new ArrayList<Cell>();
        result.add(new Cell(random.nextInt(3), random.nextInt(3)));
        while (result.size() < size) {
            Cell last = result.get(result.size() - 1);
            List<Cell> choices = new ArrayList<Cell>();
            for (int i = 0; i < 9; i++) {
                Cell cell = new Cell(i / 3, i % 3);
                Cell skipped = LockPatternView.between(last, cell);
                if (!result.contains(cell) && (skipped == null || result.contains(skipped))) {
                    choices.add(cell);
                }
            }
            result.add(choices.get(random.nextInt(choices.size())));
        }
        return result;
    }
}
