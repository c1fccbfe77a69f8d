/*
 * Builds an in-memory model of the current device's configuration registers. initConfigWordsXML
 * walks the device's address-to-register map and makes one ConfigWord per register, one
 * ConfigField per visible bit field, and one ConfigSetting per unique option, with every mask and
 * value shifted to the field's bit position. While it parses, it counts visible fields and records
 * the longest setting description in public fields. getDCRRegisterPrefixes lists the prefixes of
 * the alternate register sectors, and initConfigWordsXML accepts one of them as a filter on
 * PIC32MZ parts.
 */
package com.microchip.mplab.nbide.displays.data;

import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.ProjectionTable;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xField;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import org.w3c.dom.Node;

/**
 * XML Configuration Bits Data Class.
 */
public class ConfigBitsData {
    /**
     * Session whose current device is parsed; when it is null, initConfigWordsXML returns false.
     */
    Assembly m_Session;
    /**
     * Device being parsed; it is set only inside initConfigWordsXML and cleared before that method
     * returns.
     */
    xPIC m_pic;

    /**
     * Length of the longest SettingDesc seen in the last parse; m_szFieldMaxString holds that
     * text.
     */
    public int m_nFieldDescMaxLen;

    /**
     * Counts visible fields across all words of the last parse, not per word.
     */
    public int m_nRowFieldCount;
    /**
     * Raised to at least 1 once any word is added; nothing here sets it otherwise.
     */
    int m_numberOfWords;
    /**
     * Size of m_Words after the most recently added word.
     */
    int m_wordCount;

    public String m_szFieldMaxString;

    /**
     * Words in the iteration order of whichever register map was parsed.
     */
    public Vector<ConfigWord> m_Words;

    private boolean DEBUG = false;
    private boolean DEBUG_DCR_NAME = false;
    /**
     * When true, PIC32MZ register addresses are replaced by virtual addresses during parsing.
     */
    private boolean m_bUSE_VIRTUAL_MEMORY = false;


    /**
     * m_pic stays null until initConfigWordsXML runs, so getDCRRegisterPrefixes falls back to the
     * session device.
     */
    public ConfigBitsData(Assembly session) {
        m_Session = session;
        m_nRowFieldCount = 0;
        m_nFieldDescMaxLen = 0;
        m_Words = new Vector<ConfigWord>();
    }

    /**
     * remove all allocations.
     */
    public boolean deInit() {
        // After this, getConfigWords returns null until initConfigWordsXML creates a new vector.
        m_Words.clear();
        m_Words = null;
        return true;
    }

    /**
     * Returns the ConfigWord structure array.
     */
    public Vector<ConfigWord> getConfigWords() {
        return m_Words;
    }

    /**
     * Returns the number of settings fields in a ConfigWord row.
     */
    public int getRowFieldCount() {
        return m_nRowFieldCount;
    }

    /**
     * Uses m_pic, or the session's current device when m_pic is null (as it is after
     * initConfigWordsXML).
     */
    public Vector<String> getDCRRegisterPrefixes() {
        Vector<String> prefix = new Vector<String>();
        xPIC pic = (m_pic == null && m_Session != null) ? m_Session.GetDevice() : m_pic;
        // Each alternate register node's parent sector yields one prefix, in map order; duplicates
        // are kept.
        for ( Map.Entry<Long,Node> entry : pic.getAddrOntoAltDCR().entrySet() ) {
            Node dcr_node = entry.getValue();
            Node sector_node = dcr_node.getParentNode();
            String registerprefix = pic.get(sector_node, "registerprefix");
            prefix.add(registerprefix);
        }
        return prefix;
    }


