/*
 * Tracks the setup of a high/low voltage detection mode: a list of initializers held in a
 * DefaultModuleModel, a viewer that edits them, and an HLVDIN input pin that is claimed whenever
 * an initializer selects the "external" level. Viewer events go through viewerChanged into
 * viewerAction or viewerSetting. These update the model, claim or release the pin, raise or clear
 * the missing-pin alert, and then refresh the viewer. enableMode creates the viewer, so it must
 * run before viewer events or displayCurrentInitializerSettings. The codeGenerated flag, set by
 * the generation callbacks, decides whether a later edit puts the module back on the generate
 * list.
 */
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

public class Hlvdv3DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    private Hlvdv3DefaultModeViewer viewer;
    private DefaultModuleModel model;
    /**
     * True after a successful generation. Any viewer change except picking another initializer
     * clears it and queues the module for generation again.
     */
    private boolean codeGenerated;

    /**
     * These aliases name settings inside each initializer and in the module data; the viewer also
     * sends them back as event properties.
     */
    public static final String SETTING_HLVD_ENABLE = "HLVDEN";
    
    public static final String SETTING_HLVD_MAGNITUDE = "VDIR";
    public static final String OPTION_HLVD_MAGNITUDE_EXCEEDS = "Exceeds Trip Point";
    public static final String OPTION_HLVD_MAGNITUDE_FALLS = "Falls Below Trip Point";
    
    public static final String SETTING_HLVD_LEVEL = "HLVDL";

    public static final String INTERRUPT_DESCRIPTION = "High/Low Voltage Detection";
    public static final String INTERRUPT_NAME = "HLVDI";

    //pin listening
    private Pin pinHLVDIN;

    //alerts
    private static final int ALERT_ID_NO_HLVDIN_PIN = 0;
    private static final String ALERT_MESSAGE_NO_HLVDIN_PIN = "The HLVD input pin is not assigned to the HLVD module";

    public Hlvdv3DefaultMode(Module moduleBase) {
        super(moduleBase, "High-Low Voltage Detection");
        // The instance id is the module name with letters removed, for example "HLVD1" becomes
        // "1".
        this.model = new DefaultModuleModel("HLVD", moduleBase.getModuleName().replaceAll("[aA-zZ]", ""));
    }

    @Override
    public String pinAllocated(Pin pin) {
        String pinName = "HLVDIN";
        String functionName = pin.getFunctionName();
        // Any allocated pin whose function name contains HLVDIN is taken as this module's input;
        // it is configured and the alert is cleared. The method returns null in every case.
        if (functionName.contains(pinName)) {
            setHLVDINPin(pin, pinName);
            this.removeAlert(ALERT_ID_NO_HLVDIN_PIN);
        }
        return null;
    }

    @Override
    public void pinDeallocated(Pin pin) {
        // Only the tracked pin matters here. Losing it raises the alert and forgets the pin, so a
        // later "external" choice will request it again.
        if (pin.equals(pinHLVDIN)) {
            this.reportAlert(ALERT_ID_NO_HLVDIN_PIN, ALERT_MESSAGE_NO_HLVDIN_PIN);
            pinHLVDIN = null;
        }
    }

    private Initializer addNewInitializer(String name) {
        ModuleData moduleData = super.getModuleData();

        Initializer initializer = model.addNewInitializer(moduleData, name);
        // Every new initializer starts enabled.
        initializer.setOptionByAlias(SETTING_HLVD_ENABLE, "enabled");

        // If the new initializer already uses the external level and no pin is held, one is
        // requested, or the alert is raised when the pin is taken.
        if (initializer.getOptionByAlias(SETTING_HLVD_LEVEL).equals("external") && this.pinHLVDIN == null) {
            //get pin specific to current peripheral and expected pin name
            //make safety checks and requests
            String pinName = "HLVDIN";
            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setHLVDINPin(pin, pinName);
            } else {
                reportAlert(ALERT_ID_NO_HLVDIN_PIN, ALERT_MESSAGE_NO_HLVDIN_PIN);
            }
        }

        return initializer;
    }

    private void displayCurrentInitializerSettings() {
        // Shows the selected initializer's index with its enable, level and direction options;
        // getSelectedInitializer must return a value here.
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer init = model.getSelectedInitializer();

        viewer.displayCurrentInitializerSettings(selectedInitializerIndex,
                init.getOptionByAlias("HLVDEN"),
                init.getOptionByAlias("HLVDL"),
                init.getOptionByAlias(SETTING_HLVD_MAGNITUDE));
    }

    @Override
    public ModeContainer getViewer() {
        return viewer;
    }

    @Override
    public void enableMode() {
        // Keeps at least one initializer so that selecting index 0 below is valid.
        if (this.model.getInitializers().isEmpty()) {
            this.addNewInitializer("Initializer");
        }

        model.setSelectedInitializer(0);

        // The viewer receives the level and direction settings from the module data, along with
        // the initializer list.
        viewer = new Hlvdv3DefaultModeViewer(model.getInitializers(),
                super.getModuleData().getSettingByAlias(SETTING_HLVD_LEVEL),
                super.getModuleData().getSettingByAlias(SETTING_HLVD_MAGNITUDE));
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);
        // The interrupt checkbox starts from the model's stored interrupt flag.
        viewer.setHLVDInterrupt(model.getUseInterrupt());

        displayCurrentInitializerSettings();
    }

    @Override
    public void additionalActions() {
        //add listeners and other
        PCGManager.getManager().addPCGListener(this);
        // Queues the module for generation as soon as it is added, besides listening for manager
        // events.
        this.addToGenerateList();

        this.needsFocus();
    }

    @Override
    public void cleanUp() {
        //remove other listeners and remove module from other lists
        PCGManager.getManager().removePCGListener(this);
        this.removeFromGenerateList();
        this.removeAllInterrupts();

        // Guarded so cleanUp still works when enableMode never created a viewer.
        if (viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }

        if (this.model != null) {
            this.model.cleanUp();
        }
    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        // Saved as "true" or "false" under HLVDI; reloadConfiguration reads it back and re-adds
        // the interrupt only for "true".
        retVal.addSetting(INTERRUPT_NAME, Boolean.toString(model.getUseInterrupt()));
        retVal.setSaveProperty("mcc.save.pin", "auto");

        return retVal;
    }

    @Override
    public void codeGenerationSuccessful() {
        // Success takes the module off the generate list; failure below puts it back so it is
        // generated again.
        this.removeFromGenerateList();
        this.codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed() {
        this.addToGenerateList();
        this.codeGenerated = false;
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        ModuleData moduleData = super.getModuleData();

        Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers = data.getInitializersIterator();
        while (reloadedInitializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer reloadedInitializer = reloadedInitializers.next();
            // Each saved initializer is rebuilt into the model; the interrupt option is checked
            // inside the same loop.
            model.addReloadedInitializer(moduleData, reloadedInitializer);

            //deal with interrupt
            String otherSettingOption = data.getOtherSettingOption(INTERRUPT_NAME);
            if (otherSettingOption != null) {
                if (otherSettingOption.equals("true")) {
                    this.addToIntSrcList(INTERRUPT_NAME, INTERRUPT_DESCRIPTION, null);
                }
            }
        }

        // Once all initializers are loaded, a single pin request is made if any of them uses the
        // external level and no pin is held yet.
        if (this.model.anyInitializerUsesByAlias(SETTING_HLVD_LEVEL, "external")) {
            String pinName = "HLVDIN";
            if (this.pinHLVDIN == null) {
                if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                    Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                    setHLVDINPin(pin, pinName);
                } else {
                    reportAlert(ALERT_ID_NO_HLVDIN_PIN, ALERT_MESSAGE_NO_HLVDIN_PIN);
                }
            }
        }
        return null;
    }

    @Override
    public String getCTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/hlvd/v3/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/hlvd/v3/templates/template_h.h";
    }

    @Override
    public void pcgSettingChanged(PCGEvent evt) {
    }

    @Override
    public void viewerChanged(ViewerEvent ve) {

        String property = ve.getProperty().toString();
        String type = ve.getType();

        // Events of any other type change nothing, but they still refresh the display below.
        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            viewerSetting(ve);
        }

        // Example: after a generation, picking a different initializer in the list keeps
        // codeGenerated true, while renaming it sets the flag false and re-queues the module.
        if (this.codeGenerated) {
            if (!(property.equals("initializerChanged"))) {
                codeGenerated = false;
                this.addToGenerateList();
            }
        }
        displayCurrentInitializerSettings();
    }

    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();

        if (property.equals("addInitializer")) {
            //get unique name and send it to generate function
            this.addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", model.getInitializers()));

        } else if (property.equals("removeInit")) {
            // The pin is released only when the removed initializer is the last one on the
            // external level. The check reads the selection, so it must run before
            // removeSelectedInitializer.
            if ((model.getSelectedInitializer().getOptionByAlias(SETTING_HLVD_LEVEL).equals("external")) && !model.anyInitializerExceptSelectedUsesByAlias(SETTING_HLVD_LEVEL, "external")) {
                if (pinHLVDIN != null) {
                    //the selected one is being removed. If the remaining deployed initializers do not require this pin, release it.
                    PCGManager.getManager().releasePin(pinHLVDIN);
                    pinHLVDIN = null;
                }
                this.removeAlert(ALERT_ID_NO_HLVDIN_PIN);
            }
            model.removeSelectedInitializer();

        } else if (property.equals("initializerChanged")) {
            // The event value is expected to hold an Integer index.
            int selectedInitializerIndex = (int) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
        } else if (property.equals("initializerNameChanged")) {
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }

    private void viewerSetting(ViewerEvent ve) {
        String property = ve.getProperty();
        String option = ve.getValue().toString();

        // The interrupt toggle only changes the interrupt source list and returns early, so it is
        // never written into an initializer.
        if (property.equals("interrupt")) {
            if (option.equals("enabled")) {
                //add interrupt usage
                this.addToIntSrcList(INTERRUPT_NAME, INTERRUPT_DESCRIPTION, null);
            } else {
                this.removeFromIntSrcList(INTERRUPT_NAME);
            }
            return;
        }

        // Choosing "external" claims the pin if none is held. Any other level releases it, but
        // only when no other initializer still needs it.
        if (property.equals(SETTING_HLVD_LEVEL)) {
            if (option.equals("external")) {
                String pinName = "HLVDIN";
                if (this.pinHLVDIN == null) {
                    if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                        setHLVDINPin(pin, pinName);
                    } else {
                        reportAlert(ALERT_ID_NO_HLVDIN_PIN, ALERT_MESSAGE_NO_HLVDIN_PIN);
                    }
                }
            } else {

                // The selected initializer still holds its old level at this point, since the
                // model is updated only afterward, so it is excluded from the check.
                if (this.pinHLVDIN != null && !this.model.anyInitializerExceptSelectedUsesByAlias(SETTING_HLVD_LEVEL, "external")) {
                    PCGManager.getManager().releasePin(this.pinHLVDIN);
                    this.pinHLVDIN = null;
                }

                this.removeAlert(ALERT_ID_NO_HLVDIN_PIN);
            }
        }

        // The new option is stored in the selected initializer only after the pin handling above.
        model.updateSelectedInitializerByAlias(property, option);
    }

    @Override
    public void moduleChanged(ModuleEvent me) {
    }

    /**
     * Marks the pin as a digital input named HLVDIN with a low starting value and the weak pull-up
     * off; the pin must be non-null.
     */
    private void setHLVDINPin(Pin pin, String pinName) {
        pinHLVDIN = pin;
        pinHLVDIN.setCustomName(pinName);
        pinHLVDIN.setDirection(Pin.INPUT);
        pinHLVDIN.setDigital(true);
        pinHLVDIN.setStartingValue(false);
        pinHLVDIN.enableWpu(false);
    }
}
