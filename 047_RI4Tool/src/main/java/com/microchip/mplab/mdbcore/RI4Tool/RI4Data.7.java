package com.microchip.mplab.mdbcore.RI4Tool;
import com.microchip.crownking.edc.AC;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.HeaderInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.toolxml.ToolXMLParser;
import com.microchip.mplab.mdbcore.RI4Tool.toolxml.XmlInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIVer;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class RI4Data implements RI4DataInterface
{
        protected Assembly Asmbly;
	protected RIMessagesInterface Msgs;	
        protected String DevName;
	String HdrName = "";
	protected MemData[] MemoryData;
        protected xPIC ExPic;
	boolean InDualPanelMode = false;
	protected int NumHWBps          = 1;
	protected int NumDataBPs        = 0;
	protected RI4FamilyInterface Family_2;
	protected XmlInfo.ToolType xmlToolType = XmlInfo.ToolType.ice4;	
	public String ToolEmuFile                = "RI4ToolBase.emu";
	public String ToolEmuFilePath            = "content/emu";	
        boolean     HdrDevSelInFlash         = false;

	// Emulation engine related information
        String EmulationEngineName   = "";
	RIVer SoftwareBPVer             = new RIVer((byte)0, (byte)0, (byte)0, (byte)0);
        protected boolean runtimeSWBPs   = false;
        RIVer      DynamicBPVer         = new RIVer((byte)0, (byte)0, (byte)0, (byte)0);
        RIVer      RuntimeReadsVer      = new RIVer((byte)0, (byte)0, (byte)0, (byte)0);
        boolean     SupportsDynBPs       = false;
        boolean     SupportsRuntimeReads = false;
        protected RegisterViewProvider registerViewProvider = null;
	
	protected long DebugExecStartAddr;
        protected boolean     AutoCalculateRanges  = true;
        protected String ControllerBaseClass = "";
        protected String controllerProgrammerType = "";
        protected DeviceInfo DevInfo = new DeviceInfo();
        boolean NumBPsInvalid = false;
        protected boolean supportsPTG = false;
        protected boolean supportsStackSnapshot = false;
        protected int stackSnapshotLevels = 0;
        protected RIVer stackSnapshotFWsupportVer = new RIVer((byte)0, (byte)0, (byte)0, (byte)0);
        protected ToolPackRelease toolPackRelease;
        protected boolean supportsLiveConnect = false;
        boolean supportsItmTrace = false;

	/**
	 * Builds the parser for the tool XML and copies the controller base class, the programmer type
	 * and PTG support from it. Family_2 must be set before this is called. A failure while
	 * building or parsing the parser becomes a MAJOR RIExceptions, with the cause's message added
	 * to the text.
	 */
	protected ToolXMLParser GetToolXMLData() throws RIExceptions
	{
		ToolXMLParser tXml = null;
		try
		{
			tXml = new ToolXMLParser(DevName, HdrName,toolPackRelease,xmlToolType);
		}
		catch(Exception Ex)
		{
			String errorWithDetails=Msgs.GetString("FAILED_GETTING_TOOL_INFO")+"\n"+Ex.getMessage();
			throw new RIExceptions(errorWithDetails,RIExceptions.Type.MAJOR);
		}
		if(tXml != null)
		{
			try
			{
				tXml.parseToolXMLFile();
				
				ControllerBaseClass = tXml.getControllerBaseClass();
				DevInfo.setProgrammerType(tXml.getProgrammerType());
				Family_2.setProgrammerType(tXml.getProgrammerType());
				supportsPTG = tXml.getSupportsPTG();
				controllerProgrammerType = tXml.getProgrammerType();
				
			}
			catch(Exception Ex)
			{
				String errorWithDetails=Msgs.GetString("FAILED_GETTING_TOOL_INFO")+"\n"+Ex.getMessage();
				throw new RIExceptions(errorWithDetails,RIExceptions.Type.MAJOR);
			}
		}	
		
		return tXml;
	}

	/**
	 * Finds the header entry for DevName that matches HdrName, builds the device select info from
	 * it, and stores that info in DevInfo. ExPic and MemoryData must be set before this is called.
	 */
	protected void GetHeaderXMLData() throws RIExceptions
	{
		try
		{
			DeviceSupport devS = null;
			devS = DeviceSupport.getInstance();
			
			List<DeviceSupport.HeaderInfoPerDevice> HdrList = devS.getHeaderInfoListForDevice(DevName);
			DeviceSupport.Header Hdr = null;
			DeviceSupport.HeaderInfoPerDevice HdrInfo = null;
			
			HeaderInfo toolHdrInfo = new HeaderInfo();
			
			AC ac = ExPic.getAC();
			// Only the entry whose header name matches HdrName is kept. If none matches, Hdr and
			// HdrInfo end up null and toolHdrInfo keeps its default values.
			if(HdrList.size() > 0)
			{
				Iterator it = HdrList.iterator();
				while(it.hasNext()) 
				{
					HdrInfo = (DeviceSupport.HeaderInfoPerDevice) it.next();
					Hdr = HdrInfo.getHeader();
					if(Hdr.getName().equals(HdrName))
					{
						break;
					}
					else
					{ 
						Hdr = null;
						HdrInfo = null;
					}
				} // end iterator
			} // header list positive
			
			if(Hdr != null && HdrInfo != null)
			{
				HdrInfo.getOptionalRequired();
				try
				{
					// A failure while reading the device select address or value is ignored, so
					// the rest of the header info is still applied.
					toolHdrInfo.setDeviceSelectAddr( Hdr.getDevSelAddr() );
					toolHdrInfo.setDeviceSelectVal(HdrInfo.getDevSelVal());
					
				}
				catch(Exception Ex)
				{
				}
				
				if(ac != null)
				{
					try
					{
						ac.getProgramming().getPgmLatches();
					}
					catch(Exception Ex)
					{
					}

					try
					{
						if(ac.getMainPartition().hasCalibrationMemory()) {
							ac.getMainPartition().getCalibrationRange();
						}
					}
					catch(Exception Ex)
					{
					}

					// When the AC gives a second target register address, the device select
					// register is treated as one flash location at that address. Its size comes
					// from the program memory bytes per address, so RI_PGM must already be filled
					// in before this method runs.
					Long   TRA2             = ac.getTargetRegisterAddr2();
					
					if(TRA2 != null) // null means the field was not specified in the AC
					{
						MemoryData[RI4MemTypes.RI_DEVSEL.ordinal()].StartAddress = TRA2;
						MemoryData[RI4MemTypes.RI_DEVSEL.ordinal()].EndAddress   = TRA2;						
						MemoryData[RI4MemTypes.RI_DEVSEL.ordinal()].byteSize          = MemoryData[RI4MemTypes.RI_PGM.ordinal()].bytesPerAddr;					
						MemoryData[RI4MemTypes.RI_DEVSEL.ordinal()].bytesPerAddr        = MemoryData[RI4MemTypes.RI_PGM.ordinal()].bytesPerAddr;					
						// This overrides the header device select address taken from the header
						// list above.
						toolHdrInfo.setDeviceSelectAddr( TRA2 );
						HdrDevSelInFlash = true;

						ac.getTargetRegisterAddr().longValue();
					}
				}
			}
			
			// Set after the code above so that, if a header exists, its device select value is included.
			DevInfo.setHeaderInfo(toolHdrInfo);
		}
		catch(Exception Ex)
		{
			throw new RIExceptions(Msgs.GetString("FAILED_GETTING_HEADER_INFO"),RIExceptions.Type.MAJOR);
		}


	}

	
	
	/**
	 * Reads the emu XML, from stream when one is given or else from the tool pack or the emu jar.
	 * It fills in the emulation engine name, breakpoint counts, the versions of firmware features,
	 * and live connect and stack snapshot support. Any failure, including a device that has no
	 * index record, becomes a MAJOR RIExceptions.
	 */
	protected void GetEmuData(InputStream stream) throws RIExceptions
	{		
		try
		{
			String HdrExpr = null;
			if(HdrName != null) 
				if(!HdrName.isEmpty())
					HdrExpr = String.format("/emu:emu/emu:indextable/emu:indextablerecord[@device='%s']",HdrName);
			String Expr = String.format("/emu:emu/emu:indextable/emu:indextablerecord[@device='%s']",DevName);
			String Temp = null;
			
			XMLHelpers XMLH         = new XMLHelpers();
			InputStream temp;
			String numbps           = "";
			String DataBPs          = "";
                        String  liveConnect     = "";
                        String  runtimeReadOverride = "";
			
			if(stream == null) {
				if( MPLABDocumentLocator.isReadingFromDFPFeatureEnabled()  && toolPackRelease!=null)
				{
					temp = toolPackRelease.getDocument(ToolEmuFile);
				}
				else
					{
					MPLABDocumentLocator mdl = new MPLABDocumentLocator();
					mdl.setFileName(ToolEmuFile);
					mdl.setJar("emu.jar");
					mdl.setJarPath(ToolEmuFilePath);
					temp = mdl.locateDoc();
			               }						
			} else
				temp = stream;
			Document Doc    = XMLH.OpenXMLFileAndReturnDoc(temp, "http://crownking/emu");
			Node node       = null;
			
			// An index record for the header is used first. The method falls back to the record
			// for the device when there is no header name or no record for the header.
			if(HdrExpr != null)
				if(!HdrExpr.isEmpty())
				{
					node = XMLH.GetNode(HdrExpr,Doc);
					if(node == null)
						node = XMLH.GetNode(Expr,Doc);
				}
				else
					node = XMLH.GetNode(Expr,Doc);
			else
				node = XMLH.GetNode(Expr,Doc);

			if(node != null)
			{
        			String EmulEng = XMLH.GetNodeAttributeText(node, "emulengine");
                                DataBPs          = XMLH.GetNodeAttributeText(node, "maxdatabps");
        			numbps           = XMLH.GetNodeAttributeText(node, "maxprogbps");
                                liveConnect     = XMLH.GetNodeAttributeText(node, "liveconnect");
                                runtimeReadOverride = XMLH.GetNodeAttributeText(node, "runtimereads");

				if(EmulEng != null)
				{
					EmulationEngineName = EmulEng;
					Expr                = String.format("/emu:emu/emu:emulenginedesc[@name='%s']",EmulEng);
					Node EngDesc        = XMLH.GetNode(Expr,Doc);

					if(EngDesc != null)
					{
						// Emulation engine overrides - SWBPs and dynamic BPs
						node = XMLH.GetChildNode(EngDesc, "emu:swbps");
						if(node != null)
						{
							Temp = XMLH.GetNodeAttributeText(node, "supportfwver");
							if(Temp != null)
								SoftwareBPVer = new RIVer(Temp);

                                                        Temp = XMLH.GetNodeAttributeText(node, "runtime");
                                                        // The runtime flag is reset to false whenever an
                                                        // emu:swbps element exists without runtime="true".
                                                        if(Temp != null && Temp.equals("true"))
                                                            runtimeSWBPs = true;
                                                        else
                                                            runtimeSWBPs = false;
						}
            getEmuTraceInfo(EngDesc, XMLH);

						node = XMLH.GetChildNode(EngDesc, "emu:runtimebps");
						if(node != null)
						{
							Temp = XMLH.GetNodeAttributeText(node, "supported");
							if(Temp != null && Temp.equalsIgnoreCase("true"))
							{
								SupportsDynBPs = true;
								Temp = XMLH.GetNodeAttributeText(node, "supportfwver");
								if(Temp != null)
									DynamicBPVer = new RIVer(Temp);
							}
						}


                                                // A non-empty runtimereads attribute on the index
                                                // record takes the place of the engine's supported
                                                // attribute. The supportedarmavr attribute can still
                                                // turn runtime reads on either way.
                                                node = XMLH.GetChildNode(EngDesc, "emu:runtimereads");
                                                if(node != null)
                                                {
                                                        if(runtimeReadOverride != null && !runtimeReadOverride.isEmpty())
                                                            Temp = runtimeReadOverride;
                                                        else
                                                            Temp = XMLH.GetNodeAttributeText(node, "supported");

                                                        if(Temp != null && Temp.equalsIgnoreCase("true"))
                                                        {
                                                            SupportsRuntimeReads = true;
                                                            // The firmware version is only read when runtime
                                                            // reads are enabled through the supported path, not
                                                            // through supportedarmavr.
                                                            Temp = XMLH.GetNodeAttributeText(node, "supportfwver");
                                                            if(Temp != null)
                                                                RuntimeReadsVer = new RIVer(Temp);
                                                        }

                                                        Temp = XMLH.GetNodeAttributeText(node, "supportedarmavr");
                                                        if(Temp != null && Temp.equalsIgnoreCase("true"))
                                                        {
                                                            SupportsRuntimeReads = true;
                                                        }
                                                }


                                                // Check if live connect is supported.
                                                // The engine description is only consulted if the liveconnect attribute is not present in the index record.
                                                if(liveConnect != null && !liveConnect.isEmpty())
                                                {
                                                    if(liveConnect.equalsIgnoreCase("true"))
                                                    {
                                                        supportsLiveConnect = true;
                                                    }
                                                }
                                                else
                                                {
                                                    node = XMLH.GetChildNode(EngDesc, "emu:liveconnect");
                                                    if(node != null)
                                                    {
                                                            Temp = XMLH.GetNodeAttributeText(node, "supported");
                                                            // If supported is true, live connect is supported for PIC
                                                            if(Temp != null && Temp.equalsIgnoreCase("true")){
                                                                   supportsLiveConnect = true;
                                                            }
                                                            // If avrsupported is true, live connect is supported for AVR
                                                            Temp = XMLH.GetNodeAttributeText(node, "avrsupported");
                                                            if(Temp != null && Temp.equalsIgnoreCase("true")){
                                                                   supportsLiveConnect = true;
                                                            }
                                                    }
                                                }

						DevInfo.setSupportsLiveConnect(supportsLiveConnect);


					}

					// The breakpoint limits on the index record win. The engine's emu:bps element
					// is only consulted when the index record leaves maxprogbps or maxdatabps
					// empty.
					if(numbps == null || numbps.isEmpty())
					{
						node = XMLH.GetChildNode(EngDesc, "emu:bps");
						if(node != null)
						{
							Temp = XMLH.GetNodeAttributeText(node, "maxprogbps");
							if(Temp != null)
								numbps     = Temp;
						}

					}
					if(DataBPs == null || DataBPs.isEmpty())
					{
						node = XMLH.GetChildNode(EngDesc, "emu:bps");
						if(node != null)
						{
							Temp = XMLH.GetNodeAttributeText(node, "maxdatabps");
							if(Temp != null)
								DataBPs     = Temp;
						}

					}

                node = XMLH.GetChildNode(EngDesc, "emu:stack");
                if(node != null) {
                }
                Temp = XMLH.GetNodeAttributeText(node, "stacksnapshot");
                if( Temp != null ) {
                    supportsStackSnapshot = true;
					Temp = XMLH.GetNodeAttributeText(node, "supportfwver");
					if(Temp != null)
						stackSnapshotFWsupportVer = new RIVer(Temp);
                    // The hardware stack depth from the device traits comes first. The levels
                    // attribute is only used when that depth is zero.
                    stackSnapshotLevels = (int)ExPic.getMemTraits().getHWStackDepth();
                    if( stackSnapshotLevels != 0 ) { //if EDC returns a record
                        DevInfo.setStackLevels( stackSnapshotLevels ); //set it
                    }
                    else { //if EDC did not return a record
                        Temp = XMLH.GetNodeAttributeText(node, "levels");
                        if( Temp != null ) {
                            stackSnapshotLevels = Integer.parseInt(Temp);
                            DevInfo.setStackLevels( stackSnapshotLevels );
                        }
                    }
                }
				}
            }
            else
            {
                throw new Exception();
            }

            // The emu value replaces NumHWBps only when the current count is flagged invalid. If
            // the text does not parse, the previous count is kept.
            if(NumBPsInvalid == true)
			{
				if(numbps != null && !numbps.isEmpty())
				{
					int num = this.NumHWBps;
					try
					{
						NumHWBps = Integer.parseInt(numbps);
					} catch(Exception Ex)
					{
						NumHWBps = num;
					}
				}
			}
			
			// A maxdatabps value that does not parse sets the data breakpoint count to zero
			// instead of failing.
			if(DataBPs!= null && !DataBPs.isEmpty())
			{
				try
				{
					this.NumDataBPs = Integer.parseInt(DataBPs);
				}
				catch(Exception Ex)
				{
					NumDataBPs = 0;
				}
			}
		}
		catch(Exception Ex)
		{
			throw new RIExceptions(Msgs.GetString("FAILED_GETTING_EMU_INFO"),RIExceptions.Type.MAJOR);
		}
	}

  protected void getEmuTraceInfo(Node emulEngDescNode, XMLHelpers xmlHelp) {
    try {
        Node node = xmlHelp.GetChildNode(emulEngDescNode, "emu:trace");
        if(node != null) {
            String temp = xmlHelp.GetNodeAttributeText(node, "tracetype");
            // Only the "itmandetm" and "itm" trace types enable ITM trace. The comparison is
            // case-sensitive, and any error while reading the trace element leaves the flag
            // unchanged.
            if( temp != null && (temp.equals("itmandetm") || temp.equals("itm")) ){
                supportsItmTrace = true;
            }
        }
    } catch (Exception e) {
    }
  }

	/**
	 * The application start address is set only when the family sends a reset vector. It is the
	 * address of the _reset symbol, or 0 when there is no translator, no symbol, or the lookup
	 * fails.
	 */
	protected void GetCompilerData()
	{
		long Addr = 0;
		ITranslator translator = (ITranslator) Asmbly.getLookup().lookup(ITranslator.class);
		if(Family_2.SendResetVector())
		{
			if(translator != null)
			{
				try
				{
					ISymbol S = translator.getSpecialSymbol("_reset");
					if(S != null) Addr = S.Address();
				}
				catch(Exception Ex)
				{
					MPLABLogger.mplog.fine(Ex.getMessage());
					Msgs.OutputMessage("RI4Level2Error:" + Msgs.GetString("UNABLE_TO_OBTAIN_RESET_VECTOR"), true);
					Addr = 0;
				}
			}

                        MemInfo[] mInfos = DevInfo.getMemInfo();
			// This is written even when Addr stays 0.
			mInfos[MemoryTypes.Type.AppMem.ordinal()].setStartAddr(Addr);
		}
	}

	@Override
	public int GetMemDataAddrInc(RI4MemTypes Type) { return MemoryData[Type.ordinal()].AddrInc; }
	@Override
	public byte GetMemDataBytesPerWord(RI4MemTypes Type) { return MemoryData[Type.ordinal()].bytesPerWord; }
	@Override
        public int GetMemDataBytesPerAddr(RI4MemTypes Type) { return MemoryData[Type.ordinal()].bytesPerAddr; }
	@Override
	public boolean GetMemDataMemSel4Pgm(RI4MemTypes Type) { return MemoryData[Type.ordinal()].MemSelected4Pgm; }
	@Override
	public long GetMemDataStartAddr(RI4MemTypes Type) { return MemoryData[Type.ordinal()].StartAddress; }
	@Override
	public long GetMemDataEndAddr(RI4MemTypes Type) { return MemoryData[Type.ordinal()].EndAddress; }
	@Override
	public long GetMemDataBlankVal(RI4MemTypes Type) { return MemoryData[Type.ordinal()].BlankValue; }
	@Override
	public int GetMemDataBoundary(RI4MemTypes Type) { return MemoryData[Type.ordinal()].PgmBoundary; }

	@Override
	public boolean IsInDualPanelMode() { return InDualPanelMode; }

	@Override
	public String GetEmulationEngineName() { return EmulationEngineName; }


	@Override
        public long GetRegisterAddr(String RegName)
	{
		// Long.MAX_VALUE is returned when no register address can be resolved.
		long RetVal = Long.MAX_VALUE;
		try
		{
			if(registerViewProvider != null)
			{
                            SFRegister SInfo = registerViewProvider.resolve("_ICDCON");
				// The mask keeps the low 32 bits of the address as an unsigned value.
				if(SInfo != null) RetVal = SInfo.getAddress() & 0xFFFFFFFFL;
			}
		}
		catch(Exception Ex)
		{
			RetVal = Long.MAX_VALUE;
		}
		return RetVal;
	}

	@Override
	public int GetNumHWBreakpoints() { return NumHWBps; }
	@Override
	public int GetNumDataBreakpoints() { return NumDataBPs; }
        @Override
	public long GetDebugExecStartAddr() { return DebugExecStartAddr; }

	@Override
	public void SetDebugExecStartAddr(long Address, Class MemType)
	{
		DebugExecStartAddr = Address;
			int Boundary       = MemoryData[RI4MemTypes.RI_PGM.ordinal()].PgmBoundary;

			if(Address != 0)
				if(MemType == ProgramMemory.class)
					if(Address <= (GetMemData(RI4MemTypes.RI_PGM).EndAddress))
					{
						// Program memory ends just before the next boundary at or above the start address
						long EndAddr = Address;
						while(EndAddr % Boundary != 0) EndAddr++;
						EndAddr--;
						MemData MD = GetMemData(RI4MemTypes.RI_PGM);
						// Keeps the untrimmed end so it can still be read after EndAddress is cut
						// back.
						MD.originalEndAddress = MD.EndAddress;
						MD.EndAddress      = EndAddr;
						// The selected programming range must not reach past the new end of
						// program memory.
						if(MD.SelectedPgmEndAddress > EndAddr) MD.SelectedPgmEndAddress      = EndAddr;
					}
					else
					{
					}
				else
					if(MemType == BootMemory.class)
					{
						// For boot memory the executive sits at the top of the lower boot alias if
						// the device has one, or else at the top of the boot config range. Each
						// end, and each selected end, is clamped to one below the executive start.
						if(HasMemType(RI4MemTypes.RI_LOWERBOOT_ALIAS))
						{
							MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].EndAddress        = Address - 1;
							if(MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].SelectedPgmEndAddress > Address - 1) MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].SelectedPgmEndAddress     = Address - 1;
							if(MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].SelectedReadEndAddress > Address - 1) MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].SelectedReadEndAddress     = Address - 1;
						}
						else
						{
							MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].EndAddress        = Address - 1;
							if(MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].SelectedPgmEndAddress > Address - 1) MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].SelectedPgmEndAddress     = Address - 1;
							if(MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].SelectedReadEndAddress > Address - 1) MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].SelectedReadEndAddress     = Address - 1;
						}
					}
		}

	@Override
	public boolean GetAutoCalculateRanges(){return AutoCalculateRanges;}
	
	
	/**
	 * Every memory accessor indexes MemoryData by enum ordinal, so the array must hold one entry
	 * for each RI4MemTypes value, in declaration order.
	 */
	@Override
	public MemData GetMemData(RI4MemTypes Type) { return MemoryData[Type.ordinal()]; }
	@Override
	public boolean HasMemType(RI4MemTypes Type) { 
		return MemoryData[Type.ordinal()].Exists(); 
	}
}
