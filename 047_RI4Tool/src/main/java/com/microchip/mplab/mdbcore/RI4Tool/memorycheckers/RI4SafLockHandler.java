package com.microchip.mplab.mdbcore.RI4Tool.memorycheckers;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Option;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.common.debug.exceptions.OnChipMemoryException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.OnChipMemory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.OnChipMemoryConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This object handles the safeguard feature of the ICE
 */
public class RI4SafLockHandler implements OnChipMemoryConsumer {
    //List of locations to read
    List<Pair<Long, Long>> readAddrs = new ArrayList<>();

    //These settings represent all of the options thats can be placed in various registers
    //that contain the safeguard information.  They're all mapped to field names from
    //the pic fuse XMLs
    protected String safLockName = "SAFLOCK";
    protected String safLockOn = "ON";
    protected String safSizeName = "SAFSZ";
    protected String icspdisName = "ICSPDIS";
    protected String icspdisOn = "ON";
    protected List<String> safSizeOffName = new ArrayList<>(Arrays.asList("DIS", "SAFSZ_DIS"));
    protected String safSizeDelimeter = "_";

    //Size of a program and fuse address in bytes
    int bytesPerAddr, bytesPerWord;
    //Size of safeguarded space
    long safeSize = 0;

    //Various addresses
    long safeSizeAddr = Long.MAX_VALUE;
    long safeLockAddr = Long.MAX_VALUE;
    long safeSizeMask, safeLockMask;
    long icspdisAddr = Long.MAX_VALUE;
    long icspdisMask;

    //lock on values for all settings, plus the size values from the settings
    List<Long> saflockOnVals = new ArrayList<>();
    Map<Long, Long> safeSizeVals = new HashMap<>();
    long icspdisOnVal;

    RIMessagesInterface msgs;

    HelpfulMethods hm = new HelpfulMethods();
    long deviceEndAddr;
    int pgmBytesPerWord, pgmBytesPerAddr;
    boolean ignoreSafLockChecks = false;

    //Constructor, gets saflock info from PIC
    public RI4SafLockHandler(xPIC Pic, RIMessagesInterface messages, long deviceEndAddress) {
        msgs = messages;
        deviceEndAddr = deviceEndAddress;
        //Get the saflock data
        getSaflockData(Pic);
    }

    public void removeSafeguards() {
        ignoreSafLockChecks = true;
    }

    //Does this PIC have saflock?
    private boolean hasSafLock() {
        boolean retVal = false;
        if (safeLockAddr != Long.MAX_VALUE) {
            retVal = true;
        }

        return retVal;
    }

