/*
 * Looks up a project's device through its AssemblyProvider and answers device-family questions
 * about it: whether it is an SEE or HCS part and which EEPROM width it uses. The device stays null
 * when there is no provider or no assembly, or, in the first constructor, no configuration book.
 * isSeeType then reports false.
 */
package com.microchip.mplab.nbide.toolchainMPASMWIN;

import com.microchip.crownking.edc.Programming;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import org.netbeans.api.project.Project;

class CommonPropertiesGetter {
    MakeConfigurationBook confBook;
    MakeConfiguration conf;
    xPIC pic = null;
    
    public CommonPropertiesGetter(MakeConfigurationBook confBook, MakeConfiguration conf) {
        this.confBook = confBook;
        this.conf = conf;
        if (confBook != null) {
            Project project = confBook.getProject();
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (provider != null) {
                Assembly assembly = provider.getAssembly();
                if (assembly != null) {
                    pic = assembly.GetDevice();
                }
            }
        }
    }
    
    /**
     * Used by the filename suffix providers, which have only a Project; confBook and conf stay
     * null here.
     */
    public CommonPropertiesGetter(Project project) {
        AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
        if (provider != null) {
            Assembly assembly = provider.getAssembly();
            if (assembly != null) {
                pic = assembly.GetDevice();
            }
        }
    }
    
    protected xPIC getPic() {
        return pic;
    }
    
    // SEE specific section =======================================================================================================
    
    enum SeeType {
        bit8("EEPROM8"), bit16("EEPROM16"), both("BOTH");
        
        private String val;

        private SeeType(String val) {
            this.val = val;
        }
        
        public String getVal() {
            return val;
        }
    }

    public boolean isSeeType() {
        // Both the SEE and HCS families count; a null device gives false rather than failing.
        return (pic != null) && (pic.getFamily().equals(FamilyDefinitions.Family.SEE) || pic.getFamily().equals(FamilyDefinitions.Family.HCS));
    }

    public SeeType getSeeType() {
        // Reads the device without testing it, so callers in this code test isSeeType() first. HCS
        // parts are always 8-bit.
        if (pic.getFamily() == FamilyDefinitions.Family.HCS) {
            return SeeType.bit8;
        } else {
            // Defaults to bit8, which is kept when the device has no programming data or maskalgo
            // is none of the listed values.
            SeeType res = SeeType.bit8;
            Programming prog = pic.getProgramming();
            if (prog != null) {
                String nobyte = prog.get("maskalgo");
                // maskalgo is compared as text, ignoring case: 0x0 or 0x8 give bit8, 0x10 gives
                // bit16 and 0x18 gives both. For example 0X10 matches but 0x010 does not.
                if ((nobyte.compareToIgnoreCase("0x0") == 0) || (nobyte.compareToIgnoreCase("0x8") == 0)) {
                    res = SeeType.bit8;
                } else {
                    if (nobyte.compareToIgnoreCase("0x10") == 0) {
                        res = SeeType.bit16;
                    } else {
                        if (nobyte.compareToIgnoreCase("0x18") == 0) {
                            res = SeeType.both;
                        }
                    }
                }
            }
            return res;
        }
    }
}
