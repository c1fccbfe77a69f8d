package com.microchip.mplab.mdbcore.program.interfaces;

/**
 * 
 *	Contains general information about object being used.
 *	This interface also declares required enumerations.
 */

public interface IObjectInfo 
{
	/** Simplified object types */
	public static enum eObjectType  {
		/** unknown type object */
		UNKNOWN_TYPE,
		/** target object is of ELF type*/
		ELF_TYPE,
		/** target object is of COFF type*/
		COFF_TYPE
        }

	/** Object file architecture types */
	public static enum eObjectArchType  {
		/** unknown type object */
		UNKNOWN_TYPE,
		/** PIC32 ELF object*/
		ELF_PIC32,
		/** PIC16 ELF object*/
		ELF_PIC16,
		/** PIC8 ELF object*/
		ELF_PIC8,
		/** PIC8 COF object*/
		COFF_PIC8,
		/** PIC16 COF object*/
		COFF_PIC16
}
				
		
	/** Returns object type */
	eObjectType getObjectType();
	
	/** Returns object file architecture type */
	eObjectArchType getObjectArchitecture();
}
