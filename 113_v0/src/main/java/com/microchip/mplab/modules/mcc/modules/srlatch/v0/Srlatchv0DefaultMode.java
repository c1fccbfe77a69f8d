/*
 * Configures an SR latch peripheral for code generation. It keeps a list of initializers in a
 * DefaultModuleModel, shows the selected one in a viewer, and claims the SRI, SRQ and SRNQ pins
 * and the CMP1 and CMP2 modules only while some initializer needs them. Viewer events enter
 * through viewerChanged and split into viewerAction (add, remove, select or rename initializers)
 * and viewerSetting (option changes, which may request or release resources); the view is then
 * redrawn. A clock change from PCGManager recomputes the derived SR clock text for every
 * initializer. enableMode creates the viewer, so methods that use it need enableMode to have run
 * first.
 */
package com.microchip.mplab.modules.mcc.modules.srlatch.v0;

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
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;

/**
 * Listens to both the viewer and PCGManager; additionalActions registers it for PCG events and
 * cleanUp removes it.
 */
public class Srlatchv0DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {
    
    /**
     * Null until enableMode builds it, and set back to null by cleanUp.
     */
    private Srlatchv0DefaultModeViewer viewer;
    /**
     * Holds every initializer and the selected index; all option reads and writes in this class go
     * through it.
     */
    private DefaultModuleModel model = new DefaultModuleModel("SR Latch", null);
    /**
     * Set after a successful generation; viewerChanged clears it on any edit except a change of
     * selected initializer, and puts the module back on the generate list.
     */
    private boolean codeGenerated;
    
    /**
     * Aliases passed to getOptionByAlias and compared against ViewerEvent properties in
     * viewerSetting, so the viewer must report each change under the same string.
     */
    public static final String SETTING_PULSE_INPUT_RESET = "SRPR";
    public static final String SETTING_PULSE_INPUT_SET = "SRPS";
    public static final String SETTING_Q_ENABLE = "SRQEN";
    public static final String SETTING_NQ_ENABLE = "SRNQEN";
    /**
     * Option strings for this alias have the form "1:N"; the code removes "1:" and parses N as the
     * divider, so "1:4" becomes 4.
     */
    public static final String SETTING_PRESCALER = "SRCLK";
    public static final String SETTING_SR_LATCH_ENABLE = "SRLEN";
    /**
     * The CMP2 aliases are present only on some devices; the constructor sets hasC2 from them.
     */
    public static final String SETTING_CMP1_SET = "SRSC1E";
    public static final String SETTING_CMP2_SET = "SRSC2E";
    public static final String SETTING_CMP1_RESET = "SRRC1E";
    public static final String SETTING_CMP2_RESET = "SRRC2E";
    public static final String SETTING_CLOCK_SET = "SRSCKE";
    public static final String SETTING_CLOCK_RESET = "SRRCKE";
    public static final String SETTING_PERIPHERAL_SET = "SRSPE";
    public static final String SETTING_PERIPHERAL_RESET = "SRRPE";
    
    /**
     * A derived setting that holds the formatted SR clock text, stored on each initializer next to
     * its device options.
     */
    public static final String SETTING_SR_LATCH_CLOCK = "srclock";
    
    /**
     * Each pin field is null while the pin is not held; the setXPin helpers fill it, and
     * pinDeallocated or a release clears it.
     */
    private Pin pinSRI;
    private Pin pinSRQ;
    private Pin pinSRNQ;
    
    /**
     * Alerts are raised when a pin is needed but unavailable or deallocated, and cleared when
     * pinAllocated sees that pin again.
     */
    private static final int ALERT_ID_NO_SRI_PIN = 0;
    private static final String ALERT_MESSAGE_NO_SRI_PIN = "The SRI pin is not assigned to the SR Latch module";
    
    private static final int ALERT_ID_NO_SRQ_PIN = 0;
    private static final String ALERT_MESSAGE_NO_SRQ_PIN = "The SRQ pin is not assigned to the SR Latch module";
    
    private static final int ALERT_ID_NO_SRNQ_PIN = 0;
    private static final String ALERT_MESSAGE_NO_SRNQ_PIN = "The SRNQ pin is not assigned to the SR Latch module";
    
    /**
     * When false, CMP2 options are never read and the viewer gets empty strings in their place.
     */
    private boolean hasC2;

