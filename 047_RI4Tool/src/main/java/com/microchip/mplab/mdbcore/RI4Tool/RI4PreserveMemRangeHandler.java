/*
 * Builds per-memory-type lists of address ranges to preserve, from user-entered hex range strings
 * held by an RI4DataInterface. Init decides for program, EE, data flash and user ID memory whether
 * preservation is on. For each enabled type it calls setValidRangesToMR, which splits the string
 * into start-end groups, checks each with ValidateAddresses against device limits and alignment,
 * and appends a MemoryRange to the matching inherited list. Init must run first, because the other
 * methods cast DataClass and use Messages, and Init assigns both. AreRangesDefined then reports
 * whether lists hold ranges, and CheckForOverlappingRanges confirms each preserve range sits
 * inside a range that will be programmed.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface.RI4MemTypes;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;

import java.util.ArrayList;

public class RI4PreserveMemRangeHandler extends RI4MemoryRangeHandler
    {
    @Override
    public String Init(Object Data, RIMessagesInterface Msgs)
        {
        String ErrorString = "";
        // Messages must be assigned before SetStrings, which looks up every error string through
        // it.
        Messages = Msgs;

        if(Data instanceof RI4DataInterface)
            {
            RI4DataInterface RDI = (RI4DataInterface)Data;
            SetStrings();
            // DataClass is kept so ValidateAddresses and CheckForOverlappingRanges can cast it
            // back to RI4DataInterface.
            DataClass = Data;
            // Initializes the Memory Range List
            try
                {
                //If this is debugging Instruction RAM
                if(RDI.GetInDebugMode() && RDI.HasMemType(RI4DataInterface.RI4MemTypes.RI_INSTRUCTION_RAM))
                {
                    //If it is then just clear the PgmList
                    PgmList.clear();
                }
                else
                {
                    //If we're not then populate the PgmList
                    if(RDI.GetPreserveMem(RI4DataInterface.RI4MemTypes.RI_PGM))
                        this.setValidRangesToMR(RI4DataInterface.RI4MemTypes.RI_PGM, RDI);
                    else
                        PgmList.clear();
                }

                // EE counts as present when its device end address is nonzero, whereas data flash
                // and user ID are tested with HasMemType.
                if((RDI.GetMemDataEndAddr(RI4MemTypes.RI_EE) != 0) && RDI.GetPreserveMem(RI4DataInterface.RI4MemTypes.RI_EE))
                    this.setValidRangesToMR(RI4DataInterface.RI4MemTypes.RI_EE, RDI);
                else
                    EEDataList.clear();

                if(RDI.HasMemType(RI4MemTypes.RI_DATA_FLASH) && RDI.GetPreserveMem(RI4DataInterface.RI4MemTypes.RI_DATA_FLASH))
                    this.setValidRangesToMR(RI4DataInterface.RI4MemTypes.RI_DATA_FLASH, RDI);
                else
                    DataFlashList.clear();

                if(RDI.HasMemType(RI4MemTypes.RI_USERID) && RDI.GetPreserveMem(RI4DataInterface.RI4MemTypes.RI_USERID))
                    {
                    // User ID ranges are not parsed from a user string; the device's whole user ID
                    // span is added as one range.
                    long start = RDI.GetMemDataStartAddr(RI4MemTypes.RI_USERID);
                    long end = RDI.GetMemDataEndAddr(RI4MemTypes.RI_USERID);
                    userIdList.add(new MemoryRange(start, end, MemoryHandler.MPLABMemClass2RI4MemType(UserID.class, false), false, false, false));
                    }
                else
                    userIdList.clear();
                }
                catch(IllegalArgumentException IEx)
                    {
                    // A failure is returned as text rather than thrown, and ranges added to lists
                    // before the failure stay in them. A list is cleared only when its type is not
                    // preserved, so new ranges are appended to whatever it already holds.
                    ErrorString = IEx.getLocalizedMessage();
                    if(ErrorString.isEmpty() == true)
                        ErrorString = UnknownErrStr;
                    }
            }
        else
            ErrorString = WrongDatabaseStr;

        // An empty string means every enabled type was parsed and validated.
        return ErrorString;
        }

    
    /**
     * Example: "0x100-0x1FF, 0x400-0x4FF" becomes groups "100-1FF" and "400-4FF", stored as hex
     * pairs (256, 511) and (1024, 1279). A null or empty string throws EmptyStr, so turning
     * preservation on without ranges makes Init fail.
     */
    protected void setValidRangesToMR(RI4DataInterface.RI4MemTypes MemType, RI4DataInterface RDI)
    	throws IllegalArgumentException
        {
        String userInput = RDI.GetPreserveMemRangesString(MemType);
        
        if ((userInput != null) && !userInput.isEmpty())
        	{
            String[] addrGroups = getAddrGroups(userInput);
            
            if((addrGroups != null) && (addrGroups.length > 0))
                {
                // now parse each group, although you have to parse again on the '-'
                for(String S : addrGroups)
                    {
                    // A group without exactly one dash does not give two parts; ValidateAddresses
                    // rejects it before index 1 is parsed.
                    String[] addresses = S.split("-");
                    ValidateAddresses(MemType, addresses);
                    Pair<Long, Long> range;
                    range = new Pair<Long, Long>(Long.parseLong(addresses[0], 16), Long.parseLong(addresses[1], 16));
                    // save out what we got
                    setRangeToMemRegion(MemType, range, RDI);
                    }
                }
            }
        else
        	{
        	throw new IllegalArgumentException(EmptyStr);
        	}
        }

    private String[] getAddrGroups(String userInput)
        {
        // strip spaces and the 0x prefix; addresses are parsed as hex
        userInput = userInput.replace(" ", "");
        // Only lowercase "0x" is removed; an "0X" prefix stays and makes the hex parse fail in
        // ValidateAddresses.
        userInput = userInput.replace("0x", "");
        return userInput.split(",");
        }

    /**
     * Program types may be converted by RDI from instruction to byte addresses before storing,
     * while EE and data flash keep the typed addresses. A type matching no branch is not stored
     * anywhere.
     */
    private void setRangeToMemRegion(RI4DataInterface.RI4MemTypes MemType, Pair<Long, Long> range, RI4DataInterface RDI)
        {
        ArrayList<MemoryRange> memRegions = null;
        if (MemoryHandler.isPgmMemory(MemType))
            {
            memRegions = PgmList;

            // adjust the range if needed
            range = RDI.instToByteAddrIfNeeded(range);
            }
        if (MemType.equals(RI4DataInterface.RI4MemTypes.RI_EE))
            memRegions = EEDataList;
        if (MemType.equals(RI4DataInterface.RI4MemTypes.RI_DATA_FLASH))
            memRegions = DataFlashList;

        // finally add the computed range if we're set on a list to update
        if (memRegions != null)
            memRegions.add(new MemoryRange(range.first, range.second, MemType, false, false, false));
        }

    /**
     * True when any of the program, EE, data flash or user ID lists has at least one entry.
     */
    @Override
    public boolean AreRangesDefined()
        {
        boolean RetVal = false;

        if(PgmList.size() > 0)
                RetVal = true;
        if(EEDataList.size() > 0)
            RetVal = true;
        if(DataFlashList.size() > 0)
            RetVal = true;
        if(userIdList.size() > 0)
            RetVal = true;

        return RetVal;
        }

    /**
     * Type is compared with the MPLAB memory classes; any other class gives false.
     */
    public boolean AreRangesDefined(Class Type)
        {
        boolean RetVal = false;

        if(Type.equals(ProgramMemory.class) && (PgmList.size() > 0))
            RetVal = true;
        if(Type.equals(EEData.class) && (EEDataList.size() > 0))
            RetVal = true;
        if(Type.equals(DataFlash.class) && (DataFlashList.size() > 0))
            RetVal = true;
        if(Type.equals(UserID.class) && (userIdList.size() > 0))
            RetVal = true;

        return RetVal;
        }
    
    /** Verifies that a string list of addresses is valid for a certain device. The format is
    *   of the range takes the form start-end, i.e. 0x0000-0x0002. It then verifies the range
    *   defined here is within the limits of the device defined by the file
    * @param Type the memory type to validate the address against
    * @param Addrs The User defined list of addresses (0x0000-0xFFFF format)
    * @throws IllegalArgumentException if the addresses are not valid */
    @Override
    protected void ValidateAddresses(RI4DataInterface.RI4MemTypes Type, String[] Addrs) throws IllegalArgumentException
    	{
    	try
    		{
    		RI4DataInterface RDI = (RI4DataInterface) DataClass;
    		long UserStart;
    		long UserEnd;
    		// Each group must split into exactly a start and an end; the message shows the whole
    		// user string for this type.
    		if (Addrs.length != 2)
    			throw new IllegalArgumentException(String.format(MalformedStr, RDI.GetPreserveMemRangesString(Type)));
    		
	    	try
	    		{
	    		UserStart = Long.parseLong(Addrs[0], 16);
	    		}
	    	catch(Exception Ex)
	    		{
	    		throw new IllegalArgumentException(String.format(Messages.GetString("PRESERVE_MEM_RANGE_ERROR_BAD_START_ADDR"), Addrs[0]));
	    		}
	    	
	    	try
	    		{
	    		UserEnd = Long.parseLong(Addrs[1], 16);
	    		}
	    	catch(Exception Ex)
	    		{
	    		throw new IllegalArgumentException(String.format(Messages.GetString("PRESERVE_MEM_RANGE_ERROR_BAD_END_ADDR"), Addrs[1]));
	    		}
	        RI4DataInterface RID = (RI4DataInterface) DataClass;
	        // Program memory is checked against both program regions, or only against instruction
	        // RAM when debugging a device that has it, the same case in which Init clears the
	        // program list.
	        RI4MemTypes[] PGMTypes = {RI4MemTypes.RI_PGM, RI4MemTypes.RI_PGM2};
	        if(RID.GetInDebugMode() && RID.HasMemType(RI4DataInterface.RI4MemTypes.RI_INSTRUCTION_RAM))
                    {
                    PGMTypes = new RI4MemTypes[1];
                    PGMTypes[0] = RI4DataInterface.RI4MemTypes.RI_INSTRUCTION_RAM;
                    }
	        RI4MemTypes[] EEDataTypes = {RI4MemTypes.RI_EE};
	        RI4MemTypes[] DataFlashTypes = {RI4MemTypes.RI_DATA_FLASH};
	        // Types stays null when Type is none of program, EE or data flash; the loop below then
	        // throws, and the outer catch turns that into the unknown-error message.
	        RI4MemTypes[] Types = null;
	        boolean InRange = false;
	        if(MemoryHandler.isPgmMemory(Type))
	            Types = PGMTypes;
	        else if(Type.equals(RI4MemTypes.RI_EE))
	            Types = EEDataTypes;
	        else if(Type.equals(RI4MemTypes.RI_DATA_FLASH))
	            Types = DataFlashTypes;
	
	        // verify for a valid end value
	        if(UserEnd < UserStart)
	        	throw new IllegalArgumentException(String.format(Messages.GetString("PRESERVE_MEM_RANGE_ERROR_END_LESSTHAN_START"), Addrs[1], Addrs[0]));
	
	        // The range must fit wholly inside one device region; the first region that contains
	        // it ends the search.
	        for(RI4MemTypes MT : Types)
	        	{
		        long DeviceStart = RID.GetMemDataStartAddr(MT);
		        long DeviceEnd = RID.GetMemDataEndAddr(MT);
		        long AddrBoundary = RID.GetMemDataBoundary(MT);
		
		        if(Type.equals(ProgramMemory.class) && ((RI4DataInterface)DataClass).GetAutoCalculateRanges())
                    InRange = true;
                else if((UserStart >= DeviceStart) && (UserEnd <= DeviceEnd))
                    {
                    // start must be aligned; end must be aligned or equal to the device end
                    if(UserStart % AddrBoundary != 0)
                        {
                        // Example with boundary 4: start 0x100 passes (256 % 4 = 0) while 0x102
                        // throws here; end 0x1FF passes (511 % 4 = 3), and end 0x1FE passes only
                        // if it equals the device end.
                        throw new IllegalArgumentException(String.format(Messages.GetString("PRESERVE_MEM_RANGE_ERROR_STARTADDR_NOT_ALIGNED"), Addrs[0], AddrBoundary));
                        }
                    else if((UserEnd % AddrBoundary != AddrBoundary - 1 ) && (UserEnd != DeviceEnd))
                        {
                        throw new IllegalArgumentException(String.format(Messages.GetString("PRESERVE_MEM_RANGE_ERROR_ENDADDR_NOT_ALIGNED"), Addrs[1], AddrBoundary));
                        }

                    InRange = true;
                    break;
                    }
	        	}
	        // No region contained the whole range, so it is reported as start-end in the message.
	        if(InRange == false)
	        	throw new IllegalArgumentException(String.format(Messages.GetString("PRESERVE_MEM_RANGE_OUT_OF_BOUNDS"), Addrs[0] + "-" + Addrs[1]));
    		}
    	catch(IllegalArgumentException IEx)
    		{
    		// Rethrowing keeps the specific message; any other exception, such as one from an RDI
    		// call, becomes the generic unknown error.
    		throw IEx;
    		}
    	catch(Exception Ex)
    		{
    		throw new IllegalArgumentException(Messages.GetString("PRESERVE_MEM_RANGE_ERROR_UNKNOWN"));
    		}
    	}

    /**
     * Each preserve range, except user ID ones, must lie wholly inside one program range of the
     * same type; the first that does not throws. Example: program ranges (0, 0x7FF) and (0x1000,
     * 0x1FFF) appear in the message as "0-7ff, 1000-1fff". An empty string is returned when all
     * fit.
     */
    public String CheckForOverlappingRanges(ArrayList<MemoryRange> PrsrvRanges, ArrayList<MemoryRange> PgmRanges) throws IllegalArgumentException
        {
        String RetStr = "";

        boolean InRange = true;
        String PrsrvStr = "";
        String PgmStr = "";
        boolean FirstTime = true;
        RI4DataInterface RID = (RI4DataInterface)DataClass;
        HelpfulMethods HM = new HelpfulMethods();
        boolean UserOTP = RID.HasMemType(RI4MemTypes.RI_USEROTP);
        for(MemoryRange PreserveMR : PrsrvRanges)
            {
            // we don't put ranges on some types, so don't check these.
            if (allowsRanges(PreserveMR))
                {
                PgmStr = "";
                if(FirstTime)
                    {
                    // Built once, from the first range that allows ranges, so the message shows
                    // that type's string even if a later range of another type is the one that
                    // fails.
                    PrsrvStr = RID.GetPreserveMemRangesString(PreserveMR.Type);
                    for(int i = 0; i < PgmRanges.size(); i++)
                	    {
                	    MemoryRange MR = PgmRanges.get(i);
                	    PgmStr += String.format("%x-%x",MR.Start, MR.End);
                	    if(i != PgmRanges.size() - 1)
                	    	PgmStr += ", ";
                	    }
                    FirstTime = false;
                    }
                InRange = false;
                for(MemoryRange ProgramMR : PgmRanges)
                    {
                    if((PreserveMR.Type.equals(ProgramMR.Type)) && (PreserveMR.Start >= ProgramMR.Start) && (PreserveMR.End <= ProgramMR.End))
                        {
                        InRange = true;
                        break;
                        }
                    }
                if(InRange == false)
                    {
                    // The message differs depending on whether program ranges are computed
                    // automatically.
                    if (RID.GetAutoCalculateRanges() == true)
                        throw new IllegalArgumentException(String.format(Messages.GetString("PRESERVE_MEM_RANGE_WONT_BE_PROGRAMMED_AUTO_SELECT"), PrsrvStr, PgmStr));
                    else
                        throw new IllegalArgumentException(String.format(Messages.GetString("PRESERVE_MEM_RANGE_WONT_BE_PROGRAMMED"), PrsrvStr, PgmStr));

                    }
                }
            }
        return RetStr;
        }

    /**
     * Determines if the passed memory range of a certain type should allow
     * ranges to be set. USERID ranges are not allowed.
     * @param mr The range of memory, only Type is examined.
     * @return True if this range does correctly allow a range of memory
     */
    protected boolean allowsRanges(MemoryRange mr)
        {
        boolean retVal = true;

        // USERID does not take ranges, even though it has a range
        if (MemoryHandler.isUserIdType(mr.Type))
            retVal = false;

        return retVal;
        }

    /**
     * Fills the message fields through Messages; setValidRangesToMR and ValidateAddresses rely on
     * EmptyStr and MalformedStr being set here, so this must follow the Messages assignment in
     * Init.
     */
    protected void SetStrings()
        {
        UnknownErrStr = Messages.GetString("PRESERVE_MEM_RANGE_ERROR_UNKNOWN");
        WrongDatabaseStr = Messages.GetString("PRESERVE_MEM_RANGE_ERROR_WRONG_DATABASE");
        BadStartAddrStr = Messages.GetString("PRESERVE_MEM_RANGE_ERROR_BAD_START_ADDR");
        BadEndAddrStr = Messages.GetString("PRESERVE_MEM_RANGE_ERROR_BAD_END_ADDR");
        EndLessThanStartStr = Messages.GetString("PRESERVE_MEM_RANGE_ERROR_END_LESSTHAN_START");
        StartNotAllignedStr = Messages.GetString("PRESERVE_MEM_RANGE_ERROR_STARTADDR_NOT_ALIGNED");
        EndNotAllignedStr = Messages.GetString("PRESERVE_MEM_RANGE_ERROR_ENDADDR_NOT_ALIGNED");
        OutOfBoundsStr = Messages.GetString("PRESERVE_MEM_RANGE_OUT_OF_BOUNDS");
		MalformedStr = Messages.GetString("PRESERVE_MEM_RANGE_STRING_MALFORMED");
		EmptyStr = Messages.GetString("MEM_RANGE_STRING_EMPTY");
        }
    }
