/*
 * Drives the main page's visit form through clicks, dialogs and faked activity results. Each test
 * checks the shared ActivityData in Globals, the visibility of views and the data the server
 * received. fillVisit, pickAction, choosePictureSource and takePicture chain the steps in the
 * order a user takes them: picture, outlet, outlet type, form, then action. Pictures come either
 * from a camera result that carries a solid 80 by 60 bitmap or from a gallery URI whose PNG is
 * registered with the content resolver.
 */
package com.pellalor.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellalor.system.helper.Globals;
import com.pellalor.system.model.ActivityData;
import com.pellalor.system.model.FormActions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Set;

public class MainPageTest extends AppTestCase {

    /** J3: camera and gallery pictures, showing and deleting the picture; a cancelled camera leaves none. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureFromCameraOrGalleryIsShownAndDeleted() throws Exception {
        ActivityMainPage page = startMainPage();
        ActivityData data = Globals.getInstance().mActivityData;
        ImageButton picture = page.findViewById(R.id.ib_picture);

        // Item 0 of the picture dialog is the camera. A cancelled result must leave no picture
        // stored.
        Intent camera = choosePictureSource(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(page).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(data.picture_taken);

        takePicture();
        // The stored bytes are decoded back. A width of 80 shows that the 80-pixel blue bitmap
        // from takePicture kept its size.
        Bitmap jpeg = BitmapFactory.decodeByteArray(data.picture_taken, 0, data.picture_taken.length);
        assertEquals(80, jpeg.getWidth());
        int written = 0;
        // The test bitmap is pure blue, so its red channel is 0 everywhere. More than five pixels
        // in row 50 with red above 128 therefore shows that the page drew something red onto the
        // stored picture.
        for (int x = 0; x < 80; x++) {
            written += Color.red(jpeg.getPixel(x, 50)) > 128 ? 1 : 0;
        }
        assertTrue(written > 5);
        // The image button shows a bitmap of that same 80-pixel width.
        assertEquals(80, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // A short click on the picture opens a "Picture Taken" dialog. A long click instead offers
        // to delete the picture, and confirming clears it from ActivityData.
        click(R.id.ib_picture);
        assertEquals("Picture Taken", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        picture.performLongClick();
        settle();
        assertEquals("Delete Taken Picture", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(data.picture_taken);

        // Item 1 of the same dialog is the gallery, which starts an ACTION_PICK.
        Intent gallery = choosePictureSource(1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The red PNG is registered under the picked URI, so the page's content resolver read
        // returns these bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        // Stored bytes that begin with 0xFF 0xD8, the JPEG start marker, show that the PNG from
        // the gallery was re-encoded rather than kept as given.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(data.picture_taken, 2));
        // Pixel (70, 5) near the top-right corner must still be strongly red, so the gallery
        // image's content survives re-encoding.
        assertTrue(Color.red(BitmapFactory.decodeByteArray(data.picture_taken, 0, data.picture_taken.length).getPixel(70, 5)) > 200);
    }

    /** J7: the registered switch changes outlet types and views; an unregistered pharmacy needs a reason. */
    @Test
    public void registeredSwitchChangesOutletTypesAndAsksReason() {
        ActivityMainPage page = startMainPage();
        Spinner types = page.findViewById(R.id.spinner_outlet_type);
        // The registered option is checked when the page opens.
        assertTrue(((RadioButton) page.findViewById(R.id.rb_registered)).isChecked());
        assertRegisteredViews(types, true);

        click(R.id.rb_unregistered);
        assertRegisteredViews(types, false);
        // With the unregistered option, index 1 of the outlet types is "General Store".
        assertEquals("General Store", types.getAdapter().getItem(1));
        assertTrue(visible(R.id.btn_actions));
        // Outlet type 5 shows the assessment performa button and hides the outlet option. Type 2
        // does the reverse.
        select(R.id.spinner_outlet_type, 5);
        assertTrue(visible(R.id.btn_assessment_performa));
        assertFalse(visible(R.id.spinner_outlet_option));
        select(R.id.spinner_outlet_type, 2);
        assertFalse(visible(R.id.btn_assessment_performa));
        assertTrue(visible(R.id.spinner_outlet_option));

        // A picture and an action are set first, so that the missing reason is what the submit
        // reports.
        takePicture();
        pickAction("Seized");
        click(R.id.btn_submit);
        assertEquals("Reason not selected", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);

        // Switching back restores the five registered types and the registered-only views.
        click(R.id.rb_registered);
        assertRegisteredViews(types, true);
    }

    private void assertRegisteredViews(Spinner types, boolean registered) {
        // There are five outlet types when registered and six when unregistered.
        assertEquals(registered ? 5 : 6, types.getAdapter().getCount());
        // These five views are shown only in registered mode, and the outlet option spinner is
        // hidden in both modes while no type is chosen.
        for (int id : new int[]{R.id.btn_license, R.id.layout_buttons, R.id.layout_online_license, R.id.btn_violations, R.id.spinner_form_selection}) {
            assertEquals(registered, visible(id));
        }
        assertFalse(visible(R.id.spinner_outlet_option));
    }

