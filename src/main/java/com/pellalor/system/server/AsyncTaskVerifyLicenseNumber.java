package com.pellalor.system.server;

import android.content.Context;

/**
 * Asks the server for the outlet of a licence number; on success the response is the server's
 * JSON with outlet_name and outlet_type.
 */
public class AsyncTaskVerifyLicenseNumber extends ParentAsyncTaskSubmitDefault {

    public AsyncTaskVerifyLicenseNumber(Context context, OnAsyncTaskCompleted onAsyncTaskCompleted, final String licenseNumber) {
        super(context, onAsyncTaskCompleted);
        setRequestBuilder(new BuilderAsyncTaskSubmit("/ajax/verify_license_number.json", "license_no", licenseNumber) {
            @Override
            public HandlerHttpRequest parseAPIResponse(String resultString) throws Exception {
                HandlerHttpRequest hhr = super.parseAPIResponse(resultString);
                if (hhr.resultCode == 4) {
                    hhr.response = resultString;
                }
                return hhr;
            }
        });
    }
}
