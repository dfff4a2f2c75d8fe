/*
 * Loads every activity stored on the phone and, once the user confirms, uploads each one with its
 * own AsyncTaskSubmitActivity. The constructor does all the work: it reads the database, then
 * shows either a confirmation dialog or an offline alert. Each task's callback shows an alert for
 * failure codes and deletes the matching database row on code 4, so this class removes only
 * records the server accepted. Exceptions while loading or building the dialog are printed and
 * swallowed.
 */
package com.pellalor.system.server;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pellalor.system.helper.AlertDialogs;
import com.pellalor.system.helper.Globals;
import com.pellalor.system.model.ActivityData;

import java.util.ArrayList;

public class SendOfflineData {
	/**
	 * A snapshot taken once in the constructor; deletions go to the database, not to this list, so
	 * indices captured by callbacks stay valid.
	 */
	private ArrayList<ActivityData> arrayListUnsent;
	private Globals mGlobals;

	public SendOfflineData(Globals globals) {
		try {
			this.mGlobals = globals;
			arrayListUnsent = mGlobals.mDbAdapter.selectAllActivities();
			sendUnsentData();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	private void sendUnsentData() {
		// Connectivity is checked only once, before asking; later failures are reported by each
		// task's callback.
		if (HandlerHttpRequest.isInternetAvailable(mGlobals.mContext)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					mGlobals.mContext);
			builder.setTitle("Send Activity");
			builder.setMessage("Are you sure you want to send Activity to server?");
			builder.setPositiveButton("Yes", new DialogDeleteListener(0) {

				public void onClick(DialogInterface dialog, int which) {
					// One task is started per stored record inside this loop, with no waiting
					// between them.
					for (int i = 0; i < arrayListUnsent.size(); i++) {
						// A final copy of the index is captured, so each callback deletes its own
						// record, e.g. the third callback removes arrayListUnsent.get(2).
						final int j = i;
								OnAsyncTaskCompleted onSubmitCompleted = new OnAsyncTaskCompleted() {
									public void onRequestCompleted(
											HandlerHttpRequest handlerHttpRequest,
											Object... arrObject) {
										// Codes without a case, such as 3, are ignored silently
										// and leave the record stored.
										switch (handlerHttpRequest.resultCode) {
										case 1:
											AlertDialogs
													.getInstance()
													.showDialogOK(
															"Internet not Connected",
															handlerHttpRequest.response,
															null, false);
											break;
										case 2:
											AlertDialogs
													.getInstance()
													.showDialogOK(
															"Internet not Working",
															handlerHttpRequest.response,
															null, false);
											break;
										case 4:
											ActivityData objActDataToDelete = arrayListUnsent
													.get(j);
											// The row is removed by its primary key only after the
											// server reports success, so failed uploads stay
											// available for a later retry.
											mGlobals.mDbAdapter
													.deleteActivity(objActDataToDelete.pk_id);
											break;
										case 5:
											AlertDialogs
													.getInstance()
													.showDialogOK(
															"Server Response",
															handlerHttpRequest.response,
															null, false);
											break;
										case 6:
											AlertDialogs
													.getInstance()
													.showDialogOK(
															"Server Error",
															handlerHttpRequest.response,
															null, false);
											break;
										case 7:
											AlertDialogs
													.getInstance()
													.showDialogOK(
															"Server Error",
															handlerHttpRequest.response,
															null, false);
											break;
										}
									}
								};
								AsyncTaskSubmitActivity asyncTaskSubmitActivity = new AsyncTaskSubmitActivity(
										mGlobals.mContext, onSubmitCompleted,
										arrayListUnsent.get(j));
								asyncTaskSubmitActivity.startTask();
					}
				}

			});
			builder.setNegativeButton("No", null);
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// When offline, no task is created and every stored record is kept.
			AlertDialogs.getInstance().showDialogOK("Internet not Connected",
					"Please connect to the Internet and try again.", null,
					false);
		}

	}

	private abstract class DialogDeleteListener implements
			DialogInterface.OnClickListener {
		public int position;

		public DialogDeleteListener(int position) {
			this.position = position;
		}
	}

}
