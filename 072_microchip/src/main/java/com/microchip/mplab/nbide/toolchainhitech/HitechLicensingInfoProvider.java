/*
 * Reports the license level of a HI-TECH compiler installation by querying its driver, found as
 * pathToBin joined with the subclass's driverName(), with --ver and matching the mode in the
 * banner. Only the client-node methods carry that result: getBestOwnedLicense returns its level
 * and getClientNodeLicenses a one-element list, while the roamed, server and plain getLicenses
 * results are all empty. Nothing is cached, so each of those two calls queries the driver again.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.api.LanguageToolSupport;
import com.microchip.mplab.nbide.embedded.spi.ILicensingInfoProvider;
import com.microchip.mplab.nbide.embedded.spi.License;
import com.microchip.mplab.nbide.embedded.spi.LicenseLevel;
import com.microchip.mplab.nbide.embedded.spi.LicenseSource;
import com.microchip.mplab.nbide.embedded.spi.ToolchainConfigType;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;

public abstract class HitechLicensingInfoProvider implements ILicensingInfoProvider {
    
    private final String pathToBin;
    private final String productName;

    /*
    * Simple provider of HI-TECH compilers' licensing info where there is no server (LMTOOLs) and there are only MODE (PRO/STD/LITE) 
    * licenses installed on a host.
    *
    * pathToBin null or of length 0 will result in the FREE license level
    *
    */
    public HitechLicensingInfoProvider(String pathToBin, String productName) {
        this.pathToBin = pathToBin;
        this.productName = productName;
    }
    
    // returns the best license level installed on the host for the HITECH toolchain
    private License determineHitechLicense()  {
        // FREE is the fallback for a null or empty path, an I/O failure, no banner match, and a
        // LITE banner.
        LicenseLevel ret = LicenseLevel.FREE;
            if(pathToBin != null && !pathToBin.isEmpty()) {
                String pathToCompiler = pathToBin + File.separator + this.driverName();
                
                try {
                    // If the first search, with the fourth argument true, finds no banner, the
                    // second call repeats it with false; a null from both leaves the level FREE.
                    Matcher m = LanguageToolSupport.findInOutput(pathToCompiler, new String[] {"--ver"}, 
                                "(?i)HI-TECH C Compiler .+\\((LITE|PRO|STANDARD) MODE\\)", true, false);
                    if(null == m) {
                        m = LanguageToolSupport.findInOutput(pathToCompiler, new String[] {"--ver"}, 
                                            "(?i)HI-TECH C Compiler .+\\((LITE|PRO|STANDARD) MODE\\)", false, false);
                    }
                    
                    if(null != m) {
                        // Group 1 holds the mode word; upper-casing it lets a banner such as "(Pro
                        // Mode)", accepted by the case-insensitive pattern, compare equal to
                        // "PRO".
                        String licenseStr = m.group(1).toUpperCase();

                        if(licenseStr.equals("STANDARD") || licenseStr.equals("STD")) 
                            ret = LicenseLevel.STD;
                        else if (licenseStr.equals("PRO")) 
                            ret = LicenseLevel.PRO;
                    }
                } catch (IOException ex) {
                    // The failure is only logged; ret stays FREE and a license is still returned,
                    // so callers see no exception.
                    MPLABLogger.mplog.log(Level.SEVERE, "HitechLicensingInfoProvider::determineHitechLicense, could not detect toolchain license type.",
                                            ex);
                }
            }
            else
                MPLABLogger.mplog.log(Level.SEVERE, "HitechLicensingInfoProvider::determineHitechLicense, no path to the toolchain bin dir provided");
        
        // Whatever the level, the license has source ACT_KEY and count 1.
        return new License(ret, LicenseSource.ACT_KEY, productName, 1);
    }
    
    // returns the name of the driver relative to the bin directory (to be appended to the bin directory path)
    protected abstract String driverName();
    
    // methods of ILicensingInfoProvider follow
    @Override
    public ToolchainConfigType getToolchainConfigType() throws Exception { return ToolchainConfigType.NODE; } 
    
    /**
     * Each call runs the full driver query again, as does getClientNodeLicenses.
     */
    @Override
    public LicenseLevel getBestOwnedLicense() throws Exception { return determineHitechLicense().getLevel(); }
    
    @Override
    public List<License> getClientNodeLicenses() throws Exception { return Collections.singletonList(determineHitechLicense()); }
    
    @Override
    public List<License> getClientRoamedLicenses() throws Exception { return Collections.<License>emptyList(); }
    
    @Override
    public List<License> getServerRegisteredLicenses() throws Exception { return Collections.<License>emptyList(); }
    
    @Override
    public List<License> getServerOccupiedLicenses() throws Exception { return Collections.<License>emptyList(); }
    
    @Override
    public Map<LicenseLevel, Integer> getServerRoamableLicenseLevels() throws Exception { return Collections.<LicenseLevel, Integer>emptyMap(); }
    
    @Override
    public List<License> getLicenses() throws Exception {
        return Collections.<License>emptyList(); }
}
