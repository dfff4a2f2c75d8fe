/*
 * Holds one visit. Every string defaults to "" and picture_taken defaults to null. The JSON
 * constructor maps the server's key names onto these fields, for example tag to violations,
 * activity_type to actions and description to comments. optString gives "" for an absent key, so
 * an object with keys missing still builds. pk_id and picture_taken are never read from JSON.
 */
package com.pellalor.system.model;

import org.json.JSONObject;

/**
 * One inspection visit. pk_id stays -1 until DbAdapter stores it.
 */
public class ActivityData {
    public int pk_id = -1;
    public byte[] picture_taken;
    public String activityDateTime = "";
    public String location = "";
    public String is_standee = "";
    public String licenseNumber = "";
    public String licenseRegistered = "";
    public String outlet_type = "";
    public String assessment_performa = "";
    public String violations = "";
    public String actions = "";
    public String action_sample = "";
    public String comments = "";
    public String app_version = "";
    public String form_type = "";
    public String form_type_display = "";
    public String outlet_license_status = "";

    public ActivityData() {
    }

    /**
     * An activity as the server lists it, under the field names it was submitted with.
     */
    public ActivityData(JSONObject jsonObject) {
        // The server's picture_timestamp becomes the visit's date and time.
        activityDateTime = jsonObject.optString("picture_timestamp");
        location = jsonObject.optString("location");
        is_standee = jsonObject.optString("is_standee");
        licenseNumber = jsonObject.optString("license_no");
        // license_status fills licenseRegistered, while outlet_license_status fills its own
        // separate field further down.
        licenseRegistered = jsonObject.optString("license_status");
        outlet_type = jsonObject.optString("outlet_type");
        assessment_performa = jsonObject.optString("assessment_performa");
        violations = jsonObject.optString("tag");
        actions = jsonObject.optString("activity_type");
        action_sample = jsonObject.optString("action_sample");
        comments = jsonObject.optString("description");
        app_version = jsonObject.optString("app_version");
        form_type = jsonObject.optString("form_type");
        form_type_display = jsonObject.optString("form_type_display");
        outlet_license_status = jsonObject.optString("outlet_license_status");
    }
}
