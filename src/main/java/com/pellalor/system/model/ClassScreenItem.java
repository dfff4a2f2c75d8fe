/*
 * Holds one list item's id and display name, both null until set.
 */
package com.pellalor.system.model;

public class ClassScreenItem {
    public String item_id;
    public String item_name;
}
