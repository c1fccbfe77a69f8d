/*
 * Builds an in-memory model of a device's configuration registers from the session's device
 * description: each register becomes a ConfigWord holding its visible bit fields (ConfigField),
 * and each field holds its options (ConfigSetting). initConfigWordsXML picks a register map, which
 * is a partition's when the device has partitions and the prefix names one, and the main
 * partition's otherwise. It walks the registers in map order, applies the PIC32MZ name-prefix and
 * OTP filters, and shifts field and option masks to their bit positions. It fills m_Words, an
 * address map of odd-sized words, and the layout counters. The register filter must be set before
 * initConfigWordsXML for it to take effect.
 */
package com.microchip.mplab.nbide.displays.data;

import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.ProjectionTable;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xField;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

import org.w3c.dom.Node;

public class ConfigBitsData {

    Assembly m_Session;
    xPIC m_pic;
    /**
     * Length of the longest option description seen in the last initConfigWordsXML, reset to 0 at
     * each rebuild; m_szFieldMaxString holds that description's text.
     */
    public int m_nFieldDescMaxLen;
    /**
     * Count of visible fields across all accepted words in the last rebuild; hidden fields and
     * fields whose xField could not be built are not counted.
     */
    public int m_nRowFieldCount;
    int m_numberOfWords;     //constant count of Config Words for selected device
    int m_wordCount;         //current Config Words detected for selected device
    /**
     * Program location size from the device's memory traits, set at each rebuild; only words whose
     * size differs from it go into m_mapConfigWords.
     */
    long m_WordSize;         //size of a word
    public String m_szFieldMaxString;

    public Vector<ConfigWord> m_Words;     //all config words for selected device
    /**
     * Address-keyed lookup that holds only words whose size differs from m_WordSize; the TreeMap
     * keeps addresses in ascending order.
     */
    private SortedMap<Long, ConfigWord> m_mapConfigWords = new TreeMap<Long, ConfigWord>();
    private boolean DEBUG = false;
    private boolean DEBUG_DCR_NAME = false;

    /**
     * When true, PIC32MZ word addresses are replaced by their translated addresses before they are
     * stored.
     */
    private boolean m_bUSE_VIRTUAL_MEMORY = false;

    /**
     * Set in initConfigWordsXML from whether the device defines any partitions by id.
     */
    private boolean m_bhasPartitions = false;

    /**
     * Which configuration registers a view lists: all, all but the one-time-programmable (OTP)
     * fuses, or only those.
     */
    public static enum ConfigBitsRegisterFilter {
        ALL, ALL_EXCEPT_OTP, ONLY_OTP;

        boolean accepts(boolean bOTP) {
            // ALL accepts every register; otherwise the OTP flag must match ONLY_OTP. For
            // ALL_EXCEPT_OTP with bOTP=false, (false)==false gives true; with bOTP=true it gives
            // false.
            return this == ALL || (this == ONLY_OTP) == bOTP;
        }
    }

    private ConfigBitsRegisterFilter m_RegisterFilter = ConfigBitsRegisterFilter.ALL;

    /**
     * Applies from the next initConfigWordsXML.
     */
    public void setRegisterFilter(ConfigBitsRegisterFilter filter) {
        m_RegisterFilter = (filter == null) ? ConfigBitsRegisterFilter.ALL : filter;
    }

    public ConfigBitsData(Assembly session) {
        m_Session = session;
        m_nRowFieldCount = 0;
        m_nFieldDescMaxLen = 0;
        m_Words = new Vector<ConfigWord>();
    }

    /**
     * Leaves m_Words null, so getConfigWords returns null until initConfigWordsXML creates a new
     * vector.
     */
    public boolean deInit() {
        if (m_mapConfigWords instanceof SortedMap) {
            m_mapConfigWords.clear();
        }
        m_Words.clear();
        m_Words = null;
        return true;
    }

    public Vector<ConfigWord> getConfigWords() {
        return m_Words;
    }

    public int getRowFieldCount() {
        return m_nRowFieldCount;
    }

    public boolean hasPartitions() {
        return m_bhasPartitions;
    }

    /**
     * Returns null for any address not in the map, which includes every word whose size equals the
     * program word size.
     */
    public ConfigWord getMappdConfigWord(long lAddress) {
        ConfigWord configWord = null;
        if (m_mapConfigWords instanceof SortedMap) {
            configWord = m_mapConfigWords.get(lAddress);
        }
        return configWord;
    }

