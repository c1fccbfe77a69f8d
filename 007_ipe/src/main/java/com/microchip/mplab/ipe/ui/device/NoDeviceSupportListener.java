package com.microchip.mplab.ipe.ui.device;

import com.microchip.mplab.ipe.common.SharedData;

import javax.swing.SwingUtilities;

import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputEvent;
import org.openide.windows.OutputListener;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Link in the output window shown when no device pack supports the chosen device: clicking it
 * opens the pack manager window (advanced mode only) so the pack can be installed.
 */
public class NoDeviceSupportListener implements OutputListener {

    private static final String PACK_MANAGER_ID = "PackManagerUI";
    private String filter = "";

    /**
     * The text the pack manager is asked to search for (empty for all packs).
     */
    public NoDeviceSupportListener setFilter(String filter) {
        // A null filter is stored as "", so getFilter never returns null.
        this.filter = (filter == null) ? "" : filter;
        return this;
    }

    public String getFilter() {
        return filter;
    }

    @Override
    public void outputLineSelected(OutputEvent ev) {
    }

    @Override
    public void outputLineAction(OutputEvent ev) {
        // Window and output calls run on the Swing event thread.
        SwingUtilities.invokeLater(() -> {
            boolean advanced = Boolean.parseBoolean(
                    SharedData.getSingletonObject().getUserProps().getPreferences().get("advMode", "false"));
            TopComponent tc = WindowManager.getDefault().findTopComponent(PACK_MANAGER_ID);
            // The pack manager window may not be registered; the user is then told so in the
            // output window.
            if (advanced && tc != null) {
                tc.open();
                tc.requestActive();
            } else {
                // false reuses the existing "IPE" output tab rather than opening a new one.
                InputOutput io = IOProvider.getDefault().getIO("IPE", false);
                io.setFocusTaken(true);
                io.getOut().println(advanced ? "The pack manager is not available"
                        : "Login to Advanced Mode to access Pack Manager UI");
                io.getOut().close();
            }
        });
    }

    @Override
    public void outputLineCleared(OutputEvent ev) {
    }
}
