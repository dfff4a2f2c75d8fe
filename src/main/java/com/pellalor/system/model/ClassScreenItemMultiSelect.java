package com.pellalor.system.model;

/**
 * An item of a multi-select list and whether it is chosen.
 */
public class ClassScreenItemMultiSelect {
    public ClassScreenItem classScreenItem;
    public boolean isSelected;

    public ClassScreenItemMultiSelect(ClassScreenItem classScreenItem, boolean isSelected) {
        this.classScreenItem = classScreenItem;
        this.isSelected = isSelected;
    }
}
