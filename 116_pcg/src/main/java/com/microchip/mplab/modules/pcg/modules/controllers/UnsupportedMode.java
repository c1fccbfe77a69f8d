/*
 * Controls a module mode that edits a module's registers through named initializers and tracks the
 * pins allocated to the module. The model holds the initializers and pins, and enableMode builds
 * the viewer from moduleData's registers. The viewer reports edits back through viewerChanged,
 * which writes them into the model. The codeGenerated flag is set on a successful generation and
 * cleared by a failure or a later edit, and it decides when an edit puts the module back on the
 * generate list. Saving writes the initializers and pins; reloading rebuilds the initializers over
 * fresh register interfaces and requests the saved pins again from PCGManager.
 */
package com.microchip.mplab.modules.pcg.modules.controllers;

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
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.exceptions.NoSuchSettingException;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;
import com.microchip.mplab.modules.pcg.core.ui.utils.UnsupportedModeViewer;
import com.microchip.mplab.modules.pcg.modules.models.UnsupportedModeModel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Controller for the Unsupported Mode mode
 */

public class UnsupportedMode extends ModuleMode implements ViewerEventListener {

    /**
     * Setting events whose property equals this value are not written into the selected
     * initializer, but they can still re-queue generation at the end of viewerChanged.
     */
    public static final String INTERRUPT_CHANGED = "interrupt";
    private UnsupportedModeViewer viewerInstance;
    private UnsupportedModeModel model;
    /**
     * Field initializers run after the super constructor returns, so this captures the module data
     * set up by ModuleMode; enableMode, reloadConfiguration and addNewInitializer all read their
     * registers from it.
     */
    private ModuleData moduleData = super.getModuleData();

    /**
     * Starts false. While it is false, edits do not call addToGenerateList, because the module is
     * already queued from additionalActions or has not yet been generated successfully.
     */
    private boolean codeGenerated;

    /**
     * Create the controller for the given module and build its model from the
     * module name
     */
    public UnsupportedMode(Module moduleBase, String modeName, String hint ) {
        super( moduleBase, hint);
        String name = moduleBase.getModuleName();
        // Keeps only the digits of the module name, so "TMR12" gives "12". When those digits parse
        // as an int they are the instance number; it is passed as null (no instance) when parsing
        // fails, such as when the name holds no digits.
        String instanceNumber = name.replaceAll("[^0-9]", "" );
        try {
            Integer.parseInt(instanceNumber);
        } catch ( NumberFormatException nfe ) {
            instanceNumber = null;
        }
        model = new UnsupportedModeModel( name, instanceNumber );

    }

    /**
     * As the module loader makes it from a module jar's layer (the module's name as mode name and
     * hint), for modules served by this general mode.
     */
    public UnsupportedMode(Module moduleBase) {
        this(moduleBase, moduleBase.getModuleName(), moduleBase.getModuleName());
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /**
     * Called when the attached module is initialized and ready. All
     * allocated pins will already have a owners
     */
    @Override
    public void additionalActions() {
        // register for PcgEvents
        PCGManager.getManager().addPCGListener(this);
        // Queues the module as soon as it is ready, so it takes part in the next generation even
        // if its viewer is never opened.
        addToGenerateList();
    }

    /**
     * Cleans up the viewer and the model
     */
    @Override
    public void cleanUp() {
        PCGManager.getManager().removePCGListener(this);

        if (viewerInstance != null) {
            viewerInstance.removeViewerListener(this);
            viewerInstance.cleanUp();
            viewerInstance = null;
        }

        model.cleanUp();
    }

    @Override
    public void codeGenerationFailed() {
        // The module is not removed from the generate list here, so it stays queued, and the
        // cleared flag stops later edits from adding it a second time.
        codeGenerated = false;
    }

    @Override
    public void codeGenerationSuccessful() {
        codeGenerated = true;
        // Taking the module off the list and setting the flag lets the next edit, through
        // viewerChanged or requestFocusAndGenerate, queue it again.
        removeFromGenerateList();
    }

    /**
     * Method called when the controller mode is selected, so it knows it needs to
     * create a new Viewer and add it to the ModuleTab User Interface
     */
    @Override
    public void enableMode() {

        // Guarantees at least one initializer before the viewer is built; addNewInitializer also
        // selects it, so model.getSelectedInitializer() below is not empty.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("initializerDefault");
        }

        // The third argument turns on the interrupt controls only when the module data contains an
        // "interruptEnable" property.
        viewerInstance = new UnsupportedModeViewer(model.getInitializers(), model.getPinTableModel(), moduleData.containsPropertyType("interruptEnable"));

        for (Iterator<Register> it = moduleData.getRegistersIterator(); it.hasNext();) {
            Register reg = it.next();
            for (Iterator<Setting> si = reg.getSettingsIterator(); si.hasNext();) {
                Setting lst = si.next();
                // A setting with more than two options gets a combo box and one with exactly two
                // gets a radio pair; settings with one option or none get no control.
                if (lst.size() > 2) {
                    viewerInstance.addJComboBox(lst);
                } else if ( lst.size() == 2 ){
                    viewerInstance.addRadioButtonPair( lst );
                }
            }
        }
        viewerInstance.addViewerListener(this);

        viewerInstance.setName( getModuleName() );

        viewerInstance.displayCurrentInitializerSettings(0, model.getSelectedInitializer());

        // Always asks for focus, and re-queues generation only when code was already generated.
        requestFocusAndGenerate(true);
    }

