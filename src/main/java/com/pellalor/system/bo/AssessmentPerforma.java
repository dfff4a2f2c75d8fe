/*
 * Converts a performa to and from a JSONObject using the same keys in both directions: five
 * strings and three arrays of objects that each hold a field_id and an option_id. The JSON
 * constructor reads what getJSON writes, and readOptions and writeOptions handle the three arrays
 * in list order.
 */
package com.pellalor.system.bo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The assessment performa of a manufacturer; it travels as JSON in ActivityData.assessment_performa.
 */
public class AssessmentPerforma {
    /**
     * Every field starts as an empty string or an empty list, so getJSON writes every key.
     * org.json drops a key whose value is put as null, and the JSON constructor would then fail on
     * the missing key.
     */
    public String name_of_manufacturer = "";
    public String physical_address = "";
    public String contact_address = "";
    public String purpose_of_inspection = "";
    public String additional_conditions_applicable = "";
    public ArrayList<FieldOption> good_manufacturing_practices_for_manufacturers = new ArrayList<FieldOption>();
    public ArrayList<FieldOption> additional_conditions_for_manufacturing_of_sterile_products = new ArrayList<FieldOption>();
    public ArrayList<FieldOption> overall_assessment = new ArrayList<FieldOption>();

    public AssessmentPerforma() {
    }

    /**
     * Every key is required, because getString and getJSONArray throw JSONException when a key is
     * missing. A partial object therefore fails as a whole instead of keeping the defaults.
     */
    public AssessmentPerforma(JSONObject json) throws JSONException {
        name_of_manufacturer = json.getString("name_of_manufacturer");
        physical_address = json.getString("physical_address");
        contact_address = json.getString("contact_address");
        purpose_of_inspection = json.getString("purpose_of_inspection");
        additional_conditions_applicable = json.getString("additional_conditions_applicable");
        good_manufacturing_practices_for_manufacturers = readOptions(json.getJSONArray("good_manufacturing_practices_for_manufacturers"));
        additional_conditions_for_manufacturing_of_sterile_products = readOptions(json.getJSONArray("additional_conditions_for_manufacturing_of_sterile_products"));
        overall_assessment = readOptions(json.getJSONArray("overall_assessment"));
    }

    /**
     * Builds a new object on every call; the fields themselves are not changed.
     */
    public JSONObject getJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name_of_manufacturer", name_of_manufacturer);
        json.put("physical_address", physical_address);
        json.put("contact_address", contact_address);
        json.put("purpose_of_inspection", purpose_of_inspection);
        json.put("additional_conditions_applicable", additional_conditions_applicable);
        json.put("good_manufacturing_practices_for_manufacturers", writeOptions(good_manufacturing_practices_for_manufacturers));
        json.put("additional_conditions_for_manufacturing_of_sterile_products", writeOptions(additional_conditions_for_manufacturing_of_sterile_products));
        json.put("overall_assessment", writeOptions(overall_assessment));
        return json;
    }

    /**
     * Builds a new list in array order, and an empty array gives an empty list. Each element must
     * be an object that holds both keys, or JSONException is thrown.
     */
    private static ArrayList<FieldOption> readOptions(JSONArray array) throws JSONException {
        ArrayList<FieldOption> list = new ArrayList<FieldOption>();
        for (int i = 0; i < array.length(); i++) {
            FieldOption fieldOption = new FieldOption();
            fieldOption.field_id = array.getJSONObject(i).getString("field_id");
            fieldOption.option_id = array.getJSONObject(i).getString("option_id");
            list.add(fieldOption);
        }
        return list;
    }

    private static JSONArray writeOptions(ArrayList<FieldOption> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (FieldOption fieldOption : list) {
            // Writes one object per option in list order, so readOptions rebuilds the same
            // sequence.
            array.put(new JSONObject().put("field_id", fieldOption.field_id).put("option_id", fieldOption.option_id));
        }
        return array;
    }
}
