package com.jalleza.tcpplanview;

/**
 * Entry of a settings group: its name, the DataModelMgr value type it shows, and whether it
 * currently reacts to the user.
 */
class SettingsChild {

    String name;                    // text shown for the entry
    int uniqueViewIdentifier;       // DataModelMgr value type shown by the entry
    boolean enabled = true;         // false greys the entry out and ignores taps

    SettingsChild(String name, int uniqueViewIdentifier) {
        this.name = name;
        this.uniqueViewIdentifier = uniqueViewIdentifier;
    }
}
