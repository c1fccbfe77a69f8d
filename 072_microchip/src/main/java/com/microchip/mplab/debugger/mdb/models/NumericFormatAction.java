/*
 * Builds the watch-view popup submenu that lets the user pick how a variable's value is shown
 * (character, hex, decimal, several float layouts, binary, octal, fractional) and applies the
 * choice. The constructor inspects the node once, caching its current format and whether it is a
 * register or a bit field. getPopupPresenter then builds one check-box item per format, disables
 * the ones those flags rule out, and ticks the current one. Each item's action calls
 * onDisplayNumericFormatAs, which stores the format on the node and fires the update event that
 * node type listens for.
 */
package com.microchip.mplab.debugger.mdb.models;

import com.microchip.mplab.debugger.mdb.MdbWatchManager;
import com.microchip.mplab.debugger.mdb.ui.DefaultWatchViewFormatPanel;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eNumericFormat;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import org.netbeans.api.debugger.Watch;
import org.openide.util.NbBundle;
import org.openide.util.actions.Presenter;

public class NumericFormatAction extends AbstractAction implements Presenter.Popup {
    private boolean showCharMenu = true;
    private boolean isSFR = false;
    private boolean isSFRField = false;
    private boolean isBitfield = false;
    private Object node;
    private Watch watch;
    /**
     * Starts as hex but is overwritten by the constructor for any MdbAbstractVariable node; for
     * other nodes hex stays and is the item the menu ticks.
     */
    private eNumericFormat currentFormat = eNumericFormat.eFmtHex;
    private int baseType;
    
    public NumericFormatAction(Object node) {
        this.node = node;
        this.baseType = 0;
        if (node instanceof MdbAbstractVariable) {
            this.currentFormat = ((MdbAbstractVariable) node).getNumericDisplayFormat();
            String type = null;
            // Registers and their fields are flagged from isRegister alone; symbol info is only
            // consulted for non-register variables, so a register never sets isBitfield or
            // baseType.
            if (((MdbAbstractVariable) node).isRegister()) {
                isSFR = true;
                if(node instanceof MdbAbstractVariable.MdbAbstractRegisterField) isSFRField = true;
            }
            else if(((MdbAbstractVariable) node).symInfo != null) {
                this.baseType = SymbolType.BaseType(((MdbAbstractVariable) node).symInfo.Type());
                // Both a single bit field and a struct of bit fields count, and either one later
                // disables the char, float, double, octal and fractional items.
                if(((MdbAbstractVariable)node).symInfo.isBitField() || ((MdbAbstractVariable)node).symInfo.isBitFieldStruct()) isBitfield = true;
            }
        }
    }

    /**
     * Selection happens through the submenu's items, so the action does nothing when invoked
     * directly.
     */
    public void actionPerformed(ActionEvent e) {}

