package com.pellalor.system.server;

import android.content.Context;

import com.pellalor.system.helper.Constants;

/**
 * Asks the server for the outlet of a licence number; on success the response is the server's
 * JSON with outlet_name and outlet_type.
 */
public class AsyncTaskVerifyLicenseNumber extends ParentAsyncTaskSubmitDefault {

    public AsyncTaskVerifyLicenseNumber(Context context, OnAsyncTaskCompleted onAsyncTaskCompleted, final String licenseNumber) {
        super(context, onAsyncTaskCompleted);
        setRequestBuilder(new BuilderAsyncTaskSubmit() {
            @Override
            public boolean preBuildURL() {
                arrayListStringValues.add(new KeyValueString("license_no", licenseNumber));
                return true;
            }

            @Override
            public String getDesiredURL() {
                return Constants.getServerURL() + "/ajax/verify_license_number.json";
            }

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
