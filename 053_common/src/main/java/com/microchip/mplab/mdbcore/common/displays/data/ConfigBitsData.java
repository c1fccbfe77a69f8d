/*
 * Builds a display model of a device's configuration registers from the session's device
 * description. initConfigWordsXML picks a register map (by partition prefix when the device has
 * partitions) and walks its DCRs by address. It turns each visible DCR into a ConfigWord holding
 * ConfigFields and ConfigSettings, skipping hidden bitfields and options hidden from the IDE.
 * Results go into the public m_Words vector and, for words whose size differs from the config fuse
 * word size, into an address-keyed sorted map that getMappdConfigWord reads. The prefix helpers
 * read m_pic, so they need a prior init that found a device.
 */
package com.microchip.mplab.mdbcore.common.displays.data;

import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

public class ConfigBitsData {
	// --- Public Members ---
	// --- Classes ---
	public Vector<ConfigWord> m_Words;

	// --- Variables ---
	public int m_nRowFieldCount;
	/**
	 * Length of the longest setting description seen by the last init; m_szFieldMaxString holds
	 * the text that set it.
	 */
	public int m_nFieldDescMaxLen;
	public String m_szFieldMaxString;
	Assembly m_Session;
	xPIC m_pic;
	int m_wordCount;
	int m_numberOfWords;
	/**
	 * Config fuse word size from the device's memory traits, or 1 when none are defined; words of
	 * exactly this size are left out of the address map.
	 */
	long m_WordSize;
	
	/**
	 * Address-keyed index of ConfigWords, holding only words whose size differs from m_WordSize.
	 */
	private SortedMap<Long, ConfigWord> m_mapConfigWords = new TreeMap<Long, ConfigWord>();
	
	/**
	 * While true, a PIC32 SN field with no usable options is dropped and its row uncounted, while
	 * other optionless fields are still kept.
	 */
	private boolean USE_KILL_EMPTY_FIELD = true;
	private boolean DEBUG = false;
	private boolean DEBUG_DCR_NAME = false;
	private boolean m_bhasPartitions = false;

	// --- Constructor/Destructor ---
	public ConfigBitsData(Assembly session) {
		m_Session = session;
		m_nRowFieldCount = 0;
		m_nFieldDescMaxLen = 0;
		m_Words = new Vector<ConfigWord>();
	}

	/**
	 * Afterwards m_Words and m_Session are null, so getConfigWords returns null and a later init
	 * returns false at the session check without rebuilding anything.
	 */
	public boolean deInit() {
		if (m_mapConfigWords instanceof SortedMap<?,?> ) {			
			m_mapConfigWords.clear();
		}
		m_Words.clear();
		m_Words = null;
		m_Session = null;
		m_pic = null;
		return true;
	}

	// --- Interface Functions ---
	public Vector<ConfigWord> getConfigWords() {
		return m_Words;
	}

	public int getRowFieldCount() {
		return m_nRowFieldCount;
	}

	public boolean hasPartitions() {
		return m_bhasPartitions;
	}
	
	/**
	 * Returns null when no word has this exact address, which includes words whose size equals the
	 * fuse word size.
	 */
	public ConfigWord getMappdConfigWord(long lAddress) {
		ConfigWord configWord = null;
		if (m_mapConfigWords instanceof SortedMap<?,?> ) {
			configWord = m_mapConfigWords.get(lAddress);
		}
		return configWord;
	}
	
	/**
	 * True as soon as any region of the main partition has a non-null register prefix; it
	 * dereferences m_pic, which init sets.
	 */
	public boolean hasDCRRegisterPrefixes() {
		for (Region region: m_pic.getMainPartition().getRegionObjects())
        {
            String registerprefix = region.getRegisterPrefix();
            if (registerprefix!=null){
            	return true;
            }
        }
        return false;
	}
	
	/**
	 * Collects every non-null prefix in the order getRegionObjects yields the regions, with
	 * duplicates kept.
	 */
	public ArrayList<String> getDCRRegisterPrefixes(){
		ArrayList<String> result = new ArrayList<String>();
		
		for (Region region: m_pic.getMainPartition().getRegionObjects())
        {
            String registerprefix = region.getRegisterPrefix();
            if (registerprefix!=null){
            	result.add(registerprefix);
            }
        }
		
		return result;
	}
	
