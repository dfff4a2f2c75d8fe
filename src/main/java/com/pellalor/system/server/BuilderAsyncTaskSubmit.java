package com.pellalor.system.server;

import com.pellalor.system.helper.Constants;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Builds one request for ParentAsyncTaskSubmitDefault: its URL on the server, its text and picture
 * parts, and how its answer is read.
 */
public class BuilderAsyncTaskSubmit {
    public ArrayList<KeyValueString> arrayListStringValues = new ArrayList<KeyValueString>();
    public ArrayList<KeyValueByteArray> arrayListByteArrayValues = new ArrayList<KeyValueByteArray>();
    private final String path;
    private final String[] namesAndValues;

    /**
     * A request to the server's path with the text parts given as name, value, name, value...
     */
    public BuilderAsyncTaskSubmit(String path, String... namesAndValues) {
        this.path = path;
        this.namesAndValues = namesAndValues;
    }

    public void resetValues() {
        arrayListStringValues.clear();
        arrayListByteArrayValues.clear();
    }

    /**
     * Fills the parts; false stops the request.
     */
    public boolean preBuildURL() {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            arrayListStringValues.add(new KeyValueString(namesAndValues[i], namesAndValues[i + 1]));
        }
        return true;
    }

    public String getDesiredURL() {
        return Constants.getServerURL() + path;
    }

    /**
     * {"success":"true","message":...} gives 4, a refusal with a message 5, anything else 6.
     */
    public HandlerHttpRequest parseAPIResponse(String resultString) throws Exception {
        HandlerHttpRequest hhr = new HandlerHttpRequest();
        JSONObject jObject = new JSONObject(resultString);
        if (jObject.getString("success").equals("true")) {
            hhr.resultCode = 4;
            hhr.response = jObject.optString("message");
        } else if (jObject.has("message")) {
            hhr.resultCode = 5;
            hhr.response = jObject.getString("message");
        } else {
            hhr.resultCode = 6;
            hhr.response = "Invalid Response from Server";
        }
        return hhr;
    }
}
