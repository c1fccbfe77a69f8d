/*
 * Holds the pins allocated to the external interrupt module and drives a global table model that
 * reads the same list. Allocating a pin sets it up as a digital input and gives it a usable custom
 * name. Deallocating removes it here and from each initializer, then clears its name.
 * getSFREdgeDetectFromPin searches the register list copied in by setSFRRegisterList, so that list
 * must be set before the lookup.
 */
package com.microchip.mplab.module.int_16bit.v5.external_interrupts;

import com.microchip.mplab.module.int_16bit.v5.external_interrupts.ui.table.ExIntGlobalTableModel;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.TableModel;

public class ExternalInterruptModuleModel extends DefaultModuleModel {

    private ArrayList<Pin> allocatedPinList;
    private ExIntGlobalTableModel tableModel;
    /**
     * Null until setSFRRegisterList runs.
     */
    private ArrayList<Register> sfrList;

    private static String VERSION = "1.0.0";

    public ExternalInterruptModuleModel(String modeName, String instanceNumberString) {
        super(modeName, instanceNumberString); // no "drv_" prefix: the plugin manager has dropped it from files and functions
        allocatedPinList = new ArrayList<Pin>();
        tableModel = new ExIntGlobalTableModel(allocatedPinList);
    }

    /**
     * Copies the iterator's registers into a new list, replacing any earlier one; the iterator is
     * used up.
     */
    public void setSFRRegisterList(Iterator<Register> rit){
        this.sfrList = new ArrayList<Register>();
        while(rit.hasNext())
            this.sfrList.add(rit.next());
    }

    public boolean allocatePin(Pin pin) {
        // Duplicates are found with the list's contains, so by Pin.equals.
        if(pin.getFunctionName().contains("INT") && !allocatedPinList.contains(pin)){
            pin.setDigital(true);
            pin.setDirection(Pin.INPUT);
            pin.setStartingValue(false);
            // Weak pull-up is turned off only on pins that report having one.
            if(pin.getHasWPU())
                pin.enableWpu(false);
            
            // An existing custom name is sanitized and kept only if something is left; with no
            // name, function "INT1" becomes "EX_INT1".
            if (pin.getCustomName() != null && pin.getCustomName().length() > 0) {
                String name = ExternalInterruptModuleModel.getSourceCustomName(pin.getCustomName());
                if (!name.isEmpty()) {
                    pin.setCustomName(name);
                }
            } else {
                pin.setCustomName("EX_" + pin.getFunctionName());
            }
            
            allocatedPinList.add(pin);
            tableModel.fireTableRowsInserted(allocatedPinList.indexOf(pin), allocatedPinList.indexOf(pin));
            return true;
        }
        return false;
    }

    public boolean deallocatePin(Pin pin) {
        if(allocatedPinList.contains(pin)){
            // The index is taken before removal, since indexOf gives -1 afterwards.
            int index = allocatedPinList.indexOf(pin);
            allocatedPinList.remove(pin);
            tableModel.fireTableRowsDeleted(index, index);
            for(Initializer init:getInitializers()){
                // Every initializer of this model is cast to ExternalInterruptInitializer, so it
                // must hold only that type; each one drops the pin if it has it.
                ExternalInterruptInitializer exIntInit = (ExternalInterruptInitializer)init;
                exIntInit.deallocatePin(pin);
            }
            pin.setCustomName("");
            return true;
        }
        return false;
    }
    
    public Pin getAllocatedPinFromModuleName(String name){
        for(Pin pin:allocatedPinList){
            if(pin.getFunctionName().equals(name))
                return pin;
        }
        return null;
    }

    public ArrayList<Pin> getAlocatedPins(){
        return allocatedPinList;
    }

    public TableModel getTableModel(){
        return tableModel;
    }

    /**
     * Returns the first allocated pin whose function name occurs anywhere in the interrupt name,
     * in allocation order, or null if none does.
     */
    public Pin getPinFromInterrupt(Interrupt interrupt){
        String interruptName = interrupt.getName();
        for(Pin pin: allocatedPinList){
            if(interruptName.contains(pin.getFunctionName()))
                return pin;
        }
        return null;
    }

    /**
     * Scans every register's settings for one whose name contains the pin's function name and
     * builds register name + "bits." + setting name. The break leaves only the settings loop, so a
     * match in a later register replaces an earlier one. A pin that is not allocated gives "Error
     * not found".
     */
    public String getSFREdgeDetectFromPin(Pin pin){
        String sfrName = "Error not found";
        if(allocatedPinList.contains(pin)){
            Iterator<Register> it = sfrList.iterator();
            while(it.hasNext()){
                Register sfr = it.next();
                Iterator<Setting> sit = sfr.getSettingsIterator();
                while(sit.hasNext()){
                    Setting sfrSetting = sit.next();
                    if(sfrSetting.getName().contains(pin.getFunctionName())){
                        sfrName = sfr.getName()+"bits."+sfrSetting.getName();
                        break;
                    }
                }
            }
        }
        return sfrName;
    }
    
    public String getVersion(){
        return VERSION;
    }
    /**
     * Trims both ends, turns the listed punctuation, hyphens and spaces into underscores, prefixes
     * an underscore when the first character is a digit, and limits the length. For example "  my
     * pin-1 " becomes "my_pin_1" and "2nd" becomes "_2nd".
     */
    public static String getSourceCustomName(String name) {
        name = name.replaceAll("\\s+$", "");
        name = name.replaceAll("^\\s+", "");
        name = name.replaceAll("[!@#$%^&*()=+;:'\",.]", "_");
        name = name.replaceAll("-", "_");
        name = name.replaceAll(" ", "_");
        
        if (!name.isEmpty() && Character.isDigit(name.charAt(0))) {
            name = "_" + name;
        }
        
        // Names longer than 32 characters are cut to their first 31; a name of exactly 32 stays
        // whole.
        if (name.length() > 32) name = name.substring(0, 31);
        
        return name;
    }
}