    /**
     * Reads one registerprefix per alternate DCR entry from the DCR node's parent; duplicates are
     * kept, and the list is empty when no device is set. Uses m_pic, or the session's current
     * device when m_pic is null (as it is after initConfigWordsXML).
     */
    public Vector<String> getDCRRegisterPrefixes() {
        Vector<String> prefix = new Vector<String>();
        RegisterMap rm = null;
        xPIC pic = (m_pic == null && m_Session != null) ? m_Session.GetDevice() : m_pic;
        if (pic instanceof xPIC) {
            xMemoryPartition xmp = pic.getMainPartition();
            if (xmp instanceof xMemoryPartition) {
                rm = xmp.getRegisterMap();
            }
        }

        if (rm instanceof RegisterMap) {
            java.util.Iterator it = rm.getAddrOntoAltDCR().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, Node> entry = (Map.Entry<Long, Node>) it.next();
                Node dcr_node = entry.getValue();
                Node sector_node = dcr_node.getParentNode();
                // The prefix attribute is read from the enclosing sector node, not from the DCR
                // node itself.
                String registerprefix = pic.get(sector_node, "registerprefix");
                prefix.add(registerprefix);
            }
        }

        return prefix;
    }

    /**
     * Rebuilds all words from scratch, so counters, lists and the address map are reset first. The
     * result is true once every word is read; callers read the data from m_Words.
     */
    public boolean initConfigWordsXML(String strRegisterPrefix) {
        boolean bRet = false;
        long nAddr;
        long uMask;
        long uBit;
        long uDef;
        long uBitMask;

        m_nRowFieldCount = 0;
        m_nFieldDescMaxLen = 0;
        if (m_Words != null) {
            m_Words.clear();
        }
        if (m_mapConfigWords instanceof SortedMap) {
            m_mapConfigWords.clear();
        }
        if (m_pic instanceof xPIC) {
            m_pic = null;
        }

        if (!(m_Session instanceof Assembly)) {
            return false;
        }

        m_pic = m_Session.GetDevice();
        if (!(m_pic instanceof xPIC)) {
            return false;
        }

        RegisterMap rm = null;
        if (m_pic instanceof xPIC) {
            // When any partition exists, strRegisterPrefix is dereferenced below, outside the try,
            // so it must not be null.
            m_bhasPartitions = !m_pic.getIDOntoPartition().isEmpty();

            xMemoryPartition xmp = m_pic.getMainPartition();
            if (xmp instanceof xMemoryPartition) {
                // "bootcfg" in any case uses the main partition. Any other non-empty prefix is
                // looked up as a partition id, and an unknown id or an empty prefix falls back to
                // the main map below.
                if ((m_bhasPartitions && strRegisterPrefix.equalsIgnoreCase("bootcfg"))) {
                    rm = xmp.getRegisterMap();
                } else if (m_bhasPartitions && !strRegisterPrefix.isEmpty()) {
                    MemoryPartition part = m_pic.getIDOntoPartition().get(strRegisterPrefix);
                    if (part instanceof MemoryPartition) {
                        rm = part.getRegisterMap();
                    }
                }
                if (null == rm) {
                    rm = xmp.getRegisterMap();        // Config bits
                }
            }
        }

        if (!(rm instanceof RegisterMap)) {
            return false;
        }

        try {

            m_Words = new Vector<ConfigWord>();

            FamilyDefinitions.SubFamily subFamily = m_pic.getSubFamily();
            // Each register's size is compared with this to decide whether it goes into the
            // address map.
            m_WordSize = m_pic.getMemTraits().getProgLocSize();   // size of a word

            boolean bPIC32MZ_FILTER = false;
            // On PIC32MZ any prefix other than exactly "ACTIVE" (case-sensitive) switches to the
            // alternate DCR map filtered by name prefix; an empty prefix matches every alternate
            // register name, since startsWith("") is true.
            if (subFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
                if (0 != strRegisterPrefix.compareTo("ACTIVE")) {
                    bPIC32MZ_FILTER = true;
                }
            }

            // The OTP configuration regions, needed only when the filter tells OTP registers apart.
            java.util.List<xRegion> otpRegions = new java.util.ArrayList<xRegion>();
            // With ALL the list stays empty, so every register's bOTP is false and accepts still
            // passes it.
            if (m_RegisterFilter != ConfigBitsRegisterFilter.ALL && m_pic.getMainPartition() != null) {
                for (Node regionNode : m_pic.getMainPartition().getDCRRegions()) {
                    xRegion region = new xRegion(regionNode);
                    if (region.isOTP()) {
                        otpRegions.add(region);
                    }
                }
            }

            java.util.Iterator it;
            if (bPIC32MZ_FILTER) {
                it = rm.getAddrOntoAltDCR().entrySet().iterator();
            } else {
                it = rm.getAddrOntoDCR().entrySet().iterator();
            }

            // Registers are visited in the map's iteration order, and m_Words keeps that order.
            while (it.hasNext()) {
                Map.Entry<Long, Node> entry = (Map.Entry<Long, Node>) it.next();
                nAddr = entry.getKey().longValue();
                Node node = entry.getValue();

                DCR reg = new DCR(node);
                long regSize = reg.getSize();
                String regName = reg.getName();
                uDef = reg.getDefault();

                if (DEBUG || DEBUG_DCR_NAME) {
                    System.out.println("  0x" + Long.toHexString(nAddr) + " : " + regName + " Def= 0x" + Long.toHexString(uDef));
                }

                if (bPIC32MZ_FILTER) {
                    if (!regName.startsWith(strRegisterPrefix)) {
                        continue;
                    }
                }

                boolean bOTP = false;
                // A register counts as OTP if any OTP region contains its address.
                for (xRegion region : otpRegions) {
                    bOTP |= region.contains(nAddr);
                }
                if (!m_RegisterFilter.accepts(bOTP)) {
                    continue;
                }

                if (m_bUSE_VIRTUAL_MEMORY && subFamily == FamilyDefinitions.SubFamily.PIC32MZ && m_pic instanceof xPIC) {
                    long virtualAddress = nAddr;
                    if (null != m_pic.getProjectionTable()) {
                        try {
                            virtualAddress = m_pic.toFirmwareConsumableAddr(nAddr);
                            // If the firmware-address conversion returns the input unchanged, the
                            // projection table's physical-to-virtual mapping is tried; a
                            // NullPointerException keeps the physical address.
                            if (virtualAddress == nAddr) {
                                ProjectionTable pt = m_pic.getProjectionTable();
                                if (pt instanceof ProjectionTable) {
                                    virtualAddress = pt.physicalToVirtual(nAddr);
                                }
                            }
                        } catch (NullPointerException npe) {
                            System.out.println("physical2virtual null");
                        }
                    }
                    if (virtualAddress != nAddr) {
                        nAddr = virtualAddress;
                    }
                }

                ConfigWord cfgWord = new ConfigWord();

                cfgWord.ConfigWordName = regName;
                cfgWord.address = nAddr;
                cfgWord.size = regSize;
                cfgWord.defaultValue = uDef;
                if (m_mapConfigWords instanceof SortedMap) {
                    // Words of the ordinary program word size stay out of the address map, so
                    // getMappdConfigWord finds only odd-sized words.
                    if (m_WordSize != cfgWord.size) {
                        m_mapConfigWords.put(Long.valueOf(cfgWord.address), cfgWord);
                    }
                }

                java.util.Iterator bitField = reg.getPlaceOntoField().entrySet().iterator();
                while (bitField.hasNext()) {

                    ConfigField cfgField = new ConfigField();

                    Map.Entry<Long, Node> bitEntry = (Map.Entry<Long, Node>) bitField.next();
                    uBit = bitEntry.getKey().longValue();
                    Node bitNode = bitEntry.getValue();

                    Field field = null;
                    try {
                        // A field whose node cannot be parsed is logged at FINE and skipped,
                        // without being added to the word or counted.
                        field = new xField(bitNode);
                    } catch (Exception exc) {
                        MPLABLogger.mplog.log(Level.FINE, String.format("Displays:ConfigBitsData:xField_catch"));
                        continue;
                    }

                    boolean bHide = field.isHidden();
                    // Hidden fields are left out entirely, so a word whose fields are all hidden
                    // ends up with an empty m_Field.
                    if (!bHide) {

                        String fieldName = field.getName();
                        String fieldDesc = field.getDesc();
                        uMask = field.getMask();
                        // Field masks are given relative to bit 0; for example, mask 0x3 at bit
                        // position 4 becomes 0x30.
                        uBitMask = uMask << uBit;     //adjust mask to bit position

                        if (DEBUG) {
                            System.out.println(fieldName + " : " + fieldDesc);
                            System.out.println("Field Mask=0x" + Long.toHexString(uMask) + " : Val=0x" + Long.toHexString(uBitMask));
                        }

                        m_nRowFieldCount++;

                        cfgField.FieldName = fieldName;
                        cfgField.FieldCategory = fieldDesc;
                        cfgField.mask = uBitMask;
                        // Overwritten for each visible field, so after the loop the word's mask is
                        // that of the last visible field in map order.
                        cfgWord.mask = uBitMask;

                        java.util.Iterator itOptions = field.getUniqueOptions().iterator();
                        while (itOptions.hasNext()) {
                            Option option = new Option((Node) itOptions.next());
                            // Reassigned for each option, so the field's range flag ends as the
                            // flag of its last option.
                            cfgField.bValueRange = option.isRange();
                            ConfigSetting cfgSetting = new ConfigSetting();

                            cfgSetting.OptionName = option.getName();
                            cfgSetting.SettingDesc = option.getDesc();

                            // Range options keep their min and max unshifted; other options shift
                            // mask and value by the field's bit position, so value 0x2 at bit 4
                            // becomes 0x20.
                            if(cfgField.bValueRange == true) {
                                Long optMinValue = cfgSetting.MinValue = option.getMinValue();
                                Long optMaxValue = cfgSetting.MaxValue = option.getMaxValue();
                                if (DEBUG) {
                                    System.out.println(cfgSetting.OptionName + " : " + cfgSetting.SettingDesc);
                                    System.out.println("MinValue=0x" + Long.toHexString(optMinValue.longValue()) + " : Val=0x" + Long.toHexString(optMaxValue.longValue()));
                                }
                            } else {
                                Long optMask = option.getMask() << uBit;      //adjust mask to bit position
                                Long optVal = option.getValue() << uBit;

                                cfgSetting.SettingValue = optVal;
                                cfgSetting.SettingReqd = optMask;
                                if (DEBUG) {
                                    System.out.println(cfgSetting.OptionName + " : " + cfgSetting.SettingDesc);
                                    System.out.println("Mask=0x" + Long.toHexString(optMask.longValue()) + " : Val=0x" + Long.toHexString(optVal.longValue()));
                                }
                            }
                            cfgField.m_Set.add(cfgSetting);
                            int DescLen = cfgSetting.SettingDesc.length();
                            // Only a strictly longer description replaces the tracked one, so on
                            // ties the first one seen is kept.
                            if (m_nFieldDescMaxLen < DescLen) {
                                m_nFieldDescMaxLen = DescLen;
                                m_szFieldMaxString = cfgSetting.SettingDesc;
                            }
                        }
                        // The first option in unique-option order becomes the field's current
                        // setting; fields with no options or an empty name keep null current
                        // values.
                        if ((cfgField.m_Set.size() > 0) && (cfgField.FieldName.length() > 0)) {
                            cfgField.CurrentSettingDesc = cfgField.m_Set.get(0).SettingDesc; // set desc to the default desc
                            cfgField.CurrentOptionName = cfgField.m_Set.get(0).OptionName; // match up the option name also
                        }
                        cfgWord.m_Field.add(cfgField);
                    }
                } // while(bitField.hasNext())
                if ((cfgWord instanceof ConfigWord) && (cfgWord.m_Field != null)) {
                    // A word with no visible fields is marked hidden but is still added to
                    // m_Words.
                    cfgWord.bHidden = cfgWord.m_Field.isEmpty();
                }
                m_Words.add(cfgWord);
                m_wordCount = m_Words.size();
                m_numberOfWords = Math.max(1, m_numberOfWords);
            }
            bRet = true;
        } catch (NullPointerException npe) {
            MPLABLogger.mplog.log(Level.FINE, String.format("Displays:ConfigBitsData:N_Pointer_catch"));
        } catch (NumberFormatException nfe) {
            MPLABLogger.mplog.log(Level.FINE, String.format("Displays:ConfigBitsData:Number_Format_catch"));
        }
        // Make sure they're free to be garbage collected
        m_pic = null;
        return bRet;
    }
}
