/*
 * Tests the settings list, the value screen opened from one of its rows, and the position
 * simulator those settings control. Each test calls start() first, then opens the settings list,
 * taps or toggles rows addressed by group and child index, and checks the shared model() flags and
 * strings or the screens built from them. The group constants below match the heading order
 * asserted in the first test. restart() checks that switches, expanded groups, remembered values
 * and the simulator's state carry over into a new run.
 */
package com.jalleza.tcpplanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen, the value screen and the simulator driven from them.
 */
public class SettingsTest extends AppTestBase {
    /**
     * Indexes of the Input, Visibility and Units groups in the seven-heading order asserted below:
     * Input is 0, Visibility 4 and Units 5.
     */
    static final int INPUT = 0, VISIBILITY = 4, UNITS = 5;

    /**
     * Reads a flag straight from the model, so a toggle is judged by its effect on the data rather
     * than by the row's look.
     */
    boolean on(int valueType) {
        return model().getBooleanValue(valueType);
    }

    @Test
    public void settingsShowGroupsAndLinkTheirSwitches() throws Exception {
        start();
        SettingsView list = openSettings();
        String[] groups = {"Input", "Data", "Display", "Symbols", "Visibility", "Units", "Output"};
        for (int g = 0; g < groups.length; g++) assertEquals(groups[g], list.listAdapter.getGroup(g));
        assertEquals(7, list.listAdapter.getGroupCount());
        // The row's second child view holds the shown value, which must equal the model's current
        // listen address.
        assertEquals(model().getStringValue(DataModelMgr.E_DT_TCP_LISTEN_ADDR), ((TextView) row(list, INPUT, 1).getChildAt(1)).getText().toString());

        // The three unit flags act as one choice: turning on Units child 1 sets US units and
        // clears metric and UK units.
        toggle(list, UNITS, 1);
        assertTrue(on(DataModelMgr.E_DT_US_UNITS) && !on(DataModelMgr.E_DT_METRIC_UNITS) && !on(DataModelMgr.E_DT_UK_UNITS));
        toggle(list, INPUT, 3);
        // Turning on the simulator (Input child 3) turns off TCP input.
        assertTrue(on(DataModelMgr.E_DT_SIM) && !on(DataModelMgr.E_DT_TCP));
        // With the simulator on, the port row (Input child 2, as the next test shows) has its
        // value view disabled and takes no taps.
        assertFalse(row(list, INPUT, 2).getChildAt(1).isEnabled());
        assertFalse(row(list, INPUT, 2).hasOnClickListeners());
        toggle(list, VISIBILITY, 1);
        // Visibility child 1 enables children 2 and 3 and leaves child 5 inert; turning on child 4
        // (static) then reverses which rows respond.
        assertTrue(row(list, VISIBILITY, 2).hasOnClickListeners() && row(list, VISIBILITY, 3).hasOnClickListeners());
        assertFalse(row(list, VISIBILITY, 5).hasOnClickListeners());
        toggle(list, VISIBILITY, 4);
        assertTrue(on(DataModelMgr.E_DT_STATIC) && !on(DataModelMgr.E_DT_FOLLOW_PLOT) && !on(DataModelMgr.E_DT_ALL_VISIBLE));
        assertTrue(row(list, VISIBILITY, 5).hasOnClickListeners() && !row(list, VISIBILITY, 2).hasOnClickListeners());

        // Expands Input, so that after a relaunch the group can be checked as still open.
        list.performItemClick(list.getChildAt(0), 0, 0);   // the user opens Input
        // The home (up) item finishes the settings activity.
        shadowOf(settings.get()).clickMenuItem(android.R.id.home);
        assertTrue(settings.get().isFinishing());
        backToPlanView();
        // A scale bar labelled in feet shows the plan view picked up US units once it is back in
        // front.
        assertTrue(Scale.bar(1, 100).label.endsWith("ft"));
        assertTrue(openSettings().isGroupExpanded(INPUT));
        restart();
        // All three choices survive restart(), so they must have been stored, not only held in
        // memory.
        assertTrue(on(DataModelMgr.E_DT_US_UNITS) && on(DataModelMgr.E_DT_SIM) && on(DataModelMgr.E_DT_STATIC));
    }

    // the value screen that tapping the entry opens
    ActivityController<ValueScreen> edit(SettingsView list, int group, int child) {
        // Tapping a row starts the value screen; the intent it started is taken from the settings
        // activity and reused, so the screen gets whatever extras the row supplied.
        row(list, group, child).performClick();
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(ValueScreen.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ValueScreen.class, intent).setup();
    }

    static void pick(ValueScreen valueScreen, int menuId) {
        // Passes the options-menu item to onOptionsItemSelected, as a tap on it would.
        MenuItem item = shadowOf(valueScreen).getOptionsMenu().findItem(menuId);
        valueScreen.onOptionsItemSelected(item);
    }

