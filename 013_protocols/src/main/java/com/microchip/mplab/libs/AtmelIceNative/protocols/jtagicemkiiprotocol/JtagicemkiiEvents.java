/*
 * Lists event codes, all between 0xE0 and 0xFD and all distinct, with 0xEE the only unused value
 * in that span. No Jtagicemkii command or response code reaches 0xE0, so a single test of value >=
 * 0xE0 separates these events from those codes.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagicemkiiprotocol;

public final class JtagicemkiiEvents {

	public static final int EVT_BREAK = 0xE0; // 224
	public static final int EVT_RUN = 0xE1;
	public static final int EVT_ERROR_PHY_FORCE_BREAK_TIMEOUT = 0xE2;
	public static final int EVT_ERROR_PHY_RELEASE_BREAK_TIMEOUT = 0xE3;
	public static final int EVT_TARGET_POWER_ON = 0xE4;
	public static final int EVT_TARGET_POWER_OFF = 0xE5;
	public static final int EVT_DEBUG = 0xE6;
	public static final int EVT_EXT_RESET = 0xE7;
	public static final int EVT_TARGET_SLEEP = 0xE8;
	public static final int EVT_TARGET_WAKEUP = 0xE9;
	public static final int EVT_ICE_POWER_ERROR_STATE = 0xEA;
	public static final int EVT_ICE_POWER_OK = 0xEB;
	public static final int EVT_IDR_DIRTY = 0xEC;
	public static final int EVT_ERROR_PHY_MAX_BIT_LENGTH_DIFF = 0xED;
	/**
	 * EVT_NONE is 0xEF (239), inside the run rather than at 0, so a zero byte matches no event
	 * here.
	 */
	public static final int EVT_NONE = 0xEF; // 239
	public static final int EVT_ERROR_PHY_SYNC_TIMEOUT = 0xF0;
	public static final int EVT_PROGRAM_BREAK = 0xF1;
	public static final int EVT_PDSB_BREAK = 0xF2;
	public static final int EVT_PDMSB_BREAK = 0xF3;
	public static final int EVT_ERROR_PHY_SYNC_TIMEOUT_BAUD = 0xF4;
	public static final int EVT_ERROR_PHY_SYNC_OUT_OF_RANGE = 0xF5;
	public static final int EVT_ERROR_PHY_SYNC_WAIT_TIMEOUT = 0xF6;
	public static final int EVT_ERROR_PHY_RECEIVE_TIMEOUT = 0xF7;
	public static final int EVT_ERROR_PHY_RECEIVED_BREAK = 0xF8;
	public static final int EVT_ERROR_PHY_OPT_RECEIVE_TIMEOUT = 0xF9;
	public static final int EVT_ERROR_PHY_OPT_RECEIVED_BREAK = 0xFA;
    public static final int EVT_RESULT_PHY_NO_ACTIVITY = 0xFB;

    /**
     * 0xFC and 0xFD continue the run straight after EVT_RESULT_PHY_NO_ACTIVITY 0xFB.
     */
    public static final int EVT_CALIBRATION_ERROR = 0xFC;
	public static final int EVT_POLL_MATCH = 0xFD;
}
