package com.jalleza.tcpplanview;

class SettingsTextChild extends SettingsChild {

    boolean editable = true;        // false if text view is just a normal child
    // true (default) if text view is clickable and triggers a further screen to be displayed
    // where the value represented by this text can be edited
    Class<?> editorActivity = null;   // screen to be displayed if the value can be edited
    // i.e. if editable is true and the user clicks on this text

    SettingsTextChild(String name, int uniqueViewIdentifier, boolean isEditable, Class<?> activity) {
        super(name, uniqueViewIdentifier);
        // A colon is appended unless one is already present, so "Port" and "Port:" both become
        // "Port:".
        if (this.name.endsWith(":") == false) this.name += ":";

        editable = isEditable;
        editorActivity = activity;
    }
}
