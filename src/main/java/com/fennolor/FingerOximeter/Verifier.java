package com.fennolor.FingerOximeter;

import com.fennolor.base.BaseProtocol;

import java.util.List;

/**
 * Frames as the commands in FOSendCMDThread: AA 55 0F, length (type, payload and check byte), type, payload, and
 * the check byte that FOSendCMDThread.getCRC computes over all the bytes before it.
 */
public class Verifier extends BaseProtocol {
	private static final byte[] HEAD = { (byte) 0xAA, 0x55, 0x0F };

	@Override
	public int checkIntactCnt(List<Byte> data) {
		int count = 0;
		int pos = 0;
		while (true) {
			// Drop bytes until a frame head, or the start of one at the end, stands at pos
			while (pos < data.size() && !isHead(data, pos)) {
				data.remove(pos);
			}
			if (data.size() < pos + 4) {
				break;
			}
			int size = (data.get(pos + 3) & 0xFF) + 4;
			if (data.size() < pos + size) {
				break;
			}
			byte[] frame = new byte[size];
			for (int i = 0; i < size; i++) {
				frame[i] = data.get(pos + i);
			}
			byte check = frame[size - 1];
			FOSendCMDThread.getCRC(frame, size);
			if (frame[size - 1] == check) {
				pos += size;
				count++;
			} else {
				// Bad frame: drop its head, the rest goes as junk
				data.remove(pos);
			}
		}
		return count;
	}

	private static boolean isHead(List<Byte> data, int pos) {
		for (int i = 0; i < HEAD.length && pos + i < data.size(); i++) {
			if (data.get(pos + i) != HEAD[i]) {
				return false;
			}
		}
		return true;
	}
}
