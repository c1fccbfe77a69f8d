/*
 * Turns user-entered hexadecimal address range strings into lists of memory regions, one list per
 * memory type. Each range is first checked against the device memory limits and alignment that an
 * RIDataInterface reports. Init must run first: it stores the message source, loads the error
 * strings and clears the lists. Unless ranges are auto-calculated, it then parses the program
 * memory ranges. Callers then either drain regions one at a time with HasMoreRegions and
 * GetNextRegion, or take copies of all of them with GetAllRegions. Errors travel as
 * IllegalArgumentException carrying a localized message, which Init returns as a string.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;

import java.util.ArrayList;

public class MemoryRangeHandler {
    public MemoryRangeHandler() { }

    /**
     * Returns an empty string on success, or else the error text. If Data is not an
     * RIDataInterface, nothing is set up and the wrong-database text comes back. Messages has to
     * be set before SetStrings reads from it.
     */
    public String Init(Object Data,RIMessagesInterface Msgs) {

        String ErrorString="";

        if(Data instanceof RIDataInterface)
        {
            RIDataInterface RDI=(RIDataInterface)(Data);
            Messages=Msgs;
            SetStrings();

            try {
                PgmList.clear();
                EEDataList.clear();
                
                // With auto-calculation on, no ranges are parsed, and AutoSelect makes both
                // AreRangesDefined methods report false.
                if(RDI.GetAutoCalculateRange()==false) {
                    AutoSelect=false;
                    // DataClass is kept for ValidateAddresses, which casts it back to
                    // RIDataInterface.
                    DataClass=Data;

                    if(RDI.GetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_PGM)) {
                        GetRangesFromRangeString(ProgramMemory.class, RDI.GetMemRangesString(ProgramMemory.class));
                    }

                }
                else {AutoSelect=true;}
            }
            catch(IllegalArgumentException IEx) {ErrorString=IEx.getLocalizedMessage();if(ErrorString.isEmpty()) {ErrorString=UnknownErrStr;}}

        }
        else {ErrorString=WrongDatabaseStr;}

        return ErrorString;
    }

    public void Clear() {PgmList.clear();EEDataList.clear();}

    /**
     * True only when ranges are user-defined and at least one program or EEPROM region is still
     * queued. The DataFlash and user ID lists are not checked.
     */
    public boolean AreRangesDefined() {
        boolean RetVal=false;
        if(AutoSelect==false) {
            if(PgmList.size()>0) {RetVal=true;}
            if(EEDataList.size()>0) {RetVal=true;}
        }
        return RetVal;
    }

    public boolean AreRangesDefined(Class Type) {
        boolean RetVal=false;
        if(AutoSelect==false) {
            if((Type.equals(ProgramMemory.class))&&(PgmList.size()>0)) {RetVal=true;}
            if((Type.equals(EEData.class))&&(EEDataList.size()>0)) {RetVal=true;}
        }
        return RetVal;
    }

    /**
     * Unlike AreRangesDefined, this ignores AutoSelect. It turns false once GetNextRegion has
     * removed every queued program and EEPROM region.
     */
    public boolean HasMoreRegions() {
        boolean RetVal=false;
        if(PgmList.size()>0) {RetVal=true;}
        if(EEDataList.size()>0) {RetVal=true;}
        return RetVal;
    }

    /**
     * Removes and returns the head of the list for MemClass, so each region is handed out once, in
     * the order parsed. Returns null when that list is empty or when MemClass is neither
     * ProgramMemory nor EEData.
     */
    public MemoryRegion GetNextRegion(Class MemClass) {
        MemoryRegion Val=null;

        if((MemClass.equals(ProgramMemory.class))&&(PgmList.size()>0)) {
            Val=PgmList.remove(0);
        }
        if(((MemClass.equals(EEData.class))&&(EEDataList.size()>0))) {
            Val=EEDataList.remove(0);
        }

        return Val;
    }

    /**
     * Builds new MemoryRegion copies from every list, including the DataFlash and user ID ones,
     * with the last constructor flag set to true. The queues are left intact.
     */
    public ArrayList<MemoryRegion> GetAllRegions() {
        ArrayList<MemoryRegion> Regions=new ArrayList<MemoryRegion>();
        for(MemoryRegion M : PgmList) {Regions.add(new MemoryRegion(M.getMemoryClass(),M.getAddressStart(),M.getAddressEnd(),true));}
        for(MemoryRegion M : EEDataList) {Regions.add(new MemoryRegion(M.getMemoryClass(),M.getAddressStart(),M.getAddressEnd(),true));}
        for(MemoryRegion M : userIdList) {Regions.add(new MemoryRegion(M.getMemoryClass(),M.getAddressStart(),M.getAddressEnd(),true));}
        for(MemoryRegion M : DataFlashList) {Regions.add(new MemoryRegion(M.getMemoryClass(),M.getAddressStart(),M.getAddressEnd(),true));}

        return Regions;
    }

    /**
     * Checks one start-end pair and throws IllegalArgumentException with a localized message at
     * the first failure.
     */
    protected void ValidateAddresses(Class Type,String[] Addrs) throws IllegalArgumentException {

        try {
            RIDataInterface RDI=(RIDataInterface)(DataClass);

            if(Addrs.length!=2) {
                throw new IllegalArgumentException(String.format(MalformedStr,RDI.GetMemRangesString(Type)));
            }

            long  UserStart;
            try {UserStart=Long.parseLong(Addrs[0],16);} catch(Exception Ex) {throw new IllegalArgumentException(String.format(BadStartAddrStr,Addrs[0]));}
            long  UserEnd;
            try {UserEnd=Long.parseLong(Addrs[1],16);} catch(Exception Ex) {throw new IllegalArgumentException(String.format(BadEndAddrStr,Addrs[1]));}

            RIDataInterface RID=(RIDataInterface)(DataClass);
            // Program ranges may fall in either program memory type. The exception is when this is
            // not a production programmer and a RAM code space is reported (non-zero end address);
            // then only that RAM space is accepted.
            RIDataInterface.MemTypes[] PGMTypes={RIDataInterface.MemTypes.RI_PGM, RIDataInterface.MemTypes.RI_PGM2};
            if((RID.GetProductionProgrammer()==false)
               &&(RID.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_IMOLA_RAM_CODESPACE)!=0)) {
                RIDataInterface.MemTypes[] RAMTypes={RIDataInterface.MemTypes.RI_IMOLA_RAM_CODESPACE};
                PGMTypes=RAMTypes;
            }
            RIDataInterface.MemTypes[] EEDataTypes={RIDataInterface.MemTypes.RI_EE};
            RIDataInterface.MemTypes[] Types=null;
            boolean InRange=false;

            // For any class other than ProgramMemory or EEData, Types stays null, the loop below
            // throws, and the generic catch reports UnknownErrStr.
            if(Type.equals(ProgramMemory.class)) {Types=PGMTypes;}
            else if(Type.equals(EEData.class)) {Types=EEDataTypes;}

            if(UserEnd<UserStart) {
                throw new IllegalArgumentException(String.format(EndLessThanStartStr,Addrs[1],Addrs[0]));
            }

            for(RIDataInterface.MemTypes MT : Types) {
                long DeviceStart=RID.GetMemDataStartAddr(MT);
                long DeviceEnd=RID.GetMemDataEndAddr(MT);
                long AddrBoundary=RID.GetMemDataPgmBoundary(MT);

                // A memory type whose end address is 0 is taken as absent. The whole range must
                // sit inside one type, and the first type that holds it decides the alignment.
                if((DeviceEnd!=0)&&(UserStart>=DeviceStart)&&(UserEnd<=DeviceEnd)) {
                    InRange=true;
                    // Example with a boundary of 0x40: start 0x100 passes because 0x100 % 0x40 =
                    // 0, and end 0x13F passes because 0x13F % 0x40 = 0x3F. An end equal to the
                    // device end also passes.
                    if((UserStart%AddrBoundary)!=0) {
                        throw new IllegalArgumentException(String.format(StartNotAllignedStr,Addrs[0],AddrBoundary));
                    }
                    if(((UserEnd%AddrBoundary)!=(AddrBoundary-1))&&(UserEnd!=DeviceEnd)) {
                        throw new IllegalArgumentException(String.format(EndNotAllignedStr,Addrs[1],AddrBoundary-1));
                    }
                    break;
                }
            }
            if(InRange==false) {
                throw new IllegalArgumentException(String.format(OutOfBoundsStr,Addrs[0]+"-"+Addrs[1]));
            }
        }
        catch(IllegalArgumentException IEx) {
            // Rethrown as is so that its specific message is not replaced by the generic one
            // below. Any other exception, such as a failed cast, becomes UnknownErrStr.
            throw IEx;
        }
        catch(Exception Ex) {
            throw new IllegalArgumentException(UnknownErrStr);
        }
    }

    //throws IllegalArgumentException
    protected void GetRangesFromRangeString(Class MemType,String RangeString) throws IllegalArgumentException {
        // Null or empty text is an error. Spaces and every "0x" are stripped before splitting on
        // commas and then dashes, so "0x100-0x13F, 0x200-0x27F" becomes "100-13F,200-27F" and
        // yields two regions.
        if((RangeString==null)||RangeString.isEmpty()) {throw new IllegalArgumentException(EmptyStr);}
        RangeString=RangeString.replace(" ","");
        RangeString=RangeString.replace("0x","");
        String[] AddrGroup=RangeString.split(",");
        ArrayList<MemoryRegion> MRs=null;

        if(MemType.equals(ProgramMemory.class)) {MRs=PgmList;}
        if(MemType.equals(EEData.class)) {MRs=EEDataList;}
        if(MemType.equals(DataFlash.class)) {MRs=DataFlashList;}

        if((MRs!=null)&&(AddrGroup!=null)&&(AddrGroup.length>0)) {
            // Each group is validated before it is added, so a bad group throws after the earlier
            // good groups are already in the list. Init clears the lists on its next call.
            for(String S : AddrGroup) {
                String[] Addrs=S.split("-");
                ValidateAddresses(MemType,Addrs);
                long Start=Long.parseLong(Addrs[0],16);
                long End=Long.parseLong(Addrs[1],16);
                MRs.add(new MemoryRegion(MemType,Start,End,false));
            }
        }
        
    }

    /**
     * Must run before any parse, because the validation messages are format strings taken from
     * these fields.
     */
    protected void SetStrings() {
        UnknownErrStr=Messages.GetString("MEM_RANGE_ERROR_UNKNOWN");
        WrongDatabaseStr=Messages.GetString("MEM_RANGE_ERROR_WRONG_DATABASE");
        BadStartAddrStr=Messages.GetString("MEM_RANGE_ERROR_BAD_START_ADDR");
        BadEndAddrStr=Messages.GetString("MEM_RANGE_ERROR_BAD_END_ADDR");
        EndLessThanStartStr=Messages.GetString("MEM_RANGE_ERROR_END_LESSTHAN_START");
        StartNotAllignedStr=Messages.GetString("MEM_RANGE_ERROR_STARTADDR_NOT_ALIGNED");
        EndNotAllignedStr=Messages.GetString("MEM_RANGE_ERROR_ENDADDR_NOT_ALIGNED");
        OutOfBoundsStr=Messages.GetString("MEM_RANGE_OUT_OF_BOUNDS");    //Formated with %s=AddressStr
        MalformedStr=Messages.GetString("MEM_RANGE_STRING_MALFORMED");  //Formated with %s=RangesString
        EmptyStr=Messages.GetString("MEM_RANGE_STRING_EMPTY");
    }

    protected ArrayList<MemoryRegion> PgmList=new ArrayList<MemoryRegion>();
    protected ArrayList<MemoryRegion> EEDataList=new ArrayList<MemoryRegion>();
    protected ArrayList<MemoryRegion> DataFlashList=new ArrayList<MemoryRegion>();
    protected ArrayList<MemoryRegion> userIdList=new ArrayList<MemoryRegion>();

    protected boolean AutoSelect=false;
    protected Object DataClass;

    protected com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface Messages;

    protected String UnknownErrStr;
    protected String WrongDatabaseStr;
    protected String BadStartAddrStr;
    protected String BadEndAddrStr;  //Formated with addreses
    protected String EndLessThanStartStr; //Formated with %s % s=address,addr
    protected String StartNotAllignedStr; // %s=address %d=alignment
    protected String EndNotAllignedStr;
    protected String OutOfBoundsStr;    //Formated with %s=AddressStr
    protected String MalformedStr;  //Formated with %s=RangesString
    protected String EmptyStr;
}