    /** J8: chosen violations are counted on the button; "Other" needs its text, which joins the violations and hides when it is unticked. */
    @Test
    public void violationsWithOtherNeedItsText() throws Exception {
        startMainPage();
        // Form 1 with "Warning issued" gives a visit that is complete apart from its violations.
        fillVisit(1, "Warning issued");
        click(R.id.btn_violations);
        // Item 4 is "Other". Ticking it shows the reason field and unticking it hides the field
        // again.
        shadowOf(dialog()).clickOnItem(4);
        assertTrue(visible(R.id.et_reason));
        shadowOf(dialog()).clickOnItem(4);
        assertFalse(visible(R.id.et_reason));
        // The dialog is confirmed with nothing ticked. When it reopens it still lists all five
        // violations.
        press(AlertDialog.BUTTON_POSITIVE);
        click(R.id.btn_violations);
        assertEquals("Select Violations", dialogTitle());
        assertEquals(5, dialog().getListView().getAdapter().getCount());
        // Items 0 and 4 are "Expired medicines" and "Other", as the saved set below shows.
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(dialog()).clickOnItem(4);
        press(AlertDialog.BUTTON_POSITIVE);
        // The button counts the ticked items, so two ticks read "(2 Selected)".
        assertEquals("(2 Selected)", ((TextView) mainPage.get().findViewById(R.id.btn_violations)).getText().toString());
        assertTrue(visible(R.id.et_reason));

        // Saving with "Other" ticked but its text empty is refused.
        click(R.id.btn_save);
        assertEquals("Reason not selected", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        ((EditText) mainPage.get().findViewById(R.id.et_reason)).setText("Fake seal");
        click(R.id.btn_save);
        assertEquals("Activity Saved Successfully", dialogMessage());
        // The violations are stored as one comma-joined string with the typed text as its own
        // entry. Comparing them as sets makes the order irrelevant.
        String violations = Globals.getInstance().mDbAdapter.selectAllActivities().get(0).violations;
        assertEquals(Set.of("Expired medicines", "Other", "Fake seal"), Set.of(violations.split(",")));
    }

    /** J9: a form offers its actions; a sample action needs the number of samples; the actions are submitted. */
    @Test
    public void formActionsWithSampleNeedItsNumber() throws Exception {
        ActivityMainPage page = startMainPage();
        Spinner forms = page.findViewById(R.id.spinner_form_selection);
        // Position 0 of the form spinner is the "Select Form" placeholder, and the actions button
        // stays hidden until a real form is chosen.
        assertEquals("Select Form", ((FormActions) forms.getItemAtPosition(0)).display_name);
        assertFalse(visible(R.id.btn_actions));
        // Form 2 with "Sample taken" shows the field for the number of samples.
        fillVisit(2, "Sample taken");
        assertTrue(visible(R.id.et_actions));
        click(R.id.btn_actions);
        // Form 2 offers two actions. Confirming here keeps the action already picked.
        assertEquals(2, dialog().getListView().getAdapter().getCount());
        press(AlertDialog.BUTTON_POSITIVE);

        // A sample action submitted without its number is refused.
        click(R.id.btn_submit);
        assertEquals("Sample number not entered", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        ((EditText) page.findViewById(R.id.et_actions)).setText("3");
        click(R.id.btn_submit);
        assertEquals("Submit Data", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        // The action is kept in ActivityData and sent as activity_type. The typed number goes as
        // action_sample, and the form chosen at index 2 is sent as "form_3".
        assertEquals("Sample taken", Globals.getInstance().mActivityData.actions);
        JSONObject sent = data().getJSONArray("activities").getJSONObject(0);
        assertEquals("Sample taken", sent.getString("activity_type"));
        assertEquals("3", sent.getString("action_sample"));
        assertEquals("form_3", sent.getString("form_type"));
    }

    /** J15: back asks before leaving; No keeps the page, Yes closes it. */
    @Test
    public void backAsksBeforeExit() {
        ActivityMainPage page = startMainPage();
        page.onBackPressed();
        settle();
        assertEquals("Exit Activity", dialogTitle());
        // No closes the dialog and leaves the page running.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(dialog());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        settle();
        // Yes finishes the page.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
    }

    /**
     * Fills the minimum visit: a camera picture, the first outlet in the licence list, outlet type
     * 1, the given form index and the named action. The check in between shows that choosing a
     * form is what reveals the actions button.
     */
    private void fillVisit(int form, String action) {
        takePicture();
        click(R.id.btn_license);
        shadowOf(dialog()).clickOnItem(0);
        settle();
        select(R.id.spinner_outlet_type, 1);
        select(R.id.spinner_form_selection, form);
        assertTrue(visible(R.id.btn_actions));
        pickAction(action);
    }

    /**
     * Opens the actions dialog and ticks every entry whose text equals name, then confirms. It
     * finally checks that the button shows that name, so a name missing from the list fails the
     * last assertion.
     */
    private void pickAction(String name) {
        click(R.id.btn_actions);
        ListAdapter items = dialog().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (name.equals(String.valueOf(items.getItem(i)))) {
                shadowOf(dialog()).clickOnItem(i);
            }
        }
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(name, ((TextView) mainPage.get().findViewById(R.id.btn_actions)).getText().toString());
    }

    /**
     * Builds an 80 by 60 ARGB_8888 bitmap filled with one colour. The tests check the picture's
     * width and pixel colours against it.
     */
    private Bitmap bitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Clicks the picture, checks the source dialog and picks the given item. It then returns the
     * intent the page started for a result, so the caller can feed a result back for it.
     */
    private Intent choosePictureSource(int item) {
        click(R.id.ib_picture);
        assertEquals("Take Picture", dialogTitle());
        shadowOf(dialog()).clickOnItem(item);
        settle();
        return shadowOf(mainPage.get()).getNextStartedActivityForResult().intent;
    }

    /**
     * Answers the camera intent with RESULT_OK and a blue bitmap in the "data" extra, which is
     * where the page reads the camera's picture.
     */
    private void takePicture() {
        shadowOf(mainPage.get()).receiveResult(choosePictureSource(0), Activity.RESULT_OK, new Intent().putExtra("data", bitmap(Color.BLUE)));
    }
}
