package com.fennolor.FingerOximeter;

import com.fennolor.base.BaseThread;
import com.fennolor.base.Isender;

import java.io.IOException;

/**
 * Sends the start command every 5 seconds until stopped. On exit, unless a newer thread has been
 * made since, it closes the sender and resets StatusMsg.
 */
public class FOSendCMDThread extends BaseThread {
	/**
	 * Static, so the sender from the most recently constructed thread is the one all static send
	 * methods use.
	 */
	private static Isender sender;// Where the commands go
	/** The most recently constructed thread, which the sender and StatusMsg belong to */
	private static volatile FOSendCMDThread current;
	
	// Commands
	private static byte[] _command_version = { (byte) 0xAA, 0x55, 0x0F, 0x02, (byte) 0x83, 0x77};
	/**
	 * The last byte of each command is overwritten with the CRC before every send, so its stored
	 * value is never what goes out.
	 */
	private static byte[] _command_para_on = { (byte) 0xAA, 0x55, 0x0F, 0x03, (byte) 0x84, 0x01, (byte) 0xE0};
	private static byte[] _command_para_off = { (byte) 0xAA, 0x55, 0x0F, 0x03, (byte) 0x84, 0x00, (byte) 0xBE};
	private static byte[] _command_wave_on = { (byte) 0xAA, 0x55, 0x0F, 0x03, (byte) 0x85, 0x01, (byte) 0x24 };
	private static byte[] _command_wave_off = { (byte) 0xAA, 0x55, 0x0F, 0x03, (byte) 0x85, 0x00, (byte) 0x7A };
	/** Start command */
	private static byte[] _command_head_on = { (byte) 0xAA, 0x55, 0x0F, 0x03, (byte) 0x80, 0x02, (byte) 0x85 };

	public FOSendCMDThread(Isender iSender) {
		sender = iSender;
		current = this;
	}

