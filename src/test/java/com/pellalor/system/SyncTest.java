/*
 * Checks how server changes reach the app. A manual sync replaces the assessment labels,
 * violations and outlets with the server's current data and needs a network. The start-up sync
 * takes the data only when the server's version differs from the stored one. Each test edits the
 * server data through data and writeData after the first start.
 */
package com.pellalor.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListAdapter;

import com.pellalor.system.helper.Globals;
import com.pellalor.system.model.Violations;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyncTest extends AppTestCase {

    /** J2: sync takes in what the server changed since start-up; without network it says so. */
    @Test
    public void syncReplacesDataWithServersAndNeedsNetwork() throws Exception {
        ActivityMainPage page = startMainPage();
        JSONObject d = data();
        // The label of section 2 is what the app keeps as the overall assessment.
        d.getJSONArray("sections").getJSONObject(2).put("label", "Final Assessment");
        // One violation is appended and the first removed. The stored list becomes the four
        // remaining old names in order, with the new one last.
        d.getJSONArray("violations").put("Fake medicines").remove(0);
        // One outlet is added and the first removed, so the list still has five entries, now
        // starting at DSL-1002 and ending with DSL-1005.
        d.getJSONArray("outlets").put(new JSONObject().put("license_no", "DSL-1005")
                .put("outlet_name", "Garden Pharmacy").put("outlet_type", "Pharmacy")).remove(0);
        writeData(d);

        click(R.id.icon_sync);
        assertEquals("Success", dialogTitle());
        assertEquals("App synced successfully", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        Globals globals = Globals.getInstance();
        assertEquals("Final Assessment", globals.mSPEditor.getOverallAssessment());
        List<String> violations = new ArrayList<>();
        for (Violations v : globals.mDbAdapter.selectAllViolations()) {
            violations.add(v.name);
        }
        assertEquals(Arrays.asList("No qualified person present", "Improper storage",
                "Sale without prescription", "Other", "Fake medicines"), violations);
        click(R.id.btn_license);
        ListAdapter outlets = dialog().getListView().getAdapter();
        assertEquals(5, outlets.getCount());
        assertEquals("DSL-1002 - Al-Shifa Medical Store", outlets.getItem(0));
        assertEquals("DSL-1005 - Garden Pharmacy", outlets.getItem(4));

        // With the network cleared, a manual sync reports that there is no connection.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.icon_sync);
        assertEquals("Not Connected to the Internet", dialogTitle());
    }

    /** J2: the start-up sync keeps what is stored while the server's version is the same, and takes a new one. */
    @Test
    public void startUpSyncTakesOnlyANewVersion() throws Exception {
        startMainPage();
        JSONObject d = data();
        d.getJSONArray("violations").put("Fake medicines");
        writeData(d);
        // The page is torn down before it is started again. The version is unchanged, so the added
        // violation is ignored and five remain.
        mainPage.pause().stop().destroy();
        startMainPage();
        assertEquals(5, Globals.getInstance().mDbAdapter.selectAllViolations().size());

        // With version "2" the start-up sync takes the sixth violation and stores the new version.
        writeData(d.put("version", "2"));
        mainPage.pause().stop().destroy();
        startMainPage();
        assertEquals(6, Globals.getInstance().mDbAdapter.selectAllViolations().size());
        assertEquals("2", Globals.getInstance().mSPEditor.getAssessmentVersion());
    }
}
