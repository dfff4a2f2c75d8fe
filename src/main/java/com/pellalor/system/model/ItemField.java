package com.pellalor.system.model;

import java.util.ArrayList;

/**
 * A question of the assessment performa with the options it can be answered with.
 */
public class ItemField {
    public int pk_id = -1;
    public String id;
    public String label;
    public String assessment_id;
    public ArrayList<ItemOption> options = new ArrayList<ItemOption>();
}
