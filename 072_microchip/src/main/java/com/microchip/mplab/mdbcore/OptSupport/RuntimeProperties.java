/*
 * Adds device queries on top of the assembly-carrying properties. getPic takes the device from the
 * assembly on first use and caches it, and the has* queries, getPicType and getProgramChunkSize
 * all go through it. getPicType maps the device family code, and for some families the device name
 * or sub-family, to a PicType. getProgramChunkSize turns that type into a fixed size, or into the
 * device's latch count for MIDRANGE. getPic returns null until an assembly has been set.
 */
package com.microchip.mplab.mdbcore.OptSupport;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.crownking.opt.OptionValueMap;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.logging.Level;

public class RuntimeProperties extends PlatformToolContextProperties {  
    
    private xPIC pic;     
           
    public OptSupportLogger logger;
   
    protected OptionValueMap optionValueMap=null;
    /**
     * needs to at least know the pic type (BASELINE,MIDRANGE,PIC18, etc..),
     */
    
    public RuntimeProperties()
    {
        logger = new OptSupportLogger();
        assert logger!=null;
       
        logger.showAll(true);        
        logger.log(Level.FINEST,"RuntimeProperties: being created");
    }
    
    public RuntimeProperties(Assembly assembly)
    {
        // Chaining to this() creates the logger before setAssembly runs.
        this();
        setAssembly(assembly);
    }
    
    public xPIC getPic()
    {
        // Once a device is found it is cached; a null device is not cached, so later calls query
        // the assembly again.
        if (pic==null) {            
            if (assembly==null)
                return null;
            pic = assembly.GetDevice();
            if (pic==null)
                logger.log(Level.SEVERE,"RuntimeProperties: Could not find the ToolPropertiesMediator class");
            else
                logger.log(Level.FINE,"RuntimeProperties: found PIC "+pic.getName());
 
        }
        return pic;
    }  
    
    /**
     * Deprecated: use getAssembly() instead
     * @return 
     */
    @Deprecated
    public Assembly getSession()
    {
        return assembly;
    }
    
    public enum PicType { BASELINE,MIDRANGE,PIC18F,PIC18FEGG,PIC18FJ,PIC24F,PIC24H,DSPIC30,DSPIC33,PIC32,SEE,HCS,PIC32MZ }

    public boolean hasConfig() { return getPic().hasDCR(); }
    public boolean hasEEPROM() { return getPic().hasEEData();}
    public boolean hasCALMEM() { return getPic().hasCalibrationMemory();}
    public boolean hasUserID() { return getPic().hasUserID();}
    public boolean hasBootConfig() { return getPic().hasBootConfig();}

    public PicType getPicType()
    {        
        PicType res=null;
        String name=getPic().getName();
        
        switch(getPic().getFamilyCode())
        {
            case 0x00:
                // Order matters here: the dsPIC prefixes are tested before PIC24, and PIC24H
                // before PIC24F. Any other "PIC24" name falls back to PIC24F, and a name matching
                // none of them leaves the result null.
                if (name.startsWith("DSPIC33"))
                    res=PicType.DSPIC33;
                else if (name.startsWith("DSPIC30"))
                    res=PicType.DSPIC30;
                else if (name.startsWith("PIC24H"))
                    res=PicType.PIC24H;
                else if (name.startsWith("PIC24F"))
                    res=PicType.PIC24F;
                else if (name.startsWith("PIC24"))
                    res=PicType.PIC24F;
                else
                    logger.log(Level.SEVERE,"Unknown 16 bit sub-family for device "+name);
                break;
            // HCS has its own type and is not treated as BASELINE.
            case 0x02:  res=PicType.HCS; break;
            case 0x80:     res=PicType.BASELINE; // comment: not sure this is right
                break;
            case 0x20:
                res=PicType.PIC32;
                // The sub-family decides between PIC32 and PIC32MZ.
                if (getPic().getSubFamily()==FamilyDefinitions.SubFamily.PIC32MZ)
                    res=PicType.PIC32MZ;
                break;
                // not fully sure about the pic18fegg stuff
            case 0xB0:
                // Looks for 'J' at index 8 or 9; in "PIC18F45J10" index 8 is 'J', giving PIC18FJ.
                // The J test wins over the egg test.
                if ((name.length()>8 && name.charAt(8)=='J') || (name.length()>9 && name.charAt(9)=='J'))
                    res=PicType.PIC18FJ;
                else if (getPic().isEgg())
                    res=PicType.PIC18FEGG;
                else
                    res=PicType.PIC18F;
	        break; 
            case 0xA0: res=PicType.MIDRANGE; break;
            case 0x07:  res=PicType.SEE; break;
            // An unrecognised family code is logged and the method returns null.
            default:
                logger.log(Level.SEVERE,"Unknown family for device "+name);
        }        
        
        return res;
    }    
    
    public long getProgramChunkSize()
    {
        long res=0;
        // The chunk size follows only from the type that getPicType reports.
        PicType picType=getPicType();
        switch(picType){
            case BASELINE: case HCS: res=1; break;
            // MIDRANGE is the only type whose size comes from the device itself rather than a
            // constant.
            case MIDRANGE: res=getPic().getPgmLatches(); break;                
            case PIC18F: res=8; break;  // 4 sizes here, have to do the one byte at a time
            case PIC18FJ: case PIC18FEGG: res=64; break; // only 64 latches for facilitation of coding; true value is 8 (this might change with egg)
            case PIC24F:
            case PIC24H:
            case DSPIC30:
            case DSPIC33:
                // not true value but fits most cases
                res=256; break;  
            case PIC32: res=512;break;
            case PIC32MZ: res=2048; break;
            case SEE:
                res=256;
                break;
            default: assert false;
        }
        return res;
    }    
    
}
