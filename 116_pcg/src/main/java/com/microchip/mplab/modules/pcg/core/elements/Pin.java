/*
 * Interface for one device pin: the names of its port, latch, TRIS, analog, weak pull-up, IOC and
 * PPS registers, its pin numbers per package, and its editable state of custom name, direction,
 * digital or analog mode, start value, pull-up, IOC edge and register select value. It also
 * reports the module using the pin and the pin's names within a module. Boolean constants give
 * readable names to the true/false flags, and integer constants encode the IOC edge.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.Module;

import java.util.List;

public interface Pin {
    
    /**
     * Direction of a pin, parsed from its stored text by getPinDirection.
     */
    public enum PinDirection {
        INPUT, OUTPUT, BIDIRECTIONAL, BIDIRECTIONAL_OUTPUT;

        /**
         * Package-private parser: null or unrecognised text gives INPUT, "false" or "OUTPUT" gives
         * OUTPUT, and the other names map by exact, case-sensitive match to the enum constants, so
         * lower-case "output" yields INPUT.
         */
        static PinDirection getPinDirection(String s) {
            PinDirection ret = INPUT;
            if (s != null) {
                if (s.equals("false")) {
                    // a boolean "false" value also means output
                    ret = OUTPUT;
                } else if (OUTPUT.toString().equals(s)) {
                    ret = OUTPUT;
                } else if (BIDIRECTIONAL.toString().equals(s)) {
                    ret = BIDIRECTIONAL;
                } else if (BIDIRECTIONAL_OUTPUT.toString().equals(s)) {
                    ret = BIDIRECTIONAL_OUTPUT;
                }
            }
            return ret;
        }
    }

    /**
     * Aliases that let code write Pin.INPUT and the like without naming the enum.
     */
    public final static PinDirection INPUT = PinDirection.INPUT;
    public final static PinDirection OUTPUT = PinDirection.OUTPUT;
    public final static PinDirection BIDIRECTIONAL = PinDirection.BIDIRECTIONAL;
    public final static PinDirection BIDIRECTIONAL_OUTPUT = PinDirection.BIDIRECTIONAL_OUTPUT;
    /**
     * HIGH/LOW, DIGITAL/ANALOG and ENABLED/DISABLED are plain booleans, e.g.
     * setDigital(Pin.ANALOG) passes false.
     */
    public final static boolean HIGH = true;
    public final static boolean LOW = false;
    public final static boolean DIGITAL = true;
    public final static boolean ANALOG = false;
    public final static boolean ENABLED = true;
    public final static boolean DISABLED = false;

    public final static String PROPERTY_DIRECTION = "direction";
    public final static String PROPERTY_START_VALUE = "startValue";
    /**
     * IOC edge codes: IOC_BOTH (3) equals IOC_POSITIVE | IOC_NEGATIVE (1 | 2).
     */
    public final static int IOC_NONE = 0;
    public final static int IOC_POSITIVE = 1;
    public final static int IOC_NEGATIVE = 2;
    public final static int IOC_BOTH = 3;

    public final static String PROPERTY_ANSEL = "analogState";
    public final static String PROPERTY_WPU = "direction";
    public final static String PROPERTY_IOC = "ioc";
    public final static String PROPERTY_CUSTOM_NAME = "customName";

    public String getPortName();

    public String getAnselName();

    public String getCustomName();

    public PinDirection getDirection();

    public String getIoDirection();

    /**
     * Returns true pin is digital, false otherwise (pin is analog)
     *
     * @return true pin is digital, false otherwise (pin is analog)
     */
    public boolean getIsDigital();

    public String getLatName();

    public String getName();

    /**
     * Returns the pin's names within the specified module
     *
     * @param module module for which the names are queried
     * @return names of the pin in the module
     */
    public String[] getNamesInModule(Module module);

    public String getNameInUsingModule();

    public String getPackageName();

    public String[] getPackageNames();

    public String getPinNumber(String packageName);

    public String getPinNumber();

    public String getStartValue();

    public boolean getStartingValue();

    public String getTrisName();

    public Module getUsingModule();

    public boolean getWpuEnable();

    public String getWpuEnabled();

    public String getWpuName();

    public boolean getHasLat();

    public boolean getHasPort();

    public boolean getHasTris();

    public boolean getHasWPU();

    public boolean getHasAnsel();

    public String getAnalogSFR();

    public int getAnalogSFRBitField();

    public boolean isAlso(String pattern);

    public boolean isAlsoManagerPin(String pattern);

    public String getRegisterSelectValue();

    public int getRegisterSelectValueInteger();

    public boolean isPowerPin();

    public boolean isPortPin();

    public boolean isExternalReference();

    public boolean isFree();

    public void setCustomName(String customName);

    /**
     * Takes DIGITAL or ANALOG, in the same sense getIsDigital reports.
     */
    public void setDigital(boolean isDigital);

    public void setDirection(PinDirection input);

    /**
     * Takes the HIGH or LOW booleans above.
     */
    public void setStartingValue(boolean startingValue);

    /**
     * Takes the ENABLED or DISABLED booleans above.
     */
    public void setWpuEnable(boolean wpu);

    public void setRegisterSelectValue(int value);

    public String getIOCName();

    public boolean hasIOC();

    public boolean hasIOCPositive();

    public boolean hasIOCNegative();

    /**
     * The edge argument uses the IOC_NONE to IOC_BOTH codes above.
     */
    public void setIOCEdge(int edge);

    public int getIOCEdge();

    // pps methods
    public String getPPSName();

    public boolean isPPS();

    public boolean isPPSInput();

    public boolean isPPSOutput();

    public int getPPSIndex();

    public boolean isPPSUsed();

    public List<String> getPPSRegisterNames();
    
    public boolean isLocked();
}
