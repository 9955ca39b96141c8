package com.jalleza.tcpplanview;

/**
 * Output to one TCP peer (TCPClient).
 */
interface TCPClientDelegate {
	public boolean isActive();
	public void setAddressAndPort(String newAddress, int port, boolean closeIfNeeded);
	public void send(byte[] binToSend);
	public void send(String textToSend);
	public void close();
}
