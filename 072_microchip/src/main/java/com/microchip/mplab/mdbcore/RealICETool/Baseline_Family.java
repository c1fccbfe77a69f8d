/*
 * Rewrites the two-byte configuration word for a fixed set of six baseline devices before it is
 * written, moving the word's bits up by one and filling the low three bits from a small per-device
 * table.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.Converters;

public class Baseline_Family extends Midrange_Family {

    /**
     * Do any modifications necessary to the config words needing to be written
     * to device.
     */
    @Override
    public void AdjustConfigWrites(byte[] Buf, String DeviceName) {
        short CfgVal = 0;
        short NewVal = 0;
        Converters Con = new Converters();
        if (DeviceName.equals("PIC10F200") || DeviceName.equals("PIC10F202")
                || DeviceName.equals("PIC10F204") || DeviceName.equals("PIC10F206")
                || DeviceName.equals("PIC12F508") || DeviceName.equals("PIC12F509")) {
            // The low two bits of the flipped word pick the new low field. The word is then
            // shifted left one place and its low three bits are cleared. For example, 0x0013 has
            // low bits 3 and becomes 0x0020 after the shift and clear.
            CfgVal = Con.ShortFlipEndian(Con.BufToShort(Buf));
            NewVal = CfgVal;
            NewVal &= CfgVal & 0x03;
            CfgVal = (short) (CfgVal << 1);
            CfgVal &= ~0x07;
            // For the PIC12F508 and PIC12F509, 2 maps to 4, 3 maps to 6, and 0 or 1 stay as they
            // are. Every other listed device gets 4. So 0x0013 ends as 0x0026 on a PIC12F508 and
            // 0x0024 on a PIC10F200.
            if (DeviceName.equals("PIC12F508") || DeviceName.equals("PIC12F509")) {
                {
                    if (NewVal == 2) {
                        NewVal = 4;
                    } else if (NewVal == 3) {
                        NewVal = 6;
                    }
                }
            } else {
                NewVal = 4;
            }
            CfgVal |= NewVal;
            byte[] Temp = Con.ShortToBuf(CfgVal);
            // The bytes are stored swapped relative to ShortToBuf, mirroring the flip done on
            // read.
            Buf[0] = Temp[1];
            Buf[1] = Temp[0];
        }
    }
}
