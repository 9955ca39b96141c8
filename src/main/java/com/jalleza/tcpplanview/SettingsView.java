package com.jalleza.tcpplanview;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

public class SettingsView extends ExpandableListView {

    SettingsAdapter listAdapter = null;  // our adapter delivering all views for group and child elements

    SettingsView(Activity parent, int numGroups) {
        super(parent);

        setVerticalScrollBarEnabled(false);
        setScrollbarFadingEnabled(false);
        // A transparent child divider hides the lines between child rows.
        setChildDivider(getResources().getDrawable(R.color.transparent));

        listAdapter = new SettingsAdapter(parent, numGroups);
        setAdapter(listAdapter);

        // set listener to monitor/track expanded/collapsed groups
        setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // return false so that the default expand/collapse handling takes place

                if (isGroupExpanded(groupPosition) == false) {
                    // we have just been notified that the user wants to expand the group
                    SettingsAdapter.lastExpandedGroup = groupPosition;
                } else {
                    // we have just been notified that the user wants to close the group -
                    // check if no further group is expanded

                    int numGroups = listAdapter.getGroupCount();
                    int numExpanded = 0;
                    for (int i = 0; i < numGroups; i++) {
                        if (isGroupExpanded(i) == true) numExpanded++;
                    }
                    if (numExpanded == 0) SettingsAdapter.lastExpandedGroup = -1; // no group expanded at moment
                }

                return false;
            }
        });
    }

    /**
     * Called from SettingsScreen.onStart, not by the framework.
     */
    protected void onStart() {
        if (listAdapter != null) {

            // expand the group that was expanded last, if any
            if (SettingsAdapter.lastExpandedGroup >= 0) {
                // lastExpandedGroup is static on SettingsAdapter, so the open group survives
                // recreation of this screen. -1 means none.
                expandGroup(SettingsAdapter.lastExpandedGroup);
            }

            // refresh the displayed values
            listAdapter.notifyDataSetChanged();
        }
    }
}
