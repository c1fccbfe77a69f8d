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
 * Gpio mode controller
 * Every Module can have multiple modes ( i.e GPIO mode, Analog mode ), each mode
 * is managed by the controller and has it's own unique associated viewer
 */

public class GpioModule extends ModuleMode implements ViewerEventListener {

    // column indexes of the GPIO pin table
    public final static int PIN_NAME_COL = 0;
    /**
     * Column indexes run 0 to 7 in table order; the viewer's table model must use the same layout.
     */
    public final static int PIN_NUMBER_COL = 1;
    public final static int DIRECTION_COL = 2;
    public final static int STARTING_VALUE_COL = 3;
    public final static int WPU_COL = 4;
    public final static int IOCP_COL = 5;
    public final static int IOCN_COL = 6;
    public final static int CUSTOM_NAME_COL = 7;
    
    
    private GpioViewer viewerInstance;

    private GpioConfigurationModel model;

    /**
     * modeName is not used; getModeName always returns "GPIO" for this controller.
     */
    public GpioModule(Module moduleBase, String modeName, String hint) {
        super( moduleBase, hint);
        model = new GpioConfigurationModel();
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
        // Registers for PCG setting events, which cleanUp removes again, and asks the manager to
        // focus this module's tab.
        PCGManager manager = PCGManager.getManager();
        manager.addPCGListener(this);
        manager.needsFocus(moduleBase);
    }

    /**
     * Cleans up the model and the viewer
     */
    @Override
    public void cleanUp() {
        // The model is dropped here, so enableMode and reloadConfiguration rebuild it when they
        // find it null.
        if (model != null) {
            model.cleanUp();
            model = null;
        }
        if (viewerInstance != null) {
            // Detach the listener before the viewer is cleaned up so no late viewer events reach a
            // discarded model.
            viewerInstance.removeViewerListener(this);
            viewerInstance.cleanUp();
            viewerInstance = null;
        }
        PCGManager.getManager().removePCGListener(this);
    }

    @Override
    public void codeGenerationFailed() {
    }

    @Override
    public void codeGenerationSuccessful() {
        // A successful generation takes this mode off the generate list; a failed one leaves it
        // queued.
        removeFromGenerateList();
    }

    /**
     * Method called when the controller mode is selected, so it knows it needs to
     * create a new Viewer and add it to the ModuleTab User Interface
     */
    @Override
    public void enableMode() {

        if ( model == null ){
            model = new GpioConfigurationModel();
        }

        // The viewer shares the model's table model, so model changes show in the table without
        // copying.
        viewerInstance = new GpioViewer(model.getTableModel());
        viewerInstance.setNumberOfPinsLabel(model.getNumberOfPins());

        viewerInstance.addViewerListener( this );
        
        viewerInstance.setName( getModuleName() );

    }

    /**
     * Return the mode name
     */
    @Override
    public String getModeName() {
        return "GPIO";
    }
    /**
     * Returns this mode's ModeContainer object
     */
    @Override
    public ModeContainer getViewer()
    {
        return viewerInstance;
    }   

    /**
     * Called when a pin is allocated. The controller needs to verify if it
     * can take ownership and update it's viewer
     * @param modifiedPin the pin that is being allocated 
     */
    @Override
    public String pinAllocated(Pin modifiedPin) {
        // The pin is reset to GPIO defaults before it joins the model; the label only updates once
        // a viewer exists.
        addNewPin(modifiedPin);
        if (viewerInstance!=null)
            viewerInstance.setNumberOfPinsLabel( model.getNumberOfPins() );        

        needsFocus();

        return null;
    }
        
    /**
     * Called when a pin is deallocated. The controller needs to verify if this 
     * pin is selected 
     * and update it's viewer
     * @param modifiedPin the pin that was deallocated
     */
    @Override
    public void pinDeallocated(Pin modifiedPin) {
        removePin(modifiedPin);
        if (viewerInstance != null) {
            viewerInstance.setNumberOfPinsLabel(model.getNumberOfPins());
        }

        needsFocus();
    }

    @Override
    public String getHTemplate(){
        return null;
    }

    @Override
    public String getCTemplate(){
        return null;
    }

    @Override
    public String getConfigurationDescription(){
        return null;
    }

