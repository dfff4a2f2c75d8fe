/*
 * Holds one shared instance. The first getUsage call creates it, together with the database, the
 * preferences, the location tracker, the screen size and the device id. Each later getUsage only
 * points mActivity and mContext at the calling screen, and AlertDialogs and ImageUtils read these
 * through getInstance. getInstance returns null before the first getUsage and after
 * destroyInstance.
 */
package com.pellalor.system.helper;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pellalor.system.database.DbAdapter;
import com.pellalor.system.database.SharedPreferencesEditor;
import com.pellalor.system.model.ActivityData;

import java.util.ArrayList;

/**
 * State shared by the screens: the activity being recorded, the database, the location and the
 * screen in front, which each screen sets through getUsage.
 */
public class Globals {
    private static Globals instance = null;

    public Context mContext;
    public Activity mActivity;
    public DbAdapter mDbAdapter;
    public SharedPreferencesEditor mSPEditor;
    public ActivityData mActivityData = new ActivityData();
    public String mStoreName = "";
    public int mScreenWidth;
    public int mScreenHeight;
    public LocationTracker mLocationTracker;
    public String mIMEINumber = "";
    public ArrayList<ActivityData> arrayListNearbyActivities = new ArrayList<ActivityData>();

    private Globals(Activity activity) {
        // The long-lived helpers get the application context, so they hold no reference to the
        // first screen.
        Context appContext = activity.getApplicationContext();
        mDbAdapter = new DbAdapter(appContext);
        mSPEditor = new SharedPreferencesEditor(appContext);
        mLocationTracker = new LocationTracker(appContext);
        // The screen size is read only once, here, so a later rotation does not update
        // mScreenWidth or mScreenHeight.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
        try {
            // Without the phone permission getDeviceId throws SecurityException. mIMEINumber then
            // stays "", as it also does when the id is null.
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            if (deviceId != null) {
                mIMEINumber = deviceId;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the given screen the one in front, creating the shared state on first use.
     */
    public static Globals getUsage(Activity activity) {
        if (instance == null) {
            instance = new Globals(activity);
        }
        instance.mActivity = activity;
        instance.mContext = activity;
        return instance;
    }

    public static Globals getInstance() {
        return instance;
    }

    /**
     * Stops the location updates. instance is cleared only if it still points to this object, so
     * calling this on an old Globals leaves the current one in place.
     */
    public void destroyInstance() {
        mLocationTracker.onStop();
        if (instance == this) {
            instance = null;
        }
    }

    public void hideOnScreenKeyBoard() {
        // Works on the screen last set by getUsage; if nothing there has focus, there is no
        // keyboard window to hide.
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
