/*
 * Builds the settings screen as an expandable list of seven groups whose switch and text entries
 * are bound to DataModelMgr value identifiers. createScreen runs once from onCreate: it sets the
 * list's text and switch dimensions, adds each group and its children in display order, and links
 * switches to the entries they enable and to the switches they exclude. onStart asks the view to
 * re-expand the last open group and redraw current values. onStop saves all values through
 * DataModelMgr before the base class stops.
 */
package com.jalleza.tcpplanview;

import android.os.Bundle;

public class SettingsScreen extends Screen {

    /**
     * Stays null until createScreen runs in onCreate; onStart dereferences it, which relies on
     * Android calling onCreate before onStart.
     */
    private SettingsView settingsView = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // createScreen ends with setContentView, so the list is the activity's content before the
        // action bar is configured.
        createScreen();

        // show the "up" navigation button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * SettingsView.onStart expands the group recorded in the static
     * SettingsAdapter.lastExpandedGroup and calls notifyDataSetChanged, so values changed
     * elsewhere, for example in a ValueScreen, appear when the screen returns.
     */
    protected void onStart() {
        super.onStart();

        // ensure correct settings are displayed
        settingsView.onStart();
    }

    protected void onStop() {
        // Saving runs before super.onStop, so switch and editor changes are written each time this
        // activity stops.
        DataModelMgr.getInstance().saveValues();

        super.onStop();
    }

