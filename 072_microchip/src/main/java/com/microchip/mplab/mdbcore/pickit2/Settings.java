/*
 * Holds one shared set of programmer options, obtained through getInstance. init binds an assembly
 * and its device, sets defaults, and then calls reloadProperties, which overwrites most options
 * from the assembly's tool properties. reloadProperties reads both the assembly and the device, so
 * init must run first. The VDD set point is checked against the device's minimum and maximum. When
 * the stored voltage is missing, unparsable or out of range, it is replaced by the device default
 * and written back to the properties.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Properties;

public class Settings {

    // Settings
    boolean outputToDebug;
    boolean triStateMCLR;
    boolean vddDisabled;
    boolean usePE;
    boolean preserveEE;
    boolean useCustomVDD;
    double vddSetPoint;
// singleton
    private static Settings theOne = null;
    private Assembly assembly = null;
    private xPIC pic;

    public boolean isOutputToDebug() {
        return outputToDebug;
    }

    public boolean isPreserveEE() {
        return preserveEE;
    }

    public boolean isTriStateMCLR() {
        return triStateMCLR;
    }

    public boolean isUseCustomVDD() {
        return useCustomVDD;
    }

    public boolean isUsePE() {
        return usePE;
    }

    public boolean isVddDisabled() {
        return vddDisabled;
    }

    public double getVddSetPoint() {
        return vddSetPoint;
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static Settings getInstance() {
        if (theOne == null) {
            theOne = new Settings();
        }
        return theOne;
    }

    /**
     * Initialize settings for the assembly.
     *
     * @param assembly
     */
    public void init(Assembly assembly) {
        this.assembly = assembly;
        // The device is kept because reloadProperties reads its default, minimum and maximum VDD.
        pic = assembly.GetDevice();
        float defaultVdd = pic.getVddDefaultVoltage();



        // set defaults, then load properties, if they exist

        // Settings
        outputToDebug = false;
        triStateMCLR = false;
        vddDisabled = false;
        // reloadProperties overwrites triStateMCLR, vddDisabled, usePE and preserveEE when
        // properties exist; outputToDebug and useCustomVDD keep these values.
        usePE = true;
        preserveEE = false;
        useCustomVDD = true;
        vddSetPoint = defaultVdd;


        // load initial values from properties
        reloadProperties();
    }

    public void reloadProperties() {
        boolean setVddVoltageProperty;
        String val;
        float defaultVdd = pic.getVddDefaultVoltage();
        // The set point is reset before reading properties, so it stays at the device default when
        // the assembly has no properties.
        vddSetPoint = defaultVdd;
        Properties props = assembly.GetToolProperties();
        if (props == null) {
            props = new Properties();
            return;
        }

        // Settings
        val = props.getProperty("pk2settings.3state");
        // Only a case-insensitive "true" enables an option; a missing key or any other text
        // disables it. As a result, usePE ends false when its key is absent, even though init
        // defaulted it to true.
        if (val != null && val.equalsIgnoreCase("true")) {
            triStateMCLR = true;
        } else {
            triStateMCLR = false;
        }

        val = props.getProperty("pk2settings.usetargetpower");
        if (val != null && val.equalsIgnoreCase("true")) {
            vddDisabled = true;
        } else {
            vddDisabled = false;
        }
        val = props.getProperty("pk2settings.userpgmexec");
        if (val != null && val.equalsIgnoreCase("true")) {
            usePE = true;
        } else {
            usePE = false;
        }

        val = props.getProperty("pk2settings.preserveee");
        if (val != null && val.equalsIgnoreCase("true")) {
            preserveEE = true;
        } else {
            preserveEE = false;
        }
        // Records whether the stored voltage has to be rewritten with the value chosen here.
        setVddVoltageProperty = false;
        val = props.getProperty("pk2settings.setvddvoltage");
        if (val == null) {
            setVddVoltageProperty = true;
            vddSetPoint = defaultVdd;
        } else {
            val = val.trim();
            try {
                vddSetPoint = Float.valueOf(val).floatValue();
            } catch (NumberFormatException ex) {
                setVddVoltageProperty = true;
                vddSetPoint = defaultVdd;
            }
        }
        // For example, with a device range of 2.5 to 5.5 V and a stored "6", the set point falls
        // back to the default and the property is rewritten.
        if (vddSetPoint < pic.getVddMinVoltage() || vddSetPoint > pic.getVddMaxVoltage()) {
            vddSetPoint = defaultVdd;
            setVddVoltageProperty = true;
        }
        if (setVddVoltageProperty) {
            // Two decimals are written, so 3.3 is stored as "3.30".
            val = String.format("%3.2f", vddSetPoint);
            assembly.GetToolProperties().setProperty("pk2settings.setvddvoltage", val);
        }

    }

    /**
     * Deinitialize settings.
     */
    public void deInit() {
        // init has to be called again before reloadProperties, because reloadProperties reads the
        // assembly.
        assembly = null;
    }
}
