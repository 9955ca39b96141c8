/*
 * Tests position fixes received on the app's TCP listen port, the forwarding of received messages
 * to a configured peer, TCPClient used directly, and how the listen server follows network changes
 * and the TCP input switch. Messages are written with send(), and each test then waits with
 * waitFor() for the result in DataScreenCache, in a named CoordinateCache or in the latest toast
 * text. Local ServerSocket peers bind port 0 to get a free port and carry a 5 s timeout, so a
 * missing connection or line fails the test instead of hanging it. Network changes are simulated
 * by setting Robolectric's active network info and broadcasting CONNECTIVITY_ACTION.
 */
package com.jalleza.tcpplanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Fixes received over TCP, forwarding them, and following the network.
 */
public class TCPTest extends AppTestBase {
    static final String FIX_A = DataScreenTest.FIX;
    /**
     * A second boat, named boatB, given in JSON by latitude and longitude.
     */
    static final String FIX_B = "{\"name\":\"boatB\",\"latitude\":51.501,\"longitude\":-0.121}";

    @Test
    public void receivedFixesArePlottedByName() throws Exception {
        start();
        // both arrive before the UI thread runs: neither is lost
        send(8093, FIX_A);
        send(8093, FIX_B);
        // Waits until both names have a cache, whichever order the messages are handled in.
        waitFor(() -> cache("boatA") != null && cache("boatB") != null);
        Bitmap view = draw(screen.planView);
        // Each track is drawn in its own colour, so finding green and cyan pixels shows both boats
        // are on the plan view.
        assertTrue(count(view, Color.GREEN) > 0);
        assertTrue(count(view, Color.CYAN) > 0);
        // The first point of boatA keeps the z value of 12 that FIX_A carries.
        assertEquals(12.0, cache("boatA").getZ(0), 0);
        // boatB lies 111.25 m north and 69.3 m west of boatA: 131.1 m on the UTM grid
        assertEquals(131.1, Math.hypot(cache("boatB").getX(0) - cache("boatA").getX(0), cache("boatB").getY(0) - cache("boatA").getY(0)), 0.3);

        // A latitude that isn't a number is rejected with a toast, and boatA still has its single
        // point.
        send(8093, "<Fix><Name>boatA</Name><Latitude>abc</Latitude><Longitude>-0.12</Longitude></Fix>");
        waitFor(() -> "Problem with the data received".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, cache("boatA").getNumCoordinates());

        // Switching input from geographic to grid coordinates makes easting and northing become x
        // and y unchanged.
        model().setBooleanValue(DataModelMgr.E_DT_GEOG, false);
        model().setBooleanValue(DataModelMgr.E_DT_GRID, true);
        send(8093, "<Fix><Name>c</Name><Easting>500100</Easting><Northing>5700100</Northing></Fix>");
        waitFor(() -> "c".equals(DataScreenCache.getInstance().lastName));
        assertEquals(500100, cache("c").getX(0), 0);
        assertEquals(5700100, cache("c").getY(0), 0);
    }

