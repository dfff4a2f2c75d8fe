/*
 * Posts a license_no to the store details endpoint and, on success, copies the nested store object
 * into a Store, which the caller's callback receives as its extra argument.
 */
package com.pellalor.system.server;

import android.content.Context;

import com.pellalor.system.bo.Store;

import org.json.JSONObject;

/**
 * Asks the server for the details of a licence number's outlet and hands them on as a Store.
 */
public class AsyncTaskGetStoreDetails extends ParentAsyncTaskSubmitDefault {
    /**
     * Stays null unless a success reply is parsed completely.
     */
    private Store mStore = null;

    public AsyncTaskGetStoreDetails(Context context, final OnAsyncTaskCompleted onAsyncTaskCompleted, final String licenseNumber) {
        // Built without the caller's callback; the wrapper set below calls that callback with
        // mStore added.
        super(context);
        setOnRequestCompleted(new OnAsyncTaskCompleted() {
            @Override
            public void onRequestCompleted(HandlerHttpRequest handlerHttpRequest, Object... objects) {
                // mStore is still null here for any reply other than code 4.
                onAsyncTaskCompleted.onRequestCompleted(handlerHttpRequest, mStore);
            }
        });
        setRequestBuilder(new BuilderAsyncTaskSubmit("/ajax/store_details.json", "license_no", licenseNumber) {
            @Override
            public HandlerHttpRequest parseAPIResponse(String resultString) throws Exception {
                HandlerHttpRequest hhr = super.parseAPIResponse(resultString);
                if (hhr.resultCode == 4) {
                    // The details sit under a "store" key in the reply, not at its top level.
                    JSONObject json = new JSONObject(resultString).getJSONObject("store");
                    Store store = new Store();
                    store.licenseNumber = json.getString("license_no");
                    store.storeName = json.getString("outlet_name");
                    store.storeAddress = json.getString("store_address");
                    store.proprietorName = json.getString("proprietor_name");
                    store.proprietorCNIC = json.getString("proprietor_cnic");
                    store.qualityPersonName = json.getString("qp_name");
                    store.qualityPersonCNIC = json.getString("qp_cnic");
                    store.qualityPersonRegNumber = json.getString("qp_reg_number");
                    store.outlet_type = json.getString("outlet_type");
                    // Assigned only after every getString has succeeded, so a missing key leaves
                    // mStore null.
                    mStore = store;
                }
                return hhr;
            }
        });
    }
}
