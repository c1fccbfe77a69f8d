/*
 * Creates the refresh button for the call-stack view and lets other code enable or disable it. Its
 * icon and tooltip depend on a root preference for manual refresh of debug views, read once when
 * the button is built. Pressing it asks a stopped debugger to redraw by firing a "currentThread"
 * property change, or reports an invalid top frame in a dialog.
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

public class CallstackRefreshButton {

    /**
     * Holds only the most recently created button; setButtonEnabledState acts on this one.
     */
    private static JButton callstackRefreshButton;

    /**
     * Builds a new button on every call, replacing the field and giving each button its own
     * listeners. Buttons made earlier are no longer reached by setButtonEnabledState.
     */
    public static synchronized JButton createCallstackRefreshButton() {
            callstackRefreshButton = createButton();
            if (callstackRefreshButton != null) {
                callstackRefreshButton.addActionListener(new CallstackRefreshActionListener());
                callstackRefreshButton.addMouseListener(new CallStackMouseListener());
            }
        return callstackRefreshButton;
    }

    private static JButton createButton() {

        Icon icon;

        // Defaults to false when never stored, which gives the plain refresh icon and hint. A
        // later change to this preference does not alter an existing button and only shows on the
        // next create call.
        boolean manualRefreshSet = NbPreferences.root().getBoolean("OPT_IN_MANUAL_REFRESH_FOR_DEBUG_VIEWS_ENABLED",false);
        if ( manualRefreshSet )
            icon = ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/RefreshManual.png", false);
        else
            icon = ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/Refresh.png", false);

        assert icon != null;
        JButton refreshButton = new JButton(icon);
        Dimension size = new Dimension(icon.getIconWidth() + 8, icon.getIconHeight() + 8);
        refreshButton.setPreferredSize(size);
        refreshButton.setMargin(new Insets(1, 1, 1, 1));
        // The selected icon is the plain refresh image in both modes.
        refreshButton.setSelectedIcon(ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/Refresh.png", false));
        if ( manualRefreshSet )
            refreshButton.setToolTipText(NbBundle.getMessage(CallstackRefreshButton.class, "Hint_Manual_Refresh_Enabled_Callstack"));
        else
            refreshButton.setToolTipText(NbBundle.getMessage(CallstackRefreshButton.class, "Hint_Refresh_Callstack"));
        refreshButton.setFocusable(false);

        return refreshButton;
    }

    /**
     * Has no effect before the first create call.
     */
    public static void setButtonEnabledState(boolean state)
    {
        if (callstackRefreshButton != null) {
            callstackRefreshButton.setEnabled(state);
        }
    }

    private static class CallStackMouseListener implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent me) {
            }

        @Override
        public void mousePressed(MouseEvent me) {
        }

        @Override
        public void mouseReleased(MouseEvent me) {
        }

        @Override
        public void mouseEntered(MouseEvent me) {

           int t = 0;
        }

        @Override
        public void mouseExited(MouseEvent me) {
        }
    }

    private static class CallstackRefreshActionListener implements ActionListener {

        CallstackRefreshActionListener() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Does nothing when there is no debugger or it is not stopped.
            MdbDebugger debugger = MdbDebugger.getMdbDebugger();
            if (debugger != null && debugger.isStopped())
            {
                if( debugger.getCallStackFrame( 0 ) == null || !debugger.getCallStackFrame( 0 ).isValid() ) {
                    DialogDisplayer.getDefault().notify(
                            new NotifyDescriptor.Message(
                                    NbBundle.getMessage(MdbDebugger.class, "ERR_InvalidCallStackFrame")
                            )
                    );
                } else {
                    // Passes the listener as the new value, so this event carries a non-null new
                    // value, unlike the one fired by the function-parameter toggle.
                    debugger.firePropertyChange("currentThread", null, this);
                }
            }
        }

    }

}
