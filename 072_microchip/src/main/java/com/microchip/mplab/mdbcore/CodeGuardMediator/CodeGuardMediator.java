/*
 * Works out which CodeGuard segments of a device are protected and whether a program-memory
 * operation over an address range should be refused. Engage stores the assembly, reads the
 * segment-programming tool property, and builds maps from the device's config word descriptions:
 * each maps a field setting to an address range and protection level. GetCGReads lists the config
 * word addresses to read, and SetCGReads masks the raw words into current field values.
 * GetCodeCoverageLevel looks those values up in the maps, and IsProgramMemoryOperationSafe uses
 * the segment bits it leaves in ProtectedAreas. SetCGReads must run before either of these, or the
 * values stay zero.
 */
package com.microchip.mplab.mdbcore.CodeGuardMediator;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Option;
import com.microchip.mplab.crownkingx.xField;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.Utils.XMLHelpers;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.openide.util.lookup.ServiceProvider;

/**
 * Published through the lookup as a CodeGuardMediatorInterface; as a Party it is set up by Engage,
 * and all state lives in the fields at the end of the class.
 */
@ServiceProvider(service = CodeGuardMediatorInterface.class)
public class CodeGuardMediator implements CodeGuardMediatorInterface, Party
{
	/**
	 * The assembly and device name are stored before Init because RetrieveOptions and
	 * GetConfigInfo read CGAssembly, and the XML retriever is built from DeviceName.
	 */
	public void Engage(Assembly assembly) throws PartyException
	{
		CGAssembly = assembly;
		DeviceName = assembly.GetDeviceName();
		Init(CGAssembly.GetDevice());
	}
	/**
	 * Nothing is released; the maps and values built by Engage stay in place.
	 */
	public void Dismiss()
	{
	}
	/**
	 * Returns one read of CFGBytesPerWord bytes per config word holding a CodeGuard field. An
	 * address of 0 means the field was not found, so it is skipped. For Program, UsedAddrs drops
	 * repeats: if BSS and SSS share the word at address A, only one read of A is made. Any other
	 * region gives an empty list.
	 */
	public List<CGRead> GetCGReads(CGRegion MemType)
	{
		List< CGRead>	RetList = new ArrayList<>();
		ArrayList<Long>	UsedAddrs = new ArrayList<>();
		
		if(MemType == CGRegion.Data)
		{
			if(RBSCFGAddr != 0)
			{
				RetList.add(new CGRead(CFGBytesPerWord, RBSCFGAddr));
			}
			// In the Data branch the RSS address is compared only with the RBS address.
			if(RSSCFGAddr != RBSCFGAddr)
			{
				RetList.add(new CGRead(CFGBytesPerWord, RSSCFGAddr));
			}
		}
		else if(MemType == CGRegion.Program)
		{
			if(BSSCFGAddr != 0)
			{
				RetList.add(new CGRead(CFGBytesPerWord, BSSCFGAddr));
				UsedAddrs.add(BSSCFGAddr);
			}
			if((SSSCFGAddr != 0) && !UsedAddrs.contains(SSSCFGAddr))
			{
				RetList.add(new CGRead(CFGBytesPerWord, SSSCFGAddr));
				UsedAddrs.add(SSSCFGAddr);
			}
			if((BSLIMCFGAddr != 0) && !UsedAddrs.contains(BSLIMCFGAddr))
			{
				RetList.add(new CGRead(CFGBytesPerWord, BSLIMCFGAddr));
				UsedAddrs.add(BSLIMCFGAddr);
			}
			if((BSS2CFGAddr != 0) && !UsedAddrs.contains(BSS2CFGAddr))
			{
				RetList.add(new CGRead(CFGBytesPerWord, BSS2CFGAddr));
				UsedAddrs.add(BSS2CFGAddr);
			}
			if((CSSCFGAddr != 0) && !UsedAddrs.contains(CSSCFGAddr))
			{
				RetList.add(new CGRead(CFGBytesPerWord, CSSCFGAddr));
				UsedAddrs.add(CSSCFGAddr);
			}
		}
		return RetList;
	}
	/**
	 * Turns each read buffer into an unsigned word and stores each field's bits, still in their
	 * place in the word. This matches the map keys, because AddToMap shifts setting values up to
	 * the field's bit position.
	 */
	public void SetCGReads(List< CGRead> Reads, CGRegion MemType)
	{
		long			CFGVal = 0;
		Converters		con = new Converters();
		
		for(CGRead Read : Reads)
		{
			switch(CFGBytesPerWord)
			{
				case 1:
					CFGVal = (long) Read.Buffer[0] & 0xFF;
					break;
					
				case 2:
					// The Converters value is byte-swapped, and the 0xFFFF mask keeps it unsigned:
					// a word of all ones gives 65535, not -1.
					CFGVal = (long) (con.ShortFlipEndian(con.BufToShort(Read.Buffer)) & 0xFFFF);
					break;
					
				case 4:
					CFGVal = (long) (con.IntFlipEndian(con.BufToInt(Read.Buffer))) & 0xFFFFFFFFL;
					break;
			}
			// These checks are separate ifs, not an else chain, so a word holding several fields
			// sets every matching value.
			if(Read.Address == BSSCFGAddr)
			{
				BSSCFGValue = CFGVal & BSSCFGMask;
			}
			if(Read.Address == SSSCFGAddr)
			{
				SSSCFGValue = CFGVal & SSSCFGMask;
			}
			if(Read.Address == RBSCFGAddr)
			{
				RBSCFGValue = CFGVal & RBSCFGMask;
			}
			if(Read.Address == RSSCFGAddr)
			{
				RSSCFGValue = CFGVal & RSSCFGMask;
			}
			if(Read.Address == BSS2CFGAddr)
			{
				BSS2CFGValue = CFGVal & BSS2CFGMask;
			}
			if(Read.Address == BSLIMCFGAddr)
			{
				BSLIMCFGValue = CFGVal & BSLIMCFGMask;
				// The masked BSLIM value is applied at once as the boot end and general start of
				// the existing map entries.
				UpdateVariableSizeInfo(BSLIMCFGValue);
			}
			if(Read.Address == CSSCFGAddr)
			{
				CSSCFGValue = CFGVal & CSSCFGMask;
			}
		}
	}
	/**
	 * Returns the highest protection level of any boot, secure or config segment touching
	 * StartAddr..EndAddr, or 0. The segment bits found are ORed into ProtectedAreas, which is
	 * cleared first. An early return for a range wholly inside one segment leaves the later bits
	 * unset.
	 */
	public int GetCodeCoverageLevel(CGRegion MemType, long StartAddr, long EndAddr)
	{
		int RetVal = 0;
		Map<Long, CGProtectionInfo>	BootInfo = null;
		Map<Long, CGProtectionInfo>	SecureInfo = null;
        Map<Long, CGProtectionInfo> ConfigSeg = null;
		
		long BootCfgVal = 0;
		long SecureCfgVal = 0;
		
		ProtectedAreas = 0;
		if(MemType == CGRegion.Data)
		{
			BootInfo = DataBootProtectInfo;
			SecureInfo = DataSecureProtectInfo;
			BootCfgVal = RBSCFGValue;
			SecureCfgVal = RSSCFGValue;
		}
		else if(MemType == CGRegion.Program)
		{
			BootInfo = PgmBootProtectInfo;
			SecureInfo = PgmSecureProtectInfo;
			BootCfgVal = BSSCFGValue;
			SecureCfgVal = SSSCFGValue;
            ConfigSeg = ConfigProtectInfo;
		}
		else
		{
			// PIC has no Data or Program Codeguard
			// Code Coverage will be 0
		}
		CGProtectionInfo CGPI;

		if(BootInfo != null)
		{
			// A lookup miss means the current setting has no protected range, and that segment is
			// ignored.
			if((CGPI = BootInfo.get(BootCfgVal)) != null)
			{
				if(MemType == CGRegion.Program)
				{
					// Only the end is compared for program boot. Example: boot End 0x7FF at level
					// 1 and range 0x400-0xFFF fails the first test, passes the second, and gives
					// RetVal 1 with the Boot bit set.
					if(EndAddr <= CGPI.End)
					{
						ProtectedAreas |= BootIsProtected;
						return CGPI.ProtectionLevel;
					}
					else if(StartAddr <= CGPI.End)
					{
						ProtectedAreas |= BootIsProtected;
						RetVal = CGPI.ProtectionLevel;
					}
				}
				else
				{
					// Data boot is tested against its start only, so any range starting at or
					// above it is fully covered.
					if(StartAddr >= CGPI.Start)
					{
						return CGPI.ProtectionLevel;
					}
					else if(EndAddr >= CGPI.Start)
					{
						RetVal = CGPI.ProtectionLevel;
					}
				}
			}
		}
		if(SecureInfo != null)
		{
			if((CGPI = SecureInfo.get(SecureCfgVal)) != null)
			{
				if(MemType == CGRegion.Program)
				{
					// A range lying wholly inside the secure segment returns its level at once.
					if(EndAddr <= CGPI.End)
					{
						if(StartAddr >= CGPI.Start)
						{
							ProtectedAreas |= SecureIsProtected;
							return CGPI.ProtectionLevel;
						}
						else if(CGPI.ProtectionLevel > RetVal)
						{
							ProtectedAreas |= SecureIsProtected;
							RetVal = CGPI.ProtectionLevel;
						}
					}
					// Any range starting at or below the secure end sets the Secure bit and raises
					// the level if it is higher.
					if(StartAddr <= CGPI.End)
					{
						ProtectedAreas |= SecureIsProtected;
						if(CGPI.ProtectionLevel > RetVal)
						{
							RetVal = CGPI.ProtectionLevel;
						}
					}
				}
				else
				{
					// For data, a range wholly inside the secure segment returns its level; a
					// range starting inside it or ending at or above its start raises the level.
					if(StartAddr >= CGPI.Start)
					{
						if(EndAddr <= CGPI.End)
						{
							return CGPI.ProtectionLevel;
						}
						else if(CGPI.ProtectionLevel > RetVal)
						{
							RetVal = CGPI.ProtectionLevel;
						}
					}
					
					if(EndAddr >= CGPI.Start)
					{
						if(CGPI.ProtectionLevel > RetVal)
						{
							RetVal = CGPI.ProtectionLevel;
						}
					}
				}	
			}
		}
		if(ConfigSeg != null)
		{
			// The config segment counts if either end of the range falls inside it, or if the
			// range encloses it.
			if((CGPI = ConfigSeg.get(CSSCFGValue)) != null)
			{
				if( (StartAddr >= CGPI.Start) && (StartAddr <= CGPI.End))
				{
					ProtectedAreas |= ConfigSegmentIsProtected;
					if(CGPI.ProtectionLevel > RetVal)
					{
						RetVal = CGPI.ProtectionLevel;
					}
				}
				if( (EndAddr >= CGPI.Start) && (EndAddr <= CGPI.End))
				{
					ProtectedAreas |= ConfigSegmentIsProtected;
					if(CGPI.ProtectionLevel > RetVal)
					{
						RetVal = CGPI.ProtectionLevel;
					}
				}
				if( (StartAddr <= CGPI.Start) && (EndAddr >= CGPI.End))
				{
					ProtectedAreas |= ConfigSegmentIsProtected;
					if(CGPI.ProtectionLevel > RetVal)
					{
						RetVal = CGPI.ProtectionLevel;
					}
				}
            }
		}
		// Holds the maximum level of the overlapping segments, or 0 when none matched.
		return RetVal;
	}
	
