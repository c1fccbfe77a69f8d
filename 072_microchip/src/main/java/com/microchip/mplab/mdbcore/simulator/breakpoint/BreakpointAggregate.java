/*
 * Lists each supported breakpoint kind as a fixed combination of five control-point settings:
 * break type, access type, data width, data bus and table access. The accessors return those
 * settings. getBreakpointAggregate maps a combination back to its constant. Each of the 15
 * constants maps back to itself when its own settings are passed in.
 */
package com.microchip.mplab.mdbcore.simulator.breakpoint;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.AccessType;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.BreakType;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.DataBus;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.DataWidth;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.TBLXXBP;

public enum BreakpointAggregate {
	
	/**
	 * The three program kinds differ only in table access; their access, width and bus values are
	 * placeholders that the lookup ignores.
	 */
	PROGRAM (BreakType.PROGRAM, AccessType.NEITHER, DataWidth.BYTE, DataBus.X, TBLXXBP.NEITHER),
	TABLE_READ (BreakType.PROGRAM, AccessType.NEITHER, DataWidth.BYTE, DataBus.X, TBLXXBP.RD),
	TABLE_WRITE (BreakType.PROGRAM, AccessType.NEITHER, DataWidth.BYTE, DataBus.X, TBLXXBP.WT),
	/**
	 * The data kinds cover every pairing of write, read or either access with byte or word width
	 * on the X or Y bus, always with no table access.
	 */
	DATA_WRITE_BYTE_X (BreakType.DATA, AccessType.WRITE, DataWidth.BYTE, DataBus.X, TBLXXBP.NEITHER),
	DATA_WRITE_BYTE_Y (BreakType.DATA, AccessType.WRITE, DataWidth.BYTE, DataBus.Y, TBLXXBP.NEITHER),
	DATA_WRITE_WORD_X (BreakType.DATA, AccessType.WRITE, DataWidth.WORD, DataBus.X, TBLXXBP.NEITHER),
	DATA_WRITE_WORD_Y (BreakType.DATA, AccessType.WRITE, DataWidth.WORD, DataBus.Y, TBLXXBP.NEITHER),
	DATA_READ_BYTE_X (BreakType.DATA, AccessType.READ, DataWidth.BYTE, DataBus.X, TBLXXBP.NEITHER),
	DATA_READ_BYTE_Y (BreakType.DATA, AccessType.READ, DataWidth.BYTE, DataBus.Y, TBLXXBP.NEITHER),
	DATA_READ_WORD_X (BreakType.DATA, AccessType.READ, DataWidth.WORD, DataBus.X, TBLXXBP.NEITHER),
	DATA_READ_WORD_Y (BreakType.DATA, AccessType.READ, DataWidth.WORD, DataBus.Y, TBLXXBP.NEITHER),
	DATA_EITHER_BYTE_X (BreakType.DATA, AccessType.EITHER, DataWidth.BYTE, DataBus.X, TBLXXBP.NEITHER),
	DATA_EITHER_BYTE_Y (BreakType.DATA, AccessType.EITHER, DataWidth.BYTE, DataBus.Y, TBLXXBP.NEITHER),
	DATA_EITHER_WORD_X (BreakType.DATA, AccessType.EITHER, DataWidth.WORD, DataBus.X, TBLXXBP.NEITHER),
	DATA_EITHER_WORD_Y (BreakType.DATA, AccessType.EITHER, DataWidth.WORD, DataBus.Y, TBLXXBP.NEITHER);
	
	private final BreakType breakType;
	private final AccessType accessType;
	private final DataWidth dataWidth;
	private final DataBus dataBus;
	private final TBLXXBP tableAccess;
	
	BreakpointAggregate(BreakType breakType, AccessType accessType, DataWidth dataWidth, DataBus dataBus, TBLXXBP tableAccess) {
		this.breakType = breakType;
		this.accessType = accessType;
		this.dataWidth = dataWidth;
		this.dataBus = dataBus;
		this.tableAccess = tableAccess;
	}
	
	public AccessType accessType() {
		return this.accessType;
	}
	
	public DataWidth dataWidth() {
		return this.dataWidth;
	}
	
	public DataBus dataBus() {
		return this.dataBus;
	}
	
	public BreakType breakType() {
		return this.breakType;
	}
	
	public TBLXXBP tableAccess() {
		return this.tableAccess;
	}
	
	/**
	 * Uses nested switches on break type, then access type, width and bus for data breakpoints.
	 * Program breakpoints use table access alone. Settings the chosen branch does not read are
	 * ignored. Example: (DATA, WRITE, WORD, Y, RD) gives DATA_WRITE_WORD_Y, and (PROGRAM, READ,
	 * WORD, Y, RD) gives TABLE_READ. A null argument that reaches a switch throws
	 * NullPointerException.
	 */
	public static BreakpointAggregate getBreakpointAggregate(BreakType breakType, AccessType accessType, DataWidth dataWidth, DataBus dataBus, TBLXXBP tableAccess) {
		switch(breakType) {
			case DATA:
				switch(accessType) {
					case READ:
						switch(dataWidth) {
							case BYTE:
								switch(dataBus) {
									case X:
										return DATA_READ_BYTE_X;
									case Y:
										return DATA_READ_BYTE_Y;
								}
								// A bus value other than X or Y leaves the inner switch and falls
								// through to the final return.
								break;
							case WORD:
								switch(dataBus) {
									case X:
										return DATA_READ_WORD_X;
									case Y:
										return DATA_READ_WORD_Y;
								}
								break;
						}
						break;
					case WRITE:
						switch(dataWidth) {
							case BYTE:
								switch(dataBus) {
									case X:
										return DATA_WRITE_BYTE_X;
									case Y:
										return DATA_WRITE_BYTE_Y;
								}
								break;
							case WORD:
								switch(dataBus) {
									case X:
										return DATA_WRITE_WORD_X;
									case Y:
										return DATA_WRITE_WORD_Y;
								}
								break;
						}
						break;
					// Access types other than READ, WRITE and EITHER, such as NEITHER, match no
					// case and end at the fallback.
					case EITHER:
						switch(dataWidth) {
							case BYTE:
								switch(dataBus) {
									case X:
										return DATA_EITHER_BYTE_X;
									case Y:
										return DATA_EITHER_BYTE_Y;
								}
								break;
							case WORD:
								switch(dataBus) {
									case X:
										return DATA_EITHER_WORD_X;
									case Y:
										return DATA_EITHER_WORD_Y;
								}
								break;
						}
						break;
				}
				break;
			// Table access values other than NEITHER, RD and WT also fall through to the final
			// return.
			case PROGRAM:
				switch(tableAccess) {
					case NEITHER:
						return PROGRAM;
					case RD:
						return TABLE_READ;
					case WT:
						return TABLE_WRITE;
				}
				break;
		}
		// Any combination no branch returns yields PROGRAM, so callers cannot tell an unmatched
		// input from a real program breakpoint.
		return PROGRAM; // fallback for unmatched combinations
	}
}
