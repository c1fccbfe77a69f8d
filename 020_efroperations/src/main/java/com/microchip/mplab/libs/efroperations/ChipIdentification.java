/*
 * Builds a fixed table of chip descriptors grouped into series, then identifies the connected chip
 * by reading its ID registers through the monitor interface. initializeChipSeries must run first,
 * because every lookup method returns null while cInitialized is false. chipid_identity_series
 * walks each series and calls chipid_check_series. That method reads the CIDR and EXID registers
 * at the series' addresses, masks off the low CIDR bits and returns the first descriptor whose
 * pair matches. The lists are public mutable state shared by all lookups.
 */
package com.microchip.mplab.libs.efroperations;

import com.microchip.mplab.libs.sambamonitoraccess.SAMBAMonitorAccessInterface;

import java.util.ArrayList;

/**
 * CHIP IDENTIFICATION CODE
 */

public class ChipIdentification {
	/**
	 * Set only after both lists are built; it guards every lookup and blocks a second
	 * initialization.
	 */
	public boolean cInitialized = false;
	/**
	 * The series built below keeps this same list object, so changes made through either reference
	 * show in both.
	 */
	public ArrayList<ChipDescriptor> cChipsSAMx7 = null;
	/**
	 * Null until initializeChipSeries runs; chipid_get_series and chipid_identity_series iterate
	 * over it.
	 */
	public ArrayList<ChipSeries> cChipSeries = null;


