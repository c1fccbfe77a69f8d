/*
 * Supplies the system include directories for an XC16 configuration, choosing them by device
 * family and device name and prefixing them with the toolchain bin directory. Six fixed path
 * lists, all relative to that bin directory, share "../include" and "../support/generic/h", then
 * add a family header folder and a peripheral folder. getIncludes picks one list from the family
 * and from substrings of the lower-cased device name. It then builds a new prefixed copy. Each
 * failure is logged and gives back an empty or unprefixed list instead of null.
 */
package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.spi.IncludeProvider;
import com.microchip.mplab.nbide.toolchainCommon.LTUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Return the internal include paths for the C30 family members The provided paths
 * are concatenated with the toolchain bin dir, be aware when modifying
 * <p>
 */
public class XC16SystemIncludeProvider implements IncludeProvider {

    /**
     * Each list uses double-brace initialisation, an anonymous ArrayList subclass filled in its
     * instance initialiser. The lists stay mutable, and getIncludes can return one of them
     * directly when no bin path is known.
     */
    public static final List<String> C30_SYSTEM_INCLUDES = new ArrayList<String>() {
        {
            // Paths begin with ".." because they are resolved from the bin directory, so they
            // point to siblings of bin inside the toolchain install.
            add(".." + File.separator + "include");
            add(".." + File.separator + "support" + File.separator + "generic" + File.separator + "h");
            add(".." + File.separator + "support" + File.separator + "dsPIC30F" + File.separator + "h");
            // The dsPIC30F, dsPIC33F, dsPIC33E and PIC24H lists share this peripheral folder,
            // while the PIC24F and PIC24E lists use peripheral_24F.
            add(".." + File.separator + "support" + File.separator + "peripheral_30F_24H_33F");
        }
    };

    public static final List<String> C33F_SYSTEM_INCLUDES = new ArrayList<String>() {
        {
            add(".." + File.separator + "include");
            add(".." + File.separator + "support" + File.separator + "generic" + File.separator + "h");
            add(".." + File.separator + "support" + File.separator + "dsPIC33F" + File.separator + "h");
            add(".." + File.separator + "support" + File.separator + "peripheral_30F_24H_33F");
        }
    };

    public static final List<String> C33E_SYSTEM_INCLUDES = new ArrayList<String>() {
        {
            add(".." + File.separator + "include");
            add(".." + File.separator + "support" + File.separator + "generic" + File.separator + "h");
            add(".." + File.separator + "support" + File.separator + "dsPIC33E" + File.separator + "h");
            add(".." + File.separator + "support" + File.separator + "peripheral_30F_24H_33F");
        }
    };


    public static final List<String> C24F_SYSTEM_INCLUDES = new ArrayList<String>() {
        {
            add(".." + File.separator + "include");
            add(".." + File.separator + "support" + File.separator + "generic" + File.separator + "h");
            add(".." + File.separator + "support" + File.separator + "PIC24F" + File.separator + "h");
            add(".." + File.separator + "support" + File.separator + "peripheral_24F");
        }
    };

    public static final List<String> C24H_SYSTEM_INCLUDES = new ArrayList<String>() {
        {
            add(".." + File.separator + "include");
            add(".." + File.separator + "support" + File.separator + "generic" + File.separator + "h");
            add(".." + File.separator + "support" + File.separator + "PIC24H" + File.separator + "h");
            add(".." + File.separator + "support" + File.separator + "peripheral_30F_24H_33F");
        }
    };

    public static final List<String> C24E_SYSTEM_INCLUDES = new ArrayList<String>() {
        {
            add(".." + File.separator + "include");
            add(".." + File.separator + "support" + File.separator + "generic" + File.separator + "h");
            add(".." + File.separator + "support" + File.separator + "PIC24E" + File.separator + "h");
            add(".." + File.separator + "support" + File.separator + "peripheral_24F");
        }
    };

    public List<String> getIncludes(Project project, ProjectConfiguration projectConf, String itemPath) {
        // A new empty list is used for each call, so the error paths and unsupported families
        // return an empty list that callers may change.
        List<String> res = new ArrayList<>(); // return an empty list rather than null if error
        if (!(projectConf instanceof MakeConfiguration)) {
            MPLABLogger.mplog.log(Level.SEVERE, "XC16SystemIncludeProvider::getIncludes, wrong projectConf type.");
            return res;
        }
        MakeConfiguration makeConf = (MakeConfiguration) projectConf;
        String deviceName = XC16LanguageToolchain.chipname(makeConf);
        FamilyDefinitions.Family fam = XC16LanguageToolchain.family(deviceName);
        // Without a family, no list can be chosen, and the empty list is returned.
        if (fam == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "XC16SystemIncludeProvider::getIncludes, Could not get family.");
            return res;
        }
        // Families other than PIC24, DSPIC30 and DSPIC33 match no case and keep the empty list.
        switch (fam) {
            case PIC24:
                // The order of the checks matters. "hj" is tested first, then "ep", and anything
                // else falls to PIC24F. For example, PIC24HJ128GP502 gives the 24H list,
                // PIC24EP512GU810 the 24E list and PIC24FJ64GA002 the 24F list.
                if (deviceName.toLowerCase().contains("hj")) { res = C24H_SYSTEM_INCLUDES; break; }
                if (deviceName.toLowerCase().contains("ep")) { res = C24E_SYSTEM_INCLUDES; break; }
                res = C24F_SYSTEM_INCLUDES;
                break;
            case DSPIC30:
                res = C30_SYSTEM_INCLUDES;
                break;
            case DSPIC33:
                // For dsPIC33, a name containing "ep", such as dsPIC33EP256MU806, selects the 33E
                // list; any other name, such as dsPIC33FJ256GP710, selects 33F.
                if (deviceName.toLowerCase().contains("ep")) {
                    res = C33E_SYSTEM_INCLUDES;
                    break;
                }
                res = C33F_SYSTEM_INCLUDES;
                break;
            // the other families get no system includes
        }
        // prepend path if possible
        String path = LTUtils.pathToBin(makeConf);
        // Without a bin path, the relative list is returned unprefixed; for a supported family,
        // this is the shared static list itself.
        if (path == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "XC16SystemIncludeProvider::getIncludes, no path to the toolchain bin dir provided.");
            return res;
        }
        List<String> resWithPath = new ArrayList<>();
        // Each entry gets the bin path and a separator in front; with bin path B on Unix, the
        // first entry becomes "B/../include".
        for (String aPath : res) {
            resWithPath.add(path + File.separator + aPath);
        }
        return resWithPath;
    }

}
