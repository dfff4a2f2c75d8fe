package com.pellalor.system.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the local SQLite schema for seven tables: ActivityData, ItemField, ItemOption, Violations,
 * Actions, RegisteredOutlets and Forms.
 */
public class DbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "druginspection.db";
    /**
     * Raising this value makes the framework call onUpgrade on existing installs, which drops
     * every table and loses all stored rows. Lowering it reaches the framework's default
     * onDowngrade, which throws.
     */
    public static final int DB_VERSION = 12;
    // columns shared by several tables
    public final String pk_id = "pk_id";
    /**
     * Column names are instance fields, not static ones, so callers need a DbHelper instance to
     * build queries with them.
     */
    public final String fk_id = "fk_id";
    /**
     * Used by both ItemField and ItemOption, so renaming it changes both tables.
     */
    public final String id = "id";

    /*******ACTIVITY DATA TABLE SQL********************************
     ******************************************************************
     ******************************************************************/
    public final String TABLE_ACTIVITYDATA = "ActivityData";
    /**
     * Image bytes are stored directly in the row as a BLOB.
     */
    public final String picture_taken = "picture_taken";
    public final String activityDateTime = "activityDateTime";
    public final String location = "location";
    public final String is_standee = "is_standee";
    public final String licenseNumber = "licenseNumber";
    public final String licenseRegistered = "licenseRegistered";
    /**
     * Also a column of RegisteredOutlets, so renaming it changes both tables.
     */
    public final String outlet_type = "outlet_type";
    public final String assessment_performa = "assessment_performa";
    public final String violations = "violations";
    public final String actions = "actions";
    public final String action_sample = "action_sample";
    public final String comments = "comments";
    public final String app_version = "app_version";
    public final String form_type = "form_type";
    public final String form_type_display = "form_type_display";
    public final String outlet_license_status = "outlet_license_status";
    /**
     * Only pk_id has a constraint, so every other column may be null. Column order here differs
     * from the field order above; only names matter to queries.
     */
    private final String sqlCreateActivityData =
            "CREATE TABLE " + TABLE_ACTIVITYDATA + " ("
                    + pk_id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + picture_taken + " BLOB, "
                    + activityDateTime + " VARCHAR, "
                    + location + " VARCHAR, "
                    + is_standee + " VARCHAR, "
                    + licenseNumber + " VARCHAR, "
                    + licenseRegistered + " VARCHAR, "
                    + outlet_type + " VARCHAR, "
                    + assessment_performa + " VARCHAR, "
                    + violations + " VARCHAR, "
                    + actions + " VARCHAR, "
                    + action_sample + " VARCHAR, "
                    + comments + " VARCHAR, "
                    + form_type + " VARCHAR, "
                    + form_type_display + " VARCHAR, "
                    + outlet_license_status + " VARCHAR, "
                    + app_version + " VARCHAR );";
    /**
     * IF EXISTS lets onUpgrade run even when a table was never created.
     */
    private final String sqlDropActivityData =
            "DROP TABLE IF EXISTS " + TABLE_ACTIVITYDATA + ";";
    /******* ACTIVITY DATA TABLE SQL********************************
     ************************************************************/

    /********************************************************************
     ********************* PEFORMA TABLE ****************************
     ***************************************************************/
    public final String TABLE_ITEMFIELD = "ItemField";
    public final String label = "label";
    public final String assessment_id = "assessment_id";
    private final String sqlCreateItemField =
            "CREATE TABLE " + TABLE_ITEMFIELD + " ("
                    + pk_id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + id + " VARCHAR, "
                    + label + " VARCHAR, "
                    + assessment_id + " VARCHAR );";
    private final String sqlDropItemField =
            "DROP TABLE IF EXISTS " + TABLE_ITEMFIELD + ";";
    /******** PERFORMA TABLE ********************************
     ******************************************************************
     ****************************************************************/

    /********************************************************************
     ********************* OPTION ****************************
     ***************************************************************/
    public final String TABLE_ITEMOPTION = "ItemOption";
    public final String option = "option";
    /**
     * fk_id is a plain INTEGER with no FOREIGN KEY clause, so SQLite enforces no link and does no
     * cascading on delete.
     */
    private final String sqlCreateItemOption =
            "CREATE TABLE " + TABLE_ITEMOPTION + " ("
                    + pk_id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + fk_id + " INTEGER, "
                    + id + " VARCHAR, "
                    + option + " VARCHAR );";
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
    public final String violation_name = "violation_name";
    private final String sqlCreateViolation =
            "CREATE TABLE " + TABLE_VIOLATION + " ("
                    + pk_id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + violation_name + " VARCHAR );";
    private final String sqlDropViolation =
            "DROP TABLE IF EXISTS " + TABLE_VIOLATION + ";";

    /***********************************************************************************************
     ***********************************************************************************************
     ACTIONS
     ***********************************************************************************************/
    public final String TABLE_ACTIONS = "Actions";
    public final String action_name = "action_name";
    /**
     * Shared by Actions and Forms; renaming it changes both tables.
     */
    public final String form_name = "form_name";
    /**
     * The Java name differs from the SQL column, which is "display_name". Raw SQL must use that
     * name or this constant.
     */
    public final String form_display = "display_name";
    public final String action_key = "action_key";
    private final String sqlCreateActions =
            "CREATE TABLE " + TABLE_ACTIONS + " ("
                    + pk_id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + action_name + " VARCHAR ,"
                    + action_key + " VARCHAR ,"
                    + form_display + " VARCHAR ,"
                    + fk_id + " INTEGER, "
                    + form_name + " VARCHAR );";
    private final String sqlDropActions =
            "DROP TABLE IF EXISTS " + TABLE_ACTIONS + ";";

    /************************************************************************************************
     ************************************************************************************************
     Registered Outlets
     ***********************************************************************************************/
    public final String TABLE_REG_OUTLETS = "RegisteredOutlets";
    public final String outlet_name = "outlet_name";
    public final String outlet_license_no = "outlet_license_no";
    private final String sqlCreateOutlets =
            "CREATE TABLE " + TABLE_REG_OUTLETS + " ("
                    + pk_id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + outlet_license_no + " VARCHAR, "
                    + outlet_type + " VARCHAR, "
                    + outlet_name + " VARCHAR );";
    private final String sqlDropOutlets =
            "DROP TABLE IF EXISTS " + TABLE_REG_OUTLETS + ";";

    /************************************************************************************************
     ************************************************************************************************
     Forms
     ***********************************************************************************************/
    public final String TABLE_FORMS = "Forms";
    /**
     * Reuses the form_name and form_display column names from Actions.
     */
    private final String sqlCreateForms =
            "CREATE TABLE " + TABLE_FORMS + " ("
                    + pk_id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + form_name + " VARCHAR, "
                    + form_display + " VARCHAR );";
    private final String sqlDropForms =
            "DROP TABLE IF EXISTS " + TABLE_FORMS + ";";

    /**
     * The names DbAdapter reads, joined to the columns and table declared above.
     */
    public final String COL_PK_ID = pk_id, COL_FK_ID = fk_id, COL_ID = id;
    public final String COL_PICTURE_TAKEN = picture_taken, COL_ACTIVITYDATETIME = activityDateTime, COL_LOCATION = location;
    public final String COL_IS_STANDEE = is_standee, COL_LICENSE_NUMBER = licenseNumber, COL_LICENSE_REGISTERED = licenseRegistered;
    public final String COL_OUTLET_TYPE = outlet_type, COL_ASSESSMENT_PERFORMA = assessment_performa, COL_VIOLATIONS = violations;
    public final String COL_ACTIONS = actions, COL_ACTIONS_SAMPLE = action_sample, COL_COMMENTS = comments, COL_APP_VERSION = app_version;
    public final String COL_FORM_TYPE = form_type, COL_FORM_TYPE_DISPLAY = form_type_display, COL_OUTLET_LICENCE_STATUS = outlet_license_status;
    public final String COL_LABEL = label, COL_ASSESSMENT_ID = assessment_id, COL_OPTION = option, COL_VIOLATION_NAME = violation_name;
    public final String COL_ACTION_NAME = action_name, COL_ACTION_KEY = action_key, COL_FORM_NAME = form_name, COL_DISPLAY_NAME = form_display;
    public final String COL_NAME = outlet_name, COL_LICENSE_NUMBER_OUTLET = outlet_license_no, TABLE_OUTLETS = TABLE_REG_OUTLETS;

    /**
     * A null factory selects the default cursor. The file is opened or created only on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file does not yet exist. The tables have no cross-table
     * constraints, so their creation order is free.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreateActivityData);
        db.execSQL(sqlCreateItemField);
        db.execSQL(sqlCreateItemOption);
        db.execSQL(sqlCreateViolation);
        db.execSQL(sqlCreateActions);
        db.execSQL(sqlCreateOutlets);
        db.execSQL(sqlCreateForms);
    }

    /**
     * Ignores oldVersion and newVersion. Every upgrade, however small, wipes all local data and
     * rebuilds the current schema through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(sqlDropActivityData);
        db.execSQL(sqlDropItemField);
        db.execSQL(sqlDropItemOption);
        db.execSQL(sqlDropViolation);
        db.execSQL(sqlDropActions);
        db.execSQL(sqlDropOutlets);
        db.execSQL(sqlDropForms);
        // Must follow the drops, or the CREATE statements fail because the tables still exist.
        onCreate(db);
    }


}