    /**
     * Return the mode name
     */
    @Override
    public String getModeName() {
        return model.getModeName();
    }

    /**
     * Returns this mode's ModeContainer object
     */
    @Override
    public ModeContainer getViewer() {
        return viewerInstance;
    }

    /**
     * Called when a pin is allocated. The controller needs to verify if it
     * can take ownership and update it's viewer
     *
     * @param modifiedPin the pin that is being allocated 
     */
    @Override
    public String pinAllocated(Pin modifiedPin) {
        model.addNewPin(modifiedPin);
        requestFocusAndGenerate(true);
        return null;
    }

    /**
     * Called when a pin is deallocated. The controller needs to verify if this
     * pin is selected and update it's viewer
     *
     * @param modifiedPin the pin that was deallocated
     */
    @Override
    public void pinDeallocated(Pin modifiedPin) {
        model.removePin(modifiedPin);

        // A value of -1 means no pin is selected after the removal, for example when the last pin
        // has been removed.
        int selectedPin = model.getSelectedPinIndex();

        if (selectedPin != -1) {

            viewerInstance.setSelectedPin(selectedPin, true, model.getSelectedPinDirection(),
                    model.getSelectedPinStartingValue(), model.getSelectedPinHasWpu(), model.getSelectedPinWpu());

            requestFocusAndGenerate(true);
        } else {
            // With no selected pin, the viewer shows defaults: input direction, starting value
            // false, and WPU absent and off.
            viewerInstance.setSelectedPin(selectedPin, true, Pin.INPUT, false, false, false);
        }

        // When the branch above already called it, this call only asks for focus again, because
        // the first call cleared codeGenerated.
        requestFocusAndGenerate(true);
    }

    @Override
    public String getHTemplate(){
        // Both templates are classpath resource paths shared with other modes that use the default
        // templates.
        return "/com/microchip/mplab/modules/pcg/core/templates/default.h";
    }

    @Override
    public String getCTemplate(){
        return "/com/microchip/mplab/modules/pcg/core/templates/default.c";
    }

    @Override
    public String getConfigurationDescription() {
        return getModuleName();
    }

    @Override
    public void pcgSettingChanged(PCGEvent event) {

    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {

        // The save data carries the initializer list itself, and every pin is added with false as
        // the second argument.
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());

        ArrayList<Pin> pins = model.getAllPins();
        for (int i = 0; i < pins.size(); i++) {
            Pin singlePin = pins.get(i);

            retVal.addUsedPin(singlePin, false);
        }

        return retVal;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData reloadData) {

        Iterator<ReloadModuleData.ReloadedInitializer> it = reloadData.getInitializersIterator();
        while (it.hasNext()) {
            ReloadModuleData.ReloadedInitializer rInit = it.next();
            // Each reloaded initializer starts from fresh register interfaces in moduleData order,
            // and only the saved settings are then applied; a saved setting the registers do not
            // know throws NoSuchSettingException and is skipped, so the remaining settings keep
            // their defaults.
            Initializer init = new Initializer(rInit.getName());
            for (Iterator<Register> it2 = moduleData.getRegistersIterator(); it2.hasNext();) {
                init.add(it2.next().getRegisterInterface());
            }
            for (Iterator<String> sit = rInit.getSettings(); sit.hasNext();) {
                String setting = sit.next();
                try {
                    init.setOption(setting, rInit.getOption(setting));
                } catch (NoSuchSettingException ne) {
                }

            }
            // The selection is not changed here, and because the list is now non-empty, enableMode
            // will not add "initializerDefault".
            model.addInitializer(init);

        }

        // Only resources of type "pin" are restored; when requestPin returns null, the saved pin
        // and its custom name are dropped.
        for (Iterator<ReloadModuleData.Resource> it3 = reloadData.getResourceTypeIterator("pin"); it3.hasNext();) {

            ReloadModuleData.Resource r = it3.next();
            Pin pin = PCGManager.getManager().requestPin(r.getName(), moduleBase );
            if ( pin != null ){
                pin.setCustomName( r.getCustomName() );
                model.addNewPin( pin );
            }
        }
        return null;
    }

