/*
 * Wraps a Runnable in an AsyncTask so it runs off the main thread, with no progress or result.
 */
package com.beltenex.allergy.util;

import android.os.AsyncTask;

/*
 *   Runs a task in background.
 * */
public class RunInBackgroundTask extends AsyncTask<Void, Void, Void>{
    private Runnable runnable;

    public RunInBackgroundTask(Runnable runnableTask) {
        super();
        this.runnable = runnableTask;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // With a null Runnable the task does nothing.
        if( runnable != null ) {
            runnable.run();
        }
        return null;
    }

}
