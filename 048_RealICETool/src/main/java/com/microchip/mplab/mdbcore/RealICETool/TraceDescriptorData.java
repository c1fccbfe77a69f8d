/*
 * Holds one trace descriptor, made of three 16-bit settings and four 32-bit options, and converts
 * it to and from a fixed 22-byte buffer. GetMemberByteData and SetMemberByteData share one layout:
 * Enabled at offset 0, Type at 2, Method at 4, then the options at 6, 10, 14 and 18. The setters
 * and getters number options from 1, while GetContentsString labels them from 0, so option number
 * 1 prints as Options0.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

public class TraceDescriptorData extends RIByteDataClass implements MemberByteData, ObjectContents
{

	public void SetEnabled(short Val)
	{
		Enabled = Val;
	}

	public void SetType(short Val)
	{
		Type = Val;
	}

	public void SetMethod(short Val)
	{
		Method = Val;
	}

	/**
	 * OptionNum runs from 1 to 4 and maps to Options[OptionNum - 1]; 0 or 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void SetOption(int OptionNum, int Val)
	{
		Options[OptionNum - 1] = Val;
	}

	public short GetEnabled()
	{
		return Enabled;
	}

	public short GetType()
	{
		return Type;
	}

	public short GetMethod()
	{
		return Method;
	}

	public int GetOption(int OptionNum)
	{
		return Options[OptionNum - 1];
	}

	/**
	 * Three shorts of 2 bytes plus four ints of 4 bytes give 6 + 16 = 22, so this must change
	 * along with the field layout.
	 */
	public int ByteSize()
	{
		return 22;
	}

    @Override
	public byte[] GetMemberByteData()
	{
		int Index = 0;
		byte [] Buf = new byte [ByteSize()];
		
		// Each AddToByteBuf call returns the index just past what it wrote, so the fields land
		// back to back in this order.
		Index = AddToByteBuf(Buf, Enabled, Index);
		Index = AddToByteBuf(Buf, Type, Index);
		Index = AddToByteBuf(Buf, Method, Index);
		for (int i = 0; i < 4; i++)
			Index = AddToByteBuf(Buf, Options [i], Index);

		return Buf;
	}

	public void SetMemberByteData(byte[] Data)
	{
		int Index = 0;
		byte[] Buf = new byte[4];
		
		// Data must hold at least 22 bytes, and each read advances Index by its field's width, in
		// the order GetMemberByteData writes.
		Enabled = ExtractShortFromBuffer(Data, Index, true);
		Index+=2;
		Type = ExtractShortFromBuffer(Data, Index, true);
		Index+=2;
		Method = ExtractShortFromBuffer(Data, Index, true);
		Index+=2;
		for (int i = 0; i < 4; i++)
		{
			Options[i] = ExtractIntFromBuffer(Data, Index, true);
			Index+=4;
		}
	}

	@Override
	public String GetContentsString()
	{
		String ContentStr = "";
		ContentStr += "Enabled = " + String.format("0x%04x", Enabled) + "\n";
		ContentStr += "Type = " + String.format("0x%04x", Type) + "\n";
		ContentStr += "Method = " + String.format("0x%04x", Method) + "\n";
		for (int i = 0; i < 4; i++)
			ContentStr += String.format("Options%d = ", i) + String.format("0x%08x", Options[i]) + "\n";
		return ContentStr;
	}

	private short Enabled;
	private short Type;
	private short Method;
	private int[] Options = new int [4];

	public static final int TRC_NONE = 0; // No trace
	public static final int TRC_STREAM = 2; // Trace contents are streamed
	// to the Real ICE tool from the
	// processor
	public static final int TRC_SRC_NONE = 0; // No data source
	public static final int TRC_SRC_DATACAP = 1; // Use data capture module
	public static final int TRC_SRC_SPI = 2; // Use SPI port
	public static final int TRC_SRC_UART = 3; // Use UART port
	public static final int TRC_SRC_PORT = 4; // Use PORT (for testing)
	public static final int TRC_SRC_ITRACE = 5; // Use NEXUS module
	public static final int TRC_SRC_POWERMOD = 7; // Use PIC microcontroller

	public static final int TRC_OPTION4_TIMESTAMP = 1;

}