    public void viewerChanged(ViewerEvent ve) {

        String property = ve.getProperty();
        String type = ve.getType();

        // "action" events carry UI operations named by the property, while "setting" events carry
        // a setting name as the property and its new value.
        if (type.equals("action")) {
            if (property.equals("pinChanged")) {
                int pin = ((Integer) ve.getValue()).intValue();
                model.setSelectedPin(pin);
                // After the selection moves, the viewer is refreshed with the newly selected pin's
                // direction, starting value, WPU availability and WPU state.
                viewerInstance.setDisplayValues(true, model.getSelectedPinDirection(),
                        model.getSelectedPinStartingValue(), model.getSelectedPinHasWpu(), model.getSelectedPinWpu());
            } else if (property.equals("pinNameChanged")) {
                model.setSelectedPinName(ve.getValue().toString());
            } else if (property.equals("addInitializer")) {
                // The unique name is derived from "initializerNew" against the existing names;
                // addNewInitializer selects the new last entry, so the display switches to it.
                addNewInitializer(Initializer.getInitializerUniqueName("initializerNew", model.getInitializers()));
                int selectedInitializer = model.getSelectedInitializerIndex();
                viewerInstance.displayCurrentInitializerSettings(selectedInitializer, model.getSelectedInitializer());
            } else if (property.equals("removeInit")) {
                // After the removal, the display shows whichever initializer the model now reports
                // as selected.
                model.removeSelectedInitializer();
                int selectedInitializer = model.getSelectedInitializerIndex();
                viewerInstance.displayCurrentInitializerSettings(selectedInitializer, model.getSelectedInitializer());
            } else if (property.equals("initializerChanged")) {
                int k = ((Integer) ve.getValue()).intValue();

                model.setSelectedInitializer(k);

                viewerInstance.displayCurrentInitializerSettings(model.getSelectedInitializerIndex(), model.getSelectedInitializer());
            } else if (property.equals("initializerNameChanged")) {
                model.setSelectedInitializerName(ve.getValue().toString());

            } else if (property.equals("directionChanged")) {
                model.setSelectedPinDirection((Pin.PinDirection) ve.getValue());
            } else if (property.equals("startvalueChanged")) {
                model.setSelectedPinStartingValue((Boolean) ve.getValue());
            } else if (property.equals("wpuChanged")) {
                model.setSelectedPinWpu((Boolean) ve.getValue());
            } else if (property.equals("initializerComment")) {
                model.setSelectedInitializerComment(ve.getValue().toString());
                viewerInstance.displayCurrentInitializerSettings(model.getSelectedInitializerIndex(), model.getSelectedInitializer());
            }
        } else if (type.equals("setting")) {
            String setting = ve.getProperty();

            if (!setting.equals(INTERRUPT_CHANGED)) {
                // The value is passed as its string form, and updateSelectedInitializer applies it
                // to the initializer currently selected.
                model.updateSelectedInitializer(setting, ve.getValue().toString());
            }
        }

        // Any event other than switching initializers, including a pin selection, counts as a
        // change and re-queues generation once per successful generation.
        if (codeGenerated && !property.equals("initializerChanged")) {
            codeGenerated = false;
            addToGenerateList();
        }

    }

    /**
     * Builds an initializer with one interface per register, appends it and selects it. With two
     * initializers already present, the new one lands at index 2 and becomes the selected one.
     */
    private void addNewInitializer(String name) {
        Initializer init = new Initializer(name);

        for (Iterator<Register> it = moduleData.getRegistersIterator(); it.hasNext();) {
            init.add(it.next().getRegisterInterface());
        }

        model.addInitializer(init);

        int size = model.getInitializers().size();
        model.setSelectedInitializer(size - 1);
    }

    /**
     * With generate false, the method would only ask for focus; every caller in this class passes
     * true.
     */
    private void requestFocusAndGenerate(boolean generate) {
        needsFocus();
        if (generate && codeGenerated) {
            codeGenerated = false;
            addToGenerateList();
        }
    }
}
