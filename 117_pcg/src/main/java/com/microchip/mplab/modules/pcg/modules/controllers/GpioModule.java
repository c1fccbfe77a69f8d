package com.microchip.mplab.modules.pcg.modules.controllers;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;
import com.microchip.mplab.modules.pcg.core.ui.pin.GpioViewer;
import com.microchip.mplab.modules.pcg.modules.models.GpioConfigurationModel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This module is responsible for setting up the data model and the viewer instance (GpioViewer) for
 * the GPIO mode. Also, the module manages events between the core, profile and the model/viewer.
 */
public class GpioModule extends ModuleMode implements ViewerEventListener {

    /**
     * Column indexes for the GPIO pin table, in display order from 0 to 8; each names one column
     * of the viewer's table.
     */
    public static final int PIN_NAME_COL = 0;
    public static final int PIN_NUMBER_COL = 1;
    public static final int DIRECTION_COL = 2;
    public static final int STARTING_VALUE_COL = 3;
    public static final int WPU_COL = 4;
    public static final int IOC_COL = 5;
    public static final int IOCP_COL = 6;
    public static final int IOCN_COL = 7;
    public static final int CUSTOM_NAME_COL = 8;

    private GpioConfigurationModel model;
    private GpioViewer viewerInstance;

    /**
     * modeName is not passed to the superclass or stored; the mode name comes from getModeName()
     * instead.
     */
    public GpioModule(Module moduleBase, String modeName, String hint) {
        super(moduleBase, hint);

        // The model is built here and again lazily in enableMode() and reloadConfiguration(),
        // because cleanUp() sets it to null.
        model = new GpioConfigurationModel();
    }

    /*
     * Initial actions that are needed when the GPIO mode has been created
     */
    @Override
    public void additionalActions() {

        // Registering as a PCG listener here is paired with removePCGListener in cleanUp();
        // skipping cleanUp leaves this mode receiving events.
        PCGManager manager = PCGManager.getManager();

        manager.addPCGListener(this);
        manager.needsFocus(moduleBase);
    }

    @Override
    public void cleanUp() {

        // The model and the viewer are each null-checked, so cleanUp can run more than once, or
        // before enableMode, without failing.
        if (model != null) {
            model.cleanUp();
            model = null;
        }
        if (viewerInstance != null) {
            // The listener is detached before the viewer is cleaned up, so the viewer cannot call
            // back into this mode while tearing itself down.
            viewerInstance.removeViewerListener(this);
            viewerInstance.cleanUp();
            viewerInstance = null;
        }

        PCGManager.getManager().removePCGListener(this);
    }

    /*
     * This mode does not generate any files
     */
    @Override
    public void codeGenerationFailed() {
        // No code is generated for GPIO
    }

    /*
     * This mode does not generate any files
     */
    @Override
    public void codeGenerationSuccessful() {
        //remove the mode/module from the list
        removeFromGenerateList();
    }

    /*
     * Create the viewer instance (GpioViewer) for the GPIO mode
     */
    @Override
    public void enableMode() {
        // enableMode may run after cleanUp has nulled the model, so the model is rebuilt before
        // the viewer is bound to its table model.
        if (model == null) {
            model = new GpioConfigurationModel();
        }

        // Each call builds a new viewer; the previous viewerInstance, if any, is replaced and its
        // listener is not removed here.
        viewerInstance = new GpioViewer(model.getTableModel());

        viewerInstance.setNumberOfPinsLabel(model.getNumberOfPins());
        viewerInstance.addViewerListener(this);
        viewerInstance.setName(getModuleName());
    }

    /*
     * Since this mode does not generate any files, this method should not be called
     *
     */
    @Override
    public String getCTemplate() {
        // GPIO is not code generated
        return null;
    }

    /**
     * Returns null because this mode gives no configuration description.
     */
    @Override
    public String getConfigurationDescription() {
        //No implementation provided for this mode
        return null;
    }

    /**
     * May return null after cleanUp() until enableMode() or reloadConfiguration() rebuilds the
     * model.
     */
    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /*
     * Since this mode does not generate any files, this method should not be called
     *
     */
    @Override
    public String getHTemplate() {
        // GPIO is not code generated
        return null;
    }

    /**
     * Fixed mode name; it is not taken from the constructor argument.
     */
    @Override
    public String getModeName() {
        return "GPIO";
    }

