package com.microchip.mplab.libs.efroperations;

import com.microchip.mplab.libs.sambamonitoraccess.SAMBAMonitorAccessInterface;

/**
 * EEFlashController.java
 * Simple helper class to perform a limited set of EEFlash operations.
 */
public class EEFlashController {
	/** PAGE_SIZE in bytes */
	public static final long PAGE_SIZE = 512;

	/** EEFC mode register */
	public static final long EEFC_FMR	= 0x0;
	/** EEFC command register */
	public static final long EEFC_FCR	= 0x4;
	/** EEFC status register */
	public static final long EEFC_FSR	= 0x8;
	/** EEFC result register */
	public static final long EEFC_FRR	= 0xc;

	/** Keyword. Should be written to FKEY bitfield */
	public static final long EEFC_FCR_FKEY = 0x5A << 24;
	/** Get Descriptor Command */
	public static final long EEFC_FCR_FCMD_GETD = 0x00;
	/** Write Page Command */
	public static final long EEFC_FCR_FCMD_WP = 0x01;
	/** Write Page and Lock Command */
	public static final long EEFC_FCR_FCMD_WPL	= 0x02;
	/** Erase Page and Write Page Command */
	public static final long EEFC_FCR_FCMD_EWP = 0x03;
	/** Erase Page and Write Page then Lock */
	public static final long EEFC_FCR_FCMD_EWPL = 0x04;
	/** Erase all Command */
	public static final long EEFC_FCR_FCMD_EA = 0x05;
	/** Erase pages */
	public static final long EEFC_FCR_FCMD_EPA = 0x07;
	/** Set Lock Bit */
	public static final long EEFC_FCR_FCMD_SLB = 0x08;
	/** Clear Lock Bit */
	public static final long EEFC_FCR_FCMD_CLB = 0x09;
	/** Get Lock Bit */
	public static final long EEFC_FCR_FCMD_GLB = 0x0a;
	/** Set GP Bit */
	public static final long EEFC_FCR_FCMD_SGPB = 0x0b;
	/** Clear GP Bit */
	public static final long EEFC_FCR_FCMD_CGPB = 0x0c;
	/** Get GP Bit */
	public static final long EEFC_FCR_FCMD_GGPB = 0x0d;

	/** Flash Ready Status */
	public static final long EEFC_FSR_FRDY = (1L << 0);
	/** Flash Command Error Status */
	public static final long EEFC_FSR_CMDE = (1L << 1);
	/** Flash Lock Error Status */
	public static final long EEFC_FSR_FLOCKE = (1L << 2);
	/** Flash Error Status */
	public static final long EEFC_FSR_FLERR = (1L << 3);

	
	/** EEFC result holder */
	public EefcResult cEefcResult;

	
	/**
	 * EEFC low-level programming helpers
	 */
	public EEFlashController() {
		cEefcResult = new EefcResult();
	}
	
	
	/**
	 * @brief Wait for end of processing of current command.
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param status : address to store EEFC Flash Status Register
	 * @return {@code false} on error, {@code true} on success
	 */
	public boolean eefc_wait_ready( SAMBAMonitorAccessInterface fd, ChipDescriptor chip,
							 EefcResult status ) {
		long value;
		do {
			// Polling has no bound. It ends only when FRDY is set or a read is negative.
			value = fd.readWord( chip.eefc_base + EEFC_FSR );
			if( value<0 ) {
				 status.cResult = value;
				 return false;
			}
		} while( (value & EEFC_FSR_FRDY) == 0 );
		// On success status holds the final FSR value, so callers can test its FLOCKE, FLERR and
		// CMDE bits.
		status.cResult = value;
		return true;
	}


	/**
	 * @brief Retrieve result of the current command
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param result : address to store result value
	 * @return {@code false} on error, {@code true} on success
	 */
	public boolean eefc_read_result( SAMBAMonitorAccessInterface fd, ChipDescriptor chip,
							  EefcResult result ) {
		long value = fd.readWord( chip.eefc_base + EEFC_FRR );
		// Stored even when negative so callers can return it as the error code.
		result.cResult = value;
		if( value<0 ) {
			return false;
		}
		return true;
	}


