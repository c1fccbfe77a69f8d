/*
 * Menu action that opens and focuses the pack manager window when the shared advMode user
 * parameter is true. Otherwise it prints a message in the IPE output tab and closes any open pack
 * manager window. Its constants are shared with PackManagerUIComponent.
 */
package com.microchip.mplab.ipe.packmanager;

import com.microchip.mplab.ipelib.common.SharedData;

import java.util.prefs.Preferences;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

public class ShowPackManagerUIAction extends CallableSystemAction {

    private Preferences userPreferences;
    /**
     * Escape sequences placed around output-window messages so they show in red and the colour
     * resets afterwards.
     */
    public static final String TEXT_RED = "\u001B[31m";
    public static final String TEXT_RESET = "\u001B[0m";
	public static final String ADVANCED_MODE = "advMode";

    
    /**
     * Keeps the action's icon out of the menu entry.
     */
    public ShowPackManagerUIAction() {
        putValue("noIconInMenu", Boolean.TRUE);
    }

    @Override
    public void performAction() {
		if(Boolean.parseBoolean(SharedData.getSingletonObject().getUserParameters().get(ADVANCED_MODE, "false"))) {
			PackManagerUIComponent topComponent = PackManagerUIComponent.getComponent();
			topComponent.open();
			topComponent.requestActive();
		} else {
			InputOutput io = IOProvider.getDefault().getIO("IPE", false);
			io.setFocusTaken(true);
			io.getOut().println(TEXT_RED + "Login to Advanced Mode to access Pack Manager UI" + TEXT_RESET);
			io.getOut().close();
			// Each getComponent call repeats the lookup, and it may create an instance just to
			// check whether it is open.
			if(PackManagerUIComponent.getComponent().isOpened())
			   {
				PackManagerUIComponent.getComponent().close();
			   }
		}

    }

    @Override
    public String getName() {
        return Bundle.CTL_ShowPackManagerUIAction();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Returning false makes performAction run synchronously instead of on a background thread.
     */
    @Override
    protected boolean asynchronous() {
        return false;
    }
}
