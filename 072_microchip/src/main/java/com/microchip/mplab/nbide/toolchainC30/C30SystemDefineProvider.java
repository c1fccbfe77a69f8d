/*
 * Builds the list of predefined macros for a C30 project. It adds a macro derived from the
 * configured device name, then a family macro found through DeviceSupport and refined by
 * substrings of that name, then two fixed toolchain macros. The fixed macros are added even when
 * no device is set.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.spi.DefineProvider;

import java.util.ArrayList;
import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;
import org.openide.util.Exceptions;

public class C30SystemDefineProvider implements DefineProvider {
    
    
    /**
     * This method will return the Device name macro based on the Device configured
     * @param device  Device name 
     * @return device name macro
     */
    public String getDeviceNameMacro(String device){
        // Each prefix keeps the device text after it, so dsPIC33FJ256GP710 becomes
        // __dsPIC33FJ256GP710__ and PIC24FJ128GA010 becomes __PIC24FJ128GA010__. Prefix matching
        // is case-sensitive, and a name matching no prefix returns the empty string.
        String res = "";
        if(device.startsWith("dsPIC30F")) { // NOI18N
            res = "__dsPIC30F" + device.substring(8) + "__"; // NOI18N
        } else if(device.startsWith("dsPIC33F")) { // NOI18N
            res = "__dsPIC33F" + device.substring(8) + "__"; // NOI18N
        } else if(device.startsWith("dsPIC33E")) { // NOI18N
            res = "__dsPIC33E" + device.substring(8) + "__"; // NOI18N
        } else if(device.startsWith("PIC24")) { // NOI18N
            res = "__PIC24" + device.substring(5) + "__"; // NOI18N
        }

        return res;
    }


    @Override
    public List<String> getDefines(Project project, ProjectConfiguration projectConf, String itemPath) {
    
        List<String> res = new ArrayList<String>();
        // The cast requires projectConf to be a MakeConfiguration.
        MakeConfiguration makeConf = (MakeConfiguration) projectConf;
        String device = makeConf.getDevice().getValue();
        if(device != null) {
            String deviceMacro = getDeviceNameMacro(device);
            if (deviceMacro != null) {
                res.add(deviceMacro);
            }          

            // Get devicefamily from DeviceSupport

            String familyMacro = null;

            try {

                   DeviceSupport deviceSupport = DeviceSupport.getInstance();
                   DeviceSupport.Device dev = deviceSupport.getDeviceFromDeviceName(device);
                   FamilyDefinitions.Family family;

                   // A name that DeviceSupport does not know gives no family macro.
                   family = (dev != null) ? dev.getFamily() : null;

                   // An unknown device, or a family outside the three handled cases, adds no
                   // family macro.
                   if (family != null) switch (family) { 

                     case PIC24:
 
                        // Tests run in order on the lower-cased name: hj gives __PIC24H__, then ep
                        // gives __PIC24E__, then ka or kl gives __PIC24FK__, else __PIC24F__. For
                        // example, PIC24EP512GU810 has no hj but contains ep, so it yields
                        // __PIC24E__.
                        if(device.toLowerCase().contains("hj")) familyMacro = "__PIC24H__";
                        else if (device.toLowerCase().contains("ep")) familyMacro ="__PIC24E__";                            
                        else if (device.toLowerCase().contains("ka") || device.toLowerCase().contains("kl")) familyMacro = "__PIC24FK__"; //KL devices use the same define as KA                         
                        else familyMacro ="__PIC24F__";
                        break;
                                                    

                    case DSPIC30:
                        familyMacro ="__dsPIC30F__";                            
                        break;                   
                   case DSPIC33:

                      // A dsPIC33 name containing ep maps to __dsPIC33E__; every other dsPIC33
                      // name maps to __dsPIC33F__.
                      if(device.toLowerCase().contains("ep")) familyMacro ="__dsPIC33E__";
                      else familyMacro ="__dsPIC33F__";                                
                        break;                     
                    default:
                        break;

                    }
            }
            // DeviceSupport Initialization
            catch (DeviceSupportException ex) {
               // A DeviceSupport failure is reported and only the family macro is skipped; the
               // device macro already added stays in the list.
               Exceptions.printStackTrace(ex);     
            }

            if (familyMacro != null) {
                res.add(familyMacro); 
            }  
        }

        // These two macros close the list on every call, including when the device is null.
        res.add("__C30__"); // NOI18N
        res.add("__C30_VERSION__"); // NOI18N
        
        return res;
    }


}