	public boolean HasCodeGuard()
	{
		// Set by GetConfigInfo; false until Engage has parsed the device.
		return HasCG;
	}
	public boolean HasSecureSegment()
	{
		boolean RetVal = false;
		
		// Addresses stay 0 unless GetConfigInfo found the field, so nonzero means the device has
		// an SSS field.
		if(SSSCFGAddr != 0)
		{
			RetVal = true;
		}
		return RetVal;
	}
	public boolean HasConfigSegment()
	{
		boolean RetVal = false;
		
		if(CSSCFGAddr != 0)
		{
			RetVal = true;
		}
		return RetVal;
	}
	/**
	 * Passes with an empty error unless the range touches a protected segment and the user setting
	 * is not SegmentProgrammingAll. The options are reread first, so a property changed after
	 * Engage is honoured. Long.MAX_VALUE marks a segment with no entry for the current setting.
	 */
	public CodeGuardResult IsProgramMemoryOperationSafe(long StartAddr, long EndAddr)
	{
        CGProtectionInfo CGPI;
		ResourceBundle	Bundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/CodeGuardMediator/Bundle");
		
		RetrieveOptions();
		CodeGuardResult		RetVal = new CodeGuardResult(true,"");
		int					UserSetting;
		long                BootEndAddr = Long.MAX_VALUE;
        long			    SecureEndAddr =	Long.MAX_VALUE;
        long			    ConfigStartAddr = Long.MAX_VALUE;
		
		UserSetting = GetUserSelection();
		// GetCodeCoverageLevel must run before the switch, since it fills ProtectedAreas.
		if( ((GetCodeCoverageLevel(CGRegion.Program, StartAddr, EndAddr) != 0) && !SegPgmSelected.equals("SegmentProgrammingAll")) )
		{
			// Address checks here
			if((CGPI = PgmBootProtectInfo.get(BSSCFGValue)) != null)
			{
				BootEndAddr = CGPI.End;
			}
			if((CGPI = PgmSecureProtectInfo.get(SSSCFGValue)) != null)
			{
				SecureEndAddr = CGPI.End;   
			}
			if((CGPI = ConfigProtectInfo.get(CSSCFGValue)) != null)
			{
				ConfigStartAddr = CGPI.Start;
			}
			
			// Only the listed exact bit combinations are checked; any other mix reaches default
			// and passes.
			switch(ProtectedAreas)
			{
				// Are only the Boot segments protected
				case BootIsProtected:
					// UserSetting above 0 (every choice but All) blocks writes starting at or
					// below the boot end.
					if((BootEndAddr != Long.MAX_VALUE) && (StartAddr <= BootEndAddr) && (UserSetting > 0))
					{
						RetVal.Error = Bundle.getString("PROGRAMMING_OVER_BOOT");
						RetVal.Pass = false;
					}
					break;
				// Are only the SecureSegments protected
				case SecureIsProtected:
					// UserSetting above 1 (General or an unknown setting) is needed to block the
					// secure segment.
					if((SecureEndAddr != Long.MAX_VALUE) && (StartAddr <= SecureEndAddr) && (UserSetting > 1))
					{
						RetVal.Error = Bundle.getString("PROGRAMMING_OVER_SECURE");
						RetVal.Pass = false;
					}
					break;
				// if Both Boot and Secure segments are protected
				case BootIsProtected + SecureIsProtected:
					// Example: boot end 0x7FF and secure end 0xFFF. A range 0x800-0x900 fails the
					// first test and, with UserSetting 2, gets PROGRAMMING_OVER_SECURE. A range
					// 0x700-0x900 falls to the combined message.
					if((BootEndAddr != Long.MAX_VALUE) && (EndAddr <= BootEndAddr) && (UserSetting > 0))
					{
						RetVal.Error = Bundle.getString("PROGRAMMING_OVER_BOOT");
						RetVal.Pass = false;
					}
					else if((SecureEndAddr != Long.MAX_VALUE) && (StartAddr > BootEndAddr) && (StartAddr <= SecureEndAddr) && (UserSetting > 1))
					{
						RetVal.Error = Bundle.getString("PROGRAMMING_OVER_SECURE");
						RetVal.Pass = false;
					}
					else if((BootEndAddr != Long.MAX_VALUE) && (SecureEndAddr != Long.MAX_VALUE) && (EndAddr > BootEndAddr) && (StartAddr <= BootEndAddr) && (UserSetting > 0))
					{
						RetVal.Error = Bundle.getString("PROGRAMMING_OVER_BOOT_SECURE");
						RetVal.Pass = false;
					}
					break;
                case ConfigSegmentIsProtected:
                    // The config segment lies above the range's start, so only EndAddr reaching
                    // its start is tested.
                    if((ConfigStartAddr != Long.MAX_VALUE)  && (EndAddr >= ConfigStartAddr) && (UserSetting > 1))
                    {
                        RetVal.Error = Bundle.getString("PROGRAMMING_OVER_CONFIG");
                        RetVal.Pass = false;
                    }
                    break;
				case BootIsProtected + ConfigSegmentIsProtected:
					if((BootEndAddr != Long.MAX_VALUE) && (StartAddr <= BootEndAddr) && (UserSetting > 0))
                    {
                        RetVal.Error = Bundle.getString("PROGRAMMING_OVER_BOOT");
						RetVal.Pass = false;
                    }
                    break;
				default:
					break;
				
			}
		}
		return RetVal;
	}
	/**
	 * Higher values put more segments off limits: All 0, SecureAndGeneral 1, General 2. Anything
	 * else, including the empty default, gives 4.
	 */
	public int GetUserSelection()
	{
		String	 PropSetting = GetPropertySetting(); 
		int		 RetVal = 4;
		
		if(PropSetting.equals("SegmentProgrammingAll"))
		{
			RetVal = 0;
		}
		else if(PropSetting.equals("SegmentProgrammingSecureAndGeneral"))
		{
			RetVal = 1;
		}
		else if(PropSetting.equals("SegmentProgrammingGeneral"))
		{
			RetVal = 2;
		}
		return RetVal;
	}
	public String GetPropertySetting()
	{
		return SegPgmSelected;
	}
	/**
	 * Options are read before the device is parsed, and the retriever must exist before
	 * GetConfigInfo, since AddToMap asks it for ranges.
	 */
	protected void Init(xPIC pic)
	{
		RetrieveOptions();
		CGXMLData = new CodeGuardXMLDataRetriever(DeviceName, pic);
		if(CGXMLData != null)
		{
			GetConfigInfo();
		}
	}
	/**
	 * Scans every property name, defaults included, for the key named in the bundle; the last
	 * match wins. With no match SegPgmSelected keeps its old value. The loop ends when nextElement
	 * throws NoSuchElementException at the end of the Enumeration.
	 */
	protected void RetrieveOptions()
	{
		Properties		Props = CGAssembly.GetToolProperties();
		if(Props != null)
		{
			Enumeration Enum = Props.propertyNames();
			String			PropName;
			String			PropKey;
			Object			Temp;
			
			ResourceBundle Bundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/CodeGuardMediator/Bundle");
			
			try
			{
				while(true)
				{
					Temp = Enum.nextElement();
					
					if(Temp != null)
					{
						if(Temp instanceof String)
						{
							PropName = (String)Temp;
							if(PropName.equals(Bundle.getString("SEGMENT_PROGRAMMING_ID")))
							{
								PropKey = Props.getProperty(PropName);
								if(PropKey != null)
								{
									SegPgmSelected = PropKey;
								}
							}
						}
					}					
				}
			}
			catch(NoSuchElementException Ex)
			{
				// Thrown When Enumeration reaches end
			}
		}
	}
	/*	Method:
	*		protected void GetConfigInfo()
	*	Description:
	*		Retrieves data from the xPIC object for the device 
	*		Populates the ProtectedInfo structures with the data retrieved
	*/
	protected void GetConfigInfo()
	{
		// Any exception stops parsing silently. Fields and maps filled so far are kept; the rest
		// keep their defaults, with addresses 0 meaning absent.
		try
		{
            xPIC pic = CGAssembly.GetDevice();
			long			Increment = pic.getMemTraits().getConfigFuseWordTraits().getAddrInc();
			// Word size in bytes; SetCGReads handles 1, 2 and 4.
			CFGBytesPerWord = (int)pic.getMemTraits().getConfigFuseWordTraits().getWordSize();

			XMLHelpers xmh = new XMLHelpers();
			long nAddr;
			boolean FirstTime = true;
			long LastAddr = 0;
			// The range's second value is treated as exclusive, so one is subtracted.
			DeviceEndAddr = (long) pic.getInstRange().second - 1;
			boolean HasFBS = false;
			boolean HasFSS = false;
			boolean HasFGS = false;
			boolean HasBSLIM = false;


			// Iterate through the Addresses
			for (Map.Entry<Long, Node> entry : pic.getAddrOntoDCR().entrySet()) {
				Node node = entry.getValue();
				node.getAttributes();
				DCR reg = new DCR(node);
				String CfgWordName = reg.getName();
				nAddr = entry.getKey();

				if(FirstTime)
				{
					LastAddr = nAddr - Increment;
					FirstTime = false;
				}
					if(CfgWordName.equals("FBS"))
					{
						HasFBS = true;
					}
					if(CfgWordName.equals("FSS"))
					{
						HasFSS = true;
					}
					if(CfgWordName.equals("FGS"))
					{
						HasFGS = true;
					}
					if(CfgWordName.equals("FBSLIM"))
					{
						HasBSLIM = true;
					}

					LastAddr = nAddr; // Save this config word as the last

					// Fields are keyed by bit position; e.g. a mask of 0x7 at position 1 becomes
					// 0xE.
					for (Map.Entry<Long, Node> bitField : reg.getPlaceOntoField().entrySet()){
						Map<Long, CGProtectionInfo> Info = null;
						xField field = new xField(bitField.getValue());

						String fieldName = field.getName();
						// The field's key gives its bit position in the config word
						long FieldMask = field.getMask() << (int)bitField.getKey().longValue();
						long FieldAddr = nAddr;


						// Each known field records its word address and in-place mask and picks
						// the map its settings go to. BSS2 and BSLIM get no map.
						if(fieldName.equals("BSS"))
						{
							BSSCFGAddr = FieldAddr;
							BSSCFGMask = FieldMask;
							Info = PgmBootProtectInfo;
						}
						else if(fieldName.equals("SSS"))
						{
							SSSCFGAddr = FieldAddr;
							SSSCFGMask = FieldMask;
							Info = PgmSecureProtectInfo;
						}
						else if(fieldName.equals("RBS"))
						{
							RBSCFGAddr = FieldAddr;
							RBSCFGMask = FieldMask;
							Info = DataBootProtectInfo;
						}
						else if(fieldName.equals("RSS"))
						{
							RSSCFGAddr = FieldAddr;
							RSSCFGMask = FieldMask;
							Info = DataSecureProtectInfo;
						}
						else if(fieldName.equals("GSS"))
						{
							GSSCFGAddr = FieldAddr;
							GSSCFGMask = FieldMask;
							Info = PgmGeneralProtectInfo;
						}
						else if(fieldName.equals("BSS2"))
						{
							BSS2CFGAddr = FieldAddr;
							BSS2CFGMask = FieldMask;

							// The ON setting's value is shifted up to the field's position, as
							// AddToMap does, so GetVariableSizeInfo can compare it with the masked
							// BSS2 value.
							for (Node Setting : field.getUniqueOptions()){
								String CName = xmh.GetNodeAttributeText(Setting,"edc:cname");


								if (CName.equals("ON")) {
									Option Set1 = new Option(Setting);
									long SetVal = Set1.getValue();
									while ((FieldMask & 1) != 1)
									{
										SetVal <<= 1;
										FieldMask >>= 1;
									}
									BSS2OnValue = SetVal;
								}
							}
						}
						else if(fieldName.equals("CSS"))
						{
							CSSCFGAddr = FieldAddr;
							CSSCFGMask = FieldMask;
							Info = ConfigProtectInfo;
						}
						else if(fieldName.equals("BSLIM"))
						{
							BSLIMCFGAddr = FieldAddr;
							BSLIMCFGMask = FieldMask;
						}


						// Only options carrying a codeguardidref attribute are added; its text is
						// the description AddToMap reads for size and level.
						if (Info != null) { // if we have a placement to add stuff to...
							// Iterate through the options in this field
							for (Node Settings : field.getUniqueOptions()){
									String CName = xmh.GetNodeAttributeText(Settings,"edc:codeguardidref");
									if (CName != null) {
										Option Setting = new Option(Settings);
										long SettingVal = Setting.getValue();
										AddToMap(Info, SettingVal, CName, FieldMask);
									}
							}
						}

						
					}
					// CodeGuard is present with the FBS/FSS/FGS words or with a BSLIM word
					if((HasFBS && HasFSS && HasFGS) || HasBSLIM)
					{
						HasCG = true;
					}
			}
		
		}
		catch(ParserConfigurationException p){}
		catch (Exception Ex)
		{
		}
	}