    /*
     * GPIO does not generate any files but GPIO will save the configured pins to memory.
     */
    @Override
    public SaveConfigurationData getSaveConfiguration() {
        //Recall all of the pins that are being used
        SaveConfigurationData retVal = new SaveConfigurationData(null);

        // Dereferences model without a null check, so this must not run after cleanUp() unless the
        // model was rebuilt first.
        ArrayList<Pin> pins = model.getPins();

        for (int i = 0; i < pins.size(); i++) {
            // Every pin held by the model is reported as used, so a save followed by a reload
            // keeps the same set of pins.
            retVal.addUsedPin(pins.get(i), true);
        }

        return retVal;
    }

    /**
     * Null until enableMode() has run, and again after cleanUp().
     */
    @Override
    public ModeContainer getViewer() {
        return viewerInstance;
    }

    /*
    * PCGManager has notifed listeners that a setting has been changed but this mode
    * does not care about that
    */
    @Override
    public void pcgSettingChanged(PCGEvent evt) {
    }

    /*
    * Mode has been informed the user selected a pin. The mode will now enter that
    * pin into the model and update the viewer instance.
    */
    @Override
    public String pinAllocated(Pin pin) {

        // GPIO defaults are applied before the pin count label is refreshed, so the label already
        // counts the new pin.
        addNewPin(pin);

        // The viewer exists only after enableMode(); allocations can arrive before that, and only
        // the model is updated then.
        if (viewerInstance != null) {
            viewerInstance.setNumberOfPinsLabel(model.getNumberOfPins());
        }

        //The profile needs to be changed for this pin
        needsFocus();
        // A null return lets the allocation go ahead with no message.
        return null;
    }


    /*
    * The core has informed this mode that a pin should be removed
    */
    @Override
    public void pinDeallocated(Pin pin) {

        // removePin also restores the model's selection from the viewer's current selection, so it
        // runs before the label refresh.
        removePin(pin);

        if (viewerInstance != null) {
            viewerInstance.setNumberOfPinsLabel(model.getNumberOfPins());
        }

        needsFocus();
    }

    /*
     * LOAD
    * The loading tool has requested that this mode reload its configuration.
    * Steps taken:
    *   1.  Ensure the model is initialized
    *   2.  Get the list of pins required then get the pin objects from PCGManager
    *   3.  Load the rest of the configuration through the model
    */
    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        //Refill the table data
        if (model == null) {
            // A reload can come before enableMode() or after cleanUp(), so the model is created
            // here when absent.
            model = new GpioConfigurationModel();
        }

        //Set up the pins that are selected
        Iterator<ReloadModuleData.ReloadedPin> reloadedPinsIterator = data.getReloadedPinsIterator();
        PCGManager manager = PCGManager.getManager();

        while (reloadedPinsIterator.hasNext()) {

            ReloadModuleData.ReloadedPin reloadedPin = reloadedPinsIterator.next();
            // Each saved pin is requested from the manager by name; a pin it cannot hand out comes
            // back null and is skipped, not reported.
            Pin pin = manager.requestPin(reloadedPin.getName(), moduleBase);
            if (pin != null) {
                addReloadedPin(pin, reloadedPin);
            }
        }

        // The null return signals no reload error, even when some pins were skipped.
        needsFocus();

