/*
 * Decides whether a program-memory operation would write into CodeGuard-protected boot or secure
 * segments of the attached device. Engage stores the assembly and device name. It then reads the
 * segment-programming tool property and scans the device's configuration registers. From the scan
 * and the XML ranges it fills maps from each CodeGuard field's in-place option value to a size,
 * level and address range. Callers first send the words listed by GetCGReads to the device and
 * pass the bytes back through SetCGReads; the coverage and safety checks look up those stored
 * values. GetCodeCoverageLevel leaves bits in ProtectedAreas that IsProgramMemoryOperationSafe
 * reads straight after calling it.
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
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;

public class CodeGuardMediator implements CodeGuardMediatorInterface, Party {

	// Properties of the CodeGuardMediator
	String DeviceName = null;
	CodeGuardXMLDataRetriever CGXMLData = null;
	/**
	 * Keys are option values already shifted to the field's bit position, so a configuration word
	 * masked in SetCGReads can be looked up directly; a value with no key means no known
	 * protection.
	 */
	protected Map<Long, CGProtectionInfo> DataBootProtectInfo = new HashMap<Long, CGProtectionInfo>();
	protected Map<Long, CGProtectionInfo> DataSecureProtectInfo = new HashMap<Long, CGProtectionInfo>();
	protected Map<Long, CGProtectionInfo> PgmBootProtectInfo = new HashMap<Long, CGProtectionInfo>();
	protected Map<Long, CGProtectionInfo> PgmSecureProtectInfo = new HashMap<Long, CGProtectionInfo>();
	protected Map<Long, CGProtectionInfo> PgmGeneralProtectInfo = new HashMap<Long, CGProtectionInfo>();
	/**
	 * Per CodeGuard field: the address of the configuration word holding it, the field mask
	 * shifted into place, and the value SetCGReads last stored after masking; an address of zero
	 * means the scan never found the field.
	 */
	long BSSCFGValue;
	long BSSCFGMask;
	long BSSCFGAddr;
	long RSSCFGValue;
	long RSSCFGMask;
	long RSSCFGAddr;
	long SSSCFGValue;
	long SSSCFGMask;
	long SSSCFGAddr;
	long RBSCFGValue;
	long RBSCFGMask;
	long RBSCFGAddr;
	long GSSCFGValue;
	long GSSCFGMask;
	long GSSCFGAddr;
	/**
	 * Set by GetConfigInfo only after configuration words named FBS, FSS and FGS have all been
	 * seen.
	 */
	boolean HasCG = false;
	/**
	 * Size of one configuration word in bytes; it is both the read length in GetCGReads and the
	 * decoding width in SetCGReads.
	 */
	int CFGBytesPerWord;
	/**
	 * Last program-memory address, taken as the instruction range's second bound minus one.
	 */
	long DeviceEndAddr;

	//Property setting
	protected String SegPgmSelected = "";

	//Interface with MPLAB X
	protected Assembly CGAssembly = null;

	// Bits of ProtectedAreas telling which segments cover the checked range
	protected static final int BootIsProtected = 1;
	protected static final int SecureIsProtected = 2;
	protected static final int GeneralIsProtected = 4;
	/**
	 * Cleared and rebuilt by every GetCodeCoverageLevel call, and only Program-region checks set
	 * bits.
	 */
	protected int ProtectedAreas = 0;

	/////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////
	public CodeGuardMediator() {

	}

	/////////////////////////////////////////////
	// Party methods
	/////////////////////////////////////////////
	@Override
	public void Engage(Assembly assembly) throws PartyException {
		// DeviceName must be set before Init, because Init builds the XML retriever from it.
		CGAssembly = assembly;
		DeviceName = CGAssembly.GetDeviceName();
		Init();
	}

	@Override
	public void Dismiss() {
		// Empty as of now
	}

	/**
	 * When both fields of a region sit in the same configuration word, the second check compares
	 * equal and only one read is queued for that word.
	 */
	@Override
	public List<CGRead> GetCGReads(CGRegion MemType) {
		List<CGRead> RetList = new ArrayList<CGRead>();
		if (MemType == CGRegion.Data) {
			if (RBSCFGAddr != 0) {
				RetList.add(new CGRead(CFGBytesPerWord, RBSCFGAddr));
			}
			if (RSSCFGAddr != RBSCFGAddr) {
				RetList.add(new CGRead(CFGBytesPerWord, RSSCFGAddr));
			}
		} else if (MemType == CGRegion.Program) {
			if (BSSCFGAddr != 0) {
				RetList.add(new CGRead(CFGBytesPerWord, BSSCFGAddr));
			}
			if (SSSCFGAddr != BSSCFGAddr) {
				RetList.add(new CGRead(CFGBytesPerWord, SSSCFGAddr));
			}
		}
		return RetList;
	}

	/**
	 * Two- and four-byte buffers are assembled and byte-swapped by the converters, then widened
	 * without sign. One read updates every field whose address equals its own, so a shared word
	 * fills both values. MemType is not consulted.
	 */
	@Override
	public void SetCGReads(List<CGRead> Reads, CGRegion MemType) {
		long CFGVal = 0;
		Converters con = new Converters();
		for (CGRead Read : Reads) {
			switch (CFGBytesPerWord) {
				// Convert to 32 bit unsigned value
				case 1:
					CFGVal = (Read.Buffer[0] & 0xFF);
					break;
				case 2:
					CFGVal = (con.ShortFlipEndian(con.BufToShort(Read.Buffer)) & 0xFFFF);
					break;
				case 4:
					CFGVal = (con.IntFlipEndian(con.BufToInt(Read.Buffer)) & 0xFFFFFFFFL);
					break;
			}
			// Masking keeps the field in place, matching the map keys built by AddToMap.
			if (Read.Address == BSSCFGAddr) {
				BSSCFGValue = CFGVal & BSSCFGMask;
			}
			if (Read.Address == SSSCFGAddr) {
				SSSCFGValue = CFGVal & SSSCFGMask;
			}
			if (Read.Address == RBSCFGAddr) {
				RBSCFGValue = CFGVal & RBSCFGMask;
			}
			if (Read.Address == RSSCFGAddr) {
				RSSCFGValue = CFGVal & RSSCFGMask;
			}
		}
	}

	/**
	 * Returns the level of the first segment that wholly holds the range, or else the highest
	 * level of any segment it overlaps. Example: program boot covers up to 0x800 at High and the
	 * query is 0x400 to 0x1000. The boot check sees a partial overlap and keeps High. The secure
	 * check then decides whether its level replaces it.
	 */
	@Override
	public int GetCodeCoverageLevel(CGRegion MemType, long StartAddr, long EndAddr) {
		int RetVal = 0;
		Map<Long, CGProtectionInfo> BootInfo = null;
		Map<Long, CGProtectionInfo> SecureInfo = null;
		long BootCfgVal = 0;
		long SecureCfgVal = 0;
		CGProtectionInfo CGPI;

		//Initiating binary's protection coverage
		ProtectedAreas = 0;

		if (MemType == CGRegion.Data) {
			BootInfo = DataBootProtectInfo;
			SecureInfo = DataSecureProtectInfo;
			BootCfgVal = RBSCFGValue;
			SecureCfgVal = RSSCFGValue;

			// Data ranges run from their start to the end of data memory. A range starting at or
			// past Start is wholly inside; one that only ends past Start overlaps.
			if (BootInfo != null) {
				if ((CGPI = BootInfo.get(BootCfgVal)) != null) {
					if (StartAddr >= CGPI.Start) {
						return CGPI.ProtectionLevel;
					} else if (EndAddr >= CGPI.Start) {
						RetVal = CGPI.ProtectionLevel;
					}
				}
			}
			if (SecureInfo != null) {
				if ((CGPI = SecureInfo.get(SecureCfgVal)) != null) {
					if (StartAddr >= CGPI.Start) {
						if (EndAddr <= CGPI.End) {
							return CGPI.ProtectionLevel;
						} else if (CGPI.ProtectionLevel > RetVal) {
							RetVal = CGPI.ProtectionLevel;
						}
					} 
					if (EndAddr >= CGPI.Start) {
						if (CGPI.ProtectionLevel > RetVal) {
							RetVal = CGPI.ProtectionLevel;
						}
					}
				}
			}
		} else if (MemType == CGRegion.Program) {
			BootInfo = PgmBootProtectInfo;
			SecureInfo = PgmSecureProtectInfo;
			BootCfgVal = BSSCFGValue;
			SecureCfgVal = SSSCFGValue;
			
			if (BootInfo != null) {
				if ((CGPI = BootInfo.get(BootCfgVal)) != null) {
					// Program ranges from the retriever begin at 0, so a range ending at or before
					// End lies wholly in the segment.
					if (EndAddr <= CGPI.End) {
						ProtectedAreas |= BootIsProtected;
						return CGPI.ProtectionLevel;
					} else if (StartAddr <= CGPI.End) {
						ProtectedAreas |= BootIsProtected;
						RetVal = CGPI.ProtectionLevel;
					}
				}
			}
			if (SecureInfo != null) {
				if ((CGPI = SecureInfo.get(SecureCfgVal)) != null) {
					// Wholly inside the secure range returns at once. Otherwise a higher level is
					// kept, and the overlap test below sets the secure bit as well.
					if (EndAddr <= CGPI.End) {
						if (StartAddr >= CGPI.Start) {
							ProtectedAreas |= SecureIsProtected;
							return CGPI.ProtectionLevel;
						} else if (CGPI.ProtectionLevel > RetVal) {
							ProtectedAreas |= SecureIsProtected;
							RetVal = CGPI.ProtectionLevel;
						}
					} 
					if (StartAddr <= CGPI.End) {
						ProtectedAreas |= SecureIsProtected;
						if (CGPI.ProtectionLevel > RetVal) {
							RetVal = CGPI.ProtectionLevel;
						}
					}
				}
			}
		}
		return RetVal;
	}

	@Override
	public boolean HasCodeGuard() {
		return HasCG;
	}

	/**
	 * Options are reread first so a changed property takes effect. The coverage call must come
	 * before the switch because it sets ProtectedAreas. Any other ProtectedAreas value, including
	 * zero, leaves the result passing.
	 */
	@Override
	public CodeGuardResult IsProgramMemoryOperationSafe(long StartAddr, long EndAddr) {
	    ResourceBundle Bundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/CodeGuardMediator/Bundle");
		RetrieveOptions();
		CodeGuardResult RetVal = new CodeGuardResult(true, "");
		// Long.MAX_VALUE marks a segment with no map entry for its current configuration value; it
		// disables every check that needs that end address.
		long BootEndAddr = Long.MAX_VALUE;
		long SecureEndAddr = Long.MAX_VALUE;
		CGProtectionInfo CGPI;
		int UserSetting = GetUserSelection();

		// If there is no code coverage, everything is OK.
		if (GetCodeCoverageLevel(CGRegion.Program, StartAddr, EndAddr) != CGLEVEL_NONE) {
			// If the user selected all of program memory, everything is OK.
			if (!SegPgmSelected.equals(CGM_SP_ALL)) {
				if ((CGPI = PgmBootProtectInfo.get(BSSCFGValue)) != null) {
					BootEndAddr = CGPI.End;
				}
				if ((CGPI = PgmSecureProtectInfo.get(SSSCFGValue)) != null) {
					SecureEndAddr = CGPI.End;
				}
				
				switch (ProtectedAreas) {
					case BootIsProtected:
						// Boot may be overwritten only with CGM_USER_ALL; secure may also be
						// overwritten with CGM_USER_SEC_GEN.
						if ((BootEndAddr != Long.MAX_VALUE) 
									&&  (StartAddr <= BootEndAddr)
									&&  (UserSetting > CGM_USER_ALL)) {
								RetVal.Error = Bundle.getString("PROGRAMMING_OVER_BOOT");
								RetVal.Pass = false;
						}
						break;
						
					case SecureIsProtected:
						if ((SecureEndAddr != Long.MAX_VALUE) 
									&&  (StartAddr <= SecureEndAddr) 
									&&  (UserSetting > CGM_USER_SEC_GEN)) {
								RetVal.Error = Bundle.getString("PROGRAMMING_OVER_SECURE");
								RetVal.Pass = false;
						}
						break;
					
					case (BootIsProtected | SecureIsProtected):
						// When both are touched, the error depends on where the range sits. A
						// range ending within boot gets the boot error. One starting past the boot
						// end but within secure gets the secure error. One crossing the boot end
						// gets the combined error.
						if ((BootEndAddr != Long.MAX_VALUE)
									&& (EndAddr <= BootEndAddr)
									&& (UserSetting > CGM_USER_ALL)) {
								RetVal.Error = Bundle.getString("PROGRAMMING_OVER_BOOT");
								RetVal.Pass = false;
						} else if ((SecureEndAddr != Long.MAX_VALUE) 
										&& (StartAddr > BootEndAddr)
										&& (StartAddr <= SecureEndAddr) 
										&& (UserSetting > CGM_USER_SEC_GEN)) {
								RetVal.Error = Bundle.getString("PROGRAMMING_OVER_SECURE");
								RetVal.Pass = false;
						} else if ((BootEndAddr != Long.MAX_VALUE) 
											&& (SecureEndAddr != Long.MAX_VALUE) 
											&& (EndAddr > BootEndAddr) 
											&& (StartAddr <= BootEndAddr) 
											&& (UserSetting > CGM_USER_ALL)) {
								RetVal.Error = Bundle.getString("PROGRAMMING_OVER_BOOT_SECURE");
								RetVal.Pass = false;
						}
						break;
				}
			}
		}
		return RetVal;
	}

	/**
	 * Any other string, including empty or CGM_FULL_CHIP, maps to CGM_USER_FULL, the most
	 * restrictive selection.
	 */
	@Override
	public int GetUserSelection() {
		String PropSetting = GetPropertySetting();
		int RetVal = CGM_USER_FULL;

		if (PropSetting.equals(CGM_SP_ALL)) {
			RetVal = CGM_USER_ALL;
		} else if (PropSetting.equals(CGM_SP_SEC_GEN)) {
			RetVal = CGM_USER_SEC_GEN;
		} else if (PropSetting.equals(CGM_SP_GENERAL)) {
			RetVal = CGM_USER_GEN;
		}
		return RetVal;
	}

	@Override
	public String GetPropertySetting() {
		return SegPgmSelected;
	}

	///////////////////////////////////////////////////////
	// Protected worker methods
	///////////////////////////////////////////////////////
	protected void Init() {
		// The retriever must exist before GetConfigInfo, since AddToMap asks it for address
		// ranges.
		RetrieveOptions();
		CGXMLData = new CodeGuardXMLDataRetriever(DeviceName);
		if (CGXMLData != null) {
			GetConfigInfo();
		}
	}

	/**
	 * The loop ends only when nextElement throws NoSuchElementException. If several names match,
	 * the last one enumerated wins. Null properties leave the previous setting in place.
	 */
	protected void RetrieveOptions() {
		Properties Props = CGAssembly.GetToolProperties();
		if (Props != null) {
			Enumeration Enum = Props.propertyNames();
			ResourceBundle Bundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/CodeGuardMediator/Bundle");
   
			try {
				// Get all the keys to the properties
				for(;;) {
					Object Temp = Enum.nextElement();
					if ((Temp != null) && (Temp instanceof String)) {
						String PropName = (String)Temp;
						if (PropName.equals(Bundle.getString("SEGMENT_PROGRAMMING_ID"))) {
							String PropKey = Props.getProperty(PropName);
							if (PropKey != null) {
								SegPgmSelected = PropKey;
							}
						}
					}
				}
			} catch (NoSuchElementException Ex) {
				// This is a perfectly acceptable fail type
			}
		}
	}

	/**
	 * Any exception stops the scan silently and keeps whatever addresses, masks and map entries
	 * were already gathered.
	 */
	protected void GetConfigInfo() {
		try {
			xPIC pic = CGAssembly.GetDevice();
			long Increment = pic.getMemTraits().getConfigFuseWordTraits().getAddrInc();
			CFGBytesPerWord = (int)pic.getMemTraits().getConfigFuseWordTraits().getWordSize();
			XMLHelpers xmh = new XMLHelpers();
			boolean FirstTime = true;
			long LastAddr = 0;
			DeviceEndAddr = pic.getInstRange().second - 1;
			boolean HasFBS = false;
			boolean HasFSS = false;
			boolean HasFGS = false;

			//acquire and store all CodeGuard related information configuration registers
			for(Map.Entry<Long, Node> entry : pic.getAddrOntoDCR().entrySet()){
				Node node = entry.getValue();
				node.getAttributes();
				DCR reg = new DCR(node);
				String CfgWordName = reg.getName();
				long nAddr = entry.getKey();
				if (FirstTime) {
					LastAddr = nAddr - Increment;
					FirstTime = false;
				}
				if (CfgWordName.equals("FBS")) {
					HasFBS = true;
				}
				if (CfgWordName.equals("FSS")) {
					HasFSS = true;
				}
				if (CfgWordName.equals("FGS")) {
					HasFGS = true;
				}

				// Retrieve bitfield masks related to CodeGuard related bitfield
				LastAddr = nAddr;
				for(Map.Entry<Long, Node> bitField : reg.getPlaceOntoField().entrySet()){
					Map<Long, CGProtectionInfo> Info = null;
					xField field = new xField(bitField.getValue());
					String fieldName = field.getName();
					// The map key is the field's bit position. A three-bit mask of 0x7 at position
					// 1 becomes 0x0E.
					long FieldMask = field.getMask() << bitField.getKey();
					long FieldAddr = nAddr;
					if (fieldName.equals("BSS")) {
						this.BSSCFGAddr = FieldAddr;
						this.BSSCFGMask = FieldMask;
						Info = PgmBootProtectInfo;
					} else if (fieldName.equals("SSS")) {
						this.SSSCFGAddr = FieldAddr;
						this.SSSCFGMask = FieldMask;
						Info = PgmSecureProtectInfo;
					} else if (fieldName.equals("RBS")) {
						this.RBSCFGAddr = FieldAddr;
						this.RBSCFGMask = FieldMask;
						Info = DataBootProtectInfo;
					} else if (fieldName.equals("RSS")) {
						this.RSSCFGAddr = FieldAddr;
						this.RSSCFGMask = FieldMask;
						Info = DataSecureProtectInfo;
					} else if (fieldName.equals("GSS")) {
						this.GSSCFGAddr = FieldAddr;
						this.GSSCFGMask = FieldMask;
						Info = PgmGeneralProtectInfo;
					}

					// Retrieve the protections for the segments which have protections
					if (Info != null)
					{
						ArrayList<Node> ANode = field.getUniqueOptions();
						for (Node Settings : ANode) {
							String CName;
							// Only options carrying this attribute are recorded. Its text is the
							// description that AddToMap searches for size and level words.
							if ((CName = xmh.GetNodeAttributeText(Settings, "edc:codeguardidref")) != null) {
								Option Setting = new Option(Settings);
								long SettingVal = Setting.getValue();
								AddToMap(Info, SettingVal, CName, FieldMask);
							}
						}
					}
				}
				if (HasFBS && HasFSS && HasFGS) {
					HasCG = true;
				}
			}
		} catch (ParserConfigurationException parserException) {
			//nothing to do
		} catch (Exception Ex) {
			//nothing to do
		}
	}

	/**
	 * Adds one option to InfoMap under its in-place value. The map identity selects the level
	 * rules and the segment and region for the range lookup. Example: mask 0x0E and option value 3
	 * shift to key 6, which equals a word of 0x06 masked with 0x0E.
	 */
	protected void AddToMap(Map<Long, CGProtectionInfo> InfoMap, Long CfgVal, String Description, long Mask) {
		long Val = CfgVal;
		int CGSize = 0;
		int CGLevel = 0;
		int CGSeg = 0;
		CGRegion CGReg = null;
		long StartAddr = 0;
		long EndAddr = 0;
		Pair<Long, Long> pair = null;

		// Place the option onto the field's bit position
		while ((Mask & 0x1) != 0x1) {
			Val <<= 1;
			Mask >>= 1;
		}
		// If two options share a value, the first one stored is kept.
		if (InfoMap.containsKey(Val) == false) {
			// Mark the size
			if (Description.contains("Sm")) {
				CGSize = CGSIZE_SMALL;
			} else if (Description.contains("Med")) {
				CGSize = CGSIZE_MEDIUM;
			} else if (Description.contains("Large")) {
				CGSize = CGSIZE_LARGE;
			}

			// Mark the level
			if ((InfoMap == PgmBootProtectInfo) || (InfoMap == PgmSecureProtectInfo)) {
				if (Description.contains("Std")) {
					CGLevel = CGLEVEL_STANDARD;
				} else if (Description.contains("High")){
					CGLevel = CGLEVEL_HIGH;
				}
			} else if ((InfoMap == DataBootProtectInfo) || (InfoMap == DataSecureProtectInfo)) {
				if (!Description.contains("None")) {
					CGLevel = CGLEVEL_STANDARD;
				}
			}

			// Start and End Addresses
			if (InfoMap == DataBootProtectInfo) {
				CGSeg = CGSEG_BOOT;
				CGReg = CGRegion.Data;

			} else if (InfoMap == DataSecureProtectInfo) {
				CGSeg = CGSEG_SECURE;
				CGReg = CGRegion.Data;

			} else if (InfoMap == PgmBootProtectInfo) {
				CGSeg = CGSEG_BOOT;
				CGReg = CGRegion.Program;

			} else if (InfoMap == PgmSecureProtectInfo) {
				CGSeg = CGSEG_SECURE;
				CGReg = CGRegion.Program;
				
			} else if (InfoMap == PgmGeneralProtectInfo) {
				CGSeg = CGSEG_GENERAL;
				CGReg = CGRegion.Program;
			}
	
			if (CGReg != null) {
				pair = CGXMLData.GetRange(CGReg, CGSeg, CGSize);
				// A pair is stored only when the retriever has a range for this region, segment
				// and size.
				if (pair != null) {
					InfoMap.put(Val, new CGProtectionInfo(CGSize, CGLevel, pair.first, pair.second));
				} else if ((InfoMap == PgmGeneralProtectInfo) && (CGLevel != 0)) {
					// The General Code Protection ranges over the whole program memory
					InfoMap.put(Val, new CGProtectionInfo(CGSIZE_LARGE, CGLevel, 0L, DeviceEndAddr));
				}
			}
		}
	}

}
