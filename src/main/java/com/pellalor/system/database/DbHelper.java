/*
 * Defines the SQLite schema for seven tables as column-name constants and CREATE/DROP statements,
 * and hands it to Android's SQLiteOpenHelper. The helper opens the file named by DB_NAME lazily;
 * on first open onCreate runs every CREATE, and when the stored version is below DB_VERSION
 * onUpgrade drops all seven tables and rebuilds them, so every stored row is lost on any version
 * bump. Column names are public fields so callers build queries with the same strings the schema
 * uses. Several constants (pk_id, fk_id, id, outlet_type, form_name, display_name) are shared by
 * more than one table, so renaming one changes every table that uses it.
 */
package com.pellalor.system.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "druginspection.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which here wipes
     * all data. Lowering it below the version already stored on a device reaches the default
     * onDowngrade, which throws.
     */
    public static final int DB_VERSION = 12;
    // columns shared by several tables
    public final String COL_PK_ID = "pk_id";
    /**
     * Declared INTEGER in ItemOption and Actions with no FOREIGN KEY clause, so SQLite checks
     * nothing about the value; any link it stands for is kept only by the code that writes it.
     */
    public final String COL_FK_ID = "fk_id";
    public final String COL_ID = "id";

    /*******ACTIVITY DATA TABLE SQL********************************
     ******************************************************************
     ******************************************************************/
    public final String TABLE_ACTIVITYDATA = "ActivityData";
    /**
     * Stored as a BLOB, so whatever bytes the caller inserts are kept as-is without text
     * conversion.
     */
    public final String COL_PICTURE_TAKEN = "picture_taken";
    /**
     * Kept as text, so sorting or range queries on it compare strings and only match time order if
     * every writer uses one zero-padded format.
     */
    public final String COL_ACTIVITYDATETIME = "activityDateTime";
    public final String COL_LOCATION = "location";
    public final String COL_IS_STANDEE = "is_standee";
    public final String COL_LICENSE_NUMBER = "licenseNumber";
    public final String COL_LICENSE_REGISTERED = "licenseRegistered";
    public final String COL_OUTLET_TYPE = "outlet_type";
    public final String COL_ASSESSMENT_PERFORMA = "assessment_performa";
    public final String COL_VIOLATIONS = "violations";
    public final String COL_ACTIONS = "actions";
    public final String COL_ACTIONS_SAMPLE = "action_sample";
    public final String COL_COMMENTS = "comments";
    public final String COL_APP_VERSION = "app_version";
    public final String COL_FORM_TYPE = "form_type";
    public final String COL_FORM_TYPE_DISPLAY = "form_type_display";
    public final String COL_OUTLET_LICENCE_STATUS = "outlet_license_status";
    /**
     * VARCHAR without a length gives the column TEXT affinity in SQLite, and no length limit is
     * enforced. The column order here is only the creation order; callers inserting through
     * ContentValues address columns by name.
     */
    private final String sqlCreateActivityData =
            "CREATE TABLE " + TABLE_ACTIVITYDATA + " ("
                    + COL_PK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_PICTURE_TAKEN + " BLOB, "
                    + COL_ACTIVITYDATETIME + " VARCHAR, "
                    + COL_LOCATION + " VARCHAR, "
                    + COL_IS_STANDEE + " VARCHAR, "
                    + COL_LICENSE_NUMBER + " VARCHAR, "
                    + COL_LICENSE_REGISTERED + " VARCHAR, "
                    + COL_OUTLET_TYPE + " VARCHAR, "
                    + COL_ASSESSMENT_PERFORMA + " VARCHAR, "
                    + COL_VIOLATIONS + " VARCHAR, "
                    + COL_ACTIONS + " VARCHAR, "
                    + COL_ACTIONS_SAMPLE + " VARCHAR, "
                    + COL_COMMENTS + " VARCHAR, "
                    + COL_FORM_TYPE + " VARCHAR, "
                    + COL_FORM_TYPE_DISPLAY + " VARCHAR, "
                    + COL_OUTLET_LICENCE_STATUS + " VARCHAR, "
                    + COL_APP_VERSION + " VARCHAR );";
    /**
     * IF EXISTS keeps onUpgrade from failing when a device's older schema never had this table.
     */
    private final String sqlDropActivityData =
            "DROP TABLE IF EXISTS " + TABLE_ACTIVITYDATA + ";";
    /******* ACTIVITY DATA TABLE SQL********************************
     ************************************************************/

    /********************************************************************
     ********************* PEFORMA TABLE ****************************
     ***************************************************************/
    public final String TABLE_ITEMFIELD = "ItemField";
    public final String COL_LABEL = "label";
    public final String COL_ASSESSMENT_ID = "assessment_id";
    /**
     * ItemField rows carry a label and an assessment_id as text; nothing in the schema ties them
     * to another table.
     */
    private final String sqlCreateItemField =
            "CREATE TABLE " + TABLE_ITEMFIELD + " ("
                    + COL_PK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_ID + " VARCHAR, "
                    + COL_LABEL + " VARCHAR, "
                    + COL_ASSESSMENT_ID + " VARCHAR );";
    private final String sqlDropItemField =
            "DROP TABLE IF EXISTS " + TABLE_ITEMFIELD + ";";
    /******** PERFORMA TABLE ********************************
     ******************************************************************
     ****************************************************************/

    /********************************************************************
     ********************* OPTION ****************************
     ***************************************************************/
    public final String TABLE_ITEMOPTION = "ItemOption";
    public final String COL_OPTION = "option";
    /**
     * ItemOption rows pair an fk_id with an id and option text, with no uniqueness rule, so the
     * same option can be stored twice.
     */
    private final String sqlCreateItemOption =
            "CREATE TABLE " + TABLE_ITEMOPTION + " ("
                    + COL_PK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_FK_ID + " INTEGER, "
                    + COL_ID + " VARCHAR, "
                    + COL_OPTION + " VARCHAR );";
    private final String sqlDropItemOption =
            "DROP TABLE IF EXISTS " + TABLE_ITEMOPTION + ";";
    /******** OPTION ********************************
     ******************************************************************
     ****************************************************************/

    /***********************************************************************************************
     ***********************************************************************************************
     VIOLATIONS
     ***********************************************************************************************/
    public final String TABLE_VIOLATION = "Violations";
    public final String COL_VIOLATION_NAME = "violation_name";
    private final String sqlCreateViolation =
            "CREATE TABLE " + TABLE_VIOLATION + " ("
                    + COL_PK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_VIOLATION_NAME + " VARCHAR );";
    private final String sqlDropViolation =
            "DROP TABLE IF EXISTS " + TABLE_VIOLATION + ";";

    /***********************************************************************************************
     ***********************************************************************************************
     ACTIONS
     ***********************************************************************************************/
    public final String TABLE_ACTIONS = "Actions";
    public final String COL_ACTION_NAME = "action_name";
    public final String COL_FORM_NAME = "form_name";
    public final String COL_DISPLAY_NAME = "display_name";
    public final String COL_ACTION_KEY = "action_key";
    /**
     * Actions mixes text keys and names with an INTEGER fk_id; display_name and form_name here are
     * the same column names Forms uses.
     */
    private final String sqlCreateActions =
            "CREATE TABLE " + TABLE_ACTIONS + " ("
                    + COL_PK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_ACTION_NAME + " VARCHAR ,"
                    + COL_ACTION_KEY + " VARCHAR ,"
                    + COL_DISPLAY_NAME + " VARCHAR ,"
                    + COL_FK_ID + " INTEGER, "
                    + COL_FORM_NAME + " VARCHAR );";
    private final String sqlDropActions =
            "DROP TABLE IF EXISTS " + TABLE_ACTIONS + ";";

    /************************************************************************************************
     ************************************************************************************************
     Registered Outlets
     ***********************************************************************************************/
    public final String TABLE_OUTLETS = "RegisteredOutlets";
    public final String COL_NAME = "outlet_name";
    public final String COL_LICENSE_NUMBER_OUTLET = "outlet_license_no";
    /**
     * Reuses COL_OUTLET_TYPE from ActivityData, so both tables name that column identically.
     */
    private final String sqlCreateOutlets =
            "CREATE TABLE " + TABLE_OUTLETS + " ("
                    + COL_PK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_LICENSE_NUMBER_OUTLET + " VARCHAR, "
                    + COL_OUTLET_TYPE + " VARCHAR, "
                    + COL_NAME + " VARCHAR );";
    private final String sqlDropOutlets =
            "DROP TABLE IF EXISTS " + TABLE_OUTLETS + ";";

    /************************************************************************************************
     ************************************************************************************************
     Forms
     ***********************************************************************************************/
    public final String TABLE_FORMS = "Forms";
    /**
     * Reuses the form_name and display_name columns from Actions.
     */
    private final String sqlCreateForms =
            "CREATE TABLE " + TABLE_FORMS + " ("
                    + COL_PK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_FORM_NAME + " VARCHAR, "
                    + COL_DISPLAY_NAME + " VARCHAR );";
    private final String sqlDropForms =
            "DROP TABLE IF EXISTS " + TABLE_FORMS + ";";

    /**
     * Passing a null CursorFactory selects the default cursor. The file is neither created nor
     * opened here, only on the first getReadableDatabase or getWritableDatabase call.
     */
    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so if any CREATE fails none of the
        // tables are left behind. No table references another, so the order of these statements is
        // free.
        db.execSQL(sqlCreateActivityData);
        db.execSQL(sqlCreateItemField);
        db.execSQL(sqlCreateItemOption);
        db.execSQL(sqlCreateViolation);
        db.execSQL(sqlCreateActions);
        db.execSQL(sqlCreateOutlets);
        db.execSQL(sqlCreateForms);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table, including their rows, whatever oldVersion and newVersion are; there
        // is no per-version migration path.
        db.execSQL(sqlDropActivityData);
        db.execSQL(sqlDropItemField);
        db.execSQL(sqlDropItemOption);
        db.execSQL(sqlDropViolation);
        db.execSQL(sqlDropActions);
        db.execSQL(sqlDropOutlets);
        db.execSQL(sqlDropForms);
        // Rebuilding through onCreate keeps an upgraded database's schema identical to a fresh
        // install's.
        onCreate(db);
    }


}
