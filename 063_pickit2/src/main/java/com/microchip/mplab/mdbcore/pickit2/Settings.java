package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Properties;

/**
 * This class manages the tool settings.
 *
 * This class is designed to be a singleton class, that is, only one instance of
 * a Settings object may exist at any time. A new Settings object is
 * instantiated by calling the public static function
 * <code>getInstance()</code>.
 */
public class Settings {
    boolean outputToDebug;
    boolean triStateMCLR;
    boolean vddDisabled;
    boolean usePE;
    boolean preserveEE;
    boolean useCustomVDD;
    double vddSetPoint;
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
     * Returns the single Settings instance, creating it on first use.
     * <p>
     * <i>The user must call the Settings <code>init()</code> function after
     * creating an instance of this class</i>
     *
     * @return the Settings instance
     */
    public static Settings getInstance() {
        // The lazy creation is not synchronized.
        if (theOne == null) {
            theOne = new Settings();
        }
        return theOne;
    }

    /**
     * Initializes the settings object from the given assembly.
     *
     * @see Assembly
     * @param assembly The assembly in use
     */
    public void init(Assembly assembly) {
        // Requires a non-null assembly with a device; a null assembly throws here.
        this.assembly = assembly;
        pic = this.assembly.GetDevice();
        float DefaultVDD = pic.getVddDefaultVoltage();

        /* Initialize the settings */


        this.outputToDebug = false;


        this.triStateMCLR = false;


        this.vddDisabled = false;
        this.usePE = true;

        this.preserveEE = false;
        this.useCustomVDD = true;

        this.vddSetPoint = DefaultVDD;

        reloadProperties();
    }

    /**
     * Reloads the tool properties of the assembly and resets all the settings
     * accordingly.
     */
    public void reloadProperties() {
        float DefaultVDD = pic.getVddDefaultVoltage();
        this.vddSetPoint = DefaultVDD;

        Properties props = this.assembly.GetToolProperties();
        // Without tool properties, the settings keep their previous values, except the VDD set
        // point, which is reset to the default.
        if (props == null) {
            props = new Properties();
            return;
        }

        /* Read in the setting for 3state */
        String Val = props.getProperty("pk2settings.3state");
        // Any value other than "true", ignoring case, counts as false, including a missing key.
        // usePE therefore becomes false when its key is absent, although init sets it to true
        // first.
        if (Val != null && Val.equalsIgnoreCase("true")) {
            this.triStateMCLR = true;
        } else {
            this.triStateMCLR = false;
        }
        /*  Read in the setting for usetargetpower */
        Val = props.getProperty("pk2settings.usetargetpower");
        if (Val != null && Val.equalsIgnoreCase("true")) {
            this.vddDisabled = true;
        } else {
            this.vddDisabled = false;
        }

        /*  Read in the setting for userpgmexec */
        Val = props.getProperty("pk2settings.userpgmexec");
        if (Val != null && Val.equalsIgnoreCase("true")) {
            this.usePE = true;
        } else {
            this.usePE = false;
        }

        /*  Read in the setting for preserveee */
        Val = props.getProperty("pk2settings.preserveee");
        if (Val != null && Val.equalsIgnoreCase("true")) {
            this.preserveEE = true;
        } else {
            this.preserveEE = false;
        }

        /*  Read in the setting for setvddvoltage */
        Val = props.getProperty("pk2settings.setvddvoltage");
        boolean setVddVoltageProperty = false;			// no need to update the property

        if (Val == null) {
            setVddVoltageProperty = true;
            this.vddSetPoint = DefaultVDD;
        } else {
            try {
                this.vddSetPoint = Float.valueOf(Val).floatValue();
            } catch (NumberFormatException ex) {
                setVddVoltageProperty = true;
                this.vddSetPoint = DefaultVDD;
            }
        }

        // An out-of-range or unparsable voltage falls back to the default, and the default is
        // written back to the properties as text with 2 decimals.
        if (this.vddSetPoint < pic.getVddMinVoltage() || this.vddSetPoint > pic.getVddMaxVoltage()) {
            this.vddSetPoint = DefaultVDD;
            setVddVoltageProperty = true;
        }


        if (setVddVoltageProperty) {
            // property was not read properly
            // so set the property to the default value
            Val = String.format("%3.2f", this.vddSetPoint);
            this.assembly.GetToolProperties().setProperty("pk2settings.setvddvoltage", Val);
        }
    }

    /**
     * De-initialize the settings object
     */
    public void deInit() {
        // pic is kept, so reloadProperties after deInit throws on the null assembly.
        assembly = null;
    }
}
