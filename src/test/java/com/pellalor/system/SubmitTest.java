/*
 * Covers the three ways an activity leaves the app: a direct submit, a save that is uploaded at
 * the next start, and a submit that fails while the server is down and is sent later from the
 * unsent screen. fill builds a complete registered visit, and takePicture feeds in a blank 40 by
 * 30 camera bitmap. Both return the bytes stored in the shared ActivityData, and the tests compare
 * them with the picture the server received, Base64-encoded without line wraps.
 */
package com.pellalor.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import com.pellalor.system.helper.Globals;
import com.pellalor.system.model.ActivityData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class SubmitTest extends AppTestCase {

    /** J11: a valid activity is posted with its fields and picture, and the app restarts empty. */
    @Test
    public void submitPostsActivityAndRestarts() throws Exception {
        ActivityMainPage page = startMainPage();
        // The picture bytes are captured before submitting, because a successful submit restarts
        // the page and the test compares them afterwards.
        byte[] picture = fill(page);
        click(R.id.btn_submit);
        assertEquals("Submit Data", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals("Activity submitted successfully", dialogMessage());
        // data reads back what the server stored, and this activity is its first entry.
        JSONObject sent = data().getJSONArray("activities").getJSONObject(0);
        assertEquals("DSL-1001", sent.getString("license_no"));
        assertEquals("registered", sent.getString("license_status"));
        assertEquals("Pharmacy", sent.getString("outlet_type"));
        assertEquals("form_1", sent.getString("form_type"));
        // Either name is accepted for the first action of form 1.
        assertTrue(sent.getString("activity_type").matches("Warning issued|Premises sealed"));
        assertEquals("Expired medicines", sent.getString("tag"));
        assertEquals("Shelves dusty", sent.getString("description"));
        // The location is sent as "lat,lon" from the base class's fix.
        assertEquals(LAT + "," + LON, sent.getString("location"));
        assertEquals(Base64.encodeToString(picture, Base64.NO_WRAP), sent.getString("picture"));
        // Confirming the success message finishes the page and starts a fresh main page. The sync
        // extra is read with a default of true, so a missing extra fails the check, and a false
        // value makes the restart skip syncing.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityMainPage.class.getName(), restart.getComponent().getClassName());
        assertFalse(restart.getBooleanExtra("sync", true));
    }

    /** J12 and start-up: a saved unregistered outlet is stored with its picture and reason, and sent when the app starts again. */
    @Test
    public void savedActivityIsStoredAndSentAtStartUp() throws Exception {
        ActivityMainPage page = startMainPage();
        // With no picture taken, saving is refused before any other field is checked.
        click(R.id.btn_save);
        assertEquals("Picture not Present", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        byte[] picture = takePicture(page);
        click(R.id.rb_unregistered);
        // Unregistered outlet type 3 with outlet option 3 is sent as "Medical Store", and the
        // saved row holds the "Un Licensed" status.
        select(R.id.spinner_outlet_type, 3);
        select(R.id.spinner_outlet_option, 3);
        click(R.id.btn_actions);
        shadowOf(dialog()).clickOnItem(0);
        press(AlertDialog.BUTTON_POSITIVE);
        click(R.id.btn_save);
        assertEquals("Activity Saved Successfully", dialogMessage());
        List<ActivityData> saved = Globals.getInstance().mDbAdapter.selectAllActivities();
        assertEquals(1, saved.size());
        assertArrayEquals(picture, saved.get(0).picture_taken);
        assertEquals("Un Licensed", saved.get(0).outlet_license_status);
        press(AlertDialog.BUTTON_POSITIVE);

        // Starting the page again uploads the saved activity, which is then removed from the
        // activities table.
        startMainPage();
        assertEquals("All saved activities are submitted.", dialogMessage());
        JSONArray sent = data().getJSONArray("activities");
        assertEquals(1, sent.length());
        assertEquals("Medical Store", sent.getJSONObject(0).getString("outlet_type"));
        assertEquals("unregistered", sent.getJSONObject(0).getString("license_status"));
        assertEquals("Un Licensed", sent.getJSONObject(0).getString("outlet_license_status"));
        assertEquals(Base64.encodeToString(picture, Base64.NO_WRAP), sent.getJSONObject(0).getString("picture"));
        assertTrue(Globals.getInstance().mDbAdapter.selectAllActivities().isEmpty());
    }

    /** J13: a submit with the stand-in down keeps the activity, and the unsent screen sends it later. */
    @Test
    public void activityKeptWhenServerDownIsSentFromUnsentScreen() throws Exception {
        ActivityMainPage page = startMainPage();
        byte[] picture = fill(page);
        // The server is destroyed, so the submit fails while the activity and its picture stay in
        // the database.
        server.destroy();
        click(R.id.btn_submit);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Internet not Working", dialogTitle());
        assertArrayEquals(picture, Globals.getInstance().mDbAdapter.selectAllActivities().get(0).picture_taken);
        // The server is started again before the unsent screen sends the activity.
        startServer();

        click(R.id.icon_unsent);
        // The unsent screen is built from the intent that the icon started on the page.
        ActivityController<ActivityUnsentData> unsent = Robolectric.buildActivity(ActivityUnsentData.class, shadowOf(page).getNextStartedActivity()).setup();
        ListView list = unsent.get().findViewById(R.id.lv_unsent);
        assertEquals(1, list.getAdapter().getCount());
        // Each unsent row begins with the outlet type and then the licence.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Pharmacy\nLicense: DSL-1001\n"));
        unsent.get().findViewById(R.id.btn_send).performClick();
        assertEquals("Send Activity", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        // The focus change is delivered to the unsent screen before its list is checked to be
        // empty.
        unsent.windowFocusChanged(true);

        assertEquals(Base64.encodeToString(picture, Base64.NO_WRAP), data().getJSONArray("activities").getJSONObject(0).getString("picture"));
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Fills a registered visit: a picture, outlet 0 (DSL-1001), type 1 (Pharmacy), violation 0,
     * form 1, action 0 and a comment. It returns the stored picture bytes.
     */
    private byte[] fill(ActivityMainPage page) {
        takePicture(page);
        click(R.id.btn_license);
        shadowOf(dialog()).clickOnItem(0);
        select(R.id.spinner_outlet_type, 1);
        click(R.id.btn_violations);
        shadowOf(dialog()).clickOnItem(0);
        press(AlertDialog.BUTTON_POSITIVE);
        select(R.id.spinner_form_selection, 1);
        click(R.id.btn_actions);
        shadowOf(dialog()).clickOnItem(0);
        press(AlertDialog.BUTTON_POSITIVE);
        ((EditText) page.findViewById(R.id.et_comment)).setText("Shelves dusty");
        return Globals.getInstance().mActivityData.picture_taken;
    }

    /**
     * Picks the camera and answers the intent the page started with a blank 40 by 30 bitmap. It
     * returns the bytes the page stored from it.
     */
    private byte[] takePicture(ActivityMainPage page) {
        click(R.id.ib_picture);
        shadowOf(dialog()).clickOnItem(0);
        settle();
        Intent camera = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        return Globals.getInstance().mActivityData.picture_taken;
    }
}