    public Srlatchv0DefaultMode(Module moduleBase) {
        super(moduleBase, "SR Latch");
        
        //Checks if the device has Comparator 2
        if ((moduleBase.getModuleData().containsSettingByAlias(SETTING_CMP2_SET)) && (moduleBase.getModuleData().containsSettingByAlias(SETTING_CMP2_RESET))) {
            hasC2 = true;
        }
        else {
            hasC2 = false;
        }
    }
    
    @Override
    public String pinAllocated(Pin pin) {
        
        String pinName = "SRI";
        
        // The three checks run independently rather than as else-if, and each matches by
        // substring; "SRNQ" does not contain "SRQ", so the Q and NQ checks never match the same
        // function name.
        if (pin.getFunctionName().contains(pinName)) {
            setSRIPin(pin, pinName);
            removeAlert(ALERT_ID_NO_SRI_PIN);
        }
        
        pinName = "SRQ";
        
        if (pin.getFunctionName().contains(pinName)) {
            setSRQPin(pin, pinName);
            removeAlert(ALERT_ID_NO_SRQ_PIN);
        }
        
        pinName = "SRNQ";
        
        if (pin.getFunctionName().contains(pinName)) {
            setSRNQPin(pin, pinName);
            removeAlert(ALERT_ID_NO_SRNQ_PIN);
        }
        
        return null;
    }

    @Override
    public void pinDeallocated(Pin pin) {
        // Compares with the stored pins; at most one slot is cleared per call, and a pin that
        // matches none of them changes nothing.
        if (pin.equals(pinSRI)) {
            pinSRI = null;
            // The alert tells the user the function is now unassigned, and pinAllocated removes it
            // once the pin returns.
            reportAlert(ALERT_ID_NO_SRI_PIN, ALERT_MESSAGE_NO_SRI_PIN);
        }
        else if (pin.equals(pinSRQ)) {
            pinSRQ = null;
            reportAlert(ALERT_ID_NO_SRQ_PIN, ALERT_MESSAGE_NO_SRQ_PIN);
        }
        else if (pin.equals(pinSRNQ)) {
            pinSRNQ = null;
            reportAlert(ALERT_ID_NO_SRNQ_PIN, ALERT_MESSAGE_NO_SRNQ_PIN);
        }
    }
    
    /**
     * Adds a new Initializer
     *
     * @param name Name of the initializer
     * @return a reference to the created Initializer
     */
    private Initializer addNewInitializer(String name) {
        ModuleData moduleData = super.getModuleData();

        // The model creates the initializer with its options taken from the module data, so the
        // prescaler option can be read straight away.
        Initializer initializer = model.addNewInitializer(moduleData, name);

        double clock = PCGManager.getManager().getClockFrequency();
        // Integer.parseInt throws NumberFormatException if what remains after removing "1:" is not
        // an integer.
        int prescaler = Integer.parseInt(initializer.getOptionByAlias(SETTING_PRESCALER).replaceAll("1:", ""));

        // Compute SR clock frequency
        String srClock = computeSRLatchFrequency(clock, prescaler);

        initializer.setAdditionalSetting(SETTING_SR_LATCH_CLOCK, srClock);
        
        return initializer;
    }

