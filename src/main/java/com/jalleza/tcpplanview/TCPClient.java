package com.jalleza.tcpplanview;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends data to one TCP peer. The connection opens on the first send and is reopened on a later
 * send after a failure.
 */
public class TCPClient implements TCPClientDelegate {

    private static String problemWriting = null;

    private static TCPClient instance = null;
    // one thread sends, connects and closes, in the order of the calls
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private Socket socket = null;
    private PrintWriter textBufOut = null;
    private DataOutputStream binBufOut = null;
    private String peerAddress = null;
    private int peerPort = 0;

    TCPClient() {
    }

    TCPClient(String ipAddress, int port) {
        peerAddress = ipAddress;
        peerPort = port;
    }

    // use singleton pattern for instance of this class
    protected static synchronized TCPClient getInstance(String ipAddress, int port) {
        if (instance == null) {
            instance = new TCPClient(ipAddress, port);
        }
        return instance;
    }

    /**
     * True once a send has created the socket, until a close() has run on the sender thread.
     */
    public synchronized boolean isActive() {
        return (socket != null);
    }

    public synchronized void setAddressAndPort(String newAddress, int port, boolean closeIfNeeded) {
        boolean isChanged = false;

        // set new value and close socket if it needs to be (re-)opened
        if (peerAddress == null || peerAddress.compareTo(newAddress) != 0) {
            peerAddress = newAddress;
            isChanged = true;
        }
        if (peerPort != port) {
            peerPort = port;
            isChanged = true;
        }

        // With closeIfNeeded false, the new address and port take effect only when a stream is
        // next opened.
        if (isChanged == true && closeIfNeeded == true) close();
    }

    // send bytes to the peer on the sender thread
    public void send(byte[] binToSend) {

        // Queued on the sender thread because connecting and writing block. The caller gets no
        // result, and failures show only as an alert.
        Runnable run = new Runnable() {
            public void run() {
                boolean result = true;

                if (binBufOut == null) {
                    try {
                        InetAddress serverAddr = InetAddress.getByName(peerAddress);

                        // a text send may already have connected to the peer
                        if (socket == null) socket = new Socket(serverAddr, peerPort);
                        binBufOut = new DataOutputStream(socket.getOutputStream());
                    } catch (Exception e) {
                        result = false;
                    }
                }

                if (binBufOut != null) {
                    try {
                        binBufOut.write(binToSend);
                        binBufOut.flush();
                    } catch (Exception e) {
                        result = false;
                    }
                }

                // Closing the socket and nulling the streams makes the next send reconnect.
                if (result == false) {
                    String alertText = "Problem writing data via TCP";
                    if (problemWriting != null) alertText = problemWriting;

                    AndroidUtils.getInstance().displayAlertMsg(alertText, true);

                    closeNow.run();
                }
            }
        };

        sender.execute(run);
    }

    // send a line of text to the peer on the sender thread
    public void send(String textToSend) {

        Runnable run = new Runnable() {
            public void run() {
                boolean result = true;

                if (textBufOut == null) {
                    try {
                        InetAddress serverAddr = InetAddress.getByName(peerAddress);

                        // a binary send may already have connected to the peer
                        if (socket == null) socket = new Socket(serverAddr, peerPort);
                        // The PrintWriter autoflushes on println. PrintWriter does not throw on
                        // write errors: checkError() below reports them.
                        textBufOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                    } catch (Exception e) {
                        result = false;
                    }
                }

                if (textBufOut != null) {
                    textBufOut.println(textToSend); // send the string as a line
                    if (textBufOut.checkError()) result = false;
                } else {
                    result = false;
                }

                if (result == false) {
                    String alertText = "Problem writing data via TCP";
                    if (problemWriting != null) alertText = problemWriting;
                    AndroidUtils.getInstance().displayAlertMsg(alertText, true);

                    closeNow.run();
                }
            }
        };

        sender.execute(run);
    }

    // Closes the socket and drops both streams, so that the next send reconnects. Runs on the
    // sender thread only.
    private final Runnable closeNow = new Runnable() {
        public void run() {
            // Pending text is flushed before the socket is closed.
            if (textBufOut != null) {
                textBufOut.flush();
                textBufOut.close();
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                }
            }
            textBufOut = null;
            binBufOut = null;
            // Nulling socket makes isActive() return false.
            socket = null;
        }
    };

    // method to close the sockets used to output data, on the sender thread after the sends
    // queued before it
    public synchronized void close() {
        sender.execute(closeNow);
    }

    // method to set text used in alert messages
    static void setText(String noWriteStr) {
        // Static, so the text applies to alerts from every instance. null restores the built-in
        // message.
        problemWriting = noWriteStr;
    }
}