	/**
	 * @brief Run the given EEFC command on SAMBAMonitorAccessInterface
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param cmd : operation (EEFC_FCR_FCMD_*)
	 * @param arg : argument of the command
	 * @param status : address to store EEFC Flash Status Register
	 * @return {@code false} on error, {@code true} on success
	 */
	public boolean eefc_send_command( SAMBAMonitorAccessInterface fd, ChipDescriptor chip,
							   long cmd, long arg, EefcResult status ) {
		// The key goes in bits 31-24, arg from bit 8 and cmd in the low byte. For example, write
		// page 3 gives 0x5A000000 | 0x300 | 0x01 = 0x5A000301. arg must fit in 16 bits or it
		// overlaps the key.
		long result = fd.writeWord( chip.eefc_base + EEFC_FCR,
									EEFC_FCR_FKEY | (arg << 8) | cmd );
		if( result<0 ) {
			status.cResult = result;
			return false;
		}
		if( !eefc_wait_ready( fd, chip, status ) ) {
			return false;
		}
		return true;
	}

		
	/**
	 * @brief Pre-flash function for the SAM on-chip EEFC flash controllers.
	 * This function read the content of the Flash Descriptor structure.
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param locks address to store lock units
	 *
	 * @return : {@code 0} on success or a negative value on error
	 */
	public long eefc_read_flash_info( SAMBAMonitorAccessInterface fd, ChipDescriptor chip,
							   EEFlashLocks locks ) {
		EefcResult eefcResult = new EefcResult();
		long v, flash_size, page_size, nb_planes, plane_size;
		int i;

		// After GETD, each FRR read returns the next descriptor word in a fixed order: id, flash
		// size, page size, plane count, each plane size, lock count, each lock size. Skipping a
		// read shifts every later field.
		if( !eefc_send_command( fd, chip, EEFC_FCR_FCMD_GETD, 0, eefcResult ) )
			return eefcResult.cResult;
		if( !eefc_read_result( fd, chip, eefcResult ) )
			return eefcResult.cResult;
		// Flash Id : unused
		v = eefcResult.cResult;
		// Flash size (bytes)
		if( !eefc_read_result( fd, chip, eefcResult ) )
			return eefcResult.cResult;
		v = eefcResult.cResult;
		flash_size = v;
		// Compares against the table size in bytes; for example, 2048 kB must read back as
		// 2097152.
		if( flash_size != chip.flash_size*1024 )
			return -159;
		// Page size (bytes)
		if( !eefc_read_result( fd, chip, eefcResult ) )
			return eefcResult.cResult;
		v = eefcResult.cResult;
		page_size = v;
		// eefc_write assumes 512-byte pages through PAGE_SIZE and the 0x1FF mask, so any other
		// size is refused with -160.
		if( page_size != PAGE_SIZE )
			return -160;
		// Number of planes
		if( !eefc_read_result( fd, chip, eefcResult ) )
			return eefcResult.cResult;
		v = eefcResult.cResult;
		nb_planes = v;
		// Plane sizes
		for( i=0; i<nb_planes; i++ ) {
			// Plane sizes are still read so that the next FRR read is the lock count.
			if( !eefc_read_result( fd, chip, eefcResult ) )
				return eefcResult.cResult;
			v = eefcResult.cResult;
			plane_size = v;
			// NOTE: plane_size is not used
		}
		// Lock regions
		if( !eefc_read_result( fd, chip, eefcResult ) )
			return eefcResult.cResult;
		v = eefcResult.cResult;
		locks.cCount = (v);
		// cLocks has a fixed length, so a larger count is refused before any element is written.
		if( locks.cCount > EEFlashLocks.MAX_EEFC_LOCKS ) {
			return -139;
		}
		for( i=0; i<locks.cCount; i++ ) {
			if( !eefc_read_result( fd, chip, eefcResult ) )
				return eefcResult.cResult;
			v = eefcResult.cResult;
			// set_lock sums these values as byte lengths of consecutive lock regions starting at
			// flash offset 0.
			locks.cLocks[i] = v;
		}
		return 0;
	}
	

