/*
 * Keeps every app setting as a string in arrays indexed by the E_DT_ constants, backed by a
 * KeyValueMgr store. The constructor loads each value (the most recent stored one, or a default
 * that is then written to the store) and registers the editing rules for the editable types.
 * Callers read and write values through the get/set methods; saveValues writes back only entries
 * flagged as changed. Booleans are held as the "YES"/"NO" strings. Several setters also act on
 * other components: listen settings recreate the TCP server, send settings repoint the TCP client,
 * simulator settings drive PositionSimulator, and unit flags push the distance unit to the plan
 * view and Scale.
 */
package com.jalleza.tcpplanview;

import android.content.res.Resources;

//==============================================================================
// Model class - manages values and their storage and conversions
//==============================================================================
public class DataModelMgr implements SettingsDataDelegate, ValueDataDelegate, NetworkDelegate, ExitAppDelegate {
    //----------------------------------------------------------------------------------------
    // Constants and enumerations
    //----------------------------------------------------------------------------------------
    static final int E_DT_TCP = 1;
    static final int E_DT_SIM = 2;
    /**
     * The listen address is the only type with no storage key; loadValues gives it a null key and
     * a display text instead.
     */
    static final int E_DT_TCP_LISTEN_ADDR = 3;
    static final int E_DT_TCP_LISTEN_PORT = 4;
    static final int E_DT_SIM_HDG = 5;
    static final int E_DT_SIM_SPEED = 6;
    static final int E_DT_MAX_PKT_LEN = 7;
    static final int E_DT_DATA_NAME_TAG = 8;
    static final int E_DT_GEOG = 9;
    static final int E_DT_GRID = 10;
    static final int E_DT_LAT_TAG = 11;
    static final int E_DT_LON_TAG = 12;
    static final int E_DT_E_TAG = 13;
    static final int E_DT_N_TAG = 14;
    static final int E_DT_ALT_TAG = 15;
    static final int E_DT_SYM_CROSS = 16;
    static final int E_DT_SYM_DOT = 17;
    static final int E_DT_BLHCX = 18;
    static final int E_DT_BLHCY = 19;
    static final int E_DT_ROTATION = 20;
    static final int E_DT_SCALE_FACTOR = 21;
    static final int E_DT_ALL_VISIBLE = 22;
    static final int E_DT_FOLLOW_PLOT = 23;
    static final int E_DT_STATIC = 24;
    static final int E_DT_DATA_NAME = 25;
    static final int E_DT_MAX_POS = 26;
    static final int E_DT_SHOW_NAME = 27;
    static final int E_DT_SHOW_ALT = 28;
    static final int E_DT_SHOW_SCALE = 29;
    static final int E_DT_SHOW_NORTHSIGN = 30;
    static final int E_DT_METRIC_UNITS = 31;
    static final int E_DT_US_UNITS = 32;
    static final int E_DT_UK_UNITS = 33;
    static final int E_DT_SEND_DATA = 34;
    static final int E_DT_TCP_SEND_ADDR = 35;
    static final int E_DT_TCP_SEND_PORT = 36;
    /**
     * One more than the highest constant, so each constant indexes the arrays directly and slot 0
     * is never loaded or saved.
     */
    static final int E_DT_NR_OF_TYPES = E_DT_TCP_SEND_PORT + 1;

    /**
     * Passed to KeyValueMgr as its second constructor argument.
     */
    private static final int E_MAX_NR_OF_SINGLE_KEY_VALUES = 10;

    //----------------------------------------------------------------------------------------
    // Class variables
    //----------------------------------------------------------------------------------------
    private static DataModelMgr instance;