    public JMenuItem getPopupPresenter () {
        JMenu ValueFormat = new JMenu(NbBundle.getMessage(WatchesActionsProvider.class,
                                                           "CTL_WatchAction_Value_Display_Format"));

        JCheckBoxMenuItem Char = new DisplayNumericFormatAsMenuItem("CTL_WatchAction_Char_Format", node, eNumericFormat.eFmtAscii);
	// showCharMenu is true at construction, so this enables the item; the next line then disables
	// it for registers and bit fields.
	Char.setEnabled(showCharMenu);
        if(isSFR || isBitfield) Char.setEnabled(false);
	ValueFormat.add(Char);
	
        JCheckBoxMenuItem Hex = new DisplayNumericFormatAsMenuItem("CTL_WatchAction_Hex_Format", node, eNumericFormat.eFmtHex);
        // enabled is the inherited AbstractAction flag, so hex, decimal, binary and fractional
        // follow whether this whole action is enabled, while the other items stay enabled unless
        // the register/bit-field rule turns them off.
        Hex.setEnabled(enabled);
	ValueFormat.add(Hex);
	
        JCheckBoxMenuItem Decimal = new DisplayNumericFormatAsMenuItem("CTL_WatchAction_Decimal_Format", node, eNumericFormat.eFmtDec);
	Decimal.setEnabled(enabled);
	ValueFormat.add(Decimal);
	
        JCheckBoxMenuItem IEEEFloat = new DisplayNumericFormatAsMenuItem("CTL_WatchAction_IEEEFloat_Format", node, eNumericFormat.eFmtIEEE);
        if(isSFR || isBitfield) IEEEFloat.setEnabled(false);
	ValueFormat.add(IEEEFloat);

        JCheckBoxMenuItem Microchip32bitFloat = new DisplayNumericFormatAsMenuItem("CTL_WatchAction_Microchip32BitFloat_Format", node, eNumericFormat.eFmtMCHP32bitFloat);
        if(isSFR || isBitfield) Microchip32bitFloat.setEnabled(false);
	ValueFormat.add(Microchip32bitFloat);

        JCheckBoxMenuItem IEEEFloat24 = new DisplayNumericFormatAsMenuItem("CTL_WatchAction_IEEEFloat24_Format", node, eNumericFormat.eFmtIEEE24bit);
        if(isSFR || isBitfield) IEEEFloat24.setEnabled(false);
	ValueFormat.add(IEEEFloat24);

        JCheckBoxMenuItem IEEEDouble = new DisplayNumericFormatAsMenuItem("CTL_WatchAction_IEEEDouble_Format", node, eNumericFormat.eFmtDouble);
        if(isSFR || isBitfield) IEEEDouble.setEnabled(false);
	ValueFormat.add(IEEEDouble);
	
        JCheckBoxMenuItem Binary = new DisplayNumericFormatAsMenuItem("CTL_WatchAction_Binary_Format", node, eNumericFormat.eFmtBin);
	Binary.setEnabled(enabled);
	ValueFormat.add(Binary);
	
        JCheckBoxMenuItem Octal = new DisplayNumericFormatAsMenuItem("CTL_WatchAction_Octal_Format", node, eNumericFormat.eFmtOct);
        if(isSFR || isBitfield) Octal.setEnabled(false);
	ValueFormat.add(Octal);

        JSeparator separator = new JSeparator();
        ValueFormat.add(separator);

        JCheckBoxMenuItem Frac = new DisplayNumericFormatAsMenuItem("CTL_WatchAction_Fractional_Format", node, eNumericFormat.eFmtDsPicFrac);
        Frac.setEnabled(enabled);
        // Fractional is blocked for bit fields but, unlike the float items, not for registers.
        if(isBitfield) Frac.setEnabled(false);
	ValueFormat.add(Frac);
	
	// The items are plain check boxes with no button group, so this switch is the only thing that
	// ticks exactly one of them.
	switch (currentFormat) {
	 case eFmtHex :
	    Hex.setSelected(true);
	    break;
	 case eFmtDec :
            Decimal.setSelected(true);
	    break;
	 case eFmtBin :
	    Binary.setSelected(true);
	    break;
	 case eFmtOct :
	    Octal.setSelected(true);
	    break;
	 case eFmtAscii :
	    Char.setSelected(true);
	    break;
    case eFmtDsPicFrac :
        Frac.setSelected(true);
        break;
    case eFmtIEEE :
        IEEEFloat.setSelected(true);
        break;
    case eFmtIEEE24bit :
        IEEEFloat24.setSelected(true);
        break;
    case eFmtDouble :
        IEEEDouble.setSelected(true);
        break;
    case eFmtMCHP32bitFloat :
        Microchip32bitFloat.setSelected(true);
        break;
	 default :  // Use format from the default format.
            // For a format not listed above, the global default decides. Only hex, decimal, binary
            // and octal are mapped, and anything else falls back to decimal; for example, a
            // default of IEEE float ticks Decimal.
            eNumericFormat format = DefaultWatchViewFormatPanel.getCurrentFormat();
            switch(format) {
            case eFmtHex :
                Hex.setSelected(true);
                break;
            case eFmtDec :
                Decimal.setSelected(true);
                break;
            case eFmtBin :
                Binary.setSelected(true);
                break;
            case eFmtOct :
                Octal.setSelected(true);
                break;
            default :
                Decimal.setSelected(true);
                break;
            }
	}
        
        return ValueFormat;
    }
    
    /**
     * Applies a chosen format to the node; the first matching type wins and any other node is left
     * unchanged. Watch variables also record the format with MdbWatchManager against their Watch
     * and fire both a node update and a value-format re-evaluation. Local variables fire only the
     * node update, and fields go through onValueChange with a var_value event instead.
     */
    public void onDisplayNumericFormatAs(Object node, eNumericFormat format) {
        if (node instanceof MdbWatchVariable) {
            // Tell the manager
            MdbWatchManager.getDefault().setDisplayFormat(((MdbWatchVariable)node).getWatch(), format);

	    // Set the value and fire an update.
	    ((MdbWatchVariable)node).setNumericDisplayFormat(format);
	    ((MdbWatchVariable) node).propertyChange(new PropertyChangeEvent(this, "watchesTableNodeUpdate", null, node));
	    // Also tell the TableModel
	    ((MdbWatchVariable) node).propertyChange(new PropertyChangeEvent(this, "watchesTableValueFormatEvaluate", null, node));
        } else if (node instanceof MdbLocalVariable) {
	    // Set the value and fire an update.
	    ((MdbLocalVariable)node).setNumericDisplayFormat(format);
	    ((MdbLocalVariable) node).propertyChange(new PropertyChangeEvent(this, "watchesTableNodeUpdate", null, node));
	} else if(node instanceof MdbAbstractVariable.MdbAbstractField) {
            // Set the value and fire an update.
            ((MdbAbstractVariable)node).setNumericDisplayFormat(format);
            ((MdbAbstractVariable)node).onValueChange(new PropertyChangeEvent(this, "var_value", null, node));
        }
    }
    
    /**
     * Check-box item whose label comes from the WatchesActionsProvider bundle under msgID and
     * whose click forwards the captured node and format to onDisplayNumericFormatAs.
     */
    private class DisplayNumericFormatAsMenuItem extends JCheckBoxMenuItem {
        public DisplayNumericFormatAsMenuItem(String msgID, final Object node, final eNumericFormat format) {
	    super(new AbstractAction(NbBundle.getMessage(WatchesActionsProvider.class, msgID)) {
		    public void actionPerformed(ActionEvent e) {
			onDisplayNumericFormatAs(node, format);
                    }
		});
        }
    }
}
