/*
 * Configures one I2C peripheral instance, as master or slave, for a code-generation tool: it keeps
 * the user's settings in a DefaultModuleModel of named initializers, drives a master or slave
 * viewer, claims the SCL and SDA pins, and supplies C and header template paths. enableMode gives
 * the model a selected initializer, creates the viewer for the mode, registers with PCGManager and
 * requests pins, and cleanUp undoes these steps. Viewer events arrive in viewerChanged, which
 * validates divider, address and mask entries, writes a 0x display form and a decimal option into
 * the selected initializer, mirrors values into the model's global settings for the templates, and
 * redraws the viewer. Clock changes reported by PCGManager recompute the bus clock frequency.
 * Slave limits live in i2cMaxAddress and i2cMaxAddressMask, which setCurrentMaxValues reloads from
 * the selected initializer before each range check.
 */
package com.microchip.mplab.modules.mcc.modules.i2c.v2;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.text.DecimalFormat;
import java.util.Iterator;

/**
 * Listens to its own viewer through viewerChanged and to PCGManager once registered; module events
 * are accepted but ignored.
 */
public class I2cv2DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    /**
     * Aliases of device settings read and written through setOptionByAlias and getOptionByAlias;
     * the text enabled and an address-mode text containing 7 are the values tested below.
     */
    public static final String I2C_ENABLE_SELECT                            = "I2CEN";
    public static final String I2C_ADDRESS_MODE_SELECT                      = "A10M";
    public static final String I2C_SLEWRATE_SELECT                          = "DISSLW";
    public static final String I2C_CLOCKSTRETCH_SELECT                      = "STREN";
    public static final String I2C_MASTER_INTERRUPT_ENABLE                  = "MICI";
    public static final String I2C_SLAVE_INTERRUPT_ENABLE                   = "SICI";

    /**
     * These option aliases carry the decimal numbers the templates consume, while the matching
     * additional settings keep the 0x display text.
     */
    public static final String I2C_MASTER_BAUD_RATE                         = "I2CBRG";
    public static final String I2C_SLAVE_ADDRESS                            = "I2CADD";
    public static final String I2C_SLAVE_MASK                               = "AMSK";

    /**
     * Passed with the interrupt aliases and display names to addToIntSrcList in enableMode; master
     * and slave use the same function name.
     */
    public static final String I2C_MASTER_INTERRUPT_ENABLE_FUNCTION         = "Enable";
    public static final String I2C_MASTER_INTERRUPT_ENABLE_DISPLAY          = "Master Interrupt Enabled";

    public static final String I2C_SLAVE_INTERRUPT_ENABLE_FUNCTION          = "Enable";
    public static final String I2C_SLAVE_INTERRUPT_ENABLE_DISPLAY           = "Slave Interrupt Enabled";

    /**
     * Divider input accepted by viewerChanged runs from 2 to 511 inclusive; 2 is also the default
     * divider and the fallback when no divider text exists.
     */
    public static final int I2C_MAX_CLOCK_DIVIDER                           = 511;
    public static final int I2C_MIN_CLOCK_DIVIDER                           = 2;
    public static final int I2C_MAX_CLOCK_FREQUENCY                         = 1026000;
    public static final int I2C_MIN_CLOCK_FREQUENCY                         = 100000;

    /**
     * Upper limits are 0x3FF for 10-bit and 0x7F for 7-bit addressing; the minimum for both
     * address and mask is 0.
     */
    public static final int I2C_MAX_10BIT_SLAVE_ADRESS                      = 1023;
    public static final int I2C_MAX_7BIT_SLAVE_ADRESS                       = 127;
    public static final int I2C_MIN_SLAVE_ADRESS                            = 0;
    public static final int I2C_MAX_10BIT_SLAVE_ADRESS_MASK                 = 1023;
    public static final int I2C_MAX_7BIT_SLAVE_ADRESS_MASK                  = 127;
    public static final int I2C_MIN_SLAVE_ADRESS_MASK                       = 0;
    /**
     * Used as keys of additional settings, not as values. The two min labels share the text 0x0,
     * and the max labels and both max-value keys share 0x7f, so each group names one stored
     * setting and the last write to it wins; setCurrentMaxValues reads that shared 0x7f setting.
     */
    public static final String I2C_SLAVE_MIN_ADDRESS_LABEL_CHANGED          = "0x0";
    public static final String I2C_SLAVE_MAX_ADDRESS_LABEL_CHANGED          = "0x7f";
    public static final String I2C_SLAVE_MIN_MASK_LABEL_CHANGED             = "0x0";
    public static final String I2C_SLAVE_MAX_MASK_LABEL_CHANGED             = "0x7f";
    public static final String I2C_SLAVE_ADDRESS_MAX_VALUE_CHANGED          = "0x7f";
    public static final String I2C_SLAVE_ADDRESS_MASK_MAX_VALUE_CHANGED     = "0x7f";

    /**
     * Last frequency computed by calculateFrequencyValue; being static, it is shared by every
     * instance of this class, so a computation in another instance overwrites it.
     */
    public static float i2cClockFrequencyValue;

    /**
     * Only the viewer matching i2cMode is created, in enableMode; the other stays null.
     */
    private I2cv2DefaultModeViewerI2CMaster viewerI2CMaster;
    private I2cv2DefaultModeViewerI2CSlave viewerI2CSlave;
    /**
     * Holds the initializers and global settings; created in the constructor and recreated by
     * enableMode or reloadConfiguration if it is null.
     */
    private DefaultModuleModel model;

    /**
     * Mode names that i2cMode is compared with; any other name takes the else branch in
     * enableMode, cleanUp and the template getters, which act as slave, while getViewer returns
     * the master field.
     */
    public static String I2C_MODE_MASTER = "I2C Master";
    public static String I2C_MODE_SLAVE = "I2C Slave";
    private final String i2cMode;
    String instanceNumber;

    /**
     * Set after a successful generation and cleared on failure or on the next viewer change, so
     * edits made after generating put the module back on the generate list.
     */
    private boolean codeGenerated;

    //clock pin
    private final String I2C_CLOCK_PIN = "SCL";
    /**
     * Pins held by this module, set through setClockI2CPin or setDataI2CPin and released in
     * cleanUp; enableMode requests a pin only while its field is null.
     */
    private Pin clockI2CPin = null;
    /**
     * The SCL alert uses id 0 and the SDA alert id 1.
     */
    private final int ALERT_ID_NO_I2C_CLOCK_PIN = 0;
    private final String ALERT_MESSAGE_NO_I2C_CLOCK_PIN = "The SCL pin is not allocated to this module";

    //data pin
    private final String I2C_DATA_PIN = "SDA";
    private Pin dataI2CPin = null;
    private final int ALERT_ID_NO_I2C_DATA_PIN = 1;
    private final String ALERT_MESSAGE_NO_I2C_DATA_PIN = "The SDA pin is not allocated to this module";

    //alternate clock pin
    private final String I2C_ALTERNATE_CLOCK_PIN = "ASCL";
    /**
     * Uses id 0, the same id as the SCL alert.
     */
    private final int ALERT_ID_NO_I2C_ALTERNATE_CLOCK_PIN = 0;
    private final String ALERT_MESSAGE_NO_I2C_ALTERNATE_CLOCK_PIN = "The ASCL pin is not allocated to this module";

    //alternate data pin
    private final String I2C_ALTERNATE_DATA_PIN = "ASDA";
    /**
     * Also id 0, like the SCL and ASCL alerts, not the id 1 of the SDA alert.
     */
    private final int ALERT_ID_NO_I2C_ALTERNATE_DATA_PIN = 0;
    private final String ALERT_MESSAGE_NO_I2C_ALTERNATE_DATA_PIN = "The ASDA pin is not allocated to this module";

    /**
     * Current upper limits for slave address and mask; both start at 0 and are reloaded by
     * setCurrentMaxValues, which viewerChanged calls before every range check.
     */
    private long i2cMaxAddress;
    private long i2cMaxAddressMask;

    //Viewer events
    public static final String I2C_SLAVE_ADDRESS_CHANGED                    = "slaveAddressChanged";
    public static final String I2C_SLAVE_ADDRESS_MASK_CHANGED               = "slaveAddressMaskChanged";
    public static final String I2C_CLOCK_DIVIDER_CHANGED                    = "dividerChanged";
    public static final String I2C_CLOCK_FREQUENCY_CHANGED                  = "clockFrequencyChanged";


    /**
     * The mode name fixes i2cMode for the life of the object; the model starts without
     * initializers until enableMode or reloadConfiguration fills it.
     */
    public I2cv2DefaultMode(Module moduleBase, String mode) {
        super(moduleBase, mode);
        // get the instance number from the module name by removing the I2C from the module name
        // i.e. I2C1 to 1
        instanceNumber = moduleBase.getModuleName().replaceAll("I2C", "");

        i2cMode = mode;

        model = new DefaultModuleModel(this.i2cMode,
                    instanceNumber);
    }

    /**
     * Called when a pin is given to this module: a function name containing SCL or SDA is adopted,
     * renamed with the instance number, made a bidirectional digital line, and its missing-pin
     * alert is removed. Nothing happens in an unknown mode, and null is returned in every case.
     */
    public String pinAllocated(Pin pin) {

        // check the mode
        if (i2cMode.equals(I2C_MODE_MASTER) ||
            i2cMode.equals(I2C_MODE_SLAVE)) {
            //check the pin
            if (pin.getFunctionName().contains(I2C_CLOCK_PIN)) {
                // For instance 1 the pin is shown as SCL1.
                String i2cClockPinName = I2C_CLOCK_PIN + model.getInstanceNumber();
                setClockI2CPin(pin, i2cClockPinName);

                removeAlert(ALERT_ID_NO_I2C_CLOCK_PIN);
            }
            else if (pin.getFunctionName().contains(I2C_ALTERNATE_CLOCK_PIN)) {
                String i2cClockPinName = I2C_ALTERNATE_CLOCK_PIN + model.getInstanceNumber();
                setClockI2CPin(pin, i2cClockPinName);

                removeAlert(ALERT_ID_NO_I2C_CLOCK_PIN);
            }

            // A separate if, not else-if, so the data check runs whatever the clock check found.
            if (pin.getFunctionName().contains(I2C_DATA_PIN)) {
                String i2cDataPinName = I2C_DATA_PIN + model.getInstanceNumber();
                setDataI2CPin(pin, i2cDataPinName);

                removeAlert(ALERT_ID_NO_I2C_DATA_PIN);
            }
            else if (pin.getFunctionName().contains(I2C_ALTERNATE_DATA_PIN)) {
                String i2cClockPinName = I2C_ALTERNATE_DATA_PIN + model.getInstanceNumber();
                setClockI2CPin(pin, i2cClockPinName);

                removeAlert(ALERT_ID_NO_I2C_CLOCK_PIN);
            }
        }

        return null;
    }

    /**
     * Raises the alert matching the released pin's function; the stored pin fields keep their
     * references until cleanUp, so enableMode will not request a new pin while they are set.
     */
    public void pinDeallocated(Pin pin) {

        // check the mode
        if (i2cMode.equals(I2C_MODE_MASTER) ||
            i2cMode.equals(I2C_MODE_SLAVE)) {
            //check the pin
            if (pin.getFunctionName().contains(I2C_CLOCK_PIN)) {
                reportAlert(ALERT_ID_NO_I2C_CLOCK_PIN, ALERT_MESSAGE_NO_I2C_CLOCK_PIN);
            }
            else if (pin.getFunctionName().contains(I2C_ALTERNATE_CLOCK_PIN)) {
                reportAlert(ALERT_ID_NO_I2C_ALTERNATE_CLOCK_PIN, ALERT_MESSAGE_NO_I2C_ALTERNATE_CLOCK_PIN);
            }
            if (pin.getFunctionName().contains(I2C_DATA_PIN)) {
                reportAlert(ALERT_ID_NO_I2C_DATA_PIN, ALERT_MESSAGE_NO_I2C_DATA_PIN);
            }
            else if (pin.getFunctionName().contains(I2C_ALTERNATE_DATA_PIN)) {
                reportAlert(ALERT_ID_NO_I2C_ALTERNATE_DATA_PIN, ALERT_MESSAGE_NO_I2C_ALTERNATE_DATA_PIN);
            }
        }
    }

    /**
     * Adds an initializer built from the module data, selects it and fills mode defaults: master
     * gets divider 2 and its frequency, slave gets address and mask 0 with labels and limits for
     * the address mode.
     */
    private Initializer addNewInitializer(String name) {
        ModuleData moduleData = super.getModuleData();
        Initializer initializer = model.addNewInitializer(moduleData, name);
        // Selects the new initializer, the last in the list.
        model.setSelectedInitializer(model.getInitializers().size()-1);
        // The selection above matters: calculateFrequencyValue stores its result in the model's
        // selected initializer, not in this local one.
        if(i2cMode.equals(I2C_MODE_MASTER)) {
            initializer.setOptionByAlias(I2C_ENABLE_SELECT, "enabled");
            // set default baud rate
            initializer.setAdditionalSetting(I2C_CLOCK_DIVIDER_CHANGED, "0x" +  Integer.toString(I2C_MIN_CLOCK_DIVIDER).toUpperCase());
            // The display text is 0x2 and the option gets the decimal 2; for divider 2 both forms
            // read the same, while later edits store uppercase hex text and a decimal option.
            initializer.setOptionByAlias(I2C_MASTER_BAUD_RATE, Integer.toString(I2C_MIN_CLOCK_DIVIDER));
            // Reads back 0x2, parsed as hex 2.
            calculateFrequencyValue(initializer.getAdditionalSettingOption(I2C_CLOCK_DIVIDER_CHANGED));
        }
        else if (i2cMode.equals(I2C_MODE_SLAVE)){
            // Defaults are written twice, as 0x text for the viewer and as decimal options for the
            // templates; the global settings get the plain 0.
            initializer.setOptionByAlias(I2C_ENABLE_SELECT, "enabled");

            initializer.setAdditionalSetting(I2C_SLAVE_ADDRESS_CHANGED, "0x" + Integer.toString(I2C_MIN_SLAVE_ADRESS));
            initializer.setOptionByAlias(I2C_SLAVE_ADDRESS, Integer.toString(I2C_MIN_SLAVE_ADRESS));

            initializer.setAdditionalSetting(I2C_SLAVE_ADDRESS_MASK_CHANGED, "0x" +  Integer.toString(I2C_MIN_SLAVE_ADRESS_MASK));
            initializer.setOptionByAlias(I2C_SLAVE_MASK, Integer.toString(I2C_MIN_SLAVE_ADRESS_MASK));

            // Label texts for the slave range start as 0x0 and 0x7f, before the address mode is
            // checked below.
            initializer.setAdditionalSetting(I2C_SLAVE_MIN_ADDRESS_LABEL_CHANGED, "0x" + Integer.toHexString(I2C_MIN_SLAVE_ADRESS));
            initializer.setAdditionalSetting(I2C_SLAVE_MAX_ADDRESS_LABEL_CHANGED, "0x" + Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS));
            initializer.setAdditionalSetting(I2C_SLAVE_MIN_MASK_LABEL_CHANGED, "0x" + Integer.toHexString(I2C_MIN_SLAVE_ADRESS_MASK));
            initializer.setAdditionalSetting(I2C_SLAVE_MAX_MASK_LABEL_CHANGED, "0x" + Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS_MASK));

            model.setGlobalSetting("slaveAddress", Integer.toString(I2C_MIN_SLAVE_ADRESS));

            model.setGlobalSetting("slaveAddressMask", Integer.toString(I2C_MIN_SLAVE_ADRESS_MASK));

            // set defaults depending on address mode chosen
            String addressmode = initializer.getOptionByAlias(I2C_ADDRESS_MODE_SELECT);
            // Check which alternative has been selected
            if (addressmode.contains("7")) {

                // An address-mode text containing 7 selects 7-bit limits; any other text is
                // treated as 10-bit, giving 0x3ff.
                initializer.setAdditionalSetting(I2C_SLAVE_MAX_ADDRESS_LABEL_CHANGED, "0x" + Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS));
                initializer.setAdditionalSetting(I2C_SLAVE_ADDRESS_MAX_VALUE_CHANGED, "0x" + Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS));

            } else { //do 10 bit mode

                initializer.setAdditionalSetting(I2C_SLAVE_MAX_ADDRESS_LABEL_CHANGED, "0x" + Integer.toHexString(I2C_MAX_10BIT_SLAVE_ADRESS));
                initializer.setAdditionalSetting(I2C_SLAVE_ADDRESS_MAX_VALUE_CHANGED, "0x" + Integer.toHexString(I2C_MAX_10BIT_SLAVE_ADRESS));

            }
            // Loads i2cMaxAddress and i2cMaxAddressMask from the settings just written, e.g. 127
            // for both in 7-bit mode or 1023 for both in 10-bit mode.
            setCurrentMaxValues(initializer);

        }

        return initializer;

    }

    /**
     * Pushes the selected initializer's values to the viewer for the mode; that viewer must
     * already exist, so this is only usable after enableMode has created it.
     */
    private void displayCurrentInitializerSettings() {
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getInitializers().get(selectedInitializerIndex);

        if(i2cMode.equals(I2C_MODE_MASTER)) {
            // The frequency is passed as the raw Float.toString text stored by
            // calculateFrequencyValue, not the grouped Hz text kept in the global settings.
            viewerI2CMaster.displayCurrentInitializerSettings(selectedInitializerIndex,
                initializer.getOptionByAlias(I2C_ENABLE_SELECT),
                initializer.getOptionByAlias(I2C_ADDRESS_MODE_SELECT),
                initializer.getOptionByAlias(I2C_SLEWRATE_SELECT),
                initializer.getAdditionalSettingOption(I2C_CLOCK_DIVIDER_CHANGED),
                initializer.getAdditionalSettingOption(I2C_CLOCK_FREQUENCY_CHANGED));
        }
        else if(i2cMode.equals(I2C_MODE_SLAVE)) {
            // The max label and both max-value arguments read the same 0x7f key, so they show the
            // same text.
            viewerI2CSlave.displayCurrentInitializerSettings(selectedInitializerIndex,
                initializer.getOptionByAlias(I2C_ENABLE_SELECT),
                initializer.getOptionByAlias(I2C_SLEWRATE_SELECT),
                initializer.getOptionByAlias(I2C_CLOCKSTRETCH_SELECT),
                initializer.getOptionByAlias(I2C_ADDRESS_MODE_SELECT),
                initializer.getAdditionalSettingOption(I2C_SLAVE_ADDRESS_CHANGED),
                initializer.getAdditionalSettingOption(I2C_SLAVE_ADDRESS_MASK_CHANGED),
                initializer.getAdditionalSettingOption(I2C_SLAVE_MIN_ADDRESS_LABEL_CHANGED),
                initializer.getAdditionalSettingOption(I2C_SLAVE_MAX_ADDRESS_LABEL_CHANGED),
                initializer.getAdditionalSettingOption(I2C_SLAVE_MIN_MASK_LABEL_CHANGED),
                initializer.getAdditionalSettingOption(I2C_SLAVE_MAX_MASK_LABEL_CHANGED),
                initializer.getAdditionalSettingOption(I2C_SLAVE_ADDRESS_MAX_VALUE_CHANGED),
                initializer.getAdditionalSettingOption(I2C_SLAVE_ADDRESS_MASK_MAX_VALUE_CHANGED));
        }
    }

    /**
     * Returns the viewer built in enableMode; before that both fields are null, and an unknown
     * mode falls back to the master field.
     */
    public ModeContainer getViewer() {
        if(i2cMode.equals(I2C_MODE_MASTER)) {
            return viewerI2CMaster;
        }
        if(i2cMode.equals(I2C_MODE_SLAVE)) {
            return viewerI2CSlave;
        }
        return viewerI2CMaster;
    }


    /**
     * Prepares the mode for use: ensures a model with a selected initializer, builds and wires the
     * viewer, publishes global settings, registers for PCG events and claims default pins. It must
     * run before viewerChanged or displayCurrentInitializerSettings, which rely on the viewer and
     * the selected initializer.
     */
    public void enableMode() {

        ModuleData data = super.getModuleData();

        if (model == null) {
            model = new DefaultModuleModel(this.i2cMode,
                    instanceNumber);
        }
        // A fresh model gets one initializer named Initialize; a reloaded model keeps its
        // initializers and selects the first.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("Initialize");
        }
        else {
            model.setSelectedInitializer(0);
        }
        Initializer initializer = model.getSelectedInitializer();

        if(i2cMode.equals(I2C_MODE_MASTER)) {
            // The viewer receives the live initializer list and the address-mode setting from
            // module data, and this object listens for its events.
            viewerI2CMaster = new I2cv2DefaultModeViewerI2CMaster(model.getInitializers(),data.getSettingByAlias(I2C_ADDRESS_MODE_SELECT));
            viewerI2CMaster.setName(getModuleName());
            viewerI2CMaster.addViewerListener(this);

            // Recomputes the frequency from the stored divider so a reloaded configuration shows a
            // value for the present peripheral clock.
            calculateFrequencyValue(initializer.getAdditionalSettingOption(I2C_CLOCK_DIVIDER_CHANGED));

            // Add the interrupt to the list.
            addToIntSrcList(I2C_MASTER_INTERRUPT_ENABLE, I2C_MASTER_INTERRUPT_ENABLE_DISPLAY, I2C_MASTER_INTERRUPT_ENABLE_FUNCTION);
        }
        else {
            viewerI2CSlave = new I2cv2DefaultModeViewerI2CSlave(model.getInitializers(),data.getSettingByAlias(I2C_ADDRESS_MODE_SELECT));
            viewerI2CSlave.setName(getModuleName());
            viewerI2CSlave.addViewerListener(this);

            // set the clock stretching setting from the initializer
            String temp = initializer.getOptionByAlias(I2C_CLOCKSTRETCH_SELECT);
            // matches needs the whole text to be enabled, so only that exact value turns clock
            // stretching on.
            if (temp.matches("enabled")){
                model.setGlobalSetting("clockStretching", "true");
            }
            else{
                model.setGlobalSetting("clockStretching", "false");
            }

            //set the slave address from the initializer
            model.setGlobalSetting("slaveAddress", initializer.getAdditionalSettingOption(I2C_SLAVE_ADDRESS_CHANGED));

            //set the slave address mask from the initializer
            model.setGlobalSetting("slaveAddressMask", initializer.getAdditionalSettingOption(I2C_SLAVE_ADDRESS_MASK_CHANGED));

            //set the correct labelling for the slave addresses
            checkSlaveAddresses();

            // Add the interrupt to the list.
            addToIntSrcList(I2C_SLAVE_INTERRUPT_ENABLE, I2C_SLAVE_INTERRUPT_ENABLE_DISPLAY, I2C_SLAVE_INTERRUPT_ENABLE_FUNCTION);
        }

        // Runs only after the viewer above exists.
        displayCurrentInitializerSettings();
        PCGManager manager = PCGManager.getManager();
        // Registration lets pcgSettingChanged receive clock changes.
        manager.addPCGListener(this);

        Pin pin;
        // SCLn is claimed only while no clock pin is held; an available pin that is a PPS function
        // is neither requested nor alerted, and an unavailable one raises the missing-pin alert.
        if (clockI2CPin == null) {
            String clockPinName = I2C_CLOCK_PIN + model.getInstanceNumber();
            if(manager.isPinAvailable(clockPinName, moduleBase)) {
                if (!manager.isPPSFunction(clockPinName, moduleBase)) {
                    pin = manager.requestPin(clockPinName, moduleBase);
                    setClockI2CPin(pin, clockPinName);

                    removeAlert(ALERT_ID_NO_I2C_CLOCK_PIN);
                }
            } else {
                reportAlert(ALERT_ID_NO_I2C_CLOCK_PIN, ALERT_MESSAGE_NO_I2C_CLOCK_PIN);
            }
        }

        // Same sequence for SDAn, using alert id 1.
        if (dataI2CPin == null) {
            String dataPinName = I2C_DATA_PIN + model.getInstanceNumber();
            if(manager.isPinAvailable(dataPinName, moduleBase)) {
                if (!manager.isPPSFunction(dataPinName, moduleBase)) {
                    pin = manager.requestPin(dataPinName, moduleBase);
                    setDataI2CPin(pin, dataPinName);

                    removeAlert(ALERT_ID_NO_I2C_DATA_PIN);
                }
            } else {
                reportAlert(ALERT_ID_NO_I2C_DATA_PIN, ALERT_MESSAGE_NO_I2C_DATA_PIN);
            }
        }
    }

    /**
     * Registers with PCGManager again, puts the module on the generate list and asks for focus.
     */
    public void additionalActions() {
        PCGManager manager = PCGManager.getManager();
        manager.addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    /**
     * Reverses enableMode: detaches and disposes the viewer, cleans the model, releases both pins,
     * unregisters, and removes the generate entry and interrupts. The model field is not set to
     * null.
     */
    public void cleanUp() {
        if(i2cMode.equals(I2C_MODE_MASTER)) {
            if (viewerI2CMaster != null) {
                viewerI2CMaster.removeViewerListener(this);
                viewerI2CMaster.cleanUp();
            }
        }
        else {
            if (viewerI2CSlave != null) {
                viewerI2CSlave.removeViewerListener(this);
                viewerI2CSlave.cleanUp();
            }
        }
        if (model != null) {
            model.cleanUp();
        }

        PCGManager manager = PCGManager.getManager();
        // release all Pins the i2c was using
        if (dataI2CPin != null) {
            manager.releasePin(dataI2CPin);
            // Nulling lets a later enableMode request the pin again.
            dataI2CPin = null;
        }
        if (clockI2CPin != null) {
            manager.releasePin(clockI2CPin);
            clockI2CPin = null;
        }

        manager.removePCGListener(this);
        removeFromGenerateList();
        removeAllInterrupts();
    }

    /**
     * Saves the model's initializers with the pin property set to auto.
     */
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.setSaveProperty("mcc.save.pin",
                               "auto");
        return retVal;
    }

    public String getConfigurationDescription() {
        return getModeName();
    }

    /**
     * After success the module leaves the generate list until viewerChanged sees a change and
     * queues it again.
     */
    public void codeGenerationSuccessful() {
        // Remove from list;
        removeFromGenerateList();
        codeGenerated = true;
    }

    /**
     * On failure the module stays queued and codeGenerated stays false, so viewerChanged does not
     * add it a second time.
     */
    public void codeGenerationFailed() {
        // Keep on list;
        addToGenerateList();
        codeGenerated = false;
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /**
     * Rebuilds initializers from saved data, each against the current module data, adding them to
     * whatever the model already holds. Selection and slave global settings are left to
     * enableMode; null is returned.
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        if (model == null) {
            model = new DefaultModuleModel(this.i2cMode,
                    instanceNumber);
        }
        Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers =
                data.getInitializersIterator();
        while(reloadedInitializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer reloadedInitializer =
                    reloadedInitializers.next();

            ModuleData moduleData = super.getModuleData();
            model.addReloadedInitializer(moduleData, reloadedInitializer);
        }
        return null;
    }

    /**
     * The template path is chosen by mode; any mode other than master uses the slave templates.
     */
    public String getCTemplate() {
        if (i2cMode.equals(I2C_MODE_MASTER)) {
            return "/com/microchip/mplab/modules/mcc/modules/i2c/v2/templates/master_template_c.c";
        }
        return "/com/microchip/mplab/modules/mcc/modules/i2c/v2/templates/slave_template_c.c";
    }

    public String getHTemplate() {
        if (i2cMode.equals(I2C_MODE_MASTER)) {
            return "/com/microchip/mplab/modules/mcc/modules/i2c/v2/templates/master_template_h.h";
        }
        return "/com/microchip/mplab/modules/mcc/modules/i2c/v2/templates/slave_template_h.h";
    }

    /**
     * Only events raised by PCGManager are handled; others are ignored.
     */
    public void pcgSettingChanged(PCGEvent evt) {
        Object source = evt.getSource();

        if (source instanceof PCGManager) {
            pcgManagerActionPerformed(evt);
        }
    }

    /**
     * Action events manage initializers, and setting events are validated per mode and stored in
     * the selected initializer. Unparsable text redraws the stored values and returns early,
     * skipping the regenerate step; numbers out of range are dropped silently but still reach the
     * regenerate step and the final redraw.
     */
    public void viewerChanged(ViewerEvent ve) {
        // Taken before any change, so every write below goes to the initializer selected when the
        // event arrived.
        Initializer initializer = model.getSelectedInitializer();
        String property = ve.getProperty().toString();
        String type = ve.getType();
        if (type.equals("action")) {
            viewerAction(ve);
        }
        else if (type.equals("setting")) {
            if(i2cMode.equals(I2C_MODE_MASTER)) {
                if(property.equals(I2C_CLOCK_DIVIDER_CHANGED)) {
                     long baud;
                     String baudValue;
                     // Accepts 0x-prefixed hex or plain decimal; 0x27 and 39 both give divider 39.
                     if (ve.getValue().toString().startsWith("0x")) {
                         try{
                             baudValue = Long.toString(Long.parseLong(ve.getValue().toString().substring(2), 16));
                         } catch (NumberFormatException ex) {
                             // rewrite the current value
                             displayCurrentInitializerSettings();
                             return;
                         }

                     }
                     else {
                         try{
                             baudValue = Long.toString(Long.parseLong(ve.getValue().toString(), 10));
                         } catch (NumberFormatException ex) {
                             // rewrite the current value
                             displayCurrentInitializerSettings();
                             return;
                         }
                     }
                     // A divider such as 1 or 600 is rejected and nothing is stored; the final
                     // redraw puts the previous text back.
                     baud = Long.parseLong(baudValue);
                     if (baud >= I2C_MIN_CLOCK_DIVIDER && baud <= I2C_MAX_CLOCK_DIVIDER) {
                        // The frequency is computed from the decimal text before the stored
                        // divider text changes.
                        calculateFrequencyValue(baudValue);

                        // convert the new divider value to hex for the user
                        baudValue = Long.toHexString(baud).toUpperCase();
                        // For 39 the display text becomes 0x27 and the option 39.
                        initializer.setAdditionalSetting(I2C_CLOCK_DIVIDER_CHANGED, "0x" + baudValue);
                        // set the actual decimal value for the code generation
                        initializer.setOptionByAlias(I2C_MASTER_BAUD_RATE, Long.toString(baud));
                    }
                } else {
                    // Other master settings are stored as given, without checks.
                    model.updateSelectedInitializer(property, ve.getValue().toString());
                }
            }
            else if(i2cMode.equals(I2C_MODE_SLAVE)) {
                if(property.equals(I2C_SLAVE_ADDRESS_CHANGED)) {

                    // the user may modify the values so check that they have not gone below the min or above the max
                    // the min is set using the min labels, max address may be impacted by address type and max mask
                    // these will have already been set, depending on user selection of a single event is received for
                    // them, but if select of other options happen as well then are not guaranteed to have already
                    // been set. So make to setCurrentMaxValues to ensure these are set
                    setCurrentMaxValues(initializer);
                    long slaveaddress;
                    // check that the value is a hex value
                    if (ve.getValue().toString().contains("0x")) {
                        try{
                            slaveaddress = Long.parseLong(ve.getValue().toString().substring(2), 16);
                        } catch (NumberFormatException ex) {
                            // rewrite the current value
                            displayCurrentInitializerSettings();
                            return;
                        }
                    } else {
                        try{
                            // Without a prefix the text is still read as hex, so entering 10 gives
                            // 16, shown as 0x10.
                            slaveaddress = Long.parseLong(ve.getValue().toString(), 16);
                        } catch (NumberFormatException ex) {
                            // rewrite the current value
                            displayCurrentInitializerSettings();
                            return;
                        }
                    }
                    // In 7-bit mode 0x80 exceeds 127 and is ignored; text such as -1 parses but
                    // fails the lower bound.
                    if (slaveaddress >= I2C_MIN_SLAVE_ADRESS && slaveaddress <= i2cMaxAddress) {
                        // set the user set value
                        String slaveAddressText = Long.toHexString(slaveaddress).toUpperCase();
                        initializer.setAdditionalSetting(I2C_SLAVE_ADDRESS_CHANGED, "0x" + slaveAddressText);

                        //set the data model for use by the templates
                        initializer.setOptionByAlias(I2C_SLAVE_ADDRESS, Long.toString(slaveaddress));
                        // The global copy keeps the 0x text while the option holds the decimal
                        // form, e.g. 0x50 and 80.
                        model.setGlobalSetting("slaveAddress", "0x"+ slaveAddressText);
                    }

                } else if (property.equals(I2C_SLAVE_ADDRESS_MASK_CHANGED)) {
                    // Mask handling mirrors the address: limits refreshed, hex read with or
                    // without 0x, accepted from 0 to i2cMaxAddressMask.
                    setCurrentMaxValues(initializer);
                    long slaveaddressmask;
                    // check the user entered a hex value
                    if (ve.getValue().toString().contains("0x")) {
                        try{
                            slaveaddressmask = Long.parseLong(ve.getValue().toString().substring(2), 16);
                        } catch (NumberFormatException ex) {
                            // rewrite the current value
                            displayCurrentInitializerSettings();
                            return;
                        }
                    } else {
                        try{
                            // As with the address, 10 without a prefix means 16.
                            slaveaddressmask = Long.parseLong(ve.getValue().toString(), 16);
                        } catch (NumberFormatException ex) {
                            // rewrite the current value
                            displayCurrentInitializerSettings();
                            return;
                        }
                    }
                    if (slaveaddressmask >= I2C_MIN_SLAVE_ADRESS_MASK && slaveaddressmask <= i2cMaxAddressMask) {
                        //set the user set value
                        String slaveaddressmaskText = Long.toHexString(slaveaddressmask).toUpperCase();
                        initializer.setAdditionalSetting(I2C_SLAVE_ADDRESS_MASK_CHANGED, "0x" + slaveaddressmaskText);

                        //set the data model for use by the templates
                        initializer.setOptionByAlias(I2C_SLAVE_MASK, Long.toString(slaveaddressmask));
                        model.setGlobalSetting("slaveAddressMask", "0x"+ slaveaddressmaskText);
                    }
                } else {
                    // Any other slave setting, such as an address-mode switch, may change the
                    // limits. So the new value is stored, labels and limits are refreshed, and
                    // then the stored address and mask are clamped down to the new maximum.
                    model.updateSelectedInitializer(property, ve.getValue().toString());
                    setCurrentMaxValues(initializer);
                    // this is for other element changes, in a lot of cases won't require any specific actions
                    // it might change the address mode, in which case may have to adjust any values
                    // entered so that they are valid, e.g. limit to 7 bith value if switching to 7 bit

                    String temp;
                    // Rewrites labels and the shared max setting for the current address mode and
                    // reloads the limits, so the clamps below use the new maximum.
                    checkSlaveAddresses();

                    // make sure that the current values are within max for address type chosen
                    // get current slave value and check it for the max
                    temp = initializer.getAdditionalSettingOption(I2C_SLAVE_ADDRESS_CHANGED);
                    // Relies on the stored text having a two-character prefix, as every value this
                    // class writes does.
                    long currentValue = Long.parseLong(temp.substring(2),16);
                    // E.g. address 0x200 in 10-bit mode, switched to 7-bit: the limit drops to
                    // 127, so the address becomes 0x7f and the option 127.
                    if (currentValue > i2cMaxAddress) {
                        // get the max in string to save for user, the datamodel works off values for generation
                        String newValueText = Long.toHexString(i2cMaxAddress);
                        initializer.setAdditionalSetting(I2C_SLAVE_ADDRESS_CHANGED, "0x" + newValueText);

                        //set the data model for use by the templates
                        initializer.setOptionByAlias(I2C_SLAVE_ADDRESS, Long.toString(i2cMaxAddress));
                        model.setGlobalSetting("slaveAddress", "0x"+ newValueText);
                    }

                    // now check slave address mask
                    temp = initializer.getAdditionalSettingOption(I2C_SLAVE_ADDRESS_MASK_CHANGED);
                    currentValue = Long.parseLong(temp.substring(2),16);
                    // The mask clamps the same way; its limit comes from the same setting as the
                    // address limit, so both drop to 127 together.
                    if (currentValue > i2cMaxAddressMask) {
                        // get the max in string to save for user, the datamodel works off values for generation
                        String newValueText = Long.toHexString(i2cMaxAddressMask);
                        initializer.setAdditionalSetting(I2C_SLAVE_ADDRESS_MASK_CHANGED, "0x" + newValueText);

                        //set the data model for use by the templates
                        initializer.setOptionByAlias(I2C_SLAVE_MASK, Long.toString(i2cMaxAddressMask));
                        model.setGlobalSetting("slaveAddressMask", "0x"+ newValueText);
                    }

                    // check clockstretching checkbox, set the data model accordingly
                    temp = initializer.getOptionByAlias(I2C_CLOCKSTRETCH_SELECT);
                    // Clock stretching is re-read here because this branch handles any other slave
                    // setting and cannot tell which one changed.
                    if (temp.matches("enabled")){
                        model.setGlobalSetting("clockStretching", "true");
                    }
                    else{
                        model.setGlobalSetting("clockStretching", "false");
                    }
                    // Redraws so clamped values show at once; the final redraw below runs as well.
                    displayCurrentInitializerSettings();
                }
            }
        }

        // Any handled event after a successful generation, other than switching initializers,
        // queues the module for regeneration; out-of-range values pass here too.
        if (codeGenerated && !property.equals("initializerChanged")) {
            codeGenerated = false;
            addToGenerateList();
        }

        // Runs for every event that did not return early, restoring the viewer's text when a value
        // was rejected.
        displayCurrentInitializerSettings();
    }

    /**
     * Sets the min and max label texts and the max-value settings for the selected initializer's
     * address mode, then reloads the limits; a mode text containing 7 gives 0x7f, any other gives
     * 0x3ff.
     */
    private void checkSlaveAddresses() {
        Initializer initializer = model.getSelectedInitializer();

        String addressmode = initializer.getOptionByAlias(I2C_ADDRESS_MODE_SELECT);
        // Check which alternative has been selected
        if (addressmode.contains("7")) {
            // change the labels to be the 7 bit equivalents
            initializer.setAdditionalSetting(I2C_SLAVE_MIN_ADDRESS_LABEL_CHANGED, "0x" + Integer.toHexString(I2C_MIN_SLAVE_ADRESS));
            initializer.setAdditionalSetting(I2C_SLAVE_MAX_ADDRESS_LABEL_CHANGED, "0x" + Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS));

            initializer.setAdditionalSetting(I2C_SLAVE_MIN_MASK_LABEL_CHANGED, "0x" + Integer.toHexString(I2C_MIN_SLAVE_ADRESS_MASK));
            initializer.setAdditionalSetting(I2C_SLAVE_MAX_MASK_LABEL_CHANGED, "0x" + Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS));

            // Both max-value settings share the 0x7f key with the max labels, so after this block
            // that one setting holds 0x7f here, or 0x3ff in the 10-bit branch.
            initializer.setAdditionalSetting(I2C_SLAVE_ADDRESS_MAX_VALUE_CHANGED, "0x" + Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS_MASK));
            initializer.setAdditionalSetting(I2C_SLAVE_ADDRESS_MASK_MAX_VALUE_CHANGED, "0x" + Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS_MASK));
        } else { //do 10 bit mode
            // change the labels to be the 10 bit equivalents
            initializer.setAdditionalSetting(I2C_SLAVE_MIN_ADDRESS_LABEL_CHANGED, "0x" + Integer.toHexString(I2C_MIN_SLAVE_ADRESS));
            initializer.setAdditionalSetting(I2C_SLAVE_MAX_ADDRESS_LABEL_CHANGED, "0x" + Integer.toHexString(I2C_MAX_10BIT_SLAVE_ADRESS));

            initializer.setAdditionalSetting(I2C_SLAVE_MIN_MASK_LABEL_CHANGED, "0x" + Integer.toHexString(I2C_MIN_SLAVE_ADRESS_MASK));
            initializer.setAdditionalSetting(I2C_SLAVE_MAX_MASK_LABEL_CHANGED, "0x" + Integer.toHexString(I2C_MAX_10BIT_SLAVE_ADRESS));

            initializer.setAdditionalSetting(I2C_SLAVE_ADDRESS_MAX_VALUE_CHANGED, "0x" + Integer.toHexString(I2C_MAX_10BIT_SLAVE_ADRESS_MASK));
            initializer.setAdditionalSetting(I2C_SLAVE_ADDRESS_MASK_MAX_VALUE_CHANGED, "0x" + Integer.toHexString(I2C_MAX_10BIT_SLAVE_ADRESS_MASK));

        }

        setCurrentMaxValues(initializer);
    }


    /**
     * Computes the bus clock from the peripheral clock and a divider given as 0x hex or decimal
     * text, then stores it in the static field, in the baudRateFrequency global as grouped Hz
     * text, and in the selected initializer as raw float text.
     */
    private void calculateFrequencyValue(String baudrate) {
        float freq = PCGManager.getManager().getPeripheralClockFrequency();
        // Null divider text falls back to 2, the minimum divider; non-numeric text throws
        // NumberFormatException, which is not caught here.
        long baud = 2;
        if (baudrate != null) {
            if(baudrate.startsWith("0x")) {
                baud = Long.parseLong(baudrate.substring(2), 16);
            }
             else {
                baud = Long.parseLong(baudrate);
            }
        }
        // E.g. an 8,000,000 Hz peripheral clock and divider 39 give 8e6 / (39 + 0.8 + 1) = 8e6 /
        // 40.8, about 196,078 Hz; a zero peripheral clock gives 0.
        i2cClockFrequencyValue = freq/(baud + (freq/10000000.00f) + 1);

        String frequencyValue = Float.toString(i2cClockFrequencyValue);

        Initializer initializer = model.getSelectedInitializer();

        // Rounds to whole hertz with thousands grouping, so 196078.43 becomes 196,078; the
        // grouping character follows the default locale.
        DecimalFormat formatter = new DecimalFormat("#,###");
        String ClockFreqStringValue
            = formatter.format(i2cClockFrequencyValue);
        String dispFreq =  ClockFreqStringValue + " Hz";
        model.setGlobalSetting("baudRateFrequency", dispFreq);
        // save the calculated clock frequency in the initializer
        initializer.setAdditionalSetting(I2C_CLOCK_FREQUENCY_CHANGED, frequencyValue);
    }


     /**
      * Handles add, remove, select, rename and comment actions, all on the model's selected
      * initializer; unknown action names are ignored.
      */
     private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();

        if (property.equals("addInitializer")) {
            // A unique name based on initializerNew is chosen against the current list;
            // addNewInitializer then selects the new entry and fills mode defaults.
            addNewInitializer(Initializer.getInitializerUniqueName(
                    "initializerNew",
                    model.getInitializers()));
        }
        else if (property.equals("removeInit")) {
            model.removeSelectedInitializer();
        }
        else if (property.equals("initializerChanged")) {
            // The event value must be an Integer index, or the cast throws.
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
        }
        else if (property.equals("initializerNameChanged")) {
            model.setSelectedInitializerName(ve.getValue().toString());
        }
        else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }

    /**
     * Handles events from Modules.
     * @param me - event to respond to.
     */
    public void moduleChanged(ModuleEvent me) {
    }


    /**
     * Stores the pin and makes it a bidirectional digital line with the given display name; the
     * pin must not be null.
     */
    private void setClockI2CPin(Pin pin, String name) {

        clockI2CPin = pin;
        clockI2CPin.setCustomName(name);
        clockI2CPin.setDirection(Pin.BIDIRECTIONAL);
        clockI2CPin.setDigital(true);
    }

    /**
     * Same setup for the data line.
     */
    private void setDataI2CPin(Pin pin, String name) {

        dataI2CPin = pin;
        dataI2CPin.setCustomName(name);
        dataI2CPin.setDirection(Pin.BIDIRECTIONAL);
        dataI2CPin.setDigital(true);
    }


    // private methods /////////////////////////////////////////////////////////

    private void pcgManagerActionPerformed(PCGEvent evt) {
        String eventType = evt.getEventType();
        // Only clockChanged is handled: the selected initializer's stored divider is used to
        // recompute the frequency, and the viewer is redrawn.
        if(eventType.equals("clockChanged")) {

            Initializer initializer = model.getSelectedInitializer();
            calculateFrequencyValue(initializer.getAdditionalSettingOption(I2C_CLOCK_DIVIDER_CHANGED));

            // refresh the viewer with the new frequency
            displayCurrentInitializerSettings();
        }
    }

    /**
     * Loads both limits from the setting keyed by the text 0x7f, the key shared by the max label
     * and max-value constants; a value starting with 0x is read as hex, otherwise as decimal. A
     * missing setting leaves a limit as it was, 0 before the first load.
     */
    private void setCurrentMaxValues(Initializer initializer) {

        String temp = initializer.getAdditionalSettingOption("0x7f");
        if (temp != null) {
            if(temp.startsWith("0x")) {
                i2cMaxAddress = Long.parseLong(temp.substring(2), 16);

            }
            else {
                i2cMaxAddress = Long.parseLong(temp);
            }
        }

        // Same key as above, so the mask limit ends up equal to the address limit, e.g. 1023 for
        // both in 10-bit mode.
        temp = initializer.getAdditionalSettingOption("0x7f");
        if (temp != null) {
            if(temp.startsWith("0x")) {
                i2cMaxAddressMask = Long.parseLong(temp.substring(2), 16);

            }
            else {
                i2cMaxAddressMask = Long.parseLong(temp);
            }
        }
    }

}
