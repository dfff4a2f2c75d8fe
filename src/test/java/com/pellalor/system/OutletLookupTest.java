/*
 * Tests the outlet lookup on the main page: the searchable licence list, Show Name and Show
 * Details. The last two ask the server about the picked outlet and then fix the outlet type
 * spinner to that outlet's type. pick chooses an outlet by its position in the licence list and
 * returns the type spinner for those checks.
 */
package com.pellalor.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellalor.system.helper.Globals;

import org.json.JSONObject;
import org.junit.Test;

public class OutletLookupTest extends AppTestCase {

    /** J4: the outlet button lists the synced outlets, search narrows them, the pick shows. */
    @Test
    public void searchAndPickOutlet() {
        ActivityMainPage page = startMainPage();
        click(R.id.btn_license);
        ListAdapter list = dialog().getListView().getAdapter();
        // The list holds the five synced outlets. Typing into the dialog's search field narrows
        // the same adapter, so "medic" leaves two entries, each shown as "licence - name".
        assertEquals(5, list.getCount());
        ((EditText) shadowOf(dialog()).getView()).setText("medic");
        assertEquals(2, list.getCount());
        assertEquals("DSL-1004 - Model Town Medicos", list.getItem(1));
        shadowOf(dialog()).clickOnItem(1);
        settle();
        // The picked entry becomes the licence button's text.
        assertEquals("DSL-1004 - Model Town Medicos", ((Button) page.findViewById(R.id.btn_license)).getText().toString());
    }

    /** J5: Show Name gives the outlet's name and locks its type; empty and unknown licences are refused. */
    @Test
    public void showNameOfPickedOutlet() {
        ActivityMainPage page = startMainPage();
        // With no outlet picked yet, the licence is empty and the request is refused.
        click(R.id.btn_show_name);
        assertEquals("License Number Empty", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);

        // Outlet 2 is a distributor. Its name is shown in a dialog and stored in Globals, and the
        // type spinner is set to "Distributor" and disabled.
        Spinner type = pick(2);
        click(R.id.btn_show_name);
        assertEquals("Server Response", dialogTitle());
        assertEquals("Punjab Pharma Distributors", dialogMessage());
        assertEquals("Punjab Pharma Distributors", Globals.getInstance().mStoreName);
        assertEquals("Distributor", type.getSelectedItem());
        assertFalse(type.isEnabled());
        press(AlertDialog.BUTTON_POSITIVE);

        // Ticking the online box enables the typed licence field. The server's reply for an
        // unknown licence names the number it looked up.
        click(R.id.checkBoxOnline);
        EditText typed = page.findViewById(R.id.et_license_number);
        assertTrue(typed.isEnabled());
        typed.setText("DSL-0000");
        click(R.id.btn_show_name);
        assertEquals("Server Response", dialogTitle());
        assertEquals("License number DSL-0000 not found", dialogMessage());
    }

    /** J6: Show Details shows the outlet's eight fields from the server and locks its type. */
    @Test
    public void showDetailsOfPickedOutlet() throws Exception {
        startMainPage();
        Spinner type = pick(3);
        click(R.id.btn_show_details);
        assertEquals("Store Details", dialogTitle());
        // The expected values come from the same server data at index 3. They are matched to the
        // dialog's text views by array position, so keys and ids must stay in the same order.
        JSONObject outlet = data().getJSONArray("outlets").getJSONObject(3);
        String[] keys = {"license_no", "outlet_name", "store_address", "proprietor_name", "proprietor_cnic",
                "qp_name", "qp_cnic", "qp_reg_number"};
        int[] ids = {R.id.tv_license_number, R.id.tv_store_name, R.id.tv_store_address, R.id.tv_proprietor_name,
                R.id.tv_proprietor_cnic, R.id.tv_qp_name, R.id.tv_qp_cnic, R.id.tv_qp_reg_num};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(outlet.getString(keys[i]), ((TextView) dialog().findViewById(ids[i])).getText().toString());
        }
        assertEquals("Manufacturer", type.getSelectedItem());
        assertFalse(type.isEnabled());
    }

    /**
     * Picks an outlet by index in the licence list. settle runs before the spinner is read.
     */
    private Spinner pick(int outlet) {
        click(R.id.btn_license);
        shadowOf(dialog()).clickOnItem(outlet);
        settle();
        return mainPage.get().findViewById(R.id.spinner_outlet_type);
    }
}
