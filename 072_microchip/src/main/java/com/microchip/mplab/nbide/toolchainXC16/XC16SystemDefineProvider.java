package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.EmbeddedProjectSupport;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.spi.DefineProvider;
import com.microchip.mplab.nbide.toolchainCommon.LTUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Logic for the XC16 default definitions: XC16... C30
 */
public class XC16SystemDefineProvider implements DefineProvider {

    private final static String[] PREDEFINED_MACROS = new String[]{
        "__FILE__",
        "__LINE__",
        "__DATE__"
    };


    /**
     * The three standard macros always come first; the configuration-dependent ones are appended
     * only for a MakeConfiguration.
     */
    public List<String> getDefines(Project project, ProjectConfiguration projectConf, String pathToBin) {
        List<String> ret = new ArrayList<>(Arrays.asList(PREDEFINED_MACROS));
        if( projectConf instanceof MakeConfiguration){
            MakeConfiguration makeConf = (MakeConfiguration) projectConf;
            macroVERSION(makeConf, ret);
            macroOUT_TYPE(makeConf, project, ret);
            macroDEVICE_FEATURES(makeConf, project, ret);
            macroCHIPFAMILY(makeConf, project, ret);
        } else {
            MPLABLogger.mplog.log(Level.SEVERE,"XC16SystemDefineProvider::getDefines, expecting a MakeConfiguration.");
        }
        return ret;
    }

    /****** logic of the macros  ***********/

    /**
     * adds __CHIP_NAME__ for the chip name of the configuration and, if the chip name
     * matches its family, the family macro, e.g. __PIC24F__ or __dsPIC33E__
     * @param makeConf
     * @param project
     * @param ret
     */
    public static void macroCHIPFAMILY(MakeConfiguration makeConf, Project project, List<String> ret) {
        String deviceName = XC16LanguageToolchain.chipname(makeConf);
        // The chip-name macro is added before the emptiness check, so an empty name still yields
        // "____".
        ret.add("__" + deviceName + "__");
        FamilyDefinitions.Family family = XC16LanguageToolchain.family(deviceName);
        deviceName = deviceName.toUpperCase();
        if( deviceName.isEmpty() || null == family){
            MPLABLogger.mplog.log(Level.SEVERE,"XC16SystemDefineProvider::macroCHIPFAMILY, could not compute the chip name or family.");
        } else {
            switch(family){
                case PIC24:
                    // Order matters: "24F" with no later K maps to __PIC24F__, so any 24F name
                    // containing a K falls through to __PIC24FK__.
                    if(deviceName.matches("(PIC)?24F[^K]*")) { ret.add("__PIC24F__"); break;}
                    if(deviceName.matches("(PIC)?24F.*")) { ret.add("__PIC24FK__"); break;}
                    if(deviceName.matches("(PIC)?24E.*")) { ret.add("__PIC24E__"); break;}
                    if(deviceName.matches("(PIC)?24H.*")) { ret.add("__PIC24H__");}
                    break;
                case DSPIC30:
                    if(deviceName.matches("(DSPIC)?30F.*")) { ret.add("__dsPIC30F__");}
                    break;
                case DSPIC33:
                    if(deviceName.matches("(DSPIC)?33F.*")) { ret.add("__dsPIC33F__"); break; }
                    if(deviceName.matches("(DSPIC)?33E.*")) { ret.add("__dsPIC33E__"); }
                    break;
            }
        }
    }

    /**
     * only for MAKE project, consider selected Device
     * or add
     * __HAS_DSP__
     * __HAS_EEDATA__
     * if DSP, respectively EE
     * @param makeConf
     * @param project
     * @param ret
     */
    public static void macroDEVICE_FEATURES(MakeConfiguration makeConf, Project project, List<String> ret) {
        xPIC pic = XC16LanguageToolchain.getPic(project);
        if (pic != null) {
            if (XC16LanguageToolchain.isDSP(pic) ) {
                ret.add("__HAS_DSP__");
            }
            if ( pic.hasEEData() ) {
                ret.add("__HAS_EEDATA__");
            }
        }
    }

    /**
     * if ansi mode selected, the macros without leading underscores are not added
     * <br/>
     * otherwise this adds
     * XC16, C30,__XC16, __C30 -> __XC16__, __C30__
     *
     * @param makeConf
     * @param project
     * @param ret
     */
    public static void macroOUT_TYPE(MakeConfiguration makeConf, Project project, List<String> ret) {
        // A missing option parses as false, i.e. non-ANSI; anything but "elf" (case ignored),
        // including null, counts as COFF.
        String ansiStr = EmbeddedProjectSupport.getSynthesizedOption(project, makeConf,"C30", "enable-ansi-std", null);
        String omfStr  = EmbeddedProjectSupport.getSynthesizedOption(project, makeConf,"C30Global", "output-file-format", null);
        boolean ansi = Boolean.parseBoolean(ansiStr); 
        boolean elf  = "elf".equalsIgnoreCase(omfStr);
        // The names without a leading underscore go into the user namespace, so they are left out
        // in ANSI mode.
        if (!ansi) {
            ret.add("XC16");
            ret.add("C30");
            if (elf) {
                ret.add("XC16ELF");
                ret.add("C30ELF");
            } else {
                ret.add("XC16COFF");
                ret.add("C30COFF");
            }
            ret.add("dsPIC30");
            if (elf) {
                ret.add("dsPIC30ELF");
            } else {
                ret.add("dsPIC30COFF");
            }
        }
        // The underscored forms are added in every mode.
        ret.add("__XC16");
        ret.add("__C30");
        ret.add("__XC16__");
        ret.add("__C30__");
        if (elf) {
            ret.add("__XC16ELF");
            ret.add("__C30ELF");
            ret.add("__XC16ELF__");
            ret.add("__C30ELF__");
        } else {
            ret.add("__XC16COFF");
            ret.add("__C30COFF");
            ret.add("__XC16COFF__");
            ret.add("__C30COFF__");
        }
        ret.add("__dsPIC30");
        ret.add("__dsPIC30__");
        if (elf) {
            ret.add("__dsPIC30ELF");
            ret.add("__dsPIC30ELF__");
        } else {
            ret.add("__dsPIC30COFF");
            ret.add("__dsPIC30COFF__");
        }
    }

    /**
     * consider selected compiler version and add, if it is known,
     * __XC16_VERSION__ version_times_1000
     * __XC16_VERSION version_times_1000
     *
     * @param makeConf
     * @param ret
     *
     */
    public static void macroVERSION(MakeConfiguration makeConf, List<String> ret) {
        // When the version is unknown version2VersionTimes1000 gives "", and neither version macro
        // is added.
        String version = LTUtils.getVersion(makeConf);
        String versionTimes1000 = LTUtils.version2VersionTimes1000(version);
        // Each entry is a name and a value separated by a space, e.g. "__XC16_VERSION__ 1000" for
        // a version multiplied by 1000.
        String xc16Version = (versionTimes1000.isEmpty()) ? null : "__XC16_VERSION__ " + versionTimes1000;
        addIfNotNull(ret, xc16Version);
        String xc16Version_buggy = (versionTimes1000.isEmpty()) ? null : "__XC16_VERSION " + versionTimes1000;
        addIfNotNull(ret, xc16Version_buggy);
    }

    /**
     * If toAdd is null, nothing is done
     * @param ret
     * @param toAdd null or string to add to ret
     */
    private static void addIfNotNull(List<String> ret, String toAdd) {
        if (null != toAdd) {
            ret.add(toAdd);
        }
    }

}
