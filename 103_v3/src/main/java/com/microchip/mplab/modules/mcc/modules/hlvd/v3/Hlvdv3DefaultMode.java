package com.microchip.mplab.modules.mcc.modules.hlvd.v3;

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

import java.util.Iterator;

/**
 * High/Low voltage detect configuration mode. This allows the user to 
 * configure the hlvd module by enabling the module and setting the detection level.
 * 
 */
public class Hlvdv3DefaultMode extends ModuleMode implements
        ViewerEventListener, ModuleEventListener {

    private Hlvdv3DefaultModeViewer viewer;
    /**
     * The regex character class [aA-zZ] spans the ASCII range A to z plus 'a' and 'Z', so letters
     * and the punctuation between 'Z' and 'a' are stripped, leaving the digits of the module name
     * as the model's instance tag.
     */
    private DefaultModuleModel model = new DefaultModuleModel("Default", getModuleName().replaceAll("[aA-zZ]", ""));
    private boolean codeGenerated;
    /* Register Settings */
    public static final String SETTING_HLVD_ENABLE = "HLVDEN";
    public static final String SETTING_HLVD_MAGNITUDE = "VDIR";
    public static final String OPTION_HLVD_MAGNITUDE_EXCEEDS = "Exceeds Trip Point";
    public static final String OPTION_HLVD_MAGNITUDE_FALLS = "Falls Below Trip Point";
    public static final String SETTING_HLVD_LEVEL = "HLVDL";
    public static final String INTERRUPT_DESCRIPTION = "High/Low Voltage Detection";
    public static final String INTERRUPT_NAME = "HLVDI";
    private Pin pinHLVDIN;
    
    private static final int ALERT_ID_NO_HLVDIN_PIN = 0;
    private static final String ALERT_MESSAGE_NO_HLVDIN_PIN = "The HLVD input pin is not assigned to the HLVD module";

    public Hlvdv3DefaultMode(Module moduleBase) {
        super(moduleBase, "High-Low Voltage Detection");
    }

    /**
     * Sets the HLVDIN pin to start at false so that the pin doesn't detect
     * voltages when disabled.
     * 
     * @param pin The pin to be allocated
     * @return null to signal not to host a message
     */
    public String pinAllocated(Pin pin) {
        final String pinName = "HLVDIN";
        // HLVDIN is checked first because any name containing "HLVDIN" also contains "LVDIN";
        // reversing the tests would label an HLVDIN pin as LVDIN.
        if (pin.getFunctionName().contains(pinName)) {
            setHLVDINPin(pin, pinName);
            removeAlert(ALERT_ID_NO_HLVDIN_PIN);
        } else if (pin.getFunctionName().contains("LVDIN")) {
            setHLVDINPin(pin, "LVDIN");
            removeAlert(ALERT_ID_NO_HLVDIN_PIN);
        }
        // Returning null means no message is shown for this allocation.
        return null;
    }
    /**
     * Post a warning if the pin used by the HLVD module has been released
     * and the HLVD module is still in use.
     * 
     * @param pin The pin which has been deallocated
     */
    public void pinDeallocated(Pin pin) {
        // Only the pin this mode holds triggers the alert; other released pins are ignored.
        if (pin.equals(pinHLVDIN)) {
            reportAlert(ALERT_ID_NO_HLVDIN_PIN,  ALERT_MESSAGE_NO_HLVDIN_PIN);
            // Clearing the field lets a later switch to the external level request a pin again.
            pinHLVDIN = null;
        }
    }

    private Initializer addNewInitializer(String name) {
        ModuleData moduleData = super.getModuleData();
        Initializer initializer = model.addNewInitializer(moduleData, name);

        // Request hlvd pin.
        if (initializer.getOptionByAlias(SETTING_HLVD_LEVEL).equals("external") && pinHLVDIN == null) {
            String pinName = "HLVDIN";
            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setHLVDINPin(pin, pinName);
            } else {
                pinName = "LVDIN";
                if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                    Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                    setHLVDINPin(pin, pinName);
                } else {
                    reportAlert(ALERT_ID_NO_HLVDIN_PIN,  ALERT_MESSAGE_NO_HLVDIN_PIN);
                }
            }
        }
        return initializer;
    }

    private void displayCurrentInitializerSettings() {
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer init = model.getSelectedInitializer();
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex,
                init.getOptionByAlias(SETTING_HLVD_ENABLE),
                init.getOptionByAlias(SETTING_HLVD_LEVEL),
                init.getOptionByAlias(SETTING_HLVD_MAGNITUDE));
    }


    /**
     * This gets the viewer when the mode is selected
     *
     * @return The viewer object
     */
    public ModeContainer getViewer() {
        return viewer;
    }
    /**
     * Creates the viewer and shows the selected initializer's settings.
     * */
    public void enableMode() {
        // At least one initializer must exist before index 0 is selected and displayed; an empty
        // model would otherwise have nothing to select.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("initializerDefault");
        }
        model.setSelectedInitializer(0);
        
        // The viewer is rebuilt on each enable, so listeners from earlier viewers are dropped in
        // cleanUp.
        viewer = new Hlvdv3DefaultModeViewer(
                                model.getInitializers(), 
                                super.getModuleData().getSettingByAlias(SETTING_HLVD_LEVEL));
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);
        viewer.setHLVDInterrupt(model.getUseInterrupt());
        displayCurrentInitializerSettings();
    }
    /**
     * Called after the mode is enabled. Adds listeners and force the mode
     * to be in focus.
     */
    public void additionalActions() {
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }
    /**
     * Called after the mode is disabled. It removes all of the modules main
     *  interrupts and listeners, and completely cleans up the viewer and model.
     */
    public void cleanUp() {
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();
        // Interrupt sources added through viewerSetting are removed here so they do not outlast
        // the mode.
        removeAllInterrupts();
     
        // The viewer may be null if the mode was cleaned up without having been enabled.
        if (viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        if (model != null) {
            model.cleanUp();
        }
    }
    /**
     * Returns a map of data that can be saved to be reloaded.
     * @return a SaveConfigurationData object which has the map of data that
     *       can be saved to be reloaded.
     */
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.setSaveProperty("mcc.save.pin", "auto");
        retVal.addSetting(INTERRUPT_NAME, Boolean.toString(model.getUseInterrupt()));
        return retVal;
    }
    /**
     * Called by PCG after code generation has been successful
     */
    public void codeGenerationSuccessful() {
        removeFromGenerateList();
        // The flag lets the next viewer change put the module back on the generate list a single
        // time.
        codeGenerated = true;
    }
    /**
     * Called by PCG after code generation has failed
     */
    public void codeGenerationFailed() {
        // A failed generation keeps the module queued so it is generated again.
        addToGenerateList();
        codeGenerated = false;
    }
    
    /** Returns the data model of this mode
     * 
     * @return The data model
     */
    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /**
     * Configures the settings when restoring saved data.
     * @param data The reloader data to be used
     * @return null if no error occurred or the error code
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        String errorCode = null;
        ModuleData moduleData = super.getModuleData();
        Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers = data.getInitializersIterator();
        while (reloadedInitializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer reloadedInitializer = reloadedInitializers.next();
            // Initializers are appended to the existing model; the pin request below runs once for
            // all of them.
            model.addReloadedInitializer(moduleData, reloadedInitializer);
        }
        if ("true".equals(data.getOtherSettingOption(INTERRUPT_NAME))) {
            addToIntSrcList(INTERRUPT_NAME, INTERRUPT_DESCRIPTION, null);
        }

        // Request hlvd pin.
        if (model.anyInitializerUsesByAlias(SETTING_HLVD_LEVEL, "external")) {
            String pinName = "HLVDIN";
            if (pinHLVDIN == null) {
                if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                    Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                    setHLVDINPin(pin, pinName);
                } else {
                    pinName = "LVDIN";
                    if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                        setHLVDINPin(pin, pinName);
                    } else {
                        reportAlert(ALERT_ID_NO_HLVDIN_PIN,  ALERT_MESSAGE_NO_HLVDIN_PIN);
                    }
                }
            }
        }
        // This is always null; reload failures are reported only through the pin alert.
        return errorCode;
    }
    /**
     * Gets the source templates to use for this mode.
     *
     * @return the template to use
     */
    public String getCTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/hlvd/v3/templates/template_c.c";
    }

    public String getHTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/hlvd/v3/templates/template_h.h";
    }
    
    /**
     * Triggered when an event has occurred with in PCG
     * 
     * @param evt Event with information on what has occurred
     */
    public void pcgSettingChanged(PCGEvent evt) {
    }
    /**
     * Triggered when an event has occurred with in the Viewer
     * @param ve The viewer event
     */
    public void viewerChanged(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        String type = ve.getType();

        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            viewerSetting(ve);
        }

        // Switching the selected initializer only changes what is displayed, so it must not mark
        // the configuration as needing regeneration; every other viewer change re-queues code
        // generation once.
        if (codeGenerated && (!property.equals("initializerChanged"))) {
            codeGenerated = false;
            addToGenerateList();
        }

        // Runs after every event, including ones that changed nothing, so the viewer always
        // reflects the model's selected initializer.
        displayCurrentInitializerSettings();
    }

    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        if (property.equals("addInitializer")){
            addNewInitializer(Initializer.getInitializerUniqueName("initializerNew", model.getInitializers()));
        } else if (property.equals("removeInit")) {
            // The pin is released only when the removed initializer is the last one using the
            // external level, because all initializers share the single pinHLVDIN reference.
            if (model.getSelectedInitializer().getOptionByAlias(SETTING_HLVD_LEVEL).equals("external")) {
                if (!model.anyInitializerExceptSelectedUsesByAlias(SETTING_HLVD_LEVEL, "external")) {
                    if (pinHLVDIN != null) {
                        PCGManager.getManager().releasePin(pinHLVDIN);
                        pinHLVDIN = null;
                    }
                    // The missing-pin alert is cleared even when no pin was held, since no
                    // remaining initializer needs one.
                    removeAlert(ALERT_ID_NO_HLVDIN_PIN);
                }
            }
            // Removal happens after the pin check because anyInitializerExceptSelectedUsesByAlias
            // depends on the selected initializer still being present.
            model.removeSelectedInitializer();
        }else if (property.equals("initializerChanged")) {
            int selectedInitializerIndex = (Integer)ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
        } else if (property.equals("initializerNameChanged")) {
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }

    private void viewerSetting(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        String option = ve.getValue().toString();
        // The interrupt checkbox goes only to the interrupt source list and is not stored as an
        // initializer option.
        if (property.equals("interrupt")) {
            if (option.equals("enabled")) {
                addToIntSrcList(INTERRUPT_NAME, INTERRUPT_DESCRIPTION, null);
            } else {
                removeFromIntSrcList(INTERRUPT_NAME);
            }
        } else {
            if (property.equals(SETTING_HLVD_LEVEL)) {
                if (option.equals("external")) {
                    String pinName = "HLVDIN";
                    // An already-held pin is reused; no second pin is requested when another
                    // initializer also selects external.
                    if (pinHLVDIN == null) {
                        // HLVDIN is preferred and LVDIN is the fallback name; if neither is
                        // available, the mode raises an alert instead of failing.
                        if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                            Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                            setHLVDINPin(pin, pinName);
                        } else {
                            pinName = "LVDIN";
                            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                                setHLVDINPin(pin, pinName);
                            } else {
                                reportAlert(ALERT_ID_NO_HLVDIN_PIN,  ALERT_MESSAGE_NO_HLVDIN_PIN);
                            }
                        }
                    }
                } else {
                    // Leaving the external level keeps the pin while another initializer still
                    // uses it; the alert is cleared in either case.
                    if (pinHLVDIN != null && !model.anyInitializerExceptSelectedUsesByAlias(SETTING_HLVD_LEVEL, "external")) {
                        PCGManager.getManager().releasePin(pinHLVDIN);
                        pinHLVDIN = null;
                    }
                    removeAlert(ALERT_ID_NO_HLVDIN_PIN);
                }
            }
            // The model is updated after the pin logic, so the checks above see the selected
            // initializer's previous level.
            model.updateSelectedInitializerByAlias(property, option);
        }
    }

    /**
     * Logic for the Module Manager to notify this mode of changes
     * @param me Module event that contains information about the event
     */
    public void moduleChanged(ModuleEvent me) {
    }
    
    private void setHLVDINPin(Pin pin, String pinName) {
        pinHLVDIN = pin;
        // The custom name is whichever pin name was actually found, so it is LVDIN on parts
        // without HLVDIN.
        pinHLVDIN.setCustomName(pinName);
        pinHLVDIN.setDirection(Pin.INPUT);
        pinHLVDIN.setDigital(true);
        // The pin is configured as a digital input with a false starting value and no weak
        // pull-up.
        pinHLVDIN.setStartingValue(false);
        pinHLVDIN.enableWpu(false);
    }
}
