package com.fennolor.base;

import java.io.IOException;

/**
 * Sink for the commands to the device.
 */
public interface Isender {
	void send(byte[] data) throws IOException;

	void close();
}
