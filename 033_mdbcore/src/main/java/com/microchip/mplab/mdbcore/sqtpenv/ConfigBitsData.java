package com.microchip.mplab.mdbcore.sqtpenv;

import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.ProjectionTable;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xField;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import org.w3c.dom.Node;

/**
 * Builds a table of configuration words, their visible fields and each field's options from the
 * device's register map, for display as rows.
 */
public class ConfigBitsData {
	
    Assembly m_Session;
    xPIC     m_pic;    
	public int m_nFieldDescMaxLen; // to hold the length of the maximum string
	public int m_nRowFieldCount; // to hold the count of number of rows required in the table
	int m_numberOfWords; // to hold the count of the number of words in the pic family
	int m_wordCount;
	public String m_szFieldMaxString;
	
	public Vector<ConfigWord> m_Words;
	private boolean DEBUG = false;
	private boolean DEBUG_DCR_NAME = false;
	private boolean m_bUSE_VIRTUAL_MEMORY = false;
	public class ConfigSetting {
		public  ConfigSetting(){
			SettingReqd = 0;
		}
		public long SettingReqd;
		public long SettingValue=0;
		public String OptionName;
		public String SettingDesc;
	}

    /**
     * Only the session is stored; the device is fetched fresh on each initConfigWordsXML call and
     * dropped again when it ends.
     */
    public ConfigBitsData(Assembly session) {
        this.m_Session = session;

		m_nRowFieldCount = 0;
		m_nFieldDescMaxLen = 0;
	    m_Words = new Vector<ConfigWord>();
    }
    
    /**
     * After this m_Words is null, so getConfigWords returns null until initConfigWordsXML runs
     * again.
     */
    public boolean deInit() {
		m_Words.clear();
		m_Words = null;
		return true;
	}

	public Vector<ConfigWord> getConfigWords( ) {
		return m_Words;
	}

	public int getRowFieldCount() {
		return m_nRowFieldCount;
	}

	/**
	 * Yields one register prefix per alternate DCR entry, duplicates included; returns an empty
	 * vector when no device or register map is set. Uses m_pic, or the session's current device
	 * when m_pic is null (as it is after initConfigWordsXML).
	 */
	public Vector<String> getDCRRegisterPrefixes() {
		Vector<String> prefix = new Vector<String>();
		RegisterMap rm = null;
		xPIC pic = ( m_pic == null && m_Session != null ) ? m_Session.GetDevice() : m_pic;
		{
			if( pic instanceof xPIC) 
			{
		        xMemoryPartition xmp = pic.getMainPartition();
				if( xmp instanceof xMemoryPartition)
				{
					rm = xmp.getRegisterMap();
				}
			}
		}
		if( rm instanceof RegisterMap) 
		{
		    java.util.Map<Long, Node> mapEntry = rm.getAddrOntoAltDCR();		
	        for (java.util.Map.Entry<Long, Node> entry : mapEntry.entrySet()) {
	            Node dcr_node = entry.getValue();
	            Node sector_node = dcr_node.getParentNode();
	            // The prefix is an attribute of the sector node that holds the DCR, not of the DCR
	            // itself.
	            String registerprefix = pic.get(sector_node, "registerprefix");
            
	            prefix.add(registerprefix);
	        }
		}
		
		return prefix;
	}

