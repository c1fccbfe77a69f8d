package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface.RI4MemTypes;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;

import java.util.ArrayList;

/**
 * <p>Manages the user defined memory ranges for Program, EE, data flash and user id memory</p>
 * 
 */
public class RI4MemoryRangeHandler {
    
    /**
     * <p>Init the memory ranges from the data interface.</p>
     * @param Data Interface for the data
     * @param Msgs Message handler
     * @return Error string
     */
    public String Init(Object Data, RIMessagesInterface Msgs){
        // An empty string means success; callers test for a non-empty result to detect an error.
        String ErrorString = "";
        if(Data instanceof RI4DataInterface){
            RI4DataInterface RDI = (RI4DataInterface)Data;
            Messages = Msgs;
            
            try {
                // User-defined ranges are parsed only when auto-calculation is off and program
                // memory is selected; every other combination falls back to automatic selection.
                if(!RDI.GetAutoCalculateRanges() && RDI.GetMemDataMemSel4Pgm(RI4MemTypes.RI_PGM)){

                    AutoSelect = false;
                    PgmList.clear();
                    // DataClass must be set before parsing because ValidateAddresses casts it back
                    // to read the device limits.
                    DataClass = Data;
                    GetRangesFromRangeString(RI4MemTypes.RI_PGM, RDI.GetMemRangesString(RI4MemTypes.RI_PGM));
                }
                else{
                    // Else we are doing ranges based on selections so clear the lists
                    AutoSelect = true;
                    // Only the program and EE lists are cleared here; the data flash and user id
                    // lists keep whatever they already held.
                    PgmList.clear();
                    EEDataList.clear();
                }
            }
            catch (IllegalArgumentException IEx){
                ErrorString = IEx.getLocalizedMessage();
                // Some IllegalArgumentExceptions carry no message, so a generic text is
                // substituted to keep an empty result meaning success.
                if(ErrorString == null || ErrorString.isEmpty()){
                    ErrorString = Msgs.GetString("MEM_RANGE_ERROR_UNKNOWN");
                }
            }
        }
        else{
            ErrorString = Msgs.GetString("MEM_RANGE_ERROR_WRONG_DATABASE");
        }
        
        return ErrorString;
    }

    /**
     * <p>Do we have any ranges defined.</p>
     * @return boolean indicating if any ranges have been calculated.
     */
    public boolean AreRangesDefined(){
        // Reports ranges only in manual mode; in automatic mode it returns false even if the lists
        // still hold entries.
        boolean RetVal = false;
        if(AutoSelect == false){
            if(PgmList.size() > 0){
                RetVal = true;
            }
            if(EEDataList.size() > 0){
                RetVal = true;
            }
        }
        return RetVal;
    }

    /**
     * <p>Get all the defined memory ranges for the selected memory type</p>
     * @param MemType Selected MPLAB memory class
     * @return List of MemoryRange objects representing all the defined memory regions
     */
    public ArrayList<MemoryRange> GetRanges(Class MemType){
        // Returns fresh copies, so callers may change the result without touching the stored
        // lists; an unknown class yields an empty list.
        ArrayList<MemoryRange> Regions = new ArrayList<MemoryRange>();
        ArrayList<MemoryRange> SelectList = null;
        
        if(MemType.equals(ProgramMemory.class)){
            SelectList = PgmList;
        }
        else if(MemType.equals(EEData.class)){
            SelectList = EEDataList;
        }
        else if(MemType.equals(UserID.class)){
            SelectList = userIdList;
        }
        else if(MemType.equals(DataFlash.class)){
            SelectList = DataFlashList;
        }
        
        if(SelectList != null){
            for(MemoryRange MR : SelectList){
                // The copies are marked not external, not writable and not backup, whatever flags
                // the stored ranges carry.
                Regions.add(new MemoryRange(MR.Start, MR.End, MemoryHandler.MPLABMemClass2RI4MemType(MemType, false), false, false, false));
            }
        }
        return Regions;
    }
    