    //----------------------------------------------------------------------------------------
    // Instance variables
    //----------------------------------------------------------------------------------------
    private int singleKeyValueType = 0;
    /**
     * Storage key for each value type, filled by loadValue, or null for the listen address.
     */
    private String[] keys = new String[E_DT_NR_OF_TYPES];
    /**
     * Current value of each type as a string; getBooleanValue compares these against yes.
     */
    private String[] keyValues = new String[E_DT_NR_OF_TYPES];
    /**
     * Set by the setters and cleared by loadValue and saveValues, so only edited values are
     * written back.
     */
    private boolean[] keyValueChanged = new boolean[E_DT_NR_OF_TYPES];
    /**
     * Boolean settings are stored as exactly these strings; any other text reads as false.
     */
    private String yes = "YES";
    private String no = "NO";
    private KeyValueMgr kvm = null;
    private ValueTypeCache valueTypeCache = null;
    /**
     * When set, the six tag types list these entries instead of their stored history.
     */
    private String[] dataTags = null;
    /**
     * When set, the data name type lists these entries instead of its stored history.
     */
    private String[] dataNames = null;

    //----------------------------------------------------------------------------------------
    // Private methods
    //----------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------------------------
    private DataModelMgr() {
        // The store must exist before loadValues, which reads and seeds it.
        kvm = new KeyValueMgr(AndroidUtils.getInstance().getAppName(), E_MAX_NR_OF_SINGLE_KEY_VALUES);
        loadValues();
        // 14 is the number of types registered in loadValueTypes.
        valueTypeCache = new ValueTypeCache(14);
        loadValueTypes();
    }

    // ---------------------------------------------------------------------------------------
    // setDataTags
    // ---------------------------------------------------------------------------------------
    synchronized void setDataTags(String[] tags) {
        // Only the first non-null array is kept; later calls are ignored, and passing null leaves
        // it open for a later call.
        if (dataTags == null) {
            dataTags = tags;
        }
    }

    // ---------------------------------------------------------------------------------------
    // setDataNames
    // ---------------------------------------------------------------------------------------
    synchronized void setDataNames(String[] names) {
        // Unlike setDataTags, each call replaces the array, and null makes the data name list fall
        // back to stored history.
        dataNames = names;
    }

    // ---------------------------------------------------------------------------------------
    // loadValue
    // ---------------------------------------------------------------------------------------
    private void loadValue(int valueType, String key, String defaultValue) {
        // Returns null when nothing is stored under the key, which selects the default branch
        // below.
        String value = kvm.getMostRecentValueForKey(key);

        keys[valueType] = key;
        // A freshly loaded value is never counted as changed, so saveValues skips it until a
        // setter touches it.
        keyValueChanged[valueType] = false;

        // On a first run the default is both used and written into the store under the key.
        if (value == null) {
            keyValues[valueType] = defaultValue;
            kvm.setValueForKey(key, defaultValue, 0, false);
        } else keyValues[valueType] = value;
    }

    // ---------------------------------------------------------------------------------------
    // loadValueTypes
    // ---------------------------------------------------------------------------------------
    private synchronized void loadValueTypes() {
        // Needs the activity from AndroidUtils to exist already, since the prompt texts come from
        // its resources.
        Resources res = AndroidUtils.getInstance().getActivity().getResources();
        String st = res.getString(R.string.choose_value);

        // Port range 0 to 65535; the send port at the end of the list uses the same range.
        valueTypeCache.addIntegerValueType(E_DT_TCP_LISTEN_PORT, res.getString(R.string.enter_tcp_port), st, false, 0, 65535);
        // Heading accepts -360 to 360, the same range used for rotation.
        valueTypeCache.addDoubleValueType(E_DT_SIM_HDG, res.getString(R.string.enter_sim_hdg), st, true, -360, 360);
        valueTypeCache.addDoubleValueType(E_DT_SIM_SPEED, res.getString(R.string.enter_sim_speed), st, false, 0, 1000);
        valueTypeCache.addStringValueType(E_DT_DATA_NAME_TAG, res.getString(R.string.enter_data_name_tag), st, false);
        valueTypeCache.addStringValueType(E_DT_LAT_TAG, res.getString(R.string.enter_lat_tag), st, false);
        valueTypeCache.addStringValueType(E_DT_LON_TAG, res.getString(R.string.enter_lon_tag), st, false);
        valueTypeCache.addStringValueType(E_DT_E_TAG, res.getString(R.string.enter_e_tag), st, false);
        valueTypeCache.addStringValueType(E_DT_N_TAG, res.getString(R.string.enter_n_tag), st, false);
        valueTypeCache.addStringValueType(E_DT_ALT_TAG, res.getString(R.string.enter_alt_tag), st, false);
        valueTypeCache.addDoubleValueType(E_DT_ROTATION, res.getString(R.string.enter_rotation), st, true, -360, 360);
        valueTypeCache.addStringValueType(E_DT_DATA_NAME, res.getString(R.string.enter_data_name), st, false);
        // The number of kept positions is limited to 1 through 250.
        valueTypeCache.addIntegerValueType(E_DT_MAX_POS, res.getString(R.string.enter_max_pos), st, false, 1, 250);
        valueTypeCache.addStringValueType(E_DT_TCP_SEND_ADDR, res.getString(R.string.enter_tcp_addr), st, true);
        valueTypeCache.addIntegerValueType(E_DT_TCP_SEND_PORT, res.getString(R.string.enter_tcp_port), st, false, 0, 65535);

    }