    //Parses saflock data from the pic fuse information
    private void getSaflockData(xPIC Pic) {
        xMemoryPartition mp = getMemoryPartition(Pic);
        bytesPerWord = (int) Pic.getMemTraits().getConfigFuseWordTraits().getWordSize();
        // bytesPerAddr is the word size divided by the address increment. For example, 2-byte
        // words with an increment of 2 give 1 byte per address. This value is what read ranges are
        // requested in.
        bytesPerAddr = (int) (bytesPerWord / Pic.getMemTraits().getConfigFuseWordTraits().getAddrInc());
        pgmBytesPerWord = (int) Pic.getMemTraits().getCodeWordTraits().getWordSize();
        pgmBytesPerAddr = (int) (pgmBytesPerWord / Pic.getMemTraits().getCodeWordTraits().getAddrInc());

        String missingDataErr = "";
        if (mp != null) {
            final Map<Long, DCR> dcreg = mp.getRegisterMap().getDCRsByAddress();
            DCR reg;
            //Look at all registers for the appropriate bitfields
            for (Map.Entry<Long, DCR> entry : dcreg.entrySet()) {
                reg = entry.getValue();
                for (Bitfield field : reg.getBitfields()) {
                    String fieldName = field.getName();
                    //Is this a saflock field?
                    if (fieldName.equals(safLockName)) {
                        //Get exception here if its not there
                        try {
                            safeLockAddr = entry.getKey();
                            readAddrs.add(new Pair(entry.getKey(), entry.getKey()));
                            // The mask is shifted into register position, so the on-chip word and
                            // the option values are compared in place, without shifting them back
                            // down.
                            safeLockMask = field.getMask() << field.getPlace().intValue();
                            getSefLockData(field);
                        } catch (Exception ex) {
                            // If parsing the lock data fails, the device is treated as having no
                            // SAFLOCK, and hasSafLock reports false.
                            safeLockAddr = Long.MAX_VALUE;
                        }
                    }

                    //Is this a safsz field?
                    if (fieldName.equals(safSizeName)) {
                        //Get exception here if its not there
                        try {
                            safeSizeAddr = entry.getKey();
                            readAddrs.add(new Pair<>(safeSizeAddr, safeSizeAddr));
                            safeSizeMask = field.getMask() << field.getPlace().intValue();
                            getSafeSizeData(field);
                        } catch (Exception ex) {
                            missingDataErr = ex.getLocalizedMessage();
                            safeSizeAddr = Long.MAX_VALUE;
                        }
                    }

                    //Is this an icsp field?
                    if (fieldName.equals(icspdisName)) {
                        // Unlike the SAFLOCK and SAFSZ cases, this branch has no try. An exception
                        // raised here escapes the constructor.
                        icspdisAddr = entry.getKey();
                        readAddrs.add(new Pair<>(icspdisAddr, icspdisAddr));
                        icspdisMask = field.getMask() << field.getPlace().intValue();
                        getIcspOnData(field);
                    }
                }
            }

            //Does this device have safelock?
            if (hasSafLock()) {
                //If there is missing data, set an error
                if (!missingDataErr.isEmpty()) {
                    msgs.OutputErrorMessage(missingDataErr, true);
                }

            }
        }
    }

    //Gets out the icsp data from the respective fuse setting
    private void getIcspOnData(Bitfield field) {
        for (Option setting : field.getUniqueOptions()) {
            if (setting.getName().equals(icspdisOn)) {
                long val = setting.getValue();
                val &= icspdisMask;
                icspdisOnVal = val;
            }
        }
    }

    //Gets out the saflock data from the respective fuse setting
    private void getSefLockData(Bitfield field) {
        for (Option setting : field.getUniqueOptions()) {
            if (setting.getName().equals(safLockOn)) {
                long val = setting.getValue();
                val &= safeLockMask;
                saflockOnVals.add(val);
            }
        }
    }

    // Gets out the safsz data from the respective fuse setting
    private void getSafeSizeData(Bitfield field) throws Exception {
        for (Option setting : field.getUniqueOptions()) {
            //Pattern found for safsz size string is SAFSZ_numberofwordsinsafeguard
            //SafeSize is in words, factor that into address
            if (safSizeOffName.stream().noneMatch(setting.getName()::contains)) {
                long val = setting.getValue();
                val &= safeSizeMask;
                long size = getSaflockSizeFromSetting(setting.getName());

                // A size of 0 fails the whole SAFSZ field. The caller catches this, keeps the
                // message and resets safeSizeAddr, which disables every safeguard check.
                if (size == 0) {
                    throw new Exception(msgs.GetString("BAD_SAFLOCK_FIELD"));
                }
                safeSizeVals.put(val, size);
            }
        }
    }

    //gets out the size the 'lock'
    //Really gets the address, not size, as its in a word description
    private long getSaflockSizeFromSetting(String setting) {
        long size = 0;

        //find the delimeted bit after the size
        String[] s = setting.split(safSizeDelimeter);

        // A name only parses when it splits into exactly two parts on "_". Any other shape, or a
        // non-numeric tail, yields 0, and the caller treats 0 as an invalid field.
        if ((s.length == 2) && (s[1] != null)) {
            try {
                size = Long.parseLong(s[1]);
                //Convert to address
                size = (size * (pgmBytesPerWord / pgmBytesPerAddr));
            } catch (NumberFormatException ex) {
                size = 0;
            }
        }
        return size;
    }

    //get the memory partition from the pic file
    private xMemoryPartition getMemoryPartition(xPIC Pic) {
        //This is the id for config memory
        xMemoryPartition mp = (xMemoryPartition) Pic.getIDOntoPartition().get("only");
        if (mp == null) {
            //fall back to the main partition
            mp = Pic.getMainPartition();
        }
        return mp;
    }