	// init relevant fields with relevant data for configbits 
	public boolean initConfigWordsXML(String strRegisterPrefix) {				
		boolean bRet = false;
		
		// initialize all class level properties
		m_nRowFieldCount = 0;
		m_nFieldDescMaxLen = 0;
		if ( m_Words != null ) 
			m_Words.clear();
		if ( m_pic instanceof xPIC) 
			m_pic = null;
		if ( !(m_Session instanceof Assembly) )
		   return false;
		
		// m_pic is set only for the length of this call and reset to null at the end; later
		// getDCRRegisterPrefixes calls take the session's device.
		m_pic = m_Session.GetDevice();
		if ( !(m_pic instanceof xPIC) ) 
			return false;
		
		RegisterMap rm = null;
		{
			if( m_pic instanceof xPIC) 
			{
		        xMemoryPartition xmp = m_pic.getMainPartition();
				if( xmp instanceof xMemoryPartition)
				{
					rm = xmp.getRegisterMap();
				}
			}
		}
		if( !(rm instanceof RegisterMap) ) 
			return false;
				
		// now that the class level items are in place, walk the configuration registers;
		// for PIC32MZ with a prefix other than ACTIVE the alternate registers are used
		try {
		
		m_Words = new Vector<ConfigWord>(); //clear the vector also
		FamilyDefinitions.SubFamily subFamily = m_pic.getSubFamily();
		boolean bPIC32MZ_FILTER = false;
		if ( subFamily == FamilyDefinitions.SubFamily.PIC32MZ ) {
			// Any prefix other than exactly "ACTIVE" selects the alternate DCR map on PIC32MZ; a
			// null prefix there throws and is caught below as an empty result.
			if ( 0 != strRegisterPrefix.compareTo("ACTIVE") )
				bPIC32MZ_FILTER = true;
		}
	    java.util.Map<Long, Node> mapEntry;
		if ( bPIC32MZ_FILTER == true ) {
			mapEntry = rm.getAddrOntoAltDCR();
		} else {
			mapEntry = rm.getAddrOntoDCR();
		}
		//for each entry, which is a node, we will walk this node system
        for (java.util.Map.Entry<Long, Node> entry : mapEntry.entrySet()) {
        	Long nAddr      = entry.getKey();
            Node node = entry.getValue();
            	
            DCR reg = new DCR(node);
			String regName 	= reg.getName();

			long uDef = reg.getDefault();
            // in debug mode only the DCRs matching the preferred registerprefix are kept
            if ( (DEBUG || DEBUG_DCR_NAME) && (bPIC32MZ_FILTER == true) && regName.startsWith(strRegisterPrefix) != true )
        		continue;
        	
            if (m_bUSE_VIRTUAL_MEMORY) {
            	// convert the physical address of the config word to a virtual address
              {
            	if (    ( subFamily == FamilyDefinitions.SubFamily.PIC32MZ)
            		  && (m_pic instanceof xPIC) ) {
            		  
            		long virtualAddress = nAddr;
            		// Two mappings are tried: the firmware address first, and the projection table
            		// only if that left the address unchanged.
            		if (m_pic.getProjectionTable() != null) {
            			try {
       						virtualAddress = m_pic.toFirmwareConsumableAddr(nAddr);
       						if( virtualAddress  == nAddr)
       						{
       							ProjectionTable pt = m_pic.getProjectionTable();
       		        			if( pt instanceof ProjectionTable)
       		        			{
       		        				virtualAddress = pt.physicalToVirtual(nAddr);
       		        			}
       						}

            			} catch (NullPointerException npe) {
            			}
            		}
				
            		if( virtualAddress != nAddr) 
            		{
            			nAddr = virtualAddress;
            		}       
            	  }            	
            }
            }

            ConfigWord cfgWord = new ConfigWord();
			cfgWord.ConfigWordName	= regName;
			cfgWord.address			= nAddr;
			cfgWord.defaultValue    = uDef;
    		
			// Field keys are the starting bit positions, so masks and option values are shifted
			// left by them; e.g. mask 0x3 at bit 4 becomes 0x30.
			java.util.Map<Long, Node> mapOfFields = reg.getPlaceOntoField();
            for (java.util.Map.Entry<Long, Node> bitField : mapOfFields.entrySet()) {
            	ConfigField cfgField = new ConfigField();
            	
            	long   uBit 	= bitField.getKey();
                Node bitNode    = bitField.getValue();

            	Field field 	= new xField(bitNode);
                boolean bHide 	= field.isHidden();
    			if ( bHide == false ) {
    				String fieldName = field.getName();
    				String fieldDesc = field.getDesc();
                	long   uMask 	 = field.getMask();
    				//account for the start at bit aka the left shift
                	long uBitMask = uMask << (int)(uBit);

                    if ((DEBUG))
                    {
                    }

                    // Only visible fields count as rows, so hidden fields never reach the table.
                    m_nRowFieldCount += 1;
    				
                    cfgField.FieldName = fieldName;
                    cfgField.FieldCategory = fieldDesc;
                    cfgField.mask = uBitMask;
                    // The word mask ends up as the mask of the last visible field, not the union
                    // of all fields.
                    cfgWord.mask = uBitMask;
                    
                    for (Node optionNode : field.getUniqueOptions()) {
                    	ConfigSetting cfgSetting = new ConfigSetting();
                        Option option = new Option(optionNode);
                
        				cfgSetting.OptionName = option.getName();
        				cfgSetting.SettingDesc = option.getDesc();
        				
        				Long optMask  = option.getMask() << (int)uBit;
        				Long optVal   = option.getValue() << (int)uBit;
        				cfgSetting.SettingValue = optVal;
        				cfgSetting.SettingReqd  = optMask;
        	    		
                        if (DEBUG) {
                        }
                        cfgField.m_Set.add(cfgSetting);
        				
        				//find the maximum among the options
    					int DescLen = cfgSetting.SettingDesc.length();
    					// Tracks the longest option description across every word, used to size
    					// the description column.
    					if ( m_nFieldDescMaxLen < DescLen) {
    						m_nFieldDescMaxLen = DescLen;
    						m_szFieldMaxString = cfgSetting.SettingDesc;
    					}
                    }

                    // The first option becomes the shown current setting; fields with no options
                    // keep null current values.
                    if ( (cfgField.m_Set.size() > 0) && (cfgField.FieldName.length() > 0) ) {
                    	cfgField.CurrentSettingDesc = cfgField.m_Set.get(0).SettingDesc;
    					cfgField.CurrentOptionName = cfgField.m_Set.get(0).OptionName;
    				}
                    cfgWord.m_Field.add(cfgField);							
            	}
            }
            m_Words.add(cfgWord);
        	m_wordCount = m_Words.size();
        	
			// m_numberOfWords is never set from data here, so it is always at least 1.
			m_numberOfWords = Math.max(1, m_numberOfWords);            				
        }
		bRet = true;
		} catch (NullPointerException npe) {
			MPLABLogger.mplog.log(Level.FINE, String.format("Displays:ConfigBitsData:N_Pointer_catch"));
		} catch (NumberFormatException nfe) {
			MPLABLogger.mplog.log(Level.FINE, String.format("Displays:ConfigBitsData:Number_Format_catch"));
		}

		m_pic = null;
		return bRet;
	}
}