	/**
	 * @brief Initialized chip series descriptors
	 */
	public int initializeChipSeries() {

		// A second call leaves the existing lists untouched and reports -149 instead of 0.
		if( cInitialized )
			return -149;

		ChipDescriptor cd;
		ChipSeries cs;

		// Within one CIDR value, EXID 0x2, 0x1 and 0x0 distinguish the entries named Q, N and J.
		// Every entry shares the same controller base, flash start and GPNVM count.
		cChipsSAMx7 = new ArrayList<ChipDescriptor>();
		cd = new ChipDescriptor( "SAME70Q21", 0xA1020E00L, 0x2, 0x400E0C00L, 0x00400000, 2048, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAME70Q20", 0xA1020C00L, 0x2, 0x400E0C00L, 0x00400000, 1024, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAME70Q19", 0xA10D0A00L, 0x2, 0x400E0C00L, 0x00400000, 512, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAME70N21", 0xA1020E00L, 0x1, 0x400E0C00L, 0x00400000, 2048, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAME70N20", 0xA1020C00L, 0x1, 0x400E0C00L, 0x00400000, 1024, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAME70N19", 0xA10D0A00L, 0x1, 0x400E0C00L, 0x00400000, 512, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAME70J21", 0xA1020E00L, 0x0, 0x400E0C00L, 0x00400000, 2048, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAME70J20", 0xA1020C00L, 0x0, 0x400E0C00L, 0x00400000, 1024, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAME70J19", 0xA10D0A00L, 0x0, 0x400E0C00L, 0x00400000, 512, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMS70Q21", 0xA1120E00L, 0x2, 0x400E0C00L, 0x00400000, 2048, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMS70Q20", 0xA1120C00L, 0x2, 0x400E0C00L, 0x00400000, 1024, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMS70Q19", 0xA11D0A00L, 0x2, 0x400E0C00L, 0x00400000, 512, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMS70N21", 0xA1120E00L, 0x1, 0x400E0C00L, 0x00400000, 2048, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMS70N20", 0xA1120C00L, 0x1, 0x400E0C00L, 0x00400000, 1024, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMS70N19", 0xA11D0A00L, 0x1, 0x400E0C00L, 0x00400000, 512, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMS70J21", 0xA1120E00L, 0x0, 0x400E0C00L, 0x00400000, 2048, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMS70J20", 0xA1120C00L, 0x0, 0x400E0C00L, 0x00400000, 1024, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMS70J19", 0xA11D0A00L, 0x0, 0x400E0C00L, 0x00400000, 512, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV71Q21", 0xA1220E00L, 0x2, 0x400E0C00L, 0x00400000, 2048, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV71Q20", 0xA1220C00L, 0x2, 0x400E0C00L, 0x00400000, 1024, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV71Q19", 0xA12D0A00L, 0x2, 0x400E0C00L, 0x00400000, 512, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV71N21", 0xA1220E00L, 0x1, 0x400E0C00L, 0x00400000, 2048, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV71N20", 0xA1220C00L, 0x1, 0x400E0C00L, 0x00400000, 1024, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV71N19", 0xA12D0A00L, 0x1, 0x400E0C00L, 0x00400000, 512, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV71J21", 0xA1220E00L, 0x0, 0x400E0C00L, 0x00400000, 2048, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV71J20", 0xA1220C00L, 0x0, 0x400E0C00L, 0x00400000, 1024, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV71J19", 0xA12D0A00L, 0x0, 0x400E0C00L, 0x00400000, 512, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV70Q20", 0xA1320C00L, 0x2, 0x400E0C00L, 0x00400000, 1024, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV70Q19", 0xA13D0A00L, 0x2, 0x400E0C00L, 0x00400000, 512, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV70N20", 0xA1320C00L, 0x1, 0x400E0C00L, 0x00400000, 1024, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV70N19", 0xA13D0A00L, 0x1, 0x400E0C00L, 0x00400000, 512, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV70J20", 0xA1320C00L, 0x0, 0x400E0C00L, 0x00400000, 1024, 9 );
		cChipsSAMx7.add( cd );
		cd = new ChipDescriptor( "SAMV70J19", 0xA13D0A00L, 0x0, 0x400E0C00L, 0x00400000, 512, 9 );
		cChipsSAMx7.add( cd );
		
		cChipSeries = new ArrayList<ChipSeries>();
		// The chip count is taken from the list size at this point, so entries added to the list
		// afterwards would not change it.
		cs = new ChipSeries( "samx7", 0x400E0940L, 0x400E0944L, cChipsSAMx7.size(), cChipsSAMx7 );
		cChipSeries.add( cs );

		cInitialized = true;
		return 0;
	}
   

	/**
	 * @brief Retrieve ChipSeries by name
	 *
	 * @param name : series Name
	 * @return the found ChipSeries or {@code NULL} if not found
	 */
	public ChipSeries chipid_get_series( String name ) {
		// cChipSeries is still null before initialization, so this check also avoids iterating a
		// null list.
		if( !cInitialized )
			return null;
		for( ChipSeries cs: cChipSeries ) {
			// Matching uses equals on the stored name, so a null argument matches nothing and
			// yields null.
			if( cs.name.equals( name ) )
				return cs;
		}
		return null;
	}

				
	/**
	 * @brief Check if currently connected chip is in given series
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param series : chip series
	 * @return The ChipDescriptor of the verified chip or {@code NULL}
	 * if the chip does not match the series
	 */
	public ChipDescriptor chipid_check_series( SAMBAMonitorAccessInterface fd, ChipSeries series ) {
		if( !cInitialized )
			return null;
		// Read chip identification registers
		long cidr = fd.readWord( series.cidr_reg );
		// A negative read result is treated as a transport error, not as a register value.
		if( cidr<0 )
			return null;
		// Clear version field
		cidr &= 0xFFFFFFE0L;
		// Retrieve extended ID
		long exid = fd.readWord( series.exid_reg );
		// EXID is compared unmasked, so any extra set bit prevents a match.
		if( exid<0 )
			return null;
		// Check for matching chip
		for( ChipDescriptor cd: series.chips ) {
			// For example, a CIDR read of 0xA1020E03 masks to 0xA1020E00; with EXID 0x1 the loop
			// skips SAME70Q21 and stops at SAME70N21.
			if( (cd.cidr == cidr) && (cd.exid == exid) )
				return cd;
		}
		return null;
	}	

	
	/**
	 * @brief Retrieve ChipDescriptor for current chip
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @return The ChipDescriptor of the connected chip or {@code NULL}
	 * if the chip is not supported
	 */
	public ChipDescriptor chipid_identity_series( SAMBAMonitorAccessInterface fd ) {
		if( !cInitialized )
			return null;

		// Now, for all known series, scan series
		ChipDescriptor cd = null;
		// Series are tried in list order and the first non-null descriptor wins. A read failure in
		// one series moves on to the next, and the result is null when nothing matches, because cd
		// is overwritten on each attempt.
		for( ChipSeries cs: cChipSeries ) {
			cd = chipid_check_series( fd, cs );
			if( cd != null )
				break;
		}
		return cd;
	}

			
}
