package com.jalleza.tcpplanview;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One TCP server a port: listens on its own thread, takes connections, and hands each read of at
 * most maxPacketLength bytes to the data delegate.
 */
public class TCPServer {

    private static String removeServerText = "Problem removing the TCP server";
    private static String removeConnectionText = "Problem removing a TCP connection";
    private static String openSocketText = "Problem opening the TCP listen socket on port";
    private static String closeSocketText = "Problem closing a TCP socket";

    private static final Map<Integer, TCPServer> servers = new HashMap<Integer, TCPServer>();

    // Shared by the servers: DataModelMgr re-creates the listen port's server, and what it
    // receives must still reach the one delegate that DataScreen set.
    static TCPServerDelegate dataReceivedDelegate = null;

    private final int maxPacketLength;
    private ServerSocket serverSocket = null;
    private Thread acceptThread = null;
    private final List<Socket> connections = new ArrayList<Socket>();

    private TCPServer(int port, int maxPacketLength) {
        this.maxPacketLength = maxPacketLength;
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(port));
        } catch (Exception e) {
            serverSocket = null;
            AndroidUtils.getInstance().displayAlertMsg(openSocketText + " " + port, true);
            return;
        }
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptConnections();
            }
        });
        acceptThread.start();
    }

    private void acceptConnections() {
        ServerSocket listener = serverSocket;
        while (!listener.isClosed()) {
            try {
                final Socket connection = listener.accept();
                synchronized (connections) {
                    connections.add(connection);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readConnection(connection);
                    }
                }).start();
            } catch (Exception e) {
                // the listen socket was closed by deleteInstance
            }
        }
    }

    private void readConnection(Socket connection) {
        byte[] buffer = new byte[maxPacketLength];
        try {
            InputStream in = connection.getInputStream();
            for (int len = in.read(buffer); len > 0; len = in.read(buffer)) {
                TCPServerDelegate delegate = dataReceivedDelegate;
                if (delegate != null) delegate.onTCPDataReceived(connection.getInetAddress().getHostAddress(), connection.getPort(), buffer, len);
            }
        } catch (Exception e) {
            // the connection was closed
        }
        synchronized (connections) {
            if (!connections.remove(connection)) return;   // closed by close() already
        }
        try {
            connection.close();
        } catch (Exception e) {
            AndroidUtils.getInstance().displayAlertMsg(removeConnectionText, true);
        }
    }

    private void close() {
        try {
            if (serverSocket != null) serverSocket.close();
            // the port is free again only once the accepting thread has let go of it
            if (acceptThread != null) acceptThread.join(1000);
        } catch (Exception e) {
            AndroidUtils.getInstance().displayAlertMsg(removeServerText, true);
        }
        synchronized (connections) {
            for (Socket connection : connections) {
                try {
                    connection.close();
                } catch (Exception e) {
                    AndroidUtils.getInstance().displayAlertMsg(closeSocketText, true);
                }
            }
            connections.clear();
        }
    }

    // the server of the port, created (and listening) if there is none
    static synchronized TCPServer getInstance(int port, int maxPacketLength) {
        TCPServer server = servers.get(port);
        if (server == null) {
            server = new TCPServer(port, maxPacketLength);
            servers.put(port, server);
        }
        return server;
    }

    // closes the port's server and its connections
    static synchronized void deleteInstance(int port) {
        TCPServer server = servers.remove(port);
        if (server != null) server.close();
    }

    static void setText(String removeServer, String removeConnection, String openSocket, String closeSocket) {
        removeServerText = removeServer;
        removeConnectionText = removeConnection;
        openSocketText = openSocket;
        closeSocketText = closeSocket;
    }
}