	/**
	 * @brief Lock or unlock a range of pages
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param locks : Lock descriptor
	 * @param lock : index of lockable unit
	 * @param enable : set or clear
	 * @return {@code true} on success or {@code false} on error
	 */
	public boolean set_page_lock( SAMBAMonitorAccessInterface fd, ChipDescriptor chip,
						   EEFlashLocks locks, long lock, boolean enable ) {
		if( lock > locks.cCount )
			return false;
		long cmd = ( enable ? EEFC_FCR_FCMD_SLB : EEFC_FCR_FCMD_CLB );
		EefcResult eRes = new EefcResult();
		// Only a failed register write or status read makes this false. The FLOCKE and CMDE bits
		// of the returned status are not inspected.
		return eefc_send_command( fd, chip, cmd, lock, eRes );
	}	

			
	/**
	 * @brief Lock a range of pages
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param locks : Lock descriptor
	 * @param lock : lock index of locked units
	 * @return {@code true} on success or {@code false} on error
	 */
	public boolean eefc_lock_page( SAMBAMonitorAccessInterface fd, ChipDescriptor chip,
							EEFlashLocks locks, long lock ) {
		return set_page_lock( fd, chip, locks, lock, true );
	}
	

	/** 	   
	 * @brief Unlock a range of pages
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param locks : Lock descriptor
	 * @param lock : lock index of locked units
	 * @return {@code true} on success or {@code false} on error
	 */
	public boolean eefc_unlock_page( SAMBAMonitorAccessInterface fd, ChipDescriptor chip,
							  EEFlashLocks locks, long lock ) {

		return set_page_lock( fd, chip, locks, lock, false );
	}

	
	/** 	   
	 * @brief Lock or unlock a range of pages given the offset
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param locks : Lock descriptor
	 * @param addr : address of first page to lock
	 * @param size : size of range to lock
	 * @return {@code true} on success or {@code false} on error
	 */
	public boolean set_lock( SAMBAMonitorAccessInterface fd, ChipDescriptor chip,
						 EEFlashLocks locks, long addr, long size, boolean enable ) {
		// addr is an offset into flash, not a bus address, and the range must end within the flash
		// size in bytes.
		if( addr+size > chip.flash_size*1024 )
			return false;

		long addr_end = addr+size;
		long offset = 0;
		int lock;
		long next_offset;
		// Each region containing addr gets the command, then addr jumps to that region's end. With
		// 16384-byte regions, addr 20000 and size 20000 (end 40000), regions 1 and 2 are handled
		// and the loop returns true at 49152. Size 0 still handles the region holding addr.
		// Running out of regions gives false.
		for( lock=0; lock<locks.cCount; lock++ ) {
			next_offset = offset + locks.cLocks[lock];
			if( addr >= offset && addr < next_offset ) {
				if( !set_page_lock( fd, chip, locks, lock, enable ) )
					return false;
				addr = next_offset;
				if( addr >= addr_end )
					return true;
			}
			offset = next_offset;
		}
		return false;
	}

	
	/**
	 * @brief Lock a range of pages given the offset
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param locks : Lock descriptor
	 * @param addr : address of first page to lock
	 * @param size : size of range to lock
	 * @return {@code true} on success or {@code false} on error
	 */
	public boolean eefc_lock( SAMBAMonitorAccessInterface fd, ChipDescriptor chip,
					   EEFlashLocks locks, long addr, long size ) {
		return set_lock( fd, chip, locks, addr, size, true );
	}

	
	/**
	 * @brief Unlock a range of pages given the offset
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param locks : Lock descriptor
	 * @param addr : address of first page to unlock
	 * @param size : size of range to unlock
	 * @return {@code true} on success or {@code false} on error
	 */
	public boolean eefc_unlock( SAMBAMonitorAccessInterface fd, ChipDescriptor chip,
						 EEFlashLocks locks, long addr, long size ) {
		return set_lock( fd, chip, locks, addr, size, false );
	}

	
	/**
	 * @brief Erase the whole Flash
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @return {@code 0} on success or a negative value on error
	 */
	public long eefc_erase_all( SAMBAMonitorAccessInterface fd, ChipDescriptor chip ) {
		EefcResult status = new EefcResult();
		// FLOCKE is checked before FLERR, so a status with both bits set reports -161.
		if( !eefc_send_command( fd, chip, EEFC_FCR_FCMD_EA, 0, status ) ) {
			return status.cResult;
		} else if( (status.cResult & EEFC_FSR_FLOCKE) != 0 ) {
			return -161;
		} else if( (status.cResult & EEFC_FSR_FLERR) != 0 ) {
			return -162;
		}
		return 0;
	}

				
	/**
	 * @brief Erase a range of pages
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param first_page : Number of first page to erase. Should be a
	 * multiple of 16.
	 * @return {@code 0} on success or a negative value on error
	 */
	public long eefc_erase_16pages( SAMBAMonitorAccessInterface fd, ChipDescriptor chip, long first_page ) {
		// Check first_page argument
		if( (first_page & 0xf) != 0 ) {
			return -166;
		}
		// Calculate command argument
		long arg = (first_page & ~0xf) | 2;
		EefcResult status = new EefcResult();
		// first_page already has its low 4 bits clear, so arg is first_page | 2. For example, page
		// 32 gives 0x22 and the command word 0x5A002207.
		if( ! eefc_send_command( fd, chip, EEFC_FCR_FCMD_EPA, arg, status ) ) {
			return status.cResult;
		} else if( (status.cResult & EEFC_FSR_FLOCKE) != 0 ) {
			return -161;
		} else if( (status.cResult & EEFC_FSR_FLERR) != 0 ) {
			return -162;
		}
		return 0;
	}

				
	/**
	 * @brief Read Flash Memory into a given buffer
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param buffer : destination of data
	 * @param addr : source address in Flash
	 * @param size : size to read
	 *
	 * @return : result of the read or a negative error code
	 */	
	public int eefc_read( SAMBAMonitorAccessInterface fd, ChipDescriptor chip,
				   byte[] buffer, long addr, int size ) {
		int bytes_read;

		// check range
		if( addr + size > chip.flash_size*1024 ) {
			return -166;
		}

		// addr is a flash offset added to flash_addr. The receiveBuffer result is returned
		// unchanged.
		bytes_read = fd.receiveBuffer( chip.flash_addr + addr, size, buffer );
		return bytes_read;
	}
	

