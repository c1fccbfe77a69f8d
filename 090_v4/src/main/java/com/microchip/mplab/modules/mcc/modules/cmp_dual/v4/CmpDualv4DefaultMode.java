/*
 * Configures one comparator instance for code generation: it keeps a model of named initializers
 * whose register options are edited through a viewer, claims and releases the input and output
 * pins those options need, and reports alerts when a needed pin cannot be had. enableMode must run
 * before the pin and viewer callbacks, because it creates the viewer they call; cleanUp undoes
 * that work, releasing pins, listeners and interrupt ownership. Edits arrive through
 * viewerChanged, which updates the selected initializer, adjusts the pins and re-queues code
 * generation after a successful run. Comparator instances share the interrupt through a PCGManager
 * property that names the owning module.
 */
package com.microchip.mplab.modules.mcc.modules.cmp_dual.v4;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

public class CmpDualv4DefaultMode extends ModuleMode implements
        ViewerEventListener, ModuleEventListener, PropertyChangeListener {

    /**
     * Created anew by each enableMode and set to null by cleanUp; pinAllocated, pinDeallocated and
     * the display helpers dereference it without a null check, so they rely on enableMode having
     * run.
     */
    private CmpDualv4DefaultModeViewer viewer;
    private DefaultModuleModel model;
    /**
     * True only between a successful code generation and the next configuration change;
     * viewerChanged and requestFocusAndGenerate use it to put the module back on the generate list
     * just once per round of edits.
     */
    private boolean codeGenerated = false;

    /* Aliases */
    public String CMP_ENABLE;
    /**
     * Like CMP_ENABLE, set once in the constructor from the instance number, e.g. "C1OUTEN" for
     * instance "1", and used as the register alias in every initializer lookup.
     */
    public String CMP_OUTPUT_ENABLE;
    public String POS_INPUT;
    public String NEG_INPUT;
    public String OUTPUT_POLARITY;
    /* Generated Code Constants */
    public static final String CMP_INSTANCE_MASK = "instanceMask";
    /**
     * Written into each new initializer under CMP_INSTANCE_MASK by addNewInitializer; this one
     * goes to instance "1" and CMP_MASK_TWO to instance "2".
     */
    public static final String CMP_MASK_ONE = "0xEAAC";
    public static final String CMP_MASK_TWO = "0xD553";
    public static final String CMP_CPOL_INV = "inverted";
    public static final String CMP_CPOL_NINV = "not inverted";

    /* Interrupt initialization data */
    public static final String USE_CMP_INTERRUPT = "cmpint";
    public static final String CMP_INTERRUPT = "CMI";
    public static final String CMP_INTERRUPT_GLOBAL_SETTING = "CMI";
    public static final String CMP_INTERRUPT_DISPLAY = "Compare Interrupt";
    public static final String CMP_INTERRUPT_FUNCTION_NAME = "ISR";

    /* Alert data */
    private static final int ALERT_ID_NO_NEG_REF = 0;
    private static final String ALERT_MESSAGE_NO_NEG_REF = "Please select the Inverting Input Pin from the Pin Manager";
    private static final int ALERT_ID_NO_POS_REF = 1;
    private static final String ALERT_MESSAGE_NO_POS_REF = "Please select the Non-Inverting Input Pin from the Pin Manager";
    private static final int ALERT_ID_NO_COUT = 2;
    private static final String ALERT_MESSAGE_NO_COUT = "Please select the Output Pin from the Pin Manager";

    /* Pin data */
    private Pin pinCOUT;
    /**
     * pinPOS and pinNEG may hold the same Pin object when both inputs select an IN+ option, so
     * release code compares them before releasing either one.
     */
    private Pin pinPOS;
    private Pin pinNEG;
    /* Alias data */
    public static final String ENABLE_SUFFIX = "EN";
    public static final String OUT_ENABLE_SUFFIX = "OUTEN";
    public static final String POS_SUFFIX = "POS";
    public static final String NEG_SUFFIX = "NEG";
    public static final String POLARITY_SUFFIX = "INV";

    public CmpDualv4DefaultMode(Module moduleBase) {
        super(moduleBase, "CMP");

        /* Create the model, keyed by the instance number taken from the module name */
        model = new DefaultModuleModel("CMP", getModuleName().replaceAll("[aA-zZ]", ""));

        /* Build the setting aliases for this instance */
        CMP_ENABLE = getAlias(model.getInstanceNumber(), ENABLE_SUFFIX);
        CMP_OUTPUT_ENABLE = getAlias(model.getInstanceNumber(), OUT_ENABLE_SUFFIX);
        POS_INPUT = getAlias(model.getInstanceNumber(), POS_SUFFIX);
        NEG_INPUT = getAlias(model.getInstanceNumber(), NEG_SUFFIX);
        OUTPUT_POLARITY = getAlias(model.getInstanceNumber(), POLARITY_SUFFIX);
    }

    /**
     * Builds a complete alias
     */
    public static final String getAlias(String instanceNumber,
                                        String suffix) {

        /* The alias format is Cx followed by the suffix, where x is the
           module number */
        return "C" + instanceNumber + suffix;
    }

    @Override
    public String pinAllocated(Pin pin) {

        // The pin's function name decides its role; "OUT" is tested first, so only names without
        // it reach the input branches.
        String pinCheck = pin.getFunctionName();
        if (pinCheck.contains("OUT")) {
            /* Use the allocated pin as the comparator output */
            String pinName = "C" + model.getInstanceNumber() + "OUT";
            pinCOUT = pin;
            setOutputPin(pin, pinName);
            removeAlert(ALERT_ID_NO_COUT);
            viewer.setOutput(true);
            // Allocating an output pin from the Pin Manager also turns the output-enable option
            // on, keeping the initializer in step with the pin.
            model.updateSelectedInitializer(CMP_OUTPUT_ENABLE, "enabled");
        } else if (pinCheck.contains("IN-")) {
            // An IN- pin is kept only when the selected initializer actually routes the inverting
            // input to an IN- source; otherwise it is handed back to the manager at once.
            if (model.getSelectedInitializer().getOptionByAlias(NEG_INPUT).contains("IN-")) {
                pinNEG = pin;
                setAnalogPin(pin, pinCheck);
                removeAlert(ALERT_MESSAGE_NO_NEG_REF);
            } else {
                PCGManager.getManager().releasePin(pin);
            }
        } else if (pinCheck.contains("IN+")) {
            // An IN+ pin can serve either input, or both at once, in which case pinPOS and pinNEG
            // end up referencing the same Pin.
            if (model.getSelectedInitializer().getOptionByAlias(POS_INPUT).contains("IN+")
                    | model.getSelectedInitializer().getOptionByAlias(NEG_INPUT).contains("IN+")) {
                setAnalogPin(pin, pinCheck);
                if (model.getSelectedInitializer().getOptionByAlias(POS_INPUT).contains("IN+")) {
                    pinPOS = pin;
                    removeAlert(ALERT_MESSAGE_NO_POS_REF);
                }
                if (model.getSelectedInitializer().getOptionByAlias(NEG_INPUT).contains("IN+")) {
                    pinNEG = pin;
                    removeAlert(ALERT_MESSAGE_NO_NEG_REF);
                }
            } else {
                PCGManager.getManager().releasePin(pin);
            }
        }
        // Always returns null, whichever branch ran.
        return null;
    }

    @Override
    public void pinDeallocated(Pin pin) {

        String pinCheck = pin.getFunctionName();

        // The output pin is matched by object equality with the stored pinCOUT; input pins are
        // matched by function name instead.
        if (pin.equals(pinCOUT)) {
            pinCOUT = null;
            viewer.setOutput(false);
            model.updateSelectedInitializer(CMP_OUTPUT_ENABLE, "disabled");
        } else if (pinCheck.contains("IN-")) {
            // pinNEG is cleared for any IN- pin, but the alert is raised only while the selected
            // initializer still asks for an IN- source.
            pinNEG = null;
            if (model.getSelectedInitializer().getOptionByAlias(NEG_INPUT).contains("IN-")) {
                reportAlert(ALERT_ID_NO_NEG_REF, ALERT_MESSAGE_NO_NEG_REF);
            }
        } else if (pinCheck.contains("IN+")) {
            // Each input that selects IN+ loses its pin and raises its alert, so a shared pin
            // raises both alerts.
            if (model.getSelectedInitializer().getOptionByAlias(POS_INPUT).contains("IN+")) {
                pinPOS = null;
                reportAlert(ALERT_ID_NO_POS_REF, ALERT_MESSAGE_NO_POS_REF);
            }
            if (model.getSelectedInitializer().getOptionByAlias(NEG_INPUT).contains("IN+")) {
                pinNEG = null;
                reportAlert(ALERT_ID_NO_NEG_REF, ALERT_MESSAGE_NO_NEG_REF);
            }
        }
    }

    /**
     * Builds an initializer holding the interface of every module register, appends it, selects it
     * (index size - 1) and switches the comparator enable option on before returning it.
     */
    private Initializer addNewInitializer(String name) {
        Initializer init = new Initializer(name);
        ModuleData moduleData = super.getModuleData();

        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while (registersIterator.hasNext()) {
            init.add(registersIterator.next().getRegisterInterface());
        }
        model.addInitializer(init);
        model.setSelectedInitializer(model.getInitializers().size() - 1);

        model.updateSelectedInitializerByAlias(CMP_ENABLE, "enabled");

        // The mask is chosen by substring test on the instance number; an instance with neither
        // "1" nor "2" in it gets no mask setting.
        if (model.getInstanceNumber().contains("1")) {
            init.setAdditionalSetting(CMP_INSTANCE_MASK, CMP_MASK_ONE);
        } else if (model.getInstanceNumber().contains("2")) {
            init.setAdditionalSetting(CMP_INSTANCE_MASK, CMP_MASK_TWO);
        }
        return init;
    }

    private void displayCurrentInitializerSettings() {
        // Pushes the selected index and the five per-instance options of the selected initializer
        // to the viewer; called after every change that may alter them.
        Initializer initializer = model.getSelectedInitializer();
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex, initializer.getOptionByAlias(CMP_ENABLE), initializer.getOptionByAlias(CMP_OUTPUT_ENABLE),
                initializer.getOptionByAlias(OUTPUT_POLARITY), initializer.getOptionByAlias(POS_INPUT), initializer.getOptionByAlias(NEG_INPUT));
    }

    public ModeContainer getViewer() {
        return viewer;
    }

    @Override
    public void enableMode() {
        ModuleData data = super.getModuleData();

        codeGenerated = false;
        // A default initializer is created only when the list is empty, so initializers filled in
        // by reloadConfiguration before this call are kept.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("Initialize");
            model.setGlobalSetting(CMP_INTERRUPT_GLOBAL_SETTING, "false");
        }
        model.setSelectedInitializer(0);
        // The viewer receives the module's POS and NEG setting definitions so it can offer their
        // options for this instance.
        viewer = new CmpDualv4DefaultModeViewer(model.getInitializers(), data.getSettingByAlias(POS_INPUT), data.getSettingByAlias(NEG_INPUT), model.getInstanceNumber());

        // Guarantees the interrupt setting exists before it is read below, since a reloaded
        // configuration may lack it.
        if (model.getGlobalSettings() == null || !model.getGlobalSettings().containsKey(CMP_INTERRUPT_GLOBAL_SETTING)) {
            model.setGlobalSetting(CMP_INTERRUPT_GLOBAL_SETTING, "false");
        }

        // When another module already owns the comparator interrupt, this instance's checkbox is
        // disabled and its setting forced off; otherwise the saved setting is shown and, if on,
        // ownership is claimed under this module's name.
        if (PCGManager.getManager().getProperty(USE_CMP_INTERRUPT) != null && !PCGManager.getManager().getProperty(USE_CMP_INTERRUPT).equals(this.getModuleName())) {
            viewer.enableUseInterrupt(false);
            model.setGlobalSetting(CMP_INTERRUPT_GLOBAL_SETTING, "false");
            viewer.setUseInterrupt(false);
        } else {
            boolean useCmpInterrupt = model.getGlobalSettings().get(CMP_INTERRUPT_GLOBAL_SETTING).equals("true");
            viewer.enableUseInterrupt(true);
            viewer.setUseInterrupt(useCmpInterrupt);
            if (useCmpInterrupt) {
                PCGManager.getManager().putProperty(USE_CMP_INTERRUPT,
                        this.getModuleName(), moduleBase);
            }
        }
        if (model.getUseInterrupt()) {
            addToIntSrcList(CMP_INTERRUPT, CMP_INTERRUPT_DISPLAY,
                    CMP_INTERRUPT_FUNCTION_NAME);
        }
        // Registered so propertyChange can enable or disable the interrupt checkbox when another
        // instance claims or releases the interrupt.
        PCGManager.getManager().addPropertyChangeListener(USE_CMP_INTERRUPT, this);

        viewer.setName(getModuleName());
        viewer.addViewerListener(this);
        // Runs last, after the listener is attached, so the viewer starts out showing the first
        // initializer.
        this.displayCurrentInitializerSettings();
    }

    @Override
    public void additionalActions() {
        // Subscribes to PCGManager events, which pcgSettingChanged forwards to
        // pcgManagerActionPerformed.
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    @Override
    public void cleanUp() {
        PCGManager manager = PCGManager.getManager();
        manager.removePCGListener(this);
        if (model != null) {
            // Ownership of the interrupt property is given up only when this module's own setting
            // is "true", so another instance's claim stays in place.
            if (model.getGlobalSettings() != null && model.getGlobalSettings().containsKey(CMP_INTERRUPT_GLOBAL_SETTING) && model.getGlobalSettings().get(CMP_INTERRUPT_GLOBAL_SETTING).equals("true")) {
                manager.removeProperty(USE_CMP_INTERRUPT);
                removeAllInterrupts();
            }
            model.cleanUp();
        }
        manager.removePropertyChangeListener(USE_CMP_INTERRUPT, this);
        if (viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        // Pins are released last, after the listeners are removed, and each field is nulled so a
        // repeated cleanUp skips it.
        if (pinPOS != null) {
            manager.releasePin(pinPOS);
            pinPOS = null;
        }

        if (pinNEG != null) {
            manager.releasePin(pinNEG);
            pinNEG = null;
        }

        if (pinCOUT != null) {
            manager.releasePin(pinCOUT);
            pinCOUT = null;
        }
        removeFromGenerateList();
        removeAllInterrupts();
    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(
                model.getInitializers());
        // Stored as the text "true" or "false", which is the form reloadConfiguration compares
        // against.
        retVal.addSetting(CMP_INTERRUPT_GLOBAL_SETTING,
                Boolean.toString(model.getUseInterrupt()));
        retVal.setSaveProperty("mcc.save.pin", "auto");
        return retVal;
    }

    @Override
    public void codeGenerationSuccessful() {
        removeFromGenerateList();
        // Marks the configuration as generated so the next edit puts the module back on the
        // generate list.
        codeGenerated = true;


    }

    @Override
    public void codeGenerationFailed() {
        // Keeps the module queued so generation is attempted again.
        addToGenerateList();
        codeGenerated = false;
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        ModuleData moduleData = super.getModuleData();
        // Each saved initializer is rebuilt against this module's register data and appended to
        // the model.
        Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers = data.getInitializersIterator();
        while (reloadedInitializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer reloadedInitializer = reloadedInitializers.next();
            model.addReloadedInitializer(moduleData, reloadedInitializer);
        }

        String otherSettingOption = data.getOtherSettingOption(CMP_INTERRUPT_GLOBAL_SETTING);
        // The interrupt is restored only when the saved value is exactly "true"; a missing or
        // other value leaves the current setting unchanged.
        if (otherSettingOption != null && otherSettingOption.equals("true")) {
            model.setGlobalSetting(CMP_INTERRUPT_GLOBAL_SETTING, "true");
            model.addUsedInterrupt(getModuleData().getInterrupt(CMP_INTERRUPT_GLOBAL_SETTING));
        }
        return null;
    }

    @Override
    public String getCTemplate() {
        // Classpath location of the C source template used for generation; getHTemplate gives the
        // matching header template.
        return "/com/microchip/mplab/modules/mcc/modules/cmp_dual/v4/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/cmp_dual/v4/templates/template_h.h";
    }

    @Override
    public void pcgSettingChanged(PCGEvent evt) {
        Object source = evt.getSource();
        // Only events raised by the PCGManager itself are handled; events from other sources are
        // ignored.
        if (source instanceof PCGManager) {
            pcgManagerActionPerformed(evt);
        }
    }

    @Override
    public void viewerChanged(ViewerEvent ve) {
        // Both type and property are read up front because the code-generation check at the end of
        // the method needs the property for every event type.
        String property = ve.getProperty().toString();
        String type = ve.getType();

        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            String option = ve.getValue().toString();
            // Either property name toggles the interrupt; "enabled" claims the shared property
            // with this module's name, anything else writes null to it, letting propertyChange
            // re-enable the checkbox in other instances.
            if (property.equals("interrupt") | property.equals(CMP_INTERRUPT_GLOBAL_SETTING)) {
                if (option.equals("enabled")) {
                    addToIntSrcList(CMP_INTERRUPT, CMP_INTERRUPT_DISPLAY,
                            CMP_INTERRUPT_FUNCTION_NAME);
                    model.setGlobalSetting(CMP_INTERRUPT_GLOBAL_SETTING, "true");
                    PCGManager.getManager().putProperty(USE_CMP_INTERRUPT,
                            this.getModuleName(), moduleBase);
                } else {
                    removeFromIntSrcList(CMP_INTERRUPT);
                    model.setGlobalSetting(CMP_INTERRUPT_GLOBAL_SETTING, "false");
                    PCGManager.getManager().putProperty(USE_CMP_INTERRUPT, null,
                            moduleBase);
                }
                needsFocus();
                this.requestFocusAndGenerate(true);

                // Returns before the common tail because requestFocusAndGenerate has already
                // re-queued generation.
                return;
            }

            if (property.equals(CMP_OUTPUT_ENABLE)) {
                if (option.equals("enabled")) {
                    /* Select the pins to output the comparator results */
                    if (pinCOUT == null) {
                        String pinName = "C" + model.getInstanceNumber() + "OUT";
                        // The option text itself is not used here; the pin is looked up by the
                        // "C<n>OUT" name.
                        if (PCGManager.getManager().isPinAvailable(pinName,
                                moduleBase)) {
                            // A PPS-mapped output cannot be picked automatically, so an alert asks
                            // for it to be chosen in the Pin Manager, and pinAllocated completes
                            // the setup once that happens.
                            if (!PCGManager.getManager().isPPSFunction(pinName,
                                            moduleBase)) {
                                Pin pin = PCGManager.getManager().requestPin(
                                        pinName, moduleBase);
                                setOutputPin(pin, pinName);
                                pinCOUT = pin;
                                removeAlert(ALERT_ID_NO_COUT);
                            } else {
                                reportAlert(ALERT_ID_NO_COUT,
                                        ALERT_MESSAGE_NO_COUT);
                            }
                        } else if (!model.anyInitializerExceptSelectedUsesByAlias(CMP_OUTPUT_ENABLE, "enabled")) {
                            reportAlert(ALERT_ID_NO_COUT,
                                    ALERT_MESSAGE_NO_COUT);
                        }
                    }
                } else if (option.equals("disabled")) {
                    // COUT is released only when no other initializer asks for the output to be
                    // enabled.
                    if (!model.anyInitializerExceptSelectedUsesByAlias(CMP_OUTPUT_ENABLE, "enabled")) {
                        if (pinCOUT != null) {
                            PCGManager.getManager().releasePin(pinCOUT);
                            pinCOUT = null;
                        }
                        removeAlert(ALERT_ID_NO_COUT);
                    }
                }
                // The option is stored only after the pin work, so the checks above still see the
                // other initializers' values unchanged.
                model.updateSelectedInitializerByAlias(property, option);
                displayCurrentInitializerSettings();
            } else if (property.equals(POS_INPUT)) {
                // The old and inverting-input values are read before the model is updated so the
                // previous pin or module can be released correctly.
                String oldValue = model.getSelectedInitializer().getOptionByAlias(POS_INPUT);
                String negValue = model.getSelectedInitializer().getOptionByAlias(NEG_INPUT);
                if (oldValue.contains("IN+")) {
                    // When the inverting input also uses an IN+ source the pin is shared, so only
                    // the reference is dropped and pinNEG keeps the pin.
                    if (pinPOS == null || negValue.contains("IN+")) {
                        pinPOS = null;
                    } else {
                        PCGManager.getManager().releasePin(pinPOS);
                        pinPOS = null;
                    }
                } else if (oldValue.equals("CVREF")) {
                    // Leaving the CVREF source gives back the CVR module requested when it was
                    // selected.
                    super.releaseModule("CVR", this);
                }

                if (option.contains("IN+")) {
                    // The option text itself is passed as the pin name to check and request.
                    if (!PCGManager.getManager().isPinAvailable(option,
                            moduleBase)) {
                        /* The pin is taken, so check if the inverting input
                           already holds that pin or report alert */

                        if (pinNEG != null && negValue.contains("IN+")) {
                            pinPOS = pinNEG;
                            removeAlert(ALERT_ID_NO_POS_REF);
                        } else {
                            reportAlert(ALERT_ID_NO_POS_REF,
                                    ALERT_MESSAGE_NO_POS_REF);
                        }
                    } else {
                        Pin pin = PCGManager.getManager().requestPin(option,
                                moduleBase);
                        pinPOS = pin;
                        setAnalogPin(pin, option);
                        removeAlert(ALERT_ID_NO_POS_REF);
                        // If the inverting input also wants an IN+ source and has no pin yet, it
                        // shares the newly requested one and its alert is cleared.
                        if (pinNEG == null && negValue.contains("IN+")) {
                            pinNEG = pinPOS;
                            removeAlert(ALERT_ID_NO_NEG_REF);
                        }
                    }
                } else if (option.equals("CVREF")) {
                    // CVREF needs no pin; the CVR module is requested instead, so the missing-pin
                    // alert no longer applies.
                    super.requestModule("CVR", null, null);
                    removeAlert(ALERT_ID_NO_POS_REF);
                }
                model.updateSelectedInitializerByAlias(property, option);
                displayCurrentInitializerSettings();
            } else if (property.equals(NEG_INPUT)) {
                String oldValue = model.getSelectedInitializer().getOptionByAlias(NEG_INPUT);
                String posValue = model.getSelectedInitializer().getOptionByAlias(POS_INPUT);
                if (option.contains("IN+")) {
                    // Any pin the inverting input currently holds is released before the new IN+
                    // pin is requested. A pin shared with pinPOS is only dropped, so pinPOS keeps
                    // it.
                    if (pinNEG != null) {
                        if (pinNEG != pinPOS) {
                            PCGManager.getManager().releasePin(pinNEG);
                        }
                        pinNEG = null;
                    }
                    // If the IN+ pin is already taken and the non-inverting input holds a pin, the
                    // inverting input shares it; otherwise the missing-pin alert is raised.
                    if (!PCGManager.getManager().isPinAvailable(option,
                            moduleBase)) {
                        if (pinPOS != null) {
                            pinNEG = pinPOS;
                            removeAlert(ALERT_ID_NO_NEG_REF);
                        } else {
                            reportAlert(ALERT_ID_NO_NEG_REF,
                                    ALERT_MESSAGE_NO_NEG_REF);
                        }
                    } else {
                        Pin pin = PCGManager.getManager().requestPin(option,
                                moduleBase);
                        pinNEG = pin;
                        setAnalogPin(pin, option);
                        removeAlert(ALERT_ID_NO_NEG_REF);
                        // The mirror of the POS case: a non-inverting input that selects IN+ but
                        // has no pin takes the newly requested one.
                        if (pinPOS == null && posValue.contains("IN+")) {
                            pinPOS = pinNEG;
                            removeAlert(ALERT_ID_NO_POS_REF);
                        }
                    }
                } else if (option.contains("IN-")) {
                    // The current inverting pin is released unless it is shared with pinPOS, then
                    // the new IN- pin is requested by the option text.
                    if (pinNEG != null) {
                        if (pinNEG != pinPOS) {
                            PCGManager.getManager().releasePin(pinNEG);
                        }
                        pinNEG = null;
                    }
                    if (!PCGManager.getManager().isPinAvailable(option,
                            moduleBase)) {
                        if (oldValue.contains("IN-") && pinNEG != null) {
                            removeAlert(ALERT_ID_NO_NEG_REF);
                        } else {
                            reportAlert(ALERT_ID_NO_NEG_REF,
                                    ALERT_MESSAGE_NO_NEG_REF);
                        }
                    } else {
                        Pin pin = PCGManager.getManager().requestPin(option,
                                moduleBase);
                        pinNEG = pin;
                        setAnalogPin(pin, option);
                        removeAlert(ALERT_ID_NO_NEG_REF);
                    }
                }
                model.updateSelectedInitializerByAlias(property, option);
                displayCurrentInitializerSettings();
            } else {
                // Every other property is stored as-is in the selected initializer without any pin
                // handling.
                viewerSetting(ve);
            }
        }
        // Switching the selected initializer changes no configuration, so it alone does not
        // re-queue generation.
        if (codeGenerated && !property.equals("initializerChanged")) {
            codeGenerated = false;
            addToGenerateList();
        }
        // Refreshes the viewer for every event, including action events that changed the
        // selection.
        this.displayCurrentInitializerSettings();
    }

    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        if (property.equals("addInitializer")) {
            // The new initializer gets a name based on "InitializeNew" that is unique among the
            // existing initializers.
            addNewInitializer(Initializer.getInitializerUniqueName(
                    "InitializeNew", model.getInitializers()));
            displayCurrentInitializerSettings();
        } else if (property.equals("removeInit")) {
            model.removeSelectedInitializer();
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerChanged")) {
            // The value is cast to Integer, so this action must carry the new index as an Integer.
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerNameChanged")) {
            // Name and comment changes need no refresh because the viewer already shows the text
            // being edited.
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }

    private void viewerSetting(ViewerEvent ve) {
        // Generic path used by viewerChanged for settings that need no pin handling.
        String property = ve.getProperty();
        String option = ve.getValue().toString();
        model.updateSelectedInitializerByAlias(property, option);
    }


    @Override
    public void moduleChanged(ModuleEvent me) {
    }

    /**
     * Always asks for focus; generation is re-queued only when generate is true and a successful
     * run has happened since the last edit.
     */
    private void requestFocusAndGenerate(boolean generate) {
        needsFocus();
        if (generate && codeGenerated) {
            codeGenerated = false;
            addToGenerateList();
        }
    }

    /* Update digital pin values for COUT */
    private void setOutputPin(Pin pin, String pinName) {
        // Configures the pin as a digital output that starts low with its weak pull-up off.
        pin.setCustomName(pinName);
        /* Set the direction to output */
        pin.setDirection(Pin.OUTPUT);
        pin.setDigital(true);
        pin.setStartingValue(false);
        pin.enableWpu(false);
    }

    private void setAnalogPin(Pin modifiedPin, String customName) {
        /* Non-inverting and inverting inputs are analog pins */

        /* Switch the pin to analog */
        modifiedPin.setDigital(false);

        modifiedPin.setDirection(Pin.INPUT);
        modifiedPin.setStartingValue(false);
        // The pull-up is turned off only on pins that have one.
        if (modifiedPin.hasWpu()) {
            modifiedPin.enableWpu(false);
        }
        modifiedPin.setCustomName(customName);
    }

    private void pcgManagerActionPerformed(PCGEvent ae) {
        
        if (ae.getEventType().equals("cfgBitChanged")) {
            // After a configuration-bit change the selected input sources may no longer be
            // reachable, so each is checked again by name; this only raises alerts and never
            // clears them.
            String negValue = model.getSelectedInitializer().getOptionByAlias(NEG_INPUT);
            String posValue = model.getSelectedInitializer().getOptionByAlias(POS_INPUT);
        
            if (!PCGManager.getManager().isPinAvailable(negValue,
                    moduleBase)) {
                reportAlert(ALERT_ID_NO_NEG_REF,
                        ALERT_MESSAGE_NO_NEG_REF);
            }
            if (!PCGManager.getManager().isPinAvailable(posValue,
                    moduleBase)) {
                reportAlert(ALERT_ID_NO_POS_REF,
                        ALERT_MESSAGE_NO_POS_REF);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        
        // Property events can arrive before enableMode creates the viewer or after cleanUp clears
        // it; both cases are ignored.
        if (viewer == null) {
            return;
        }
        
        // A null value means no module owns the interrupt, so the checkbox is enabled; another
        // module's name disables it, and this module's own name leaves it as it is.
        if (evt.getNewValue() == null) {
            this.viewer.enableUseInterrupt(true);
        } else if (!(evt.getNewValue().equals(this.getModuleName()))) {
            this.viewer.enableUseInterrupt(false);
        }
    }
}
