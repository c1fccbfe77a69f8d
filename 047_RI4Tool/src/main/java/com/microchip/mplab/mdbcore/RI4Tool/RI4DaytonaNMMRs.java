/*
 * Turns an address offset into a named register descriptor for a table of non-memory-mapped
 * registers; it extends RIDaytonaNMMRs and passes its constructor flag through unchanged. Offsets
 * 0 to 124 map by integer division to Reg0 through Reg31, a fixed set of larger offsets map to
 * named registers, and every other offset yields null.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.mdbcore.RI4Tool.utils.NameRegInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIDaytonaNMMRs;

public class RI4DaytonaNMMRs extends RIDaytonaNMMRs {
    public RI4DaytonaNMMRs(boolean UseDefaults) {
        super(UseDefaults);
    }

    /**
     * Integer division means every offset inside a 4-byte slot shares one name: 0 to 3 give Reg0,
     * 6 gives Reg1 and 124 gives Reg31. A null return marks an offset with no name, so callers
     * must check for it.
     */
    public NameRegInfo GetFieldInfo(long Address) {
        NameRegInfo NRI = null;
        String Name = "";
        if ((Address >= 0) &&
            (Address <= 124)) {
            Name = String.format("Reg%d", Address / 4);
        }
        else {
            // Negative offsets and offsets above 124 reach this switch; a value that matches no
            // case, such as 128 or -4, leaves Name empty.
            switch((int)Address) {
                case 156:
                    Name = "HWREna";
                    break;
                case 160:
                    Name = "BadVAddr";
                    break;
                case 164:
                    Name = "Count";
                    break;
                case 172:
                    Name = "Compare";
                    break;
                case 176:
                    Name = "Status";
                    break;
                case 180:
                    Name = "Cause";
                    break;
                case 184:
                    Name = "EPC";
                    break;
                case 188:
                    Name = "PRId";
                    break;
                case 192:
                    Name = "Config";
                    break;
                case 220:
                    Name = "Debug";
                    break;
                case 224:
                    Name = "DEPC";
                    break;
                case 248:
                    Name = "ErrorEPC";
                    break;
                case 252:
                    Name = "DeSAVE";
                    break;
                case 304:
                    Name = "IntCtl";
                    break;
                case 316:
                    Name = "EBase";
                    break;
                case 320:
                    Name = "Config1";
                    break;
                case 348:
                    Name = "TraceControl";
                    break;
                case 432:
                    Name = "SRSCtl";
                    break;
                case 448:
                    Name = "Config2";
                    break;
                case 476:
                    Name = "TraceControl2";
                    break;
                case 560:
                    Name = "SRSMap";
                    break;
                case 576:
                    Name = "Config3";
                    break;
                case 604:
                    Name = "UserTraceData";
                    break;
                case 732:
                    Name = "TraceBPC";
                    break;
                case 860:
                    Name = "Debug2";
                    break;
                case 1152:
                    Name = "Mdlo";
                    break;
                case 1156:
                    Name = "Mdhi";
                    break;
            }
        }
        // The empty-name check is what separates a matched offset from an unmatched one, so no
        // descriptor is built when no case matched.
        if (!Name.isEmpty()) {
            // Every named register gets the same second argument, 4, which matches the spacing of
            // four used for the Reg range above.
            NRI = new NameRegInfo(Name, 4);
        }
        return NRI;
    }
}
