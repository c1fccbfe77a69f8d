/*
 * Reads a device's CodeGuard segment boundaries from its XML description once, at construction,
 * and answers range queries from two maps, one for data memory and one for program memory. Each
 * map is keyed by segment number, boot 0 and secure 1. Each entry holds a list of start and end
 * pairs ordered small, medium, large. GetRange turns a region, segment and size code into one of
 * those pairs, and the config segment is kept apart as the last 64 addresses of the instruction
 * range.
 */
package com.microchip.mplab.mdbcore.CodeGuardMediator;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.Utils.XMLHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;

public class CodeGuardXMLDataRetriever {

    

    public CodeGuardXMLDataRetriever(String DeviceName, xPIC pic) {

        GetXMLData(DeviceName, pic);
    }
 
    
    
    /**
     * Any exception ends parsing without a report, so the maps keep only the entries stored before
     * it.
     */
    private void GetXMLData(String DeviceName, xPIC pic) {
        
        try {

            XMLHelpers XMH = new XMLHelpers();
            // Example: a file range ending at 0x4000 gives 0x3FFF, the inclusive end used for
            // every data segment.
            long DataEndAddr = (long)pic.getFileRange().second - 1; // minus one to make it inclusive
            List<Pair<Long,Long>>               PairList;

            // Info starts on the data map and is switched to the program map after the first
            // region, which the Region array order makes Data.
            Map<Integer,List<Pair<Long,Long>>>  Info = DataInfo;
            Integer CGSegment = 0x0;
            final String [] Region  = { "Data", "Program" };    
            final String [] Segment = { "Boot", "Secure"  };
            final String [] Size    = { "Large", "Medium", "Small" };


            Node CGNode = pic.walk(pic.getDoc(), "/PIC/CodeGuard");

            // Runs before the CodeGuard node check, so the config range is set even for devices
            // without CodeGuard.
            SetConfigSegmentRange(pic);

            if (CGNode != null) {                
                for (String Reg : Region) {
                    Node MemoryNode = XMH.GetChildWithAttributeValue(CGNode, "edc:segregion", Reg);
                    
                    if (MemoryNode != null) {
                        
                        for (String Seg : Segment) {
                            // A new list per segment; if the segment node is absent it is stored
                            // empty, which GetRange treats as no range.
                            PairList=new ArrayList(3);
                            Node TypeNode = XMH.GetChildWithAttributeValue(MemoryNode, "edc:seg", Seg);
    
                            if (TypeNode != null) {    
                                String Val;
                                long Addr1;
                                long Addr2;
                                
                                // set a default of zero's
                                Pair<Long,Long> Large = new Pair(0L, 0L);
                                Pair<Long,Long> Medium = new Pair(0L, 0L);
                                Pair<Long,Long> Small = new Pair(0L, 0L);                                
                                
                                for(String S : Size ) {
                                    Node node = XMH.GetChildWithAttributeValue(TypeNode, "edc:segsize", S);
                                    if (node != null) {
                                        Addr1=0;
                                        if ((Val=XMH.GetNodeAttributeText(node, "edc:addr"))==null) {
                                            // no address given, keep the default range for this size
                                            continue;
                                        }
                                        // substring(2) drops a two-character prefix before the hex
                                        // parse, so 0x7FF becomes 0x7FF.
                                        Addr2 = Long.parseLong(Val.substring(2), 16);
                                        
                                        // Data segments run from the given address to the end of
                                        // data memory, so 0x1000 gives (0x1000, 0x3FFF). Program
                                        // segments run from 0 to one past it, so 0x7FF gives (0,
                                        // 0x800).
                                        if( Reg.equals("Data") ) {
                                            Addr1=Addr2;
                                            Addr2=DataEndAddr;
                                        } else {
                                            // program ranges end one past the given address
                                            Addr2++; 
                                        }                                     
                                        
                                        if( S.equals("Large") ) {
                                            Large = new Pair(Addr1, Addr2);
                                        } else if( S.equals("Medium") ) {
                                            Medium = new Pair(Addr1, Addr2);
                                        } else {
                                            Small = new Pair(Addr1, Addr2);
                                        }
                                    }
                                }
                                PairList.add(0, Small);
                                PairList.add(1, Medium);
                                PairList.add(2, Large);
                            }
                            // Each segment's list is stored under its position in Segment, so Boot
                            // is key 0 and Secure key 1.
                            Info.put(CGSegment, PairList);
                            CGSegment++;
                        }
                    }
                    // The reset and switch run even when a region node is missing, so program
                    // entries still land in PgmInfo under keys from 0.
                    CGSegment=0x0;
                    Info = PgmInfo;
                }

            }

        }catch (ParserConfigurationException c) {

        } catch (Exception c) {

        }

    }
    
     /**
      * Example: an instruction range ending at 0x10000 gives 0xFFC0 to 0xFFFF, both inclusive.
      */
     protected void SetConfigSegmentRange( xPIC pic ) {
        ConfigSegmentStart  = (long)pic.getInstRange().second - 64;
        ConfigSegmentEnd    = (long)pic.getInstRange().second - 1;
     }
    
    /**
     * Returns null for the Cfg region, an unknown segment, a size of 0 or less, or a size that
     * kept its zero default. Only sizes 1 to 3 index the list, and a segment stored with an empty
     * list returns null for any size.
     */
    public Pair<Long,Long> GetRange(CodeGuardMediatorInterface.CGRegion MemType, int CGSeg, int CGSize) {
        Pair<Long,Long> RetVal = null;
        
        Map<Integer,List<Pair<Long,Long>>>  Info = null;

        if( MemType == CodeGuardMediatorInterface.CGRegion.Data ) {
            Info = DataInfo;
        }
        
        if( MemType == CodeGuardMediatorInterface.CGRegion.Program ) {
            Info = PgmInfo;
        }
        
        if( Info != null ) {
            List<Pair<Long,Long>>   Pairs;
            
            Pairs = Info.get(CGSeg);
            
            // Example: segment 1 with size 2 reads element 1, the medium pair.
            if( (Pairs != null) && !Pairs.isEmpty() && (CGSize>0) ) {
                RetVal = Pairs.get(CGSize-1);
                if( RetVal.second == 0 ) {
                  RetVal = null;    
                }
            }
        }        

        
        return RetVal;
    }

    public long GetConfigSegmentStart() {
        return ConfigSegmentStart;
    }
    public long GetConfigSegmentEnd() {
        return ConfigSegmentEnd;
    }

    /**
     * Filled only by GetXMLData; keys are segment numbers, values are small, medium, large pairs
     * or empty lists.
     */
    protected  Map<Integer,List<Pair<Long,Long>>>  DataInfo = new HashMap();
    protected  Map<Integer,List<Pair<Long,Long>>>  PgmInfo = new HashMap();

    /**
     * 0x40 holds only until SetConfigSegmentRange runs, which is skipped if reading the device
     * description throws first.
     */
    protected long ConfigSegmentStart = 0x40;
    protected long ConfigSegmentEnd = 0x40;
    
}
