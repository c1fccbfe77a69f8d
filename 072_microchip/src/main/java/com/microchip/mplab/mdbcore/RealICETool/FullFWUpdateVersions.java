package com.microchip.mplab.mdbcore.RealICETool;

/**
 * Tracks the progress of a full firmware update through a fixed sequence of stages. Each call to
 * NextStage moves one stage forward and records the version for the stage just finished from the
 * given SysVersion.
 */
public class FullFWUpdateVersions extends SysVersion {

    enum Stage {

        NONE,
        FPGA,
        BOOTLOADER,
        RS,
        AP
    };
    Stage stage = Stage.NONE;
    SysVersion FWVersions;

    public void NextStage(SysVersion Versions) {
        // From NONE the argument is ignored. Leaving BOOTLOADER resets RSVer instead of copying
        // it. Once in AP, later calls stay in AP and only refresh APVer.
        if (stage == Stage.NONE) {
            stage = Stage.FPGA;
        } else if (stage == Stage.FPGA) {
            stage = Stage.BOOTLOADER;
            this.FPGAVer = Versions.FPGAVer;
        } else if (stage == Stage.BOOTLOADER) {
            stage = Stage.RS;
            this.RSVer = new RIVer();
        } else if (stage == Stage.RS) {
            stage = Stage.AP;
            this.RSVer = Versions.RSVer;
        } else if (stage == Stage.AP) {
            this.APVer = Versions.APVer;
        }
    }

    public void Clear() {
        stage = Stage.NONE;
        this.FPGAVer = new RIVer();
        // Unlike the other versions, RSVer is reset to a fixed non-empty value rather than a
        // default RIVer.
        this.RSVer = new RIVer((byte) 0, (byte) 0, (byte) 1, (byte) 0x31);
        this.APVer = new RIVer();
    }
}
