package com.galravio.interfas;

/**
 * Events of a SocketTCP: 0 connected, 1 failed, 16 sent, 17 not sent, 32 packet received, 33
 * connection lost.
 */
public interface SocketResult {
	void result(int type, byte[] result);
}
