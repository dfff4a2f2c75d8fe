package com.pellalor.system.server;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Builds one request for ParentAsyncTaskSubmitDefault: its URL, its text and picture parts, and
 * how its answer is read.
 */
public abstract class BuilderAsyncTaskSubmit {
    public ArrayList<KeyValueString> arrayListStringValues = new ArrayList<KeyValueString>();
    public ArrayList<KeyValueByteArray> arrayListByteArrayValues = new ArrayList<KeyValueByteArray>();

    public void resetValues() {
        arrayListStringValues.clear();
        arrayListByteArrayValues.clear();
    }

    /**
     * Fills the parts; false stops the request.
     */
    public abstract boolean preBuildURL();

    public abstract String getDesiredURL();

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