    @Test
    public void messagesAreForwardedWhileSendDataIsOn() throws Exception {
        start();
        try (ServerSocket peer = new ServerSocket(0)) {
            peer.setSoTimeout(5000);
            // Sets the peer's address and port while send data is on; once the fix is handled, the
            // peer must get one connection.
            model().setBooleanValue(DataModelMgr.E_DT_SEND_DATA, true);
            model().setStringValue(DataModelMgr.E_DT_TCP_SEND_ADDR, "127.0.0.1");
            model().setStringValue(DataModelMgr.E_DT_TCP_SEND_PORT, "" + peer.getLocalPort());
            send(8093, FIX_A);
            waitFor(() -> DataScreenCache.getInstance().lastName != null);
            Socket in = peer.accept();
            in.setSoTimeout(5000);
            // The message is forwarded as one line, the same text that was received.
            assertEquals(FIX_A, new BufferedReader(new InputStreamReader(in.getInputStream())).readLine());

            // switched off, the next message closes the connection instead
            model().setBooleanValue(DataModelMgr.E_DT_SEND_DATA, false);
            send(8093, FIX_B);
            waitFor(() -> "boatB".equals(DataScreenCache.getInstance().lastName));
            // read() returning -1 means the peer saw the connection closed once forwarding was
            // off.
            assertEquals(-1, in.getInputStream().read());
        }
        // nothing listens at the peer's port any more
        model().setBooleanValue(DataModelMgr.E_DT_SEND_DATA, true);
        // The peer socket was closed at the end of the try block, so forwarding with send data
        // back on must fail with a toast.
        send(8093, FIX_A);
        waitFor(() -> "Problem writing data via TCP".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clientKeepsOrderAndReconnects() throws Exception {
        start();
        TCPClient client = new TCPClient();
        try (ServerSocket peer = new ServerSocket(0)) {
            peer.setSoTimeout(5000);
            // The client is aimed at the local peer; the third argument is passed as true.
            client.setAddressAndPort("127.0.0.1", peer.getLocalPort(), true);
            // two quick sends go on one connection, in order
            client.send("one");
            client.send("two");
            Socket in = peer.accept();
            in.setSoTimeout(5000);
            BufferedReader lines = new BufferedReader(new InputStreamReader(in.getInputStream()));
            assertEquals("one", lines.readLine());
            assertEquals("two", lines.readLine());

            // bytes sent after close() go on a new connection
            client.send(new byte[]{7});
            client.close();
            // The first byte on the new connection is 8, so whatever happened to byte 7, it wasn't
            // carried over after close().
            client.send(new byte[]{8});
            in = peer.accept();
            in.setSoTimeout(5000);
            assertEquals(8, in.getInputStream().read());

            // the peer drops it: a failed write shows the alert, and a later send reconnects
            in.close();
            // Writes to a socket the peer has closed can still succeed until the reset is noticed,
            // so sending is repeated until the failure toast appears.
            waitFor(() -> {
                client.send("lost");
                return "Problem writing data via TCP".equals(ShadowToast.getTextOfLatestToast());
            });
            client.send("three");
            in = peer.accept();
            in.setSoTimeout(5000);
            lines = new BufferedReader(new InputStreamReader(in.getInputStream()));
            // Any number of "lost" lines may arrive before "three" on the new connection; any
            // other line, or the end of the stream, fails the test.
            for (String line = lines.readLine(); !"three".equals(line); line = lines.readLine()) assertEquals("lost", line);
        }
    }

    void connectivity(boolean connected) {
        // CONNECTED and DISCONNECTED exist in both NetworkInfo.State and DetailedState, so valueOf
        // on the name maps one to the other.
        NetworkInfo.State state = (connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
        // The broadcast is delivered only once the main looper runs, so the helper idles it before
        // returning.
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void serverFollowsNetworkAndTCPInputSwitch() throws Exception {
        start();
        String address = model().getStringValue(DataModelMgr.E_DT_TCP_LISTEN_ADDR);
        // While connected, a real listen address is shown; losing the network sets it to "None",
        // and reconnecting restores the same address.
        assertNotEquals("None", address);
        connectivity(false);
        assertEquals("None", model().getStringValue(DataModelMgr.E_DT_TCP_LISTEN_ADDR));
        refused(8093);
        connectivity(true);
        assertEquals(address, model().getStringValue(DataModelMgr.E_DT_TCP_LISTEN_ADDR));
        send(8093, FIX_A);
        waitFor(() -> DataScreenCache.getInstance().lastName != null);

        try (ServerSocket taken = new ServerSocket(0)) {
            // A port already held by another socket can't be bound, which must produce a toast
            // naming that port.
            model().setStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT, "" + taken.getLocalPort());
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("Problem opening the TCP listen socket on port " + taken.getLocalPort(), ShadowToast.getTextOfLatestToast());
        }
        model().setStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT, "8093");
        // With TCP input off, refused() is applied to port 8093 once the switch is changed and
        // again after a network drop and return.
        model().setBooleanValue(DataModelMgr.E_DT_TCP, false);
        refused(8093);
        // with TCP input off, a network change starts no server
        connectivity(false);
        connectivity(true);
        refused(8093);
        // Turning TCP input back on opens the server again, and a fix sent to 8093 is received.
        model().setBooleanValue(DataModelMgr.E_DT_TCP, true);
        send(8093, FIX_B);
        waitFor(() -> "boatB".equals(DataScreenCache.getInstance().lastName));
        assertNotNull(cache("boatB"));
    }
}
