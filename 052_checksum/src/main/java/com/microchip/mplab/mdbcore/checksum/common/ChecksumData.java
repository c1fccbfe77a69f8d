package com.microchip.mplab.mdbcore.checksum.common;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;

import java.util.ArrayList;
import java.util.List;

public class ChecksumData {
    
	public class Conflict
	{
		public long    address;
		public long    mask;
		public long    value;
                public String ErrorString;

		Conflict() {}
	}

       
	public class ConfigFields
	{
		public String	FieldName;
		public long	mask;
		public long	address;
		public long	Start;	  //Bit start
        	public long	End;	  //Bit End

        // Store the friendly names from the code files
        
                public String	CodeFriendlyName;
		public String	SettingName;
		public long	SettingReqMask;	// SB mask for this field  needed to calculate checksum
		public long	value;		// SB value to add to checksum
		public long	NumberOfSettings;
		public long	NumberOfConflicts;
		/**
		 * Room for at most five conflicts per field; NumberOfConflicts should not go beyond this
		 * array size.
		 */
		public Conflict Conflicts[] = new Conflict[5];
        	public long	type;	//flag for configuration words, device id, data
        	public long	Range;	//range of allowed values

		ConfigFields() {}
	} ;

	

	public class InfoRec
	{
		public HwenvWrite  Part;
		public FamilyDefinitions.Family  family;
		public long    processor;
		public long    Constant;
		public long    ConfigBaseAddress;
		public long    UserIDBaseAddress;
		public long    ProgramMemWordSize;
		public boolean IdsAreChecksums;
		public boolean CodeProtectedBuffer;
		public long	DevID;
		public boolean	haschecksum; //Whether the part has config words containing checksums
		public long	DevIDMask;
		public int	Checksum;
                /**
                 * 0 is the default, meaning no address has been set through setAddressToAddChksum.
                 */
                public long        AddressToAddChksum =0; //Address which will be excluded 

		InfoRec(){
			// Part is created up front, so getHwenvWrite never returns null.
			Part = new HwenvWrite();
		}
	} ;
        
        
        /**
         * A raw List; elements are expected to be ConfigFields, but nothing enforces that.
         */
        private List configlist = new ArrayList();
         public long pic32userIDConfigAddrs =0;
        public List pic32List = new ArrayList();
        public void setNumberofConfig(int numberofconfig){
                this.numberofconfig = numberofconfig;
        }
        
	
	private InfoRec  prgrec;
	private int numberofconfig;
        
	public ChecksumData(){
		prgrec = new InfoRec();
	}

	/**
	 * Returns the live Part object, not a copy, so changes made through it show up in the InfoRec.
	 */
	public HwenvWrite getHwenvWrite(){
		return prgrec.Part;
	}

	public InfoRec getInfoRec(){
		return prgrec;
	}

	public List getConfigList(){
		return configlist;
	}
        
         public List getPic32List(){
		return pic32List;
	}
	 /**
	  * ConfigFields is an inner class, so new instances must be created through a ChecksumData;
	  * this factory does that.
	  */
	 public ConfigFields getNewConfigfields(){
		return new ConfigFields();
	
        }

}
