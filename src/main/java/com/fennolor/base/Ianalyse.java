package com.fennolor.base;

/**
 * Decodes the frames waiting in Receive.originalData.
 */
public interface Ianalyse {
	void analyse() throws Exception;
}
