/*
 * Shows a spinner dialog on the main thread while the background step reads all saved activities,
 * sends each one through a single ParentSendOffline that shares the dialog's handler, and deletes
 * the ones the server accepted. onPostExecute closes the dialog and reports the combined result to
 * the callback, which is optional.
 */
package com.pellalor.system.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.pellalor.system.helper.Globals;
import com.pellalor.system.model.ActivityData;

import java.util.ArrayList;

/**
 * Sends every saved activity through ParentSendOffline and deletes each one the server took.
 * Result 4 when all went, -1 when none was saved, else the code of the last one that failed.
 */
public class AsyncTaskOfflineSubmit extends AsyncTask<Void, Integer, HandlerHttpRequest> {
    private final Activity mActivity;
    private final OnAsyncTaskCompleted onAsyncTaskCompleted;
    private ProgressDialog progressDialog;
    private HandlerChangeDialogMessage handlerChangeDialogMessage;

    public AsyncTaskOfflineSubmit(Activity activity, OnAsyncTaskCompleted onAsyncTaskCompleted) {
        this.mActivity = activity;
        this.onAsyncTaskCompleted = onAsyncTaskCompleted;
    }

    @Override
    protected void onPreExecute() {
        // Not cancelable, so the user stays on it until every saved activity has been tried.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        handlerChangeDialogMessage = new HandlerChangeDialogMessage(progressDialog);
        handlerChangeDialogMessage.updateDialog("Sending Saved Activities", "Collecting Required Data");
    }

    @Override
    protected HandlerHttpRequest doInBackground(Void... voids) {
        HandlerHttpRequest result = new HandlerHttpRequest();
        result.resultCode = -1;
        Globals globals = Globals.getInstance();
        ArrayList<ActivityData> saved = null;
        try {
            saved = globals.mDbAdapter.selectAllActivities();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (saved == null || saved.isEmpty()) {
            return result;
        }
        // Preset to success; any failed send below replaces it.
        result.resultCode = 4;
        ParentSendOffline sender = new ParentSendOffline(handlerChangeDialogMessage, mActivity);
        for (ActivityData activityData : saved) {
            HandlerHttpRequest sent = sender.requestSubmit(activityData);
            // Accepted activities are deleted at once and refused ones stay saved for a later run.
            // For example, with three saved and only the second refused with code 5, only the
            // second remains and the result is its code 5 reply.
            if (sent.resultCode == 4) {
                globals.mDbAdapter.deleteActivity(activityData.pk_id);
            } else {
                result = sent;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(HandlerHttpRequest handlerHttpRequest) {
        // The spinner is closed before the callback runs, and the callback may be null.
        progressDialog.dismiss();
        if (onAsyncTaskCompleted != null) {
            onAsyncTaskCompleted.onRequestCompleted(handlerHttpRequest);
        }
    }
}