    /**
     * <p>Get all the defined memory regions for all types</p>
     * @return List of MemoryRange objects representing all the defined memory regions
     */
    public ArrayList<MemoryRange> GetAllRegions(){
        // Entries are copied with all their flags and ordered program, EE, user id, then data
        // flash.
        ArrayList<MemoryRange> Regions = new ArrayList<MemoryRange>();
        
        for(MemoryRange M : PgmList){
            Regions.add(new MemoryRange(M.Start, M.End, M.Type, M.isExternal, M.isWritable, M.isBackup));
        }
        
        for(MemoryRange M : EEDataList){
            Regions.add(new MemoryRange(M.Start, M.End, M.Type, M.isExternal, M.isWritable, M.isBackup));
        }
        
        for(MemoryRange M : userIdList){
            Regions.add(new MemoryRange(M.Start, M.End, M.Type, M.isExternal, M.isWritable, M.isBackup));
        }
        
        for(MemoryRange M : DataFlashList){
            Regions.add(new MemoryRange(M.Start, M.End, M.Type, M.isExternal, M.isWritable, M.isBackup));
        }
        
        return Regions;
    }
    
    /**
     * <p>Breaks up a range string into a list of MemoryRanges.</p>
     * <p>Range values must be hex or comma seperated hex values of ##-##,##-##...</p>
     * @param MemType RI4MemTypes enumeration of the target memory
     * @param RangeString String containing the ranges
     * @throws IllegalArgumentException Thrown if any errors exist in the range string
     */
    protected void GetRangesFromRangeString(RI4DataInterface.RI4MemTypes MemType, String RangeString) throws IllegalArgumentException{
        if(RangeString == null || RangeString.isEmpty()){
            throw new IllegalArgumentException(EmptyStr);
        }
        // Spaces and "0x" prefixes are stripped first so that " 0x100-0x1FF" parses the same as
        // "100-1FF".
        RangeString = RangeString.replace(" ", "");  // Remove any spaces
        RangeString = RangeString.replace("0x", ""); // Remove and 0x's if present

        String AddrGroup[] = RangeString.split(","); // Split the range into individual groups
        
        ArrayList<MemoryRange> MRs = null;
        
        // These checks run in sequence, so a later match replaces an earlier one; other types
        // leave MRs null and the string is ignored.
        if(MemoryHandler.isPgmMemory(MemType)){
            MRs = PgmList;
        }
        if(MemType.equals(RI4MemTypes.RI_EE)){
            MRs = EEDataList;
        }       
        if(MemType.equals(RI4DataInterface.RI4MemTypes.RI_DATA_FLASH)){
            MRs = DataFlashList;
        }       

        // Ranges are appended without clearing the list first, so calling this twice on the same
        // list duplicates the entries.
        if(MRs != null && AddrGroup != null && AddrGroup.length > 0){
            for(String S : AddrGroup){
                String[] Addrs = S.split("-");
                // Validation runs before parsing, so the parses below operate only on two hex
                // fields that are already checked.
                ValidateAddresses(MemType, Addrs);
                long Start = Long.parseLong(Addrs[0], 16);
                long End = Long.parseLong(Addrs[1], 16);
                MRs.add(new MemoryRange(Start, End, MemType, false, true, false));
            }
        }
    }
    
