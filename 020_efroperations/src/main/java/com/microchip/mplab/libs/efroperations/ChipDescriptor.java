package com.microchip.mplab.libs.efroperations;

/**
 * @brief Chip descriptor
 */
public class ChipDescriptor {
	/** Chip name */
	public String name;
	/** Chip ID cidr */
	public long cidr;
	/** Chip ID exid */
	public long exid;
	/** EEFC base address */
	public long eefc_base;
	/** Flash start address */
	public long flash_addr;
	/** Flash size (kB) */
	public long flash_size;
	/** Number of GPNVM bits */
	public long gpnvm;

	
	/**
	 * A null name throws here. flash_size is in kB and is multiplied by 1024 wherever it bounds an
	 * address.
	 */
	public ChipDescriptor( String _name, long _cidr, long _exid,
					long _eefc_base, long _flash_addr, long _flash_size,
					long _gpnvm ) {
		name = _name.substring( 0 );
		cidr = _cidr;
		exid = _exid;
		eefc_base = _eefc_base;
		flash_addr = _flash_addr;
		flash_size = _flash_size;
		gpnvm = _gpnvm;
   }
   

}
