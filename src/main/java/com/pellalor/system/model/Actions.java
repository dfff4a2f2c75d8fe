package com.pellalor.system.model;

/**
 * An action a form allows; fk_id is the form's pk_id.
 */
public class Actions {
    public int pk_id = -1;
    public int fk_id;
    private String key;
    private String name;

    public Actions(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
}