    @Test
    public void valueScreenEditsChecksAndOffersValues() throws Exception {
        start();
        SettingsView list = openSettings();
        ValueScreen port = edit(list, INPUT, 2).get();
        assertEquals("8093", port.valueText.getText().toString());
        // 70000 lies above the highest TCP port, 65535, so Done must reject it with a toast and
        // keep the screen open.
        port.valueText.setText("70000");
        pick(port, ValueScreen.MENU_DONE);
        // Idles the main looper so any work Done posted runs before the latest toast is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        assertFalse(port.isFinishing());
        port.valueText.setText("9000");
        pick(port, ValueScreen.MENU_DONE);
        assertTrue(port.isFinishing());
        // Calling onStart() refreshes the rows so the saved port 9000 shows.
        list.onStart();
        assertEquals("9000", ((TextView) row(list, INPUT, 2).getChildAt(1)).getText().toString());
        backToPlanView();
        // After the change, 8093 is checked with refused() and a fix sent to 9000 must reach the
        // data cache.
        TCPTest.refused(8093);
        send(9000, DataScreenTest.FIX);
        waitFor(() -> DataScreenCache.getInstance().lastName != null);

        list = openSettings();
        port = edit(list, INPUT, 2).get();
        ListView values = port.valueList;
        // The port's value list now holds two entries, 9000 first and the earlier 8093 second;
        // tapping entry 1 copies it into the text field.
        assertEquals(2, values.getAdapter().getCount());
        assertEquals("9000", values.getAdapter().getItem(0));
        values.performItemClick(null, 1, 1);
        assertEquals("8093", port.valueText.getText().toString());
        pick(port, ValueScreen.MENU_DELETE);
        assertEquals(1, values.getAdapter().getCount());

        // The data name tag offers four fixed choices and no Delete item.
        ValueScreen tag = edit(list, 1, 0).get();   // Data: data name tag
        assertEquals(4, tag.valueList.getAdapter().getCount());
        assertEquals("Latitude", tag.valueList.getAdapter().getItem(1));
        assertNull(shadowOf(tag).getOptionsMenu().findItem(ValueScreen.MENU_DELETE));
    }

    @Test
    public void valuesUsedBeforeAreKeptAcrossRuns() throws Exception {
        start();
        // Saves twelve values, 1 to 12, one after another, each one stored with saveValues().
        for (int i = 1; i <= 12; i++) {
            model().setStringValue(DataModelMgr.E_DT_MAX_POS, "" + i);
            model().saveValues();
        }
        restart();
        ValueScreen maxPositions = edit(openSettings(), 2, 4).get();   // Display: maximum positions
        assertEquals("12", maxPositions.valueText.getText().toString());
        // Only ten past values are kept after the restart, newest first, so entry 1 is "11" while
        // the text shows the current "12".
        assertEquals(10, maxPositions.valueList.getAdapter().getCount());
        assertEquals("11", maxPositions.valueList.getAdapter().getItem(1));
    }

    @Test
    public void simulatorMovesAlongHeadingFromLastFix() throws Exception {
        start();
        // A real fix is received first so the simulator has boatA's UTM position to start from.
        send(8093, DataScreenTest.FIX);
        waitFor(() -> DataScreenCache.getInstance().lastName != null);
        Coordinate boatA = DataScreenCache.getInstance().getLastUTMPosition();
        model().setStringValue(DataModelMgr.E_DT_SIM_HDG, "90");
        model().setStringValue(DataModelMgr.E_DT_SIM_SPEED, "10");
        toggle(openSettings(), INPUT, 3);
        assertFalse(on(DataModelMgr.E_DT_TCP));
        backToPlanView();
        // Heading 90 at speed 10: three seconds give three points, the first at boatA.x + 10 with
        // y unchanged, each 10 further east.
        idleFor(3);
        CoordinateCache sim = cache("Simulator");
        assertEquals(3, sim.getNumCoordinates());
        assertEquals(boatA.x + 10, sim.getX(0), 0.1);
        assertEquals(boatA.y, sim.getY(0), 0.5);
        assertEquals(10, sim.getX(2) - sim.getX(1), 0.1);

        // Heading 0 then moves north, so the fourth point lies 10 above the third.
        model().setStringValue(DataModelMgr.E_DT_SIM_HDG, "0");
        idleFor(1);
        assertEquals(10, sim.getY(3) - sim.getY(2), 0.5);
        // After exit and restart the simulator is still on and starts a new track: two seconds
        // give exactly two points.
        shadowOf(screen).clickMenuItem(R.id.exit);
        restart();
        idleFor(2);
        assertEquals(2, cache("Simulator").getNumCoordinates());
        // With the simulator turned off no further points are added.
        model().setBooleanValue(DataModelMgr.E_DT_SIM, false);
        idleFor(2);
        assertEquals(2, cache("Simulator").getNumCoordinates());
    }
}
