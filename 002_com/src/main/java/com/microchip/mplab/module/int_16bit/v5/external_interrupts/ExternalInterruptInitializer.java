/*
 * Keeps the pins assigned to one initializer, each wrapped with its own edge setting, and mirrors
 * that list into an initializer table model. The constructor hands the list to the table model by
 * reference. Each add or remove here is therefore followed by a row event for the same index,
 * which keeps any view of the table in step. Pins are matched with equals on the wrapped Pin, so
 * at most one wrapper exists per pin.
 */
package com.microchip.mplab.module.int_16bit.v5.external_interrupts;

import com.microchip.mplab.module.int_16bit.v5.external_interrupts.ui.table.ExIntIniitializerTableModel;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Pin;

import java.util.ArrayList;

import javax.swing.table.TableModel;

public class ExternalInterruptInitializer extends Initializer {

    //==========================================================================
    //Variables
    //==========================================================================
    private ArrayList<ExternalInterruptPin> pinList ;
    /**
     * Reads the same list object as pinList, so its row numbers are list indexes.
     */
    private ExIntIniitializerTableModel tableModel;
    //==========================================================================
    //Constructors
    //==========================================================================

    public ExternalInterruptInitializer(String name) {
        super(name);
        
        pinList = new ArrayList<ExternalInterruptPin>();
        tableModel = new ExIntIniitializerTableModel(pinList);
    }

    //==========================================================================
    //Methods
    //==========================================================================

    public TableModel getTableModel(){
        return tableModel;
    }

    public ArrayList<Pin> getPinList(){
        ArrayList<Pin> list = new ArrayList<Pin>();
        for(ExternalInterruptPin exIntPin:pinList){
            list.add(exIntPin.getPin());
        }
        return list;
    }

    public boolean allocatePin(Pin pin) {
        // A pin is accepted only when its function name contains "INT" anywhere, for example
        // "INT1", and it is not already held; the new wrapper starts with the edge "Positive".
        if(pin.getFunctionName().contains("INT") && !contains(pin)){
            ExternalInterruptPin exIntPin = new ExternalInterruptPin(pin);
            pinList.add(exIntPin);
            // The wrapper was just appended, so both bounds are the last index; with two pins
            // already held the event covers row 2 only.
            tableModel.fireTableRowsInserted(pinList.indexOf(exIntPin), pinList.indexOf(exIntPin));
            return true;
        }
        return false;
    }

    public boolean deallocatePin(Pin pin) {
        if(contains(pin)){
            ExternalInterruptPin exIntPin = getExternalInterruptPin(pin);
            // The index is taken before removal because indexOf returns -1 once the wrapper is
            // gone.
            int index = pinList.indexOf(exIntPin);
            pinList.remove(exIntPin);
            tableModel.fireTableRowsDeleted(index, index);
            return true;
        }
        return false;
    }

    public ArrayList<Pin> getAllocatedPins() {
        return getPinList();
    }

    /**
     * Also works for a pin already held: allocatePin returns false, but the edge is still written
     * to the existing row. For a pin without "INT" in its function name nothing is added and the
     * edge is dropped.
     */
    public void reloadPin(Pin pin, String edge) {
        allocatePin(pin);
        tableModel.setExternalInterruptEdgeDetect(pin, edge);
    }

    //==========================================================================
    //Private methods
    //==========================================================================
 
    private boolean contains(Pin mpPin){
        for(ExternalInterruptPin exIntPin:pinList){
            if(exIntPin.getPin().equals(mpPin)){
                return true;
            }
        }
        return false;
    }

    private ExternalInterruptPin getExternalInterruptPin(Pin mpPin){
        for(ExternalInterruptPin exIntPin:pinList){
            if(exIntPin.getPin().equals(mpPin)){
                return exIntPin;
            }
        }
        return null;
    }

}
