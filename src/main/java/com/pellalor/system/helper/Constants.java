package com.pellalor.system.helper;

import java.util.HashMap;

public class Constants {
    /**
     * The app's server; the system property pellalor.server.url points it elsewhere, such as the
     * stand-in on this machine.
     */
    public static String getServerURL() {
        return System.getProperty("pellalor.server.url", "http://203.0.113.10:3000");
    }

    /* Index 0 is the hint; "Manufacturer" opens the assessment performa. */
    public static final String[] LIST_OUTLET_TYPE = {
            "Select Outlet Type", "Pharmacy", "Medical Store", "Distributor", "Manufacturer"};

    /* Index 0 is the hint; the outlets at 2 to 4 need a licence, so they ask why it is missing. */
    public static final String[] LIST_UNREG_OUTLET_TYPE = {
            "Select Outlet Type", "General Store", "Pharmacy", "Medical Store", "Distributor", "Manufacturer"};

    /* The actions offered now, action key to action name. */
    public static HashMap<String, String> LIST_ACTIONS_Dropdown = new HashMap<String, String>();
}
