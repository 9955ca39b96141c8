package com.jalleza.tcpplanview;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;

//==============================================================================
// First/main app screen...
//==============================================================================
public class DataScreen extends Screen {
    //----------------------------------------------------------------------------------------
    // Instance variables
    //----------------------------------------------------------------------------------------
    PlanView planView = null;

    //----------------------------------------------------------------------------------------
    // Activity lifecycle methods...
    //----------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // onCreate
    // ---------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before DataModelMgr.getInstance, whose constructor names the key/value store
        // after the app.
        AndroidUtils.getInstance().setAppName("TCPPlanview");

        // Get required (otherwise denied) permissions
        AndroidUtils.getInstance().requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        AndroidUtils.getInstance().requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        AndroidUtils.getInstance().requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AndroidUtils.getInstance().requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

        // The first call builds the model, loading stored values and reading string resources
        // through the current activity.
        DataModelMgr dmm = DataModelMgr.getInstance();
        PositionSimulator ps = PositionSimulator.getInstance();
        DataScreenCache dsc;

        // Set up TCP client socket and point it to the address and port
        // specified in the settings.
        dsc = DataScreenCache.getInstance();
        // The client is built from the stored send address and port even when sending is off.
        // setStringValue repoints it later when sending is enabled.
        dsc.tcpClientDelegate = new TCPClient(dmm.getTCPAddress(),Maths.s2i(dmm.getTCPPort(), false));

        // Provide the data manager for access to the stored values.
        ValueListAdapter.dataDelegate = dmm;

