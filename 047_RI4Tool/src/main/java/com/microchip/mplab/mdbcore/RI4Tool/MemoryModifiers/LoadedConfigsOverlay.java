package com.microchip.mplab.mdbcore.RI4Tool.MemoryModifiers;

import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.LoadHistory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/*
 * Keeps a separate map of the loaded configuration bit addresses and values and overlays them
 * on the data arrays that are to be sent to the emulator.
 */
public class LoadedConfigsOverlay {
    Assembly assmbly;
    int bytesPerAddr;
    int bytesPerWord;
    /**
     * TreeMap keeps overlays in ascending start address order, so later overlapping ranges are
     * copied over earlier ones.
     */
    Map<Long, byte[]> overlays;     // start address -> loaded config bytes
	PhysicalMemory cfgMemory;
    HelpfulMethods HM;

    public LoadedConfigsOverlay(Assembly assembly, int bytesPerAddr, int bytesPerWord) throws Exception{
        overlays = new TreeMap<>();
		cfgMemory = null;
        HM = new HelpfulMethods();
        assmbly = assembly;
        this.bytesPerAddr = bytesPerAddr;
        this.bytesPerWord = bytesPerWord;

        // obtain configbits memory
        MemoryModel mem = assembly.getLookup().lookup(ConfigurationBits.class);
        if (mem != null) {
            cfgMemory = mem.GetPhysicalMemory();
            // retrieve the loaded config bit ranges
            retrieveOverlays();
        }
        else
            throw new Exception("could not lookup ConfigurationBits.Class" );
    }

    public void refreshLoadedConfigs() throws Exception {
        retrieveOverlays();
    }

    public boolean isOverlaysEmpty() {
        boolean isOverlaysEmpty = false;
        if (overlays.isEmpty())
            isOverlaysEmpty = true;

        return isOverlaysEmpty;
    }

    /* From the passed in data array starting at startAddress,
     * overlay its bytes with the overlays that start within the range of the data array.
     * data is not modified, the changes are made to a copy of it which is returned
     */
    public byte[] modifyMemory(Long dataStartAddr, byte[] data) {
        byte[] updatedData = Arrays.copyOf(data, data.length);

        for (Map.Entry pair : overlays.entrySet()) {
            long overlayStartAddr = (long) pair.getKey();
            byte[] overlayBuf = (byte[]) pair.getValue();

            // inject overlay if it falls within range of the data buffer
            if (overlayStartAddr >= dataStartAddr) {
                // Converts the address offset to a byte offset. Example: data at 0x100, overlay at
                // 0x104, 2 bytes per address gives index 8.
                int overlayStartIndex = (int) ((overlayStartAddr - dataStartAddr) * bytesPerAddr);
                // Index of the last overlay byte, inclusive.
                int overlayEndIndex = overlayStartIndex + overlayBuf.length - 1;

                // check if overlay range contains data bytes
                if (overlayStartIndex <= (data.length -1)) {
                    // overlay injection size must be altered if not all the overlayBuf range is within this data range
                    int size = overlayBuf.length - (overlayEndIndex - (data.length -1));

                    // check if the data array totally contains overlay bytes
                    if ((data.length -1) >= overlayEndIndex)
                        size = overlayBuf.length;

                    System.arraycopy(overlayBuf, 0, updatedData,overlayStartIndex,size);   // inject overlayBuf into updatedData starting at overlayStartIndex
                }
            }
        }

        return updatedData;
    }

    /* this function is called after updatedData is modified to contain the loadedConfig overlay values.
     * for each unused field within the range of the data, the masked bits are taken from the
     * original data array and put into the corresponding word of updatedData
     *
     * NOTE:    the original data array, data, is not modified
     */
    public void injectUnusedConfigVals(ArrayList<FieldVal> unusedFields, Long startAddr, byte[] data, byte[] updatedData) {
        // last address covered by data
        long arraySize = startAddr + data.length / bytesPerAddr - 1;

        for(FieldVal unusedField: unusedFields) {
            if(startAddr <= unusedField.address && unusedField.address <= arraySize) {
                int indexInUpdated= (int) ((unusedField.address - startAddr) * bytesPerAddr);

                // The word is always read at the field's own offset; a word that runs past the end
                // of data comes back zero-padded by copyOfRange, and only its bytes inside data are written back.
                long wordWithUnusedBits =  HM.GetWordsizeValue(bytesPerWord, Arrays.copyOfRange(data,indexInUpdated, indexInUpdated+bytesPerWord),true);
                long wordToMask =  HM.GetWordsizeValue(bytesPerWord, Arrays.copyOfRange(updatedData,indexInUpdated, indexInUpdated+bytesPerWord),true);
                // Keeps the overlay bits outside the unused-field mask and takes the masked bits
                // from the original data.
                long wordWihoutUnusedbits = wordToMask & (~unusedField.mask);
                long extractedUnusedBits = wordWithUnusedBits & unusedField.mask;

                // obtain final injected word with unused bits
                long unusedInjectedWord = wordWihoutUnusedbits | extractedUnusedBits;

                byte[] unusedInjectedWordInBuf = HM.GetWordsizeBuffer(bytesPerWord, unusedInjectedWord, true);
                System.arraycopy(unusedInjectedWordInBuf, 0, updatedData, indexInUpdated, Math.min(bytesPerWord, updatedData.length - indexInUpdated));
            }
        }
    }

    private void retrieveOverlays() throws Exception{
        // Clearing first makes a refresh drop ranges that are no longer in the load history.
        overlays.clear();

        // iterate through each range, for each range read the data and store it in the overlays map
        LoadHistory lHistory = assmbly.getLookup().lookup(LoadHistory.class);
        if (lHistory != null) {
            Collection<MemoryRange> ranges = lHistory.getLoadedRanges(ConfigurationBits.class);
            for(MemoryRange range: ranges) {
                // Range size is cast to int, so a range must fit in an array.
                byte[] buf = new byte[(int) range.Size()];
                long startAddr = range.Address();
                // read from memory, store in overlays
                cfgMemory.Read(startAddr, buf.length, buf);
                overlays.put(startAddr, buf);
            }
        }
        else
            throw new Exception("could not lookup LoadHistory.class");
    }
}