    /**
     * Rebuilds the word list for the current device and returns false without a session or device.
     * On success it returns true; a null or bad-number failure returns false
     * and is logged and leaves the words parsed so far in place. m_pic is cleared on the way out, so
     * getDCRRegisterPrefixes then takes the session's device.
     */
    public boolean initConfigWordsXML(String strRegisterPrefix) {           // parse the current PIC device. Construct a Configuration Bits representation.
        // Stays false unless every register is processed without a caught exception.
        boolean bRet = false;

        // Resets the counters so a repeated parse starts from zero; m_szFieldMaxString is not
        // reset.
        m_nRowFieldCount = 0;
        m_nFieldDescMaxLen = 0;
        // m_Words is null after deInit, so it is cleared only when it exists.
        if (m_Words != null) {
            m_Words.clear();
        }

        // Drops any device left over from an earlier call before the session's device is read.
        if (m_pic instanceof PIC) {
            m_pic = null;
        }

        if (m_Session instanceof Assembly) {
            m_pic = m_Session.GetDevice();
        } else {
            return false;
        }

        // A null device fails this instanceof test, so the method returns false with an empty word
        // list.
        if (!(m_pic instanceof PIC)) {
            return false;
        }

        try {
            // A fresh vector replaces the cleared one, or the null one left by deInit.
            m_Words = new Vector<ConfigWord>();
            Map<Long, Node> mapEntry;
            FamilyDefinitions.SubFamily subFamily = m_pic.getSubFamily();
            boolean bPIC32MZ_FILTER = false;
            // On PIC32MZ, the prefix "ACTIVE" selects the main register map. Any other prefix
            // selects the alternate map and keeps only registers whose names start with it. A null
            // prefix on PIC32MZ throws a NullPointerException, which is caught below.
            if ( (subFamily == FamilyDefinitions.SubFamily.PIC32MZ) && (0 != strRegisterPrefix.compareTo("ACTIVE")) ) {
                bPIC32MZ_FILTER = true;
            }
            if ( bPIC32MZ_FILTER ) {
                mapEntry = m_pic.getAddrOntoAltDCR();
            } else {
                mapEntry = m_pic.getAddrOntoDCR();
            }

            for (Map.Entry<Long, Node> entry : mapEntry.entrySet()) {
                long nAddr = entry.getKey();
                Node node = entry.getValue();
                DCR reg = new DCR(node);
                String regName = reg.getName();
                long uDef = reg.getDefault();
                if (DEBUG || DEBUG_DCR_NAME) {
                    System.out.println("  0x" + Long.toHexString(nAddr) + " : " +regName + " Def= 0x" + Long.toHexString(uDef));
                }
                if (bPIC32MZ_FILTER && ! regName.startsWith(strRegisterPrefix) ) {
                    continue;
                }

                // Tries the firmware address first. If that leaves the address unchanged, it uses
                // the projection table's physical-to-virtual mapping. A NullPointerException
                // during translation keeps the physical address.
                if ( m_bUSE_VIRTUAL_MEMORY && subFamily == FamilyDefinitions.SubFamily.PIC32MZ && m_pic instanceof xPIC ) {                     // PIC32MZ - get Virtual addresses
                    long virtualAddress = nAddr;
                    if ( m_pic.getProjectionTable() != null ) {
                        try {
                            virtualAddress = m_pic.toFirmwareConsumableAddr(nAddr);
                            if( virtualAddress == nAddr ) {
                                ProjectionTable pt = m_pic.getProjectionTable();
                                if ( pt instanceof ProjectionTable ) {
                                    virtualAddress = pt.physicalToVirtual(nAddr);
                                }
                            }
                        } catch (NullPointerException npe) {
                            System.out.println("physical2virtual null");
                        }
                    }
                    if ( virtualAddress != nAddr )  {
                        nAddr = virtualAddress;
                    }
                }

                ConfigWord cfgWord = new ConfigWord();
                cfgWord.ConfigWordName = regName;
                cfgWord.address = nAddr;
                cfgWord.defaultValue = uDef;

                // Each key is the bit position where the field starts in the register.
                for (Map.Entry<Long, Node> bitField : reg.getPlaceOntoField().entrySet()) {
                    ConfigField cfgField = new ConfigField();
                    long uBit = bitField.getKey();
                    Node bitNode = bitField.getValue();
                    Field field = new xField(bitNode);
                    // Hidden fields are neither counted nor added to the word.
                    boolean bHide = field.isHidden();
                    if (! bHide ) {
                        String fieldName = field.getName();
                        String fieldDesc = field.getDesc();
                        long uMask = field.getMask();
                        // For example, a field mask of 0x3 at bit 4 gives 0x30.
                        long uBitMask = (uMask << uBit);

                        if (DEBUG) {
                            System.out.println(fieldName + " : " +fieldDesc);
                            System.out.println("Field Mask=0x" + Long.toHexString(uMask) + " : Val=0x" + Long.toHexString(uBitMask));
                        }
                        m_nRowFieldCount++;
                        cfgField.FieldName = fieldName;
                        cfgField.FieldCategory = fieldDesc;
                        cfgField.mask = uBitMask;
                        // This is overwritten for each visible field, so the word ends with the
                        // last visible field's mask, not their union.
                        cfgWord.mask = uBitMask;

                        for (Node optionNode : field.getUniqueOptions()) {
                            Option option = new Option(optionNode);
                            ConfigSetting cfgSetting = new ConfigSetting();
                            cfgSetting.OptionName = option.getName();
                            cfgSetting.SettingDesc =option.getDesc();
                            // Option mask and value are shifted like the field mask; a value of
                            // 0x2 at bit 4 becomes 0x20.
                            Long optMask =	option.getMask() << uBit;
                            Long optVal = option.getValue() << uBit;
                            cfgSetting.SettingValue = optVal;
                            cfgSetting.SettingReqd = optMask;

                            if (DEBUG) {
                                System.out.println(cfgSetting.OptionName + " : " +cfgSetting.SettingDesc);
                                System.out.println("Mask=0x" + Long.toHexString(optMask) + " : Val=0x" + Long.toHexString(optVal));
                            }
                            cfgField.m_Set.add(cfgSetting);
                            // A null description throws here; the catch below then returns false
                            // and keeps the words added so far.
                            int DescLen = cfgSetting.SettingDesc.length();
                            if (m_nFieldDescMaxLen < DescLen) {
                                m_nFieldDescMaxLen = DescLen;
                                m_szFieldMaxString = cfgSetting.SettingDesc;
                            }
                        }
                        // Fields with no options or an empty name keep null current-setting
                        // strings.
                        if ( cfgField.m_Set.size() > 0  &&  cfgField.FieldName.length() > 0 ) {
                            cfgField.CurrentSettingDesc = cfgField.m_Set.get(0).SettingDesc;		// default to first Setting
                            cfgField.CurrentOptionName = cfgField.m_Set.get(0).OptionName;
                        }
                        cfgWord.m_Field.add(cfgField);
                    }
                }

                // A word is added even when all of its fields are hidden.
                m_Words.add(cfgWord);
                m_wordCount = m_Words.size();
                m_numberOfWords =    Math.max(1, m_numberOfWords);
            }
            bRet = true;
        } catch (NullPointerException npe) { 
            MPLABLogger.mplog.log(Level.FINE, String.format("Displays:ConfigBitsData:N_Pointer_catch"));
        }

        catch (NumberFormatException nfe) { 
            MPLABLogger.mplog.log(Level.FINE, String.format("Displays:ConfigBitsData:Number_Format_catch"));
        }

        m_pic = null;
        return bRet;
    }

}