        // Create a new server socket to listen for incoming connections on the specified port.
        TCPServer tcps = TCPServer.getInstance(Maths.s2i(dmm.getStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT), false), Maths.s2i(dmm.getStringValue(DataModelMgr.E_DT_MAX_PKT_LEN), false));

        // Set the data delegate that will receive data received on this connection
        tcps.dataReceivedDelegate = DataScreenCache.getInstance();

        // Register network connection notifications with the data manager...
        NetworkMgr.getInstance(dmm, false).register(this);

        // Set up an exit app delegate so the data manager has a cleanup routine.
        AndroidUtils.getInstance().exitAppDelegate = dmm;

        // Set simulator heading and speed from the stored values
        ps.setHeading(Maths.s2d(dmm.getStringValue(DataModelMgr.E_DT_SIM_HDG), false));
        // The delegate is set before start so that the very first simulated positions reach the
        // cache.
        ps.setSpeed(Maths.s2d(dmm.getStringValue(DataModelMgr.E_DT_SIM_SPEED), false));
        ps.delegate = DataScreenCache.getInstance(); // Cache receives the simulated positions
        // The simulator resumes only if it was left on in the stored settings.
        if (dmm.getBooleanValue(DataModelMgr.E_DT_SIM)) ps.start();

        // Set the texts used by the TCP client and server
        TCPClient.setText(this.getResources().getString(R.string.log_tcp_write_error));
        // The TCP classes hold these texts statically, so setting them once here serves every
        // instance.
        TCPServer.setText(this.getResources().getString(R.string.remove_server),
                this.getResources().getString(R.string.remove_connection),
                this.getResources().getString(R.string.open_socket),
                this.getResources().getString(R.string.close_socket));

        // Set the dimensions to be used for the ValueScreen and the texts, so we only have to retrieve them once
        ValueScreen.setDims(this.getResources().getDimension(R.dimen.vs_value_text_size), this.getResources().getDimensionPixelSize(R.dimen.vs_value_x_margin), this.getResources().getDimensionPixelSize(R.dimen.vs_value_y_margin), this.getResources().getDimensionPixelSize(R.dimen.vs_list_height));
        ValueScreen.setText(this.getResources().getString(R.string.edit), this.getResources().getString(R.string.exit), this.getResources().getString(R.string.invalid_value));
        ValueScreen.setIcons(this.getResources().getDrawable(R.mipmap.ic_action_edit), this.getResources().getDrawable(R.mipmap.ic_action_done), this.getResources().getDrawable(R.mipmap.ic_action_delete));

        // Set the dimensions used in Scale
        Scale.setDims(this.getResources().getDimension(R.dimen.scale_text_size), this.getResources().getDimensionPixelSize(R.dimen.scale_margin));

        // planView is created here. onStart, configurePlanview and the clear menu item all rely on
        // it being non-null.
        createScreen();

        // Do not allow screen to dim when operating
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // ---------------------------------------------------------------------------------------
    // onCreateOptionsMenu
    // The system calls this only when creating the options menu for the first time.
    // If you want the menu to change, override onPrepareOptionsMenu().
    // ---------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Create options menu from resource...
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_data_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // ---------------------------------------------------------------------------------------
    // onOptionsItemSelected
    // Called whenever an item in your options menu is selected.
    // ---------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Settings and exit return true. The other items fall through to the default handling
        // below.
        final int menuId = item.getItemId();

        if (menuId == R.id.settings) {
            startActivity(new Intent(this, SettingsScreen.class));
            return true;
        }
        else if (menuId == R.id.clear) {
            planView.clear();
        }
        else if (menuId == R.id.screenshot) {
            // The screenshot path uses a "png" extension.
            String fileName = AndroidUtils.getInstance().getDataFilePath("png");

            // Save screenshot...
            if (AndroidUtils.getInstance().saveScreenshot(getWindow().getDecorView().getRootView(), fileName)) {
                String msg = getResources().getString(R.string.screenshot_saved) + " " + fileName;
                AndroidUtils.getInstance().displayAlertMsg(msg, false);

            } else AndroidUtils.getInstance().displayAlertMsg(getResources().getString(R.string.screenshot_err), true);
        }
        else if (menuId == R.id.exit) {
            // exitApp runs before finish while this activity is still alive.
            exitApp();
            finish();
            return true;
        }

        // Android's default handling of any non-intercepted selected items...
        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------------------------------------
    // onStart
    // Note that this will be called when the display returns from the Settings screen.
    // ---------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        // This runs again on return from the settings screen. Settings are reapplied and the plots
        // re-added each time, so edits made there show up at once.
        super.onStart();

        // Configure the plan view...
        configurePlanview();

        // Put the plots into the plan view...
        DataScreenCache.getInstance().addPlots(planView);

        // If necessary, update the scale etc. to show the last plotted position...
        planView.showLastPoint();
    }

    // ---------------------------------------------------------------------------------------
    // onStop
    // ---------------------------------------------------------------------------------------
    @Override
    protected void onStop() {
        // The view limits are captured and saved on every stop, before super.onStop, so they
        // survive the activity being destroyed.
        DataModelMgr dmm = DataModelMgr.getInstance();

        // Preserve app state...
        dmm.setPlanviewValues(this);
        // Save any values changed...
        dmm.saveValues();

        super.onStop();
    }

    //----------------------------------------------------------------------------------------
    // Private methods
    //----------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // configurePlanview
    // ---------------------------------------------------------------------------------------
    private void configurePlanview() {
        // If neither symbol flag is YES, the plan view keeps its current symbol. The limits type
        // below is treated the same way.
        DataModelMgr dmm = DataModelMgr.getInstance();

        // Plot symbol type...
        if (dmm.getBooleanValue(DataModelMgr.E_DT_SYM_CROSS)) planView.setSymbolType(null, GUIUtils.Symbol.CROSS);
        else if (dmm.getBooleanValue(DataModelMgr.E_DT_SYM_DOT)) planView.setSymbolType(null, GUIUtils.Symbol.DOT);

        // Limits...
        double blhcx, blhcy, rot, sf;

        sf = Maths.s2d(dmm.getStringValue(DataModelMgr.E_DT_SCALE_FACTOR), false);
        // Stored limits are applied only for a positive scale factor. The default "0.0" leaves the
        // plan view's own limits in place.
        if (sf > 0) {
            blhcx = Maths.s2d(dmm.getStringValue(DataModelMgr.E_DT_BLHCX), false);
            blhcy = Maths.s2d(dmm.getStringValue(DataModelMgr.E_DT_BLHCY), false);
            rot = Maths.s2d(dmm.getStringValue(DataModelMgr.E_DT_ROTATION), false);
            planView.setLimits(blhcx, blhcy, rot, sf);
        }

        // Limits type...
        if (dmm.getBooleanValue(DataModelMgr.E_DT_ALL_VISIBLE)) planView.setLimitsType(PlanView.LimitsType.ALL_VISIBLE);
        else if (dmm.getBooleanValue(DataModelMgr.E_DT_FOLLOW_PLOT)) planView.setLimitsType(PlanView.LimitsType.FOLLOW_PLOT);
        else if (dmm.getBooleanValue(DataModelMgr.E_DT_STATIC)) planView.setLimitsType(PlanView.LimitsType.NONE);

        // Other stuff...
        planView.setLimitsPlotName(dmm.getStringValue(DataModelMgr.E_DT_DATA_NAME));
        planView.showDataName(dmm.getBooleanValue(DataModelMgr.E_DT_SHOW_NAME));
        planView.showZ(dmm.getBooleanValue(DataModelMgr.E_DT_SHOW_ALT));
        planView.showScale(dmm.getBooleanValue(DataModelMgr.E_DT_SHOW_SCALE));
        planView.showNorthSign(dmm.getBooleanValue(DataModelMgr.E_DT_SHOW_NORTHSIGN));
        planView.setDistanceUnitType(dmm.getDistanceUnitType());
        // Both the plan view and the static Scale need the same unit, or the scale bar would
        // disagree with the plot.
        Scale.setDistanceUnitType(dmm.getDistanceUnitType());
    }

    // ---------------------------------------------------------------------------------------
    // createScreen
    // ---------------------------------------------------------------------------------------
    private void createScreen() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);

        // Simple plotting screen...
        planView = new PlanView(this, true);
        // The plan view fills the whole vertical layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        planView.setLayoutParams(layoutParams);
        layout.addView(planView);
        // Set strings to be plotted when no data present and for scale factor changing
        planView.setText(this.getResources().getString(R.string.changing_scale), this.getResources().getString(R.string.no_data));

        // Set layout as the current content for the UI...
        setContentView(layout);
    }
}
