/*
 * Edits one value type, read once in onCreate from ValueListAdapter.dataDelegate.getValueId(). The
 * screen shows a prompt, a single-line field holding the current value, and a list of values to
 * choose from. The static dimensions, texts and icons must be set before the screen opens, since
 * onCreate and the menu read them. Choosing a list entry copies it into the field and sets
 * chosenIndex, which enables delete; delete removes that entry and clears the choice. Done stores
 * the field only if the value type cache accepts it; otherwise an alert is shown and the screen
 * stays.
 */
package com.jalleza.tcpplanview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Editor of the value type named by ValueListAdapter.dataDelegate.getValueId(): a text field
 * holding the value and a list of values to choose from. The value is stored only when it is
 * valid for its type.
 */
public class ValueScreen extends Screen {

    static final int MENU_EDIT = 1;
    static final int MENU_DONE = 2;
    static final int MENU_DELETE = 3;

    // dimensions and texts, set once by DataScreen; the dimensions are also used by ValueListAdapter
    static float textSize = 0;
    static int xMargin = 0;
    static int yMargin = 0;
    /**
     * Height of the value list in pixels; the list scrolls within it.
     */
    static int listHeight = 0;
    private static String editText = null;
    private static String exitText = null;
    private static String invalidValueText = null;
    private static Drawable editIcon = null;
    private static Drawable doneIcon = null;
    private static Drawable deleteIcon = null;

    EditText valueText = null;
    ListView valueList = null;
    private ValueListAdapter listAdapter = null;
    private int valueType = 0;
    private int chosenIndex = -1;       // index of the list entry chosen last, -1 if none

    static void setDims(float textSize, int xMargin, int yMargin, int listHeight) {
        ValueScreen.textSize = textSize;
        ValueScreen.xMargin = xMargin;
        ValueScreen.yMargin = yMargin;
        ValueScreen.listHeight = listHeight;
    }

    static void setText(String edit, String exit, String invalidValue) {
        editText = edit;
        exitText = exit;
        invalidValueText = invalidValue;
    }

    static void setIcons(Drawable edit, Drawable done, Drawable delete) {
        editIcon = edit;
        doneIcon = done;
        deleteIcon = delete;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once and kept, so the screen keeps editing this type even if the delegate's id
        // changes later; createScreen below needs it.
        valueType = ValueListAdapter.dataDelegate.getValueId();
        createScreen();

        // show the "up" navigation button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_EDIT, 1, editText).setIcon(editIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_DONE, 2, exitText).setIcon(doneIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Delete is added only for types whose entries can be deleted, so onPrepareOptionsMenu may
        // find no such item.
        if (ValueListAdapter.dataDelegate.valueAtIndexCanBeDeleted(valueType)) {
            // there is no delete text, so the item is shown by its icon alone
            menu.add(Menu.NONE, MENU_DELETE, 3, null).setIcon(deleteIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem delete = menu.findItem(MENU_DELETE);
        // Delete stays greyed until a list entry is chosen; invalidateOptionsMenu calls re-run
        // this check.
        if (delete != null) delete.setEnabled(chosenIndex >= 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuId = item.getItemId();

        if (menuId == MENU_EDIT) {
            valueText.requestFocus();
            // Selecting all lets the first keystroke replace the whole value.
            valueText.selectAll();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(valueText, InputMethodManager.SHOW_IMPLICIT);
            return true;
        } else if (menuId == MENU_DONE) {
            accept();
            return true;
        } else if (menuId == MENU_DELETE && chosenIndex >= 0) {
            // Whatever the result, no entry is chosen afterwards, so the list is refreshed from
            // the delegate and the menu redrawn with delete greyed.
            ValueListAdapter.dataDelegate.deleteValueAtIndex(valueType, chosenIndex);
            chosenIndex = -1;
            listAdapter.notifyDataSetChanged();
            invalidateOptionsMenu();
            return true;
        }
        // Other ids, such as the up button's, get the default handling.
        return super.onOptionsItemSelected(item);
    }

    // stores the text and leaves if it is a valid value of the type, else says so and stays
    private void accept() {
        String text = valueText.getText().toString();

        // The field's text is checked as typed, untrimmed; an invalid value is neither stored nor
        // lets the user leave the screen.
        if (ValueListAdapter.dataDelegate.getValueTypeCache().isValidValue(valueType, text)) {
            ValueListAdapter.dataDelegate.setStringValue(valueType, text);
            // Finishing returns to the previous screen, whose onResume makes it AndroidUtils'
            // current activity again.
            finish();
        } else {
            AndroidUtils.getInstance().displayAlertMsg(invalidValueText, true);
        }
    }

    private TextView newText(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setPadding(xMargin, yMargin, xMargin, yMargin);
        return textView;
    }

    private void createScreen() {
        ValueTypeCache cache = ValueListAdapter.dataDelegate.getValueTypeCache();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(newText(cache.getPrompt(valueType)));

        valueText = new EditText(this);
        valueText.setSingleLine(true);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The field starts with the stored value, so Done with no edits writes the same value back
        // if it is valid.
        valueText.setText(ValueListAdapter.dataDelegate.getStringValue(valueType));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Side margins match the text views' xMargin so the field lines up with the prompt.
        textParams.setMargins(xMargin, 0, xMargin, 0);
        layout.addView(valueText, textParams);

        layout.addView(newText(cache.getChooseText(valueType)));

        // choosing an entry puts it in the text field and remembers it for delete
        listAdapter = new ValueListAdapter(this);
        valueList = new ListView(this);
        valueList.setAdapter(listAdapter);
        valueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen text only fills the field; nothing is stored until Done.
                valueText.setText((String) listAdapter.getItem(position));
                chosenIndex = position;
                invalidateOptionsMenu();
            }
        });
        // The list has the fixed height listHeight rather than wrapping its entries.
        layout.addView(valueList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));

        setContentView(layout);
    }
}
