/*
 * Adds memory-region classification to Region. Each region ID is matched case-insensitively
 * against named patterns, and the element kind of the region's DOM node, such as CodeSector,
 * GPRDataSector or ExternalSector, is tested together with its executable flag and region type.
 * The RAM, ROM and core-register flags are computed once, in field initializers that run right
 * after super(region_node) returns, so they see regionid and node as the Region constructor left
 * them.
 */
package com.microchip.mplab.crownkingx;

import com.microchip.crownking.FDOM;
import com.microchip.crownking.edc.Region;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.w3c.dom.Node;

public class xRegion extends Region
{   
    public enum NamedRegion
    {
        /**
         * Each pattern must match the whole ID. RAM accepts ram in any case, ROM also accepts an
         * optional leading i as in IROM, and CORE_REGISTERS accepts registers in any case, so ram0
         * matches none of them.
         */
        RAM("[rR][aA][mM]"),
        ROM("[iI]?[rR][oO][mM]"),
        CORE_REGISTERS("[Rr][Ee][Gg][Ii][Ss][Tt][Ee][Rr][Ss]");
        
        private final Pattern regionMatcher;
        
        NamedRegion( String regionName )
        {
            regionMatcher = Pattern.compile(regionName);
        }
        
        public boolean matches(String str)
        {
            return regionMatcher.matcher(str).matches();
        }
    }
    
    /**
     * A region counts as RAM if its ID is RAM, if it is an executable GPRDataSector, or if it is
     * an ExternalSector of RAM type, whether executable or not.
     */
    private final boolean isRam = NamedRegion.RAM.matches(regionid) ||
                                  isDataInstRegion() ||
                                  isExternalSector(Optional.of(Region.RegionType.RAM), Optional.empty());
    private final boolean isRom = NamedRegion.ROM.matches(regionid);
    private final boolean isCoreRegisters = NamedRegion.CORE_REGISTERS.matches(regionid);
    
    public xRegion(final Node region_node)
    {
        super(region_node);
    }
    
    public boolean isRAM()
    {
        return isRam;
    }
    
    public boolean isROM()
    {
        return isRom;
    }
    
    public boolean isCoreRegisters()
    {
        return isCoreRegisters;
    }

    /**
     * True for one-time programmable memory: a region marked "isotp", or an OTP sector such as
     * ConfigFuseOTPSector.
     */
    public boolean isOTP()
    {
        return getAsBooleanElse(node, "isotp", false) || node.getLocalName().contains("OTP");
    }
    
    public boolean isDataInstRegion(boolean includeCacheRegions)
    {
        // Passing true gives the plain check; passing false also rejects the IDs ITCM and DTCM in
        // any case.
        if(includeCacheRegions)
            return isDataInstRegion();
        
        Region region = new Region(node);
        
        return !region.getID().equalsIgnoreCase("ITCM") &&
               !region.getID().equalsIgnoreCase("DTCM") &&
                isDataInstRegion();
    }
    
    public boolean isInstRegion(boolean includeCacheRegions)
    {
        Region region = new Region(node);
        
        if(includeCacheRegions)
            return is(node, "CodeSector");
        else
            return is(node, "CodeSector") &&
                   !region.getID().equalsIgnoreCase("ITCM");
    }
    
    public boolean isDataInstRegion()
    {  	
    	return is(node, "GPRDataSector") && new Region(node).isExecutable();
    }
    
    /**
     * Each present Optional adds one filter to the ExternalSector check, and a node without a
     * region type is compared as NONE. For example, RAM with an empty executable filter accepts
     * any RAM external sector.
     */
    public boolean isExternalSector(Optional<RegionType> type, Optional<Boolean> executable)
    {
        try
        {
            if(type.isPresent())
            {
                if(executable.isPresent())
                {
                    return is(node, "ExternalSector") &&
                           Optional.ofNullable(new Region(node).getRegionType()).orElse(RegionType.NONE).equals(type.get()) &&
                           new Region(node).isExecutable() == executable.get().booleanValue();
                }
                else
                    return is(node, "ExternalSector") &&
                           Optional.ofNullable(new Region(node).getRegionType()).orElse(RegionType.NONE).equals(type.get());
            }
            else if(executable.isPresent())
                return is(node, "ExternalSector") &&
                       new Region(node).isExecutable() == executable.get().booleanValue();
            else
                return is(node, "ExternalSector");
        }
        catch( IllegalArgumentException ex )
        {
            // An IllegalArgumentException while reading the region type is logged and reported as
            // no match rather than propagated.
            logger.log(Level.WARNING, "Unrecognized region type\n", ex);
            // don't sabotage for this
        }

        return false;
    }

    public long getVirtualProgramOffset()
    {
        return (long)FDOM.get2(node, "virtualprogramoffset", FDOM.STRING2LONG, 0L);
    }
    
    private static final Logger logger = Logger.getLogger(xRegion.class.getCanonicalName());
}
