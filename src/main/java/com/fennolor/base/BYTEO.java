package com.fennolor.base;

/**
 * Byte helpers: the two nibbles of a byte.
 */
public class BYTEO {
	/** High four bits, 0 to 15 */
	public static int getH4(byte b) {
		return (b >> 4) & 0x0F;
	}

	/** Low four bits, 0 to 15 */
	public static int getL4(byte b) {
		return b & 0x0F;
	}
}
