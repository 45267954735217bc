/*
 * Base AsyncTask that can show a DMWaitDialog while work runs and dismiss it when the result
 * arrives. Subclasses supply doInBackground; the version here returns null. showWaitProgressDialog
 * must be called before execution so that onPreExecute sees the flag. The task must be started
 * through DMAsyncLoader.startTask so the loader that the dialog button uses is set.
 */
package com.galnodex.datamobile.trade.common.helpers;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog;

@Deprecated
public class DMAsyncTask<Result> extends AsyncTask<Object, Object, Result> {
    public DMBaseFragmentActivity mCurrentActivity;
    private DMAsyncLoader mLoader;
    private DMWaitDialog mDialog;
    private String mDialogTag;
    private boolean mShowWaitProgressDialog = false;
    private DialogInterface.OnClickListener mDialogListener;

    public DMAsyncTask(DMBaseFragmentActivity activity) {
        mCurrentActivity = activity;
    }

    public DMAsyncTask() {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mShowWaitProgressDialog) {
            // This needs mCurrentActivity, so only a task built with the activity constructor can
            // enable the dialog.
            mDialog.show(mCurrentActivity.getSupportFragmentManager(), mDialogTag);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // A failed dismiss is printed and not thrown, so subclass code after super.onPostExecute
        // still runs.
        try {
            if (mShowWaitProgressDialog) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Result doInBackground(Object... params) {
        return null;
    }

    public void showProgress(Object... params) {
        // Exposes the protected publishProgress so code outside the subclass can deliver values to
        // onProgressUpdate.
        super.publishProgress(params);
    }

    void setLoader(DMAsyncLoader loader) {
        mLoader = loader;
    }

    private DMAsyncLoader getLoader() {
        return mLoader;
    }

    public void showWaitProgressDialog(DMWaitDialog dialog, String tag) {
        mShowWaitProgressDialog = true;
        mDialog = dialog;
        mDialogTag = tag;
        // нажатие кнопки диалога прерывает задачу
        mDialog.setOnPositiveListener((dialog1, which) -> {
            if (mDialogListener != null)
                mDialogListener.onClick(dialog1, which);
            getLoader().breakTask();
        });
    }

    public DMWaitDialog getWaitDialog() {
        return mDialog;
    }

    public DialogInterface.OnClickListener getWaitDialogListener() {
        return mDialogListener;
    }

    public void setWaitDialogClickListener(DialogInterface.OnClickListener listener) {
        mDialogListener = listener;
    }

}
