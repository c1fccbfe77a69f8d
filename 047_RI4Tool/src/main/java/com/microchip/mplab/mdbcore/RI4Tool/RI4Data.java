package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.logger.logqueue.MplabLogQueueFactory;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.DisjointedMemData;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.debuggermodules.DebuggerModuleInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Set;
import org.w3c.dom.Node;

public class RI4Data implements RI4DataInterface
{
	protected Assembly Asmbly;
	protected RIMessagesInterface Msgs;
	protected String DevName;
	String HdrName = "";
	String PluginBoardName = "";
	protected MemData[] MemoryData;

	protected xPIC ExPic;
	boolean SupportsDualPanelMode = false;

    protected ArrayList<FieldVal> BackBugInfo = new ArrayList<>();

	MemInfo[] SinglePartitionMIs;
	protected MemData[] SinglePartitionMemoryData;
	protected RI4FamilyInterface Family;
	protected DebuggerModuleInterface DebugMod;
	protected RegisterViewProvider registerViewProvider = null;

	protected RI4ControllerExceptionHandler RI4ExHandler;
	protected FamilyDefinitions.Family xPICFamily;
    protected FamilyDefinitions.SubFamily sFamily;
	protected String atdfArchitecture;
	protected ProgramHandler PgmHndlr;
	protected ControlPointHandler CPHdnlr;
	

	/**
	 * Both lines default to pull-down with 4700-ohm resistor values.
	 */
	protected PGCPGDConfig PGCCfg = PGCPGDConfig.PullDown;
	protected PGCPGDConfig PGDCfg = PGCPGDConfig.PullDown;
	int PGCResistorValue = 4700;
	int PGDResistorValue = 4700;
	protected BasicInfo BasInfo = new BasicInfo();
	
	protected LogAssist LA;
	   
	protected ToolPackRelease toolPackRelease;
        protected LogQueue lQueueProvider;
	private static final String ICD4SCRIPTSXML_PROPERTY_NAME = "icd4.scripts.xml";
	
	/**
	 * Any failure during setup, including a missing device or a failed log-queue lookup, is
	 * reported as one MAJOR RIExceptions. The original cause is not passed on.
	 */
	public RI4Data(RIMessagesInterface msgs,Assembly a) throws RIExceptions
	{
		    try
            {
            lQueueProvider=MplabLogQueueFactory.getProvider(Paths.get(MplabLogQueueFactory.getMPLABXProjectDirectory(a.GetDirectory())+"/debugtool.txt"));
               
            BasInfo.setLogQueue(lQueueProvider);
			
			DevName = a.GetDeviceName();
			Msgs = msgs;
			Asmbly = a;
                        toolPackRelease = Asmbly.GetToolPackRelease();
			HdrName = a.GetHeaderName();
			ExPic = a.GetDevice();
			xPICFamily = ExPic.getFamily();
                        sFamily=ExPic.getSubFamily();
			atdfArchitecture = ExPic.getArchitecture();
			int i;
			// MemoryData has one slot per RI4MemTypes value and is indexed by ordinal. Each slot
			// starts unselected for programming.
			int Size = RI4MemTypes.values().length;
			MemoryData = new MemData[Size];
			
			for (i = 0; i < Size; i++)
			{
				MemoryData[i] = new MemData();
				MemoryData[i].MemSelected4Pgm = false;
				MemoryData[i].type = RI4MemTypes.values()[i];
			}
			
			registerViewProvider = (RegisterViewProvider)a.getLookup().lookup(RegisterViewProvider.class);		
			PluginBoardName = a.GetPluginBoardName();
		
			RI4ExHandler = new RI4ControllerExceptionHandler(this);
			LA=new LogAssist(Msgs,lQueueProvider);
            }
		    catch (Exception Ex){
		        throw new RIExceptions(msgs.GetString("FAILED_INITING_DATABASE"),RIExceptions.Type.MAJOR);
            }

	}
	
