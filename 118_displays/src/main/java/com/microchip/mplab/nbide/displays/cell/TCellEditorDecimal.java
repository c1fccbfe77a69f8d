/*
 * Text cell editor that parses the typed text as a decimal long when editing stops.
 */
package com.microchip.mplab.nbide.displays.cell;

import com.microchip.mplab.nbide.displays.models.TModelBase;

import javax.swing.JTextField;

public class TCellEditorDecimal extends TCellEditor {
    
    /** Creates a new instance of TCellEditorDecimal */
    public TCellEditorDecimal(TModelBase model) {
        super(model);
        m_Base = 10;
    }
    
    /**
     * A parse failure, such as "12a" or an empty field, only prints the exception message to
     * standard output; editing still ends through the base class either way.
     */
    @Override
    public boolean stopCellEditing() {
        long lValue = 0;
        String editValue = ((JTextField)m_component).getText();
        try {
            lValue = Long.parseLong(editValue, m_Base);
        }
        catch (NumberFormatException nx) {
            System.out.println(nx.getMessage());
        }
        
        return super.stopCellEditing();
    }


}
