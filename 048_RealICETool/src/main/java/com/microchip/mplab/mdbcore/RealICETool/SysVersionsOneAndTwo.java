package com.microchip.mplab.mdbcore.RealICETool;

/**
 * The SysVersionsOneAndTwo class is a class that references both the
 * {@link SysVersion} class and the {@link SysVersion2} class together in one class.
 *
 * @see SysVersion
 * @see SysVersion2
 */
public class SysVersionsOneAndTwo
{
    /**
     * The empty constructor. 
     */
    public SysVersionsOneAndTwo()
    {
    }
    /**
     * A constructor that takes in only the argument of {@link SysVersion}.
     * @param One
     */
    public SysVersionsOneAndTwo(SysVersion One)
    {
        // Copies references, not values, so these fields and One share the same RIVer and RIDghtr
        // objects.
        RSVer = One.RSVer;
        APVer = One.APVer;
        FPGAVer = One.FPGAVer;
        // HWVer is a primitive, so this is a snapshot; later changes to One.HWVer do not show up
        // here.
        HWVer = One.HWVer;
        DaughterVer = One.DaughterVer;
        JamVer = One.JamVer;
        Version1 = One;
    }
    /**
     * A constructor that takes in only the argument of {@link SysVersion2}.
     * @param Two
     */
    public SysVersionsOneAndTwo(SysVersion2 Two)
    {
        // Only PowerMonVer is taken from Two; the fields from the first version stay as freshly
        // built defaults.
        this.PowerMonVer = Two.PowerMonVer;
        Version2 = Two;
    }
    /**
     * A constructor that takes in both arguments of {@link SysVersion} and
     * {@link SysVersion2}.
     * @param One
     * @param Two
     */
    public SysVersionsOneAndTwo(SysVersion One, SysVersion2 Two)
    {
        this.RSVer = One.RSVer;
        this.APVer = One.APVer;
        this.FPGAVer = One.FPGAVer;
        this.HWVer = One.HWVer;
        this.DaughterVer = One.DaughterVer;
        this.JamVer = One.JamVer;
        // Reserved1 to Reserved3 are not copied from Two and keep their own default objects.
        this.PowerMonVer = Two.PowerMonVer;
        Version1 = One;
        Version2 = Two;
    }
    /**
     * Replaced by the constructor argument whenever one is given; otherwise a default instance is
     * used.
     */
    public SysVersion Version1 = new SysVersion();
    public SysVersion2 Version2 = new SysVersion2();
    protected RIVer RSVer = new RIVer();
    protected RIVer APVer = new RIVer();
    protected RIVer FPGAVer = new RIVer();
    protected short HWVer;
    protected RIDghtr DaughterVer = new RIDghtr();
    protected RIVer JamVer = new RIVer();
    protected RIVer PowerMonVer = new RIVer();
    protected RIVer Reserved1 = new RIVer();
    protected RIVer Reserved2 = new RIVer();
    protected RIVer Reserved3 = new RIVer();
}
