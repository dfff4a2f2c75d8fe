package com.pellalor.system.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The outcome of a request: resultCode 1 no network, 2 network not working, 4 success,
 * 5 refused with the server's message, 6 and 7 invalid server response; response is the text to show.
 */
public class HandlerHttpRequest {
    public int resultCode = 0;
    public String response = "";

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public String toString() {
        return resultCode + ": " + response;
    }
}
