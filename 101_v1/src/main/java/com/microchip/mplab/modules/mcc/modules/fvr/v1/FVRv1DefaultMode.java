/*
 * Configures a fixed voltage reference peripheral for code generation, keeping a list of register
 * initializers, a viewer, and the input and output pins it holds. enableMode builds a default
 * initializer and the viewer; additionalActions then subscribes to manager events and queues code
 * generation. Viewer edits come through viewerChanged, which routes actions and setting changes,
 * requests or releases pins and the DAC or OPA modules as options change, and queues generation
 * again after a successful run. Pin callbacks and reloadConfiguration restore pins and
 * initializers, and cleanUp gives back pins, listeners and the viewer.
 */
package com.microchip.mplab.modules.mcc.modules.fvr.v1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.RegisterInterface;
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
 * Listens to its own viewer and, once additionalActions has run, to the PCG manager;
 * pcgSettingChanged, moduleChanged and codeGenerationFailed do nothing.
 */
public class FVRv1DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {
    
    /**
     * Aliases used to read and write register settings without knowing each device's bit names.
     */
    public static final String FVR_ENABLE = "FVREN";
    public static final String FVR_BUFFER_ENABLE = "FVRBUFEN";
    public static final String FVR_BUFFER_SOURCE_SELECT = "FVRBUFSS";
    public static final String FVR_OUTPUT_ENABLE = "FVROE";

    private FVRv1DefaultViewer viewer;
    private DefaultModuleModel model;

    /**
     * Set by a successful generation; any later viewer change other than a selection change clears
     * it and puts the module back on the generate list.
     */
    private boolean codeGenerated = false;

    /**
     * Both are computed once in the constructor from the device's module data, so variants that
     * lack the buffer-enable or output-enable setting can skip those options.
     */
    private boolean hasBufferSelectEnable;
    private boolean hasOutputEnable;

    /**
     * The pin held for the reference input, or null when none is assigned; alert ids 0 and 1 keep
     * the two missing-pin alerts apart.
     */
    private Pin pinFVRIN;
    private static final int ALERT_ID_NO_FVRIN_PIN = 0;
    private static final String ALERT_MESSAGE_NO_FVRIN_PIN =
            "The FVR Input pin is not assigned to the FVR module.";
    private Pin pinFVROUT;
    private static final int ALERT_ID_NO_FVROUT_PIN = 1;
    private static final String ALERT_MESSAGE_NO_FVROUT_PIN =
            "The FVR Output pin is not assigned to the FVR module.";
    
    public FVRv1DefaultMode(Module moduleBase) {
        super(moduleBase, "Use the Fixed Voltage Reference as input to your module");
        // The model starts with no initializers; enableMode adds the default one.
        model = new DefaultModuleModel("FVR", null);
        ModuleData moduleData = super.getModuleData();
        hasBufferSelectEnable = moduleData.containsSettingByAlias(FVR_BUFFER_ENABLE);
        hasOutputEnable = moduleData.containsSettingByAlias(FVR_OUTPUT_ENABLE);
    }

    /**
     * Matches by substring of the pin's function name, testing FVRIN, then FVROUT, then REFOUT;
     * both output names are kept in pinFVROUT. It always returns null, and it dereferences viewer,
     * so it needs enableMode to have run.
     */
    public String pinAllocated(Pin pin) {
        if (pin.getFunctionName().contains("FVRIN")) {
            setFVRINPin(pin, "FVRIN");
            removeAlert(ALERT_ID_NO_FVRIN_PIN);
            // The buffer source is switched to FVRIN only when the buffer is enabled or the device
            // has no buffer-enable setting; for example, with the setting present and "disabled",
            // the pin is stored but the source stays as it was.
            if ((hasBufferSelectEnable && model.getSelectedInitializer().getOptionByAlias(FVR_BUFFER_ENABLE).equals("enabled"))
                    || !hasBufferSelectEnable) {
                viewer.setBufferSelect("FVRIN");
                model.getSelectedInitializer().setOptionByAlias(FVR_BUFFER_SOURCE_SELECT, "FVRIN");
            }
        } else if (pin.getFunctionName().contains("FVROUT")) {
            setFVROUTPin(pin, "FVROUT");
            removeAlert(ALERT_ID_NO_FVROUT_PIN);
            // The viewer is told output is on even on devices without FVROE; the model option is
            // written only where that setting exists.
            viewer.setOutputEnable(true);
            if (hasOutputEnable) {
                model.getSelectedInitializer().setOptionByAlias(FVR_OUTPUT_ENABLE, "enabled");
            }
        } else if (pin.getFunctionName().contains("REFOUT")) {
            setFVROUTPin(pin, "REFOUT");
            removeAlert(ALERT_ID_NO_FVROUT_PIN);
            viewer.setOutputEnable(true);
            if (hasOutputEnable) {
                model.getSelectedInitializer().setOptionByAlias(FVR_OUTPUT_ENABLE, "enabled");
            }
        }
        return null;
    }

