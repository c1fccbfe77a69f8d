package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.Module;

import java.util.List;

/**
 * Interface <code>Pin</code> is used as common interface for all PIC pin representations
 * in Pin Manager.
 *
 */
public interface Pin {
    PinDirection INPUT = PinDirection.INPUT;
    PinDirection OUTPUT = PinDirection.OUTPUT;
    PinDirection BIDIRECTIONAL = PinDirection.BIDIRECTIONAL;
    PinDirection BIDIRECTIONAL_OUTPUT = PinDirection.BIDIRECTIONAL_OUTPUT;

    /**
     * HIGH and LOW, DIGITAL and ANALOG, and ENABLED and DISABLED are boolean aliases for true and
     * false, for readable calls to the setters.
     */
    boolean HIGH = true;
    boolean LOW = false;

    boolean DIGITAL = true;
    boolean ANALOG = false;

    boolean ENABLED = true;
    boolean DISABLED = false;

    /**
     * IOC values are bit flags: IOC_BOTH (3) is IOC_POSITIVE (1) plus IOC_NEGATIVE (2), and
     * IOC_EDGELESS (4) is a separate bit.
     */
    int IOC_NONE = 0;
    int IOC_POSITIVE = 1;
    int IOC_NEGATIVE = 2;
    int IOC_EDGELESS = 4;
    int IOC_BOTH = 3;

    String PROPERTY_DIRECTION = "direction";
    String PROPERTY_START_VALUE = "startValue";
    String PROPERTY_ANSEL = "analogState";
    /**
     * This holds the same string as PROPERTY_DIRECTION, so the two keys cannot be told apart by
     * value.
     */
    String PROPERTY_WPU = "direction";
    String PROPERTY_IOC = "ioc";
    String PROPERTY_CUSTOM_NAME = "customName";

    String getPortName();

    String getAnselName();

    /**
     * @return custom name used within all modules.
     *         If custom name is <code>null</code> returns value of <code>getName()</code> method
     *
     * @see getName()
     */
    String getCustomName();

    PinDirection getDirection();
    String getDirectionString();

    boolean isSetAsDigital();

    /**
     * @return name of LAT register
     */
    String getLatName();

    /**
     * @return full name of I/O (R00, RB01, etc.)
     */
    String getName();

    /**
     * @param module scope in which we are looking for this pin
     * @return array of pin names in a specified module
     */
    String[] getNamesInModule(Module module);

    /**
     * @return function name located on the pin
     *
     * Functions are specific and defined to be used on one pin only and can not be
     * moved to other pins according to DataSheet.
     *
     * It ment to be used by modules instead of static string such as RX1, TX1, SS2, etc.
     *
     * Special cases are PPS inputs/outputs which use Alias names as FunctionName. Alias names
     * are dynamically adjusted to current state of PPS unit and functions such
     * as RPOR/RPINR 0-13, etc. (these functions are not used in this case)
     */
    String getFunctionName();

    /**
     * @return all possible names of this pin in provided packages
     */
    String[] getPackageNames();

    /**
     * @param packageName package name into which we are checking
     *
     * @return pin number according to specified package name
     */
    String getPinNumber(String packageName);

    /**
     * @return pin number according to currently selected package name
     */
    String getPinNumber();

    /**
     *
     * @return name of the currently selected package
     */
    String getPackageName();

    /**
     * @return starting value of the pin
     */
    boolean getStartingValue();
    String getStartingValueString();


    /**
     * @return TRIS register name
     *
     * @throws UnsupportedOperationException if pin don't support Direction
     */
    String getTrisName();

    Module getUsingModule();

    boolean isWpuEnabled();
    String isWpuEnabledString();

    /**
     * @return WPU register name
     *
     * @throws UnsupportedOperationException if pin don't support WPU
     */
    String getWpuName();

    boolean getHasLat();

    boolean getHasPort();

    boolean getHasTris();

    boolean getHasWPU();

    boolean hasWpu();

    boolean getHasAnsel();

    String getAnalogSFR();

    /**
     * @return bit field in analog SFR
     */
    int getAnalogSFRBitField();

    /**
     * @param name1 name of the pin to be checked
     * @return true if pin aliases contains name1 and they have the same GPIO function
     */
    boolean isAlso(String name1);

    /**
     * This method checks is <code>this</code> instance used in PinManager is functionally
     * the same
     * as the <code>name1</code> pin argument provided.
     *
     * @param name1 name of the pin to be checked
     * @return true if pin aliases contains name1 and all the properties of those pins
     * defined in pin manager are the same
     */
    boolean isAlsoManagerPin(String name1);

    String getRegisterSelectValue();

    int getRegisterSelectValueInteger();

    boolean isPowerPin();
    boolean isPortPin();
    boolean isExternalReference();
    boolean isFree();

    void setCustomName(String newName);
    void setDigital(boolean value);
    void setDirection(PinDirection direction);
    void setStartingValue(boolean value);
    void enableWpu(boolean enable);
    void setRegisterSelectValue(int value);

    /**
     * @return name of IOC settings register (CNPEN, CNNEN, CNEN, etc.)
     */
    String getIOCName();

    boolean hasIOC();
    boolean hasIOCEdgeless();
    boolean hasIOCPositive();
    boolean hasIOCNegative();

    /**
     * Takes one of the IOC_ constants, or a combination of their bits.
     */
    void setIOCEdge(int ioc);
    int getIOCEdge();

    String getPPSName();

    boolean isPPS();

    boolean isPPSInput();

    boolean isPPSOutput();

    /**
     * @return index into PPS register
     */
    int getPPSIndex();

    boolean isPPSUsed();

    List<String> getPPSRegisterNames();
    boolean isLocked();

    public enum PinDirection {
        INPUT,
        OUTPUT,
        BIDIRECTIONAL,
        BIDIRECTIONAL_OUTPUT;

        /**
         * Null or any string not recognised gives INPUT. The literal "false" maps to OUTPUT, and
         * the other names must match the constant names exactly, with case.
         */
        static PinDirection getPinDirection(final String s) {
            PinDirection ret = INPUT;
            if (s != null) {
                if (s.equals("false")) {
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
}
