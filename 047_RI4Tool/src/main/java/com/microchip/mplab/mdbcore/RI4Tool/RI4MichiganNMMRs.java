/*
 * Resolves register names and sizes for addresses, asking the wrapped RI4DaytonaNMMRs first and,
 * only when it returns null, falling back to a fixed table that maps addresses to register names.
 * Every table hit yields a fresh NameRegInfo with size 4, while an address unknown to both sources
 * yields null. The same object is handed to the superclass constructor and also kept in a field,
 * so lookups here go straight to that field.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.mdbcore.RI4Tool.utils.NameRegInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMichiganNMMRs;

public class RI4MichiganNMMRs extends RIMichiganNMMRs {

    public RI4MichiganNMMRs(RI4DaytonaNMMRs nmmrs) {
        super(nmmrs);

        // Must be set before any lookup; a null nmmrs would make every GetFieldInfo call throw a
        // NullPointerException at the first delegate call.
        this.RI4MXNMMRs= nmmrs;
    }

    /**
     * The delegate's answer wins whenever it is non-null. Example: if the delegate returns null
     * for 136, the switch sets Name to EntryLo0 and a NameRegInfo with size 4 is returned; for an
     * address such as 100 that neither source knows, Name stays empty and null is returned.
     */
    public NameRegInfo GetFieldInfo(long Address) {

        NameRegInfo NRI = RI4MXNMMRs.GetFieldInfo(Address);

        // An empty name marks that no table entry matched, which the check after the switch relies
        // on.
        String Name = "";

        if (NRI == null) {
            // The address is cast to int before matching, so only its low 32 bits are compared;
            // for example 4294967424 (2^32 + 128) casts to 128 and resolves to Index.
            switch((int)Address) {
                case 128: {
                    Name = "Index";
                    break;
                }
                case 132: {
                    Name = "Random";
                    break;
                }
                case 136: {
                    Name = "EntryLo0";
                    break;
                }
                case 140: {
                    Name = "EntryLo1";
                    break;
                }
                case 144: {
                    Name = "Context";
                    break;
                }
                case 148: {
                    Name = "PageMask";
                    break;
                }
                case 152: {
                    Name = "Wired";
                    break;
                }
                case 168: {
                    Name = "EntryHi";
                    break;
                }
                case 196: {
                    Name = "LLAddr";
                    break;
                }
                case 200: {
                    Name = "WatchLo";
                    break;
                }
                case 204: {
                    Name = "WatchHi";
                    break;
                }
                case 228: {
                    Name = "PerfCtl0";
                    break;
                }
                case 232: {
                    Name = "ErrCtl";
                    break;
                }
                case 236: {
                    Name = "CacheErr";
                    break;
                }
                case 240: {
                    Name = "TagLo";
                    break;
                }
                case 276: {
                    Name = "PageGrain";
                    break;
                }
                case 352: {
                    Name = "UserTraceData2";
                    break;
                }
                case 356: {
                    Name = "PerfCnt0";
                    break;
                }
                case 368: {
                    Name = "DataLo";
                    break;
                }
                case 400: {
                    Name = "UserLocal";
                    break;
                }
                case 440: {
                    Name = "NestedEPc";
                    break;
                }
                case 444: {
                    Name = "CDMMBase";
                    break;
                }
                case 484: {
                    Name = "PerfCtl1";
                    break;
                }
                case 612: {
                    Name = "PerfCnt1";
                    break;
                }
                case 688: {
                    Name = "View_IPL";
                    break;
                }
                case 692: {
                    Name = "View_RIPL";
                    break;
                }
                case 704: {
                    Name = "Config4";
                    break;
                }
                case 816: {
                    Name = "SRSMAP2";
                    break;
                }
                case 820: {
                    Name = "NestedExc";
                    break;
                }
                case 832: {
                    Name = "Config5";
                    break;
                }

                case 1088: {
                    Name = "Config7";
                    break;
                }
                case 1160: {
                    Name = "Lo1";
                    break;
                }
                case 1164: {
                    Name = "Hi1";
                    break;
                }
                case 1168: {
                    Name = "Lo2";
                    break;
                }
                case 1172: {
                    Name = "Hi2";
                    break;
                }
                case 1176: {
                    Name = "Lo3";
                    break;
                }
                case 1180: {
                    Name = "Hi3";
                    break;
                }
                case 1181: {
                    Name = "DSPControl";
                    break;
                }
            }
        }

        // Only a table hit builds a new object; when the delegate already answered, Name was never
        // set and its result is returned unchanged.
        if (!Name.isEmpty()) {
            NRI = new NameRegInfo(Name, 4);
        }

        return NRI;
    }

    /**
     * Delegate consulted first by GetFieldInfo; assigned once in the constructor and not changed
     * afterwards.
     */
    protected RI4DaytonaNMMRs RI4MXNMMRs;
}