    /**
     * Handles a pin taken away from this module by comparing it with the two held pins.
     */
    public void pinDeallocated(Pin pin) {
        if (pin.equals(pinFVRIN)) {
            // The selected initializer is excluded from this check, so the alert appears only if
            // some other initializer still sources the buffer from FVRIN.
            if (model.anyInitializerExceptSelectedUsesByAlias(FVR_BUFFER_SOURCE_SELECT,
                    "FVRIN")) {
                reportAlert(ALERT_ID_NO_FVRIN_PIN,
                        ALERT_MESSAGE_NO_FVRIN_PIN);
            }
            pinFVRIN = null;
        } else if (pin.equals(pinFVROUT)) {
            // Without an output-enable setting, losing the output pin always raises the alert;
            // with it, the alert is raised only if another initializer still enables output, and
            // the selected one is then switched to disabled.
            if (!hasOutputEnable ||
                    (model.anyInitializerExceptSelectedUsesByAlias(FVR_OUTPUT_ENABLE, "enabled") && hasOutputEnable)) {
                reportAlert(ALERT_ID_NO_FVROUT_PIN,
                        ALERT_MESSAGE_NO_FVROUT_PIN);
            }
            pinFVROUT = null;
            if (hasOutputEnable) {
                model.getSelectedInitializer().setOptionByAlias(FVR_OUTPUT_ENABLE, "disabled");
            }
        }
    }

