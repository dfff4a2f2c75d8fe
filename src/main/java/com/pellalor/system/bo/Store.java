package com.pellalor.system.bo;

/**
 * The details the server keeps of a registered outlet.
 */
public class Store {
    public String licenseNumber;
    public String storeName;
    public String storeAddress;
    public String proprietorName;
    public String proprietorCNIC;
    public String qualityPersonName;
    public String qualityPersonCNIC;
    public String qualityPersonRegNumber;
    public String outlet_type;
}
