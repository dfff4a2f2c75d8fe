/*
 * Stores and reads the inspection app's SQLite data: recorded activities, item fields with their
 * options, violations, actions grouped under forms, and outlets. Each public method opens the
 * database through the helper, runs one operation or a chain of them, and closes it again, so
 * callers never hold the database handle themselves. The public insert methods treat a pk_id of -1
 * as a new row: they insert it and write the generated key back into the object, and otherwise
 * they update the row with that key. Private select helpers fill model objects from a cursor and
 * need the database to be open already. Most public methods catch their exceptions, print them,
 * and report failure as false or null.
 */
package com.pellalor.system.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellalor.system.model.Actions;
import com.pellalor.system.model.ActivityData;
import com.pellalor.system.model.FormActions;
import com.pellalor.system.model.ItemField;
import com.pellalor.system.model.ItemOption;
import com.pellalor.system.model.Outlets;
import com.pellalor.system.model.Violations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DbAdapter {

	/**
	 * Gives the column and table names used in every query and the writable database; closing it
	 * also closes the handle held in mSqLiteDatabase.
	 */
	private DbHelper mDbHelper;
	/**
	 * Shared handle that every operation reuses; open() sets or renews it and close() ends it, so
	 * each operation must call open() first.
	 */
	private SQLiteDatabase mSqLiteDatabase;
	private Context mContext;

	/**
	 * Must list every column that selectActivities reads, because getColumnIndexOrThrow throws
	 * when a column was left out of the query.
	 */
	public final String[] PROJECTION_ACTIVITY_DATA;

	public final String[] PROJECTION_ITEMFIELD;

	public final String[] PROJECTION_ITEMOPTION;

	public final String[] PROJECTION_VIOLATIONS;

	public final String[] PROJECTION_ACTIONS;

	public final String[] PROJECTION_FORMS;

	public final String[] PROJECTION_OUTLETS;

	/**
	 * Creates the helper but opens no database; the first call to open() does that.
	 */
	public DbAdapter(Context c) {
		this.mContext = c;
		this.mDbHelper = new DbHelper(mContext);

		// projections are built once the helper exists, since the column names are read through it
		PROJECTION_ACTIVITY_DATA = new String[] {
			mDbHelper.COL_PK_ID,
			mDbHelper.COL_PICTURE_TAKEN,
			mDbHelper.COL_ACTIVITYDATETIME,
			mDbHelper.COL_LOCATION,
			mDbHelper.COL_IS_STANDEE,
			mDbHelper.COL_LICENSE_NUMBER,
			mDbHelper.COL_LICENSE_REGISTERED,
			mDbHelper.COL_OUTLET_TYPE,
			mDbHelper.COL_ASSESSMENT_PERFORMA,
			mDbHelper.COL_VIOLATIONS,
			mDbHelper.COL_ACTIONS,
			mDbHelper.COL_ACTIONS_SAMPLE,
			mDbHelper.COL_COMMENTS,
			mDbHelper.COL_APP_VERSION,
			mDbHelper.COL_FORM_TYPE,
			mDbHelper.COL_FORM_TYPE_DISPLAY,
			mDbHelper.COL_OUTLET_LICENCE_STATUS
		};

		PROJECTION_ITEMFIELD = new String[] {
			mDbHelper.COL_PK_ID,
			mDbHelper.COL_ID,
			mDbHelper.COL_LABEL,
			mDbHelper.COL_ASSESSMENT_ID
		};

		PROJECTION_ITEMOPTION = new String[] {
			mDbHelper.COL_PK_ID,
			mDbHelper.COL_ID,
			mDbHelper.COL_OPTION,
			mDbHelper.COL_FK_ID
		};

		PROJECTION_VIOLATIONS = new String[] {
			mDbHelper.COL_PK_ID,
			mDbHelper.COL_VIOLATION_NAME
		};

		PROJECTION_ACTIONS = new String[] {
			mDbHelper.COL_PK_ID,
			mDbHelper.COL_ACTION_NAME,
			mDbHelper.COL_ACTION_KEY,
			mDbHelper.COL_DISPLAY_NAME,
			mDbHelper.COL_FORM_NAME,
			mDbHelper.COL_FK_ID
		};

		PROJECTION_FORMS = new String[] {
				mDbHelper.COL_PK_ID,
				mDbHelper.COL_DISPLAY_NAME,
				mDbHelper.COL_FORM_NAME
		};

		PROJECTION_OUTLETS = new String[] {
			mDbHelper.COL_PK_ID,
			mDbHelper.COL_LICENSE_NUMBER_OUTLET,
			mDbHelper.COL_NAME,
			mDbHelper.COL_OUTLET_TYPE
		};
	}

	/**
	 * Reopens only when there is no handle yet or the last close() ended it, so nested calls
	 * inside one operation share a single handle.
	 */
	private DbAdapter open() throws Exception {
		if (mSqLiteDatabase==null || mSqLiteDatabase.isOpen()==false) {
			mSqLiteDatabase = mDbHelper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * Closes through the helper only while a handle is open, which makes a second call harmless;
	 * the next open() then sees isOpen() false and reopens.
	 */
	private void close() throws Exception {
		if (mSqLiteDatabase!=null && mSqLiteDatabase.isOpen()==true) {
			mDbHelper.close();
		}
	}

	/**
	 * Used on error paths: it closes the helper whatever state it is in and prints the error
	 * instead of throwing, so the original exception can still be rethrown.
	 */
	private void forceClose() {
		try {
			mDbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A table counts as empty when the query's cursor has no first row. Any exception is printed,
	 * the database is force-closed, and true is returned, so a failed check also reads as empty.
	 */
	private boolean isTableEmpty(String tableName, String[] columnsName) {
		try {
			boolean isTableEmpty = true;
			open();
			Cursor mCursor = mSqLiteDatabase.query(tableName, columnsName,
				null, null, null, null, null, null);
			if(mCursor!=null && mCursor.moveToFirst()==true) {
				isTableEmpty = false;
			}
			mCursor.close();
			close();
			return isTableEmpty;
		} catch (Exception e) {
			e.printStackTrace();
			forceClose();
		}
		return true;
	}

	/**
	 * Clears the tables in the order given while the database stays open. An exception partway
	 * leaves the earlier tables cleared and passes out to the caller.
	 */
	private void clearTableData(String... param) throws Exception {
		open();
		for (int i = 0; i < param.length; i++){
			// The table name is joined straight into the SQL text, so only the helper's table
			// constants should be passed here.
			mSqLiteDatabase.execSQL("delete from "+ param[i]);
		}
		close();
	}

	/**
	 * Returns the row id SQLite assigns, or -1 when the insert fails; callers cast this to int and
	 * store it as pk_id.
	 */
	private long insert(String tableName, ContentValues initialValues) throws Exception {
		open();
		long genID = mSqLiteDatabase.insert(tableName, null, initialValues);
		close();
		return genID;
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has that key.
	 */
	private int update(String tableName, ContentValues initialValues, int rowId) throws Exception {
		open();
		// rowId is an int, so it can go into the clause without quotes; for example 5 gives a
		// clause on the key column equal to 5.
		String whereClause = mDbHelper.COL_PK_ID +" = " + rowId;
		int updateID = mSqLiteDatabase.update(tableName, initialValues,
			whereClause,null);
		close();
		return updateID;
	}

	/**
	 * The caller gives the whole WHERE clause, which is used as written with no bound arguments.
	 */
	private int update(String tableName, ContentValues initialValues, String whereClause) throws Exception {
		open();
		int updateID = mSqLiteDatabase.update(tableName, initialValues,
				whereClause,null);
		close();
		return updateID;
	}

	/**
	 * The clause is used as written; a null clause makes SQLiteDatabase.delete remove every row of
	 * the table.
	 */
	private int delete(String tableName, String whereClause) throws Exception {
		open();
		int v = mSqLiteDatabase.delete(tableName,whereClause , null);
		close();
		return v;
	}

	/**
	 * Deletes by primary key and returns the number of rows removed, 0 or 1 for a unique key.
	 */
	private int delete(String tableName, int rowId) throws Exception {
		open();
		String whereClause = mDbHelper.COL_PK_ID + " = " + rowId;
		int v = mSqLiteDatabase.delete(tableName,whereClause , null);
		close();
		return v;
	}

	/**
	 * True when at least one of the five tables has a row. Because of short-circuiting, checks
	 * stop at the first table found non-empty, and the forms table is not checked.
	 */
	public boolean isApplicationInitialized() {
		return !(isTableEmpty(mDbHelper.TABLE_ITEMFIELD, PROJECTION_ITEMFIELD) &&
				isTableEmpty(mDbHelper.TABLE_ITEMOPTION, PROJECTION_ITEMOPTION) &&
				isTableEmpty(mDbHelper.TABLE_VIOLATION, PROJECTION_VIOLATIONS) &&
				isTableEmpty(mDbHelper.TABLE_ACTIONS, PROJECTION_ACTIONS) &&
				isTableEmpty(mDbHelper.TABLE_OUTLETS, PROJECTION_OUTLETS));
	}

	/**
	 * Clears item fields and their options only; the other tables keep their rows.
	 */
	public boolean resetData() {
		try {
			clearTableData(mDbHelper.TABLE_ITEMFIELD, mDbHelper.TABLE_ITEMOPTION);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Clears the forms, violations, actions and outlets tables, leaving activities and item data.
	 */
	public boolean resetDataOfOutletViolationActions() {
		try {
			clearTableData(mDbHelper.TABLE_FORMS,mDbHelper.TABLE_VIOLATION, mDbHelper.TABLE_ACTIONS, mDbHelper.TABLE_OUTLETS);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Clears forms and actions together, so no action rows are left pointing to removed forms.
	 */
	public boolean resetActions() {
		try {
			clearTableData(mDbHelper.TABLE_FORMS,mDbHelper.TABLE_ACTIONS);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true only when the object ends with a positive key. A failed insert stores -1 and
	 * gives false. On the update path true comes back even when no row matched, since only pk_id
	 * is checked.
	 */
	public boolean insertActivity(ActivityData object) {
		try {
			// For example, a new object with pk_id -1 inserted as row 12 leaves pk_id at 12, and a
			// later call with the same object updates row 12 instead of adding a new row.
			if(object.pk_id==-1) {
				int genPrimaryKey = (int)insert(mDbHelper.TABLE_ACTIVITYDATA,
						createContentValuesActivity(object));
				object.pk_id = genPrimaryKey;
			} else {
				update(mDbHelper.TABLE_ACTIVITYDATA,
						createContentValuesActivity(object), object.pk_id);
			}
			if(object.pk_id>0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes only the form row; its list of actions is not stored, unlike insertForm.
	 */
	public boolean insertForms(FormActions object) {
		try {
			if(object.pk_id==-1) {
				int genPrimaryKey = (int)insert(mDbHelper.TABLE_FORMS,
						createContentValuesForms(object));
				object.pk_id = genPrimaryKey;
			} else {
				update(mDbHelper.TABLE_FORMS,
						createContentValuesForms(object), object.pk_id);
			}
			if(object.pk_id>0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The key column is left out, so an insert lets the table assign it and an update never
	 * changes it.
	 */
	private ContentValues createContentValuesActivity(ActivityData object) throws Exception {
		ContentValues values = new ContentValues();
		values.put(mDbHelper.COL_PICTURE_TAKEN, object.picture_taken);
		values.put(mDbHelper.COL_ACTIVITYDATETIME, object.activityDateTime);
		values.put(mDbHelper.COL_LOCATION, object.location);
		values.put(mDbHelper.COL_IS_STANDEE, object.is_standee);
		values.put(mDbHelper.COL_LICENSE_NUMBER, object.licenseNumber);
		values.put(mDbHelper.COL_LICENSE_REGISTERED, object.licenseRegistered);
		values.put(mDbHelper.COL_OUTLET_TYPE, object.outlet_type);
		values.put(mDbHelper.COL_ASSESSMENT_PERFORMA, object.assessment_performa);
		values.put(mDbHelper.COL_VIOLATIONS, object.violations);
		values.put(mDbHelper.COL_ACTIONS, object.actions);
		values.put(mDbHelper.COL_ACTIONS_SAMPLE, object.action_sample);
		values.put(mDbHelper.COL_COMMENTS, object.comments);
		values.put(mDbHelper.COL_APP_VERSION, object.app_version);
		values.put(mDbHelper.COL_FORM_TYPE,object.form_type);
		values.put(mDbHelper.COL_FORM_TYPE_DISPLAY,object.form_type_display);
		values.put(mDbHelper.COL_OUTLET_LICENCE_STATUS,object.outlet_license_status);
		return values;
	}
	/**
	 * Only the two name columns are written; the form's key comes from the insert or stays as the
	 * row's own key.
	 */
	private ContentValues createContentValuesForms(FormActions object) throws Exception {
		ContentValues values = new ContentValues();
		values.put(mDbHelper.COL_FORM_NAME, object.form_name);
		values.put(mDbHelper.COL_DISPLAY_NAME, object.display_name);
		return values;
	}

	/**
	 * Saves the field first and then each of its options, because every option needs the field's
	 * key as its fk_id. After a failed insert pk_id is -1, so no options are written. The result
	 * reflects the field alone; failures of single options are not reported.
	 */
	public boolean insertItemField(ItemField object) {
		try {
			if(object.pk_id==-1) {
				int genPrimaryKey = (int)insert(mDbHelper.TABLE_ITEMFIELD,
						createContentValuesItemField(object));
				object.pk_id = genPrimaryKey;
			} else {
				update(mDbHelper.TABLE_ITEMFIELD,
						createContentValuesItemField(object), object.pk_id);
			}
			// Each option keeps its own pk_id, so options already stored are updated under the new
			// fk_id and new ones (-1) are inserted.
			if(object.pk_id!=-1) {
				for(ItemOption child : object.options) {
					child.fk_id = object.pk_id;
					insertItemOption(child);
				}
			}
			if(object.pk_id>0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Like insertForms, but also saves each action with fk_id set to the form's key through
	 * insertActions(Actions). Action results are not checked; true depends only on the form's key.
	 */
	public boolean insertForm(FormActions object) {
		try {
			if(object.pk_id==-1) {
				int genPrimaryKey = (int)insert(mDbHelper.TABLE_FORMS,
						createContentValuesForms(object));
				object.pk_id = genPrimaryKey;
			} else {
				update(mDbHelper.TABLE_FORMS,
						createContentValuesForms(object), object.pk_id);
			}
			if(object.pk_id!=-1) {
				// Links each action to this form by fk_id before saving it, so
				// selectAllActions(String) can find the actions later by that key.
				for(Actions child : object.listOfActions) {
					child.fk_id = object.pk_id;
					insertActions(child);
				}
			}
			if(object.pk_id>0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * pk_id is left out; the field's options go to their own table through insertItemOption.
	 */
	private ContentValues createContentValuesItemField(ItemField object) throws Exception {
		ContentValues values = new ContentValues();
		values.put(mDbHelper.COL_ID, object.id);
		values.put(mDbHelper.COL_LABEL, object.label);
		values.put(mDbHelper.COL_ASSESSMENT_ID, object.assessment_id);
		return values;
	}

	/**
	 * The option's fk_id must already be set, since the values copy it as it is; insertItemField
	 * sets it before calling here.
	 */
	public boolean insertItemOption(ItemOption object) {
		try {
			if(object.pk_id==-1) {
				int genPrimaryKey = (int)insert(mDbHelper.TABLE_ITEMOPTION,
						createContentValuesItemOption(object));
				object.pk_id = genPrimaryKey;
			} else {
				update(mDbHelper.TABLE_ITEMOPTION,
						createContentValuesItemOption(object), object.pk_id);
			}
			if(object.pk_id>0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Saves one action linked by fk_id. The overload taking FormActions stores the form's names
	 * instead and no fk_id.
	 */
	public boolean insertActions(Actions object) {
		try {
			if(object.pk_id==-1) {
				int genPrimaryKey = (int)insert(mDbHelper.TABLE_ACTIONS,
						createContentValuesActions(object));
				object.pk_id = genPrimaryKey;
			} else {
				update(mDbHelper.TABLE_ACTIONS,
						createContentValuesActions(object), object.pk_id);
			}
			if(object.pk_id>0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * fk_id ties the option to an item field row; deleteItemField and selectItemFields both match
	 * on this column.
	 */
	private ContentValues createContentValuesItemOption(ItemOption object) throws Exception {
		ContentValues values = new ContentValues();
		values.put(mDbHelper.COL_ID, object.id);
		values.put(mDbHelper.COL_OPTION, object.option);
		values.put(mDbHelper.COL_FK_ID, object.fk_id);
		return values;
	}

	/**
	 * Same insert-or-update rule as the other savers: -1 means new, and true needs a positive key.
	 */
	public boolean insertViolations(Violations object) {
		try {
			if(object.pk_id==-1) {
				int genPrimaryKey = (int)insert(mDbHelper.TABLE_VIOLATION,
						createContentValuesViolations(object));
				object.pk_id = genPrimaryKey;
			} else {
				update(mDbHelper.TABLE_VIOLATION,
						createContentValuesViolations(object), object.pk_id);
			}
			if(object.pk_id>0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only the violation's name is stored.
	 */
	private ContentValues createContentValuesViolations(Violations object) throws Exception {
		ContentValues values = new ContentValues();
		values.put(mDbHelper.COL_VIOLATION_NAME, object.name);
		return values;
	}

	/**
	 * Every action in the list is stored with the form's name and display name, not an fk_id. An
	 * empty list leaves genPrimaryKey at 0, so pk_id becomes 0 and the method returns false. Each
	 * action keeps its own row id, and an update rewrites that row.
	 */
	public boolean insertActions(FormActions object) {
		try {
			if(object.pk_id==-1) {
				int genPrimaryKey = 0;
				// The chained assignment gives each action and genPrimaryKey the same new id, so
				// the form's pk_id ends up as the last action's row id; for example, rows 7, 8 and
				// 9 leave it at 9.
				for(int i=0;i<object.listOfActions.size();i++)
					 genPrimaryKey = object.listOfActions.get(i).pk_id = (int)insert(mDbHelper.TABLE_ACTIONS,
						createContentValuesActions(object.listOfActions.get(i),object.form_name,object.display_name));
				object.pk_id = genPrimaryKey;
			} else {
				// Each action is updated under its own pk_id; object.pk_id is not changed, so the
				// result depends on its earlier value.
				for(int i=0;i<object.listOfActions.size();i++)
					update(mDbHelper.TABLE_ACTIONS,
							createContentValuesActions(object.listOfActions.get(i),object.form_name,object.display_name), object.listOfActions.get(i).pk_id);
			}
			if(object.pk_id>0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes the form's names into every action row instead of an fk_id, so these rows have no
	 * fk_id value for selectActions to match.
	 */
	private ContentValues createContentValuesActions(Actions object, String form_name, String display_name) throws Exception {
		ContentValues values = new ContentValues();
		values.put(mDbHelper.COL_FORM_NAME, form_name);
		values.put(mDbHelper.COL_DISPLAY_NAME, display_name);
		values.put(mDbHelper.COL_ACTION_NAME, object.getName());
		values.put(mDbHelper.COL_ACTION_KEY, object.getKey());
		return values;
	}
	/**
	 * Writes the action with its fk_id and without form names, for actions saved through
	 * insertForm or insertActions(Actions).
	 */
	private ContentValues createContentValuesActions(Actions object) throws Exception {
		ContentValues values = new ContentValues();
		values.put(mDbHelper.COL_ACTION_NAME, object.getName());
		values.put(mDbHelper.COL_ACTION_KEY, object.getKey());
		values.put(mDbHelper.COL_FK_ID, object.fk_id);
		return values;
	}
	/**
	 * Same insert-or-update rule as the other savers, writing name, licence number and type.
	 */
	public boolean insertOutlets(Outlets object) {
		try {
			if(object.pk_id==-1) {
				int genPrimaryKey = (int)insert(mDbHelper.TABLE_OUTLETS,
						createContentValuesOutlets(object));
				object.pk_id = genPrimaryKey;
			} else {
				update(mDbHelper.TABLE_OUTLETS,
						createContentValuesOutlets(object), object.pk_id);
			}
			if(object.pk_id>0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The outlet's type goes into the same column name used for activity outlet types.
	 */
	private ContentValues createContentValuesOutlets(Outlets object) throws Exception {
		ContentValues values = new ContentValues();
		values.put(mDbHelper.COL_NAME, object.name);
		values.put(mDbHelper.COL_LICENSE_NUMBER_OUTLET, object.license_no);
		values.put(mDbHelper.COL_OUTLET_TYPE, object.type);

		return values;
	}

	/**
	 * An object that was never saved (pk_id -1) returns false without touching the database;
	 * otherwise true only when a row was removed.
	 */
	public boolean deleteActivity(ActivityData object) {
		try {
			if(object.pk_id!=-1) {
				int v = delete(mDbHelper.TABLE_ACTIVITYDATA, object.pk_id);
				if(v>0)
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Deletes by a raw row id with no -1 check; an id that matches no row gives false.
	 */
	public boolean deleteActivity(int rowID) {
		try {
			int v = delete(mDbHelper.TABLE_ACTIVITYDATA, rowID);
			if(v>0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Deletes the field and then its options. The result reflects only the option delete, so a
	 * field that had no options returns false even when its own row was removed.
	 */
	public boolean deleteItemField(int rowID) {
		try {
			// The row count of this delete is not used.
			delete(mDbHelper.TABLE_ITEMFIELD, rowID);
			int v = delete(mDbHelper.TABLE_ITEMOPTION,
				String.format(Locale.ENGLISH, "%s = %s", mDbHelper.COL_FK_ID, rowID));
			if(v>0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes one option by its own key; its field is left unchanged.
	 */
	public boolean deleteItemOption(int rowID) {
		try {
			int v = delete(mDbHelper.TABLE_ITEMOPTION, rowID);
			if(v>0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns false for unsaved objects and for ids that no longer match a row.
	 */
	public boolean deleteViolations(Violations object) {
		try {
			if(object.pk_id!=-1) {
				int v = delete(mDbHelper.TABLE_VIOLATION, object.pk_id);
				if(v>0)
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes only the action row; any form it belongs to is left unchanged.
	 */
	public boolean deleteActions(Actions object) {
		try {
			if(object.pk_id!=-1) {
				int v = delete(mDbHelper.TABLE_ACTIONS, object.pk_id);
				if(v>0)
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same check as the other deletes: a pk_id of -1 skips the database and gives false.
	 */
	public boolean deleteOutlets(Outlets object) {
		try {
			if(object.pk_id!=-1) {
				int v = delete(mDbHelper.TABLE_OUTLETS, object.pk_id);
				if(v>0)
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns every activity, or null after printing the error when the read fails.
	 */
	public ArrayList<ActivityData> selectAllActivities() throws Exception {
		try {
			open();
			ArrayList<ActivityData> arrayListActivities = selectActivities(null);
			close();
			return arrayListActivities;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Needs the database opened by the caller. A null condition reads all rows, in the order
	 * SQLite returns them since no ordering is given. On an error the database is force-closed and
	 * the exception is rethrown to the public wrapper.
	 */
	private ArrayList<ActivityData> selectActivities(String conditions) throws Exception {
		try {
			ArrayList<ActivityData> arrayListObjects = new ArrayList<ActivityData>();
			Cursor mCursor = mSqLiteDatabase.query(mDbHelper.TABLE_ACTIVITYDATA,
					PROJECTION_ACTIVITY_DATA, conditions, null, null, null, null, null);
			// Returns null before the loop, so callers must handle null as well as an empty list.
			if(mCursor==null)
				return null;
			while (mCursor.moveToNext()) {
				ActivityData object = new ActivityData();
				object.pk_id = mCursor.getInt(mCursor.getColumnIndexOrThrow(mDbHelper.COL_PK_ID));
				object.picture_taken = mCursor.getBlob(mCursor.getColumnIndexOrThrow(mDbHelper.COL_PICTURE_TAKEN));
				object.activityDateTime = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_ACTIVITYDATETIME));
				object.location = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_LOCATION));
				object.is_standee = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_IS_STANDEE));
				object.licenseNumber = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_LICENSE_NUMBER));
				object.licenseRegistered = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_LICENSE_REGISTERED));
				object.outlet_type = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_OUTLET_TYPE));
				object.assessment_performa = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_ASSESSMENT_PERFORMA));
				object.violations = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_VIOLATIONS));
				object.actions = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_ACTIONS));
				object.action_sample = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_ACTIONS_SAMPLE));
				object.comments = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_COMMENTS));
                object.form_type = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_FORM_TYPE));
                object.form_type_display = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_FORM_TYPE_DISPLAY));
				object.app_version = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_APP_VERSION));
				object.outlet_license_status = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_OUTLET_LICENCE_STATUS));
				arrayListObjects.add(object);
			}
			mCursor.close();
			return arrayListObjects;
		} catch (Exception e) {
			// Closes before rethrowing because the public wrapper's close() call is skipped when
			// an exception leaves this method.
			forceClose();
			throw e;
		}
	}

	/**
	 * Finds the fields whose assessment id matches and fills each with its options. A null
	 * argument turns into the text "null" through String.valueOf and is matched as that text. For
	 * example, a'b becomes the clause value 'a''b'.
	 */
	public ArrayList<ItemField> selectAllItemFields(String assessment_id) throws Exception {
		try {
			open();
			// quotes are doubled so the value stays inside the SQL string literal
			ArrayList<ItemField> arrayListItemFields = selectItemFields(
				String.format(Locale.ENGLISH, "%s = '%s'", mDbHelper.COL_ASSESSMENT_ID,
					String.valueOf(assessment_id).replace("'", "''")));
			close();
			return arrayListItemFields;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each field row runs a second query for its options on the same open handle, so
	 * selectItemOptions must not close the database while this cursor is still being read.
	 */
	private ArrayList<ItemField> selectItemFields(String conditions) throws Exception {
		try {
			ArrayList<ItemField> arrayListObjects = new ArrayList<ItemField>();
			Cursor mCursor = mSqLiteDatabase.query(mDbHelper.TABLE_ITEMFIELD,
					PROJECTION_ITEMFIELD, conditions, null, null, null, null, null);
			if(mCursor==null)
				return null;
			while (mCursor.moveToNext()) {
				ItemField object = new ItemField();
				object.pk_id = mCursor.getInt(mCursor.getColumnIndexOrThrow(mDbHelper.COL_PK_ID));
				object.id = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_ID));
				object.label = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_LABEL));
				object.assessment_id = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_ASSESSMENT_ID));

				// pk_id is an int, so the clause needs no quotes; field 4 matches options whose
				// fk_id equals 4.
				object.options = selectItemOptions(
					String.format(Locale.ENGLISH, "%s = %s", mDbHelper.COL_FK_ID, object.pk_id));
				arrayListObjects.add(object);
			}
			mCursor.close();
			return arrayListObjects;
		} catch (Exception e) {
			forceClose();
			throw e;
		}
	}

	/**
	 * Reads every option of every field, each carrying its fk_id so it can be grouped by field.
	 */
	public ArrayList<ItemOption> selectAllItemOptions() throws Exception {
		try {
			open();
			ArrayList<ItemOption> arrayListItemOptions = selectItemOptions(null);
			close();
			return arrayListItemOptions;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Like the other select helpers, this needs an open database and rethrows after force-closing;
	 * a null condition reads all rows.
	 */
	private ArrayList<ItemOption> selectItemOptions(String conditions) throws Exception {
		try {
			ArrayList<ItemOption> arrayListObjects = new ArrayList<ItemOption>();
			Cursor mCursor = mSqLiteDatabase.query(mDbHelper.TABLE_ITEMOPTION,
					PROJECTION_ITEMOPTION, conditions, null, null, null, null, null);
			if(mCursor==null)
				return null;
			while (mCursor.moveToNext()) {
				ItemOption object = new ItemOption();
				object.pk_id = mCursor.getInt(mCursor.getColumnIndexOrThrow(mDbHelper.COL_PK_ID));
				object.fk_id = mCursor.getInt(mCursor.getColumnIndexOrThrow(mDbHelper.COL_FK_ID));
				object.id = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_ID));
				object.option = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_OPTION));
				arrayListObjects.add(object);
			}
			mCursor.close();
			return arrayListObjects;
		} catch (Exception e) {
			forceClose();
			throw e;
		}
	}

	/**
	 * Returns every violation, or null when the read fails.
	 */
	public ArrayList<Violations> selectAllViolations() throws Exception {
		try {
			open();
			ArrayList<Violations> arrayListViolations = selectViolations(null);
			close();
			return arrayListViolations;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only the key and the name are read, matching the projection.
	 */
	private ArrayList<Violations> selectViolations(String conditions) throws Exception {
		try {
			ArrayList<Violations> arrayListObjects = new ArrayList<Violations>();
			Cursor mCursor = mSqLiteDatabase.query(mDbHelper.TABLE_VIOLATION,
					PROJECTION_VIOLATIONS, conditions, null, null, null, null, null);
			if(mCursor==null)
				return null;
			while (mCursor.moveToNext()) {
				Violations object = new Violations();
				object.pk_id = mCursor.getInt(mCursor.getColumnIndexOrThrow(mDbHelper.COL_PK_ID));
				object.name = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_VIOLATION_NAME));

				arrayListObjects.add(object);
			}
			mCursor.close();
			return arrayListObjects;
		} catch (Exception e) {
			forceClose();
			throw e;
		}
	}

	/**
	 * An empty string reads all actions, and any other value reads those whose fk_id matches. A
	 * null argument throws on equals, which is caught here, so null is returned.
	 */
	public HashMap<String, String> selectAllActions(String fk_id) throws Exception {
		try {
			open();
			HashMap<String, String> arrayListActions;
			if(fk_id.equals(""))
				arrayListActions = selectActionsEmpty();
			else
				arrayListActions = selectActions(fk_id);
			close();
			return arrayListActions;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a map from action key to action name. When two rows share a key, the row read later
	 * replaces the earlier one.
	 */
	private HashMap<String, String> selectActionsEmpty() throws Exception {
		try {
			HashMap<String, String> arrayListObjects = new HashMap<String, String>();
			Cursor mCursor = mSqLiteDatabase.query(mDbHelper.TABLE_ACTIONS,
					PROJECTION_ACTIONS, null, null, null, null, null, null);
			if(mCursor==null)
				return null;
			while (mCursor.moveToNext()) {
				arrayListObjects.put(mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_ACTION_KEY)),
						mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_ACTION_NAME)));
			}
			mCursor.close();
			return arrayListObjects;
		} catch (Exception e) {
			forceClose();
			throw e;
		}
	}

	/**
	 * Matches fk_id as a quoted text value; rows stored through insertActions(FormActions) have no
	 * fk_id and are not returned here.
	 */
	private HashMap<String, String> selectActions(String fk_id) throws Exception {
		try {
			HashMap<String, String> arrayListObjects = new HashMap<String, String>();
			// quotes are doubled so the value stays inside the SQL string literal
			String conditions = String.format(Locale.ENGLISH, "%s = '%s'", mDbHelper.COL_FK_ID,
					fk_id.replace("'", "''"));
			Cursor mCursor = mSqLiteDatabase.query(mDbHelper.TABLE_ACTIONS,
					PROJECTION_ACTIONS, conditions, null, null, null, null, null);
			if(mCursor==null)
				return null;
			while (mCursor.moveToNext()) {
				arrayListObjects.put(mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_ACTION_KEY)),
						mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_ACTION_NAME)));
			}
			mCursor.close();
			return arrayListObjects;
		} catch (Exception e) {
			forceClose();
			throw e;
		}
	}

	/**
	 * Returns every outlet, or null when the read fails.
	 */
	public ArrayList<Outlets> selectAllOutlets() throws Exception {
		try {
			open();
			ArrayList<Outlets> arrayListOutlets = selectOutlets(null);
			close();
			return arrayListOutlets;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the stored forms, or null after printing the error when the read fails.
	 */
	public ArrayList<FormActions> selectAllActions() throws Exception {
		try {
			open();
			ArrayList<FormActions> arrayListForms = selectActionsForm();
			close();
			return arrayListForms;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Needs the database opened by the caller; the key, licence number, name and type are read for
	 * each row.
	 */
	private ArrayList<Outlets> selectOutlets(String conditions) throws Exception {
		try {
			ArrayList<Outlets> arrayListObjects = new ArrayList<Outlets>();
			Cursor mCursor = mSqLiteDatabase.query(mDbHelper.TABLE_OUTLETS,
					PROJECTION_OUTLETS, conditions, null, null, null, null, null);
			if(mCursor==null)
				return null;
			while (mCursor.moveToNext()) {
				Outlets object = new Outlets();
				object.pk_id = mCursor.getInt(mCursor.getColumnIndexOrThrow(mDbHelper.COL_PK_ID));
				object.license_no = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_LICENSE_NUMBER_OUTLET));
				object.name = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_NAME));
				object.type = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_OUTLET_TYPE));
				arrayListObjects.add(object);
			}
			mCursor.close();
			return arrayListObjects;
		} catch (Exception e) {
			forceClose();
			throw e;
		}
	}

	/**
	 * Reads only each form's key and names; its actions are not loaded here and must be fetched
	 * with selectAllActions(String).
	 */
	private ArrayList<FormActions> selectActionsForm() throws Exception {
		try {
			ArrayList<FormActions> arrayListObjects = new ArrayList<FormActions>();
			Cursor mCursor = mSqLiteDatabase.query(mDbHelper.TABLE_FORMS,
					PROJECTION_FORMS, null, null, null, null, null, null);
			if(mCursor==null)
				return null;
			while (mCursor.moveToNext()) {
				FormActions object = new FormActions();
				object.pk_id = mCursor.getInt(mCursor.getColumnIndexOrThrow(mDbHelper.COL_PK_ID));
				object.form_name = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_FORM_NAME));
				object.display_name = mCursor.getString(mCursor.getColumnIndexOrThrow(mDbHelper.COL_DISPLAY_NAME));
				arrayListObjects.add(object);
			}
			mCursor.close();
			return arrayListObjects;
		} catch (Exception e) {
			forceClose();
			throw e;
		}
	}
}
