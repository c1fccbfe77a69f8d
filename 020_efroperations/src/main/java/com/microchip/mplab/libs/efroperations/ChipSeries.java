package com.microchip.mplab.libs.efroperations;

import java.util.ArrayList;

/**
 * @brief Chip series descriptor
 * used to match the currently connected chip with
 * a chip/device ID
 */
class ChipSeries {
	/** Series name */
	public String name;
	/** CHIPID_CIDR register */
	public long cidr_reg;
	/** CHIPID_EXID register */
	public long exid_reg;
	/** Number of chips */
	public long nb_chips;
	/** Chips */
	public ArrayList<ChipDescriptor> chips;

	
	public ChipSeries( String _name, long _cidr_reg, long _exid_reg,
				long _nb_chips, ArrayList<ChipDescriptor> _chips ) {
		name = _name;
		cidr_reg = _cidr_reg;
		exid_reg = _exid_reg;
		nb_chips = _nb_chips;
		// Stores the caller's list reference. nb_chips is a separate count and is not kept in step
		// with chips.size().
		chips = _chips;
	}
	
}
