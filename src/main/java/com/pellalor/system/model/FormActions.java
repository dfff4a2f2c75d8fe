package com.pellalor.system.model;

import java.util.ArrayList;

/**
 * A form the inspector can fill in, with the actions it allows.
 */
public class FormActions {
    public int pk_id = -1;
    public String form_name;
    public String display_name;
    public ArrayList<Actions> listOfActions = new ArrayList<Actions>();

    public String getForm_name() {
        return form_name;
    }

    public String getDisplay_name() {
        return display_name;
    }
}
