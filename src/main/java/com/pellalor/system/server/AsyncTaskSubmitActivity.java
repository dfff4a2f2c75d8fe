/*
 * Builds the request from one ActivityData: the text parts are the name and value pairs below, and
 * the picture bytes are appended as a binary part after the base preBuildURL has added those
 * pairs.
 */
package com.pellalor.system.server;

import android.content.Context;

import com.pellalor.system.helper.Globals;
import com.pellalor.system.model.ActivityData;

/**
 * Posts one activity with its picture to the server.
 */
public class AsyncTaskSubmitActivity extends ParentAsyncTaskSubmitDefault {

    public AsyncTaskSubmitActivity(Context context, OnAsyncTaskCompleted onAsyncTaskCompleted, final ActivityData activityData) {
        super(context, onAsyncTaskCompleted);
        // location is expected as "lat,long": "31.52,74.35" gives lat "31.52" and long "74.35",
        // while a value with no comma is sent whole as lat with an empty long.
        String[] latLong = activityData.location.split(",");
        // Each argument after the path alternates name then value, so the list must keep an even
        // count.
        setRequestBuilder(new BuilderAsyncTaskSubmit("/ajax/create_activity_from_mobile.js",
                "imei_number", Globals.getInstance().mIMEINumber,
                "app_version", activityData.app_version,
                "license_status", activityData.licenseRegistered,
                "license_no", activityData.licenseNumber,
                "is_standee", activityData.is_standee,
                "location", activityData.location,
                "description", activityData.comments,
                "outlet_type", activityData.outlet_type,
                "assessment_performa", activityData.assessment_performa,
                "tag", activityData.violations,
                "activity_type", activityData.actions,
                "action_sample", activityData.action_sample,
                "form_type", activityData.form_type,
                "form_type_display", activityData.form_type_display,
                "outlet_license_status", activityData.outlet_license_status,
                "lat", latLong[0],
                "long", latLong.length > 1 ? latLong[1] : "",
                "picture_timestamp", activityData.activityDateTime) {
            @Override
            public boolean preBuildURL() {
                super.preBuildURL();
                // Added after super.preBuildURL(), so the picture follows every text part, under
                // the name "Picture".
                arrayListByteArrayValues.add(new KeyValueByteArray("Picture", activityData.picture_taken));
                return true;
            }
        });
    }
}