    private void createScreen() {

        // create the list
        settingsView = new SettingsView(this, 7);
        settingsView.listAdapter.dataDelegate = DataModelMgr.getInstance();

        // set dimensions of list elements
        settingsView.listAdapter.setGroupTextDims(
                getResources().getDimension(R.dimen.ss_list_group_text_size),
                getResources().getDimensionPixelSize(R.dimen.ss_list_group_x_margin),
                getResources().getDimensionPixelSize(R.dimen.ss_list_group_y_margin));
        // Text sizes use getDimension, which returns a float, while margins use
        // getDimensionPixelSize, which returns whole pixels.
        settingsView.listAdapter.setChildTextDims(
                getResources().getDimension(R.dimen.ss_list_child_text_size),
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_x_margin),
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_y_margin));
        settingsView.listAdapter.setCaretTextDims(
                getResources().getDimension(R.dimen.ss_list_caret_text_size),
                getResources().getDimensionPixelSize(R.dimen.ss_list_caret_x_margin));
        // The first switch value comes from a resource whose name suggests the switch label rather
        // than the switch itself.
        settingsView.listAdapter.setSwitchDims(
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_swl_y_margin),
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_sw_x_margin),
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_sw_y_margin));

        // These ids are reused from group to group; each holds the id returned by the last
        // addSwitchChild or addTextChild call assigned to it and is only meaningful until
        // reassigned.
        int swId = 0;
        int swId2 = 0;
        int swId3 = 0;
        int siblingId = 0;
        int childId = 0;

        // Input group
        settingsView.listAdapter.addGroup(getResources().getString(R.string.input), 6);
        // The second argument of addGroup above equals the number of children added to that group:
        // here 6 (two switches, each with two text entries). The two trailing numbers match the
        // links made below for this switch: two enable siblings, one radio sibling.
        // SettingsSwitchChild throws IndexOutOfBoundsException once either of its arrays is full.
        swId = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.read_via_tcp), DataModelMgr.E_DT_TCP, 2, 1);
        // Unlike the other text entries, the listen address is not editable and has no editor
        // activity.
        siblingId = settingsView.listAdapter.addTextChild(getResources().getString(R.string.tcp_addr), DataModelMgr.E_DT_TCP_LISTEN_ADDR, false, null);
        settingsView.listAdapter.addSwitchEnableSibling(swId, siblingId);
        siblingId = settingsView.listAdapter.addTextChild(getResources().getString(R.string.tcp_port), DataModelMgr.E_DT_TCP_LISTEN_PORT, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(swId, siblingId);

        swId2 = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.simulator), DataModelMgr.E_DT_SIM, 2, 1);
        siblingId = settingsView.listAdapter.addTextChild(getResources().getString(R.string.sim_hdg), DataModelMgr.E_DT_SIM_HDG, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(swId2, siblingId);
        siblingId = settingsView.listAdapter.addTextChild(getResources().getString(R.string.sim_speed), DataModelMgr.E_DT_SIM_SPEED, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(swId2, siblingId);

        // we should have only one input option active - add radio sibling detail
        settingsView.listAdapter.addSwitchRadioSibling(swId, swId2);
        // Radio links are one-way, since each switch keeps only its own list, so every pair is
        // linked in both directions.
        settingsView.listAdapter.addSwitchRadioSibling(swId2, swId);

        // Data group
        settingsView.listAdapter.addGroup(getResources().getString(R.string.data), 8);
        // Data group count 8: name tag, the geog and grid switches with two tags each, and the
        // altitude tag added after the radio links.
        settingsView.listAdapter.addTextChild(getResources().getString(R.string.data_name_tag), DataModelMgr.E_DT_DATA_NAME_TAG, true, ValueScreen.class);
        // swId and swId2 are reassigned here, so the Input switches can no longer be linked after
        // this point.
        swId = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.geog), DataModelMgr.E_DT_GEOG, 2, 1);
        siblingId = settingsView.listAdapter.addTextChild(getResources().getString(R.string.lat_tag), DataModelMgr.E_DT_LAT_TAG, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(swId, siblingId);
        siblingId = settingsView.listAdapter.addTextChild(getResources().getString(R.string.lon_tag), DataModelMgr.E_DT_LON_TAG, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(swId, siblingId);

        swId2 = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.grid), DataModelMgr.E_DT_GRID, 2, 1);
        siblingId = settingsView.listAdapter.addTextChild(getResources().getString(R.string.e_tag), DataModelMgr.E_DT_E_TAG, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(swId2, siblingId);
        siblingId = settingsView.listAdapter.addTextChild(getResources().getString(R.string.n_tag), DataModelMgr.E_DT_N_TAG, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(swId2, siblingId);

        // we should have only one data option active - add radio sibling detail
        settingsView.listAdapter.addSwitchRadioSibling(swId, swId2);
        settingsView.listAdapter.addSwitchRadioSibling(swId2, swId);

        // altitude tag
        settingsView.listAdapter.addTextChild(getResources().getString(R.string.alt_tag), DataModelMgr.E_DT_ALT_TAG, true, ValueScreen.class);

        // Display group
        settingsView.listAdapter.addGroup(getResources().getString(R.string.display), 5);
        // Display switches pass 0, 0 because they have no enable or radio links; each toggles
        // independently.
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.show_name), DataModelMgr.E_DT_SHOW_NAME, 0, 0);
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.show_alt), DataModelMgr.E_DT_SHOW_ALT, 0, 0);
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.show_scale), DataModelMgr.E_DT_SHOW_SCALE, 0, 0);
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.show_northsign), DataModelMgr.E_DT_SHOW_NORTHSIGN, 0, 0);
        settingsView.listAdapter.addTextChild(getResources().getString(R.string.max_pos), DataModelMgr.E_DT_MAX_POS, true, ValueScreen.class);

        // Symbols group
        settingsView.listAdapter.addGroup(getResources().getString(R.string.symbols), 2);
        // Each symbol switch has one radio slot, enough for its single partner, and no enable
        // slots.
        swId = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.cross), DataModelMgr.E_DT_SYM_CROSS, 0, 1);
        siblingId = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.dot), DataModelMgr.E_DT_SYM_DOT, 0, 1);

        // we should have only one symbol option active - add radio sibling detail
        settingsView.listAdapter.addSwitchRadioSibling(swId, siblingId);
        settingsView.listAdapter.addSwitchRadioSibling(siblingId, swId);

        // Visibility group
        settingsView.listAdapter.addGroup(getResources().getString(R.string.visibility), 6);
        // Visibility is a three-way choice, so each switch reserves two radio slots, one for each
        // of the other two. The six radio links below fill them. all_visible enables nothing and
        // so passes 0 as its first number.
        swId = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.all_visible), DataModelMgr.E_DT_ALL_VISIBLE, 0, 2);
        swId2 = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.follow_plot), DataModelMgr.E_DT_FOLLOW_PLOT, 2, 2);
        siblingId = settingsView.listAdapter.addTextChild(getResources().getString(R.string.data_name), DataModelMgr.E_DT_DATA_NAME, true, ValueScreen.class);
        childId = settingsView.listAdapter.addTextChild(getResources().getString(R.string.rotation), DataModelMgr.E_DT_ROTATION, true, ValueScreen.class);
        // follow_plot enables two entries, data_name and the first rotation entry, which matches
        // the 2 passed when it was created.
        settingsView.listAdapter.addSwitchEnableSibling(swId2, childId);
        settingsView.listAdapter.addSwitchEnableSibling(swId2, siblingId);
        // follow_none reserves a single enable slot, used for its own rotation entry below.
        swId3 = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.follow_none), DataModelMgr.E_DT_STATIC, 1, 2);
        // The rotation entry is added a second time so follow_none has its own copy to enable.
        // Both copies use E_DT_ROTATION.
        childId = settingsView.listAdapter.addTextChild(getResources().getString(R.string.rotation), DataModelMgr.E_DT_ROTATION, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(swId3, childId);

        // we should have only one visibility option active - add radio sibling detail
        settingsView.listAdapter.addSwitchRadioSibling(swId, swId2);
        // Six calls cover every ordered pair of the three visibility switches, filling both radio
        // slots of each.
        settingsView.listAdapter.addSwitchRadioSibling(swId, swId3);
        settingsView.listAdapter.addSwitchRadioSibling(swId2, swId);
        settingsView.listAdapter.addSwitchRadioSibling(swId2, swId3);
        settingsView.listAdapter.addSwitchRadioSibling(swId3, swId);
        settingsView.listAdapter.addSwitchRadioSibling(swId3, swId2);

        // Units group
        settingsView.listAdapter.addGroup(getResources().getString(R.string.units), 3);
        // Units follow the same three-way pattern as Visibility: no enable slots, two radio slots
        // each, and six pairwise links.
        swId = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.metric_units), DataModelMgr.E_DT_METRIC_UNITS, 0, 2);
        siblingId = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.us_units), DataModelMgr.E_DT_US_UNITS, 0, 2);
        int siblingId2 = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.uk_units), DataModelMgr.E_DT_UK_UNITS, 0, 2);

        // we should have only one units option active - add radio sibling detail
        settingsView.listAdapter.addSwitchRadioSibling(swId, siblingId);
        settingsView.listAdapter.addSwitchRadioSibling(swId, siblingId2);
        settingsView.listAdapter.addSwitchRadioSibling(siblingId, swId);
        settingsView.listAdapter.addSwitchRadioSibling(siblingId, siblingId2);
        settingsView.listAdapter.addSwitchRadioSibling(siblingId2, swId);
        settingsView.listAdapter.addSwitchRadioSibling(siblingId2, siblingId);

        // Output group
        settingsView.listAdapter.addGroup(getResources().getString(R.string.output), 3);
        // The send switch reserves two enable slots for the send address and port and no radio
        // slots, so it stands alone in its group.
        swId3 = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.send_data_via_tcp), DataModelMgr.E_DT_SEND_DATA, 2, 0);
        siblingId = settingsView.listAdapter.addTextChild(getResources().getString(R.string.tcp_addr), DataModelMgr.E_DT_TCP_SEND_ADDR, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(swId3, siblingId);
        siblingId = settingsView.listAdapter.addTextChild(getResources().getString(R.string.tcp_port), DataModelMgr.E_DT_TCP_SEND_PORT, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(swId3, siblingId);

        // The list becomes the content only after every group and child has been added.
        setContentView(settingsView);
    }
}
