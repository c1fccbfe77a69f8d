package com.microchip.mplab.mdbcore.OptSupport;

import com.microchip.crownking.opt.OptionValueMap;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.logging.Level;

public class RuntimeProperties extends PlatformToolContextProperties {
     /***********************************************************************
     * A single static instance of this class whose name is 'theOne' ensures
     * that all run-time property lookup can take place throughout any level
     * of the optSupport class hierarchy.
     ***********************************************************************/

    private xPIC pic; // this is the DFP object for all things PIC...
    public OptSupportLogger logger;
    private static RuntimeProperties theOne = null; /* set by the constructor */

    protected OptionValueMap optionValueMap = null;

     /**
     * Allows this class to serve as a global resource for run time properties.
     * @return theOne, the most recently constructed instance, or null
     */
     public static RuntimeProperties geRuntimeProperties() {
         // Returns null until some RuntimeProperties has been constructed.
         return theOne;
    }

    /**
     * Bare bones ctor; registers this instance as theOne.
     */
    public RuntimeProperties() {
        logger = new OptSupportLogger( );
        assert logger != null;
        logger.showAll(true);
        logger.log(Level.FINEST, "RuntimeProperties: being created" );
        // Every construction overwrites the shared instance, so validators created afterwards see
        // this one.
        theOne = this;
    }

    /**
     * @param assembly - the assembly from which all info will be gleaned
     */
    public RuntimeProperties( com.microchip.mplab.mdbcore.assemblies.Assembly  assembly ) {
        // Runs the bare constructor first so logger and theOne are set before the assembly is
        // stored.
        this();
        setAssembly( assembly );
    }

    public xPIC getPic() {
        // The device is cached after the first non-null lookup; a null result is retried on the
        // next call.
        if ( pic == null ) {
            if ( assembly == null )
                return null;
            // the device is looked up lazily from the assembly
            pic = assembly.GetDevice();
            if ( pic == null ) {
                logger.log(Level.SEVERE, "RuntimeProperties: Could not find"      +
                                         " the ToolPropertiesMediator class");
            }
            else
                logger.log(Level.FINE,    "RuntimeProperties: found PIC " + pic.getName());
        }
        return this.pic ;
    }

    @Deprecated
    public com.microchip.mplab.mdbcore.assemblies.Assembly getSession(){
        return assembly;
    }

    /**
     * These four and hasBootConfig call getPic() without a null check, so they throw when no
     * assembly or device is available.
     */
    public boolean hasConfig() { return getPic().hasDCR();}
    public boolean hasEEPROM() { return getPic().hasEEData();}
    public boolean hasCALMEM() { return  getPic().hasCalibrationMemory(); }
    public boolean hasUserID() { return getPic().hasUserID(); }

    /***
     * Does the device use a BCR region as opposed to MPBM?
     */
    public boolean hasBootConfig() { return getPic().hasBootConfig(); }

    /**
     * Returns null for an unknown family code or an unrecognized 16-bit name prefix, after
     * logging.
     */
    public PicType getPicType() {
        PicType res = null;
        String name = getPic().getName();
        switch( getPic().getFamilyCode() ) {
           case 0x00: {
                // Order matters: PIC24H and PIC24F must be tested before the bare PIC24 prefix,
                // which also maps to PIC24F.
                if      ( name.startsWith("DSPIC33") )
                    res = PicType.DSPIC33;
                else if ( name.startsWith("DSPIC30") )
                    res = PicType.DSPIC30;
                else if ( name.startsWith("PIC24H") )
                    res = PicType.PIC24H;
                else if ( name.startsWith("PIC24F") )
                    res = PicType.PIC24F;
                else if ( name.startsWith("PIC24")  )
                    res = PicType.PIC24F;
                else
                    logger.log(Level.SEVERE, "Unknown 16 bit sub-family for device "+name);
                break;
           }
           case 0x80: res = PicType.BASELINE;    break;
           case 0xA0: res = PicType.MIDRANGE;    break;
           case 0xB0: {
               // The J marker may sit at index 8 or 9; the length checks keep charAt in range for
               // short names.
               if ( ( name.length()>8 && name.charAt(8) == 'J') ||
                    ( name.length()>9 && name.charAt(9) == 'J') ) {
                   res = PicType.PIC18FJ;
               }
               else if ( getPic().isEgg() )
                   res = PicType.PIC18FEGG;
               else
                   res = PicType.PIC18F;
               break;
           }
           case 0x20: res = PicType.PIC32; break;
           default:
               logger.log(Level.SEVERE,"Unknown family for device "+name);
        }
        return res;
    }

    public long getProgramChunkSize() {
        long res = 0L;
        // Switching on a null PicType throws NullPointerException, so an unknown family fails here
        // rather than reaching default.
        switch ( getPicType() ) {
            case BASELINE:{
                res = 1;
                break;
            }
            case MIDRANGE:{
                // MIDRANGE size comes from the device's programming latch count; every other type
                // uses a fixed value.
                res = getPic().getPgmLatches();
                break;
            }
            case PIC18F   : res = 8;
                break;

            case PIC18FJ  : res = 64;
                break;

            case PIC18FEGG  : res = 64;
                break;

            case PIC24H   : res = 256;
                break;

            case PIC24F   : res = 256;
                break;

            case DSPIC30  : res = 256;
                break;

            case DSPIC33  : res = 256;
                break;

            // Evaluates to 512.
            case PIC32    : res = 1024/2;
                break;

            default:
                // With assertions disabled the method returns 0 for an unhandled type.
                assert false;
        }
        return res;
    }

    public enum PicType{
        BASELINE,
        MIDRANGE,
        PIC18F,
        PIC18FEGG,
        PIC18FJ,
        PIC24F,
        PIC24H,
        DSPIC30,
        DSPIC33,
        PIC32,
        PIC32MZ
    }
}
