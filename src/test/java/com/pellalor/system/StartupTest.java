/*
 * Checks the main page's start. With a network, the start-up sync fills the database with outlets,
 * actions and violations and fills the form spinner, with no dialog left open. Without an active
 * network, on a database that has never synced, the page shows a notice and finishes once it is
 * confirmed.
 */
package com.pellalor.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Spinner;

import com.pellalor.system.helper.Globals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J1: the main page starts, syncs from the server and fills its dropdowns. */
public class StartupTest extends AppTestCase {

    @Test
    public void startUpSyncFillsDatabaseAndDropdowns() throws Exception {
        ActivityMainPage page = startMainPage();

        assertNull(dialog());
        Globals globals = Globals.getInstance();
        assertEquals(5, globals.mDbAdapter.selectAllOutlets().size());
        assertEquals(3, globals.mDbAdapter.selectAllActions().size());
        assertEquals(5, globals.mDbAdapter.selectAllViolations().size());
        Spinner forms = page.findViewById(R.id.spinner_form_selection);
        // The form spinner has four entries, the first being the "Select Form" placeholder.
        assertEquals(4, forms.getAdapter().getCount());
    }

    @Test
    public void withoutNetworkAndNeverSyncedItSaysSoAndCloses() {
        Context app = RuntimeEnvironment.getApplication();
        // The active network info is cleared before the page starts, so the page finds no
        // connection during its start-up check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityMainPage page = startMainPage();

        assertEquals("Not Connected to the Internet", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
    }
}
