/*
 * Provides a debugger toolbar button that opens a modal dialog for choosing the default number
 * format of watch values. The button is created lazily once and shared through static state, so
 * every caller of createShowDefaultValueFormatButton gets the same instance and
 * setButtonEnabledState acts on it. A click reaches DefaultValueActionListener, which checks the
 * action command, then builds, shows and disposes a DefaultWatchViewFormatPanel dialog.
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class WatchesDefaultValueFormatButton {

	    
	/**
	 * Each construction overwrites the shared instance that getDefault returns.
	 */
	public WatchesDefaultValueFormatButton(){		
		singleton = this;
    }
    
    /**
     * Stays null until the first createShowDefaultValueFormatButton call, so setButtonEnabledState
     * does nothing before then.
     */
    private static JButton showDefaultValueFormat = null;
    private static WatchesDefaultValueFormatButton singleton = null;
            
	    
    /**
     * Synchronized so two threads cannot each create a button and attach a listener; later calls
     * return the cached button unchanged.
     */
    public synchronized static JButton createShowDefaultValueFormatButton() {
        if (showDefaultValueFormat != null) {
            return showDefaultValueFormat;
        }
        showDefaultValueFormat = createButton();
        if (showDefaultValueFormat != null) {
        	showDefaultValueFormat.addActionListener(new DefaultValueActionListener(showDefaultValueFormat));
        }
        return(showDefaultValueFormat);
    }   
    
    /**
     * Lazily creates the shared instance, unless the constructor has already set it.
     */
    public static WatchesDefaultValueFormatButton getDefault(){
    	if(singleton == null){
    		singleton = new WatchesDefaultValueFormatButton();
    	}
    	return singleton;
    }
    
    public static void setButtonEnabledState(boolean state){    
    	if(showDefaultValueFormat != null){
    		showDefaultValueFormat.setEnabled(state);
    	}
    }
    
    
    /**
     * Builds an icon-only, non-focusable button whose action command is matched by the listener
     * before the dialog opens.
     */
    private static JButton createButton() {
        Icon icon = ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/show_variable_values_16.png", false); // NOI18N

        JButton selectDefaultValueFormatButton = new JButton(icon);
        selectDefaultValueFormatButton.setActionCommand(CMD_DEFAULT_VALUE_FORMAT);
        
        // Pads the icon by 4 pixels on each side, so a 16 by 16 icon gives a 24 by 24 preferred
        // size.
        Dimension size = new Dimension(icon.getIconWidth() + 8, icon.getIconHeight() + 8);
        selectDefaultValueFormatButton.setPreferredSize(size);
        selectDefaultValueFormatButton.setMargin(new Insets(1, 1, 1, 1));
        selectDefaultValueFormatButton.setSelectedIcon(ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/show_variable_values_16.png", false)); // NOI18N
        // The tooltip text is looked up through VariablesViewButtons' resource bundle, not this
        // class's.
        selectDefaultValueFormatButton.setToolTipText(NbBundle.getMessage(VariablesViewButtons.class, "Hint_Default_Watch_Value_Format"));

        // Not focusable, so clicking it leaves keyboard focus where it was.
        selectDefaultValueFormatButton.setFocusable(false);
                  
        return(selectDefaultValueFormatButton);
    }
    
    
    
    /**
     * Set on the button in createButton and compared in actionPerformed; both uses must keep the
     * same value.
     */
    private final static String CMD_DEFAULT_VALUE_FORMAT            = "SelectDefaultWatchFormat";
        
    private static class DefaultValueActionListener implements ActionListener {
        private JButton button;
        
        DefaultValueActionListener(JButton button) {
            this.button = button;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // compareTo returns 0 only for an exact match, so only events carrying this command
            // open the dialog.
            if (e.getActionCommand().compareTo(CMD_DEFAULT_VALUE_FORMAT) == 0) {  
            	ResourceBundle bundle = NbBundle.getBundle(WatchesDefaultValueFormatButton.class);
            	DefaultWatchViewFormatPanel dwvPanel = new DefaultWatchViewFormatPanel();
		        // The true argument makes the dialog modal, and OK_CANCEL_OPTION supplies the two
		        // buttons whose choice is read back from dd afterwards.
		        DialogDescriptor dd = new DialogDescriptor(
		        		dwvPanel,
		                bundle.getString("CTL_WatchDefaultValueFormat_Title"), // NOI18N
		                true,
		        		DialogDescriptor.OK_CANCEL_OPTION,
		                null,
		                DialogDescriptor.DEFAULT_ALIGN,
		                new HelpCtx("debug.watch.value.format"), // NOI18N
		                null);
		        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
		        dialog.setResizable(true);
		        // Because the dialog is modal, this call blocks until the user closes it; dispose
		        // then frees its window resources.
		        dialog.setVisible(true);
		        dialog.dispose();
		        if (dd.getValue() == DialogDescriptor.OK_OPTION) {
		        	MdbDebugger.getMdbDebugger();
		        }
        	}
        	else if ( e.getActionCommand().compareTo("") == 0  ) {
        		
            }
        }
        
    }
    
}
