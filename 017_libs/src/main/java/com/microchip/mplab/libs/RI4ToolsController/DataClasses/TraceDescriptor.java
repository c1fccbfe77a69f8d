package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

import java.util.Optional;
import java.util.function.Consumer;

/**
 * Class that provides the configuration for the trace options for a tool.
 *
 */
public class TraceDescriptor 
{    
	/** Optional field which contains a method for the data consumer. */
	private Optional<Consumer<byte[]>> traceConsumer = Optional.empty();
	
	// Pre-set labels for the configuration related settings
	public final static int TRC_NONE = 0x0;
	/**
	 * The value 0x1 is not defined among these labels.
	 */
	public final static int TRC_STREAM = 0x2;

	// Pre - set options for the configuration related settings
	public final static int TRC_SRC_NONE = 0x0; ///< Trace datasource is nothing.
	public final static int TRC_SRC_DATACAP = 0x1; ///< Trace datasource from Data Capture.
	public final static int TRC_SRC_SPI = 0x2; ///< Trace datasource from SPI.
	public final static int TRC_SRC_UART = 0x3; ///< Trace datasource from UART selector.
	public final static int TRC_SRC_PORT = 0x4; ///< Trace datasource from PORT selector.
	public final static int TRC_SRC_ITRACE = 0x5; ///< Trace datasource from ITRACE
	public final static int TRC_SRC_POWERMOD = 0x7; ///< Trace datasource from POWER
	public final static int TRC_SRC_ETM = 0x8; ///< Trace datasource from ETM
	public final static int TRC_SRC_ITM = 0x9; ///< Trace datasource from ITM

	public final static int TRC_OPTION4_TIMESTAMP = 0x1; ///< Option 4 flags enabled timestamps
	/**
	 * Wire size of the descriptor: 1 command byte + 3 shorts (6 bytes) + 4 ints (16 bytes) = 23.
	 */
	public final static int DATA_SIZE = 23;
	
	protected ByteDataClass helper = new ByteDataClass();
	private static byte TRACE_CONTROL_COMMAND = 0x2F;

	// FW Related parameters that make up this trace descriptor
	/** Member containing the enablement value.*/
	private short enabled;
	/** Member containing the selector method mask. (SPI, UART, PORT). */
	private short type;
	/** Member containing the data capture method to use. */
	private short method;
	/** Member containing the specific configuration options for the TRC_TYPE. */
	private int[] options = new int[4];
	
	/**
	 * Method to set the data consumer.
	 * @param consumer the consumer to use
	 */
	public void setTraceConsumer(Consumer<byte[]> consumer)
	{
		this.traceConsumer = Optional.of(consumer);
	}

	/**
	 * Method to get the currently stored data consumer.
	 * @return the data consumer if stored, if not...
	 *         Optional.empty()
	 */
	public Optional<Consumer<byte[]>> getTraceConsumer()
	{
		return this.traceConsumer;
	}
	
	public void setEnabled(short enabled) {
		this.enabled = enabled;
	}

	public void setType(short type) {
		this.type = type;
	}

	public void setMethod(short method) {
		this.method = method;
	}

	/**
	 * optionIndex is 1-based, valid from 1 to 4; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setOption(int optionIndex, int option) {
		this.options[optionIndex - 1] = option;
	}
	
	public short getEnabled() {
		return this.enabled;
	}

	public short getType() {
		return this.type;
	}

	public short getMethod() {
		return this.method;
	}

	public int getOption(int optionIndex) {
		return this.options[optionIndex - 1];
	}

	/**
	 * Byte 0 holds the command byte and is skipped. enabled, type and method are at offsets 1, 3
	 * and 5, and the options at 7, 11, 15 and 19. The buffer must therefore be at least DATA_SIZE
	 * bytes.
	 */
	public void setMemberByteData(byte[] data)
	{
		int index = 1;
		this.enabled = this.helper.ExtractShortFromBuffer(data, index, true);
		index += 2;
		this.type = this.helper.ExtractShortFromBuffer(data, index, true);
		index += 2;
		this.method = this.helper.ExtractShortFromBuffer(data, index, true);
		index += 2;
		for( int i = 0; i < 4; ++i )
		{
			this.options[i] = this.helper.ExtractIntFromBuffer(data, index, true);
			index += 4;
		}
	}
	
	/**
	 * Writes the layout that setMemberByteData reads, starting with TRACE_CONTROL_COMMAND at byte
	 * 0. Each AddToByteBuf call returns the next write offset.
	 */
	public byte[] getMemberByteData()
	{
		int index = 0;
		byte[] data = new byte[DATA_SIZE];
		
		index = this.helper.AddToByteBuf(data, TRACE_CONTROL_COMMAND, index);
		index = this.helper.AddToByteBuf(data, this.enabled, index);
		index = this.helper.AddToByteBuf(data, this.type, index);
		index = this.helper.AddToByteBuf(data, this.method, index);
		for( int i = 0; i < 4; ++i )
		{
			index = this.helper.AddToByteBuf( data, this.options[i], index );
		}
		
		return data;
	}
}
