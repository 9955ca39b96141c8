/*
 * Checks that display options, written straight into DataModelMgr as Settings would store them,
 * take effect when the plan view runs the stop and restart sequence of a return from Settings.
 * Each check compares pixel counts of one colour in the rendered view before and after a change.
 * Fixes go over TCP to port 8093, and every fix carries an altitude no other fix has, so the view
 * is never drawn before the awaited point is in its cache.
 */
package com.jalleza.tcpplanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

/**
 * Display options set in Settings reach the plan view when it comes back.
 */
public class DisplayTest extends AppTestBase {
    // the plan view comes back from Settings
    void backFromSettings() {
        // Replays only the plan view's return from Settings; the options are set on the model
        // directly rather than through the Settings screen.
        controller.pause().stop().restart().start().resume();
    }

    /**
     * Counts the fixes sent, so the first has altitude 1, the second 2, and so on.
     */
    int fixes = 0;

    void fix(String name, double latitude) throws Exception {
        // Fixes sent without a longitude use -0.12.
        fix(name, latitude, -0.12);
    }

    // sends a fix of the name at the position and waits until it is plotted (its altitude tells it)
    void fix(String name, double latitude, double longitude) throws Exception {
        // The altitude doubles as a marker. For the third fix it is 3, and the wait ends only when
        // the newest point cached for the name has Z 3, which proves this fix was taken in and not
        // an earlier one of the same name. cache(name) is null before the name's first fix, so it
        // is tested first.
        int altitude = ++fixes;
        send(8093, "<Fix><Name>" + name + "</Name><Latitude>" + latitude + "</Latitude><Longitude>" + longitude + "</Longitude><Altitude>" + altitude + "</Altitude></Fix>");
        waitFor(() -> cache(name) != null && cache(name).getZ(cache(name).getNumCoordinates() - 1) == altitude);
    }

    int pixels(int colour) {
        return count(draw(screen.planView), colour);
    }

    @Test
    public void symbolsLabelsScaleAndNorthSign() throws Exception {
        start();
        fix("boatA", 51.5);
        int green = pixels(Color.GREEN);
        model().setBooleanValue(DataModelMgr.E_DT_SHOW_NAME, false);
        backFromSettings();
        // The green lost by hiding names is the size of the name label, kept to check the label's
        // width later.
        int name = green - pixels(Color.GREEN);
        assertTrue("name gone", name > 0);
        green = pixels(Color.GREEN);
        model().setBooleanValue(DataModelMgr.E_DT_SHOW_ALT, true);
        backFromSettings();
        assertTrue("altitude shown", pixels(Color.GREEN) > green);
        green = pixels(Color.GREEN);
        model().setBooleanValue(DataModelMgr.E_DT_SYM_CROSS, false);
        model().setBooleanValue(DataModelMgr.E_DT_SYM_DOT, true);
        backFromSettings();
        assertTrue("dot", pixels(Color.GREEN) > green);

        Bitmap view = draw(screen.planView);
        int w = view.getWidth(), h = view.getHeight();
        // The top-right quarter holds no white while the north sign is off, and the bottom-left
        // quarter does hold white for the scale bar; the later checks expect the reverse.
        assertEquals(0, count(Bitmap.createBitmap(view, w / 2, 0, w / 2, h / 4), Color.WHITE));
        assertTrue(count(Bitmap.createBitmap(view, 0, h * 3 / 4, w / 2, h / 4), Color.WHITE) > 0);
        model().setBooleanValue(DataModelMgr.E_DT_SHOW_NORTHSIGN, true);
        model().setBooleanValue(DataModelMgr.E_DT_SHOW_SCALE, false);
        model().setBooleanValue(DataModelMgr.E_DT_METRIC_UNITS, false);
        model().setBooleanValue(DataModelMgr.E_DT_UK_UNITS, true);
        backFromSettings();
        view = draw(screen.planView);
        assertTrue("north sign", count(Bitmap.createBitmap(view, w / 2, 0, w / 2, h / 4), Color.WHITE) > 0);
        assertEquals("no scale", 0, count(Bitmap.createBitmap(view, 0, h * 3 / 4, w / 2, h / 4), Color.WHITE));
        // With UK units chosen, a bar up to a third of the view's width is labelled in yards.
        assertTrue(Scale.bar(screen.planView.pos2pixsf, w / 3.0).label.endsWith("yd"));

        fix("boatA", 51.5, -0.119);   // all visible: the newest point sits on the right margin
        green = pixels(Color.GREEN);
        model().setBooleanValue(DataModelMgr.E_DT_SHOW_NAME, true);
        backFromSettings();
        // The label must show at least nine tenths of its earlier pixels, so it is not clipped at
        // the edge; with name at 200 the bound is 180 in integer arithmetic.
        assertTrue("name whole at the right edge", pixels(Color.GREEN) - green > name * 9 / 10);
    }

    @Test
    public void limitsFollowTheChosenPlotOrStay() throws Exception {
        start();
        // At most two points are kept for each name, so three fixes of boatB leave two.
        model().setStringValue(DataModelMgr.E_DT_MAX_POS, "2");
        fix("boatA", 51.5);
        fix("boatB", 51.5001);
        fix("boatB", 51.5002);
        fix("boatB", 51.5003);
        assertEquals(2, cache("boatB").getNumCoordinates());
        model().setBooleanValue(DataModelMgr.E_DT_ALL_VISIBLE, false);
        // Following boatB, the chosen data name, its point about 0.1 degree north shows in cyan
        // while boatA is out of view and no green remains.
        model().setBooleanValue(DataModelMgr.E_DT_FOLLOW_PLOT, true);
        model().setStringValue(DataModelMgr.E_DT_DATA_NAME, "boatB");
        backFromSettings();
        fix("boatB", 51.6);
        assertTrue(pixels(Color.CYAN) > 0);
        assertEquals(0, pixels(Color.GREEN));

        model().setBooleanValue(DataModelMgr.E_DT_FOLLOW_PLOT, false);
        model().setBooleanValue(DataModelMgr.E_DT_ALL_VISIBLE, true);
        backFromSettings();
        // With all plots visible again, both colours show.
        assertTrue(pixels(Color.CYAN) > 0 && pixels(Color.GREEN) > 0);

        model().setBooleanValue(DataModelMgr.E_DT_ALL_VISIBLE, false);
        model().setBooleanValue(DataModelMgr.E_DT_STATIC, true);
        backFromSettings();
        // With a static view, the corner and scale must not move at all (delta 0) after a fix
        // further north, so that fix falls outside and fewer cyan pixels remain.
        double x = screen.planView.vblhc.x, scale = screen.planView.pos2pixsf;
        int cyan = pixels(Color.CYAN);
        fix("boatB", 51.7);
        assertEquals(x, screen.planView.vblhc.x, 0);
        assertEquals(scale, screen.planView.pos2pixsf, 0);
        assertTrue("the newest point is out of view", pixels(Color.CYAN) < cyan);
    }
}
