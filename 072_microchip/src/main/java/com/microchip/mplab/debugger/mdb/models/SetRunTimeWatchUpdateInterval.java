/*
 * Builds a popup submenu offering fixed run-time refresh intervals for a watch (0, 100, 250, 500,
 * 750 and 1000 ms) and stores the one picked. The constructor reads the current interval from an
 * MdbWatchVariable node, getPopupPresenter ticks the matching item, and each item's action passes
 * its interval to onSetUpdateInterval.
 */
package com.microchip.mplab.debugger.mdb.models;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.netbeans.api.debugger.Watch;
import org.openide.util.NbBundle;
import org.openide.util.actions.Presenter;

public class SetRunTimeWatchUpdateInterval extends AbstractAction implements Presenter.Popup {
    
    private boolean isSFR = false;
    private Object node;
    private Watch watch;
    /**
     * Stays 0 for nodes that are not MdbWatchVariable, so such nodes show the 0 ms item ticked.
     */
    private int delay = 0;

    
    public SetRunTimeWatchUpdateInterval(Object node) {
        this.node = node;
        
        if (node instanceof MdbWatchVariable) {
            this.delay = ((MdbWatchVariable) node).getRunTimeWatchUpdateIntervalSetting();
        }
    }

    /**
     * Does nothing; the interval is set through the submenu items.
     */
    public void actionPerformed(ActionEvent e) {
    }

    public JMenuItem getPopupPresenter() {
        JMenu ValueFormat = new JMenu(NbBundle.getMessage(WatchesActionsProvider.class, "CTL_WatchAction_Update_Interval"));
	
        JCheckBoxMenuItem ms0 = new displayUserRunTimeUpdateIntevalAsMenuItem("CTL_WatchAction_Update_Interval_0", node, 0);
	ValueFormat.add(ms0);
	
        JCheckBoxMenuItem ms100 = new displayUserRunTimeUpdateIntevalAsMenuItem("CTL_WatchAction_Update_Interval_100", node, 100);
	ValueFormat.add(ms100);
	
        JCheckBoxMenuItem ms250 = new displayUserRunTimeUpdateIntevalAsMenuItem("CTL_WatchAction_Update_Interval_250", node, 250);
	ValueFormat.add(ms250);
	
        JCheckBoxMenuItem ms500 = new displayUserRunTimeUpdateIntevalAsMenuItem("CTL_WatchAction_Update_Interval_500", node, 500);
	ValueFormat.add(ms500);
	
        JCheckBoxMenuItem ms750 = new displayUserRunTimeUpdateIntevalAsMenuItem("CTL_WatchAction_Update_Interval_750", node, 750);
	ValueFormat.add(ms750);
	
        JCheckBoxMenuItem ms1sec = new displayUserRunTimeUpdateIntevalAsMenuItem("CTL_WatchAction_Update_Interval_1sec", node, 1000);
	ValueFormat.add(ms1sec);
	
	// A stored interval outside the six offered values, for example 300, leaves every item
	// unticked, since the items are independent check boxes.
	switch (delay) {
            case 0 :
                ms0.setSelected(true);
                break;
            case 100 :
                ms100.setSelected(true);
                break;
            case 250 :
                ms250.setSelected(true);
                break;
            case 500 :
                ms500.setSelected(true);
                break;
            case 750 :
                ms750.setSelected(true);
                break;
            case 1000 :
                ms1sec.setSelected(true);
                break;
            default : break;
	}
        
        return ValueFormat;
    }
    
    /**
     * Only watch variables accept an interval; for any other node the click is ignored.
     */
    public void onSetUpdateInterval(Object node, int delayMS) {
        if (node instanceof MdbWatchVariable) {
            ((MdbWatchVariable)node).setRunTimeWatchUpdateInterval(delayMS);
        }
    }
    
    /**
     * Check-box item labelled from the WatchesActionsProvider bundle that forwards its captured
     * node and millisecond delay to onSetUpdateInterval when clicked.
     */
    private class displayUserRunTimeUpdateIntevalAsMenuItem extends JCheckBoxMenuItem {
        public displayUserRunTimeUpdateIntevalAsMenuItem(String msgID, final Object node, final int delayMS) {
	    super(new AbstractAction(NbBundle.getMessage(WatchesActionsProvider.class, msgID)) {
		    public void actionPerformed(ActionEvent e) {
			onSetUpdateInterval(node, delayMS);
                    }
		});
        }
    }
       
}