    // ---------------------------------------------------------------------------------------
    // loadValues
    // ---------------------------------------------------------------------------------------
    private synchronized void loadValues() {
        Resources res = AndroidUtils.getInstance().getActivity().getResources();

        // The listen address is not persisted: it shows the "none" text until
        // onConnectionNotification sets the device IP address.
        keys[E_DT_TCP_LISTEN_ADDR] = null;
        keyValueChanged[E_DT_TCP_LISTEN_ADDR] = false;
        keyValues[E_DT_TCP_LISTEN_ADDR] = res.getString(R.string.none);
        loadValue(E_DT_TCP, "TCPI", yes);
        loadValue(E_DT_SIM, "SIMI", no);
        // Listen and send ports both default to 8093.
        loadValue(E_DT_TCP_LISTEN_PORT, "TCLP", "8093");
        loadValue(E_DT_SIM_HDG, "SIMH", "0.0");
        loadValue(E_DT_SIM_SPEED, "SIMS", "1.0");
        loadValue(E_DT_MAX_PKT_LEN, "MPKL", "10000");
        loadValue(E_DT_GEOG, "GEOG", yes);
        loadValue(E_DT_GRID, "GRID", no);
        loadValue(E_DT_DATA_NAME_TAG, "DANT", "");
        loadValue(E_DT_LAT_TAG, "LATG", "");
        loadValue(E_DT_LON_TAG, "LOTG", "");
        loadValue(E_DT_E_TAG, "EATG", "");
        loadValue(E_DT_N_TAG, "NOTG", "");
        loadValue(E_DT_ALT_TAG, "ALTG", "");
        loadValue(E_DT_SYM_CROSS, "TSCR", yes);
        loadValue(E_DT_SYM_DOT, "TSDT", no);
        loadValue(E_DT_BLHCX, "BLHX", "0.0");
        loadValue(E_DT_BLHCY, "BLHY", "0.0");
        loadValue(E_DT_ROTATION, "ROTA", "0.0");
        // A default scale factor of 0.0 makes configurePlanview in DataScreen skip setLimits,
        // because it only applies stored limits when the factor is above 0.
        loadValue(E_DT_SCALE_FACTOR, "SCFA", "0.0");
        loadValue(E_DT_ALL_VISIBLE, "ALLV", yes);
        loadValue(E_DT_FOLLOW_PLOT, "FOTK", no);
        // Keys are four-character strings and do not always match the type name, as here; keep
        // them unchanged or stored values will no longer be found.
        loadValue(E_DT_STATIC, "FONO", no);
        loadValue(E_DT_DATA_NAME, "DANM", "");
        loadValue(E_DT_MAX_POS, "MAXP", "10");
        loadValue(E_DT_SHOW_NAME, "SHNM", yes);
        loadValue(E_DT_SHOW_ALT, "SHAL", no);
        loadValue(E_DT_SHOW_SCALE, "SHSC", yes);
        loadValue(E_DT_SHOW_NORTHSIGN, "SHNS", no);
        // By default only the metric flag is yes, so getDistanceUnitType returns METRIC.
        loadValue(E_DT_METRIC_UNITS, "MEUN", yes);
        loadValue(E_DT_US_UNITS, "USUN", no);
        loadValue(E_DT_UK_UNITS, "UKUN", no);
        loadValue(E_DT_SEND_DATA, "SNDD", no);
        loadValue(E_DT_TCP_SEND_ADDR, "TCSA", "192.168.1.1");
        loadValue(E_DT_TCP_SEND_PORT, "TCSP", "8093");
    }

