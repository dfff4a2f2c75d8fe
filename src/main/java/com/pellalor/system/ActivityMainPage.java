/*
 * Runs the main data-entry screen, where one activity record about an outlet is filled in and then
 * sent to the server or stored on the device. onCreate only asks for runtime permissions. initApp
 * runs once they are granted: it can push saved records and refresh the schema in the background,
 * and then wires the header icons and the form widgets. Form state is shared through mGlobals,
 * mostly mGlobals.mActivityData. The picture handlers and isValid fill that record before the
 * submit or save handlers pass it to the database adapter or to AsyncTaskSubmitActivity. After a
 * save, or after most submit outcomes, the screen restarts itself without the sync step. A nested
 * AsyncTask loads nearby activities into mGlobals before opening the map screen.
 */
package com.pellalor.system;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pellalor.system.adapter.ArrayAdapterSpinnerForms;
import com.pellalor.system.adapter.ArrayAdapterString;
import com.pellalor.system.bo.Store;
import com.pellalor.system.helper.AlertDialogs;
import com.pellalor.system.helper.Constants;
import com.pellalor.system.helper.CustomSpinnerMultiSelect;
import com.pellalor.system.helper.Globals;
import com.pellalor.system.helper.ImageUtils;
import com.pellalor.system.helper.SpinnerWithSearch;
import com.pellalor.system.model.ActivityData;
import com.pellalor.system.model.ClassScreenItem;
import com.pellalor.system.model.ClassScreenItemMultiSelect;
import com.pellalor.system.model.FormActions;
import com.pellalor.system.model.Outlets;
import com.pellalor.system.model.Violations;
import com.pellalor.system.server.AsyncTaskGetAssessmentSchema;
import com.pellalor.system.server.AsyncTaskGetStoreDetails;
import com.pellalor.system.server.AsyncTaskOfflineSubmit;
import com.pellalor.system.server.AsyncTaskSubmitActivity;
import com.pellalor.system.server.AsyncTaskVerifyLicenseNumber;
import com.pellalor.system.server.HandlerHttpRequest;
import com.pellalor.system.server.OnAsyncTaskCompleted;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two OnItemSelectedListener methods this class implements are empty. Each spinner that reacts
 * to a choice gets its own anonymous listener in initBody or setDropDowns instead.
 */
