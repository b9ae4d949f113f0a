/*
 * Holds one selectable option, a label plus a selected flag; both fields are public and also
 * reachable through getters and setters.
 */
package com.talvomex.data;

public class OptionsDetails {

    public String optionName;
    public boolean isSelected;

    public String getOptionName() {
        return optionName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public OptionsDetails(String optionName,boolean isSelected) {
        this.optionName = optionName;
        this.isSelected=isSelected;
    }
}
