/*
 * Shows an editable assessment form: four text fields plus up to three question tables, where each
 * row pairs a question label with a Spinner of answers loaded from the database for section ids
 * "1", "2" and "3". On create it rebuilds the AssessmentPerforma from the JSON string held in the
 * shared Globals activity data, or starts blank, then fills the views and wires a checkbox that
 * shows or hides the second table. OK copies the views back into the model, validates it, writes
 * its JSON back to the shared data and finishes with RESULT_OK. Back asks for confirmation and
 * finishes with RESULT_CANCELED without writing anything.
 */
package com.pellalor.system;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.pellalor.system.adapter.ArrayAdapterSpinner;
import com.pellalor.system.bo.AssessmentPerforma;
import com.pellalor.system.bo.FieldOption;
import com.pellalor.system.helper.AlertDialogs;
import com.pellalor.system.helper.AlertDialogs.OnDialogClickListener;
import com.pellalor.system.helper.Globals;
import com.pellalor.system.model.ItemField;
import com.pellalor.system.model.ItemOption;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ActivityAssessmentPerforma extends Activity{
	
	/**
	 * Set in initApp and re-read in onResume; gives access to the shared activity data, database
	 * adapter, context, labels and screen width.
	 */
	private Globals mGlobals;
	/**
	 * Model the form loads from and is written back into; isValid and the JSON export read this,
	 * not the views, so saveData must run first.
	 */
	private AssessmentPerforma mAssessmentPerforma;

	private LinearLayout linearLayoutMain;
	private EditText editTextManufacturerName, editTextPhysicalAddress, editTextContactAddress, editTextInspectionPurpose;
	private CheckBox checkBoxApplicableAdditionalConditions;
	/**
	 * Its visibility decides whether its answers are saved by saveTableData and checked by
	 * isValid.
	 */
	private TableLayout tableLayoutAdditionalConditions;
	private TableLayout tableLayoutGoodManufacturing, tableLayoutOverallAssessment;
	private Button buttonOK;
	
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the reference each time the activity returns to the foreground.
		mGlobals = Globals.getUsage(this);
		
	}
	
	
	@Override
	public void onBackPressed() {
		// The Yes handler leaves mActivityData untouched, so edits made since the screen opened
		// are discarded.
		OnDialogClickListener listenerYes = new OnDialogClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		};

		String title = "Exit Activity";
		String message = "All Unsaved Changes will be lost";
		// super.onBackPressed is not called, so Back closes the activity only through this
		// dialog's Yes.
		AlertDialogs.getInstance().showDialogYesNo(title, message, listenerYes, null, true);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assessment_performa);
		
		initApp();
	}

	private void initApp() {
		try{
			mGlobals = Globals.getUsage(this);
			try {
				// An empty stored string means no saved form; a parse failure also falls back to a
				// blank model, so the screen still opens and the bad string is replaced on the
				// next successful OK.
				mAssessmentPerforma = mGlobals.mActivityData.assessment_performa.length() > 0 ? new AssessmentPerforma(new JSONObject(mGlobals.mActivityData.assessment_performa)) : new AssessmentPerforma();
			} catch (Exception e) {
				e.printStackTrace();
				mAssessmentPerforma = new AssessmentPerforma();
			}
			
			// initBody must run before the store-name block below, because it creates the EditText
			// references and sets the text from the model, which that block then overrides.
			initHeader();
			initBody();
			
			// A non-empty store name replaces any saved manufacturer name and locks the field;
			// saveData reads the view, so the store name is what gets saved.
			if(mGlobals.mStoreName.length() > 0){
				editTextManufacturerName.setText(mGlobals.mStoreName);
				editTextManufacturerName.setSelection(editTextManufacturerName.getText().toString().length());
				editTextManufacturerName.setEnabled(false);
			}
			
		}catch(Exception e){
			// Any exception during setup, such as a failed view lookup or database read, ends here
			// and shows a dialog whose OK closes the activity.
			e.printStackTrace();
			
			OnDialogClickListener listenerOk = new OnDialogClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			};
			String title = "Error Starting Activity";
			String message = "Please Sync your App to Proceed";
			AlertDialogs.getInstance().showDialogOK(title, message, listenerOk, false);
		}
	}

	private void initHeader() throws Exception{
	}
	
	private void initBody() throws Exception{
		// Container the question tables are added into.
		linearLayoutMain = (LinearLayout) findViewById(R.id.ll_main);
		
		editTextManufacturerName = (EditText) findViewById(R.id.et_manufacturer_name);
		editTextPhysicalAddress = (EditText) findViewById(R.id.et_physical_address);
		editTextContactAddress = (EditText) findViewById(R.id.et_contact_address);
		editTextInspectionPurpose = (EditText) findViewById(R.id.et_inspection_purpose);
		checkBoxApplicableAdditionalConditions = (CheckBox) findViewById(R.id.cb_applicable_additional_conditions);
		buttonOK = (Button) findViewById(R.id.btn_ok);
		
		// Placeholders so the checkbox logic, saveTableData and isValid have a table to use even
		// when a section has no fields and addAssessmentTable builds none. They are never attached,
		// have no children, and save as empty lists.
		tableLayoutGoodManufacturing = new TableLayout(mGlobals.mContext);
		tableLayoutAdditionalConditions = new TableLayout(mGlobals.mContext);
		tableLayoutOverallAssessment = new TableLayout(mGlobals.mContext);
		
		// Each call replaces the matching placeholder only when the database returns fields for
		// that id; table 1 is inserted before the last child of ll_main, while 2 and then 3 are
		// appended, so 3 ends up last.
		addAssessmentTable("1");
		addAssessmentTable("2");
		addAssessmentTable("3");
		
		
		// The model fields must be non-null here; a null would throw on length() and reach
		// initApp's error dialog.
		editTextManufacturerName.setText(mAssessmentPerforma.name_of_manufacturer);
		if(mAssessmentPerforma.name_of_manufacturer.length() > 0){
			editTextManufacturerName.setSelection(editTextManufacturerName.getText().toString().length());			
		}
		editTextPhysicalAddress.setText(mAssessmentPerforma.physical_address);
		editTextContactAddress.setText(mAssessmentPerforma.contact_address);
		editTextInspectionPurpose.setText(mAssessmentPerforma.purpose_of_inspection);
		
		
		// Only toggles visibility; selections in a hidden table stay in the views but are not
		// saved, because saveTableData returns an empty list for a table that is not VISIBLE.
		OnCheckedChangeListener onAdditionalConditionsApplicable = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){					
					tableLayoutAdditionalConditions.setVisibility(View.VISIBLE);
				}else{
					tableLayoutAdditionalConditions.setVisibility(View.GONE);
				}
			}
		};
		// The explicit setVisibility calls below also cover the case where setChecked leaves the
		// state unchanged and no callback fires.
		checkBoxApplicableAdditionalConditions.setOnCheckedChangeListener(onAdditionalConditionsApplicable);
		// Only "no", in any case, unchecks the box; anything else, including the empty value of a
		// new form, checks it. For example, "NO" hides table 2 and "" shows it.
		if(mAssessmentPerforma.additional_conditions_applicable.toLowerCase(Locale.ENGLISH).equals("no")){
			checkBoxApplicableAdditionalConditions.setChecked(false);
			tableLayoutAdditionalConditions.setVisibility(View.GONE);
		}else{
			checkBoxApplicableAdditionalConditions.setChecked(true);
			tableLayoutAdditionalConditions.setVisibility(View.VISIBLE);
		}
		
		
		
		// The model is updated even when validation fails, but mActivityData is written only on
		// success; exceptions are printed and swallowed, leaving the user on the screen.
		OnClickListener onOKPressed = new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					saveData();
					
					if(isValid()){						
						// The only place the edited form is stored back into the shared activity
						// data.
						mGlobals.mActivityData.assessment_performa = mAssessmentPerforma.getJSON().toString();
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		buttonOK.setOnClickListener(onOKPressed);
		
		
		
		// filter
		InputFilter inputFilterName = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// One disallowed character rejects the whole inserted chunk: returning "" inserts
				// nothing and null keeps the input as typed. Pasting "Audit 2" therefore drops the
				// entire paste, not just the "2".
				for (int index = start; index < end; index++) {
					if (!Character.isLetter(source.charAt(index)) && !Character.isWhitespace(source.charAt(index))) {
						return "";
					}
				}
				return null;
			}
		};
		InputFilter inputFilterAddress = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int index = start; index < end; index++) {
					// Allows letters, digits, whitespace and the characters - / # , . so "12/B,
					// Main St." is accepted, while "A&B" is rejected as a whole.
					if (!Character.isLetterOrDigit(source.charAt(index)) && !Character.isWhitespace(source.charAt(index)) 
							&& source.charAt(index) != '-' && source.charAt(index) != '/' && source.charAt(index) != '#' 
							&& source.charAt(index) != ',' && source.charAt(index) != '.') {
						return "";
					}
				}
				return null;
			}
		};
		
		// The filters are attached after the saved text was set, so loaded values are shown as
		// stored; the manufacturer field gets no filter.
		editTextPhysicalAddress.setFilters(new InputFilter[]{inputFilterAddress});
		editTextContactAddress.setFilters(new InputFilter[]{inputFilterAddress});
		editTextInspectionPurpose.setFilters(new InputFilter[]{inputFilterName});
	}
	
	
	/**
	 * Every empty text field gets an error mark, but the dialog reports only the first problem in
	 * field order. Question tables are checked only once all text fields are filled, each one only
	 * if the tables before it passed, and the result is true when no message was set.
	 */
	private boolean isValid() throws Exception{
		String message = null;
		
		if(mAssessmentPerforma.name_of_manufacturer.length() == 0){
			editTextManufacturerName.setError("Field Cannot be empty");
			message = "Please enter Manufacturer Name to continue";
		}
		if(mAssessmentPerforma.physical_address.length() == 0){
			editTextPhysicalAddress.setError("Field Cannot be empty");
			if(message == null){
				message = "Please enter Physical Address to continue";
			}
		}
		if(mAssessmentPerforma.contact_address.length() == 0){
			editTextContactAddress.setError("Field Cannot be empty");
			if(message == null){
				message = "Please enter Contact Address to continue";
			}
		}
		if(mAssessmentPerforma.purpose_of_inspection.length() == 0){
			editTextInspectionPurpose.setError("Field Cannot be empty");
			if(message == null){
				message = "Please enter Purpose of Inspection to continue";
			}
		}
		
		if(message == null){
			for(FieldOption fieldOption : mAssessmentPerforma.good_manufacturing_practices_for_manufacturers){
				// An empty option_id means the row still holds the "Select" placeholder that
				// addAssessmentTable puts at index 0.
				if(fieldOption.option_id.length() == 0){
					message = "Please answer all questions in " + mGlobals.mSPEditor.getGoodManufacturing() + " to continue";
					break;
				}
			}
		}
		
		
		// Table 2 is skipped when hidden; in that case saveData has already stored an empty list
		// for it.
		if(message == null && tableLayoutAdditionalConditions.getVisibility() == View.VISIBLE){
			for(FieldOption fieldOption : mAssessmentPerforma.additional_conditions_for_manufacturing_of_sterile_products){
				if(fieldOption.option_id.length() == 0){
					message = "Please answer all questions in " + mGlobals.mSPEditor.getAdditionalConditions() + " to continue";
					break;
				}
			}			
		}
		
		
		if(message == null){
			for(FieldOption fieldOption : mAssessmentPerforma.overall_assessment){
				if(fieldOption.option_id.length() == 0){
					message = "Please answer all questions in " + mGlobals.mSPEditor.getOverallAssessment() + " to continue";
					break;
				}
			}			
		}
		
		
		if(message != null){
			AlertDialogs.getInstance().showDialogOK("Incomplete Performa", message, null, false);
		}
		
		return message == null;
	}
	

	/**
	 * Values are trimmed, so whitespace-only input counts as empty in isValid; each question list
	 * is replaced with a new list read from the views.
	 */
	private void saveData() throws Exception{
		mAssessmentPerforma.name_of_manufacturer = editTextManufacturerName.getText().toString().trim();
		mAssessmentPerforma.physical_address = editTextPhysicalAddress.getText().toString().trim();
		mAssessmentPerforma.contact_address = editTextContactAddress.getText().toString().trim();
		mAssessmentPerforma.purpose_of_inspection = editTextInspectionPurpose.getText().toString().trim();
		mAssessmentPerforma.good_manufacturing_practices_for_manufacturers = saveTableData(tableLayoutGoodManufacturing);
		
		// Stored as "Yes" or "No", which initBody reads back case-insensitively.
		mAssessmentPerforma.additional_conditions_applicable = checkBoxApplicableAdditionalConditions.isChecked() ? "Yes" : "No";
		mAssessmentPerforma.additional_conditions_for_manufacturing_of_sterile_products = saveTableData(tableLayoutAdditionalConditions);
		mAssessmentPerforma.overall_assessment = saveTableData(tableLayoutOverallAssessment);
	}
	/**
	 * Reads one answer per question row, starting at index 1 to skip the header row. It relies on
	 * the row layout built by addAssessmentTable: child 0 is an EditText tagged with its ItemField
	 * and child 1 is a Spinner of ItemOption. A hidden table, or a placeholder with no rows,
	 * yields an empty list.
	 */
	private ArrayList<FieldOption> saveTableData(TableLayout tableLayout) throws Exception{
		ArrayList<FieldOption> arrayListFieldOptions = new ArrayList<FieldOption>();
		if(tableLayout.getVisibility() == View.VISIBLE){
			for(int rowIndex=1; rowIndex<tableLayout.getChildCount(); rowIndex++){
				FieldOption fieldOption = new FieldOption();
				TableRow tableRow = (TableRow) tableLayout.getChildAt(rowIndex);
				EditText editTextOption = (EditText) tableRow.getChildAt(0);
				Spinner spinnerAnswer = (Spinner) tableRow.getChildAt(1);
				ItemField itemField = (ItemField) editTextOption.getTag();
				// The "Select" entry has id "", which is how isValid detects unanswered questions.
				ItemOption itemOption = (ItemOption) spinnerAnswer.getSelectedItem();
				fieldOption.field_id = itemField.id;
				fieldOption.option_id = itemOption.id;

				arrayListFieldOptions.add(fieldOption);
			}			
		}
		return arrayListFieldOptions;
	}
	
	
	
	@SuppressWarnings("deprecation")
	private void addAssessmentTable(String assessmentID) throws Exception{
		ArrayList<ItemField> arrayListItemFields = mGlobals.mDbAdapter.selectAllItemFields(assessmentID);
		if(arrayListItemFields.size() > 0){
			LinearLayout.LayoutParams lpTableLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpTableLayout.setMargins(0, (int)getResources().getDimension(R.dimen.activity_vertical_margin_small), 0, 0);
			
			TableLayout.LayoutParams lpTableRow = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			lpTableRow.setMargins(1, 0, 1, 1);
			
			TableLayout tableLayout = null;
			TableRow.LayoutParams lpOption = null;
			TableRow.LayoutParams lpAnswer = null;
			String strLabel = null;
			ArrayList<FieldOption> arrayListFieldOptions = null;
			// Each section picks its header label, its saved answers and its column split: 70/30
			// of screen width for sections 1 and 2, 60/40 for section 3. On a 1080-pixel-wide
			// screen, section 1 gives 756 and 324 pixels.
			if(assessmentID.equals("1")){
				strLabel = mGlobals.mSPEditor.getGoodManufacturing();
				arrayListFieldOptions = mAssessmentPerforma.good_manufacturing_practices_for_manufacturers;
				
				tableLayoutGoodManufacturing = new TableLayout(mGlobals.mContext);
				tableLayout = tableLayoutGoodManufacturing;
				lpOption = new TableRow.LayoutParams((int)(mGlobals.mScreenWidth * 0.7), TableRow.LayoutParams.MATCH_PARENT);
				lpAnswer = new TableRow.LayoutParams((int)(mGlobals.mScreenWidth * 0.3), TableRow.LayoutParams.WRAP_CONTENT);
			}else
			if(assessmentID.equals("2")){
				strLabel = mGlobals.mSPEditor.getAdditionalConditions();
				arrayListFieldOptions = mAssessmentPerforma.additional_conditions_for_manufacturing_of_sterile_products;
				
				// Replacing the field matters because initBody's checkbox logic runs after this
				// call, so visibility is set on the attached table rather than on the placeholder.
				tableLayoutAdditionalConditions = new TableLayout(mGlobals.mContext);
				tableLayout = tableLayoutAdditionalConditions;
				lpOption = new TableRow.LayoutParams((int)(mGlobals.mScreenWidth * 0.7), TableRow.LayoutParams.MATCH_PARENT);
				lpAnswer = new TableRow.LayoutParams((int)(mGlobals.mScreenWidth * 0.3), TableRow.LayoutParams.WRAP_CONTENT);
			}else
			if(assessmentID.equals("3")){
				strLabel = mGlobals.mSPEditor.getOverallAssessment();
				arrayListFieldOptions = mAssessmentPerforma.overall_assessment;
				
				tableLayoutOverallAssessment = new TableLayout(mGlobals.mContext);
				tableLayout = tableLayoutOverallAssessment;
				lpOption = new TableRow.LayoutParams((int)(mGlobals.mScreenWidth * 0.6), TableRow.LayoutParams.MATCH_PARENT);
				lpAnswer = new TableRow.LayoutParams((int)(mGlobals.mScreenWidth * 0.4), TableRow.LayoutParams.WRAP_CONTENT);
			}else{
				return;
			}
			
			
			TableRow.LayoutParams lpRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			
			

			// adding the table Header
			lpRow.span = 2;
			// The header is a disabled, non-focusable EditText spanning both columns on a dark
			// row, so it reads as a title.
			EditText editTextHeaderTitle = new EditText(mGlobals.mContext);
			editTextHeaderTitle.setLayoutParams(lpRow);
			editTextHeaderTitle.setTextColor(Color.parseColor("#ffffff"));
			editTextHeaderTitle.setBackgroundColor(Color.TRANSPARENT);
			editTextHeaderTitle.setEnabled(false);
			editTextHeaderTitle.setClickable(false);
			editTextHeaderTitle.setFocusable(false);
			editTextHeaderTitle.setFocusableInTouchMode(false);
			editTextHeaderTitle.setGravity(Gravity.CENTER);
			editTextHeaderTitle.setTypeface(null, Typeface.BOLD);
			editTextHeaderTitle.setTextSize(16);
			editTextHeaderTitle.setText(strLabel);
			editTextHeaderTitle.setPadding((int)(mGlobals.mScreenWidth * 0.02), 0, (int)(mGlobals.mScreenWidth * 0.02), 0);
			
			TableRow tableRowHeader = new TableRow(mGlobals.mContext);
			tableRowHeader.setBackgroundColor(Color.parseColor("#0b354a"));
			tableRowHeader.addView(editTextHeaderTitle);
			
			
			tableLayout.setLayoutParams(lpTableLayout);
			tableLayout.addView(tableRowHeader);

			// adding Table items
			int textSize = 14, textColor = Color.BLACK;
			int tableRowBackground = Color.parseColor("#f2f2f2");
			// Saved answers are matched to questions by list position, not by field_id: saved
			// entry i preselects question i, and questions beyond the saved list start on
			// "Select".
			for(int index=0; index<arrayListItemFields.size(); index++){
				FieldOption fieldOption = null;
				if(index < arrayListFieldOptions.size()){
					fieldOption = arrayListFieldOptions.get(index);
				}
				ItemField itemField = arrayListItemFields.get(index);
				
				EditText editTextOption = new EditText(mGlobals.mContext);
				editTextOption.setLayoutParams(lpOption);
				editTextOption.setTextColor(textColor);
				editTextOption.setBackgroundColor(Color.TRANSPARENT);
				// The option text is not focusable, so it works as a label. Its tag carries the
				// ItemField that saveTableData reads back.
				editTextOption.setEnabled(true);
				editTextOption.setClickable(false);
				editTextOption.setFocusable(false);
				editTextOption.setFocusableInTouchMode(false);
				editTextOption.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				editTextOption.setTypeface(null, Typeface.NORMAL);
				editTextOption.setTextSize(textSize);
				editTextOption.setText(itemField.label);
				editTextOption.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				editTextOption.setTag(itemField);
				
				
				// Adds the placeholder to the option list returned by the database, so index 0 is
				// the default and means unanswered.
				itemField.options.add(0, new ItemOption("", "Select"));
				Spinner spinnerAnswer = new Spinner(mGlobals.mContext);
				spinnerAnswer.setLayoutParams(lpAnswer);
				ArrayAdapterSpinner<ItemOption> arrayAdapterSpinner = new ArrayAdapterSpinner<ItemOption>(mGlobals.mContext, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, itemField.options);
				arrayAdapterSpinner.setTextSize(textSize);
				spinnerAnswer.setAdapter(arrayAdapterSpinner);
				// If the saved option_id matches no option, the spinner stays on "Select"; the
				// loop does not break, so the last matching option wins.
				if(fieldOption != null && fieldOption.option_id.length() > 0){
					for(int optionIndex=0; optionIndex<itemField.options.size(); optionIndex++){
						if(itemField.options.get(optionIndex).id.equals(fieldOption.option_id)){
							spinnerAnswer.setSelection(optionIndex);
						}
					}
				}
				
				// adding to the row
				TableRow tableRow = new TableRow(mGlobals.mContext);
				tableRow.setLayoutParams(lpTableRow);
				tableRow.setBackgroundColor(tableRowBackground);
				tableRow.addView(editTextOption);
				tableRow.addView(spinnerAnswer);
				
				tableLayout.addView(tableRow);
			}
			
			
			// With each row's 1-pixel side and bottom margins, this dark background shows between
			// rows as grid lines.
			tableLayout.setBackgroundColor(Color.parseColor("#0b354a"));

			// Section 1 goes just before the view that ll_main holds last, while sections 2 and 3
			// are appended after it.
			if(assessmentID.equals("1")){
				linearLayoutMain.addView(tableLayout, linearLayoutMain.getChildCount() - 1);
			}else{
				linearLayoutMain.addView(tableLayout);
			}
		}
	}
	

	
	
}
