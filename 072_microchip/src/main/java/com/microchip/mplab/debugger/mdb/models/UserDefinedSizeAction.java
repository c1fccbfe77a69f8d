/*
 * Builds a popup submenu for forcing the display size of a variable and applies the chosen size.
 * Sizes are passed as codes that each equal the bit count in the item's message key divided by
 * eight; for example, 24 bits is 0x03 and 48 bits is 0x06. The constructor captures the node's
 * current size, getPopupPresenter ticks the matching item, and a click routes through
 * onDisplaySizeFormatAs.
 */
package com.microchip.mplab.debugger.mdb.models;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.netbeans.api.debugger.Watch;
import org.openide.util.NbBundle;
import org.openide.util.actions.Presenter;

public class UserDefinedSizeAction extends AbstractAction implements Presenter.Popup {
    
    private boolean isSFR = false;
    private Object node;
    private Watch watch;
    private int size = 0;
    
    public UserDefinedSizeAction(Object node) {
        this.node = node;
        
        // Registers keep size 0, so none of the items is ticked for them; other variables report
        // their current user-defined size.
        if (node instanceof MdbAbstractVariable) {
	    if(((MdbAbstractVariable) node).isRegister()) isSFR = true;
	    else this.size = ((MdbAbstractVariable) node).getUserDefinedSize();
        }
        
    }

    public void actionPerformed(ActionEvent e) {
    }

    public JMenuItem getPopupPresenter () {
        JMenu ValueFormat = new JMenu(NbBundle.getMessage(WatchesActionsProvider.class, "CTL_WatchAction_User_Size_Format"));
        JCheckBoxMenuItem user8 = new DisplayUserDefinedSizeFormatAsMenuItem("CTL_WatchAction_User_Size_8_Bits", node, 0x01);
	ValueFormat.add(user8);
	
        JCheckBoxMenuItem user16 = new DisplayUserDefinedSizeFormatAsMenuItem("CTL_WatchAction_User_Size_16_Bits", node, 0x02);
	ValueFormat.add(user16);
	
        JCheckBoxMenuItem user24 = new DisplayUserDefinedSizeFormatAsMenuItem("CTL_WatchAction_User_Size_24_Bits", node, 0x03);
	ValueFormat.add(user24);
	
        JCheckBoxMenuItem user32 = new DisplayUserDefinedSizeFormatAsMenuItem("CTL_WatchAction_User_Size_32_Bits", node, 0x04);
	ValueFormat.add(user32);
	
        JCheckBoxMenuItem user48 = new DisplayUserDefinedSizeFormatAsMenuItem("CTL_WatchAction_User_Size_48_Bits", node, 0x06);
	ValueFormat.add(user48);
	
        JCheckBoxMenuItem user64 = new DisplayUserDefinedSizeFormatAsMenuItem("CTL_WatchAction_User_Size_64_Bits", node, 0x08);
	ValueFormat.add(user64);
	
	// A size of 0, or any code not offered above, ticks nothing.
	switch (size) {
	 case 0x01 :
	    user8.setSelected(true);
	    break;
	 case 0x02 :
            user16.setSelected(true);
	    break;
	 case 0x03 :
	    user24.setSelected(true);
	    break;
	 case 0x04 :
	    user32.setSelected(true);
	    break;
	 case 0x06 :
	    user48.setSelected(true);
	    break;
	 case 0x08 :
	    user64.setSelected(true);
	    break;
	 default : break;
	}
        // enabled is the inherited AbstractAction flag; when the action is disabled no submenu is
        // returned at all.
        return enabled ? ValueFormat : null;
    }
    
    /**
     * Stores the size on the node and fires the refresh its type listens for: watch and local
     * variables get a watchesTableNodeUpdate event, fields get a var_value change through
     * onValueChange, and other nodes are left untouched.
     */
    public void onDisplaySizeFormatAs(Object node, int size) {
        if (node instanceof MdbWatchVariable) {
	    ((MdbAbstractVariable)node).setUserDefinedSize(size);
	    ((MdbWatchVariable) node).propertyChange(new PropertyChangeEvent(this, "watchesTableNodeUpdate", null, node));
        } else if (node instanceof MdbLocalVariable) {
	    ((MdbAbstractVariable)node).setUserDefinedSize(size);
	    ((MdbLocalVariable) node).propertyChange(new PropertyChangeEvent(this, "watchesTableNodeUpdate", null, node));
        } else if(node instanceof MdbAbstractVariable.MdbAbstractField) {
            ((MdbAbstractVariable)node).setUserDefinedSize(size);
            ((MdbAbstractVariable)node).onValueChange(new PropertyChangeEvent(this, "var_value", null, node));
        }
    }
    
    /**
     * Item whose click forwards the captured node and size code to onDisplaySizeFormatAs.
     */
    private class DisplayUserDefinedSizeFormatAsMenuItem extends JCheckBoxMenuItem {
        public DisplayUserDefinedSizeFormatAsMenuItem(String msgID, final Object node, final int size) {
	    super(new AbstractAction(NbBundle.getMessage(WatchesActionsProvider.class, msgID)) {
		    public void actionPerformed(ActionEvent e) {
			onDisplaySizeFormatAs(node, size);
                    }
		});
        }
    }
}