    //sets the read addresses
    @Override
    public void getOnChipReads(OnChipMemory ocm) {
        // Each recorded register is requested as a one-address range from config memory. The
        // results then come back through setOnChipData.
        ocm.addReadRanges(readAddrs, this.bytesPerAddr, RI4DataInterface.RI4MemTypes.RI_CFG);
    }

    //Sets the data that we read
    @Override
    public void setOnChipData(OnChipMemory ocm, Object addrValMrs) throws OnChipMemoryException {
        try {
            // Cast to a list of memRegionAndData
            List<MemRegionAndData> mrs = (List<MemRegionAndData>) addrValMrs;

            Long safSizeVal;
            Long saflockVal;

            // Checks run only when data was actually read and both the SAFSZ and SAFLOCK fields
            // were parsed. If either address is still Long.MAX_VALUE, all checks are skipped,
            // including the ICSPDIS check.
            if ((!mrs.isEmpty())
                    && (safeSizeAddr != Long.MAX_VALUE)
                    && (safeLockAddr != Long.MAX_VALUE)) {
                //Read in safsz on chip
                safSizeVal = ocm.getMemoryWord(safeSizeAddr, this.bytesPerWord, RI4DataInterface.RI4MemTypes.RI_CFG);
                // The chip word is read whole, so it is masked down to the SAFSZ bits before use.
                // The masked result is the key into safeSizeVals and is what gets compared against
                // the word about to be written.
                safSizeVal = safSizeVal & safeSizeMask;

                //Read in saflock on chip
                saflockVal = ocm.getMemoryWord(safeLockAddr, this.bytesPerWord, RI4DataInterface.RI4MemTypes.RI_CFG);
                saflockVal = saflockVal & safeLockMask;

                //Check if ICSP is disabled
                if (icspdisAddr != Long.MAX_VALUE) {
                    long icspVal = ocm.getMemoryWord(icspdisAddr, this.bytesPerWord, RI4DataInterface.RI4MemTypes.RI_CFG);
                    // An active ICSPDIS setting throws here, before any SAFLOCK logic runs, and it
                    // is not bypassed by removeSafeguards.
                    checkForIcspdisSet(icspVal);
                }

                //This calls a logic to prevent changes to safsz on chip is safe lock is on,
                //and will allow changes to safesz bits that don't touch the safesz setting
                //Allows higher layers to ignore these for high speed programming.
                if (!ignoreSafLockChecks
                        && safSizeVal != null
                        && saflockVal != null
                        && doSafLockCheck(mrs, saflockVal, safSizeVal)) {
                    //This call is nested in the above if statement as it could be true for protecting 
                    //both the saf size and the code regions
                    checkForSafsizeConflict(mrs, safSizeVal);
                }
            }
        } catch (ClassCastException ex) {
            // Anything passed in other than a list of MemRegionAndData surfaces as an
            // OnChipMemoryException rather than a ClassCastException.
            throw new OnChipMemoryException(msgs.GetString("ILLEGAL_SAFLOCK_ARGUMENT"));
        }
    }

    private void checkForIcspdisSet(long icspdisVal) throws OnChipMemoryException {
        icspdisVal &= icspdisMask;
        if (icspdisVal == icspdisOnVal) {
            throw new OnChipMemoryException(String.format(msgs.GetString("ICSP_DIS_ENABLED"), icspdisName));
        }
    }

