/*
 * Reads the unsent activities from the local database into a one-column list and starts a
 * SendOfflineData run from the send button. showUnsent rebuilds the list from scratch, and it runs
 * both on onResume and whenever the window gets the focus back. onCreate must run first, because
 * it sets mGlobals and the adapter that every later call uses.
 */
package com.pellalor.system;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pellalor.system.helper.Globals;
import com.pellalor.system.model.ActivityData;
import com.pellalor.system.server.SendOfflineData;

import java.util.ArrayList;

/**
 * Lists the activities saved to send later and sends them with SendOfflineData. The list is read
 * again whenever the screen gets the focus back, as after the send dialogs close.
 */
public class ActivityUnsentData extends Activity {
    private Globals mGlobals;
    private ArrayAdapter<String> arrayAdapterUnsent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsent_data);
        // getUsage also makes this screen the context that AlertDialogs and ImageUtils use to
        // build their dialogs.
        mGlobals = Globals.getUsage(this);

        arrayAdapterUnsent = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_unsent)).setAdapter(arrayAdapterUnsent);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendOfflineData(mGlobals);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showUnsent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            showUnsent();
        }
    }

    private void showUnsent() {
        // If the query throws, unsent stays null, so the list is only cleared and shows no rows.
        ArrayList<ActivityData> unsent = null;
        try {
            unsent = mGlobals.mDbAdapter.selectAllActivities();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is cleared before it is refilled, so repeated focus changes never add the same
        // row twice.
        arrayAdapterUnsent.clear();
        if (unsent != null) {
            for (ActivityData activityData : unsent) {
                // Each row has three lines: the outlet type, the licence number, and the date and
                // time.
                arrayAdapterUnsent.add(activityData.outlet_type + "\nLicense: " + activityData.licenseNumber + "\n" + activityData.activityDateTime);
            }
        }
    }
}
