/*
 * Builds and backs an expandable settings list of groups of switch and text entries, whose values
 * live in dataDelegate. Setup is ordered: the constructor fixes how many groups fit, and addGroup
 * fixes how many entries its group holds. Entries and sibling links are then added to that group
 * before the next addGroup. A user toggle runs switchChanged, which writes values to dataDelegate,
 * updates which entries are enabled and redraws the list. Tapping an editable text entry records
 * its value type and starts its editor.
 */
package com.jalleza.tcpplanview;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Groups of switch and text entries shown by SettingsView. Rows are built afresh on every call,
 * so they always show the current values of dataDelegate. The handle returned by addSwitchChild
 * and addTextChild is the entry's index in the group added last.
 */
class SettingsAdapter extends BaseExpandableListAdapter {

    static int lastExpandedGroup = -1;      // group expanded last, -1 if none

    SettingsDataDelegate dataDelegate = null;   // values shown and switched, set before children are added

    private Activity activity = null;
    private String[] groupNames = null;
    private SettingsChild[][] children = null;
    private int[] numChildren = null;       // occupied size of each children array
    private int numGroups = 0;              // occupied size of groupNames and children

    private float groupTextSize = 0;
    private int groupXMargin = 0;
    private int groupYMargin = 0;
    private float childTextSize = 0;
    private int childXMargin = 0;
    private int childYMargin = 0;
    private float caretTextSize = 0;
    private int caretXMargin = 0;
    private int switchLabelYMargin = 0;
    private int switchXMargin = 0;
    private int switchYMargin = 0;

    /**
     * numGroups here is only the capacity and shadows the field, which stays 0 until addGroup
     * counts the groups in; a further addGroup throws ArrayIndexOutOfBoundsException.
     */
    SettingsAdapter(Activity activity, int numGroups) {
        this.activity = activity;
        groupNames = new String[numGroups];
        children = new SettingsChild[numGroups][];
        numChildren = new int[numGroups];
    }

    // text sizes are in pixels
    void setGroupTextDims(float textSize, int xMargin, int yMargin) {
        groupTextSize = textSize;
        groupXMargin = xMargin;
        groupYMargin = yMargin;
    }

    void setChildTextDims(float textSize, int xMargin, int yMargin) {
        childTextSize = textSize;
        childXMargin = xMargin;
        childYMargin = yMargin;
    }

    void setCaretTextDims(float textSize, int xMargin) {
        caretTextSize = textSize;
        caretXMargin = xMargin;
    }

    /**
     * labelYMargin pads the label of a switch entry above and below; the other two are margins
     * around the Switch widget itself.
     */
    void setSwitchDims(int labelYMargin, int switchXMargin, int switchYMargin) {
        switchLabelYMargin = labelYMargin;
        this.switchXMargin = switchXMargin;
        this.switchYMargin = switchYMargin;
    }

    /**
     * The int numChildren shadows the field array here and sets this group's capacity, e.g.
     * addGroup("Display", 3) leaves room for three entries, and a fourth addChild throws.
     */
    void addGroup(String name, int numChildren) {
        groupNames[numGroups] = name;
        children[numGroups] = new SettingsChild[numChildren];
        numGroups++;
    }

    /**
     * dataDelegate must already be set, because the entry's starting value is read from it now;
     * the returned index is the handle for the sibling calls below.
     */
    int addSwitchChild(String name, int valueType, int maxEnableSiblings, int maxRadioSiblings) {
        return addChild(new SettingsSwitchChild(name, valueType, dataDelegate.getBooleanValue(valueType),
                maxEnableSiblings, maxRadioSiblings));
    }

    /**
     * editorActivity is the screen started when the entry is tapped, and only while the entry is
     * both editable and enabled.
     */
    int addTextChild(String name, int valueType, boolean editable, Class<?> editorActivity) {
        return addChild(new SettingsTextChild(name, valueType, editable, editorActivity));
    }

    /**
     * Both handles index the group added last, so links must be made before the next addGroup;
     * switchHandle must name a switch entry or the cast throws.
     */
    void addSwitchEnableSibling(int switchHandle, int siblingHandle) {
        SettingsChild[] group = children[numGroups - 1];
        ((SettingsSwitchChild) group[switchHandle]).addEnableSibling(group[siblingHandle]);
    }