    /**
     * Sends a action with all selected Initializer's setting to the viewer
     */
    private void displayCurrentInitializerSettings() {
        // Reads the selected index and initializer together, so the viewer's list selection
        // matches the values shown.
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer init = model.getSelectedInitializer();

        // Empty strings stand in for the CMP2 options on devices without Comparator 2.
        String cmpset = "";
        String cmpreset = "";

        if (hasC2) {
            cmpreset = init.getOptionByAlias(SETTING_CMP2_RESET);
            cmpset = init.getOptionByAlias(SETTING_CMP2_SET);
        }

        // The arguments are positional, so their order must match the parameter order of the
        // viewer's displayCurrentInitializerSettings.
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex,
                init.getOptionByAlias(SETTING_SR_LATCH_ENABLE),
                init.getOptionByAlias(SETTING_PRESCALER),
                init.getOptionByAlias(SETTING_CLOCK_SET),
                init.getOptionByAlias(SETTING_CLOCK_RESET),
                init.getOptionByAlias(SETTING_PERIPHERAL_SET),
                init.getOptionByAlias(SETTING_PERIPHERAL_RESET),
                init.getOptionByAlias(SETTING_PULSE_INPUT_SET),
                init.getOptionByAlias(SETTING_PULSE_INPUT_RESET),
                init.getOptionByAlias(SETTING_Q_ENABLE),
                init.getOptionByAlias(SETTING_NQ_ENABLE),
                init.getOptionByAlias(SETTING_CMP1_SET),
                init.getOptionByAlias(SETTING_CMP1_RESET),
                cmpset,
                cmpreset,
                init.getAdditionalSettingOption(SETTING_SR_LATCH_CLOCK)
        );

    }

    @Override
    public ModeContainer getViewer() {
        return viewer;
    }

    @Override
    public void enableMode() {
        // A default initializer is added only when the list is empty, so initializers restored by
        // reloadConfiguration are kept.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("initializerDefault");
        }

        ModuleData data = super.getModuleData();
        // Each enable starts with the first initializer selected, whatever was selected before.
        model.setSelectedInitializer(0);
        
        // A new viewer is built on every enable; it receives the initializer list, the prescaler
        // setting and hasC2.
        viewer = new Srlatchv0DefaultModeViewer(model.getInitializers(), data.getSetting(SETTING_PRESCALER), hasC2);
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);
        // Runs after the listener is attached, so the viewer opens showing the values of
        // initializer 0.
        displayCurrentInitializerSettings();
    }

    @Override
    public void additionalActions() {
        // Registration is what lets pcgSettingChanged receive clock changes.
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    @Override
    public void cleanUp() {
        // Undoes additionalActions and enableMode; the viewer is null-checked because enableMode
        // may never have created one.
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();
        removeAllInterrupts();

        if (viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        if (model != null) {
            model.cleanUp();
        }
    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {
        // Saves the whole initializer list, including each initializer's stored srclock text.
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.setSaveProperty("mcc.save.pin", "auto");
        return retVal;
    }

    @Override
    public void codeGenerationSuccessful() {
        // Leaves the generate list until a later edit or clock change puts the module back on it.
        removeFromGenerateList();
        codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed() {
        // Stays on the generate list so the next generation tries this module again.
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
        // Appends every reloaded initializer without clearing the model first; if this runs before
        // enableMode, the list is no longer empty and no default is added.
        Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers = data.getInitializersIterator();

        while (reloadedInitializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer reloadedInitializer = reloadedInitializers.next();
            model.addReloadedInitializer(moduleData, reloadedInitializer);
        }
        return null;
    }

    @Override
    public String getCTemplate() {
        // Classpath resource paths for the C source and header templates.
        return "/com/microchip/mplab/modules/mcc/modules/srlatch/v0/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/srlatch/v0/templates/template_h.h";
    }

    @Override
    public void pcgSettingChanged(PCGEvent evt) {
        // Only "clockChanged" events are handled; all other PCG events are ignored.
        if (evt.getEventType().equals("clockChanged")) {

            List<Initializer> initializers = model.getInitializers();

            // Every initializer is recomputed, not just the selected one, because each stores its
            // own prescaler and srclock value.
            for (int i = 0; i < initializers.size(); i++) {
                Initializer init = initializers.get(i);
                
                int prescaler = Integer.parseInt(init.getOptionByAlias(SETTING_PRESCALER).replaceAll("1:", ""));
                            
                String computeSRFreq = computeSRLatchFrequency(PCGManager.getManager().getClockFrequency(), prescaler);
                
                init.setAdditionalSetting(SETTING_SR_LATCH_CLOCK, computeSRFreq);
            }

            Initializer init = model.getSelectedInitializer();

            // The viewer is used directly here, so this path expects enableMode to have created
            // it.
            viewer.setSRLatchClock(init.getAdditionalSettingOption(SETTING_SR_LATCH_CLOCK));
            
            String cmpset = "";
            String cmpreset = "";

            if (hasC2) {
                cmpreset = init.getOptionByAlias(SETTING_CMP2_RESET);
                cmpset = init.getOptionByAlias(SETTING_CMP2_SET);
            }
            
            viewer.displayCurrentInitializerSettings(model.getSelectedInitializerIndex(),
                    init.getOptionByAlias(SETTING_SR_LATCH_ENABLE),
                    init.getOptionByAlias(SETTING_PRESCALER),
                    init.getOptionByAlias(SETTING_CLOCK_SET),
                    init.getOptionByAlias(SETTING_CLOCK_RESET),
                    init.getOptionByAlias(SETTING_PERIPHERAL_SET),
                    init.getOptionByAlias(SETTING_PERIPHERAL_RESET),
                    init.getOptionByAlias(SETTING_PULSE_INPUT_SET),
                    init.getOptionByAlias(SETTING_PULSE_INPUT_RESET),
                    init.getOptionByAlias(SETTING_Q_ENABLE),
                    init.getOptionByAlias(SETTING_NQ_ENABLE),
                    init.getOptionByAlias(SETTING_CMP1_SET),
                    init.getOptionByAlias(SETTING_CMP1_RESET),
                    cmpset,
                    cmpreset,
                    init.getAdditionalSettingOption(SETTING_SR_LATCH_CLOCK)
            );

            // The stored srclock values have changed, so the module goes back on the generate list
            // and asks for focus.
            addToGenerateList();
            needsFocus();
        }
    }

    @Override
    public void viewerChanged(ViewerEvent ve) {
        // The property is read before dispatch so the regeneration check below can use it.
        String property = ve.getProperty().toString();
        String type = ve.getType();

        if (type.equals("action")) {
            viewerAction(ve);
        }
        else if (type.equals("setting")) {
            viewerSetting(ve);
        }

        // Changing the selected initializer alters no configuration, so it leaves the generated
        // code marked as current.
        if (codeGenerated && (!property.equals("initializerChanged"))) {
            codeGenerated = false;
            addToGenerateList();
        }

        // Redraws after every event, including events whose type is neither action nor setting.
        displayCurrentInitializerSettings();
    }

    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();

        if (property.equals("addInitializer")) {
            // getInitializerUniqueName derives a name from "initializerNew" that does not clash
            // with existing initializers.
            addNewInitializer(Initializer.getInitializerUniqueName("initializerNew", model.getInitializers()));
        }
        else if (property.equals("removeInit")) {
            // Each resource is released only if the selected initializer uses it and no other
            // initializer does. removeSelectedInitializer runs last because the "except selected"
            // checks need the selected initializer still in the model.
            Initializer init = model.getSelectedInitializer();

            // SRI serves both the peripheral set and reset inputs, so it is released only when
            // neither option is enabled in any other initializer.
            if ((pinSRI != null) && ((model.getSelectedInitializer().getOptionByAlias(SETTING_PERIPHERAL_SET).equals("enabled")) || (model.getSelectedInitializer().getOptionByAlias(SETTING_PERIPHERAL_RESET).equals("enabled")))) {
                if (!(model.anyInitializerExceptSelectedUsesByAlias(SETTING_PERIPHERAL_SET, "enabled")) && !(model.anyInitializerExceptSelectedUsesByAlias(SETTING_PERIPHERAL_RESET, "enabled"))) {
                    PCGManager.getManager().releasePin(pinSRI);
                    pinSRI = null;
                }
            }

            if ((pinSRQ != null) && init.getOptionByAlias(SETTING_Q_ENABLE).equals("enabled")) {
                if (!(model.anyInitializerExceptSelectedUsesByAlias(SETTING_Q_ENABLE, "enabled"))) {
                    PCGManager.getManager().releasePin(pinSRQ);
                    pinSRQ = null;
                }
            }

            if ((pinSRNQ != null) && init.getOptionByAlias(SETTING_NQ_ENABLE).equals("enabled")) {
                if (!(model.anyInitializerExceptSelectedUsesByAlias(SETTING_NQ_ENABLE, "enabled"))) {
                    PCGManager.getManager().releasePin(pinSRNQ);
                    pinSRNQ = null;
                }
            }

            // Comparators are tracked through usesModule rather than a field, and released with
            // the same rule as SRI.
            if (usesModule("CMP1") && ((model.getSelectedInitializer().getOptionByAlias(SETTING_CMP1_SET).equals("enabled")) || (model.getSelectedInitializer().getOptionByAlias(SETTING_CMP1_RESET).equals("enabled")))) {
                if (!(model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP1_SET, "enabled")) && !(model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP1_RESET, "enabled"))) {
                    releaseModule("CMP1", this);
                }
            }

            if (usesModule("CMP2") && ((model.getSelectedInitializer().getOptionByAlias(SETTING_CMP2_SET).equals("enabled")) || (model.getSelectedInitializer().getOptionByAlias(SETTING_CMP2_RESET).equals("enabled")))) {
                if (!(model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP2_SET, "enabled")) && !(model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP2_RESET, "enabled"))) {
                    releaseModule("CMP2", this);
                }
            }

            model.removeSelectedInitializer();
            
        }
        else if (property.equals("initializerChanged")) {
            // The viewer sends the new index as an Integer; the cast fails if any other type
            // arrives.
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

    private void viewerSetting(ViewerEvent ve) {
        // Resource bookkeeping runs before the model is updated at the end, so the checks below
        // still see the selected initializer's old value for this property and the current value
        // of its partner alias.
        String property = ve.getProperty();
        String option = ve.getValue().toString();
        
        if (property.equals(SETTING_PRESCALER)) {
            // Example: "1:8" with a 32 MHz clock gives 4E6, shown as "4.0 MHz"; only the selected
            // initializer is updated.
            int prescaler = Integer.parseInt(option.replaceAll("1:", ""));
            
            double clock = PCGManager.getManager().getClockFrequency();
            
            String srclock = computeSRLatchFrequency(clock, prescaler);
            
            model.getSelectedInitializer().setAdditionalSetting(SETTING_SR_LATCH_CLOCK, srclock);
            
            viewer.setSRLatchClock(srclock);
        }
        else if (property.equals(SETTING_CMP1_SET) || property.equals(SETTING_CMP1_RESET)) {
            // The usesModule check stops a second request when set and reset are both enabled.
            if (option.equals("enabled") && !(usesModule("CMP1"))) {
                // request Comparator OUT1 signal
                requestModule("CMP1", null, this);
            }
            else if (option.equals("disabled") && usesModule("CMP1")) {
                // Release only when the partner alias in the selected initializer is also
                // disabled, for example SRRC1E when SRSC1E is switched off, and no other
                // initializer enables either option.
                if (((property.equals(SETTING_CMP1_SET)) && ((model.getSelectedInitializer().getOptionByAlias(SETTING_CMP1_RESET).equals("disabled")))) || ((property.equals(SETTING_CMP1_RESET)) && ((model.getSelectedInitializer().getOptionByAlias(SETTING_CMP1_SET).equals("disabled"))))) {
                    if (!(model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP1_SET, "enabled")) && !(model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP1_RESET, "enabled"))) {
                        releaseModule("CMP1", this);
                    }
                }
                
            }
        }
        else if (property.equals(SETTING_CMP2_SET) || property.equals(SETTING_CMP2_RESET)) {
            if (option.equals("enabled") && !(usesModule("CMP2"))) {
                // request Comparator OUT2 signal
                requestModule("CMP2", null, this);
                
            }
            
            else if (option.equals("disabled") && usesModule("CMP2")) {
                if (((property.equals(SETTING_CMP2_SET)) && (model.getSelectedInitializer().getOptionByAlias(SETTING_CMP2_RESET).equals("disabled"))) || ((property.equals(SETTING_CMP2_RESET)) && (model.getSelectedInitializer().getOptionByAlias(SETTING_CMP2_SET).equals("disabled")))) {
                    if (!(model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP2_SET, "enabled")) && !(model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP2_RESET, "enabled"))) {
                        releaseModule("CMP2", this);
                    }
                }
                
            }
        }
        else if (property.equals(SETTING_PERIPHERAL_SET) || property.equals(SETTING_PERIPHERAL_RESET)) {
            if (option.equals("enabled")) {
                // Requests SRI only if it is not held, since another initializer or the partner
                // option may already hold it.
                if ((pinSRI == null)) {
                    String pinName = "SRI";
                    // The availability check comes first; if the pin is unavailable, an alert is
                    // raised instead and pinSRI stays null.
                    if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                        setSRIPin(pin, pinName);
                    }
                    else {
                        reportAlert(ALERT_ID_NO_SRI_PIN, ALERT_MESSAGE_NO_SRI_PIN);
                    }
                }
            }
            else if ((pinSRI != null) && (((property.equals(SETTING_PERIPHERAL_SET)) && (model.getSelectedInitializer().getOptionByAlias(SETTING_PERIPHERAL_RESET).equals("disabled"))) || ((property.equals(SETTING_PERIPHERAL_RESET)) && (model.getSelectedInitializer().getOptionByAlias(SETTING_PERIPHERAL_SET).equals("disabled"))))) {
                if (!(model.anyInitializerExceptSelectedUsesByAlias(SETTING_PERIPHERAL_SET, "enabled")) && !(model.anyInitializerExceptSelectedUsesByAlias(SETTING_PERIPHERAL_RESET, "enabled"))) {
                    PCGManager.getManager().releasePin(pinSRI);
                    pinSRI = null;
                }
            }
        }
        else if (property.equals(SETTING_Q_ENABLE)) {
            if (option.equals("enabled")) {
                if (pinSRQ == null) {
                    String pinName = "SRQ";
                    if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                        setSRQPin(pin, pinName);
                    }
                    else {
                        reportAlert(ALERT_ID_NO_SRQ_PIN, ALERT_MESSAGE_NO_SRQ_PIN);
                    }
                }
            }
            else if (pinSRQ != null) {
                if (!(model.anyInitializerExceptSelectedUsesByAlias(SETTING_Q_ENABLE, "enabled"))) {
                    PCGManager.getManager().releasePin(pinSRQ);
                    pinSRQ = null;
                }
            }
        }
        else if (property.equals(SETTING_NQ_ENABLE)) {
            if (option.equals("enabled")) {
                if (pinSRNQ == null) {
                    String pinName = "SRNQ";
                    if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                        setSRNQPin(pin, pinName);
                    }
                    else {
                        reportAlert(ALERT_ID_NO_SRNQ_PIN, ALERT_MESSAGE_NO_SRNQ_PIN);
                    }
                }
            }
            else if (pinSRNQ != null) {
                if (!(model.anyInitializerExceptSelectedUsesByAlias(SETTING_NQ_ENABLE, "enabled"))) {
                    PCGManager.getManager().releasePin(pinSRNQ);
                    pinSRNQ = null;
                }
            }
        }
        
        // The new option is stored last, after the bookkeeping above has read the old state.
        model.updateSelectedInitializerByAlias(property, option);
    }
    
    /**
     * Computes SR Latch Frequency
     *
     * @param clock the system clock frequency
     * @param prescaler the SR latch clock divider
     * @return the formatted SR latch frequency
     */
    private String computeSRLatchFrequency(double clock, int prescaler) {
        
        // Plain division of the system clock by the divider; 20 MHz with 4 gives 5E6.
        double srClock = clock / prescaler;
        
        return getStringFrequencyFromDouble(srClock);
    }
    
    /**
     * Returns a correct and formatted representation of a frequency type.
     *
     * @param freq the frequency
     * @return string representation of frequency as double
     */
    public String getStringFrequencyFromDouble(double freq) {
        String suffix;
        // Picks the largest unit that keeps the value at least 1; 31250 becomes 31.25 with " kHz",
        // giving "31.25 kHz".
        if (freq < 1E3) {
            suffix = " Hz";
            //freq stays the same
        }
        else if (freq < 1E6) {
            suffix = " kHz";
            freq = freq / 1E3;
        }
        else if (freq < 1E9) {
            suffix = " MHz";
            freq = freq / 1E6;
        }
        else {
            suffix = null;
        }
        return Double.toString(roundFourDecimals(freq)) + suffix;
    }
    
    /**
     * Rounds a double to four decimal places
     *
     * @param d the double to round
     * @return the new double
     */
    private double roundFourDecimals(double d) {
        // "#.####" keeps up to four fraction digits using DecimalFormat's default HALF_EVEN
        // rounding, so 1.234567 becomes "1.2346".
        DecimalFormat df = new DecimalFormat("#.####");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // Forcing '.' as the decimal separator lets Double.valueOf parse the text in locales that
        // use a comma.
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return Double.valueOf(df.format(d));
    }

    /**
     * Module events are received but nothing here reacts to them.
     */
    @Override
    public void moduleChanged(ModuleEvent me) {
        
    }
    
    /**
     * Stores the SRI pin and configures it as a digital input.
     *
     * @param pin the pin assigned to SRI
     * @param pinName the custom name given to the pin
     */
    private void setSRIPin(Pin pin, String pinName) {
        
        pinSRI = pin;
        pinSRI.setCustomName(pinName);
        // SRI is a digital input with its starting value false and weak pull-up off.
        pinSRI.setDirection(Pin.INPUT);
        pinSRI.setDigital(true);
        pinSRI.setStartingValue(false);
        pinSRI.enableWpu(false);
    }
    
    /**
     * Stores the pin and sets it up as SRQ: a digital output with starting value false and weak
     * pull-up off.
     */
    private void setSRQPin(Pin pin, String pinName) {
        
        pinSRQ = pin;
        pinSRQ.setCustomName(pinName);
        pinSRQ.setDirection(Pin.OUTPUT);
        pinSRQ.setDigital(true);
        pinSRQ.setStartingValue(false);
        pinSRQ.enableWpu(false);
    }
    
    /**
     * Stores the pin and sets it up as SRNQ, configured the same way as SRQ.
     */
    private void setSRNQPin(Pin pin, String pinName) {
        
        pinSRNQ = pin;
        pinSRNQ.setCustomName(pinName);
        pinSRNQ.setDirection(Pin.OUTPUT);
        pinSRNQ.setDigital(true);
        pinSRNQ.setStartingValue(false);
        pinSRNQ.enableWpu(false);
    }
}