        return null;
    }

    /*
    * The mode has been notifed that somthing within the viewer instance has changed. The viewer
    * instance will notify at the table level. For example, if the user changed something within
    * within the table, the viewer instance will notify this mode so the changes can be applied
    * to the data model.
    */
    @Override
    public void viewerChanged(ViewerEvent ae) {

        String property = ae.getProperty();
        // The property strings must match the viewer's event names exactly; an unmatched property
        // is ignored.
        if (property.equals("selectedPinChanged")) {

            // A one-row selection goes to setSelectedPin and several rows go to setMultiplePins;
            // an empty array would throw at selectedPins[0].
            int[] selectedPins = (int[]) ae.getValue();

            if (selectedPins.length > 1) {
                model.setMultiplePins(selectedPins);
            } else {
                //Update the model with the selected pins row
                model.setSelectedPin(selectedPins[0]);
            }


        } else if (property.equals("directionChanged")) {
            // A GPIO direction has changed in the viewer
            model.setSelectedPinDirection((Pin.PinDirection) ae.getValue());

        } else if (property.equals("startvalueChanged")) {
            // A GPIO starting value has changed in the viewer
            model.setSelectedPinStartingValue((Boolean) ae.getValue());

        } else if (property.equals("wpuChanged")) {
            // A GPIO weak pull-up setting has changed in the viewer
            model.setSelectedPinWpu((Boolean) ae.getValue());

        } else if (property.equals("getCustomName")) {
            // A GPIO "Custom Name" has changed in the viewer
            String newName = (String) ae.getValue();

            //Verify the name does not already exist
            PCGManager manager = PCGManager.getManager();

            // The custom name is applied only when the manager accepts it for the selected pin; a
            // rejected name is dropped with no feedback.
            if (manager.canUsePinCustomName(model.getSelectedPin(), newName)) {

                model.setSelectedPinCustomName((String) ae.getValue());
            }

        }  else if (property.equals("iocChanged")) {
            // A GPIO interrupt-on-change setting has changed in the viewer
            int selected = (Integer) ae.getValue();
            // The IOC value is passed through to the model as given, with no range check here.
            model.setSelectedPinIOC(selected);

        } else if (property.equals("iocpChanged")) {
            // A GPIO positive edge interrupt-on-change has changed in the viewer
            int edge = (Integer) ae.getValue();
            model.setSelectedPinIOCPositive(edge);

        } else if (property.equals("iocnChanged")) {
            // A GPIO negative edge interrupt-on-change has changed in the viewer
            int edge = (Integer) ae.getValue();
            model.setSelectedPinIOCNegative(edge);

        }
    }

    /*
     * Configures a newly allocated pin with the GPIO defaults and adds it to the data model.
     */
    private void addNewPin(Pin modifiedPin) {

        //Update pins direction and starting value to GPIO defaults
        modifiedPin.setDigital(true);
        // A new GPIO pin defaults to a digital input with starting value false and the weak
        // pull-up off, named "IO_" plus the pin name, e.g. RA0 becomes IO_RA0.
        modifiedPin.setDirection(Pin.INPUT);
        modifiedPin.setStartingValue(false);

        //If relevant, set the default WPU setting
        if (modifiedPin.getHasWPU()) {
            //If the pin has a weak pullup, leave it disabled
            modifiedPin.enableWpu(false);
        }

        //Set up the default name to reflect the user changed pin
        modifiedPin.setCustomName("IO_" + modifiedPin.getName());

        //Add the pin to the data mode
        model.addPin(modifiedPin);
    }

    /**
     * Restores a pin's saved settings instead of applying the defaults used by addNewPin.
     */
    private void addReloadedPin(Pin modifiedPin, ReloadModuleData.ReloadedPin reloadedPin) {

        //Restore the pins direction and starting value from the reloaded data
        modifiedPin.setDigital(reloadedPin.isDigital());
        modifiedPin.setDirection(reloadedPin.getDirection());
        modifiedPin.setStartingValue(reloadedPin.getStartingValue());

        //If relevant, restore the WPU setting
        if (modifiedPin.getHasWPU()) {
            // Pins without a weak pull-up ignore the saved WPU flag.
            modifiedPin.enableWpu(reloadedPin.getWpuEnable());
        }

        //Restore the saved custom name
        modifiedPin.setCustomName(reloadedPin.getCustomName());

        // Only edge values 1 to 4 are restored; 0 or any other value leaves the pin's current IOC
        // edge unchanged. The edge != 0 test is already covered by the list.
        if (modifiedPin.hasIOC()) {
            int edge = reloadedPin.getIOC();
            if ( edge != 0 &&
                (edge == 3 || edge == 4
                    || edge == 1 || edge == 2) ) {
                    modifiedPin.setIOCEdge(edge);
            }
        }

        //Add the pin to the data mode
        model.addPin(modifiedPin);
    }

    /*
     * Removes a pin from the data model and restores the selection from the viewer.
     */
    private void removePin(Pin modifiedPin) {

        //Remove the pin from the data mode
        model.removePin(modifiedPin);

        //Update what is selected in the model
        if (viewerInstance != null) {
            // After a removal, the viewer's current selection is copied back into the model, as in
            // the selectedPinChanged event.
            int[] selectedPins = viewerInstance.getSelectedPins();

            // Nothing is copied when the table is empty or no rows are selected, so the model
            // keeps its previous selection.
            if (model.getNumberOfPins() > 0 && selectedPins.length > 0) {
                if (selectedPins.length > 1) {
                    model.setMultiplePins(selectedPins);
                } else {
                    model.setSelectedPin(selectedPins[0]);
                }
            }
        }
    }

}