	/**
	 * @brief Flash a given buffer to Flash Memory
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param buffer : source of data
	 * @param addr : destination address in Flash (aligned)
	 * @param size : size to copy (aligned)
	 * @return : {@code size} on success or a negative error code
	 */	
	public int eefc_write( SAMBAMonitorAccessInterface fd, ChipDescriptor chip,
					byte[] buffer, long addr, int size ) {
		EefcResult status;
		// Check address and size alignment (it is necessary to do for
		// 4 bytes at a time because of the format of the command to
		// EEFC).
		if( (size % 4) != 0 || addr%4!=0 || (addr + size > chip.flash_size*1024) ) {
			return -166;
		}
		status = new EefcResult();
		// Past the check above, size and addr are multiples of 4 and the range lies within flash.
		// buffer must hold at least size bytes.
		long xAddr = addr;
		int xSize = size;
		int bufferIndex = 0;
		int count;
		int i, result;
		long page, head, v;
		while( xSize>0 ) {
			// Write page buffers
			page = xAddr / PAGE_SIZE;
			// head is the offset within the 512-byte page and count stops at the page end. For
			// example, addr 0x3F8 and size 24 give page 1 with head 504 and count 8, then page 2
			// with head 0 and count 16.
			head = xAddr & 0x1FF;
			// Calculate number of bytes to change in this page
			count = Math.min( xSize, (int)(PAGE_SIZE - head) );
			// Copy data to page buffer in words
			for( i = 0; i < count; i += 4 ) {
				// Bytes are packed little-endian. The masks strip sign extension, so bytes
				// 0x78,0x56,0x34,0xFF give 0xFF345678.
				v = (buffer[i+bufferIndex] & 0xFF)
					| ((long)buffer[i+1+bufferIndex] << 8 & 0xFF00)
					| ((long)buffer[i+2+bufferIndex] << 16 & 0xFF0000)
					| ((long)buffer[i+3+bufferIndex] << 24 & 0xFF000000);
				// These word writes fill the page buffer that the following WP command programs
				// into page number page.
				result = fd.writeWord( chip.flash_addr + xAddr + i, v );
				if( result<0 ) {
					return result;
				}
			}
			// Write page
			if( !eefc_send_command( fd, chip, EEFC_FCR_FCMD_WP, page, status ) ) {
				return (int)status.cResult;
			} else if( (status.cResult & EEFC_FSR_FLOCKE) != 0 ) {
				return -161;
			} else if( (status.cResult & EEFC_FSR_FLERR) != 0 ) {
				// The flash error code here is -142, not the -162 used by the erase methods.
				return -142;
			}
			// Next page
			bufferIndex += count;
			// Buffer index, flash offset and remaining size all advance by count, so they stay in
			// step across pages.
			xAddr += count;
			xSize -= count;
		}
		// Returns the requested size. If a later page fails, pages already programmed are left
		// written.
		return size;
	}			

	
	/**
	 * @brief Read bit of internal GP nonvolatile memory
	 *
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param gpnvm : Id of GPNVM bit to check
	 * @return : {@code 1} if GPVNM bit is set or {@code 0} if GPNVM bit is cleared.
	 */	
	public int eefc_get_gpnvm( SAMBAMonitorAccessInterface fd, ChipDescriptor chip, long gpnvm ) {
		int value;
		// Check GPMVN id
		if( gpnvm >= chip.gpnvm ) {
			return -166;
		}
		// Send GGPB command
		EefcResult status = new EefcResult();
		// Only CMDE is checked for GGPB. The bit values then come from one FRR read.
		if( !eefc_send_command( fd, chip, EEFC_FCR_FCMD_GGPB, gpnvm, status ) ) {
			return (int)status.cResult;
		} else if( (status.cResult & EEFC_FSR_CMDE) != 0 ) {
			return -142;
		}
		// Read result
		if( !eefc_read_result( fd, chip, status ) ) {
			return (int)status.cResult;
		}
		// For ids below chip.gpnvm (9 in the table) this tests bit gpnvm of the result word. For
		// example, gpnvm 1 with result 0x3 gives 1.
		long bits = (status.cResult & ((1 << gpnvm) & 0xFFFFFFFF));
		value = ( (bits) == 0 ? 0 : 1 );
		return value;
	}
	


