package com.valrelin.videolocker.calculatorvault.PatternLock;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

/**
 * Base of the pattern screen's background tasks: shows the progress view when a task runs longer
 * than half a second and hides it when the task ends. The type parameters name what the subclasses
 * work with; the task itself takes and returns Objects.
 */
public abstract class PatternTaskBase<Params, Progress, Result> extends AsyncTask<Object, Object, Object> {

    private final View progressView;
    private boolean finished;
    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            if (!finished) {
                progressView.setVisibility(View.VISIBLE);
            }
        }
    };

    public PatternTaskBase(Context context, View progressView) {
        this.progressView = progressView;
    }

    /** Runs the task with no parameters, handed over as a real (empty) Void[]. */
    public final AsyncTask<Object, Object, Object> execute() {
        return execute((Object[]) new Void[0]);
    }

    @Override
    protected void onPreExecute() {
        progressView.postDelayed(showProgress, 500);
    }

    @Override
    protected void onPostExecute(Object result) {
        done();
    }

    @Override
    protected void onCancelled() {
        done();
    }

    private void done() {
        finished = true;
        progressView.removeCallbacks(showProgress);
        progressView.setVisibility(View.GONE);
    }
}
