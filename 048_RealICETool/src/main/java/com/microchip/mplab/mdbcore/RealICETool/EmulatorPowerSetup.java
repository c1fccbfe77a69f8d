/*
 * Carries an emulator power setting and a voltage as two shorts and serializes them into a 4-byte
 * buffer, power first and voltage at offset 2. SetMemberByteData reads the same layout back. The
 * class also declares power-related bit masks and an MCLR state enum for callers.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

public class EmulatorPowerSetup extends RIByteDataClass implements MemberByteData, ObjectContents {
	/**
	 * Each mask has a single bit set, one for each of bits 0 to 4, so several can be ORed together
	 * into one short.
	 */
	public static final short bitEMULATOR_POWER		= 0x0001;		// Bit 0: emulator power
	public static final short bitPOWER_STAY_ON 		= 0x0002;		// Bit 1: power stays on
	public static final short bitMCLRHOLD			= 0x0004;		// Bit 2: MCLR held
	public static final short bitP24FHVEntry		= 0x0008;		// Bit 3
	public static final short bitLVP_TMOD			= 0x0010;		// Bit 4
	
	/**
	 * MclrUnInit gives callers a value for "not yet set" that is distinct from hold and release.
	 */
	public enum MclrState {
		MclrUnInit,
		MclrHold,
		MclrRelease
	}

    @Override
	public byte[] GetMemberByteData() {
		int Index = 0;
		byte[] Buf = new byte[ByteSize()];

		Index = AddToByteBuf(Buf, EmulatorPower, Index);
		// The returned index is dropped because Voltage is the last field.
		AddToByteBuf(Buf, Voltage, Index);

		return Buf;
	}

	public void SetMemberByteData(byte[] Data) {
		int Index = 0;

		// Expects Data to hold at least 4 bytes.
		EmulatorPower = ExtractShortFromBuffer(Data, Index, true);
		Index += 2;
		Voltage = ExtractShortFromBuffer(Data, Index, true);
	}

	public int ByteSize() {
		return 4;
	}

	public short GetEmulatorPower() {
		return EmulatorPower;
	}

	public short GetVoltage() {
		return Voltage;
	}

	public void SetEmulatorPower(short Power) {
		EmulatorPower = Power;
	}

	public void SetVoltage(short voltage) {
		Voltage = voltage;
	}

    @Override
	public String GetContentsString() {
		String ContentStr = "";

		// Any exception during formatting yields an empty string rather than a partial one.
		try {
			ContentStr += "EmulatorPower = " + String.format("0x%04x", EmulatorPower) + ",";
			ContentStr += " Voltage = " + String.format("0x%04x", Voltage);
		} catch(Exception Ex) {
			ContentStr = "";
		}

		return ContentStr;
	}

	/*
	 * Data members
	 */
	short EmulatorPower;
	short Voltage;
}