    // ---------------------------------------------------------------------------------------
    // saveValues
    // ---------------------------------------------------------------------------------------
    synchronized void saveValues() {
        int i;

        // Starts at E_DT_TCP (1), skipping the unused slot 0.
        for (i = E_DT_TCP; i < E_DT_NR_OF_TYPES; i++) {
            if (keyValueChanged[i]) {
                // Writes the current value with the argument 1 and with whether the store already
                // holds that exact value.
                kvm.setValueForKey(keys[i], keyValues[i], 1, kvm.valueExists(keys[i], keyValues[i]));
                // Clearing the flag makes a second saveValues with no edits in between write
                // nothing.
                keyValueChanged[i] = false;
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // setPlanviewValues
    // ---------------------------------------------------------------------------------------
    void setPlanviewValues(DataScreen ds) {
        // Any missing link (screen, plan view or its corner vector) skips the whole update,
        // leaving the stored view values as they were.
        if ((ds != null) && (ds.planView != null) && (ds.planView.vblhc != null)) {
            // Stores the current bottom-left corner and scale factor as strings so
            // configurePlanview can restore the same view on the next start.
            setStringValue(E_DT_BLHCX, Maths.d2s(ds.planView.vblhc.x));
            setStringValue(E_DT_BLHCY, Maths.d2s(ds.planView.vblhc.y));
            setStringValue(E_DT_SCALE_FACTOR, Maths.d2s(ds.planView.pos2pixsf));
        }
    }

    // ---------------------------------------------------------------------------------------
    // valueIsDataTag
    // ---------------------------------------------------------------------------------------
    private boolean valueIsDataTag(int valueType) {
        // The six column-tag types whose value lists may come from dataTags.
        return (valueType == E_DT_DATA_NAME_TAG
                || valueType == E_DT_LAT_TAG
                || valueType == E_DT_LON_TAG
                || valueType == E_DT_E_TAG
                || valueType == E_DT_N_TAG
                || valueType == E_DT_ALT_TAG);
    }

    //----------------------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------
    // setValueId
    // ---------------------------------------------------------------------------------------
    public void setValueId(int id) {
        // Stores the id without checking it against the E_DT_ range.
        singleKeyValueType = id;
    }

    // ---------------------------------------------------------------------------------------
    // getValueId
    // ---------------------------------------------------------------------------------------
    public int getValueId() {
        return singleKeyValueType;
    }

    // ---------------------------------------------------------------------------------------
    // getStringValue
    // ---------------------------------------------------------------------------------------
    public String getStringValue(int valueType) {
        // No bounds check: valueType must be a valid index, and slot 0 returns null.
        return keyValues[valueType];
    }

    // ---------------------------------------------------------------------------------------
    // setStringValue
    // ---------------------------------------------------------------------------------------
    public void setStringValue(int valueType, String value) {
        // A null value, or one equal to the current value, does nothing: no changed flag and no
        // side effects.
        if ((value != null) && ((keyValues[valueType] == null) || (keyValues[valueType].compareTo(value) != 0))) {
            // The old server is deleted before the new value is stored, so the port read here is
            // still the previous one.
            if ((valueType == E_DT_TCP_LISTEN_ADDR) || (valueType == E_DT_TCP_LISTEN_PORT)) {
                // Delete any existing server socket
                TCPServer.deleteInstance(Maths.s2i(getStringValue(E_DT_TCP_LISTEN_PORT), false));
            }
            keyValues[valueType] = value;
            // Marks the value so saveValues writes it; for the listen address, whose key is null,
            // the flag is set all the same.
            keyValueChanged[valueType] = true;
            if ((valueType == E_DT_TCP_LISTEN_ADDR) || (valueType == E_DT_TCP_LISTEN_PORT)) {
                // Create a new server socket to listen for incoming connections on the specified
                // port, while TCP input is on.
                if (getBooleanValue(E_DT_TCP) && NetworkMgr.getInstance(this, false).connectionType != NetworkMgr.eNetworkConType.E_NCT_NONE) {
                    // Reads the port again after the update, so the new server uses the new port
                    // and the stored maximum packet length.
                    TCPServer.getInstance(Maths.s2i(getStringValue(E_DT_TCP_LISTEN_PORT), false), Maths.s2i(getStringValue(E_DT_MAX_PKT_LEN), false));
                }

            } else if (((valueType == E_DT_TCP_SEND_ADDR) || (valueType == E_DT_TCP_SEND_PORT)) && (getBooleanValue(E_DT_SEND_DATA))) {
                // Sending data via TCP. Point the TCP client at the
                // specified address and port.
                DataScreenCache dsc = DataScreenCache.getInstance();

                // The client may not exist yet; then only the stored value changes and the client
                // picks it up when created from these values.
                if (dsc.tcpClientDelegate != null) {
                    // The client is repointed only while sending is on, because of the condition
                    // on the branch above.
                    dsc.tcpClientDelegate.setAddressAndPort(getStringValue(E_DT_TCP_SEND_ADDR), Maths.s2i(getStringValue(E_DT_TCP_SEND_PORT), false), true);
                }

            } else if (valueType == E_DT_SIM_HDG) PositionSimulator.getInstance().setHeading(Maths.s2d(getStringValue(valueType), false));
            else if (valueType == E_DT_SIM_SPEED) PositionSimulator.getInstance().setSpeed(Maths.s2d(getStringValue(valueType), false));
        }
    }

    // ---------------------------------------------------------------------------------------
    // getBooleanValue
    // ---------------------------------------------------------------------------------------
    public boolean getBooleanValue(int valueType) {
        // Exact comparison with "YES", so "yes" or "Y" read as false; a null value here throws.
        return (keyValues[valueType].compareTo(yes) == 0);
    }

    // ---------------------------------------------------------------------------------------
    // setBooleanValue
    // ---------------------------------------------------------------------------------------
    public void setBooleanValue(int valueType, boolean value) {
        // Unlike setStringValue, this always marks the value changed and runs the side effects,
        // even when the value is unchanged.
        keyValues[valueType] = (value ? yes : no);
        keyValueChanged[valueType] = true;
        if (valueType == E_DT_TCP) {
            if (getBooleanValue(valueType)) {
                // Turning TCP input on creates the server from the stored listen port and maximum
                // packet length, without the network check used in setStringValue.
                TCPServer.getInstance(Maths.s2i(getStringValue(E_DT_TCP_LISTEN_PORT), false), Maths.s2i(getStringValue(E_DT_MAX_PKT_LEN), false));
            } else {
                // Delete any existing server socket
                TCPServer.deleteInstance(Maths.s2i(getStringValue(E_DT_TCP_LISTEN_PORT), false));
            }

        } else if (valueType == E_DT_SIM) {
            // Turning simulation on seeds the simulator from the last real position, if one
            // exists, before starting it.
            if (getBooleanValue(valueType)) {
                Coordinate vlast = DataScreenCache.getInstance().getLastUTMPosition();
                double lon, lat;

                // Set the position simulator initial position from the
                // last real position, if there is one.
                if (vlast != null) {
                    // The last position is in UTM; converted to geographic, x is longitude and y
                    // is latitude, so setPosition gets them as lat then lon.
                    Coordinate vll = Geodetic.UTMToGeog(vlast.x, vlast.y);

                    // If the conversion fails, the simulator starts from whatever position it
                    // already had.
                    if (vll != null) {
                        lon = vll.x;
                        lat = vll.y;
                        PositionSimulator.getInstance().setPosition(lat, lon);
                    }
                }

                // Start the position simulator...
                PositionSimulator.getInstance().start();

            } else {
                // Turning simulation off only stops the simulator; its position and settings are
                // kept.
                PositionSimulator.getInstance().stop();
            }
        } else if ((valueType == E_DT_METRIC_UNITS)
                || (valueType == E_DT_US_UNITS)
                || (valueType == E_DT_UK_UNITS)) {
            // Only setting a unit flag to yes updates the display. The other flags are left as
            // they are, so the unit shown follows the precedence in getDistanceUnitType.
            if (value) {
                // The plan view is updated directly only when the current activity is DataScreen;
                // Scale is updated in every case.
                if (AndroidUtils.getInstance().getActivity() instanceof DataScreen) {
                    DataScreen ds = (DataScreen) AndroidUtils.getInstance().getActivity();

                    if (ds.planView != null) {
                        ds.planView.setDistanceUnitType(getDistanceUnitType());
                    }
                }
                Scale.setDistanceUnitType(getDistanceUnitType());
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // getDistanceUnitType
    // ---------------------------------------------------------------------------------------
    synchronized public Units.DistanceUnit getDistanceUnitType() {
        // The flags are checked in order metric, US, UK, and the first yes wins. For example,
        // metric NO, US YES and UK YES gives USA; all NO gives NONE.
        Units.DistanceUnit type = Units.DistanceUnit.NONE;

        if (getBooleanValue(E_DT_METRIC_UNITS)) {
            type = Units.DistanceUnit.METRIC;

        } else if (getBooleanValue(E_DT_US_UNITS)) {
            type = Units.DistanceUnit.USA;

        } else if (getBooleanValue(E_DT_UK_UNITS)) {
            type = Units.DistanceUnit.UK;
        }
        return type;
    }

    // ---------------------------------------------------------------------------------------
    // getLogDataToFile
    // ---------------------------------------------------------------------------------------
    synchronized public boolean getLogDataToFile() {
        // Always false; no flag here enables file logging.
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // getTCPSendData
    // ---------------------------------------------------------------------------------------
    synchronized public boolean getTCPSendData() {
        return getBooleanValue(E_DT_SEND_DATA);
    }

    // ---------------------------------------------------------------------------------------
    // getTCPAddress
    // ---------------------------------------------------------------------------------------
    synchronized public String getTCPAddress() {
        return getStringValue(E_DT_TCP_SEND_ADDR);
    }

    // ---------------------------------------------------------------------------------------
    // getTCPPort
    // ---------------------------------------------------------------------------------------
    synchronized public String getTCPPort() {
        return getStringValue(E_DT_TCP_SEND_PORT);
    }

    // ---------------------------------------------------------------------------------------
    // getNumberOfValues
    // ---------------------------------------------------------------------------------------
    public synchronized int getNumberOfValues(int valueType) {
        // For example, with five supplied tags any tag type reports 5, whatever is in the store;
        // without them the count comes from the key's stored history.
        if ((dataTags != null) && valueIsDataTag(valueType)) return dataTags.length;
        if ((dataNames != null) && (valueType == E_DT_DATA_NAME)) return dataNames.length;
        else return kvm.getNumberOfValues(keys[valueType]);
    }

    // ---------------------------------------------------------------------------------------
    // getValueAtIndex
    // ---------------------------------------------------------------------------------------
    public synchronized String getValueAtIndex(int valueType, int index) {
        String value = null;

        if ((dataTags != null) && valueIsDataTag(valueType)) {
            // An index at or past the end yields null; a negative index throws.
            if (index < dataTags.length) value = dataTags[index];

        } else if ((dataNames != null) && (valueType == E_DT_DATA_NAME)) {
            if (index < dataNames.length) value = dataNames[index];

        } else {
            // All other types read the stored history for their key; the listen address has a null
            // key.
            value = kvm.getValueForKeyAtIndex(keys[valueType], index);
        }
        return value;
    }

    // ---------------------------------------------------------------------------------------
    // valueAtIndexCanBeDeleted
    // ---------------------------------------------------------------------------------------
    public boolean valueAtIndexCanBeDeleted(int valueType) {
        // Only values listed from the store can be deleted; entries from the supplied tag or name
        // arrays cannot.
        return ((dataTags == null || !valueIsDataTag(valueType))) && ((dataNames == null || (valueType != E_DT_DATA_NAME)));
    }

    // ---------------------------------------------------------------------------------------
    // deleteValueAtIndex
    // ---------------------------------------------------------------------------------------
    public synchronized boolean deleteValueAtIndex(int valueType, int index) {
        // Returns false without touching the store when the list comes from a supplied array.
        return (valueAtIndexCanBeDeleted(valueType) ? kvm.delValueForKeyAtIndex(keys[valueType], index) : false);
    }

    // ---------------------------------------------------------------------------------------
    // getValueTypeCache
    // ---------------------------------------------------------------------------------------
    public ValueTypeCache getValueTypeCache() {
        return valueTypeCache;
    }

    //----------------------------------------------------------------------------------------
    // Class (static) methods
    //----------------------------------------------------------------------------------------
    static synchronized DataModelMgr getInstance() {
        // Created on the first call; the synchronized method keeps two threads from creating two
        // instances. The constructor needs the activity, so the first call must come after it
        // exists.
        if (instance == null) instance = new DataModelMgr();
        return instance;
    }

    //----------------------------------------------------------------------------------------
    // Network interface delegate methods
    //----------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // onConnectionNotification
    // This is a notification from the NetworkMgr that something has changed in the local network
    // interface related to the mobile device IP address. The listen address value is updated
    // accordingly.
    // ---------------------------------------------------------------------------------------
    public synchronized void onConnectionNotification() {
        NetworkMgr nm = NetworkMgr.getInstance(this, false);

        // A null or empty address shows the "none" text instead.
        if ((nm.IPAddress != null) && (nm.IPAddress.length() != 0)) {
            // Goes through setStringValue, so a changed address also deletes and, if allowed,
            // recreates the TCP server.
            setStringValue(E_DT_TCP_LISTEN_ADDR, nm.IPAddress);

        } else {
            setStringValue(E_DT_TCP_LISTEN_ADDR, AndroidUtils.getInstance().getActivity().getResources().getString(R.string.none));
        }
    }

    //----------------------------------------------------------------------------------------
    // Exit app delegate method
    //----------------------------------------------------------------------------------------
    public synchronized void appCleanup() {
        // The client is read from the cache before cleanup and closed only if one was created.
        DataScreenCache dsc = DataScreenCache.getInstance();

        // Stops every background source in turn: simulator, network notifications, server socket
        // and client socket.
        PositionSimulator.getInstance().stop();
        // Unregister network connection notifications...
        NetworkMgr.getInstance(this, false).unregister(AndroidUtils.getInstance().getActivity());
        // Delete any existing server socket
        TCPServer.deleteInstance(Maths.s2i(getStringValue(E_DT_TCP_LISTEN_PORT), false));
        // Close any existing client socket
        if (dsc.tcpClientDelegate != null) dsc.tcpClientDelegate.close();
        // Preserve app state...
        if (AndroidUtils.getInstance().getActivity() instanceof DataScreen) {
            // The view state is stored before saveValues so the current corner and scale are among
            // the values written.
            setPlanviewValues((DataScreen) AndroidUtils.getInstance().getActivity());
        }
        // Save any values changed...
        saveValues();
    }
}
