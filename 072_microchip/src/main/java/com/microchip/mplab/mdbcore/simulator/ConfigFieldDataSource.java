/*
 * Builds lookup tables of configuration words and their fields from a PIC device description, one
 * set for the main program space and one for each recognised memory partition, then answers
 * queries against whichever partition scope is active. createDataSource makes empty maps for every
 * scope, init fills them by walking each partition's address-to-DCR map, and flattenConfigDescMap
 * copies each scope's grouped field lists into a flat list that the index-based accessors use.
 * Every query reads only the maps for activeMode, which starts at MAIN and changes only through
 * setPartitionScope. deInit clears the word and grouped-field maps but leaves the flattened lists
 * and activeMode untouched.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.PIC;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Node;

public class ConfigFieldDataSource {

    /**
     * Each scope carries the partition id string it is looked up by; programSpaceForId is the only
     * reverse mapping and relies on idToMode being filled once when the class loads.
     */
    public enum PartitionScope {
        MAIN(""), ONLY("only"), FIRST("first"), SECOND("second"), INVALID("INVALID");

        public String partitionID() {
            return partitionID;
        }

        /**
         * Ids with no entry in idToMode, and a null id, come back as INVALID rather than null, so
         * callers compare against INVALID; for example "first" gives FIRST and "third" gives
         * INVALID.
         */
        public static PartitionScope programSpaceForId(final String id) {
            PartitionScope result = idToMode.get(id);
            if (result == null) {
                result = INVALID;
            }
            return result;
        }
        
        private final String partitionID;
        private static final Map<String, PartitionScope> idToMode = new HashMap<String, PartitionScope>();

        static {
            // idToMode is declared above this block, so its HashMap already exists when the loop
            // runs; moving the declaration below the block would make put throw a
            // NullPointerException during class loading.
            for (PartitionScope val : values()) {
                idToMode.put(val.partitionID(), val);
            }

        }

        PartitionScope(final String partitionID) {
            this.partitionID = partitionID;

        }
    };

    /**
     * Chooses which scope's maps every getter reads; the private constructor sets it to MAIN.
     */
    private PartitionScope activeMode = null;
    /**
     * Config word descriptors keyed by word address; a second word at the same address in one
     * scope replaces the first.
     */
    private final Map<PartitionScope, Map<Long, SimulatorDataStore.ConfigWordDesc>> programSpaceToConfigWords = new EnumMap<PartitionScope, Map<Long, SimulatorDataStore.ConfigWordDesc>>(PartitionScope.class); // Map of all Config words to Address
    /**
     * Field descriptors grouped by the owning DCR's name, not its address, so two words with the
     * same name in one scope share one list.
     */
    private final Map<PartitionScope,Map<String, List<SimulatorDataStore.ConfigFieldDesc>>> programSpaceToConfigDescs = new EnumMap<PartitionScope,Map<String, List<SimulatorDataStore.ConfigFieldDesc>>>(PartitionScope.class); // Map of all Config words to lists of fields
    /**
     * Filled only by flattenConfigDescMap; the index-based getters read this list, never the
     * grouped map.
     */
    private final Map<PartitionScope, List<SimulatorDataStore.ConfigFieldDesc>> programSpaceToConfigDescsFlattened = new EnumMap<PartitionScope, List<SimulatorDataStore.ConfigFieldDesc>>(PartitionScope.class); // Flattened Map of all Config words to lists of fields
    
    /**
     * Private, so instances come only from createDataSource; the loop adds an entry for every enum
     * value, INVALID included, which keeps every later get on these maps non-null until deInit
     * runs.
     */
    private ConfigFieldDataSource() {
        // prepare the config structures
        for (final PartitionScope partition : PartitionScope.values()) {
            Map<Long, SimulatorDataStore.ConfigWordDesc> partitionMap = new HashMap<Long, SimulatorDataStore.ConfigWordDesc>();
            programSpaceToConfigWords.put(partition, partitionMap);

            Map<String, List<SimulatorDataStore.ConfigFieldDesc>> configList = new HashMap<String, List<SimulatorDataStore.ConfigFieldDesc>>();
            programSpaceToConfigDescs.put(partition, configList);
            
            List<SimulatorDataStore.ConfigFieldDesc> flattenedList = new ArrayList<SimulatorDataStore.ConfigFieldDesc>();
            programSpaceToConfigDescsFlattened.put(partition, flattenedList);
        }

        activeMode = PartitionScope.MAIN;
    }

    public void setPartitionScope(final PartitionScope space) {
        // Before deInit, every scope is present, so this check passes; after deInit clears both
        // maps, it fails for every scope and the exception is thrown.
        if (programSpaceToConfigWords.containsKey(space) && programSpaceToConfigDescs.containsKey(space)) {
            activeMode = space;
        } else {
            throw new IllegalArgumentException(String.format("No partition %s labeled %s available on this device.",
                    space.name(), space.partitionID()));
        }
    }

    public PartitionScope getPartitionScope() {
        return activeMode;
    }

    /**
     * Uses information from the passed PIC to create a properly initialized ConfigFieldDataSource
     *
     * @param pic
     * @return
     */
    public static ConfigFieldDataSource createDataSource(final PIC pic) {
        // init must run before flattenConfigDescMap, because flattening copies whatever lists
        // exist at that moment; in the other order the flattened lists stay empty.
        final ConfigFieldDataSource dataSource = new ConfigFieldDataSource();

        // initialize it
        dataSource.init(pic);

        // flatten out its map
        dataSource.flattenConfigDescMap();

        return dataSource;
    }

    /**
     * Only the word and grouped-field maps are cleared, so getNumConfigFields and
     * getConfigField(int) still see the old flattened entries afterwards, while the map-based
     * getters find no entry for the active scope.
     */
    public void deInit() {

        programSpaceToConfigDescs.clear();
        programSpaceToConfigWords.clear();

    }

    /**
     * Fills the flattened list for every scope. The order follows
     * HashMap iteration, so indexes in getConfigField(int) are not stable across word names.
     */
    void flattenConfigDescMap() {
        // Entries are appended, not replaced, so a second call would put every field into the
        // flattened list twice; createDataSource calls it exactly once.
        for (final PartitionScope scope : programSpaceToConfigDescs.keySet()) {
            Map<String, List<SimulatorDataStore.ConfigFieldDesc>> partitionMap = programSpaceToConfigDescs.get(scope);
            final List<SimulatorDataStore.ConfigFieldDesc> flattenedList = programSpaceToConfigDescsFlattened.get(scope);

            for(Map.Entry<String, List<SimulatorDataStore.ConfigFieldDesc>> entry : partitionMap.entrySet() ) {
                flattenedList.addAll(entry.getValue());
            }
        }
    }

    void init(final PIC pic) {
        // Prepare the main program space
        for (final Map.Entry<Long, Node> configWord : pic.getMainPartition().getRegisterMap().getAddrOntoDCR().entrySet()) {
            // The MAIN maps are looked up again on each pass; the result is the same every time.
            Map<Long, SimulatorDataStore.ConfigWordDesc> mainWords = programSpaceToConfigWords.get(PartitionScope.MAIN);
            Map<String, List<SimulatorDataStore.ConfigFieldDesc>> mainDescs = programSpaceToConfigDescs.get(PartitionScope.MAIN);
            initConfigWords(configWord.getKey(), configWord.getValue(), pic, 
                    mainWords, mainDescs);
        }

        // Prepare the partition space
        for (Map.Entry<String, MemoryPartition> partition : pic.getIDOntoPartition().entrySet()) {
            final String partitionId = partition.getKey();

            // Partitions whose id has no PartitionScope are skipped entirely, so their config
            // words never appear in any scope.
            final PartitionScope key = PartitionScope.programSpaceForId(partitionId);
            if (PartitionScope.INVALID != key) {
                final MemoryPartition memPartition = partition.getValue();
                for (final Map.Entry<Long, Node> configWord : memPartition.getRegisterMap().getAddrOntoDCR().entrySet()) {
                    Map<Long, SimulatorDataStore.ConfigWordDesc> partitionWords = programSpaceToConfigWords.get(key);
                    Map<String, List<SimulatorDataStore.ConfigFieldDesc>> partitionDescs = programSpaceToConfigDescs.get(key);
                    initConfigWords(configWord.getKey(), configWord.getValue(), pic, 
                            partitionWords, partitionDescs);
                }
            }


        }
    }

    protected void initConfigWords(final long wordAddress, 
            final Node node, 
            final PIC pic,
            Map<Long, SimulatorDataStore.ConfigWordDesc> configWords,
            Map<String, List<SimulatorDataStore.ConfigFieldDesc>> configDescs) { 

        final DCR dcr = new DCR(node);
        // The useinchecksum attribute is read as a long from the DCR node through the PIC.
        configWords.put(wordAddress, new SimulatorDataStore.ConfigWordDesc(wordAddress, dcr.getInit(), pic.getAsLong(node, "useinchecksum")));

        for (final Map.Entry<Long, Node> configField : dcr.getPlaceOntoField().entrySet()) {
            final Node fieldNode = configField.getValue();
            final long fieldBit = configField.getKey();
            
            // create the structure to hold the info of interest
            final SimulatorDataStore.ConfigFieldDesc configFieldDesc = createConfigFieldDesc(dcr, wordAddress, fieldNode, fieldBit);
            // The word name set by createConfigFieldDesc from the DCR decides which list the field
            // joins.
            final String wordKey = configFieldDesc.getWordName();

            // get the list of fields for this word
            if(configDescs.get(wordKey) == null) {
                // The list is created on the first field seen for a word, so words without any
                // fields get a word descriptor but no entry in configDescs.
                List<SimulatorDataStore.ConfigFieldDesc> newList = new ArrayList<SimulatorDataStore.ConfigFieldDesc>();
                configDescs.put(wordKey, newList);    
            }
            List<SimulatorDataStore.ConfigFieldDesc> descList = configDescs.get(wordKey);
            descList.add(configFieldDesc);
        } // end of field iteration
    }

    protected SimulatorDataStore.ConfigFieldDesc createConfigFieldDesc(DCR dcr, long wordAddress, Node fieldNode, long fieldBit) {
        // create the structure to hold the info of interest
        final SimulatorDataStore.ConfigFieldDesc configFieldDesc = new SimulatorDataStore.ConfigFieldDesc();
        final Field field = new Field(fieldNode);

        // retrieve the information and store it in the structure
        configFieldDesc.setAddress(wordAddress);
        configFieldDesc.setWordName(dcr.getName());
        configFieldDesc.setFieldName(field.getName());
        configFieldDesc.setDescription(field.getDesc());

        // The map key is the field's lowest bit position within the word, narrowed to int for
        // setBit.
        final int lsb = (int) fieldBit;
        configFieldDesc.setBit(lsb);
        // Field.getMask gives an unshifted mask, which is moved to the field's position; for a
        // mask of 0x3 at bit 4 this stores 0x30, and Config.get then computes (word & 0x30) >> 4.
        final long mask = field.getMask() << lsb;
        configFieldDesc.setMask(mask);

        // iterate over the options
        for (final Node nodeOption : field.getOptions()) {
            addNodeOption(nodeOption, configFieldDesc);

        } // end of options iteration
        return configFieldDesc;
    }

    protected void addNodeOption(final Node nodeOption, 
            final SimulatorDataStore.ConfigFieldDesc configFieldDesc) {
        final SimulatorDataStore.ConfigFieldOptionDesc optionDesc = new SimulatorDataStore.ConfigFieldOptionDesc();
        final Option option = new Option(nodeOption);
        
        optionDesc.setName(option.getName());
        optionDesc.setDescription(option.getDesc());
        optionDesc.setValue(option.getValue());
        // get codeguard stuff
        final String codeGuardID = option.get("codeguardidref");
        // The code guard id is stored only when the attribute is present and non-empty; otherwise
        // the option keeps whatever ConfigFieldOptionDesc holds by default.
        if (codeGuardID != null && codeGuardID.length() > 0) {
            optionDesc.setCodeGuardID(codeGuardID);
        }

        configFieldDesc.addOption(optionDesc);
    }

    //  Return all matching config fields from active mode
    public List<SimulatorDataStore.ConfigFieldDesc> getAllMatchingConfigFields(final String name, final String field) {

        // name and field are regular expressions that must match the whole word or field name,
        // because matcher().matches() is used; a null or empty field pattern takes every field of
        // each matching word. A bad pattern or a null name throws inside the try and yields
        // whatever was collected so far, possibly an empty list. Result order follows HashMap
        // iteration.
        final List<SimulatorDataStore.ConfigFieldDesc> retVal = new ArrayList<SimulatorDataStore.ConfigFieldDesc>();
        try {
            final Pattern namePattern = Pattern.compile(name);
            Pattern fieldPattern = null;
            if (field != null && field.length() > 0) {
                fieldPattern = Pattern.compile(field);
            }

            Map<String, List<SimulatorDataStore.ConfigFieldDesc>> searchSpace = programSpaceToConfigDescs.get(activeMode);
            for (String wordName : searchSpace.keySet()) {
                if (namePattern.matcher(wordName).matches()) {
                    List<SimulatorDataStore.ConfigFieldDesc> descList = searchSpace.get(wordName);
                    
                    if (fieldPattern != null) {
                        for(SimulatorDataStore.ConfigFieldDesc desc: descList) {
                            if (fieldPattern.matcher(desc.getFieldName()).matches()) {
                                retVal.add(desc);
                            }
                        }
                    } else {
                        retVal.addAll(descList);
                    }
                }
            }
        } catch (final Exception E) {
            // ignore problem, return what was collected
        }
        return retVal;
    }

        /**
     * Returns a config field description element matching the
     * passed fieldname. Will return null if one isn't found.
     *
     * @param name just a fully qualified field name, no wildcards
     * @return
     */
    public SimulatorDataStore.ConfigFieldDesc getConfigField(final String name) {
        SimulatorDataStore.ConfigFieldDesc retVal = null;
        Map<String, List<SimulatorDataStore.ConfigFieldDesc>> searchSpace = programSpaceToConfigDescs.get(activeMode);
        for(Map.Entry<String,List<SimulatorDataStore.ConfigFieldDesc>> descList: searchSpace.entrySet() ) {
            for(SimulatorDataStore.ConfigFieldDesc desc: descList.getValue()) {
                // The comparison ignores case, and break leaves only the inner loop, so the scan
                // continues through later words and a match there replaces the earlier one; the
                // result is the first match within the last word holding one.
                if(desc.getFieldName().equalsIgnoreCase(name)) {
                    retVal = desc;
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Returns the first fully encompassed fieldname for the given fieldName in
     * the list so its value can be retrieved/set
     *
     * @param name
     * @return
     */
    public List<SimulatorDataStore.ConfigFieldDesc> getFirstMatchingConfigField(final String name, final String field) {
        // Returns at most one element; which match counts as first depends on the HashMap
        // iteration order inside getAllMatchingConfigFields.
        final List<SimulatorDataStore.ConfigFieldDesc> retVal = new ArrayList<SimulatorDataStore.ConfigFieldDesc>();
        List<SimulatorDataStore.ConfigFieldDesc> completeList = getAllMatchingConfigFields(name, field);
        if (!completeList.isEmpty()) {
            retVal.add(completeList.get(0));
        }
        return retVal;
    }

    public int getNumConfigFields() {
        List<SimulatorDataStore.ConfigFieldDesc> searchSpace = programSpaceToConfigDescsFlattened.get(activeMode);
        // Counts the flattened list for the active scope, so it is zero if flattenConfigDescMap
        // has not run.
        return searchSpace.size();
    }

    public SimulatorDataStore.ConfigFieldDesc getConfigField(int i) {
        List<SimulatorDataStore.ConfigFieldDesc> searchSpace = programSpaceToConfigDescsFlattened.get(activeMode);
        // Indexes run from zero to getNumConfigFields() minus one; any other value throws
        // IndexOutOfBoundsException from the list.
        return searchSpace.get(i);
    }

    /**
     * Returns the original config word value. Returns Long.MAX_VALUE if address
     * isn't found
     *
     * @param address
     * @return
     */
    public long getConfigInit(final long address) {
        Map<Long, SimulatorDataStore.ConfigWordDesc> configWordSpace = programSpaceToConfigWords.get(activeMode);
        SimulatorDataStore.ConfigWordDesc result = configWordSpace.get(address);
        // Long.MAX_VALUE is the not-found marker for an address missing from the active scope;
        // otherwise the word's init value from the DCR is returned.
        return result == null ? Long.MAX_VALUE : configWordSpace.get(address).getInit();
    }

    /**
     * Returns the original config word mask. Returns Long.MAX_VALUE if address
     * isn't found
     *
     * @param address
     * @return
     */
    public long getConfigMask(final long address) {
        Map<Long, SimulatorDataStore.ConfigWordDesc> configWordSpace = programSpaceToConfigWords.get(activeMode);
        SimulatorDataStore.ConfigWordDesc result = configWordSpace.get(address);
        // Uses the same Long.MAX_VALUE marker as getConfigInit; the mask comes from the stored
        // ConfigWordDesc for that address.
        return result == null  ? Long.MAX_VALUE : configWordSpace.get(address).getMask();
    }

}
