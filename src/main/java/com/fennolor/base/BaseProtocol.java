package com.fennolor.base;

import java.util.List;

/**
 * Frame checking of a device protocol.
 */
public abstract class BaseProtocol {
	/**
	 * Drops what is not part of a valid frame before or between the frames at the head of data, and returns how
	 * many whole valid frames now stand there.
	 */
	public abstract int checkIntactCnt(List<Byte> data);
}
