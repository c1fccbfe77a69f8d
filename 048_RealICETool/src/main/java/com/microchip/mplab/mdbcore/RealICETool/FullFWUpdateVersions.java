/*
 * Tracks a staged firmware update. Each NextStage call moves NONE to FPGA (or to BOOTLOADER when
 * there is no FPGA), then to BOOTLOADER, RS and AP, where it stays. Leaving FPGA or RS copies that
 * stage's version from Versions, leaving BOOTLOADER resets RSVer, and each call at AP copies
 * APVer. Clear restarts at NONE.
 */
package com.microchip.mplab.mdbcore.RealICETool;

public class FullFWUpdateVersions extends SysVersion {
	enum Stage { NONE, FPGA, BOOTLOADER, RS, AP };
	
	public FullFWUpdateVersions(boolean HasFPGA) {
		hasFPGA = HasFPGA;
	}
	
	public void NextStage(SysVersion Versions) {
		if(stage == Stage.NONE) {
			if(hasFPGA) {
				stage = Stage.FPGA;
			}
			else {
				stage = Stage.BOOTLOADER;
			}
		}
		else if(stage == Stage.FPGA) {
			stage = Stage.BOOTLOADER;
			FPGAVer = Versions.FPGAVer;
		} else if(stage == Stage.BOOTLOADER) {
			stage = Stage.RS;
			RSVer = new RIVer();
		} else if(stage == Stage.RS) {
			stage = Stage.AP;
			RSVer = Versions.RSVer;
		} else if(stage == Stage.AP) {
			APVer = Versions.APVer;
		}
	}

	Stage stage = Stage.NONE;
	SysVersion FWVersions;

	public void Clear() {
		stage = Stage.NONE;
		FPGAVer = new RIVer();
		RSVer = new RIVer((byte)0, (byte)0, (byte)1, (byte)49);
		APVer = new RIVer();
	}
	
	boolean hasFPGA = true;
}