    /**
     * <p>Verifies the addresses contained with the address array</p>
     * @param Type RI4MemTypes enumeration of the target memory
     * @param Addrs String containing the start and end address
     * @throws IllegalArgumentException Thrown if any errors exist in the address list
     */
    protected void ValidateAddresses(RI4DataInterface.RI4MemTypes Type, String[] Addrs) throws IllegalArgumentException{
        try{ 
            RI4DataInterface RDI = (RI4DataInterface)DataClass;
            // A group such as "100" or "100-200-300" fails here because each group must split into
            // exactly a start and an end.
            if(Addrs.length != 2){
                throw new IllegalArgumentException(String.format(MalformedStr, RDI.GetMemRangesString(Type)));
            }

            long UserStart, UserEnd;

            try{
                UserStart = Long.parseLong(Addrs[0], 16);
            }
            catch (Exception Ex){
                throw new IllegalArgumentException(String.format(Messages.GetString("MEM_RANGE_ERROR_BAD_START_ADDR"), Addrs[0]));
            }

            try{
                UserEnd = Long.parseLong(Addrs[1], 16);
            }
            catch (Exception Ex){
                throw new IllegalArgumentException(String.format(Messages.GetString("MEM_RANGE_ERROR_BAD_END_ADDR"), Addrs[1]));
            }
            
            RI4DataInterface RID = (RI4DataInterface)DataClass;
            RI4MemTypes[] PGMTypes = {RI4MemTypes.RI_PGM, RI4MemTypes.RI_PGM2};
            // In debug mode on a part with instruction RAM, program ranges are checked only
            // against instruction RAM and not against the program regions.
            if(RID.GetInDebugMode() && RID.HasMemType(RI4MemTypes.RI_INSTRUCTION_RAM)){
                PGMTypes = new RI4MemTypes[1];
                PGMTypes[0] = RI4MemTypes.RI_INSTRUCTION_RAM;
            }
            RI4MemTypes[] EEDataTypes = {RI4MemTypes.RI_EE};
            // Types other than program or EE leave Types null; the loop below then throws a
            // NullPointerException, which is reported as an unknown error.
            RI4MemTypes[] Types = null;
            boolean InRange = false;
            
            if(MemoryHandler.isPgmMemory(Type)){
                Types = PGMTypes;
            }
            else if(Type.equals(RI4MemTypes.RI_EE)){
                Types = EEDataTypes;
            }
            
            if(UserEnd < UserStart){
                throw new IllegalArgumentException(String.format(Messages.GetString("MEM_RANGE_ERROR_END_LESSTHAN_START"), Addrs[1], Addrs[0]));
            }
            
            for(RI4MemTypes MT : Types){
                long DeviceStart = RID.GetMemDataStartAddr(MT);
                long DeviceEnd = RID.GetMemDataEndAddr(MT);
                long AddrBoundary = RID.GetMemDataBoundary(MT);

                if(UserStart >= DeviceStart && UserEnd <= DeviceEnd){
                    // With a boundary of 4, start 0x102 is rejected and 0x104 accepted; the
                    // preserve-memory subclass skips both alignment checks.
                    if(!(this instanceof RI4PreserveMemRangeHandler) && UserStart % AddrBoundary != 0){
                        throw new IllegalArgumentException(String.format(Messages.GetString("MEM_RANGE_ERROR_STARTADDR_NOT_ALIGNED"), 
                                Addrs[0], AddrBoundary));
                    }

                    // The end must land on the last address of a block (0x1FF for a boundary of
                    // 0x100) unless it equals the device end address.
                    if(!(this instanceof RI4PreserveMemRangeHandler) && UserEnd % AddrBoundary != AddrBoundary-1 && UserEnd != DeviceEnd){
                        throw new IllegalArgumentException(String.format(Messages.GetString("MEM_RANGE_ERROR_ENDADDR_NOT_ALIGNED"), 
                                Addrs[1], AddrBoundary - 1));
                    }
                    
                    InRange = true;
                    // The first device region that fully contains the range is accepted; a range
                    // spanning two regions matches neither and is reported out of bounds.
                    break;
                }
            }
            
            if(!InRange){
                throw new IllegalArgumentException(String.format(Messages.GetString("MEM_RANGE_OUT_OF_BOUNDS"), Addrs[0] + "-" + Addrs[1]));
            }
        }
        catch (IllegalArgumentException IEx){
            // Rethrown unchanged so the specific message survives the generic catch below.
            throw IEx;
        }
        catch (Exception Ex){
            throw new IllegalArgumentException(Messages.GetString("MEM_RANGE_ERROR_UNKNOWN"));
        }
    }
    
    /** The list of MemoryRanges currently defined for program memory */
    protected ArrayList<MemoryRange> PgmList = new ArrayList<MemoryRange>();
    /** The list of MemoryRanges currently defined for ee memory */
    protected ArrayList<MemoryRange> EEDataList = new ArrayList<MemoryRange>();
    /** The list of MemoryRanges currently defined for data flash memory */
    protected ArrayList<MemoryRange> DataFlashList = new ArrayList<MemoryRange>();
    /** The list of MemoryRanges currently defined for user ids */
    protected ArrayList<MemoryRange> userIdList = new ArrayList<MemoryRange>();
    /** Flag to indicate that the ranges should be selected automatically */
    protected boolean AutoSelect = false;
    /** Interface to the data */
    protected Object DataClass;
    /** Used to get GUI strings */
    protected RIMessagesInterface Messages;

    /** String stores for the error messages */
    protected String UnknownErrStr;
    protected String WrongDatabaseStr;
    protected String BadStartAddrStr;
    protected String BadEndAddrStr;
    protected String EndLessThanStartStr;
    protected String StartNotAllignedStr;
    protected String EndNotAllignedStr;
    protected String OutOfBoundsStr;
    protected String MalformedStr;
    protected String EmptyStr;
}
