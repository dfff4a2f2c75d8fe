/*
 * Checks the nearby icon on the main page. With no activities in the server data it reports a
 * server error. With three activities written, it opens the map screen, which lists only the
 * activities near the fix. The activity helper builds the JSON entries that the server data keeps
 * for each activity.
 */
package com.pellalor.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NearbyTest extends AppTestCase {

    /** J14: nearby lists the activities within a mile of the fix; none nearby is a server error. */
    @Test
    public void nearbyListsOnlyActivitiesWithinAMile() throws Exception {
        ActivityMainPage page = startMainPage();
        click(R.id.icon_nearby);
        assertEquals("Server Error", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);

        JSONObject d = data();
        // DSL-1003 lies 0.079 degrees of latitude, about 8.8 km, north of DSL-1001, which is well
        // over a mile away. The other two entries are about half a kilometre apart.
        d.getJSONArray("activities").put(activity("31.5210,74.3590", "DSL-1001"))
                .put(activity("31.6000,74.3587", "DSL-1003")).put(activity("31.5250,74.3550", "DSL-1002"));
        writeData(d);
        click(R.id.icon_nearby);
        // The icon starts ActivityViewOnMap, which is then built from that same intent so that it
        // gets the page's extras.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityViewOnMap.class.getName(), intent.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(ActivityViewOnMap.class, intent).setup().get().findViewById(R.id.lv_activities);
        // Two of the three entries are listed, in the order they were written. Each row shows the
        // location, outlet type, timestamp and licence on separate lines.
        assertEquals(2, list.getCount());
        assertEquals("31.5210,74.3590\nPharmacy\n2024-05-01 10:00\nLicense: DSL-1001", list.getItemAtPosition(0));
        assertEquals("31.5250,74.3550\nPharmacy\n2024-05-01 10:00\nLicense: DSL-1002", list.getItemAtPosition(1));
    }

    /**
     * Builds one server activity entry that carries only the four fields the nearby list reads.
     */
    private static JSONObject activity(String location, String license) throws Exception {
        return new JSONObject().put("location", location).put("outlet_type", "Pharmacy")
                .put("license_no", license).put("picture_timestamp", "2024-05-01 10:00");
    }
}