    /**
     * Builds an initializer holding the interface of every register in the module data, turns the
     * reference on, appends it and selects it.
     */
    private void addNewInitializer(String name) {
        Initializer init = new Initializer(name);
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = moduleData
                .getRegistersIterator();
        while (registersIterator.hasNext()) {
            RegisterInterface reg = registersIterator
                    .next().getRegisterInterface();
            init.add(reg);
        }
        init.setOptionByAlias(FVR_ENABLE, "enabled");
        model.addInitializer(init);
        if (init.getOptionByAlias(FVR_BUFFER_ENABLE).equals("enabled") && pinFVROUT != null) {
            if (PCGManager.getManager().isPinAvailable("REFOUT", moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin("REFOUT", moduleBase);
                setFVROUTPin(pin, "REFOUT");
                removeAlert(ALERT_MESSAGE_NO_FVROUT_PIN);
            } else {
                reportAlert(ALERT_ID_NO_FVROUT_PIN,
                        ALERT_MESSAGE_NO_FVROUT_PIN);
            }
        }
        // The new initializer is always last; with two already present it gets index 2.
        int selectedInitializer = model.getInitializers().size() - 1;
        model.setSelectedInitializer(selectedInitializer);
    }

    /**
     * Options the device lacks are passed as null, together with the two flags, so the viewer can
     * leave those controls out.
     */
    private void displayCurrentInitializerSettings() {
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getSelectedInitializer();
        viewer.displayCurrentInitializerSettings(
                selectedInitializerIndex,
                initializer.getOptionByAlias(FVR_ENABLE),
                hasOutputEnable ? initializer.getOptionByAlias(FVR_OUTPUT_ENABLE) : null,
                hasBufferSelectEnable ? initializer.getOptionByAlias(FVR_BUFFER_ENABLE) : null,
                initializer.getOptionByAlias(FVR_BUFFER_SOURCE_SELECT),
                hasBufferSelectEnable, hasOutputEnable);
    }

    public ModeContainer getViewer() {
        return viewer;
    }

    /**
     * Adds the default initializer only when the model is empty, so re-enabling keeps existing
     * initializers while a fresh viewer is built. The viewer also receives the buffer-source
     * setting, from which it offers the source choices.
     */
    public void enableMode() {
        ModuleData data = super.getModuleData();
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("InitializerDefault");
        }
        viewer = new FVRv1DefaultViewer(model.getInitializers(),
                data.getSettingByAlias(FVR_BUFFER_SOURCE_SELECT));
        displayCurrentInitializerSettings();
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);
    }

    /**
     * Subscribes to manager events, puts this module on the generate list and asks for focus.
     */
    public void additionalActions() {
        PCGManager manager = PCGManager.getManager();
        manager.addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    /**
     * Each step is guarded by a null check and resets its field, so a second call skips what was
     * already released; held pins are handed back to the manager.
     */
    public void cleanUp() {
        if (model != null) {
            model.cleanUp();
        }
        if (viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        if (pinFVRIN != null) {
            PCGManager.getManager().releasePin(pinFVRIN);
            pinFVRIN = null;
        }
        if (pinFVROUT != null) {
            PCGManager.getManager().releasePin(pinFVROUT);
            pinFVROUT = null;
        }
        PCGManager.getManager().removePCGListener(this);
    }

    /**
     * Saves every initializer and whichever of the two pins is currently held.
     */
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        if (pinFVRIN != null) {
            retVal.addUsedPin(pinFVRIN, true);
        }
        if (pinFVROUT != null) {
            retVal.addUsedPin(pinFVROUT, true);
        }
        return retVal;
    }

    public String getConfigurationDescription() {
        return getModeName();
    }

    /**
     * Marks generation done so that the next viewer edit queues it again.
     */
    public void codeGenerationSuccessful() {
        removeFromGenerateList();
        codeGenerated = true;
    }

    public void codeGenerationFailed() {
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /**
     * Rebuilds each saved initializer against the current registers and copies its options by
     * setting name, then requests the modules and pins those options need. Always returns null.
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        ModuleData moduleData = super.getModuleData();

        while (initializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());

            // Each initializer gets every register interface first so the saved options have
            // settings to land on.
            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            while(registersIterator.hasNext()) {
                init.add(registersIterator.next().getRegisterInterface());
            }

            Iterator<String> settings = next.getSettings();
            while(settings.hasNext()) {
                String settingName = settings.next();
                init.setOption(settingName, next.getOption(settingName));
            }
            model.addInitializer(init);
        }

        // If any initializer sources the buffer from the DAC or OPA, that module is requested
        // once; usesModule prevents a second request.
        if (model.anyInitializerUsesByAlias(FVR_BUFFER_SOURCE_SELECT, "DAC")) {
            if (!usesModule("DAC")) {
                requestModule("DAC", null, this);
            }
        }

        if (model.anyInitializerUsesByAlias(FVR_BUFFER_SOURCE_SELECT, "OPA")) {
            if (!usesModule("OPA")) {
                requestModule("OPA", null, this);
            }
        }

        Iterator<ReloadModuleData.ReloadedPin> resources = data.getReloadedPinsIterator();
        while (resources.hasNext()) {
            // Each saved pin is requested again by name and set up as analog, without starting
            // value or weak pull-up.
            ReloadModuleData.Resource pinName = (ReloadModuleData.Resource) resources.next();
            Pin pin = PCGManager.getManager().requestPin(pinName.getName(), this.moduleBase);
            pin.setDigital(false);
            // Names containing OUT, such as FVROUT or REFOUT, become outputs; FVRIN becomes an
            // input.
            if (pinName.getName().contains("OUT")) {
                pin.setDirection(Pin.OUTPUT);
            } else {
                pin.setDirection(Pin.INPUT);
            }
            pin.setStartingValue(false);
            if (pin.hasWpu()) {
                pin.enableWpu(false);
            }
        }
        return null;
    }

    public String getCTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/fvr/v1/templates/template_c.c";
    }

    public String getHTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/fvr/v1/templates/template_h.h";
    }

    public void pcgSettingChanged(PCGEvent evt) {
    }

    /**
     * Events of type "action" change the initializer list or selection, "setting" events change an
     * option; other types only reach the regeneration check below.
     */
    public void viewerChanged(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        String type = ve.getType();

        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            viewerSetting(ve);
        }
        // Changing the selected initializer alters no register values, so it does not make
        // generated code stale.
        if (codeGenerated && !property.equals("initializerChanged")) {
            codeGenerated = false;
            addToGenerateList();
        }
    }

    /**
     * Dispatches list actions by property name; unknown names are ignored.
     */
    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        if (property.equals("addInitializer")) {
            addNewInitializer(Initializer.getInitializerUniqueName("InitializerNew",
                    model.getInitializers()));
            displayCurrentInitializerSettings();
        } else if (property.equals("removeInit")) {
            // Before the selected initializer is removed, each resource it alone needs is
            // released: the output pin, the FVRIN pin, and the DAC or OPA module. These checks
            // exclude the selected initializer, so they must run before removeSelectedInitializer.
            if (hasOutputEnable &&
                    model.getSelectedInitializer().getOptionByAlias(FVR_OUTPUT_ENABLE).equals("enabled") &&
                    !model.anyInitializerExceptSelectedUsesByAlias(FVR_OUTPUT_ENABLE, "enabled")
                    && pinFVROUT != null) {
                PCGManager.getManager().releasePin(pinFVROUT);
                pinFVROUT = null;
            }
            if (model.getSelectedInitializer().getOptionByAlias(FVR_BUFFER_SOURCE_SELECT).contains("FVRIN")
                    && !model.anyInitializerExceptSelectedUsesByAlias(FVR_BUFFER_SOURCE_SELECT, "FVRIN")
                    && pinFVRIN != null) {
                PCGManager.getManager().releasePin(pinFVRIN);
                pinFVRIN = null;
            }            
            if (model.getSelectedInitializer().getOptionByAlias(FVR_BUFFER_SOURCE_SELECT).contains("DAC")
                    && !model.anyInitializerExceptSelectedUsesByAlias(FVR_BUFFER_SOURCE_SELECT, "DAC")
                    && usesModule("DAC")) {
                releaseModule("DAC", this);
            }
            if (model.getSelectedInitializer().getOptionByAlias(FVR_BUFFER_SOURCE_SELECT).contains("OPA")
                    && !model.anyInitializerExceptSelectedUsesByAlias(FVR_BUFFER_SOURCE_SELECT, "OPA")
                    && usesModule("OPA")) {
                releaseModule("OPA", this);
            }            
            model.removeSelectedInitializer();
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerChanged")) {
            // The event value carries the new selection index as an Integer.
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerNameChanged")) {
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }

    /**
     * Handles the side effects of a single option change, then writes the new value into the
     * selected initializer at the end; that write comes last so the old value can still be read
     * below.
     */
    private void viewerSetting(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        String option = ve.getValue().toString();
        if (property.equals(FVR_OUTPUT_ENABLE)) {
            // Turning output on requests FVROUT, or REFOUT as the existing comment says; if
            // neither is free the alert is raised. Turning it off releases the held pin.
            if (pinFVROUT == null && option.equals("enabled")) {
                String pinName = PCGManager.getManager().isPinAvailable("FVROUT", moduleBase) ? "FVROUT" : null;
                if (pinName == null) {
                    // Fall back to the REFOUT pin when FVROUT is not available
                    pinName = PCGManager.getManager().isPinAvailable("REFOUT", moduleBase) ? "REFOUT" : null;
                }
                if (pinName != null) {
                    Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                    setFVROUTPin(pin, pinName);
                    removeAlert(ALERT_ID_NO_FVROUT_PIN);
                } else {
                    reportAlert(ALERT_ID_NO_FVROUT_PIN, ALERT_MESSAGE_NO_FVROUT_PIN);
                }
            } else if (pinFVROUT != null && option.equals("disabled")) {
                PCGManager.getManager().releasePin(pinFVROUT);
                pinFVROUT = null;
            }
        } else if (property.equals(FVR_BUFFER_ENABLE) && hasBufferSelectEnable){
            // On devices without FVROE the buffer drives REFOUT, so enabling the buffer requests
            // that pin and disabling it may release it.
            viewer.enableBufferSelect(option.equals("enabled"));

            if (option.equals("enabled") && !hasOutputEnable) {
                if (PCGManager.getManager().isPinAvailable("REFOUT", moduleBase)) {
                    Pin pin = PCGManager.getManager().requestPin("REFOUT", moduleBase);
                    setFVROUTPin(pin, "REFOUT");
                    removeAlert(ALERT_MESSAGE_NO_FVROUT_PIN);
                } else {
                    reportAlert(ALERT_ID_NO_FVROUT_PIN,
                            ALERT_MESSAGE_NO_FVROUT_PIN);
                }
            } else if (!model.anyInitializerExceptSelectedUsesByAlias(FVR_BUFFER_ENABLE, "enabled") && !hasOutputEnable &&
                    pinFVROUT != null) {
                PCGManager.getManager().releasePin(pinFVROUT);
                pinFVROUT = null;
            }
        } else if (property.equals(FVR_BUFFER_SOURCE_SELECT)) {
            // Still the previous source, since the model is updated only at the end of this
            // method.
            String oldOption = model.getSelectedInitializer().getOptionByAlias(FVR_BUFFER_SOURCE_SELECT);
            // The old source's resource is released unless another initializer still uses it.
            if (oldOption.contains("FVRIN")) {
                if (!model.anyInitializerExceptSelectedUsesByAlias(FVR_BUFFER_SOURCE_SELECT, "FVRIN") && pinFVRIN != null) {
                    PCGManager.getManager().releasePin(pinFVRIN);
                    pinFVRIN = null;
                }
            } else if (oldOption.contains("DAC")) {
                if (!model.anyInitializerExceptSelectedUsesByAlias(FVR_BUFFER_SOURCE_SELECT, "DACOUT") && usesModule("DAC")) {
                    releaseModule("DAC", this);
                }
            } else if (oldOption.contains("OPA")) {
                if (!model.anyInitializerExceptSelectedUsesByAlias(FVR_BUFFER_SOURCE_SELECT, "OPA1OUT") && usesModule("OPA")) {
                    releaseModule("OPA", this);
                }
            }
            // The new source gets its resource: the FVRIN pin only when the buffer is enabled or
            // the device has no buffer-enable setting, and the DAC or OPA module if not already
            // used.
            if (option.contains("FVRIN")) {
                if ((hasBufferSelectEnable && model.getSelectedInitializer().getOptionByAlias(FVR_BUFFER_ENABLE).equals("enabled"))
                    || !hasBufferSelectEnable) {
                    if (PCGManager.getManager().isPinAvailable("FVRIN", moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin("FVRIN", moduleBase);
                        setFVRINPin(pin, "FVRIN");
                        removeAlert(ALERT_MESSAGE_NO_FVRIN_PIN);
                    } else {
                        reportAlert(ALERT_ID_NO_FVRIN_PIN, ALERT_MESSAGE_NO_FVRIN_PIN);
                    }
                }
            } else if (option.contains("DAC")) {
                if (!usesModule("DAC")) {
                    requestModule("DAC", null, this);
                }
            } else if (option.contains("OPA")) {
                if (!usesModule("OPA")) {
                    requestModule("OPA", null, this);
                }
            }
        }
        model.updateSelectedInitializerByAlias(property, option.toString());
    }

    public void moduleChanged(ModuleEvent me) {
    }

    /**
     * Labels the pin and makes it an analog input with weak pull-up off.
     */
    private void setFVRINPin(Pin pin, String pinName) {
        pinFVRIN = pin;
        pinFVRIN.setCustomName(pinName);
        pinFVRIN.setDirection(Pin.INPUT);
        pinFVRIN.setDigital(false);
        pinFVRIN.enableWpu(false);
    }

    /**
     * Labels the pin and makes it an analog output with weak pull-up off; used for both FVROUT and
     * REFOUT.
     */
    private void setFVROUTPin(Pin pin, String pinName) {
        pinFVROUT = pin;
        pinFVROUT.setCustomName(pinName);
        pinFVROUT.setDirection(Pin.OUTPUT);
        pinFVROUT.setDigital(false);
        pinFVROUT.enableWpu(false);
    }

}