public class ActivityMainPage extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Mode passed to AsyncTaskLoadMap. It only changes the progress dialog title, because both
     * modes open ActivityViewOnMap on success.
     */
    private static final int VIEW_NEARBY = 1;
    private static final int VIEW_MAP = 2;
    private Button btnLicenseNumber;
    private RadioGroup radioGroupIsRegistered;
    private ImageButton imageButtonPicture = null;
    private RadioButton radioButtonRegistered;
    /**
     * Set in initApp, which runs only after the permission grant. It is null before that and after
     * onDestroy or onClickRestart clear it, which is why the lifecycle callbacks check it before
     * use.
     */
    private Globals mGlobals;
    private LinearLayout linearLayoutButtons;
    private Spinner spinnerOutletType, spinner_actions, spinner_form_selection;
    private CustomSpinnerMultiSelect spinnerActions;
    private Spinner outlet_option;
    private CheckBox checkBoxStandee;
    private CheckBox searchOnlineCheckBox;
    private EditText editTextLicenseNumber;
    private EditText editTextReason;
    /**
     * The sample-count field. setSpinnerAdapter also hands it to spinnerActions through
     * setContext, and isValid copies its trimmed text into action_sample whether or not it is
     * visible.
     */
    public EditText editTextActions;
    private Button buttonViolations, buttonAssessmentPerforma, buttonShowName, buttonShowDetails, buttonSubmit, buttonSave;
    private EditText editTextComments;
    private LinearLayout linearLayoutOnline;
    /**
     * Location read from the tracker when the user picks the camera or gallery option. isValid
     * prefers it over a fresh fix, so the record carries the position from when the picture was
     * chosen. It stays null until a picture option is picked.
     */
    private String pictureLocation;
    private TextView textViewActionType;
    private TextView textViewFormType;
    private TextView textViewViolationType;
    /**
     * Names of the violations ticked in the dialog. onChangeValuesViolation replaces this list
     * with a deduplicated copy after every click, and isValid joins it with commas into
     * mActivityData.violations.
     */
    private ArrayList<CharSequence> listCharSequenceSelectedViolations;
    private ArrayAdapterString arrayAdapterActions;
    private ArrayAdapterSpinnerForms arrayAdapterForms;

    /**
     * Rebuilt from the stored outlets on every setDropDowns call. The show-name, show-details and
     * isValid paths read the license number from it whenever the online search box is unchecked.
     */
    private SpinnerWithSearch spinnerWithSearchLicense = null;
    /**
     * Used as the OK action of the dialogs that follow a save and most submit results. It closes
     * this screen, drops the globals, and starts a new copy with sync set to false, so the new
     * copy skips the offline push and schema refresh in initApp.
     */
    private AlertDialogs.OnDialogClickListener onClickRestart = new AlertDialogs.OnDialogClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
	        // Finishing before starting the new instance, together with FLAG_ACTIVITY_CLEAR_TOP,
	        // means Back from the fresh form does not return to the form that was just sent or
	        // saved.
	        finish();
            // destroyInstance is wrapped so that a failure while clearing the globals is only
            // logged and the restart still happens.
            try {
                if (mGlobals != null) {
                    mGlobals.destroyInstance();
                    mGlobals = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(ActivityMainPage.this, ActivityMainPage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("sync", false);
            startActivity(intent);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mGlobals is only non-null once initApp has run, so nothing here touches Globals while
        // the permission request is still pending.
        if (mGlobals != null) {
            Globals.getUsage(this); // dialogs show on this screen again after another one closes
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from destroyInstance is logged and swallowed, so the teardown of the
        // activity itself is not interrupted.
        try {
            if (mGlobals != null) {
                mGlobals.destroyInstance();
                mGlobals = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. The unsaved form exists only in mGlobals until
        // Save or Submit, so a yes/no prompt guards it, and only Yes calls finish.
        AlertDialogs.OnDialogClickListener onExit = new AlertDialogs.OnDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        };
        AlertDialogs.getInstance().showDialogYesNo("Exit Activity", "Are you sure you want to Exit?\nAll data be discarded.", onExit, null, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        // No widget gets a listener and mGlobals stays null until the permission callback calls
        // initApp. Code added to onCreate after this call must not assume the form is wired.
        GetPermissions();
    }

    /**
     * Takes the shared globals, starts location tracking and fills two fixed dropdowns. Unless the
     * launch carried sync=false, it then starts pushing saved activities in the background.
     * initHeader and initBody run right after, without waiting for that task.
     */
    private void initApp() {
        mGlobals = Globals.getUsage(this);

        mGlobals.mLocationTracker.onStart(true); // starts location tracking
        try {
            listCharSequenceSelectedViolations = new ArrayList<>();

            outlet_option = (Spinner) findViewById(R.id.spinner_outlet_option);
            // Index 0 is a prompt. isValid treats a selected position of 0 or less as no reason
            // chosen, so the prompt must stay first in this array.
            String[] values = {
                    "Select Reason", "Expired Licensed", "Canceled Licensed", "Un Licensed", "Licensed but not registered"};
            ArrayAdapterString arrayAdapterOutletOption = new ArrayAdapterString(this, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, values);
            outlet_option.setAdapter(arrayAdapterOutletOption);
            spinner_actions = (Spinner) findViewById(R.id.spinner_actions);
            String[] valuesForm5 = {
                    "Select Action", "Sample Taken", "None"};
            ArrayAdapterString arrayAdaptervaluesForm5 = new ArrayAdapterString(this, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, valuesForm5);
            spinner_actions.setAdapter(arrayAdaptervaluesForm5);

            boolean bSync = true;
            // With no extras at all the default true is kept and a sync runs. If an extras bundle
            // exists but lacks the key, Bundle.getBoolean returns false and no sync runs.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                bSync = bundle.getBoolean("sync");
            }
            // A final copy is needed because the anonymous callback below reads the flag after
            // initApp has returned.
            final boolean bSyncCopy = bSync;

            if (bSync) {
                // Runs when AsyncTaskOfflineSubmit finishes. It first reports how the push of
                // saved activities went. Whatever that outcome, it then refreshes the schema if
                // online, or closes the screen if offline and the database was never initialized.
                OnAsyncTaskCompleted submitUnsent = new OnAsyncTaskCompleted() {
                    @Override
                    public void onRequestCompleted(HandlerHttpRequest handlerHttpRequest, Object... objects) {
                        switch (handlerHttpRequest.resultCode) {
                            // Code 4 is the only outcome this handler reports with an OK dialog
                            // confirming that every saved activity went out.
                            case 4: {
                                AlertDialogs.getInstance().showDialogOK("Server Response", "All saved activities are submitted.", null, false);
                            }
                            break;

                            // Code -1 is passed over with no message at all, unlike the other
                            // codes.
                            case -1: {

                            }
                            break;

                            case 1:
                            // Codes 1 and 2 share one internet-failure toast. Every code not
                            // listed above falls to the generic error toast below.
                            case 2: {
                                Toast.makeText(mGlobals.mContext, "Internet Error. Failed to sent all", Toast.LENGTH_LONG).show();
                            }
                            break;

                            default: {
                                Toast.makeText(mGlobals.mContext, "Error. Failed to sent all", Toast.LENGTH_LONG).show();
                            }
                            break;
                        }

                        if (bSyncCopy) {
                            // The schema refresh starts only from inside this callback, so it
                            // always follows the offline push rather than running at the same
                            // time.
                            if (HandlerHttpRequest.isInternetAvailable(mGlobals.mContext)) {
                                OnAsyncTaskCompleted onAsyncTaskCompleted = new OnAsyncTaskCompleted() {
                                    @Override
                                    public void onRequestCompleted(HandlerHttpRequest handlerHttpRequest, Object... objects) {
                                        AlertDialogs.OnDialogClickListener onOkClicked = new AlertDialogs.OnDialogClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // After a failed refresh the screen closes only if
                                                // the database was never initialized. Otherwise the
                                                // user keeps working with the lists already stored.
                                                if (!mGlobals.mDbAdapter.isApplicationInitialized()) {
                                                    finish();
                                                }
                                            }
                                        };

                                        switch (handlerHttpRequest.resultCode) {
                                            case 4: {
                                                Toast.makeText(mGlobals.mContext, handlerHttpRequest.response, Toast.LENGTH_LONG).show();
                                                try {
                                                    // A successful refresh reloads outlets, forms and
                                                    // actions from the updated database. Any exception
                                                    // during that reload is only logged, leaving the old
                                                    // dropdowns in place.
                                                    setDropDowns();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;

                                            case 1:
                                            case 2: {
                                                AlertDialogs.getInstance().showDialogOK("Internet Error", handlerHttpRequest.response, onOkClicked, false);
                                            }
                                            break;

                                            default: {
                                                AlertDialogs.getInstance().showDialogOK("Error", handlerHttpRequest.response, onOkClicked, false);
                                            }
                                            break;
                                        }
                                    }
                                };
                                // The boolean argument is false on this start-up path, while the
                                // manual sync icon passes true.
                                AsyncTaskGetAssessmentSchema asyncTaskGetAssessmentSchema = new AsyncTaskGetAssessmentSchema(mGlobals.mContext, onAsyncTaskCompleted, false);
                                asyncTaskGetAssessmentSchema.execute("");
                            } else {
                                // Offline start-up is allowed only when the database was
                                // initialized before. Otherwise the OK button of the dialog
                                // finishes the screen, because there is no schema to fill the form
                                // from.
                                if (!mGlobals.mDbAdapter.isApplicationInitialized()) {
                                    AlertDialogs.OnDialogClickListener onOkClicked = new AlertDialogs.OnDialogClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    };

                                    AlertDialogs.getInstance().showDialogOK("Not Connected to the Internet", "Please connect to the Internet to run app", onOkClicked, false);
                                }
                            }
                        }
                    }
                };
                AsyncTaskOfflineSubmit asyncTaskOfflineSubmit = new AsyncTaskOfflineSubmit(this, submitUnsent);
                asyncTaskOfflineSubmit.execute();
            }

            // These run straight away, before the background tasks above report back, so the form
            // first shows whatever the database already holds. setDropDowns repopulates it later
            // on a successful refresh.
            initHeader();
            initBody();
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialogs.getInstance().showDialogOK("Error Starting Activity", "Please Restart App to Proceed", null, false);
        }
    }

    /**
     * Sizes the header image and the four icons as fractions of the screen width and attaches
     * their click handlers. For example, at 1080 pixels wide the header image is 486 by 194
     * pixels, and each icon is 194 by 194 with a 5-pixel left margin, since 0.45, 0.18 and 0.005
     * of 1080 truncate to those values.
     */
    private void initHeader() throws Exception {
        ImageView imageHeader = (ImageView) findViewById(R.id.image_header);
        ImageButton iconSync = (ImageButton) findViewById(R.id.icon_sync);
        ImageButton iconUnsent = (ImageButton) findViewById(R.id.icon_unsent);
        ImageButton iconNearBy = (ImageButton) findViewById(R.id.icon_nearby);
        ImageButton iconViewMap = (ImageButton) findViewById(R.id.icon_view_map);


        LinearLayout.LayoutParams leftHeaderParams;
        leftHeaderParams = new LinearLayout.LayoutParams((int) (mGlobals.mScreenWidth * 0.45), (int) (mGlobals.mScreenWidth * 0.18));
        imageHeader.setLayoutParams(leftHeaderParams);

        LinearLayout.LayoutParams paramsIcon;
        // One LayoutParams object is shared by all four icons, so any later change to paramsIcon
        // would resize all of them together.
        paramsIcon = new LinearLayout.LayoutParams((int) (mGlobals.mScreenWidth * 0.18), (int) (mGlobals.mScreenWidth * 0.18));
        paramsIcon.setMargins((int) (mGlobals.mScreenWidth * 0.005), 0, 0, 0);
        iconSync.setLayoutParams(paramsIcon);
        iconUnsent.setLayoutParams(paramsIcon);
        iconNearBy.setLayoutParams(paramsIcon);
        iconViewMap.setLayoutParams(paramsIcon);

        // Manual sync starts only when the device reports internet access. Every outcome is shown
        // in a dialog, and a success also reloads the dropdowns, as the start-up path does.
        iconSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HandlerHttpRequest.isInternetAvailable(mGlobals.mContext)) {

                    OnAsyncTaskCompleted onAsyncTaskCompleted = new OnAsyncTaskCompleted() {
                        @Override
                        public void onRequestCompleted(HandlerHttpRequest handlerHttpRequest, Object... objects) {
                            switch (handlerHttpRequest.resultCode) {
                                case 4: {
                                    AlertDialogs.getInstance().showDialogOK("Success", handlerHttpRequest.response, null, false);
                                    try {
                                        setDropDowns();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;

                                case 1:
                                case 2: {
                                    AlertDialogs.getInstance().showDialogOK("Internet Error", handlerHttpRequest.response, null, false);
                                }
                                break;

                                default: {
                                    AlertDialogs.getInstance().showDialogOK("Error", handlerHttpRequest.response, null, false);
                                }
                                break;
                            }
                        }
                    };

                    AsyncTaskGetAssessmentSchema asyncTaskGetAssessmentSchema = new AsyncTaskGetAssessmentSchema(mGlobals.mContext, onAsyncTaskCompleted, true);
                    asyncTaskGetAssessmentSchema.execute("");
                } else {
                    AlertDialogs.getInstance().showDialogOK("Not Connected to the Internet", "Please connect to the Internet to sync app", null, false);
                }
            }
        });

        iconUnsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMainPage.this, ActivityUnsentData.class);
                startActivity(intent);
            }
        });

        // Both map icons refresh the tracker before testing isLocationSet, so the check and the
        // location that is sent come from the same update. Without a fix, no request is made.
        iconNearBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGlobals.mLocationTracker.setLocationValues();
                if (mGlobals.mLocationTracker.isLocationSet()) {
                    // The location string from getBetterKnownLocation goes into the request URL as
                    // the origin parameter, unchanged.
                    AsyncTaskLoadMap asyncTaskLoadMap = new AsyncTaskLoadMap(VIEW_NEARBY, mGlobals.mLocationTracker.getBetterKnownLocation());
                    asyncTaskLoadMap.execute((Void) null);
                } else {
                    AlertDialogs.getInstance().showDialogOK("Error Capturing Location", "Please check your GPS settings and retry", null, false);
                }
            }
        });

        iconViewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGlobals.mLocationTracker.setLocationValues();
                if (mGlobals.mLocationTracker.isLocationSet()) {
                    AsyncTaskLoadMap asyncTaskLoadMap = new AsyncTaskLoadMap(VIEW_MAP, mGlobals.mLocationTracker.getBetterKnownLocation());
                    asyncTaskLoadMap.execute((Void) null);
                } else {
                    AlertDialogs.getInstance().showDialogOK("Error Capturing Location", "Please check your GPS settings and retry", null, false);
                }
            }
        });
    }


    /**
     * Looks up every form widget, fills the dropdowns, sizes controls relative to the screen and
     * attaches all the form listeners. setDropDowns must come after the lookups, because it reads
     * spinnerOutletType, spinnerActions and the action views. It must also come before any handler
     * can run, since those handlers read spinnerWithSearchLicense.
     */
    private void initBody() throws Exception {
        imageButtonPicture = (ImageButton) findViewById(R.id.ib_picture);
        checkBoxStandee = (CheckBox) findViewById(R.id.cb_standee);
        radioGroupIsRegistered = (RadioGroup) findViewById(R.id.rg_registered);
        radioButtonRegistered = (RadioButton) findViewById(R.id.rb_registered);
        btnLicenseNumber = (Button) findViewById(R.id.btn_license);
        linearLayoutButtons = (LinearLayout) findViewById(R.id.layout_buttons);
        buttonShowName = (Button) findViewById(R.id.btn_show_name);
        buttonShowDetails = (Button) findViewById(R.id.btn_show_details);
        spinnerOutletType = (Spinner) findViewById(R.id.spinner_outlet_type);
        buttonAssessmentPerforma = (Button) findViewById(R.id.btn_assessment_performa);
        buttonViolations = (Button) findViewById(R.id.btn_violations);
        spinnerActions = (CustomSpinnerMultiSelect) findViewById(R.id.btn_actions);
        spinner_form_selection = (Spinner) findViewById(R.id.spinner_form_selection);
        editTextActions = (EditText) findViewById(R.id.et_actions);
        editTextComments = (EditText) findViewById(R.id.et_comment);
        buttonSubmit = (Button) findViewById(R.id.btn_submit);
        buttonSave = (Button) findViewById(R.id.btn_save);
        editTextLicenseNumber = (EditText) findViewById(R.id.et_license_number);
        searchOnlineCheckBox = (CheckBox) findViewById(R.id.checkBoxOnline);
        linearLayoutOnline = (LinearLayout) findViewById(R.id.layout_online_license);
        textViewActionType = (TextView) findViewById(R.id.tv_action_type);
        textViewFormType = (TextView) findViewById(R.id.tv_form_type);
        textViewViolationType = (TextView) findViewById(R.id.tv_violation_type);
        editTextReason = (EditText) findViewById(R.id.et_reason);

        // The standee box stays hidden, but isValid still turns its checked state into is_standee
        // as "1" or "0".
        checkBoxStandee.setVisibility(View.GONE);
        setDropDowns();

        LinearLayout.LayoutParams paramsTakePicture;
        // The picture button spans 90% of the width, and its height is 29% of the width. At 1080
        // pixels wide it is 972 by 313 pixels.
        paramsTakePicture = new LinearLayout.LayoutParams((int) (mGlobals.mScreenWidth * 0.9), (int) (mGlobals.mScreenWidth * 0.29));
        paramsTakePicture.setMargins(0, 0, 0, 0);
        imageButtonPicture.setLayoutParams(paramsTakePicture);

        LinearLayout.LayoutParams paramsButtonVerify;
        // The two side-by-side buttons each take 44% of the width, with 1% margins on their facing
        // sides. Together they span 90%, the same as the picture button above. The submit and save
        // pair below use the same layout.
        paramsButtonVerify = new LinearLayout.LayoutParams((int) (mGlobals.mScreenWidth * 0.44), (int) (mGlobals.mScreenWidth * 0.14));
        paramsButtonVerify.setMargins(0, 0, (int) (mGlobals.mScreenWidth * 0.01), 0);
        buttonShowName.setLayoutParams(paramsButtonVerify);

        LinearLayout.LayoutParams paramsButtonShowDetail;
        paramsButtonShowDetail = new LinearLayout.LayoutParams((int) (mGlobals.mScreenWidth * 0.44), (int) (mGlobals.mScreenWidth * 0.14));
        paramsButtonShowDetail.setMargins((int) (mGlobals.mScreenWidth * 0.01), 0, 0, 0);
        buttonShowDetails.setLayoutParams(paramsButtonShowDetail);


        LinearLayout.LayoutParams paramsEditTextComments;
        // The comment box height comes from the screen height rather than the width, unlike the
        // other controls here.
        paramsEditTextComments = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (mGlobals.mScreenHeight * 0.17));
        paramsEditTextComments.setMargins(0, (int) getResources().getDimension(R.dimen.activity_vertical_margin), 0, 0);
        editTextComments.setLayoutParams(paramsEditTextComments);

        LinearLayout.LayoutParams paramsButtonSubmit;
        paramsButtonSubmit = new LinearLayout.LayoutParams((int) (mGlobals.mScreenWidth * 0.44), (int) (mGlobals.mScreenWidth * 0.14));
        paramsButtonSubmit.setMargins(0, 0, (int) (mGlobals.mScreenWidth * 0.01), 0);
        buttonSubmit.setLayoutParams(paramsButtonSubmit);

        LinearLayout.LayoutParams paramsButtonSave;
        paramsButtonSave = new LinearLayout.LayoutParams((int) (mGlobals.mScreenWidth * 0.44), (int) (mGlobals.mScreenWidth * 0.14));
        paramsButtonSave.setMargins((int) (mGlobals.mScreenWidth * 0.01), 0, 0, 0);
        buttonSave.setLayoutParams(paramsButtonSave);


        LinearLayout.LayoutParams paramsDropdownMarginLarge;
        // This LayoutParams object is shared by the outlet type spinner, the reason dropdown and
        // the assessment button. paramsDropdownMarginSmall below is likewise shared by five views,
        // so changing either object changes every view that uses it.
        paramsDropdownMarginLarge = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (mGlobals.mScreenWidth * 0.1));
        paramsDropdownMarginLarge.setMargins(0, (int) getResources().getDimension(R.dimen.activity_vertical_margin), 0, 0);

        spinnerOutletType.setLayoutParams(paramsDropdownMarginLarge);
        outlet_option.setLayoutParams(paramsDropdownMarginLarge);

        buttonAssessmentPerforma.setLayoutParams(paramsDropdownMarginLarge);

        buttonAssessmentPerforma.setPadding((int) (mGlobals.mScreenWidth * 0.02), 0, (int) (mGlobals.mScreenWidth * 0.02), 0);

        LinearLayout.LayoutParams paramsDropdownMarginSmall;
        paramsDropdownMarginSmall = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (mGlobals.mScreenWidth * 0.1));
        paramsDropdownMarginSmall.setMargins(0, (int) getResources().getDimension(R.dimen.activity_vertical_margin_small), 0, 0);
        buttonViolations.setLayoutParams(paramsDropdownMarginSmall);
        spinnerActions.setLayoutParams(paramsDropdownMarginSmall);
        spinner_form_selection.setLayoutParams(paramsDropdownMarginSmall);
        btnLicenseNumber.setLayoutParams(paramsDropdownMarginSmall);
        linearLayoutOnline.setLayoutParams(paramsDropdownMarginSmall);


        btnLicenseNumber.setPadding((int) (mGlobals.mScreenWidth * 0.02), 0, (int) (mGlobals.mScreenWidth * 0.2), 0);

        // Exactly one license input is enabled at a time. When checked, the typed field is enabled
        // and the picker button disabled, and the reverse when unchecked. The show-name,
        // show-details and isValid code pick their source with the same isChecked test.
        searchOnlineCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean b) {
                if (b) {
                    editTextLicenseNumber.setEnabled(true);
                    btnLicenseNumber.setEnabled(false);
                } else {
                    editTextLicenseNumber.setEnabled(false);
                    btnLicenseNumber.setEnabled(true);
                }
            }
        });

        InputFilter[] inputFiltersLicenseNumber = new InputFilter[1];
        // License numbers typed by hand are capped at 30 characters. Longer input is cut off as it
        // is typed.
        inputFiltersLicenseNumber[0] = new InputFilter.LengthFilter(30);
        editTextLicenseNumber.setFilters(inputFiltersLicenseNumber);


        imageButtonPicture.setImageResource(R.drawable.imgbtn_take_picture);
        imageButtonPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        imageButtonPicture.setBackgroundColor(Color.TRANSPARENT);
        imageButtonPicture.setPadding(0, 0, 0, 0);
        // With no picture stored, a tap offers camera or gallery. With one stored, a tap only
        // displays it, so replacing a picture means deleting it first with a long press.
        imageButtonPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGlobals.mActivityData.picture_taken == null) {
                    DialogInterface.OnClickListener onOptionSelected = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // The location is captured when the source is chosen, before the
                            // camera or gallery opens. isValid later prefers this value over the
                            // position at submit time.
                            mGlobals.mLocationTracker.setLocationValues();
                            pictureLocation = mGlobals.mLocationTracker.getBetterKnownLocation();

                            Log.v("picturelocation", pictureLocation + "--");


                            // Option 0 starts the camera with request code 101, and any other
                            // option opens the gallery with 102. onActivityResult branches on
                            // these same codes, so they must stay in step.
                            if (which == 0) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent, 101);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 102);
                            }
                        }
                    };
                    ImageUtils.getInstance().showDialogPictureOptions(onOptionSelected);
                } else {
                    ImageUtils.getInstance().showDialogPicture(mGlobals.mActivityData.picture_taken, "Picture Taken");
                }
            }
        });

        // Returns true only when a picture exists and the delete prompt was shown. Otherwise it
        // returns false and leaves the event unconsumed.
        imageButtonPicture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mGlobals.mActivityData.picture_taken != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mGlobals.mContext);
                    builder.setTitle("Delete Taken Picture");
                    builder.setMessage("Are you sure you want to delete this Picture?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing picture_taken makes isValid reject the form again until a
                            // new picture is taken. The button goes back to its take-picture
                            // image.
                            mGlobals.mActivityData.picture_taken = null;
                            imageButtonPicture.setImageResource(R.drawable.imgbtn_take_picture);
                            imageButtonPicture.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageButtonPicture.setBackgroundColor(Color.TRANSPARENT);
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return true;
                }
                return false;
            }
        });


        // Switching between registered and unregistered resets the form for that mode. Registered
        // shows the license picker, form selection and violations, and uses LIST_OUTLET_TYPE.
        // Unregistered clears the store name and license entry, hides those controls, switches to
        // LIST_UNREG_OUTLET_TYPE and reloads the action list with an empty form id.
        radioGroupIsRegistered.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == radioButtonRegistered.getId()) {
                    btnLicenseNumber.setVisibility(View.VISIBLE);
                    outlet_option.setVisibility(View.GONE);
                    linearLayoutButtons.setVisibility(View.VISIBLE);
                    linearLayoutOnline.setVisibility(View.VISIBLE);
                    spinner_form_selection.setVisibility(View.VISIBLE);
                    buttonViolations.setVisibility(View.VISIBLE);
                    // Returning to position 0 selects the "Select Form" placeholder added in
                    // setDropDowns, so a form must be chosen again after switching modes.
                    spinner_form_selection.setSelection(0);
                    spinnerActions.setVisibility(View.GONE);
                    editTextActions.setVisibility(View.GONE);
                    textViewActionType.setVisibility(View.GONE);
                    editTextActions.setText("");
                    textViewFormType.setVisibility(View.VISIBLE);
                    textViewViolationType.setVisibility(View.VISIBLE);
                    ArrayAdapterString arrayAdapterOutletTypes = new ArrayAdapterString(getApplicationContext(), android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, Constants.LIST_OUTLET_TYPE);
                    // A new adapter replaces the outlet type list, because the two modes use
                    // different lists. The positions tested for 2 to 4 elsewhere refer to the
                    // unregistered list.
                    spinnerOutletType.setAdapter(arrayAdapterOutletTypes);
                    editTextReason.setVisibility(View.GONE);
                } else {
                    // The store name and license entry from a previous lookup are cleared, so an
                    // unregistered record cannot carry them over.
                    mGlobals.mStoreName = "";
                    btnLicenseNumber.setText("Select Outlet");
                    btnLicenseNumber.setEnabled(true);
                    searchOnlineCheckBox.setChecked(false);
                    editTextLicenseNumber.setText("");
                    editTextActions.setVisibility(View.GONE);
                    btnLicenseNumber.setVisibility(View.GONE);
                    linearLayoutButtons.setVisibility(View.GONE);
                    outlet_option.setVisibility(View.GONE);
                    ArrayAdapterString arrayAdapterOutletTypes = new ArrayAdapterString(getApplicationContext(), android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, Constants.LIST_UNREG_OUTLET_TYPE);
                    spinnerOutletType.setAdapter(arrayAdapterOutletTypes);
                    linearLayoutOnline.setVisibility(View.GONE);
                    spinner_form_selection.setVisibility(View.GONE);
                    buttonViolations.setVisibility(View.GONE);
                    textViewFormType.setVisibility(View.GONE);
                    textViewViolationType.setVisibility(View.GONE);
                    spinner_form_selection.setSelection(0);
                    editTextReason.setVisibility(View.GONE);
                    editTextActions.setText("");

                    try {
                        for (int i = 0; i < mGlobals.mDbAdapter.selectAllViolations().size(); i++) {
                            listCheckedViolations[i] = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    spinnerActions.setVisibility(View.VISIBLE);
                    textViewActionType.setVisibility(View.VISIBLE);
                    try {
                        // An empty form id loads the action list used when no form applies. The
                        // action spinner was made visible just above, but setDropDowns hides it
                        // again if that query returns nothing.
                        setDropDowns("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // License lookups lock the outlet type spinner on a match. A mode change resets it
                // to the prompt and unlocks it.
                spinnerOutletType.setSelection(0);
                spinnerOutletType.setEnabled(true);
            }
        });


        // Shows the assessment button only when the selected outlet type reads "manufacturer",
        // ignoring case. In unregistered mode, it also shows the reason dropdown for positions 2,
        // 3 and 4. isValid requires a reason for exactly those positions, so the two checks must
        // change together.
        AdapterView.OnItemSelectedListener onOutletTypeChanged = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String outletType = spinnerOutletType.getSelectedItem().toString().toLowerCase(Locale.ENGLISH);
                if (outletType.equals("manufacturer")) {
                    buttonAssessmentPerforma.setVisibility(View.VISIBLE);
                } else {
                    buttonAssessmentPerforma.setVisibility(View.GONE);
                }

                if (radioButtonRegistered.isChecked() == false) {

                    if (spinnerOutletType.getSelectedItemPosition() == 2 || spinnerOutletType.getSelectedItemPosition() == 3 || spinnerOutletType.getSelectedItemPosition() == 4) {
                        outlet_option.setVisibility(View.VISIBLE);
                    } else {
                        outlet_option.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        String[] outletTypes = Constants.LIST_OUTLET_TYPE;
        // The form starts with the registered outlet list. The radio group listener swaps it when
        // the mode changes.
        ArrayAdapterString arrayAdapterOutletTypes = new ArrayAdapterString(ActivityMainPage.this, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, outletTypes);
        spinnerOutletType.setAdapter(arrayAdapterOutletTypes);
        spinnerOutletType.setOnItemSelectedListener(onOutletTypeChanged);


        buttonAssessmentPerforma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The assessment screen opens only after the database has been initialized by a
                // sync. Request code 103 is matched in onActivityResult to mark the button.
                if (mGlobals.mDbAdapter.isApplicationInitialized()) {
                    startActivityForResult(new Intent(mGlobals.mActivity, ActivityAssessmentPerforma.class), 103);
                } else {
                    AlertDialogs.getInstance().showDialogOK("App not synced", "Please sync your app first", null, true);
                }
            }
        });

        // Called once up front so the violations button shows "None" before any dialog has been
        // opened.
        onChangeValuesViolation();
        buttonViolations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowMultipleSelectViolations();
            }
        });


        // Takes the license from whichever input the online box selects and rejects an empty
        // value. Otherwise it starts AsyncTaskVerifyLicenseNumber. The callback clears the stored
        // name first, so a failed lookup never leaves the previous outlet's name behind.
        buttonShowName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String licenseNo;
                if (searchOnlineCheckBox.isChecked()) {
                    licenseNo = editTextLicenseNumber.getText().toString().trim();
                } else {
                    licenseNo = spinnerWithSearchLicense.getParsedString().toString().trim();
                }
                if (licenseNo.isEmpty()) {
                    AlertDialogs.getInstance().showDialogOK("License Number Empty", "Please enter License Number", null, true);
                } else {
                    OnAsyncTaskCompleted onLicenseNumberVerified = new OnAsyncTaskCompleted() {
                        @Override
                        public void onRequestCompleted(HandlerHttpRequest handlerHttpRequest, Object... objects) {

                            mGlobals.mStoreName = "";
                            switch (handlerHttpRequest.resultCode) {
                                case 4: {
                                    // On success the outlet type is reset and unlocked before
                                    // matching. If the server returns a type missing from
                                    // LIST_OUTLET_TYPE, the spinner is left on the prompt and
                                    // stays editable.
                                    spinnerOutletType.setSelection(0);
                                    spinnerOutletType.setEnabled(true);
                                    try {
                                        JSONObject jsonObject = new JSONObject(handlerHttpRequest.response);
                                        // The server's outlet_type is matched against
                                        // LIST_OUTLET_TYPE ignoring case. For example, a response
                                        // value "ABC" selects a list entry written "abc" and locks
                                        // the spinner there.
                                        String outlet_type = jsonObject.getString("outlet_type").toLowerCase(Locale.ENGLISH);

                                        for (int i = 0; i < Constants.LIST_OUTLET_TYPE.length; i++) {
                                            if (Constants.LIST_OUTLET_TYPE[i].toLowerCase(Locale.ENGLISH).equals(outlet_type)) {
                                                spinnerOutletType.setSelection(i);
                                                spinnerOutletType.setEnabled(false);
                                            }
                                        }

                                        // getString throws when outlet_name is missing. The catch
                                        // then shows "Invalid Response from Server", and
                                        // mStoreName stays empty.
                                        mGlobals.mStoreName = jsonObject.getString("outlet_name");

                                        AlertDialogs.getInstance().showDialogOK("Server Response", mGlobals.mStoreName, null, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AlertDialogs.getInstance().showDialogOK("Server Error", "Invalid Response from Server", null, false);
                                    }
                                }
                                break;

                                // Codes other than 4, 1, 2, 5 and 6 fall through this switch
                                // without any dialog.
                                case 1: {
                                    AlertDialogs.getInstance().showDialogOK("Internet not Connected", handlerHttpRequest.response, null, false);
                                }
                                break;

                                case 2: {
                                    AlertDialogs.getInstance().showDialogOK("Internet not Working", handlerHttpRequest.response, null, false);
                                }
                                break;

                                case 5: {
                                    AlertDialogs.getInstance().showDialogOK("Server Response", handlerHttpRequest.response, null, false);
                                }
                                break;

                                case 6: {
                                    AlertDialogs.getInstance().showDialogOK("Server Error", handlerHttpRequest.response, null, false);
                                }
                                break;
                            }
                        }
                    };

                    AsyncTaskVerifyLicenseNumber asyncTaskVerifyLicenseNumber = new AsyncTaskVerifyLicenseNumber(mGlobals.mContext, onLicenseNumberVerified, licenseNo);
                    asyncTaskVerifyLicenseNumber.startTask();
                    // The keyboard is hidden after the task starts, so a typed license number does
                    // not leave the soft keyboard covering the result dialog.
                    mGlobals.hideOnScreenKeyBoard();
                }
            }
        });

        // Same input and empty-value rules as the show-name button. AsyncTaskGetStoreDetails
        // instead delivers a Store object in objects[0], which is shown in a details dialog before
        // the outlet type is matched.
        buttonShowDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String licenseNo;
                if (searchOnlineCheckBox.isChecked()) {
                    licenseNo = editTextLicenseNumber.getText().toString().trim();
                } else {
                    licenseNo = spinnerWithSearchLicense.getParsedString().toString().trim();
                }
                if (licenseNo.isEmpty()) {
                    AlertDialogs.getInstance().showDialogOK("License Number Empty", "Please enter License Number", null, true);
                } else {
                    OnAsyncTaskCompleted onStoreDetailsReceived = new OnAsyncTaskCompleted() {
                        @Override
                        public void onRequestCompleted(HandlerHttpRequest handlerHttpRequest, Object... objects) {

                            mGlobals.mStoreName = "";
                            switch (handlerHttpRequest.resultCode) {
                                case 4: {
                                    spinnerOutletType.setSelection(0);
                                    spinnerOutletType.setEnabled(true);
                                    Store store = (Store) objects[0];
                                    // The details dialog is shown before the matching below, so it
                                    // appears even if reading store.outlet_type then throws and
                                    // shows the server error dialog.
                                    showDialogStoreDetails(store);
                                    try {
                                        mGlobals.mStoreName = store.storeName;

                                        for (int i = 0; i < Constants.LIST_OUTLET_TYPE.length; i++) {
                                            if (Constants.LIST_OUTLET_TYPE[i].toLowerCase(Locale.ENGLISH).equals(store.outlet_type.toLowerCase(Locale.ENGLISH))) {
                                                spinnerOutletType.setSelection(i);
                                                spinnerOutletType.setEnabled(false);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AlertDialogs.getInstance().showDialogOK("Server Error", "Invalid Response from Server", null, false);
                                    }
                                }
                                break;

                                case 1: {
                                    AlertDialogs.getInstance().showDialogOK("Internet not Connected", handlerHttpRequest.response, null, false);
                                }
                                break;

                                case 2: {
                                    AlertDialogs.getInstance().showDialogOK("Internet not Working", handlerHttpRequest.response, null, false);
                                }
                                break;

                                case 5: {
                                    AlertDialogs.getInstance().showDialogOK("Server Response", handlerHttpRequest.response, null, false);
                                }
                                break;

                                case 6: {
                                    AlertDialogs.getInstance().showDialogOK("Server Error", handlerHttpRequest.response, null, false);
                                }
                                break;
                            }
                        }
                    };
                    AsyncTaskGetStoreDetails asyncTaskGetStoreDetails = new AsyncTaskGetStoreDetails(mGlobals.mContext, onStoreDetailsReceived, licenseNo);
                    asyncTaskGetStoreDetails.startTask();
                    mGlobals.hideOnScreenKeyBoard();
                }
            }
        });


        // isValid both checks the form and writes it into mActivityData, so it must run before
        // anything is sent. An internet check then gates a yes/no prompt, and only Yes starts
        // AsyncTaskSubmitActivity with that record.
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isValid()) {
                    if (HandlerHttpRequest.isInternetAvailable(mGlobals.mContext)) {
                        AlertDialogs.OnDialogClickListener onConfirmSubmit = new AlertDialogs.OnDialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OnAsyncTaskCompleted onSubmitCompleted = new OnAsyncTaskCompleted() {
                                    @Override
                                    public void onRequestCompleted(HandlerHttpRequest handlerHttpRequest, Object... objects) {
                                        // Code 4 removes any local copy of the record. Codes 1, 2
                                        // and 6 insert it locally so the start-up offline push can
                                        // send it later, and all three restart the form. Codes 5
                                        // and 7 neither store nor restart, which leaves the
                                        // entered data on screen.
                                        switch (handlerHttpRequest.resultCode) {
                                            case 4: {
                                                AlertDialogs.getInstance().showDialogOK("Success", handlerHttpRequest.response, onClickRestart, false);
                                                mGlobals.mDbAdapter.deleteActivity(mGlobals.mActivityData);
                                            }
                                            break;

                                            case 1: {
                                                AlertDialogs.getInstance().showDialogOK("Internet not Connected", handlerHttpRequest.response, onClickRestart, false);
                                                mGlobals.mDbAdapter.insertActivity(mGlobals.mActivityData);
                                            }
                                            break;

                                            case 2: {
                                                AlertDialogs.getInstance().showDialogOK("Internet not Working", handlerHttpRequest.response, onClickRestart, false);
                                                mGlobals.mDbAdapter.insertActivity(mGlobals.mActivityData);
                                            }
                                            break;

                                            case 5: {
                                                AlertDialogs.getInstance().showDialogOK("Server Response", handlerHttpRequest.response, null, false);
                                            }
                                            break;

                                            case 6: {
                                                AlertDialogs.getInstance().showDialogOK("Server Error", handlerHttpRequest.response, onClickRestart, false);
                                                mGlobals.mDbAdapter.insertActivity(mGlobals.mActivityData);
                                            }
                                            break;

                                            case 7: {
                                                AlertDialogs.getInstance().showDialogOK("Server Error", handlerHttpRequest.response, null, false);
                                            }
                                            break;
                                        }
                                    }
                                };
                                AsyncTaskSubmitActivity asyncTaskSubmitActivity = new AsyncTaskSubmitActivity(mGlobals.mContext, onSubmitCompleted, mGlobals.mActivityData);
                                asyncTaskSubmitActivity.startTask();
                            }
                        };
                        AlertDialogs.getInstance().showDialogYesNo("Submit Data", "Are you sure you want to perform Activity?", onConfirmSubmit, null, false);
                    } else {
                        AlertDialogs.getInstance().showDialogOK("Internet not Connected", "Please connect to the Internet or Save to send later", null, false);
                    }
                }
            }
        });

        // Saving skips the network entirely. A valid record goes straight into the local database,
        // and the OK dialog restarts to a blank form through onClickRestart.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    mGlobals.mDbAdapter.insertActivity(mGlobals.mActivityData);
                    AlertDialogs.getInstance().showDialogOK("Success", "Activity Saved Successfully", onClickRestart, false);
                }
            }
        });
    }

    /**
     * Inflates the store details layout and copies eight Store fields into its text views. Because
     * setCancelable is false, only the OK button closes it, and that button does nothing else.
     */
    private void showDialogStoreDetails(Store storeDetails) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mGlobals.mContext);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutDialog = inflater.inflate(R.layout.layout_medical_store_details, null);
        builder.setTitle("Store Details");
        builder.setView(layoutDialog);

        TextView temp = (TextView) layoutDialog.findViewById(R.id.tv_license_number);
        temp.setText(storeDetails.licenseNumber);

        temp = (TextView) layoutDialog.findViewById(R.id.tv_store_name);
        temp.setText(storeDetails.storeName);

        temp = (TextView) layoutDialog.findViewById(R.id.tv_store_address);
        temp.setText(storeDetails.storeAddress);

        temp = (TextView) layoutDialog.findViewById(R.id.tv_proprietor_name);
        temp.setText(storeDetails.proprietorName);

        temp = (TextView) layoutDialog.findViewById(R.id.tv_proprietor_cnic);
        temp.setText(storeDetails.proprietorCNIC);

        temp = (TextView) layoutDialog.findViewById(R.id.tv_qp_name);
        temp.setText(storeDetails.qualityPersonName);

        temp = (TextView) layoutDialog.findViewById(R.id.tv_qp_cnic);
        temp.setText(storeDetails.qualityPersonCNIC);

        temp = (TextView) layoutDialog.findViewById(R.id.tv_qp_reg_num);
        temp.setText(storeDetails.qualityPersonRegNumber);

        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialogShow = builder.create();
        dialogShow.show();
    }

    /**
     * Handles the three request codes started from this screen. Codes 101 (camera) and 102
     * (gallery) pass the result, the picture button and pictureLocation to ImageUtils, and its
     * return value becomes picture_taken. Code 103 shows a check icon on the assessment button for
     * RESULT_OK and removes it for any other result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101: {
                try {
                    // The first argument, 1 here and 2 for the gallery case, tells ImageUtils
                    // which source produced the result.
                    mGlobals.mActivityData.picture_taken = ImageUtils.getInstance().setImageOnActivityResult(1, resultCode, data, imageButtonPicture, pictureLocation);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error loading image. Please delete some pictures and try again", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error loading image. Please try again", Toast.LENGTH_LONG).show();
                }
            }
            break;

            case 102: {
                try {
                    mGlobals.mActivityData.picture_taken = ImageUtils.getInstance().setImageOnActivityResult(2, resultCode, data, imageButtonPicture, pictureLocation);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error loading image. Please delete some pictures and try again", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error loading image. Please try again", Toast.LENGTH_LONG).show();
                }
            }
            break;

            case 103: {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        buttonAssessmentPerforma.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify, 0);
                    } else {
                        buttonAssessmentPerforma.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error loading Activity. Please try again", Toast.LENGTH_LONG).show();
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position,
                               long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Checks the form in a fixed order and stops at the first failure, showing a dialog. Once
     * those checks pass, it writes every form value into mGlobals.mActivityData. The registered
     * license check runs only after that write, so a rejected registered record still has its
     * fields updated in mActivityData.
     */
    private boolean isValid() {
        // A fresh location is required even when pictureLocation is set, because submitting
        // without a current fix is rejected here.
        mGlobals.mLocationTracker.setLocationValues();
        if (!mGlobals.mLocationTracker.isLocationSet()) {
            AlertDialogs.getInstance().showDialogOK("Unable to Capture Location", "Please check your GPS settings and try again", null, true);
            return false;
        }

        if (mGlobals.mActivityData.picture_taken == null) {
            AlertDialogs.getInstance().showDialogOK("Picture not Present", "Please Take Picture to Continue", null, true);
            return false;
        }
        // Position 0 of both outlet lists is the prompt, so it counts as no outlet type chosen.
        if (spinnerOutletType.getSelectedItemPosition() == 0) {
            AlertDialogs.getInstance().showDialogOK("Incomplete Data", "Please Select Outlet Type to Continue", null, true);
            return false;

        }
        // Visible actions must have at least one pick. An empty string from
        // getSelectedItemsNameIDs means nothing is selected.
        if (spinnerActions.getVisibility() == View.VISIBLE) {
            if (spinnerActions.getSelectedItemsNameIDs().equals("")) {
                AlertDialogs.getInstance().showDialogOK("Action Type Error", "Please select action type to continue", null, true);
                return false;
            }
        }


        if (editTextActions.getVisibility() == View.VISIBLE) {
            String action;

            action = editTextActions.getText().toString().trim();
            if (action.equals("")) {
                AlertDialogs.getInstance().showDialogOK("Sample number not entered", "Please enter the number of Sample to continue", null, true);
                return false;
            }
        }


        // Position 0 is the "Select Form" placeholder added in setDropDowns. The form spinner is
        // only visible in registered mode.
        if (spinner_form_selection.getVisibility() == View.VISIBLE) {
            if (spinner_form_selection.getSelectedItemPosition() <= 0) {
                AlertDialogs.getInstance().showDialogOK("Form not selected", "Please select From to continue", null, true);
                return false;
            }
        }

        if (radioButtonRegistered.isChecked() == false) {
            if (spinnerOutletType.getSelectedItemPosition() <= 0) {
                AlertDialogs.getInstance().showDialogOK("Form not selected", "Please select Form to continue", null, true);
                return false;
            }
        }

        // These are the same unregistered positions that make the reason dropdown visible in the
        // outlet type listener.
        if (radioButtonRegistered.isChecked() == false) {
            if (spinnerOutletType.getSelectedItemPosition() == 2 || spinnerOutletType.getSelectedItemPosition() == 3 || spinnerOutletType.getSelectedItemPosition() == 4) {
                if (outlet_option.getSelectedItemPosition() <= 0) {
                    AlertDialogs.getInstance().showDialogOK("Reason not selected", "Please select Reason to continue", null, true);
                    return false;
                }
            }
        }

        // The free-text reason box is visible only while "Other" is among the ticked violations.
        if (editTextReason.getVisibility() == View.VISIBLE) {
            String reason;

            reason = editTextReason.getText().toString().trim();
            if (reason.equals("")) {
                AlertDialogs.getInstance().showDialogOK("Reason not selected", "Please select Reason to continue", null, true);
                return false;
            }
        }


        // The timestamp is day-month-year with a 24-hour clock, to the minute, using the device's
        // current time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
        mGlobals.mActivityData.activityDateTime = sdf.format(Calendar.getInstance().getTime());
        // The location captured at picture time wins. The current best-known location is used only
        // when no picture location was recorded or it is empty.
        if (pictureLocation != null && !pictureLocation.equals("")) {
            mGlobals.mActivityData.location = pictureLocation;
        } else {
            mGlobals.mActivityData.location = mGlobals.mLocationTracker.getBetterKnownLocation();
        }

        mGlobals.mActivityData.app_version = getResources().getString(R.string.app_version);

        // Actions are recorded only while the multi-select is visible. Hidden action controls
        // produce an empty string, even if the spinner still holds earlier picks.
        if (spinnerActions.getVisibility() == View.VISIBLE) {
            mGlobals.mActivityData.actions = spinnerActions.getSelectedItemsNameIDs().toString();
        } else {
            mGlobals.mActivityData.actions = "";
        }

        mGlobals.mActivityData.action_sample = editTextActions.getText().toString().trim();

        mGlobals.mActivityData.is_standee = (checkBoxStandee.isChecked() ? "1" : "0");

        // The license is taken from the same input that the online checkbox selects for the lookup
        // buttons.
        if (searchOnlineCheckBox.isChecked()) {
            mGlobals.mActivityData.licenseNumber = editTextLicenseNumber.getText().toString().trim();
        } else {
            mGlobals.mActivityData.licenseNumber = spinnerWithSearchLicense.getParsedString().toString().trim();
        }

        if (radioButtonRegistered.isChecked()) {
            mGlobals.mActivityData.licenseRegistered = "registered";
        } else {
            // Unregistered records never carry a license number, even if one was entered before
            // the mode changed.
            mGlobals.mActivityData.licenseNumber = "";
            mGlobals.mActivityData.licenseRegistered = "unregistered";
        }


        mGlobals.mActivityData.outlet_type = spinnerOutletType.getSelectedItem().toString();
        mGlobals.mActivityData.comments = editTextComments.getText().toString().trim();

        String form = "";
        String form_type_display = "";
        // The form fields are filled only in registered mode, where the form spinner is visible.
        // Otherwise both stay empty strings.
        if (spinner_form_selection.getVisibility() == View.VISIBLE) {
            FormActions formActions = (FormActions) spinner_form_selection.getSelectedItem();
            form = formActions.getForm_name();
            form_type_display = formActions.getDisplay_name();
        }

        mGlobals.mActivityData.form_type = form;
        mGlobals.mActivityData.form_type_display = form_type_display;

        // A license status is stored only for unregistered records at outlet positions 2 to 4,
        // where isValid has already required a reason choice. Every other case stores an empty
        // string.
        if (radioButtonRegistered.isChecked() == false) {
            if (spinnerOutletType.getSelectedItemPosition() == 2 || spinnerOutletType.getSelectedItemPosition() == 3 || spinnerOutletType.getSelectedItemPosition() == 4) {
                mGlobals.mActivityData.outlet_license_status = outlet_option.getSelectedItem().toString();
            } else {
                mGlobals.mActivityData.outlet_license_status = "";
            }
        } else {
            mGlobals.mActivityData.outlet_license_status = "";
        }


        // Ticked violations are joined with commas, and no ticks give "None". For example, ticks A
        // and B give "A,B", and with the reason box visible, ticks "Other" plus reason "X" give
        // "Other,X". The order follows the list, which is rebuilt through a HashSet and so need
        // not match the order of picking.
        String sValueViolations;
        if (listCharSequenceSelectedViolations != null && listCharSequenceSelectedViolations.size() > 0) {
            sValueViolations = listCharSequenceSelectedViolations.get(0).toString();
            for (int i = 1; i < listCharSequenceSelectedViolations.size(); i++) {
                sValueViolations += "," + listCharSequenceSelectedViolations.get(i).toString();
            }
        } else {
            sValueViolations = "None";
        }
        // isValid has already rejected an empty trimmed reason while this box is visible, so the
        // appended text is never blank. It is appended untrimmed.
        if (editTextReason.getVisibility() == View.VISIBLE) {
            if (!editTextReason.getText().equals("")) {
                String tempReason = editTextReason.getText().toString();
                sValueViolations = sValueViolations + "," + tempReason;
            }
        }
        mGlobals.mActivityData.violations = sValueViolations;

        // Checked against the license value just written above, so in registered mode an empty
        // picker or typed field blocks both Submit and Save.
        if (radioButtonRegistered.isChecked()) {
            if (mGlobals.mActivityData.licenseNumber.length() == 0) {
                AlertDialogs.getInstance().showDialogOK("License Number not Present", "Please Enter License Number to Continue", null, true);
                return false;
            }
        }

        return true;
    }


    /**
     * Ticked flags that run parallel to the violation names shown in the dialog. They are rebuilt
     * from listCharSequenceSelectedViolations each time the dialog opens, and updated per click
     * while it is open.
     */
    private boolean[] listCheckedViolations = null;

    /* Multi-choice dialog for selecting violations */
    private void ShowMultipleSelectViolations() {
        // Starts from an empty list, so a database failure is only logged. Like a null or empty
        // result, it means no dialog opens.
        ArrayList<Violations> arrayListViolations = new ArrayList<Violations>();
        try {
            arrayListViolations = mGlobals.mDbAdapter.selectAllViolations();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (arrayListViolations != null && arrayListViolations.size() > 0) {
            final CharSequence[] LIST_VIOLATIONS = new CharSequence[arrayListViolations.size()];
            for (int i = 0; i < arrayListViolations.size(); i++) {
                LIST_VIOLATIONS[i] = arrayListViolations.get(i).name;
            }
            int violationCount = arrayListViolations.size();

            // A fresh array sized to the current violation count avoids index errors if the number
            // of violations changed since the last time the dialog opened.
            listCheckedViolations = new boolean[violationCount];

            for (int i = 0; i < violationCount; i++) {
                // Ticks are derived by name from the selected list, so choices survive closing and
                // reopening the dialog. A selected name no longer in the database keeps its place
                // in the list but has no row to untick.
                listCheckedViolations[i] = (listCharSequenceSelectedViolations.contains(LIST_VIOLATIONS[i]));
            }
            DialogInterface.OnMultiChoiceClickListener dialogListenerViolations = new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Adds or removes the clicked name, then onChangeValuesViolation deduplicates
                    // the list and refreshes the button label and reason box after every single
                    // click.
                    if (isChecked) {
                        //If user select a item
                        listCharSequenceSelectedViolations.add(LIST_VIOLATIONS[which]);
                    } else {
                        listCharSequenceSelectedViolations.remove(LIST_VIOLATIONS[which]);
                    }

                    // The flag array is kept in step with the click, so the boolean array passed
                    // to setMultiChoiceItems matches the dialog's state.
                    listCheckedViolations[which] = isChecked;
                    onChangeValuesViolation();
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Violations");
            builder.setMultiChoiceItems(LIST_VIOLATIONS, listCheckedViolations, dialogListenerViolations);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();

                }
            });

            AlertDialog dialog1 = builder.create();
            dialog1.show();
        }
    }

    /* Removes duplicate selections and shows the selected count on the violations button */
    private void onChangeValuesViolation() {
        try {
            // The button shows "None" whenever nothing is ticked, and the reason box is hidden in
            // that case.
            String textViewValues = "None";
            if (listCharSequenceSelectedViolations.size() > 0) {
                // Rebuilding through a HashSet drops duplicate names but loses the picking order.
                // The field then holds a new list, and the dialog listener reads the field on each
                // click, so it picks up the new object.
                listCharSequenceSelectedViolations = new ArrayList<CharSequence>(new HashSet<CharSequence>(listCharSequenceSelectedViolations));
                // The label counts distinct picks. Three ticked violations show as "(3 Selected)".
                textViewValues = String.format("(%d Selected)", listCharSequenceSelectedViolations.size());
                // Only an exact, case-sensitive "Other" entry reveals the reason box that isValid
                // then requires.
                if (listCharSequenceSelectedViolations.contains("Other")) {
                    editTextReason.setVisibility(View.VISIBLE);
                } else {
                    editTextReason.setVisibility(View.GONE);
                }
            } else {
                editTextReason.setVisibility(View.GONE);
            }
            buttonViolations.setText(textViewValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the license picker from stored outlets, the form spinner from stored actions, and
     * the action multi-select. A failed outlet load falls back to an empty picker. An exception
     * from selectAllActions propagates to the caller, and every caller either catches it or
     * declares it.
     */
    private void setDropDowns() throws Exception {
        ArrayList<String> sampleActions = new ArrayList<String>();
        sampleActions.add("Not to dispose off");
        sampleActions.add("Sample taken");
        sampleActions.add("Seized");

        ArrayList<Outlets> LIST_OUTLETS = null;
        try {
            LIST_OUTLETS = mGlobals.mDbAdapter.selectAllOutlets();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (LIST_OUTLETS == null) {
            LIST_OUTLETS = new ArrayList<Outlets>();
        }

        // A new SpinnerWithSearch is created on every call, so a sync's fresh outlet list replaces
        // the old one. It is given the outlet type spinner and the license button.
        spinnerWithSearchLicense = new SpinnerWithSearch(spinnerOutletType,
                (Button) findViewById(R.id.btn_license),
                LIST_OUTLETS);

        ArrayList<FormActions> actionsArrayList = new ArrayList<>();

        actionsArrayList = mGlobals.mDbAdapter.selectAllActions();
        // The placeholder form with pk_id -2 goes in at index 0. The form listener hides the
        // action views for it, and isValid treats position 0 as no form chosen, so both depend on
        // it staying first.
        FormActions form = new FormActions();
        form.pk_id = -2;
        form.form_name = "select_form";
        form.display_name = "Select Form";

        actionsArrayList.add(0, form);

        // The action multi-select is loaded for the empty form id before the form spinner gets its
        // adapter. Until a real form is picked, the no-form action list is in place.
        setDropDowns("");

        arrayAdapterForms = new ArrayAdapterSpinnerForms(mGlobals.mContext, actionsArrayList);
        spinner_form_selection.setAdapter(arrayAdapterForms);
        spinner_form_selection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Acts only while the form spinner is visible, in registered mode. Hidden
                // selections, such as the setSelection(0) reset in unregistered mode, leave the
                // action views alone.
                if (spinner_form_selection.getVisibility() == View.VISIBLE) {
                    FormActions form1 = (FormActions) spinner_form_selection.getSelectedItem();
                    if (form1.pk_id == -2) {
                        spinnerActions.setVisibility(View.GONE);
                        editTextActions.setVisibility(View.GONE);
                        textViewActionType.setVisibility(View.GONE);
                    } else {
                        // Both branches show the action picker, hide and clear the sample field,
                        // and load actions for the chosen form's pk_id. setDropDowns hides them
                        // again when that form has no actions.
                        if (form1.form_name.equals("form_3")) {
                            textViewActionType.setVisibility(View.VISIBLE);
                            spinnerActions.setVisibility(View.VISIBLE);
                            editTextActions.setVisibility(View.GONE);
                            editTextActions.getText().clear();

                            try {
                                setDropDowns(String.valueOf(form1.pk_id));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            textViewActionType.setVisibility(View.VISIBLE);
                            spinnerActions.setVisibility(View.VISIBLE);
                            editTextActions.setVisibility(View.GONE);
                            editTextActions.getText().clear();
                            try {
                                setDropDowns(String.valueOf(form1.pk_id));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Loads the action map for the given form id into the static Constants.LIST_ACTIONS_Dropdown,
     * then rebuilds the multi-select from it. A query failure is only logged and leaves the
     * previous map in the field before the empty check runs. Because the field is static, any code
     * reading it sees the list for the most recent form.
     */
    private void setDropDowns(String form_id) throws Exception {
        try {
            if (form_id.equals("")) {
                Constants.LIST_ACTIONS_Dropdown = mGlobals.mDbAdapter.selectAllActions(form_id);
            } else {
                Constants.LIST_ACTIONS_Dropdown = mGlobals.mDbAdapter.selectAllActions(form_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Constants.LIST_ACTIONS_Dropdown == null || Constants.LIST_ACTIONS_Dropdown.size() == 0) { // no actions for this form: load all actions and hide the action views
            Constants.LIST_ACTIONS_Dropdown = new HashMap<String, String>();
            Constants.LIST_ACTIONS_Dropdown = mGlobals.mDbAdapter.selectAllActions("");

            // Hiding the action controls here also disables the action and sample checks in
            // isValid, since those checks only apply to visible views.
            textViewActionType.setVisibility(View.GONE);
            spinnerActions.setVisibility(View.GONE);
            editTextActions.setVisibility(View.GONE);
            editTextActions.getText().clear();
        } else {
            textViewActionType.setVisibility(View.VISIBLE);
            spinnerActions.setVisibility(View.VISIBLE);
        }
        customSpinnerActions(Constants.LIST_ACTIONS_Dropdown);
    }

    /**
     * Turns the map's values into unticked multi-select items with ids "0", "1" and so on. The map
     * keys are not kept. HashMap iteration order sets the numbering, so values {x, y} may come out
     * as ("0", y), ("1", x). Nothing changes while the spinner reports no original items.
     */
    private void customSpinnerActions(HashMap<String, String> LIST_ACTIONS) {
        if (spinnerActions.getArrayListOriginalItems() != null) {
            ArrayList<ClassScreenItemMultiSelect> actionItems = new ArrayList<ClassScreenItemMultiSelect>();
            int i = 0;
            for (String action : LIST_ACTIONS.values()) {
                ClassScreenItem item = new ClassScreenItem();
                item.item_id = "" + i;
                item.item_name = action;

                ClassScreenItemMultiSelect itemMultiSelect = new ClassScreenItemMultiSelect(item, false);

                actionItems.add(itemMultiSelect);
                i++;
            }
            setSpinnerAdapter(spinnerActions, "Select Actions Type", actionItems);
        }
    }

    /**
     * Copies the items into a new list, so the caller's list is untouched. It then puts a hint row
     * with id "-1" in front, gives the list and hint to the spinner, and links editTextActions
     * through setContext.
     */
    private void setSpinnerAdapter(CustomSpinnerMultiSelect spinner, String hintInitially, ArrayList<ClassScreenItemMultiSelect> arrayListClassScreenItems) {
        ArrayList<ClassScreenItemMultiSelect> tempArrayListClassScreenItems = new ArrayList<ClassScreenItemMultiSelect>();
        tempArrayListClassScreenItems.addAll(arrayListClassScreenItems);

        ClassScreenItem itemHint = new ClassScreenItem();
        itemHint.item_name = hintInitially;
        itemHint.item_id = "-1";
        ClassScreenItemMultiSelect objectSelect = new ClassScreenItemMultiSelect(itemHint, false);
        tempArrayListClassScreenItems.add(0, objectSelect);

        spinner.setHint(hintInitially);
        spinner.initData(tempArrayListClassScreenItems, hintInitially);
        spinner.setContext(this, editTextActions);

    }
    /**
     * Asks for five runtime permissions through the Permissions library. A grant starts initApp. A
     * denial shows a blocking dialog: OK calls this method again to repeat the request, and Deny
     * closes every activity in the task's affinity through finishAffinity.
     */
    void GetPermissions() {
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA
        };

        String rationale = "Please provide permissions important to run this app...";
        Permissions.Options options = new Permissions.Options()
                .setRationaleDialogTitle("Info")
                .setSettingsDialogTitle("Warning");

        Permissions.check(this, PERMISSIONS, rationale, options, new PermissionHandler() {
            @Override
            public void onGranted() {
                initApp();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                new AlertDialog.Builder(ActivityMainPage.this).setTitle("Warning!")
                        .setCancelable(false)
                        .setMessage("App require read and write permission to run normally!")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                GetPermissions();
                            }
                        })
                        .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                finishAffinity();
                            }
                        })
                        .show();
            }
        });
    }


    /**
     * Fetches activities near a location on a background thread into
     * mGlobals.arrayListNearbyActivities, behind a progress dialog that cannot be cancelled. On
     * success it opens ActivityViewOnMap. Other results show a dialog instead.
     */
    private class AsyncTaskLoadMap extends AsyncTask<Void, Integer, HandlerHttpRequest> {
        private ProgressDialog progressDialog;
        private int type;
        private String location;

        public AsyncTaskLoadMap(int type, String location) {
            this.type = type;
            this.location = location;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is created on the UI thread before doInBackground runs.
            // setCancelable(false) keeps the user from dismissing it while the request is in
            // flight.
            progressDialog = new ProgressDialog(mGlobals.mContext);
            switch (type) {
                case VIEW_NEARBY: {
                    progressDialog.setTitle("Loading Nearby Activities");
                }
                break;

                case VIEW_MAP: {
                    progressDialog.setTitle("Loading Activities on Map");
                }
                break;
            }
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected HandlerHttpRequest doInBackground(Void... params) {
            // The whole request and the parsing run on the background thread. Every failure comes
            // back as a result code in the returned HandlerHttpRequest rather than as an
            // exception.
            return loadActivitiesFromOneMileRadius(location);
        }

        @Override
        protected void onPostExecute(HandlerHttpRequest handlerHttpRequest) {
            try {
                switch (handlerHttpRequest.resultCode) {
                    // Code 4 is set only by parseActivitiesResponse for a non-empty array. Both
                    // view types then start the same ActivityViewOnMap screen.
                    case 4: {
                        switch (type) {
                            case VIEW_NEARBY: {
                                Intent intent = new Intent(ActivityMainPage.this, ActivityViewOnMap.class);
                                startActivity(intent);
                            }
                            break;

                            case VIEW_MAP: {
                                Intent intent = new Intent(ActivityMainPage.this, ActivityViewOnMap.class);
                                startActivity(intent);
                            }
                            break;
                        }
                    }
                    break;

                    case 1: {
                        AlertDialogs.getInstance().showDialogOK("Internet not Connected",
                                "Please connect to the Internet and try again", null, false);
                    }
                    break;

                    case 2: {
                        AlertDialogs.getInstance().showDialogOK("Internet not Working",
                                "Please check your Internet settings and try again", null, false);
                    }
                    break;

                    // An empty result array gets code 7 in parseActivitiesResponse, so it ends
                    // here with the invalid-response message.
                    case 6:
                    case 7: {
                        AlertDialogs.getInstance().showDialogOK("Server Error", "Invalid response from Server", null, false);
                    }
                    break;

                    // Codes not matched above show the server's own text. A missing or empty
                    // response is replaced with a generic message first.
                    default: {
                        if (handlerHttpRequest.response == null || handlerHttpRequest.response.isEmpty()) {
                            handlerHttpRequest.response = "Invalid response from Server";
                        }
                        AlertDialogs.getInstance().showDialogOK("Server Error", handlerHttpRequest.response, null, false);
                    }
                    break;
                }
                // The progress dialog is dismissed only after the outcome dialog or the new
                // activity has been started.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends a GET for the nearby-activities JSON with the location as the origin and parses
         * the reply. Failures map to codes by type and connectivity: IOException gives 2 online or
         * 1 offline, JSONException gives 7 or 2, ParseException gives 7 or 1, and any other
         * Exception gives 6 or 1.
         */
        private HandlerHttpRequest loadActivitiesFromOneMileRadius(String location) {
            HandlerHttpRequest handlerHttpRequest = new HandlerHttpRequest();
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet reqGet = new HttpGet(String.format(Locale.ENGLISH,"%s/ajax/nearby_location.json?origin=%s", Constants.getServerURL(), location));
                final HttpParams httpParams = client.getParams();

                // The connection timeout is 120000 ms (two minutes) and the read timeout 180000 ms
                // (three minutes). A stalled server can keep the progress dialog up for several
                // minutes before a code is returned.
                final int timeoutConnection = 1000 * 60 * 2;
                final int timeoutSocket = 1000 * 60 * 3;
                HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
                HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

                client.getConnectionManager();

                final HttpResponse resp = client.execute(reqGet);
                // EntityUtils reads the whole response body into one string before any JSON
                // parsing starts.
                String response = EntityUtils.toString(resp.getEntity());
                handlerHttpRequest = parseActivitiesResponse(response, handlerHttpRequest);
            } catch (IOException e) {
                e.printStackTrace();
                if (HandlerHttpRequest.isInternetAvailable(mGlobals.mContext)) {
                    handlerHttpRequest.resultCode = 2;
                } else {
                    handlerHttpRequest.resultCode = 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (HandlerHttpRequest.isInternetAvailable(mGlobals.mContext)) {
                    handlerHttpRequest.resultCode = 7;
                } else {
                    handlerHttpRequest.resultCode = 2;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                if (HandlerHttpRequest.isInternetAvailable(mGlobals.mContext)) {
                    handlerHttpRequest.resultCode = 7;
                } else {
                    handlerHttpRequest.resultCode = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (HandlerHttpRequest.isInternetAvailable(mGlobals.mContext)) {
                    handlerHttpRequest.resultCode = 6;
                } else {
                    handlerHttpRequest.resultCode = 1;
                }
            }
            return handlerHttpRequest;
        }

        /**
         * Clears the shared nearby list, then adds one ActivityData per array element. A malformed
         * element throws partway through, leaving the list partly filled, and the exception goes
         * to the caller's catch. A non-empty array returns code 4 and an empty one code 7.
         */
        private HandlerHttpRequest parseActivitiesResponse(String response, HandlerHttpRequest handlerHttpRequest) throws Exception {
            final JSONArray jsonArray = new JSONArray(response);
            mGlobals.arrayListNearbyActivities.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                ActivityData temp = new ActivityData(jsonArray.getJSONObject(i));
                mGlobals.arrayListNearbyActivities.add(temp);
            }
            if (jsonArray.length() == 0) {
                handlerHttpRequest.resultCode = 7;
            } else {
                handlerHttpRequest.resultCode = 4;
            }
            return handlerHttpRequest;
        }
    }
}