	/**
	 * The family must be set first because the calls that follow use it. Memory makeup is read
	 * before the tool XML and device info, and PC info is read last.
	 */
	public void Init(RI4FamilyInterface RFamily, int vid, int pid) throws RIExceptions
	{
	        Family=RFamily;
		setToolVID(vid);
		setToolPID(pid);
		getPhysicalMemoryMakeup();
		GetToolXMLData();
		GetDeviceInfo();
		
		GetPCInfo();
		// An empty BackBugInfo is only logged and does not stop initialisation.
		if(BackBugInfo.isEmpty())
		    MPLABLogger.mplog.fine("RI4Level2Error:No backbug bit found");
	}
	
	public void SetDebuggerModule(DebuggerModuleInterface DbgrInt)
	{
		DebugMod = DbgrInt;
	}	
	
	@Override
	public ProgramHandler GetProgramHandler()
	{
		return PgmHndlr;
	}
	
	@Override
	public void SetProgramHandler(ProgramHandler PH)
	{
		PgmHndlr = PH;
	}
	
	@Override
	public ControlPointHandler GetControlPointHandler()
	{
		return CPHdnlr;
	}
	
	@Override
	public void SetControlPointHandler(ControlPointHandler CPH)
	{
		CPHdnlr = CPH;
	}
	
	@Override
	public PGCPGDConfig GetPGCConfiguration()
	{
		return PGCCfg;
	}
	
	@Override
	public PGCPGDConfig GetPGDConfiguration()
	{
		return PGDCfg;
	}
	
	@Override
	public int GetPGCResistorValue()
	{
		return PGCResistorValue;
	}
	
	@Override
	public int GetPGDResistorValue()
	{
		return PGDResistorValue;
	}
	
	/**
	 * Builds the single-partition view as copies of MIs and MemoryData, so the live data stays
	 * unchanged. Does nothing unless SupportsDualPanelMode is set. MIs is assumed to be indexed by
	 * MemoryTypes.Type ordinal.
	 */
	public void GetSinglePartitionDeviceInfo(xPIC pic, MemInfo[] MIs) throws RIExceptions
	{
            if(!SupportsDualPanelMode) return;
            int i=0;

            SinglePartitionMIs = new MemInfo[MIs.length];
            SinglePartitionMemoryData = new MemData[MemoryData.length];
            for(MemInfo MI:MIs){
                SinglePartitionMIs[i++] = MI.Copy();
            }
            i=0;
            for(MemData MD:MemoryData){
                SinglePartitionMemoryData[i++] = MD.Clone();
            }

            // In single-partition mode the second program and config spaces are emptied by zeroing
            // their end address.
            SinglePartitionMemoryData[RI4DataInterface.RI4MemTypes.RI_PGM2.ordinal()].EndAddress = 0;
            SinglePartitionMemoryData[RI4DataInterface.RI4MemTypes.RI_CFG2.ordinal()].EndAddress = 0;
            
            // Falls back to the main partition when the device defines no partition with id
            // "only".
            xMemoryPartition MP = (xMemoryPartition)pic.getIDOntoPartition().get("only");
            if (MP == null) // didn't find "only"
            {
                MP = pic.getMainPartition();
            }
            Pair<Long, Long> range = MP.getInstRange();
            SinglePartitionMemoryData[RI4DataInterface.RI4MemTypes.RI_PGM.ordinal()].StartAddress = range.first;
            // getInstRange gives an exclusive end, while MemData and MemInfo hold inclusive ends.
            // For example, a range of 0x0 to 0x20000 is stored as 0x0 to 0x1FFFF.
            SinglePartitionMemoryData[RI4DataInterface.RI4MemTypes.RI_PGM.ordinal()].EndAddress = range.second - 1;
            SinglePartitionMIs[MemoryTypes.Type.Pgm.ordinal()].setStartAddr(range.first);
            SinglePartitionMIs[MemoryTypes.Type.Pgm.ordinal()].setEndAddr(range.second - 1);

            range = MP.getDCRRange();
            SinglePartitionMemoryData[RI4DataInterface.RI4MemTypes.RI_CFG.ordinal()].StartAddress = range.first;
            SinglePartitionMemoryData[RI4DataInterface.RI4MemTypes.RI_CFG.ordinal()].EndAddress = range.second - 1;
            SinglePartitionMIs[MemoryTypes.Type.Cfg.ordinal()].setStartAddr(range.first);
            SinglePartitionMIs[MemoryTypes.Type.Cfg.ordinal()].setEndAddr(range.second - 1);

            // RI_FBOOT is cloned again after the bulk copy so that it mirrors the current
            // MemoryData entry.
            SinglePartitionMemoryData[RI4DataInterface.RI4MemTypes.RI_FBOOT.ordinal()] = MemoryData[RI4DataInterface.RI4MemTypes.RI_FBOOT.ordinal()].Clone();
	}