	/**
	 * Adds one entry per setting, keyed by Val shifted up to the mask's lowest set bit; the first
	 * description for a key wins. Size comes from words in the description: Sm 1, Med 2, Large 3,
	 * else 4, which is variable and bounded by BSLIM. Example: "Sm" plus "High" in the boot map
	 * gives size 1 and level 2.
	 */
	protected void AddToMap(Map<Long, CGProtectionInfo> InfoMap, Long CfgVal, String Description, long Mask)
	{
		long			Val = CfgVal;
		int             CGSize = 0;
		int             CGLevel = 0;
        int             CGSeg = 0;
		CGRegion        CGReg  = null;
		long            StartAddr = 0;
		long            EndAddr = 0;
		Pair<Long, Long> pair = null;
		
		
		// Example: setting 3 with mask 0x0E shifts once, giving key 6, which equals the masked
		// word bits SetCGReads stores.
		while((Mask & 1) != 1)
		{
			Val <<= 1;
			Mask >>= 1;
		}
		
		if(InfoMap.containsKey(Val) == false)
		{
			if(Description.contains("Sm"))
			{
				CGSize = 1;
			}
			else if(Description.contains("Med"))
			{
				CGSize = 2;
			}
			else if(Description.contains("Large"))
			{
				CGSize = 3;
			}
			else
			{
				CGSize = 4;
			}
			// Levels are read from words that depend on the map. In the data maps any description
			// without None counts as level 1.
			if((InfoMap == PgmBootProtectInfo) || (InfoMap == PgmSecureProtectInfo))
			{
				if(Description.contains("Std") || Description.contains("Standard"))
				{
					CGLevel = 1;
				}
				else if(Description.contains("High"))
				{
					CGLevel = 2;
				}
			}
			else if((InfoMap == DataBootProtectInfo) || (InfoMap == DataSecureProtectInfo))
			{
				if(Description.contains("None"))
				{
					CGLevel = 0;
				}
				else
				{
					CGLevel = 1;
				}
			}
			else if(InfoMap == ConfigProtectInfo)
			{
				if(Description.contains("Std"))
				{
					CGLevel = 1;
				}
				else if(Description.contains("High"))
				{
					CGLevel = 2;
				}
				else if(Description.contains("Enh"))
				{
					CGLevel = 3;
				}
			}
			
			// The segment index and region pick the range in CGXMLData: boot 0, secure 1, general
			// 2, config 3.
			if(InfoMap == DataBootProtectInfo)
			{
                CGSeg = 0;
                CGReg = CGRegion.Data;
			}
			else if(InfoMap == DataSecureProtectInfo)
			{
                CGSeg = 1;
                CGReg = CGRegion.Data;
			}
			else if(InfoMap == PgmBootProtectInfo)
			{
                CGSeg = 0;
                CGReg = CGRegion.Program;
			}
			else if(InfoMap == PgmSecureProtectInfo)
			{
                CGSeg = 1;
                CGReg = CGRegion.Program;
			}
			else if(InfoMap == PgmGeneralProtectInfo)
			{
                CGSeg = 2;
                CGReg = CGRegion.Program;
			}
			else if(InfoMap == ConfigProtectInfo)
			{
                CGSeg = 3;
                CGReg = CGRegion.Cfg;
			}
			if(CGReg != null)
			{
				if(CGSize == 4)
				{
					GetVariableSizeInfo(InfoMap, CGLevel, Val);
				}
				else
				{
					pair = CGXMLData.GetRange(CGReg,CGSeg,CGSize);
					// With no range, only the general map is written, and then only for a nonzero
					// level.
					if(pair == null)
					{ 
						// No range found: a protected General segment
						// then covers the whole device
						if(InfoMap == PgmGeneralProtectInfo)
						{
							if(CGLevel != 0)
							{
								InfoMap.put(Val,new CGProtectionInfo(3,
										CGLevel, 
										(long)0,
										DeviceEndAddr));
							}
						}
					}
					else
					{
						InfoMap.put(Val, new CGProtectionInfo(CGSize,
									CGLevel, 
									pair.first,
									pair.second));
					}
				}
			}
		}
	}
	/**
	 * Builds entries whose size depends on BSLIM. Boot spans 0 to the BSLIM value, but only when
	 * BSS2 equals its ON value. General starts one past BSLIM when boot is on, or at 0 otherwise,
	 * and runs to the device end. Config takes the retriever's fixed bounds. The BSLIM and BSS2
	 * values are those held when this runs, so UpdateVariableSizeInfo later moves the boot and
	 * general bounds.
	 */
	protected void GetVariableSizeInfo(Map<Long, CGProtectionInfo> InfoMap, int Level, long Val)
	{
		boolean BootOn = false;
		long BSlimVal = BSLIMCFGValue & BSLIMCFGMask;
		
		// Both sides are masked, so only the BSS2 field bits decide whether boot is on.
		if( (BSS2CFGValue & BSS2CFGMask) == (BSS2OnValue & BSS2CFGMask))
		{
			BootOn = true;
		}
		if((InfoMap == PgmBootProtectInfo) && (Level != 0) && BootOn)
		{
			InfoMap.put(Val,
						new CGProtectionInfo(4,
											Level,
											(long)0,
											BSLIMCFGValue));
		}
		if((InfoMap == PgmGeneralProtectInfo) && (Level != 0))
					{
						if(BootOn)
						{
							InfoMap.put(Val,
								new CGProtectionInfo(4,
                                                Level, 
                                                BSlimVal + 1,
                                                DeviceEndAddr));
						}
						else
						{
							InfoMap.put(Val,
								new CGProtectionInfo(4,
                                                Level, 
                                                (long)0,
                                                DeviceEndAddr));
                        }
                    }
                    if((InfoMap == ConfigProtectInfo) && (Level != 0))
                    {
                        InfoMap.put(Val,
                                new CGProtectionInfo(4,
                                                Level,
                                                CGXMLData.ConfigSegmentStart,
                                                CGXMLData.ConfigSegmentEnd));
		}
	}
	/**
	 * Changes entries in place, using the masked BSLIM value as an address: Val 0x1FFF gives boot
	 * End 0x1FFF and general Start 0x2000. Every nonzero-level entry in these two maps is changed,
	 * fixed-size ones included.
	 */
	protected void UpdateVariableSizeInfo(long Val)
	{
		Iterator i;
		Map.Entry pairs;
		CGProtectionInfo CG;
		
		i = PgmBootProtectInfo.entrySet().iterator();
		
		while(i.hasNext())
		{
			pairs = (Map.Entry)i.next();
			CG = (CGProtectionInfo)pairs.getValue();
			
			if(CG.ProtectionLevel != 0)
			{
				CG.End = Val;
			}
		}
		
		i = PgmGeneralProtectInfo.entrySet().iterator();
		
		while(i.hasNext())
		{
			pairs = (Map.Entry)i.next();
			CG = (CGProtectionInfo)pairs.getValue();
			
			if(CG.ProtectionLevel != 0)
			{
				CG.Start = Val + 1;
			}
		}
	}
	/**
	 * Created by Init; supplies segment ranges and the config segment bounds.
	 */
	CodeGuardXMLDataRetriever CGXMLData = null;
	
