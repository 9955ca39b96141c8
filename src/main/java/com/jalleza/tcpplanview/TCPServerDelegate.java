package com.jalleza.tcpplanview;

/**
 * Receives each read made by a TCPServer connection, on the connection's own thread.
 */
interface TCPServerDelegate {
	public void onTCPDataReceived(String hostAddress, int hostPort, byte[] data, int dataLen);
}
