/*
 * Connects a 9-bit DAC's settings panel to the pin and module manager. Each named initializer in
 * the model holds one option per setting alias. The viewer sends user edits as viewer events;
 * viewerChanged routes them to viewerAction or viewerSetting, which update the model and claim or
 * release the output pin, the VREF+ pin or the FVR and OPA/OPA1 modules. The panel is then redrawn
 * from the selected initializer. enableMode must run before any viewer event or pin callback,
 * because it creates the viewer and the first initializer. Alert 0 flags a missing output pin,
 * alert 2 a missing VREF+ pin, and codeGenerated with the generate list marks stale output.
 */
package com.microchip.mplab.modules.mcc.modules.dac_9bit.v1;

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

public class Dac9bitv1DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    /**
     * Alias constants name the settings and option values looked up in every initializer; the
     * viewer uses them too, so events and model stay keyed alike.
     */
    public static final String ALERT_NO_VREF_P_MESSAGE = "DAC needs the Vref+ pin";
    public static final String DAC_ENABLE = "DACEN";
    public static final String PIN_OUTPUT = "DACOE";
    public static final String SOURCE_POSITIVE = "DACPSS";
    public static final String FORMAT_BIT = "DACFM";
    public static final String LEFT_JUSTIFIED = "left justified";
    public static final String RIGHT_JUSTIFIED = "right justified";

    public static final String REFERENCE_POSITIVE_FVR = "FVR";
    public static final String REFERENCE_POSITIVE_OPA = "OPA1OUT";
    private Dac9bitv1DefaultModeViewer viewer;
    /**
     * The model's second argument is the module name with the characters in the regex class
     * removed, so a name such as DAC1 leaves "1".
     */
    private DefaultModuleModel model = new DefaultModuleModel("DAC", getModuleName().replaceAll("[aA-zZ]", ""));
    /**
     * Set after a successful generation; the next user edit that is not a selection change clears
     * it and re-queues generation.
     */
    private boolean codeGenerated;
    /**
     * Held output pin, or null; all pin paths share this field so a pin is requested once and
     * released once.
     */
    private Pin outputPin;
    /**
     * Held VREF+ pin, shared by every initializer whose positive source is VREF+.
     */
    private Pin posRef;

    public Dac9bitv1DefaultMode(Module moduleBase) {
        super(moduleBase, "");
    }

    @Override
    public String pinAllocated(Pin pin) {
        // A pin that is also known as the module name plus "OUT" becomes the output pin; it is
        // configured and the viewer's checkbox is ticked. Any other pin is ignored.
        String pinName = getModuleName() + "OUT";
        if (pin.isAlso(pinName)) {
            outputPin = pin;
            setDACOutputPin(pinName, pin);
            viewer.enableDacOutput(true);
        }
        return null;
    }

    @Override
    public void pinDeallocated(Pin pin) {
        String pinName = getModuleName() + "OUT";
        // Only the held output pin matters; if an initializer still enables output, alert 0
        // reports the loss, but the pin reference is cleared either way.
        if (outputPin == pin) {
            boolean uses = this.model.anyInitializerUsesByAlias(PIN_OUTPUT, "enabled");
            if (uses) {
                reportAlert(0, pinName + " is needed but not allocated to this module");
            }

            outputPin = null;
            viewer.enableDacOutput(false);
        }
    }

    private Initializer addNewInitializer(String name) {
        ModuleData moduleData = super.getModuleData();
        return this.model.addNewInitializer(moduleData, name);
    }

    /**
     * formatState stays null on devices without the DACFM setting, and the viewer then shows left
     * justification.
     */
    private void displayCurrentInitializerSettings() {
        int selectedInitializerIndex = this.model.getSelectedInitializerIndex();
        Initializer initializer = this.model.getSelectedInitializer();
        ModuleData data = super.getModuleData();

        String formatState = null;
        String dacoe = null;
        dacoe = initializer.getOptionByAlias(PIN_OUTPUT);
        if (data.containsSettingByAlias(FORMAT_BIT)) {
            formatState = initializer.getOptionByAlias(FORMAT_BIT);
        }

        this.viewer.displayCurrentInitializerSettings(selectedInitializerIndex,
                initializer.getOptionByAlias(DAC_ENABLE),
                dacoe,
                initializer.getOptionByAlias(SOURCE_POSITIVE),
                formatState);

    }

    @Override
    public ModeContainer getViewer() {
        return this.viewer;
    }

    @Override
    public void enableMode() {
        ModuleData data = super.getModuleData();

        // Guarantees at least one initializer, so setSelectedInitializer(0) and the display below
        // always have one to read.
        if (this.model.getInitializers().isEmpty()) {
            addNewInitializer("Initialize");
        }
        String outName = null;
        // outName stays null when the device has no DACOE setting, and handlePin then gets a null
        // pin name.
        if (data.containsSettingByAlias(PIN_OUTPUT)) {
            outName = getModuleName() + "OUT";
        }

        this.model.setSelectedInitializer(0);
        // The viewer must exist before the pin code and the final display, which both call into
        // it.
        this.viewer = new Dac9bitv1DefaultModeViewer(this.model.getInitializers(), data.getSettingByAlias(SOURCE_POSITIVE), data.containsSettingByAlias(FORMAT_BIT), outName);
        this.viewer.setName(getModuleName());
        this.viewer.addViewerListener(this);

        // Alert ID 0, as on the checkbox path, so either path clears the other's alert.
        if (this.model.anyInitializerUsesByAlias("DACOE", "enabled")) {
            this.outputPin = handlePin(this.outputPin, outName, true, "DACOE", 0);
        }

        // The VREF+ pin is requested when not yet held; alert 2 is raised only when it cannot be
        // obtained.
        if (data.containsSettingByAlias(SOURCE_POSITIVE) && this.model.anyInitializerUsesByAlias(SOURCE_POSITIVE, "VREF+")) {
            if (this.posRef == null) {
                this.posRef = PCGManager.getManager().requestPin("VREF+", moduleBase);
            }
            if (this.posRef != null) {
                setAnalogPin(posRef, "VREF+");

            } else {
                reportAlert(2, ALERT_NO_VREF_P_MESSAGE);

            }
        }

        this.displayCurrentInitializerSettings();
    }

    @Override
    public void additionalActions() {
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    @Override
    public void cleanUp() {
        // Unhooks listeners and the viewer before the model is cleaned, so no viewer event can
        // reach a cleaned model.
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();
        removeAllInterrupts();
        if (this.viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            this.viewer = null;
        }
        if (this.model != null) {
            this.model.cleanUp();
        }

    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {
        // Saves all initializers, plus a property telling the loader how to restore pins.
        SaveConfigurationData retVal = new SaveConfigurationData(this.model.getInitializers());
        retVal.setSaveProperty("mcc.save.pin", "auto");
        return retVal;
    }

    @Override
    public void codeGenerationSuccessful() {
        removeFromGenerateList();

        codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed() {
        addToGenerateList();
        codeGenerated = false;
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return this.model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        ModuleData moduleData = super.getModuleData();
        Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers = data.getInitializersIterator();
        while (reloadedInitializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer reloadedInitializer = reloadedInitializers.next();
            this.model.addReloadedInitializer(moduleData, reloadedInitializer);
        }

        if (this.model.anyInitializerUsesByAlias("DACPSS", "FVR") && !usesModule("FVR")) {
            requestModule("FVR", null, this);
        }
        // OPA is tried first; OPA1 is requested only if OPA is refused and not already held.
        if (this.model.anyInitializerUsesByAlias("DACPSS", "OPA1OUT") && !usesModule("OPA")) {
            boolean opa = requestModule("OPA", null, this);
            if (!opa) {
                if (!usesModule("OPA1")) {
                    requestModule("OPA1", null, this);
                }
            }

        }

        return null;
    }

    @Override
    public String getCTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/dac_9bit/v1/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/dac_9bit/v1/templates/template_h.h";
    }

    @Override
    public void pcgSettingChanged(PCGEvent evt) {

    }

    @Override
    public void viewerChanged(ViewerEvent ve) {
        // which action or setting card called this action?
        String property = ve.getProperty().toString();
        // determine type (setting, action, etc)
        String type = ve.getType();
        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            viewerSetting(ve);
        }
        if (this.codeGenerated && !property.equals("initializerChanged")) {
            codeGenerated = false;
            addToGenerateList();
        }
        displayCurrentInitializerSettings();
    }

    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        if (property.equals("addInitializer")) {
            addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", this.model.getInitializers()));
            displayCurrentInitializerSettings();
        } else if (property.equals("removeInit")) {
            // Resources of the initializer about to be removed are released before removal, since
            // the "except selected" checks need it to still be the selected one. A module or pin
            // is freed only when no other initializer uses the same source.
            String optionbyAlias = this.model.getSelectedInitializer().getOptionByAlias(SOURCE_POSITIVE);
            if (optionbyAlias.contains(REFERENCE_POSITIVE_FVR) && !this.model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, optionbyAlias)) {
                if (usesModule("FVR")) {
                    releaseModule("FVR", this);
                }
            } else if (optionbyAlias.contains(REFERENCE_POSITIVE_OPA) && !this.model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, optionbyAlias)) {
                if (usesModule("OPA")) {
                    releaseModule("OPA", this);
                } else if (usesModule("OPA1")) {
                    releaseModule("OPA1", this);
                }

            }

            Initializer selectedInit = this.model.getSelectedInitializer();
            String oldValue = selectedInit.getOptionByAlias(SOURCE_POSITIVE);
            if (oldValue.equals("VREF+") && (!this.model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, oldValue))) {
                if (this.posRef != null) {
                    PCGManager.getManager().releasePin(this.posRef);
                    this.posRef = null;
                }
                removeAlert(2);
            }

            // Removal comes after the resource checks; the panel is then redrawn with whatever the
            // model now selects.
            this.model.removeSelectedInitializer();
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerChanged")) {
            // The viewer sends the new index as the event value, which must unbox to an int.
            int selectedInitializerIndex = (int) ve.getValue();
            this.model.setSelectedInitializer(selectedInitializerIndex);
        } else if (property.equals("initializerNameChanged")) {
            this.model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            this.model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }

    private void viewerSetting(ViewerEvent ve
    ) {
        // The selected initializer's stored option is updated only at the end, so the old positive
        // source can still be read for release first.
        String property = ve.getProperty();
        String option = ve.getValue().toString();
        ModuleData data;
        if (property.equals(PIN_OUTPUT)) {
            String pinName;
            data = super.getModuleData();
            pinName = getModuleName() + "OUT";
            property = PIN_OUTPUT;
            // Ticking requests the pin; unticking releases it only if no other initializer enables
            // output, sharing alert 0 with enableMode.
            outputPin = handlePin(outputPin, pinName, option.equals("enabled"), PIN_OUTPUT, 0);

        } else if (property.equals(SOURCE_POSITIVE)) {
            //old source
            String oldOption = this.model.getSelectedInitializer().getOptionByAlias(SOURCE_POSITIVE);
            // The FVR module is released only when held and no other initializer names FVR as its
            // source.
            if (oldOption.contains(REFERENCE_POSITIVE_FVR)) {
                if (!usesModule("FVR")) {
                    // nothing to release
                } else if (this.model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, REFERENCE_POSITIVE_FVR)) {
                    // already used
                } else {
                    releaseModule("FVR", this);
                }
            } else if (oldOption.contains("OPA")) {
                if (usesModule("OPA")) {
                    if (!this.model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, REFERENCE_POSITIVE_OPA)) {
                        releaseModule("OPA", this);
                    }
                } else if (usesModule("OPA1")) {
                    if (!this.model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, REFERENCE_POSITIVE_OPA)) {
                        releaseModule("OPA1", this);
                    }
                }

            } else if (oldOption.equals("VREF+") && !this.model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, oldOption)) {
                PCGManager.getManager().releasePin(this.posRef);
                this.posRef = null;
                removeAlert(2);
            }
            // new source
            if (option.contains(REFERENCE_POSITIVE_FVR)) {
                if (!usesModule("FVR")) {
                    requestModule("FVR", null, this);
                }
            } else if (option.contains("OPA")) {
                // An op-amp module is requested only when none is held yet; "OPA1" is tried when
                // "OPA" cannot be granted.
                if (!usesModule("OPA") && !usesModule("OPA1")) {
                    if (!requestModule("OPA", null, this)) {
                        requestModule("OPA1", null, this);
                    }
                }

            } else if (option.equals("VREF+") && this.posRef == null) {
                this.posRef = PCGManager.getManager().requestPin("VREF+", moduleBase);
                if (this.posRef != null) {
                    setAnalogPin(posRef, "VREF+");
                } else {
                    reportAlert(2, ALERT_NO_VREF_P_MESSAGE);
                }
            }
        }
        // Stores the new option under the alias, which for DACOE is the checkbox's "enabled" or
        // "disabled".
        this.model.updateSelectedInitializerByAlias(property, option);
    }

    @Override
    public void moduleChanged(ModuleEvent me) {

    }

    /**
     * Sets the pin as an analog output, starting low, with weak pull-up off, and records it as the
     * output pin.
     */
    private void setDACOutputPin(String name, Pin pin) {
        this.outputPin = pin;
        this.outputPin.setCustomName(name);
        this.outputPin.setDigital(false);
        this.outputPin.setDirection(Pin.OUTPUT);
        this.outputPin.setStartingValue(false);
        this.outputPin.enableWpu(false);
    }

    /**
     * Returns the pin the caller should keep. Enabling requests the pin only when none is held:
     * success clears the alert and failure raises it. Disabling releases the pin and clears the
     * alert only when no other initializer enables the setting; otherwise the pin is kept.
     */
    private Pin handlePin(Pin pin, String pinName, boolean enabled, String settingName, int alrtID) {
        if (enabled) {
            if (pin == null) {
                pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                if (pin != null) {
                    setDACOutputPin(pinName, pin);
                    removeAlert(alrtID);
                } else {
                    reportAlert(alrtID, pinName + " is needed but not allocated to this module");
                }
            }
        } else {
            if (!this.model.anyInitializerExceptSelectedUsesByAlias(settingName, "enabled")) {
                if (pin != null) {
                    PCGManager.getManager().releasePin(pin);
                }
                removeAlert(alrtID);
                pin = null;
            }
        }
        return pin;

    }

    /**
     * Sets the pin as an analog input, starting low, with pull-up disabled only where the pin has
     * one.
     */
    private void setAnalogPin(Pin modifiedPin, String customName) {
        modifiedPin.setDigital(false);
        modifiedPin.setDirection(Pin.INPUT);
        modifiedPin.setStartingValue(false);

        if (modifiedPin.hasWpu()) {
            modifiedPin.enableWpu(false);
        }
        modifiedPin.setCustomName(customName);
    }
}