    @Override
    public void pcgSettingChanged(PCGEvent event) {
        //nothing to do
    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {
        // No initializers are saved for GPIO; only the pins, each passed with the flag true.
        SaveConfigurationData retVal = new SaveConfigurationData(null);

        ArrayList<Pin> pins = model.getPins();
        for (int i = 0; i < pins.size(); i++)
            retVal.addUsedPin(pins.get(i), true);

        return retVal;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData reloadData) {
        if ( model == null ){
            model = new GpioConfigurationModel();
        }
        Iterator<ReloadModuleData.ReloadedPin> rpIt = reloadData.getReloadedPinsIterator();
        while ( rpIt.hasNext() ){
            ReloadModuleData.ReloadedPin rpin = rpIt.next();
            // Only pins the manager grants to this module are restored; a name it refuses to hand
            // out is skipped.
            Pin pin = PCGManager.getManager().requestPin( rpin.getName(), moduleBase );
            if ( pin != null )
                addReloadedPin( pin, rpin );
        }
        needsFocus();
        return null;
    }
    
    /**
     * Method called when an event is generated by the viewer
     * @param ae the viewer event
     */
    public void viewerChanged(ViewerEvent ae)
    {


        String property = ae.getProperty();
        if ( property.equals("selectedPinChanged") ){
            // The value holds the selected row indexes; one row selects a single pin and several
            // use the multi-pin path, so an empty array would fail at index 0.
            int[] selectedPins = (int[])ae.getValue();

            if (selectedPins.length > 1) {
                model.setMultiplePins(selectedPins);
            } else {
                model.setSelectedPin(selectedPins[0]);
            }



        } else if (property.equals("directionChanged")) {
            model.setSelectedPinDirection((Pin.PinDirection)ae.getValue());
        } else if (property.equals("startvalueChanged")) {
            model.setSelectedPinStartingValue((Boolean)ae.getValue());
        } else if (property.equals("wpuChanged")) {
            model.setSelectedPinWpu((Boolean)ae.getValue());
        } else if (property.equals("getCustomName")) {
            final String newName = (String) ae.getValue();
            // The custom name is kept only when the manager accepts it for the selected pin;
            // otherwise the event is ignored.
            if ( PCGManager.getManager().canUsePinCustomName( model.getSelectedPin(), newName ) ){
                model.setSelectedPinCustomName((String)ae.getValue());
            }
        } else if (property.equals("iocpChanged")) {
            int edge = (Integer) ae.getValue();
            model.setSelectedPinIOCPositive(edge);
        } else if (property.equals("iocnChanged")) {
            int edge = (Integer) ae.getValue();
            model.setSelectedPinIOCNegative(edge);
        }

    }
    
    /**
     * Add a new pin to this Gpio controller. Put it in input, digital mode with 
     * starting value cleared and wpu disabled.
     * @param modifiedPin 
     */
    private void addNewPin(Pin modifiedPin) {
        modifiedPin.setDigital(true);
        modifiedPin.setDirection(Pin.INPUT);
        modifiedPin.setStartingValue(false);
        if (modifiedPin.getHasWPU()) {
            modifiedPin.setWpuEnable(false);
        }
        // The default custom name is the pin name with an "IO_" prefix, so pin RA0 becomes IO_RA0.
        modifiedPin.setCustomName("IO_" + modifiedPin.getName());


        model.addPin(modifiedPin);
    }
    
    /**
     * Restores saved pin state; WPU is only applied on pins that have it, and the IOC edge is only
     * applied on pins with IOC.
     */
    private void addReloadedPin( Pin modifiedPin, ReloadModuleData.ReloadedPin rpin ){
        modifiedPin.setDigital( rpin.isDigital() );
        modifiedPin.setDirection( rpin.getDirection() );
        modifiedPin.setStartingValue( rpin.getStartingValue() );
        if ( modifiedPin.getHasWPU() )
            modifiedPin.setWpuEnable( rpin.getWpuEnable() );
        modifiedPin.setCustomName( rpin.getCustomName() );
        if ( modifiedPin.hasIOC() ){
            int edge = rpin.getIOC();
            // only the known edge values 1, 2 and 3 are restored
            if ( edge != 0 && (edge == 3 || edge == 1 || edge == 2) )
                modifiedPin.setIOCEdge(edge);
        }
        model.addPin( modifiedPin );
    }
       
    /**
     * Remove the given pin from this gpio and change the displayed value.
     * @param modifiedPin 
     */
    private void removePin(Pin modifiedPin) {
        // After removal, the selection is reapplied from the viewer so the model's selected pin
        // matches the remaining rows; nothing is reapplied if no pins or no rows are left.
        model.removePin(modifiedPin);
        
        if (viewerInstance != null) {
            int[] selectedPins = viewerInstance.getSelectedPins();
            
            if (model.getNumberOfPins() >0 && selectedPins.length > 0 ) {
                if (selectedPins.length > 1) {
                    model.setMultiplePins(selectedPins);
                } else {
                    model.setSelectedPin(selectedPins[0]);
                }
            }
        }
    }

}
