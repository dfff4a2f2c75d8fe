/*
 * Reads and writes a handful of values in one private SharedPreferences file: an assessment
 * version, a timestamp of the last write, and three label strings. Each call opens the file
 * through the stored Context, so no state is cached in this object apart from that Context.
 * Getters return the stored string or a default; setters commit synchronously and report whether
 * the write succeeded. The version and label setters first stamp the current time through
 * setAssessmentDate as a separate commit. Exceptions are caught, printed, and turned into false or
 * a fallback string rather than thrown.
 */
package com.pellalor.system.database;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SharedPreferencesEditor {

    private final String PREF_FILE_APP = "ApplicationDetails";
    private final String PREF_ASSESSMENT_DATE = "AssessmentDate";
    /**
     * Zero-padded 24-hour fields from year down to second, so strings in this form sort in time
     * order.
     */
    private final String FM_SYNC_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private final String PREF_ASSESSMENT_VERSION = "AssessmentVersion";

    private final String PREF_LABEL_GOOD_MANUFACTURING = "GoodManufacturing";
    private final String PREF_LABEL_ADDITIONAL_CONDITIONS = "AdditionalConditions";
    private final String PREF_LABEL_OVERALL_ASSESSMENT = "OverallAssessment";

    /**
     * Held for the life of this object and used on every call to reach the preferences file.
     */
    private Context mContext = null;
    private Locale mLocale = null;

    public SharedPreferencesEditor(Context context) {
        mContext = context;
        mLocale = Locale.ENGLISH;
    }

    /**
     * clear() removes every key in the file, so afterwards each getter returns its default.
     * commit() writes synchronously and returns false if the write failed.
     */
    public boolean resetPref() {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_APP, Activity.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = pref.edit();
            prefsEditor.clear();
            return prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns an empty string both when no date was ever stamped and after resetPref.
     */
    public String getAssessmentDate() {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_APP, Activity.MODE_PRIVATE);
            String assessmentDate = pref.getString(PREF_ASSESSMENT_DATE, "");
            return assessmentDate;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A new formatter each call avoids sharing SimpleDateFormat, which is not thread-safe.
     * Locale.ENGLISH keeps the digits ASCII whatever the device language; Calendar.getInstance
     * uses the device's default time zone.
     */
    public boolean setAssessmentDate() {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_APP, Activity.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = pref.edit();

            SimpleDateFormat sdf = new SimpleDateFormat(FM_SYNC_DATE_TIME, Locale.ENGLISH);
            prefsEditor.putString(PREF_ASSESSMENT_DATE, sdf.format(Calendar.getInstance().getTime()));
            return prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The version is kept as a string; "0" is returned when none is stored or reading fails.
     */
    public String getAssessmentVersion() {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_APP, Activity.MODE_PRIVATE);
            String assessmentVersion = pref.getString(PREF_ASSESSMENT_VERSION, "0");
            return assessmentVersion;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    public boolean setAssessmentVersion(String version) {
        try {
            // The date is committed first in its own write and its result is ignored, so the
            // timestamp can change even if the version commit that follows fails.
            setAssessmentDate();

            SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_APP, Activity.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = pref.edit();
            prefsEditor.putString(PREF_ASSESSMENT_VERSION, version);
            return prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * When unset this returns the built-in label, but on an exception it returns "0", not that
     * label.
     */
    public String getGoodManufacturing() {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_APP, Activity.MODE_PRIVATE);
            String label = pref.getString(PREF_LABEL_GOOD_MANUFACTURING, "Good Manufacturing Practices for Manufacturers");
            return label;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    public boolean setGoodManufacturing(String value) {
        try {
            // Like every label setter, stamps the assessment date before storing the value.
            setAssessmentDate();
            SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_APP, Activity.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = pref.edit();
            prefsEditor.putString(PREF_LABEL_GOOD_MANUFACTURING, value);
            return prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same pattern as getGoodManufacturing: the default label when the key is unset, "0" on
     * failure.
     */
    public String getAdditionalConditions() {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_APP, Activity.MODE_PRIVATE);
            String label = pref.getString(PREF_LABEL_ADDITIONAL_CONDITIONS,
                    "Additional Conditions for Manufacturing of Sterile Products");
            return label;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    public boolean setAdditionalConditions(String value) {
        try {
            setAssessmentDate();
            SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_APP, Activity.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = pref.edit();
            prefsEditor.putString(PREF_LABEL_ADDITIONAL_CONDITIONS, value);
            return prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns "Overall Assessment" when unset and "0" if reading throws.
     */
    public String getOverallAssessment() {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_APP, Activity.MODE_PRIVATE);
            String label = pref.getString(PREF_LABEL_OVERALL_ASSESSMENT, "Overall Assessment");
            return label;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Stamps the date, then commits the label; the boolean reflects only the label commit.
     */
    public boolean setOverallAssessment(String value) {
        try {
            setAssessmentDate();
            SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_APP, Activity.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = pref.edit();
            prefsEditor.putString(PREF_LABEL_OVERALL_ASSESSMENT, value);
            return prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
