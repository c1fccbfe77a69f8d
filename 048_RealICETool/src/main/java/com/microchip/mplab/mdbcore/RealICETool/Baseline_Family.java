/*
 * Rewrites a two-byte configuration word in place for six named baseline devices and returns a
 * fixed calibration-memory opcode; everything else comes from Midrange_Family.
 */
package com.microchip.mplab.mdbcore.RealICETool;

public class Baseline_Family extends Midrange_Family {
	@Override
	public void AdjustConfigWrites(byte[] Buf, String DeviceName) {
		short CfgVal = 0;
		short NewVal = 0;

		if(DeviceName.equals("PIC10F200") ||
			DeviceName.equals("PIC10F202") ||
			DeviceName.equals("PIC10F204") ||
			DeviceName.equals("PIC10F206") ||
			DeviceName.equals("PIC12F508") ||
			DeviceName.equals("PIC12F509")) {
			// Example for a PIC12F508 with CfgVal 0x0013: NewVal becomes 0x3, and CfgVal shifts to
			// 0x26 and loses its low three bits to become 0x20, giving 0x23. A PIC10F20x part gets
			// 0x24 instead. The two bytes are written back in swapped order.
			CfgVal = convert.ShortFlipEndian(convert.BufToShort(Buf));
			NewVal = CfgVal;

			NewVal &= (CfgVal & 0x3);
			CfgVal <<= 1;
			CfgVal &= ~7;
			if(DeviceName.equals("PIC10F200") ||
				DeviceName.equals("PIC10F202") ||
				DeviceName.equals("PIC10F204") ||
				DeviceName.equals("PIC10F206")) {
				NewVal = 4;
			}
			CfgVal |= NewVal;
			byte[] Temp = convert.ShortToBuf(CfgVal);
			Buf[0] = Temp[1];
			Buf[1] = Temp[0];
		}
	}

	@Override
	public int GetCalMemOpCode() {
		return 0xc00;
	}
}
