/*
 * Builds dialogs on Globals.getInstance().mContext, the screen last passed to Globals.getUsage.
 * Globals must therefore be set up, and the dialog appears on whichever screen registered last.
 * Both methods share builder for the title, message and cancelability, and they wrap each listener
 * in forward.
 */
package com.pellalor.system.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * OK and Yes/No dialogs on the screen in front.
 */
public class AlertDialogs {
    private static final AlertDialogs instance = new AlertDialogs();

    public interface OnDialogClickListener {
        void onClick(DialogInterface dialog, int which);
    }

    public static AlertDialogs getInstance() {
        return instance;
    }

    public void showDialogOK(String title, String message, OnDialogClickListener onOK, boolean cancelable) {
        // When cancelable is false, the back button and taps outside cannot close the dialog, so
        // OK is the only way out.
        builder(title, message, cancelable).setPositiveButton("OK", forward(onOK)).create().show();
    }

    public void showDialogYesNo(String title, String message, OnDialogClickListener onYes, OnDialogClickListener onNo, boolean cancelable) {
        builder(title, message, cancelable)
                .setPositiveButton("Yes", forward(onYes))
                .setNegativeButton("No", forward(onNo))
                .create().show();
    }

    private AlertDialog.Builder builder(String title, String message, boolean cancelable) {
        return new AlertDialog.Builder(Globals.getInstance().mContext)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
    }

    /**
     * A null listener is allowed; the button then only dismisses the dialog, which AlertDialog
     * does after any button click.
     */
    private DialogInterface.OnClickListener forward(final OnDialogClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };
    }
}
