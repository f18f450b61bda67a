package com.fennolor.base;

import java.io.IOException;

/**
 * Source of the device's bytes.
 */
public interface Ireader {
	/** Fills buffer from the start and returns the byte count; throws when nothing can be read */
	int read(byte[] buffer) throws IOException;
}
