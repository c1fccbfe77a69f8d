package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Node;

/**
 * Holds per-region memory layout in two forms: MemoryData entries with inclusive address ranges,
 * and DDSInfo descriptors with a start address and a byte size.
 */
public class RIData implements RIDataInterface {
    /**
     * Indexed by MemTypes ordinal. Entries are updated in place, so the array and its entries must
     * exist before any region is read.
     */
    protected MemData[] MemoryData;
    /**
     * Memory descriptors are addressed by fixed integer slots. The boot and config reader writes
     * slots 3, 6, 7 and 9 through 19.
     */
    public RIDevDataBaseInfo DDSInfo = new RIDevDataBaseInfo();
    /**
     * This is null until assigned. The error path at the end of GetPIC32MZBootAndConfigData calls
     * it, so it must be set before that method can report a missing region.
     */
    protected RIMessagesInterface DataMessages = null;


/*
 * Reads the PIC32MZ boot and configuration regions from the main partition
 * and fills in the memory descriptors for each of them.
 */
protected void GetPIC32MZBootAndConfigData(xPIC pic, xMemTraits.WordTraits CFGTraits) throws RIExceptions, ParserConfigurationException {
    XMLHelpers xmh;
    // Long.MAX_VALUE means "no region read yet" for the check after the loop.
    long MZStart = Long.MAX_VALUE;
    long MZEnd = Long.MAX_VALUE;
    String regionid;
    Node currentNode;
    String tmp;
    Pair<Long, Long> MZRange = null;

    xmh = new XMLHelpers();

    // Entries are handled in the map's iteration order, and ids not tested below are ignored. Each
    // block matches a distinct id, so at most one block runs per entry.
    for (Map.Entry<String, Node> entry : pic.getMainPartition().getIDOntoRegion().entrySet()) {
        regionid = entry.getKey();

        if (regionid.equals("lowerbootalias")) {             // boot Config
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            // A value containing "0x" is parsed as hex after dropping its first two characters,
            // and anything else as decimal. Text that fits neither, including an uppercase "0X"
            // prefix, throws NumberFormatException, which is unchecked and leaves the remaining
            // regions unfilled.
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_BTCFG.ordinal()].StartAddress = (long) (MZStart);
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            // edc:endaddr is one past the last address, and EndAddress is stored inclusive. For
            // example, begin 0x1000 and end 0x1800 give EndAddress 0x17FF.
            MemoryData[MemTypes.RI_BTCFG.ordinal()].EndAddress = (long) (MZEnd - 1);

            // Narrowing the address to int keeps its low 32 bits, so addresses at or above
            // 0x80000000 are passed as negative int values.
            DDSInfo.SetMemDescAddr(6, (int) MemoryData[MemTypes.RI_BTCFG.ordinal()].StartAddress);
            // default values
            MemoryData[MemTypes.RI_BTCFG.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            // RI_PGM must already be filled before this method runs, because its bytesPerAddr and
            // BlankValue are copied to each boot region. A zero bytesPerAddr there makes every
            // boot region size 0.
            MemoryData[MemTypes.RI_BTCFG.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
            // compute its size
            int Size = (int) (((MemoryData[MemTypes.RI_BTCFG.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BTCFG.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BTCFG.ordinal()].bytesPerAddr)));
            // Size is in bytes: address count times bytesPerAddr. For example, 0x17FF + 1 - 0x1000
            // = 0x800 addresses at 2 bytes per address gives 4096. The long result is narrowed to
            // int.
            DDSInfo.SetMemDescSize(6, Size);
        }
        
        if (regionid.equals("lowerbootaliaslastpage")) {
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].StartAddress = (long) (MZStart);
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].EndAddress = (long) (MZEnd - 1);

            DDSInfo.SetMemDescAddr(17, (int) MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].StartAddress);
            // default values
            MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
            // compute its size
            int Size = (int) (((MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(17, Size);
            // fix Btcfg size
            Size = (int) (((MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BTCFG.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BTCFG.ordinal()].bytesPerAddr)));
            // The lower boot alias descriptor (slot 6) is widened to run from its own start
            // through the end of its last page, replacing the size its own branch set. It reads
            // RI_BTCFG's StartAddress and bytesPerAddr as they stand when this entry is visited,
            // so the result depends on lowerbootalias coming first in the map's order.
            DDSInfo.SetMemDescSize(6, Size);
        }
        
        if (regionid.equals("upperbootalias")) { 
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].StartAddress = (long) (MZStart);
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].EndAddress = (long) (MZEnd - 1);

            DDSInfo.SetMemDescAddr(9, (int) MemoryData[MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].StartAddress);
            // default values
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
        }
        
