package com.pellalor.system.model;

/**
 * A registered outlet as the sync stores it.
 */
public class Outlets {
    public int pk_id = -1;
    public String license_no;
    public String name;
    public String type;
}
