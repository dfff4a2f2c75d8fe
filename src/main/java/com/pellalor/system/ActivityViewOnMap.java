/*
 * Fills a list once, in onCreate, from the shared nearby-activities list. Later changes to that
 * list show up only when the screen is created again.
 */
package com.pellalor.system;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pellalor.system.helper.Globals;
import com.pellalor.system.model.ActivityData;

/**
 * Shows the nearby activities in Globals.arrayListNearbyActivities, one row each, as no map
 * library is served here.
 */
public class ActivityViewOnMap extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_on_map);
        // getUsage also makes this screen the current context held in Globals.
        Globals globals = Globals.getUsage(this);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (ActivityData activityData : globals.arrayListNearbyActivities) {
            // Each row has four lines: the location, the outlet type, the date and time, and the
            // licence.
            arrayAdapter.add(activityData.location + "\n" + activityData.outlet_type + "\n" + activityData.activityDateTime + "\nLicense: " + activityData.licenseNumber);
        }
        ((ListView) findViewById(R.id.lv_activities)).setAdapter(arrayAdapter);
    }
}
