/*
 * Builds and checks the preserved memory ranges for program memory and EEPROM from the settings in
 * an RIDataInterface. Init stores the messages and the database, loads the error texts, then
 * passes each enabled memory type's preserve string to the inherited GetRangesFromRangeString; a
 * type that is not enabled has its list cleared. The ValidateAddresses override adds a check to
 * the base one: every preserved range must lie inside a range that will actually be programmed.
 * SetMemDataOverride supplies selected addresses that replace the database values for the next
 * ValidateAddresses call only.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIUsefulFunctions;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.util.ArrayList;

public class PreserveMemRangeHandler extends MemoryRangeHandler
{
    @Override
    public String Init(Object Data, RIMessagesInterface Msgs)
    {
        // An empty return string means success; otherwise it holds the error text.
        String ErrorString = "";

        if(Data instanceof RIDataInterface)
        {
            RIDataInterface RDI = (RIDataInterface)Data;
            Messages = Msgs;
            // SetStrings reads Messages, so Messages must be assigned first.
            SetStrings();
            // DataClass must be set before any parsing, because ValidateAddresses casts it back to
            // RIDataInterface.
            DataClass = Data;

            try {

                if(RDI.GetIsPreservePgmMem())
                {
                    // Outside production programming, a RAM code space in use means
                    // no program memory ranges are preserved.
                    if(RDI.GetProductionProgrammer() || (RDI.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_IMOLA_RAM_CODESPACE) == 0))
                        GetRangesFromRangeString(ProgramMemory.class, RDI.GetPreserveMemRangesString(ProgramMemory.class));
                    else
                        PgmList.clear();
                }
                else
                    PgmList.clear();

                // EEPROM ranges are parsed only if the device has EEPROM (a nonzero end address)
                // and EEPROM preservation is enabled.
                if(RDI.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_EE) != 0 && RDI.GetIsPreserveEEPROMMem())
                    GetRangesFromRangeString(EEData.class, RDI.GetPreserveMemRangesString(EEData.class));
                else
                    EEDataList.clear();
            }
            catch (IllegalArgumentException IEx)
            {
                // Parsing failures arrive as IllegalArgumentException and become the returned
                // error. An empty message is replaced by the generic unknown-error text.
                ErrorString = IEx.getLocalizedMessage();
                if (ErrorString.isEmpty())
                    ErrorString = UnknownErrStr;
            }
        }
        else
        {
            ErrorString = WrongDatabaseStr;
        }

        return ErrorString;
    }

    @Override
    public boolean AreRangesDefined() {
        // True if any one of the program, EEPROM or data flash lists holds a range.
        boolean RetVal = false;

        if(PgmList.size() > 0)
            RetVal = true;
        if(EEDataList.size() > 0)
            RetVal = true;
        if(DataFlashList.size() > 0)
            RetVal = true;

        return RetVal;
    }

    public void SetMemDataOverride(RIData.MemData[] MD) {
        // The override is cleared in ValidateAddresses' finally block, so it applies to a single
        // validation even when that validation throws.
        MDOverride = MD;
    }

    @Override
    protected void ValidateAddresses(Class Type, String[] Addrs) throws IllegalArgumentException
    {
        try {
            RIDataInterface RDI = (RIDataInterface) DataClass;

            // A range must consist of exactly a start and an end address; anything else is
            // reported with the whole preserve string.
            if (Addrs.length != 2)
                throw new IllegalArgumentException(String.format(MalformedStr, RDI.GetPreserveMemRangesString(Type)));

            // The base class checks run before the containment check below.
            super.ValidateAddresses(Type, Addrs);

            RIUsefulFunctions UF = new RIUsefulFunctions();
            String PrsrvStr = RDI.GetPreserveMemRangesString(Type);
            String PgmStr = RDI.GetMemRangesString(Type);
            RIDataInterface.MemTypes MT = null;

            if (Type.equals(ProgramMemory.class))
                MT = RIDataInterface.MemTypes.RI_PGM;
            else if (Type.equals(EEData.class))
                MT = RIDataInterface.MemTypes.RI_EE;

            // All preserved ranges for the type are parsed again from the full string and checked
            // on every call.
            ArrayList<Pair<Long, Long>> ReserveAddrs = UF.GetAddressFromString(PrsrvStr);
            ArrayList<Pair<Long, Long>> PgmAddrs = null;

            if (RDI.GetAutoCalculateRange())
            {
                // The program ranges come from the selected start and end addresses
                // (plus the second panel in dual panel mode); PgmStr shows the last one.
                PgmAddrs = new ArrayList<Pair<Long, Long>>();
                long Start, End;

                if(MDOverride != null) {
                    // The override array is indexed by memory type ordinal, the same indexing as
                    // the database getters.
                    Start = MDOverride[MT.ordinal()].SelectedPgmStartAddress;
                    End = MDOverride[MT.ordinal()].SelectedPgmEndAddress;
                }
                else
                {
                    Start = RDI.GetMemDataSelPgmStartAddr(MT);
                    End = RDI.GetMemDataSelPgmEndAddr(MT);
                }

                PgmAddrs.add(new Pair<Long, Long>(Start, End));

                // Only program memory uses a second panel; in dual panel mode its selected range
                // is added as another allowed range.
                if(RDI.IsInDualPanelMode() && Type.equals(ProgramMemory.class))
                {
                    if(MDOverride != null) {
                        Start = MDOverride[RIDataInterface.MemTypes.RI_PGM2.ordinal()].SelectedPgmStartAddress;
                        End = MDOverride[RIDataInterface.MemTypes.RI_PGM2.ordinal()].SelectedPgmEndAddress;
                    }
                    else {
                        Start = RDI.GetMemDataSelPgmStartAddr(RIDataInterface.MemTypes.RI_PGM2);
                        End = RDI.GetMemDataSelPgmEndAddr(RIDataInterface.MemTypes.RI_PGM2);
                    }

                    PgmAddrs.add(new Pair<Long, Long>(Start, End));
                }

                // PgmStr is used only in error messages, and it shows the last pair read.
                PgmStr = String.format("%x-%x", Start, End);
            }
            else
            {
                // If the memory isn't selected for program, then we can throw an error.
                if(!RDI.GetMemDataMemSel4Pgm(MT)) {
                    throw new IllegalArgumentException(Messages.GetString("PRESERVE_MEM_RANGE_MEM_NOT_SELECTED"));
                }

                // In manual mode, the allowed ranges are parsed from the user's program memory
                // ranges string.
                PgmAddrs = UF.GetAddressFromString(PgmStr);
            }

            // Every preserved range must fall within one of the program ranges.
            if (PgmAddrs.isEmpty())
            {
                if(RDI.GetAutoCalculateRange()) {
                    throw new IllegalArgumentException(String.format(Messages.GetString("PRESERVE_MEM_RANGE_WONT_BE_PROGRAMMED_AUTO_SELECT"), PrsrvStr, PgmStr));
                }
                else {
                    throw new IllegalArgumentException(String.format(Messages.GetString("PRESERVE_MEM_RANGE_WONT_BE_PROGRAMMED"), PrsrvStr, PgmStr));
                }
            }

            // Each preserved range must fit inside a single program range. For example,
            // 0x1000-0x10ff passes against 0x0-0x1fff, but 0x1f00-0x20ff fails because its end is
            // past 0x1fff, even if another range starts at 0x2000.
            for(Pair<Long, Long> RP: ReserveAddrs)
            {
                boolean InRange = false;

                for(Pair<Long, Long> P : PgmAddrs) {
                    if(RP.first >= P.first && (RP.second <= P.second)) {
                        InRange = true;
                        break;
                    }
                }

                if(!InRange) {
                    if(RDI.GetAutoCalculateRange())  {
                        throw new IllegalArgumentException(String.format(Messages.GetString("PRESERVE_MEM_RANGE_WONT_BE_PROGRAMMED_AUTO_SELECT"), PrsrvStr, PgmStr));
                    }
                    else {
                        throw new IllegalArgumentException(String.format(Messages.GetString("PRESERVE_MEM_RANGE_WONT_BE_PROGRAMMED"), PrsrvStr, PgmStr));
                    }
                }
            }
        }
        finally
        {
            // Runs on success and on failure, so a later validation never sees an old override.
            MDOverride = null;
        }
    }

    @Override
    public boolean AreRangesDefined(Class Type) {
        boolean RetVal = false;

        // Any type other than these three gives false.
        if(Type.equals(ProgramMemory.class)) {
            if (PgmList.size() > 0)
                RetVal = true;
        }

        if(Type.equals(EEData.class)) {
            if (EEDataList.size() > 0)
                RetVal = true;
        }

        if(Type.equals(DataFlash.class)) {
            if (DataFlashList.size() > 0)
                RetVal = true;
        }

        return RetVal;
    }

    @Override
    protected void SetStrings()
    {
        // Fills the inherited message fields with the preserve-specific texts that the base class
        // checks and this class report.
        UnknownErrStr = Messages.GetString("PRESERVE_MEM_RANGE_ERROR_UNKNOWN");
        WrongDatabaseStr = Messages.GetString("PRESERVE_MEM_RANGE_ERROR_WRONG_DATABASE");
        BadStartAddrStr = Messages.GetString("PRESERVE_MEM_RANGE_ERROR_BAD_START_ADDR");
        BadEndAddrStr = Messages.GetString("PRESERVE_MEM_RANGE_ERROR_BAD_END_ADDR");
        EndLessThanStartStr = Messages.GetString("PRESERVE_MEM_RANGE_ERROR_END_LESSTHAN_START");
        StartNotAllignedStr = Messages.GetString("PRESERVE_MEM_RANGE_ERROR_STARTADDR_NOT_ALIGNED");
        EndNotAllignedStr = Messages.GetString("PRESERVE_MEM_RANGE_ERROR_ENDADDR_NOT_ALIGNED");
        OutOfBoundsStr = Messages.GetString("PRESERVE_MEM_RANGE_OUT_OF_BOUNDS");
        MalformedStr = Messages.GetString("PRESERVE_MEM_RANGE_STRING_MALFORMED");
        EmptyStr = Messages.GetString("PRESERVE_MEM_RANGE_STRING_EMPTY");
    }

    // Members
    RIData.MemData[] MDOverride = null;
}