	String DeviceName = null;
	
	/**
	 * Each map key is a setting value in its field's bit position; the value holds that setting's
	 * range and level.
	 */
	protected Map<Long, CGProtectionInfo> DataBootProtectInfo = new HashMap<>();
	protected Map<Long, CGProtectionInfo> DataSecureProtectInfo = new HashMap<>();
	protected Map<Long, CGProtectionInfo> PgmBootProtectInfo = new HashMap<>();
	protected Map<Long, CGProtectionInfo> PgmSecureProtectInfo = new HashMap<>();
	protected Map<Long, CGProtectionInfo> PgmGeneralProtectInfo = new HashMap<>();
   protected Map<Long, CGProtectionInfo> ConfigProtectInfo = new HashMap<>();
	
	/**
	 * For each field, Value is the masked word from SetCGReads, Mask the field bits in the word,
	 * and Addr the word address, left at 0 when the field is absent.
	 */
	long			BSSCFGValue;
	long			BSSCFGMask;
	long			BSSCFGAddr;
	
	long			BSS2CFGValue;
	long			BSS2CFGMask;
	long			BSS2CFGAddr;
	// This is the value for Byte at this address that indicates Boot2 Segment is enabeled
	long            BSS2OnValue;
	
	long			RSSCFGValue;
	long			RSSCFGMask;
	long			RSSCFGAddr;
	
