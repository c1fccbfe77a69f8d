/*
 * Once an assembly is set, publishes the device's default VDD voltage as a string property.
 */
package com.microchip.mplab.mdbcore.pickit2.opt;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class pickit2RuntimeProperties extends RuntimeProperties {

    @Override
    public void setAssembly(Assembly assembly) {
        super.setAssembly(assembly);

        xPIC pic = getPic();
        float defaultVdd = pic.getVddDefaultVoltage();
        // A default of 3.3f is stored as "3.3", and 5f as "5.0".
        String voltage = Float.toString(defaultVdd);
        if (voltage != null) {
            setProperty("pk2settings.defaultsetvddvoltage", voltage);
        }
    }

}