        if (regionid.equals("upperbootaliaslastpage")) {
            // This region has no descriptor slot of its own. Only its MemoryData entry is filled,
            // and its end address is used to size slot 9.
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].StartAddress = (long) (MZStart);
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].EndAddress = (long) (MZEnd - 1);

            // default values
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
            // fix Upperboot_ALIAS size
            int Size = (int) (((MemoryData[MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].bytesPerAddr)));
            // Slot 9 gets its size only here, because upperbootalias sets just its address. The
            // size spans from the upper boot alias start through this page's end, so
            // upperbootalias must have been visited first.
            DDSInfo.SetMemDescSize(9, Size);
        }
        
        if (regionid.equals("boot1")) {
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].StartAddress = (long) (MZStart);
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].EndAddress = (long) (MZEnd - 1);

            DDSInfo.SetMemDescAddr(10, (int) MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].StartAddress);
            // default values
            MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
            // compute its size
            int Size = (int) (((MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(10, Size);
        }
        
        if (regionid.equals("boot1lastpage")) { 
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].StartAddress = (long) (MZStart);
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].EndAddress = (long) (MZEnd - 1);

            DDSInfo.SetMemDescAddr(18, (int) MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].StartAddress);
            // default values
            MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
            // compute its size
            int Size = (int) (((MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(18, Size);
            // fix boot1_FLASH size
            Size = (int) (((MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].bytesPerAddr)));
            // Slot 10 is widened to span from boot1's start through the end of its last page,
            // replacing the size set by the boot1 branch. This relies on boot1 having been visited
            // earlier.
            DDSInfo.SetMemDescSize(10, Size);   
        }
        
        if (regionid.equals("boot2")) { 
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].StartAddress = (long) (MZStart);
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].EndAddress = (long) (MZEnd - 1);

            DDSInfo.SetMemDescAddr(11, (int) MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].StartAddress);
            // default values
            MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
            // compute its size
            int Size = (int) (((MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(11, Size);

        }
            
        if (regionid.equals("boot2lastpage")) { 
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].StartAddress = (long) (MZStart);
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].EndAddress = (long) (MZEnd - 1);

            DDSInfo.SetMemDescAddr(19, (int) MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].StartAddress);
            // The boot2 last page fills two descriptors, 19 and 7, with the same address, and
            // below with the same size.
            DDSInfo.SetMemDescAddr(7, (int) MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].StartAddress);
            // default values
            MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
            // compute its size
            int Size = (int) (((MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(19, Size);
            DDSInfo.SetMemDescSize(7, Size);
            // fix BOOTFLASH 2 size
            Size = (int) (((MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].bytesPerAddr)));
            // Slot 11 is widened to span from boot2's start through the end of its last page. This
            // relies on boot2 having been visited earlier, or RI_BOOTFLASH2's StartAddress is
            // whatever it held before.
            DDSInfo.SetMemDescSize(11, Size);
        }

        // Both ids write the same RI_CFG entry and slot 3, so if both are present, the one visited
        // last wins.
        if (regionid.equals("lowerbootaliasconfig") || regionid.equals("config")) {     // Configuration word(s)
            currentNode = entry.getValue();
            // Start address               
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }
            // end address
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            // The Pair only carries the two parsed values to the stores below.
            MZRange = new Pair<Long, Long>(MZStart, MZEnd);

            // store the address range
            MemoryData[MemTypes.RI_CFG.ordinal()].StartAddress = (long) (MZRange.first);
            DDSInfo.SetMemDescAddr(3, (int) ((long) (MZRange.first)));
            MemoryData[MemTypes.RI_CFG.ordinal()].EndAddress = (long) (MZRange.second - 1);

            MemoryData[MemTypes.RI_CFG.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
            // This is integer division. A word size of 4 with an address increment of 1 gives 4
            // bytes per address; an increment of 4 gives 1. The result is narrowed to byte.
            MemoryData[MemTypes.RI_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
            MemoryData[MemTypes.RI_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

            // Config regions take their layout from CFGTraits rather than program memory. For
            // example, 0x10 addresses at 4 bytes per address gives a size of 64.
            int Size = (int)((MemoryData[MemTypes.RI_CFG.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_CFG.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_CFG.ordinal()].bytesPerAddr));
            DDSInfo.SetMemDescSize(3,Size);
        }

        if (regionid.equals("lowerbootaliasaltconfig")) {       // alt Configuration word(s)
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }    
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MZRange = new Pair<Long, Long>(MZStart, MZEnd);

            // store the address range
            MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].StartAddress = (long) (MZRange.first);
            // The alternate lower boot config uses its own entry and slot 12, sized the same way
            // as the main config words.
            DDSInfo.SetMemDescAddr(12, (int) ((long) (MZRange.first)));
            MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].EndAddress = (long) (MZRange.second - 1);

            MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
            MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
            MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

            int Size = (int)((MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].bytesPerAddr));
            DDSInfo.SetMemDescSize(12,Size);
        }

        if (regionid.equals("boot1config")) {       // Configuration word(s)
            currentNode = entry.getValue();
                // Start address
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }   
            // end address
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MZRange = new Pair<Long, Long>(MZStart, MZEnd);

            // store the address range
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].StartAddress = (long) (MZRange.first);
            // The boot1 config words go to slot 13, the boot1 alternate to 14, the boot2 config to
            // 15, and the boot2 alternate to 16.
            DDSInfo.SetMemDescAddr(13, (int) ((long) (MZRange.first)));
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].EndAddress = (long) (MZRange.second - 1);

            MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

            int Size = (int)((MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].bytesPerAddr));
            DDSInfo.SetMemDescSize(13,Size);
        }
            
        if (regionid.equals("altboot1config")) {       // alt Configuration word(s)
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MZRange = new Pair<Long, Long>(MZStart, MZEnd);
            // store the address range
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].StartAddress = (long) (MZRange.first);
            DDSInfo.SetMemDescAddr(14, (int) ((long) (MZRange.first)));
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].EndAddress = (long) (MZRange.second - 1);

            MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

            int Size = (int)((MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].bytesPerAddr));
            DDSInfo.SetMemDescSize(14,Size);
        }        
        
        if (regionid.equals("boot2config")) {       // Configuration word(s)
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MZRange = new Pair<Long, Long>(MZStart, MZEnd);

            // store the address range
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].StartAddress = (long) (MZRange.first);
            DDSInfo.SetMemDescAddr(15, (int) ((long) (MZRange.first)));
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].EndAddress = (long) (MZRange.second - 1);

            MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

            int Size = (int)((MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].bytesPerAddr));
            DDSInfo.SetMemDescSize(15,Size);
        }   
        
        if (regionid.equals("altboot2config")) {       // alt Configuration word(s)
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MZRange = new Pair<Long, Long>(MZStart, MZEnd);

            // store the address range
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].StartAddress = (long) (MZRange.first);
            DDSInfo.SetMemDescAddr(16, (int) ((long) (MZRange.first)));
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].EndAddress = (long) (MZRange.second - 1);

            MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

            int Size = (int)((MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].bytesPerAddr));
            DDSInfo.SetMemDescSize(16,Size);
        }          
    } // for loop

    // MZStart and MZEnd are shared by every branch, so this throws only when none of the listed
    // region ids was found. Once any one region matches, both hold parsed values, and a missing
    // boot or config region is not reported.
    if (MZStart == Long.MAX_VALUE || MZEnd == Long.MAX_VALUE) {
        throw new RIExceptions(DataMessages.GetString("MISSING_BOOT_CONFIG_PARAMETER"), RIExceptions.Type.MAJOR );
    }
} // GetPIC32MZBootAndConfigData() 
    
}
