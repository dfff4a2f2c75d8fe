/*
 * Posts the device's imei_number to the schema endpoint and, when the reply parses as success,
 * either keeps the stored schema or rebuilds it from the reply. The overridden parseAPIResponse
 * reuses the base class's success check, then decides by forceUpdate, the database's initialized
 * flag and the version kept in shared preferences. store() runs the two database resets before any
 * insert, then writes sections with their fields and options, violations, forms with their actions
 * and outlets, in that order. The new version is written only after store() returns.
 */
package com.pellalor.system.server;

import android.content.Context;

import com.pellalor.system.database.DbAdapter;
import com.pellalor.system.database.SharedPreferencesEditor;
import com.pellalor.system.helper.Globals;
import com.pellalor.system.model.Actions;
import com.pellalor.system.model.FormActions;
import com.pellalor.system.model.ItemField;
import com.pellalor.system.model.ItemOption;
import com.pellalor.system.model.Outlets;
import com.pellalor.system.model.Violations;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the assessment schema, violations, forms with their actions and registered outlets,
 * and replaces the stored ones with them. Unless forceUpdate is set, an initialized app whose
 * stored version equals the server's keeps what it has.
 */
public class AsyncTaskGetAssessmentSchema extends ParentAsyncTaskSubmitDefault {

    public AsyncTaskGetAssessmentSchema(Context context, OnAsyncTaskCompleted onAsyncTaskCompleted, final boolean forceUpdate) {
        super(context, onAsyncTaskCompleted);
        setRequestBuilder(new BuilderAsyncTaskSubmit("/ajax/assessment_schema.json", "imei_number", Globals.getInstance().mIMEINumber) {
            @Override
            public HandlerHttpRequest parseAPIResponse(String resultString) throws Exception {
                // The base parse sets resultCode from the success flag; only code 4 goes on to
                // touch the database or preferences, and any other code is returned unchanged.
                HandlerHttpRequest hhr = super.parseAPIResponse(resultString);
                if (hhr.resultCode == 4) {
                    JSONObject json = new JSONObject(resultString);
                    DbAdapter dbAdapter = Globals.getInstance().mDbAdapter;
                    SharedPreferencesEditor spEditor = Globals.getInstance().mSPEditor;
                    String version = json.getString("version");
                    // The rebuild is skipped only when all three hold: stored version "7", server
                    // "7", an initialized app and no force gives "App is up to date", while server
                    // "8" or forceUpdate true rebuilds.
                    if (!forceUpdate && dbAdapter.isApplicationInitialized() && version.equals(spEditor.getAssessmentVersion())) {
                        hhr.response = "App is up to date";
                    } else {
                        store(json, dbAdapter, spEditor);
                        // Saved only after store() returns, so a getString that throws on a
                        // missing key partway through leaves the earlier version in preferences.
                        spEditor.setAssessmentVersion(version);
                    }
                }
                return hhr;
            }
        });
    }

    private static void store(JSONObject json, DbAdapter dbAdapter, SharedPreferencesEditor spEditor) throws Exception {
        // Both resets come first, and inserts that stop partway through because of a bad reply are
        // not undone here.
        dbAdapter.resetData();
        dbAdapter.resetDataOfOutletViolationActions();

        JSONArray sections = json.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            String assessmentId = section.getString("assessment_id");
            String label = section.getString("label");
            // Section ids are compared as strings; "1", "2" and "3" set the three section titles
            // in preferences, and a section with any other id still has its fields stored but
            // saves no title.
            if (assessmentId.equals("1")) {
                spEditor.setGoodManufacturing(label);
            } else if (assessmentId.equals("2")) {
                spEditor.setAdditionalConditions(label);
            } else if (assessmentId.equals("3")) {
                spEditor.setOverallAssessment(label);
            }
            JSONArray fields = section.getJSONArray("fields");
            for (int j = 0; j < fields.length(); j++) {
                JSONObject field = fields.getJSONObject(j);
                ItemField itemField = new ItemField();
                itemField.id = field.getString("id");
                itemField.label = field.getString("label");
                // Each field records the assessment_id of the section it came from.
                itemField.assessment_id = assessmentId;
                JSONArray options = field.getJSONArray("options");
                for (int k = 0; k < options.length(); k++) {
                    // Options are gathered into the field before insertItemField, so one insert
                    // call receives the field together with all of its options.
                    itemField.options.add(new ItemOption(options.getJSONObject(k).getString("id"), options.getJSONObject(k).getString("option")));
                }
                dbAdapter.insertItemField(itemField);
            }
        }

        JSONArray violations = json.getJSONArray("violations");
        for (int i = 0; i < violations.length(); i++) {
            Violations violation = new Violations();
            // Violations arrive as a plain array of names, not as objects.
            violation.name = violations.getString(i);
            dbAdapter.insertViolations(violation);
        }

        JSONArray forms = json.getJSONArray("forms");
        for (int i = 0; i < forms.length(); i++) {
            JSONObject form = forms.getJSONObject(i);
            FormActions formActions = new FormActions();
            formActions.form_name = form.getString("form_name");
            formActions.display_name = form.getString("display_name");
            JSONArray actions = form.getJSONArray("actions");
            for (int j = 0; j < actions.length(); j++) {
                // Each action is built from its key and name pair and travels with the form into
                // insertForm.
                formActions.listOfActions.add(new Actions(actions.getJSONObject(j).getString("key"), actions.getJSONObject(j).getString("name")));
            }
            dbAdapter.insertForm(formActions);
        }

        JSONArray outlets = json.getJSONArray("outlets");
        for (int i = 0; i < outlets.length(); i++) {
            JSONObject outlet = outlets.getJSONObject(i);
            Outlets registeredOutlet = new Outlets();
            registeredOutlet.license_no = outlet.getString("license_no");
            // The server's outlet_name and outlet_type keys map to the name and type fields.
            registeredOutlet.name = outlet.getString("outlet_name");
            registeredOutlet.type = outlet.getString("outlet_type");
            dbAdapter.insertOutlets(registeredOutlet);
        }
    }
}
