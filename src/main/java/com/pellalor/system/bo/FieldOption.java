package com.pellalor.system.bo;

/**
 * The option chosen for one performa question; an empty option_id means unanswered.
 */
public class FieldOption {
    public String field_id = "";
    public String option_id = "";
}
