/*
 * Both updateDialog methods post a Runnable to this handler, so a dialog change requested from any
 * thread runs later on the main thread, in posting order.
 */
package com.pellalor.system.server;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Changes a progress dialog's texts from a background thread, on the main thread.
 */
public class HandlerChangeDialogMessage extends Handler {
    private final ProgressDialog progressDialog;

    public HandlerChangeDialogMessage(ProgressDialog progressDialog) {
        // Bound to the main looper rather than the creating thread's looper, because the dialog's
        // views may only be changed on the main thread.
        super(Looper.getMainLooper());
        this.progressDialog = progressDialog;
    }

    public void updateDialog(final String title, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
            }
        });
    }

    public void updateDialog(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(message);
            }
        });
    }
}
