package com.microchip.mplab.libs.AtmelIceNative.protocols.selftestprotocol;

/**
 * Selftest command IDs. The timer commands use 0x0x, delays use 0x1x, the DGI pin read uses 0x20,
 * and the platform query uses 0xF0.
 */
public final class SelftestCommands {
	/*
	* returns a 16 bit response compatible with delay function, used for benchmarking raw USB + firmware delays
	*/
	public final static int CMD_SELFTEST_TIMEOUT_MS = 0x00;
	/*
	* starts a timer and returns once the timer has expired, used for benchmarking firmware timer accuracy
	*/
	public final static int CMD_SELFTEST_TIMER_START = 0x01;
	/*
	* returns whether the selftest timer has finished
	*/
	public final static int CMD_SELFTEST_TIMER_EXPIRED = 0x02;
	/*
	* generic delay commands, data: 16 bits 'time' argument decides the time to wait
	*/
	/**
 	 * value is in S
 	 **/
	public final static int CMD_SELFTEST_DELAY_S = 0x10;
	/**
	 ** value is in MS
	 **/
	public final static int CMD_SELFTEST_DELAY_MS = 0x11;
	/**
	 ** value is in uS
	 **/
	public final static int CMD_SELFTEST_DELAY_US = 0x12;
	/**
	 ** time is time given minus time in firmware based on clock ticks
	 **/
	public final static int CMD_SELFTEST_SHORT_DELAY = 0x13;
	/**
	 * data - 16 bit bitmask determining which pins to read, each bit represents a pin,
	 * should perform the raw IO read only, no bit conversions or endianess conversions
	 **/
	public final static int CMD_SELFTEST_DGI_PIN_RAW_READ = 0x20;
	/**
	 ** selftest command to identify the platform
	 **/
	public final static int CMD_SELFTEST_PLATFORM = 0xF0;
}
