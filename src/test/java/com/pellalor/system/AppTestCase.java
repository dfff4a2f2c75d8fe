/*
 * Gives each Robolectric test a prepared phone and a live server process. setUpPhone starts the
 * Python server first, then routes AsyncTasks to a paused executor so that background requests run
 * only when settle() drains it, grants permissions, and sets a device id and a GPS fix;
 * tearDownPhone undoes this. The helpers drive the main page's views, read and press the newest
 * alert dialog, and read or rewrite the server's data file, and each UI action ends in settle() so
 * that its requests have finished.
 */
package com.pellalor.system;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;



import com.pellalor.system.helper.Globals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * A phone for the app: permissions granted, a GPS fix, a device id, and the server stand-in
 * (stubs/server) on a free port of 127.0.0.1 with its own copy of the data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The fix every test starts with; setGpsFix can replace it.
     */
    protected static final double LAT = 31.5204, LON = 74.3587;
    protected Process server;
    protected Path dataFile;
    /**
     * Holds queued AsyncTask work until runAll is called, which settle() does.
     */
    protected PausedExecutorService executor;
    protected ActivityController<ActivityMainPage> mainPage;

    @Before
    public void setUpPhone() throws Exception {
        startServer();
        executor = new PausedExecutorService();
        // AsyncTasks now queue on this executor instead of running on their own.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        setGpsFix(LAT, LON);
    }

    @After
    public void tearDownPhone() {
        // getInstance() may return null when a test never set Globals up, hence the check.
        if (Globals.getInstance() != null) {
            Globals.getInstance().destroyInstance();
        }
        executor.shutdownNow();
        if (server != null) {
            server.destroy();
        }
    }

    protected void startServer() throws Exception {
        // Each test instance copies the data file once, so a second startServer call in the same
        // test keeps its edits, and the checked-in file is never written.
        if (dataFile == null) {
            dataFile = Files.createTempFile("standin", ".json");
            Files.copy(Paths.get("stubs/server/data.json"), dataFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // Port 0 lets the server pick a free port; its error output is discarded.
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0", "--data", dataFile.toString())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
        System.setProperty("pellalor.server.url", line.substring(line.indexOf("http://")));
    }

    protected void setGpsFix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Starts the main page as the launcher does and lets its start-up requests finish. */
    protected ActivityMainPage startMainPage() {
        // setup() takes the page through create, start and resume; settle() then lets its start-up
        // requests and their replies finish.
        mainPage = Robolectric.buildActivity(ActivityMainPage.class).setup();
        settle();
        return mainPage.get();
    }

    /** Runs background requests and the main thread until both are quiet. */
    protected void settle() {
        // Idles the main thread, then runs queued requests, and repeats while any ran, because a
        // reply handled on the main thread may queue another request. With one start-up request
        // the sequence is: idle, run 1, idle, run 0, final idle.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (executor.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The newest alert dialog on screen that is not a progress dialog, or null. */
    protected AlertDialog dialog() {
        // Walks back from the newest shown dialog. ProgressDialog is itself an AlertDialog, so it
        // is excluded explicitly, and dismissed dialogs are skipped.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    protected String dialogTitle() {
        // A dialog without a title gives the string "null".
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    protected String dialogMessage() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the newest dialog. */
    protected void press(int button) {
        // Throws when no alert dialog is showing.
        dialog().getButton(button).performClick();
        settle();
    }

    protected void click(int viewId) {
        mainPage.get().findViewById(viewId).performClick();
        settle();
    }

    protected void select(int spinnerId, int position) {
        ((Spinner) mainPage.get().findViewById(spinnerId)).setSelection(position);
        settle();
    }

    protected boolean visible(int viewId) {
        return mainPage.get().findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    protected JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
    }

    protected void writeData(JSONObject data) throws Exception {
        // Indented by two spaces; edits written before startMainPage are already in the file when
        // the start-up requests are made.
        Files.write(dataFile, data.toString(2).getBytes(StandardCharsets.UTF_8));
    }
}