    /**
     * The sibling must be a switch entry too, since switchChanged casts each radio sibling to
     * SettingsSwitchChild.
     */
    void addSwitchRadioSibling(int switchHandle, int siblingHandle) {
        SettingsChild[] group = children[numGroups - 1];
        ((SettingsSwitchChild) group[switchHandle]).addRadioSibling(group[siblingHandle]);
    }

    // adds the child to the group added last and returns its index there
    private int addChild(SettingsChild child) {
        int group = numGroups - 1;
        children[group][numChildren[group]] = child;
        // Post-increment returns the slot just filled: the first entry of a group gets 0 and the
        // count becomes 1.
        return numChildren[group]++;
    }

    /**
     * A switch going on first turns off those of its radio siblings that are on, so no two flags
     * of a radio group are YES when its own value is set. A switch going off sets only its own
     * value.
     */
    private void switchChanged(SettingsSwitchChild child, boolean on) {
        // Example: A and B are radio siblings and B is on; turning A on sets B off in dataDelegate
        // and disables B's enable siblings, then sets A on and enables A's.
        if (on) {
            for (int i = 0; i < child.numRadioSiblings; i++) {
                SettingsSwitchChild radio = (SettingsSwitchChild) child.radioSiblings[i];
                if (radio.state) setSwitchState(radio, false);
            }
        }
        setSwitchState(child, on);
        // Rows read their values from dataDelegate, so the redraw is what shows B's switch off and
        // the new greying.
        notifyDataSetChanged();
    }

    // stores the state and keeps the enable siblings in step with it
    private void setSwitchState(SettingsSwitchChild child, boolean on) {
        child.state = on;
        dataDelegate.setBooleanValue(child.uniqueViewIdentifier, on);
        // Enable siblings follow the switch exactly: turning it off greys them and stops their
        // taps, turning it on restores them.
        for (int i = 0; i < child.numEnableSiblings; i++) child.enableSiblings[i].enabled = on;
    }

    private TextView newText(String text, float textSize) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        // Sizes are set in raw pixels, so the dimensions given to the set*Dims methods are not
        // scaled again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return textView;
    }

    @Override
    public int getGroupCount() {
        return numGroups;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return numChildren[groupPosition];
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);

        TextView name = newText(groupNames[groupPosition], groupTextSize);
        name.setPadding(groupXMargin, groupYMargin, 0, groupYMargin);
        // Zero width with weight 1 lets the name take the free width, pushing the caret to the
        // right edge.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView caret = newText(isExpanded ? "v" : ">", caretTextSize);
        caret.setPadding(caretXMargin, 0, caretXMargin, 0);
        row.addView(caret);
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final SettingsChild child = children[groupPosition][childPosition];
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);

        TextView name = newText(child.name, childTextSize);
        name.setEnabled(child.enabled);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        if (child instanceof SettingsSwitchChild) {
            // Switch rows pad the label vertically with switchLabelYMargin; text rows below use
            // childYMargin.
            name.setPadding(childXMargin, switchLabelYMargin, 0, switchLabelYMargin);

            // the listener is set after setChecked, so only the user's toggles reach it
            Switch sw = new Switch(activity);
            // The checked state comes from dataDelegate, not from child.state, so it matches the
            // stored value after every redraw.
            sw.setChecked(dataDelegate.getBooleanValue(child.uniqueViewIdentifier));
            sw.setEnabled(child.enabled);
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switchChanged((SettingsSwitchChild) child, isChecked);
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(switchXMargin, switchYMargin, switchXMargin, switchYMargin);
            row.addView(sw, layoutParams);

        } else {
            final SettingsTextChild textChild = (SettingsTextChild) child;
            name.setPadding(childXMargin, childYMargin, 0, childYMargin);

            // The shown value is fetched as a string from dataDelegate on each build, so a value
            // changed in the editor shows once the row is rebuilt.
            TextView value = newText(dataDelegate.getStringValue(child.uniqueViewIdentifier), childTextSize);
            value.setPadding(childXMargin, childYMargin, childXMargin, childYMargin);
            value.setEnabled(child.enabled);
            row.addView(value);

            // tapping an editable entry opens its editor on the entry's value type
            if (textChild.editable && textChild.enabled) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recorded before startActivity so the id is in place by the time the new
                        // screen can read it.
                        dataDelegate.setValueId(textChild.uniqueViewIdentifier);
                        activity.startActivity(new Intent(activity, textChild.editorActivity));
                    }
                });
            }
        }
        return row;
    }
}