	// ---------------------------------------------------------------------
	// Init Pic Config Bits
	//
	public boolean initConfigWordsXML(String strRegisterPrefix) {
		boolean bRet = false;

		// Counters and collections are reset first, so an early false return leaves empty results
		// rather than those of a previous device.
		m_nRowFieldCount = 0;
		m_nFieldDescMaxLen = 0;
		if (m_Words != null) {
			m_Words.clear();
		}
		
		if (m_mapConfigWords instanceof SortedMap<?,?> ) {			
			m_mapConfigWords.clear();
		}
		
		if (m_pic instanceof xPIC) {
			m_pic = null;
		}
		
		// Check Session 
		if (!(m_Session instanceof Assembly)) {
			return bRet;
		}

		m_pic = m_Session.GetDevice();
		if (!(m_pic instanceof xPIC)) {
			return bRet;
		}
		
		RegisterMap rm = null;
		
		if (m_pic instanceof xPIC) {
			// check if it has partitions
			m_bhasPartitions = !m_pic.getIDOntoPartition().isEmpty();
			
			xMemoryPartition xmp = m_pic.getMainPartition();
			
			if (xmp instanceof xMemoryPartition) {
				// bootcfg uses the main register map, other prefixes use their partition's map
				if (m_bhasPartitions && strRegisterPrefix.equalsIgnoreCase("bootcfg")) {
					rm = xmp.getRegisterMap();
				}
				else if (m_bhasPartitions && !strRegisterPrefix.isEmpty() ) {
					MemoryPartition part = m_pic.getIDOntoPartition().get(strRegisterPrefix);
					if (part instanceof MemoryPartition) {
						rm = part.getRegisterMap();
					}
				}
				
				// Reached for devices without partitions, an empty prefix, an unknown prefix or a
				// partition with no map; all of these use the main partition's map.
				if (rm == null) {
					rm = xmp.getRegisterMap();
				}
			}
		}

		if (!(rm instanceof RegisterMap)) {
			return bRet;
		}

		try {
			m_Words = new Vector<ConfigWord>();
			FamilyDefinitions.Family family = m_pic.getFamily();
            m_WordSize = 1;
            
            xMemTraits.WordTraits wt = m_pic.getMemTraits().getConfigFuseWordTraits();
            if (wt instanceof xMemTraits.WordTraits) {
            	m_WordSize = wt.getWordSize();
            }
  	
  	    boolean bPIC32REG_PREFIX = false;
	    // PIC32 devices with region prefixes use the alternate DCR map filtered by prefix, unless
	    // the prefix is exactly ACTIVE, which selects the ordinary map with no filtering.
	    if ((family == FamilyDefinitions.Family.PIC32) && hasDCRRegisterPrefixes() && ( 0 != strRegisterPrefix.compareTo("ACTIVE")) ) {
			bPIC32REG_PREFIX = true;
	    }
	    
	    Map<Long, DCR> mapEntry;
	    
	    if (bPIC32REG_PREFIX) {
	    	mapEntry = rm.getAltDCRsByAddress();       	
	    }
	    else {
	    	mapEntry = rm.getDCRsByAddress();     	
	    }

	    // get Address of DCR
	    for (Map.Entry<Long, DCR> entry : mapEntry.entrySet()) {
			long nAddr = (long) entry.getKey();
			DCR reg = entry.getValue();
			long regSize = reg.getSize();
			String regName = reg.getName();
			long uDef = reg.getDefault();
			boolean bHideDCR = reg.isHidden();
			if (bHideDCR) {
				// skip the hidden dcr
				continue;		
			}
			
			boolean bKillDCREmptyField = false;
			
			if ( DEBUG || DEBUG_DCR_NAME ) {
				System.out.println("  0x" + Long.toHexString(nAddr) + " : " + regName
							+ " Def= 0x" + Long.toHexString(uDef) );
			}
			
			// keep only DCRs of the requested register prefix
			if (bPIC32REG_PREFIX) {
				// A name starting AUB or ABF also passes startsWith("A"), so for prefix A such
				// names are skipped explicitly while prefix AUB still keeps them.
				if (!regName.startsWith(strRegisterPrefix)
				    || ( (0 == strRegisterPrefix.compareTo("A") ) && (regName.startsWith("AUB") || regName.startsWith("ABF") ) )
					) {
					continue;
				}
			}
			
			ConfigWord cfgWord = new ConfigWord();
			cfgWord.ConfigWordName = regName;
			cfgWord.address = nAddr;
			cfgWord.size = regSize;
			cfgWord.defaultValue = uDef;
			for (Bitfield field : reg.getBitfields()) {
				ConfigField cfgField = new ConfigField();
	            long uBit = field.getPlace();
				if ( field.isHidden()) {
					// skip the hidden field
					continue;		
				}
				String fieldName = field.getName();
				String fieldDesc = field.getDesc();
				long uMask = field.getMask();
				// The field mask is stored shifted to its bit place, e.g. mask 0x3 at place 4
				// gives 0x30.
				long uBitMask = uMask << (int)uBit;
		
				if (DEBUG) {
					System.out.println(fieldName+ " : " + fieldDesc);
					System.out.println("Field Mask=0x" + Long.toHexString(uMask) + " : Val=0x" + Long.toHexString(uBitMask));
			    }

				// Counted before options are examined and decremented below if the field is
				// dropped.
				m_nRowFieldCount++;			
				cfgField.FieldName = fieldName;
				cfgField.FieldCategory = fieldDesc;
				cfgField.mask = uBitMask; 
				cfgWord.mask = uBitMask;  // last one wins if there is more than one field per dcr
								
	            for (Option option : field.getUniqueOptions()) {
	            	// skip the hidden from IDE option
	            	if ((option.isHiddenFromIDE())) {
						if (DEBUG) {
							String strOption = option.getName();
							String Desc	= option.getDesc();
							System.out.println("Option hidden from IDE" + strOption + " : " + Desc);
					    }
						continue;
	            	}
					
					// Set from each visible option in turn, so after the loop the field flag
					// reflects the last option, while each option is stored as a range or a fixed
					// value by its own flag.
					cfgField.bValueRange = option.isRange();
					ConfigSetting cfgSetting = new ConfigSetting();
					cfgSetting.OptionName = option.getName();
					cfgSetting.SettingDesc = option.getDesc();

	            	// check bOptionRange
	            	if ( cfgField.bValueRange ) {
	            		Long optMinValue = cfgSetting.MinValue = option.getMinValue();
	            		Long optMaxValue = cfgSetting.MaxValue = option.getMaxValue();
	            		if ( DEBUG ) {
							System.out.println(cfgSetting.OptionName + " : "+ cfgSetting.SettingDesc);
							System.out.println("MinValue=0x" + Long.toHexString(optMinValue) + " : Val=0x" + Long.toHexString(optMaxValue) );
	            		}
	            	}
	            	else { // Not a value range
	            		// Mask and value are shifted by the field's bit place, e.g. value 1 at
	            		// place 4 becomes 0x10, so they line up with the whole register value.
	            		Long optMask = (long)option.getMask() << (int)uBit;
	            		Long optVal = (long)option.getValue() << (int)uBit;
	            		cfgSetting.SettingValue = optVal;
	            		cfgSetting.SettingReqd = optMask;
	            		if ( DEBUG ) {
	            			System.out.println(cfgSetting.OptionName + " : "+ cfgSetting.SettingDesc);
							System.out.println("Mask=0x" + Long.toHexString(optMask) + " : Val=0x" + Long.toHexString(optVal) );
	            		}
	            	}
	            	
	            	cfgField.m_Set.add(cfgSetting);

	                // A null description throws here, which the catch below turns into a false
	                // result.
	                int DescLen = cfgSetting.SettingDesc.length();
	            	if (m_nFieldDescMaxLen < DescLen) {
						m_nFieldDescMaxLen = DescLen;
						m_szFieldMaxString = cfgSetting.SettingDesc;
	            	}
              
	            }	// end of settingMap
	            
	            // a PIC32 'SN' field without options is dropped
	            // note that bKillDCREmptyField was initialized as false
	            bKillDCREmptyField = (family == FamilyDefinitions.Family.PIC32) && "SN".equalsIgnoreCase(cfgField.FieldName);
	            
	            // A field with options takes its first option as the current setting.
	            if (cfgField.m_Set.size() > 0 && cfgField.FieldName.length() > 0 ) {
	            	// put default setting of dcr into cfg field
	            	cfgField.CurrentSettingDesc = cfgField.m_Set.get(0).SettingDesc;
	            	cfgField.CurrentOptionName   = cfgField.m_Set.get(0).OptionName;
	            	if (USE_KILL_EMPTY_FIELD) {
	            		cfgWord.m_Field.add(cfgField);
	            	}
	            }
	            else if (USE_KILL_EMPTY_FIELD && bKillDCREmptyField) {
	            	m_nRowFieldCount--;
	            }
	            else {
	            	cfgWord.m_Field.add(cfgField);
	            } 
	            
	            if ( ! USE_KILL_EMPTY_FIELD ) {
	            	cfgWord.m_Field.add(cfgField);
	            }
				
			} // end of fieldMap          
			
			
			  // bKillDCREmptyField holds only the last visible field's result, so a word is
			  // dropped only when that field was a PIC32 SN field and no fields were kept; a DCR
			  // with no visible bitfields is still added.
			  if (USE_KILL_EMPTY_FIELD && bKillDCREmptyField && cfgWord.m_Field.isEmpty() ) {
				// skip the DCR or anything with no field
			  } else {
				  m_Words.add(cfgWord);
			      if (m_mapConfigWords instanceof SortedMap<?,?> ) {
			    	  // A later word at the same address replaces the earlier one in the map but
			    	  // both stay in m_Words.
			    	  if (m_WordSize != cfgWord.size)
			    	  	m_mapConfigWords.put(cfgWord.address, cfgWord);
			      }
				}
			  
		} // get DCR entry
		bRet = true;

	  }
	  catch (NullPointerException npe)
	  {            
		  MPLABLogger.mplog.log(Level.FINE, String.format("Displays:ConfigBitsData:N_Pointer_catch")); 
	  }
	  catch (NumberFormatException nfe)
	  {
		  MPLABLogger.mplog.log(Level.FINE, String.format("Displays:ConfigBitsData:Number_Format_catch"));	    
	  }

 return bRet;
	}	

}