	/**
	 * @brief Set bit of internal GP nonvolatile memory
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param gpnvm : Id of GPNVM bit to set
	 * @return : {@code 0} on success or a negative value on error
	 */	
	public int eefc_set_gpnvm( SAMBAMonitorAccessInterface fd, ChipDescriptor chip, long gpnvm ) {
		// Check GPNVM id
		if( gpnvm >= chip.gpnvm ) {
			return -166;
		}
		// Send SGPB command
		EefcResult status = new EefcResult();
		// CMDE is checked before FLERR, giving -142 or -163.
		if( !eefc_send_command( fd, chip, EEFC_FCR_FCMD_SGPB, gpnvm, status ) ) {
			return (int)status.cResult;
		} else if( (status.cResult & EEFC_FSR_CMDE) != 0 ) {
			return -142;
		} else if( (status.cResult & EEFC_FSR_FLERR) != 0 ) {
			return -163;
		}
		return 0;

	}
	

			
	/**
	 * @brief Clear bit of internal GP nonvolatile memory
	 * @param fd : SAMBAMonitorAccessInterface instance
	 * @param chip : chip descriptor
	 * @param gpnvm : Id of clear GPVNM bit
	 * @return : {@code 0} on success or a negative value on error
	 */		
	public int eefc_clear_gpnvm( SAMBAMonitorAccessInterface fd, ChipDescriptor chip, long gpnvm ) {
		// Check GPNVM id
		if( gpnvm >= chip.gpnvm ) {
			return -166;
		}
		// Send CGPB command
		EefcResult status = new EefcResult();
		// Same status handling as eefc_set_gpnvm: CMDE gives -142, FLERR gives -163.
		if( !eefc_send_command( fd, chip, EEFC_FCR_FCMD_CGPB, gpnvm, status ) ) {
			return (int)status.cResult;
		} else if( (status.cResult & EEFC_FSR_CMDE) != 0 ) {
			return -142;
		} else if( (status.cResult & EEFC_FSR_FLERR) != 0 ) {
			return -163;
		}
		return 0;
	}

	
	
}
