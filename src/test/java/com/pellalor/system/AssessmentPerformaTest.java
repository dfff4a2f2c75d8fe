/*
 * Drives the assessment performa through the main page. The outlet type spinner is set to position
 * 4; open() clicks the performa button, captures the started intent and builds the performa from
 * it by hand; back() hands the result to the paused main page. The tests fill the text fields,
 * answer the table spinners and press OK, then check the JSON stored in Globals, the dialogs shown
 * and the main page's mark. back() reuses the intent captured by open(), so open() must run first.
 */
package com.pellalor.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pellalor.system.helper.Globals;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class AssessmentPerformaTest extends AppTestCase {
    /**
     * The title the data file gives section 1, which also appears in the unanswered-section
     * message.
     */
    private static final String GMP = "Good Manufacturing Practices for Manufacturers";
    private Intent request;

    /** J10: the performa shows its sections in order, is filled and answered, and OK stores its JSON and marks the main page. */
    @Test
    public void filledPerformaIsStoredAndMarked() throws Exception {
        ActivityMainPage page = startMainPage();
        select(R.id.spinner_outlet_type, 4);
        ActivityAssessmentPerforma performa = open();
        // Children 4 to 7 are the section 1 table, the section 2 checkbox, the section 2 table and
        // the overall table, as the asserts below check.
        LinearLayout main = performa.findViewById(R.id.ll_main);
        assertEquals(GMP, header(main.getChildAt(4)));
        assertTrue(main.getChildAt(5) instanceof CheckBox);
        assertEquals("Additional Conditions for Manufacturing of Sterile Products", header(main.getChildAt(6)));
        assertEquals("Overall Assessment", header(main.getChildAt(7)));
        fill(performa, "Ravi Laboratories");
        // answer() ignores the checkbox at 5. Choosing position 1 in every row yields option_id 1
        // in the first two sections and 3 in the overall one.
        for (int i = 4; i < 8; i++) answer(main.getChildAt(i));
        performa.findViewById(R.id.btn_ok).performClick();
        settle();

        assertEquals(Activity.RESULT_OK, shadowOf(performa).getResultCode());
        assertTrue(performa.isFinishing());
        assertEquals("{\"name_of_manufacturer\":\"Ravi Laboratories\",\"physical_address\":\"Plot 22, Lahore\","
                + "\"contact_address\":\"Box 7\",\"purpose_of_inspection\":\"Routine\",\"additional_conditions_applicable\":\"Yes\","
                + "\"good_manufacturing_practices_for_manufacturers\":[{\"field_id\":\"101\",\"option_id\":\"1\"},{\"field_id\":\"102\",\"option_id\":\"1\"},{\"field_id\":\"103\",\"option_id\":\"1\"}],"
                + "\"additional_conditions_for_manufacturing_of_sterile_products\":[{\"field_id\":\"201\",\"option_id\":\"1\"},{\"field_id\":\"202\",\"option_id\":\"1\"}],"
                + "\"overall_assessment\":[{\"field_id\":\"301\",\"option_id\":\"3\"},{\"field_id\":\"302\",\"option_id\":\"3\"}]}",
                Globals.getInstance().mActivityData.assessment_performa);
        back(Activity.RESULT_OK);
        TextView button = page.findViewById(R.id.btn_assessment_performa);
        // Index 2 of the compound drawables is the right-hand one, and it is set to ic_verify once
        // the result is received.
        assertEquals(R.drawable.ic_verify, shadowOf(button.getCompoundDrawables()[2]).getCreatedFromResId());
        click(R.id.btn_submit);
        // No picture was taken, so submitting stops at this dialog, which belongs to the main page
        // rather than the finished performa.
        assertEquals("Picture not Present", dialogTitle());
        assertSame(page, ((ContextWrapper) dialog().getContext()).getBaseContext());
    }

    /** J10: gaps are named and keep the screen open, section 2 drops when unticked, and back keeps the stored performa. */
    @Test
    public void incompletePerformaIsRefusedAndBackKeepsStoredOne() throws Exception {
        startMainPage();
        select(R.id.spinner_outlet_type, 4);
        ActivityAssessmentPerforma performa = open();
        LinearLayout main = performa.findViewById(R.id.ll_main);
        // The empty manufacturer name is reported before any unanswered section.
        ok(performa, "Please enter Manufacturer Name to continue");
        fill(performa, "Ravi Laboratories");
        ((CheckBox) main.getChildAt(5)).setChecked(false);
        // Unticking the checkbox hides the section 2 table.
        assertEquals(View.GONE, main.getChildAt(6).getVisibility());
        answer(main.getChildAt(7));
        // Only the overall table is answered, so the message names the first section.
        ok(performa, "Please answer all questions in " + GMP + " to continue");
        answer(main.getChildAt(4));
        performa.findViewById(R.id.btn_ok).performClick();
        settle();
        String stored = Globals.getInstance().mActivityData.assessment_performa;
        // With the checkbox off, additional_conditions_applicable is "No" and section 2 is stored
        // as an empty list.
        assertTrue(stored.contains("\"additional_conditions_applicable\":\"No\",\"good_manufacturing_practices_for_manufacturers\":[{\"field_id\":\"101\""));
        assertTrue(stored.contains("\"additional_conditions_for_manufacturing_of_sterile_products\":[],"));
        back(Activity.RESULT_OK);

        performa = open();
        main = performa.findViewById(R.id.ll_main);
        // Reopening refills the screen from the stored performa: the address, the unticked box,
        // and position 1 for the overall table's second question.
        assertEquals("Plot 22, Lahore", ((EditText) performa.findViewById(R.id.et_physical_address)).getText().toString());
        assertFalse(((CheckBox) main.getChildAt(5)).isChecked());
        // Row 0 of a table is its header, so row 2 is the second question, and child 1 of a row is
        // its spinner.
        assertEquals(1, ((Spinner) ((TableRow) ((TableLayout) main.getChildAt(7)).getChildAt(2)).getChildAt(1)).getSelectedItemPosition());
        fill(performa, "Other Name");
        // Back asks to exit; confirming finishes with RESULT_CANCELED, and the stored JSON still
        // holds the earlier name.
        performa.onBackPressed();
        assertEquals("Exit Activity", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(performa).getResultCode());
        assertTrue(performa.isFinishing());
        assertEquals(stored, Globals.getInstance().mActivityData.assessment_performa);
    }

    /** J10: a schema with no fields for sections 1 and 3 still lets the performa be saved. */
    @Test
    public void performaWithOnlySectionTwoIsStored() throws Exception {
        JSONObject d = data();
        // Index 2 goes first, because removing index 0 first would shift the old third section to
        // index 1 and remove(2) would then miss it.
        d.getJSONArray("sections").remove(2);
        d.getJSONArray("sections").remove(0);
        writeData(d);
        startMainPage();
        select(R.id.spinner_outlet_type, 4);
        ActivityAssessmentPerforma performa = open();
        fill(performa, "Ravi Laboratories");
        // Only the child at index 5 is answered; with sections 1 and 3 gone the save still
        // succeeds and overall_assessment is an empty list.
        answer(((LinearLayout) performa.findViewById(R.id.ll_main)).getChildAt(5));
        performa.findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(performa).getResultCode());
        assertTrue(Globals.getInstance().mActivityData.assessment_performa.contains("\"overall_assessment\":[]"));
    }

    private ActivityAssessmentPerforma open() {
        click(R.id.btn_assessment_performa);
        IntentForResult started = shadowOf(mainPage.get()).getNextStartedActivityForResult();
        assertEquals(103, started.requestCode);
        request = started.intent;
        // Robolectric records the start without launching it, so the main page is paused and the
        // performa is built from the captured intent, as a real launch would do.
        mainPage.pause();
        ActivityAssessmentPerforma performa = Robolectric.buildActivity(ActivityAssessmentPerforma.class, request).setup().get();
        settle();
        return performa;
    }

    private void back(int result) {
        // Delivers the result to the main page as if the performa had returned it, then resumes
        // the page and settles.
        shadowOf(mainPage.get()).receiveResult(request, result, new Intent());
        mainPage.resume();
        settle();
    }

    private void ok(ActivityAssessmentPerforma performa, String message) {
        performa.findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals("Incomplete Performa", dialogTitle());
        assertEquals(message, dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(performa.isFinishing());
    }

    private static void fill(Activity performa, String name) {
        ((EditText) performa.findViewById(R.id.et_manufacturer_name)).setText(name);
        ((EditText) performa.findViewById(R.id.et_physical_address)).setText("Plot 22, Lahore");
        ((EditText) performa.findViewById(R.id.et_contact_address)).setText("Box 7");
        ((EditText) performa.findViewById(R.id.et_inspection_purpose)).setText("Routine");
    }

    private static void answer(View table) {
        if (table instanceof TableLayout) {
            // Starts at 1 to skip the header row and sets every question's spinner to position 1.
            for (int i = 1; i < ((TableLayout) table).getChildCount(); i++) {
                ((Spinner) ((TableRow) ((TableLayout) table).getChildAt(i)).getChildAt(1)).setSelection(1);
            }
        }
    }

    private static String header(View table) {
        // The section title is the first view of the table's header row.
        return ((TextView) ((TableRow) ((TableLayout) table).getChildAt(0)).getChildAt(0)).getText().toString();
    }
}