	@Override
	public void run() {
		super.run();

		try {
			while(!stop) {
				// Send start command
				SendCommand(_command_head_on);
				// Period between start commands, in milliseconds.
				sleep(5000);
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally{
			if(current == this) {
				if(sender != null)  sender.close();
				StatusMsg.init();
			}
		}
	}

	/**
	 * Crc check code TABLE
	 */
	static byte[] crc_table = { 0x00, 0x5E, (byte) 0xBC, (byte) 0xE2, 0x61, 0x3F,
		(byte) 0xDD, (byte) 0x83, (byte) 0xC2, (byte) 0x9C, 0x7E, 0x20, (byte) 0xA3,
		(byte) 0xFD, 0x1F, 0x41, (byte) 0x9D, (byte) 0xC3, 0x21, 0x7F, (byte) 0xFC,
		(byte) 0xA2, 0x40, 0x1E, 0x5F, 0x01, (byte) 0xE3, (byte) 0xBD, 0x3E, 0x60,
		(byte) 0x82, (byte) 0xDC, 0x23, 0x7D, (byte) 0x9F, (byte) 0xC1, 0x42, 0x1C,
		(byte) 0xFE, (byte) 0xA0, (byte) 0xE1, (byte) 0xBF, 0x5D, 0x03, (byte) 0x80, (byte) 0xDE,
		0x3C, 0x62, (byte) 0xBE, (byte) 0xE0, 0x02, 0x5C, (byte) 0xDF, (byte) 0x81, 0x63, 0x3D,
		0x7C, 0x22, (byte) 0xC0, (byte) 0x9E, 0x1D, 0x43, (byte) 0xA1, (byte) 0xFF, 0x46, 0x18,
		(byte) 0xFA, (byte) 0xA4, 0x27, 0x79, (byte) 0x9B, (byte) 0xC5, (byte) 0x84, (byte) 0xDA,
		0x38, 0x66, (byte) 0xE5, (byte) 0xBB, 0x59, 0x07, (byte) 0xDB, (byte) 0x85, 0x67,
		0x39, (byte) 0xBA, (byte) 0xE4, 0x06, 0x58, 0x19, 0x47, (byte) 0xA5, (byte) 0xFB, 0x78,
		0x26, (byte) 0xC4, (byte) 0x9A, 0x65, 0x3B, (byte) 0xD9, (byte) 0x87, 0x04, 0x5A,
		(byte) 0xB8, (byte) 0xE6, (byte) 0xA7, (byte) 0xF9, 0x1B, 0x45, (byte) 0xC6, (byte) 0x98,
		0x7A, 0x24, (byte) 0xF8, (byte) 0xA6, 0x44, 0x1A, (byte) 0x99, (byte) 0xC7, 0x25,
		0x7B, 0x3A, 0x64, (byte) 0x86, (byte) 0xD8, 0x5B, 0x05, (byte) 0xE7, (byte) 0xB9, (byte) 0x8C,
		(byte) 0xD2, 0x30, 0x6E, (byte) 0xED, (byte) 0xB3, 0x51, 0x0F, 0x4E, 0x10, (byte) 0xF2,
		(byte) 0xAC, 0x2F, 0x71, (byte) 0x93, (byte) 0xCD, 0x11, 0x4F, (byte) 0xAD, (byte) 0xF3,
		0x70, 0x2E, (byte) 0xCC, (byte) 0x92, (byte) 0xD3, (byte) 0x8D, 0x6F, 0x31, (byte) 0xB2,
		(byte) 0xEC, 0x0E, 0x50, (byte) 0xAF, (byte) 0xF1, 0x13, 0x4D, (byte) 0xCE, (byte) 0x90,
		0x72, 0x2C, 0x6D, 0x33, (byte) 0xD1, (byte) 0x8F, 0x0C, 0x52, (byte) 0xB0, (byte) 0xEE, 0x32,
		0x6C, (byte) 0x8E, (byte) 0xD0, 0x53, 0x0D, (byte) 0xEF, (byte) 0xB1, (byte) 0xF0, (byte) 0xAE,
		0x4C, 0x12, (byte) 0x91, (byte) 0xCF, 0x2D, 0x73, (byte) 0xCA, (byte) 0x94, 0x76, 0x28,
		(byte) 0xAB, (byte) 0xF5, 0x17, 0x49, 0x08, 0x56, (byte) 0xB4, (byte) 0xEA, 0x69, 0x37,
		(byte) 0xD5, (byte) 0x8B, 0x57, 0x09, (byte) 0xEB, (byte) 0xB5, 0x36, 0x68, (byte) 0x8A,
		(byte) 0xD4, (byte) 0x95, (byte) 0xCB, 0x29, 0x77, (byte) 0xF4, (byte) 0xAA, 0x48, 0x16, (byte) 0xE9,
		(byte) 0xB7, 0x55, 0x0B, (byte) 0x88, (byte) 0xD6, 0x34, 0x6A, 0x2B, 0x75, (byte) 0x97,
		(byte) 0xC9, 0x4A, 0x14, (byte) 0xF6, (byte) 0xA8, 0x74, 0x2A, (byte) 0xC8, (byte) 0x96,
		0x15, 0x4B, (byte) 0xA9, (byte) 0xF7, (byte) 0xB6, (byte) 0xE8, 0x0A, 0x54, (byte) 0xD7,
		(byte) 0x89, 0x6B, 0x35 };

	public static void SendCMDID() {
		try {
			SendCommand(_command_version);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sending SpO2 Param commands.
	 */
	public static void SendCMDEnablePARA() {
		try {
			SendCommand(_command_para_on);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Disables SpO2 Param output.
	 */
	public static void SendCMDDisablePARA() {
		try {
			SendCommand(_command_para_off);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sending Waveform commands.
	 */
	public static void SendCMDEnableWAVE() {
		try {
			SendCommand(_command_wave_on);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Disable waveform commands issued.
	 */
	public static void SendCMDDisableWAVE() {
		try {
			SendCommand(_command_wave_off);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Computing CRC check code; the result is written into the last byte
	 */
	public static void getCRC(byte[] srcCRC, int length) {
		// Table-driven 8-bit CRC over the first length - 1 bytes, starting from 0. The result is
		// stored in place at index length - 1, so length must be between 1 and the array length.
		byte crc = 0;
		int i;
		for (i = 0; i < length - 1; i++) {
			// The mask turns the signed byte into a table index from 0 to 255.
			crc = crc_table[(srcCRC[i] ^ crc) & 0xff];
		}
		srcCRC[i] = crc;
	}
	
	/**
	 *  issued to the device commands
	 * @throws IOException
	 */
	private static void SendCommand(byte[] cmd) throws IOException {
		// With no sender the command is silently skipped.
		if (sender != null) {
			// Writes into the shared static command array in place on every send.
			getCRC(cmd, cmd.length);
			sender.send(cmd);
		}
	}
}