    /**
     * Replaces MemoryData[mDataIndex] with a DisjointedMemData, so whatever that slot held before
     * is discarded. Each non-OTP DCR region of the partition becomes its own range, and the end
     * address is made inclusive by subtracting 1.
     */
    protected void getDisjointedConfgRanges(int mDataIndex, xMemoryPartition partition, boolean getMainPartition) {
        int regionSize = partition.getDCRRegions().size();
         DisjointedMemData memDatas = new DisjointedMemData();
         MemoryData[mDataIndex] = memDatas;
         String backupSuffix=Family.getConfigBackupSuffix();
         for(int num =0; num<regionSize;num++){
             Region dcrRegion = new Region((Node) partition.getDCRRegions().get(num));
             // OTP regions are not added as configuration ranges
             if (!dcrRegion.isOTP()) {
                 MemoryRange memRange = new MemoryRange(dcrRegion.getRealBeginAddr(), dcrRegion.getRealEndAddr() - 1, RI4DataInterface.RI4MemTypes.RI_CFG, false, true, false);
                 String id = dcrRegion.getID();
                 // An empty suffix would make every id match endsWith, so the backup flag is set
                 // only when the family defines a non-empty suffix.
                 if (!backupSuffix.isEmpty() && id.endsWith(backupSuffix)) {
                     memRange.isBackup = true;
                 }
                 memDatas.addNewRange(memRange,id);
                 // The boundary is reassigned on every added region, so the value from the last
                 // non-OTP region is kept. It is derived from the RI_CFG slot's current
                 // PgmBoundary, which is the same slot when mDataIndex is the RI_CFG ordinal.
                 MemoryData[mDataIndex].PgmBoundary = Family.getConfigBoundary(getPageSize(partition, RI4DataInterface.RI4MemTypes.RI_CFG, MemoryData[RI4DataInterface.RI4MemTypes.RI_CFG.ordinal()].PgmBoundary));
             }
         }
         // Main-partition regions are added only if their id is in the family's set. A range
         // already held by the partition pass is skipped, so a region present in both is not added
         // twice.
         if(getMainPartition){
             //if it is empty - the main partition isn't interesting.
             Set<String> MainRegions= Family.getMainPartitionConfigRegions();
             if(!MainRegions.isEmpty()){
                 regionSize = ExPic.getMainPartition().getDCRRegions().size();
                 for(int num =0; num<regionSize;num++){
                     Region dcrRegion = new Region((Node) ExPic.getMainPartition().getDCRRegions().get(num));
                     if(MainRegions.contains(dcrRegion.getID())){
                         MemoryRange memRange = new MemoryRange(dcrRegion.getRealBeginAddr(), dcrRegion.getRealEndAddr() - 1, RI4DataInterface.RI4MemTypes.RI_CFG, false, true, false);
                         String id = dcrRegion.getID();
                         if (!backupSuffix.isEmpty() && id.endsWith(backupSuffix)) {
                             memRange.isBackup = true;
                         }
                         
                         if(memDatas.getRegionId(memRange).isEmpty()){
                             memDatas.addNewRange(memRange,id);
                         }
                     }
                 }
             }
             
         }
    }
	
}
