/*
 * Shared integer constants for the CCP simulation: sub-peripheral selectors, mode values carried
 * in the low four bits of the control register, state codes for capture, PWM direction,
 * auto-shutdown and pin steering, and bit masks paired with their bit positions. The class has no
 * state or methods, and CCP_18_A reads the mode and sub-peripheral constants to route
 * control-register writes.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

public class CCPUtilities {

	/**
	 * The selector values are distinct single bits (1, 2, 4), so they never collide, and CCP_18_A
	 * stores one of them as the sub-peripheral last in use.
	 */
	public static final int CCP_SUBPER_CAPTURE = 0x01; 
	public static final int CCP_SUBPER_COMPARE = 0x02;
        public static final int CCP_SUBPER_PWM = 0x04;

	/**
	 * Masking a control value with 0x0f yields one of the modes below, e.g. 0x3B & 0x0f = 0x0B.
	 * Masking with 0x0c gives 0x0c only for the PWM modes 0x0c to 0x0f.
	 */
	public static final int CCP_MODE_MASK = 0x0f;
	public static final int CCP_MODE_PWM_MASK = 0x0c;
        /**
         * The PXM field sits in the top two bits, so comparing (value & 0xc0) against 0x40 or 0xc0
         * picks forward or reverse.
         */
        public static final int CCP_MODE_PXM_MASK = 0xc0;
        public static final int CCP_MODE_PXM_FORWARD = 0x40;
        public static final int CCP_MODE_PXM_REVERSE = 0xc0;
		
	/**
	 * START and END bound the modes as 0x00 up to but excluding 0x10. Compare is 0x02 and 0x08 to
	 * 0x0b, capture is 0x04 to 0x07 and PWM is 0x0c to 0x0f, which are the ranges CCP_18_A tests.
	 */
	public static final int CCP_MODE_START = 0x00; 
	public static final int CCP_MODE_OFF = 0x00; 
	public static final int CCP_MODE_COMPARE_TOGGLE_ON_MATCH = 0x02;
	public static final int CCP_MODE_CAPTURE_FALLING_EDGE = 0x04;
	public static final int CCP_MODE_CAPTURE_RISING_EDGE = 0x05;
	public static final int CCP_MODE_CAPTURE_4TH_RISING_EDGE = 0x06;
	public static final int CCP_MODE_CAPTURE_16TH_RISING_EDGE = 0x07;
	public static final int CCP_MODE_COMPARE_SET_ON_MATCH = 0x08;
	public static final int CCP_MODE_COMPARE_CLEAR_ON_MATCH = 0x09;
	public static final int CCP_MODE_COMPARE_SW_INTERRUPT_ON_MATCH = 0x0a;
	public static final int CCP_MODE_COMPARE_TRIGGER_SPECIAL_EVENT = 0x0b;
	public static final int CCP_MODE_PWM_CHIGH_DHIGH = 0x0c;
	public static final int CCP_MODE_PWM_CHIGH_DLOW = 0x0d;
	public static final int CCP_MODE_PWM_CLOW_DHIGH = 0x0e;
	public static final int CCP_MODE_PWM_CLOW_DLOW = 0x0f;
	public static final int CCP_MODE_END = 0x10;

	public static final int CCP_STATE_RESET = 0x00;
	public static final int CCP_STATE_CAPTURE_FALL = 0x01;
	public static final int CCP_STATE_CAPTURE_RISE = 0x02;
	
	/**
	 * Each mask equals 1 shifted left by the matching CCP_PINBIT value below, e.g. CCP_MASK_T3CCP2
	 * 0x40 = 1 << 6, so the two tables must be edited together.
	 */
	public static final int CCP_MASK_CCP1IF = 0x04;
	public static final int CCP_MASK_CCP2IF = 0x01;
	public static final int CCP_MASK_CCP3IF = 0x01;
	public static final int CCP_MASK_CCP4IF = 0x02;
	public static final int CCP_MASK_CCP5IF = 0x04;
	public static final int CCP_MASK_T3CCP2 = 0x40;
	public static final int CCP_MASK_T3CCP1 = 0x08;
	public static final int CCP_MASK_ALTERNATE_T3CCP2 = 0x02;
	public static final int CCP_MASK_ALTERNATE_T3CCP1 = 0x01;
	
	public static final long CCP_PINBIT_CCP1IF = 0x02;
	public static final long CCP_PINBIT_CCP2IF = 0x00;
	public static final long CCP_PINBIT_CCP3IF = 0x00;
	public static final long CCP_PINBIT_CCP4IF = 0x01;
	public static final long CCP_PINBIT_CCP5IF = 0x02;
	public static final long CCP_PINBIT_T3CCP2 = 0x06;
	public static final long CCP_PINBIT_T3CCP1 = 0x03;
	public static final long CCP_PINBIT_ALTERNATE_T3CCP2 = 0x01;
	public static final long CCP_PINBIT_ALTERNATE_T3CCP1 = 0x00;
	
        public static final int PWM_SINGLE = 0x00;
        public static final int PWM_FULL_BRIDGE_FORWARD = 0x01;
        public static final int PWM_HALF_BRIDGE = 0x02;
        public static final int PWM_FULL_BRIDGE_REVERSE = 0x03;
        
        public static final int PWM_DIR_NO_CHANGE = 0x00;
        public static final int PWM_DIR_CHANGE_REQUEST = 0x01;
        public static final int PWM_DIR_CHANGE_INPROCESS = 0x02;
        
        /**
         * Several of these masks share values (COMP1 and INT1 are both 0x01), so a mask alone
         * cannot tell which source it names; the value it is applied to decides.
         */
        public static final int PWM_AUTOSHUTDOWN_MASK_COMP1 = 0x01;
        public static final int PWM_AUTOSHUTDOWN_MASK_COMP2 = 0x02;
        public static final int PWM_AUTOSHUTDOWN_MASK_FLT0 = 0x04;
        public static final int PWM_AUTOSHUTDOWN_MASK_INT1 = 0x01;
        public static final int PWM_AUTOSHUTDOWN_MASK_INT2 = 0x02;
        public static final int PWM_AUTOSHUTDOWN_MASK_INT0 = 0x04;
        public static final int PWM_AUTOSHUTDOWN_MASK_C1OUT = 0x40;
        public static final int PWM_AUTOSHUTDOWN_MASK_C2OUT = 0x80;
        public static final int PWM_AUTOSHUTDOWN_ALTERNATE_MASK_C1OUT = 0x01;
        public static final int PWM_AUTOSHUTDOWN_ALTERNATE_MASK_C2OUT = 0x02;
        public static final int PWM_AUTOSHUTDOWN_BIT_STATE_0 = 0x00;
        public static final int PWM_AUTOSHUTDOWN_BIT_STATE_1 = 0x01;  
        /**
         * State X (0x10) lies outside the 0/1 range of the other two states, so it cannot be
         * mistaken for a bit value.
         */
        public static final int PWM_AUTOSHUTDOWN_BIT_STATE_X = 0x10;  
        
        public static final int PWM_AUTOSHUTDOWN_NO = 0x00;
        public static final int PWM_AUTOSHUTDOWN_REQUEST = 0x01;
        public static final int PWM_AUTOSHUTDOWN_INPROCESS = 0x02;
        
	/**
	 * The masks pair with bit positions: ECCP1AS occupies bits 4 to 6 (0x70 >> 4), AC bits 2 to 3
	 * (0x0c >> 2) and BD bits 0 to 1. ECCP1ASE and P1RSEN each use bit 7 (0x80 = 1 << 7).
	 */
	public static final long ECCP_PINBIT_ECCP1ASE = 0x07;
	public static final long ECCP_MASK_ECCP1ASE = 0x80;
	public static final long ECCP_MASK_ECCP1AS = 0x70;
	public static final long ECCP_BIT_ECCP1AS = 0x04;
	public static final long ECCP_MASK_AC = 0x0c;
	public static final long ECCP_BIT_AC = 0x02;
	public static final long ECCP_MASK_BD = 0x03;
	public static final long ECCP_BIT_BD = 0x00;
	public static final long ECCP_PINBIT_P1RSEN = 0x07;
	public static final long ECCP_MASK_P1RSEN = 0x80;
	
	/**
	 * Active-pin flags are separate bits from 0x01 to 0x08 and can be OR-ed together, e.g. PxA
	 * with PxC gives 0x05.
	 */
	public static final int PWM_ACTIVE_PIN_PXA = 0x01;
	public static final int PWM_ACTIVE_PIN_PXB = 0x02;
	public static final int PWM_ACTIVE_PIN_PXC = 0x04;
	public static final int PWM_ACTIVE_PIN_PXD = 0x08;
	
	public static final int PWM_PINSTEERING_CHANGE_IDLE = 0x00;
	public static final int PWM_PINSTEERING_CHANGE_PENDING = 0x01;
	public static final int PWM_PINSTEERING_CHANGE_GO = 0x02;

	public static final int PWM_PINSTEERING_UPDATE_NEXTINSTRCTION = 0x00;
	public static final int PWM_PINSTEERING_UPDATE_NEXTPWMPERIOD = 0x01;
	
	public static final long PWM_FLT0_SWITCHING_MASK = 0x1f;
	
}