    //Checks with the on chip values and makes sure we can change those, else we don't
    //program
    private boolean doSafLockCheck(List<MemRegionAndData> mrs, long safLockVal, long safSizeVal) throws OnChipMemoryException {
        boolean retVal = false;

        //If safe lock is enabled, check the user range for conflicts
        if (saflockOnVals.contains(safLockVal)) {
            retVal = true;

            //Get all the regions for config program
            List<MemRegionAndData> cfgWrites = (List<MemRegionAndData>) hm.GetRegionsForMemType(mrs, RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG);

            if (!cfgWrites.isEmpty()) {
                for (MemRegionAndData mr : cfgWrites) {
                    //Check regions starting at the safsz or saflock address
                    if (mr.range.Start == safeSizeAddr) {
                        long safszValToBeProgrammed = hm.getWordFromBuf(mr.Buffer, safeSizeAddr, safeSizeAddr, this.bytesPerWord, true);
                        safszValToBeProgrammed &= safeSizeMask;
                        checkIfCanChangeWord(safszValToBeProgrammed, safSizeVal, false);
                    } else if (mr.range.Start == safeLockAddr) {
                        long saflockValToBeProgrammed = hm.getWordFromBuf(mr.Buffer, safeLockAddr, safeLockAddr, this.bytesPerWord, true);
                        saflockValToBeProgrammed &= safeLockMask;
                        checkIfCanChangeWord(saflockValToBeProgrammed, safLockVal, true);
                    }
                }
            }
        }

        return retVal;
    }

    //Check if we can write the on chip val to program val
    //On chip we cannot change a 1 to any 0 bits
    private void checkIfCanChangeWord(long proposedVal, long onChipVal, boolean isSafeLock) throws OnChipMemoryException {
        byte[] proposedBytes = hm.GetWordsizeBuffer(this.bytesPerWord, proposedVal, false);
        byte[] onChipBytes = hm.GetWordsizeBuffer(this.bytesPerWord, onChipVal, false);

        // Writing the same value back as the chip already holds is always allowed.
        if (proposedVal != onChipVal) {
            List<?> ranges;
            // A ZeroToOne mismatch means the proposed word needs a 0 bit to become 1. When no such
            // range exists, the proposed value differs only by clearing bits. While locked, that
            // differing value is rejected.
            ranges = hm.getNonMatchingWordRanges(this.safeSizeAddr, this.bytesPerAddr, this.bytesPerWord, onChipBytes, proposedBytes,
                    HelpfulMethods.PolarityCheck.ZeroToOne);
            if (ranges.isEmpty()) {
                if (isSafeLock) {
                    throw new OnChipMemoryException(String.format(msgs.GetString("CANT_CHANGE_SAFLOCK"),
                            this.safLockName, this.safLockName, this.safLockName));
                } else {
                    //Need address in program words, not fuses!!
                    int size = (int) (this.safeSizeVals.get(onChipVal) / (pgmBytesPerWord / pgmBytesPerAddr));

                    throw new OnChipMemoryException(String.format(msgs.GetString("CANT_PGM_SAFSZ_WITH_SAFLOCK"),
                            this.safSizeName, size, this.safLockName, this.safSizeName));
                }
            }
        }
    }

    private void checkForSafsizeConflict(List<MemRegionAndData> mrs, long safSizeVal) throws OnChipMemoryException {
        safSizeVal &= safeSizeMask;

        //Check to make sure we don't have conflicting safes size and addresses
        //Address and size
        List<MemRegionAndData> pgmWrites = (List<MemRegionAndData>) hm.GetRegionsForMemType(mrs, RI4DataInterface.RI4MemTypes.RI_PGM);

        // A null result means the chip value matches no parsed size, for example a disabled
        // setting, so no program range is treated as protected.
        Long safSize = safeSizeVals.get(safSizeVal);
        if (!pgmWrites.isEmpty() && safSize != null) {
            // This is the first address of the safeguarded block at the top of memory. For
            // example, deviceEndAddr 0x7FFF and safSize 0x800 give pgmEnd 0x7800. Any write whose
            // end reaches pgmEnd or beyond counts as a conflict.
            long pgmEnd = deviceEndAddr - safSize + 1;

            //Filter the program writes for any that intersect with the safeguarded area
            pgmWrites = pgmWrites.stream()
                    .filter(x -> x.range.End >= pgmEnd)
                    .collect(Collectors.toList());

            if (!pgmWrites.isEmpty()) {
                // Safesize value address/length conflict with program space
                long userStart = pgmWrites.get(0).range.Start;
                long userEnd = pgmWrites.get(0).range.End;
                String error = String.format(msgs.GetString("SAFSZ_CONFLICT"), userStart, userEnd, this.safLockName);
                throw new OnChipMemoryException(error);
            }
        }
    }
}
