package com.pellalor.system.model;

/**
 * An answer to an ItemField; fk_id is the field's pk_id.
 */
public class ItemOption {
    public int pk_id = -1;
    public int fk_id;
    public String id;
    public String option;

    public ItemOption() {
    }

    public ItemOption(String id, String option) {
        this.id = id;
        this.option = option;
    }

    @Override
    public String toString() {
        return option;
    }
}
