package com.jalleza.tcpplanview;

/**
 * Switch entry with fixed-capacity lists of the entries it enables and the switches it excludes.
 */
class SettingsSwitchChild extends SettingsChild {

    boolean state = false;                      // current state of ON/OFF switch

    SettingsChild[] enableSiblings = null;      // list of siblings to be enabled/disabled with the switch
    int numEnableSiblings = 0;      // currently occupied size of enableSiblings array
    int maxNumEnableSiblings = 0;   // max. size of enableSiblings array

    SettingsChild[] radioSiblings = null;      // list of switch siblings referencing "Radio button" behaviour
    int numRadioSiblings = 0;      // currently occupied size of radioSiblings array
    int maxNumRadioSiblings = 0;   // max. size of radioSiblings array

    SettingsSwitchChild(String name, int uniqueViewIdentifier, boolean initialState, int maxSiblings, int maxNumRadios) {
        super(name, uniqueViewIdentifier);

        state = initialState;

        // A capacity of 0 leaves the array null. The count checks below then throw
        // IndexOutOfBoundsException without touching the array.
        if (maxSiblings > 0) {
            enableSiblings = new SettingsChild[maxSiblings];
            maxNumEnableSiblings = maxSiblings;
        }
        if (maxNumRadios > 0) {
            radioSiblings = new SettingsChild[maxNumRadios];
            maxNumRadioSiblings = maxNumRadios;
        }
    }

    void addEnableSibling(SettingsChild sibling) {
        if (numEnableSiblings < maxNumEnableSiblings) {
            enableSiblings[numEnableSiblings] = sibling;
            numEnableSiblings++;
            // The sibling takes the switch state only when it is added. Nothing in this class
            // updates it after the switch changes.
            sibling.enabled = state;
        } else {
            throw new IndexOutOfBoundsException("enableSiblings array not large enough.");
        }
    }

    void addRadioSibling(SettingsChild sibling) {
        if (numRadioSiblings < maxNumRadioSiblings) {
            // There is no duplicate check, so adding the same sibling twice uses two slots.
            radioSiblings[numRadioSiblings] = sibling;
            numRadioSiblings++;
        } else {
            throw new IndexOutOfBoundsException("radioSiblings array not large enough.");
        }
    }
}
