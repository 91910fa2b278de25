/*
 * Runs File.delete on the AsyncTask's background thread and passes its boolean to the callback on
 * the main thread.
 */
package com.mivorio.dev710560.app826776;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the path it is executed with off the main thread and reports the result on it.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface Callback {
        void onDeleteResult(boolean success);
    }

    private final Callback callback;

    public FileDeleteTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used. delete returns false, without an exception, when the file
        // is missing or cannot be removed.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onDeleteResult(success);
    }
}
