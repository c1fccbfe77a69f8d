/*
 * Text cell editor for hexadecimal input. An input verifier checks characters when focus leaves
 * the field, and stopCellEditing strips a 0x or 0X prefix before parsing the text in base 16.
 */
package com.microchip.mplab.nbide.displays.cell;

import com.microchip.mplab.nbide.displays.models.TModelBase;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class TCellEditorHex extends TCellEditor {
    
    public TCellEditorHex(TModelBase model) {
        super(model);
        m_Base = 16;
        m_component.setInputVerifier(new HexEditVerifier());
    }
    
    
    /**
     * Checks only the selected text; with no selection the input passes. Each character is
     * upper-cased and must be 0 to 9 or A to F, so "1f" passes while a selected "0x1F" fails on
     * the x. Returning false keeps focus in the field.
     */
    class HexEditVerifier extends InputVerifier {
        protected static final String HEX = "0123456789ABCDEF";
        @Override
        public boolean verify(JComponent input) {
            boolean retValue = false;
            JTextField tf = (JTextField) input;
            
            String str = tf.getSelectedText();
            
            if (str instanceof String)
            {
                str = str.toUpperCase();
                for (int J = 0, strlen = str.length(); J < strlen; J++)
                {
                    String hexCharacter = str.substring(J, J+1);
                    if(HEX.indexOf(hexCharacter) < 0)
                    {
                        retValue = false; // found a character not in range
                        return retValue;
                    }
                }
            }
            retValue = true;
            
            return retValue;
        }
    }

    @Override
    public boolean stopCellEditing() {
        long lValue = 0;
        String editValue = ((JTextField)m_component).getText();
        // For example, "0x1F" becomes "1F" and parses to 31. A failure only prints the exception
        // message, and editing still ends.
        if (editValue.startsWith("0x") || editValue.startsWith("0X")) {
            editValue = editValue.substring(2);
        }
        
        try {
            lValue = Long.parseLong(editValue, m_Base);
        }
        catch (NumberFormatException nx) {
            System.out.println(nx.getMessage());
        }
        
        return super.stopCellEditing();
    }


}