	long			SSSCFGValue;
	long			SSSCFGMask;
	long			SSSCFGAddr;
	
	long			RBSCFGValue;
	long			RBSCFGMask;
	long			RBSCFGAddr;
	
	long			GSSCFGValue;
	long			GSSCFGMask;
	long			GSSCFGAddr;
	
	long            CSSCFGValue;
	long            CSSCFGMask;
	long            CSSCFGAddr;
	
	long			BSLIMCFGValue;
	long			BSLIMCFGMask;
	long			BSLIMCFGAddr;
	
	boolean HasCG = false;
	int CFGBytesPerWord;
	// Last address of the device's program memory range
	long DeviceEndAddr;
	
	/**
	 * Empty until RetrieveOptions finds the property; compared with the SegmentProgramming names.
	 */
	protected String SegPgmSelected = "";
	
	protected Assembly			CGAssembly = null;
 	
	/**
	 * Distinct bits ORed into ProtectedAreas by GetCodeCoverageLevel.
	 */
	protected static final int BootIsProtected = 1;
	protected static final int SecureIsProtected = 2;
	protected static final int GeneralIsProtected = 4;
    protected static final int ConfigSegmentIsProtected = 8;
					
	/**
	 * Reset and filled by each GetCodeCoverageLevel call and read by IsProgramMemoryOperationSafe,
	 * so it reflects only the last range checked.
	 */
	protected int ProtectedAreas = 0;
}
