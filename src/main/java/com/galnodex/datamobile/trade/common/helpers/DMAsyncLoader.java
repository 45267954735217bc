/*
 * Holds the single DMAsyncTask that is running, starts it on AsyncTask's shared thread pool, and
 * lets it be cancelled later.
 */
package com.galnodex.datamobile.trade.common.helpers;

import android.os.AsyncTask;

@Deprecated
public class DMAsyncLoader {
    DMAsyncTask mCurrentTask;

    public static DMAsyncLoader newInstance() {
        return new DMAsyncLoader();
    }

    public DMAsyncLoader startTask(DMAsyncTask task) {
        mCurrentTask = task;
        // This back-reference lets the task's wait dialog button reach breakTask.
        mCurrentTask.setLoader(this);
        mCurrentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    public void breakTask() {
        if (mCurrentTask != null) {
            // Clearing the field makes repeated breakTask calls do nothing.
            mCurrentTask.cancel(true);
            mCurrentTask = null;
        }
    }

}
