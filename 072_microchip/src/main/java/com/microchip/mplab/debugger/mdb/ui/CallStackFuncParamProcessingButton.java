/*
 * Builds one shared toolbar toggle that decides whether call-stack frames are shown with function
 * parameters, and keeps that choice in a module preferences node. The button's selected state is
 * stored as a boolean under PROCESS_FUNC_PARAMS_PROP and read back when the button is created.
 * CallStackFuncParamProcessingEnabled inverts that stored value for other code to query. A click
 * goes through the private listener to setButtonSelected, which updates the tooltip and writes the
 * preference. When the button is turned off while the debugger is stopped, it also asks the
 * debugger to redraw by firing a "currentThread" change.
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JToggleButton;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

public class CallStackFuncParamProcessingButton  {
    /**
     * Serves both as the preference key and as the selector that ButtonSelectionState checks
     * against.
     */
    public static final String PROCESS_FUNC_PARAMS_PROP = "process_callstack_func_params";
    public static final String PREFERENCES_NAME = "mdb_call_stack_func_param_processing";
    /**
     * Null until the first create call; setButtonSelected also reads it to update the tooltip.
     */
    private static JToggleButton processFuncParamsToggle = null;

    /**
     * Synchronized so that concurrent first calls build and wire a single button. Later calls
     * return the cached instance without adding another listener, so the button keeps exactly one.
     */
    public static synchronized JToggleButton createProcessFuncParamsButton() {
        if( processFuncParamsToggle != null ) {
            return processFuncParamsToggle;
        }
        processFuncParamsToggle = createToggleButton();
        if( processFuncParamsToggle != null ) {
            processFuncParamsToggle.addActionListener(new ProcessFuncParamsActionListener(processFuncParamsToggle));
        }
        return processFuncParamsToggle;
    }

    /**
     * The initial selection comes from the stored preference, which is false when nothing was ever
     * stored. Preferred size is the icon plus 8 px in each dimension, so a 16x16 icon gives 24x24.
     * The tooltip is chosen by the same rule as in setButtonSelected, so the two agree. The button
     * is not focusable, so clicking it leaves keyboard focus where it was.
     */
    private static JToggleButton createToggleButton() {
        Icon icon = ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/StackFrameFuncParamsIncluded.png", false);
        boolean isSelected = ButtonSelectionState( PROCESS_FUNC_PARAMS_PROP );
        JToggleButton toggleButton = new JToggleButton(icon, isSelected);
        Dimension size = new Dimension(icon.getIconWidth() + 8, icon.getIconHeight() + 8);
        toggleButton.setPreferredSize(size);
        toggleButton.setMargin(new Insets(1, 1, 1, 1));
        toggleButton.setSelectedIcon(ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/StackFrameFuncParamsExcluded.png", false));
        if( isSelected ){
            toggleButton.setToolTipText(NbBundle.getMessage(CallStackFuncParamProcessingButton.class, "Hint_Toggle_Callstack_Include_Func_Params"));
        } else {
                toggleButton.setToolTipText(NbBundle.getMessage(CallStackFuncParamProcessingButton.class, "Hint_Toggle_Callstack_Exclude_Func_Params"));
        }
        toggleButton.setFocusable(false);
        return toggleButton;
    }

    /**
     * Reads the preference on every call, so it reflects the latest click even when no button has
     * been created; with nothing stored it returns true.
     */
    public static boolean CallStackFuncParamProcessingEnabled(){
        // the stored flag marks exclusion, so processing is enabled while it is not set
        Preferences preferences = NbPreferences.forModule(CallStackFuncParamProcessingButton.class).node(PREFERENCES_NAME);
        return !preferences.getBoolean(PROCESS_FUNC_PARAMS_PROP, false);
    }

    /**
     * Only PROCESS_FUNC_PARAMS_PROP is looked up; any other name returns false without touching
     * preferences.
     */
    private static boolean ButtonSelectionState(String prop){
        if( prop.equals( PROCESS_FUNC_PARAMS_PROP ) ){
            Preferences preferences = NbPreferences.forModule(CallStackFuncParamProcessingButton.class).node(PREFERENCES_NAME);
            return preferences.getBoolean(PROCESS_FUNC_PARAMS_PROP, false);
        }
        return false;
    }

    /**
     * The tooltip update is skipped when no button exists, but the preference is still written.
     */
    private static void setButtonSelected(String prop, boolean selected ){
        if( selected ){
            if( processFuncParamsToggle != null ) {
                processFuncParamsToggle.setToolTipText(NbBundle.getMessage(CallStackFuncParamProcessingButton.class, "Hint_Toggle_Callstack_Include_Func_Params"));
            }
        } else {
            if( processFuncParamsToggle != null ) {
                processFuncParamsToggle.setToolTipText(NbBundle.getMessage(CallStackFuncParamProcessingButton.class, "Hint_Toggle_Callstack_Exclude_Func_Params"));
            }
        }
        Preferences preferences = NbPreferences.forModule(CallStackFuncParamProcessingButton.class).node(PREFERENCES_NAME);
        // The write happens before the refresh event below, so any code reading the preference
        // while handling that event sees the new value.
        preferences.putBoolean(prop, selected);
        // Only turning the button off triggers a redraw; turning it on just stores the state.
        // Nothing is fired when there is no debugger or it is running.
        if( !selected ) {
            MdbDebugger debugger = MdbDebugger.getMdbDebugger();
            if (debugger != null && debugger.isStopped()) {
                // Frame 0 is checked before refreshing; if it is missing or invalid, the user gets
                // an error dialog instead of a redraw.
                if( debugger.getCallStackFrame( 0 ) == null || !debugger.getCallStackFrame( 0 ).isValid() ) {
                    DialogDisplayer.getDefault().notify(
                            new NotifyDescriptor.Message(
                                    NbBundle.getMessage(MdbDebugger.class, "ERR_InvalidCallStackFrame")
                            )
                    );
                } else {
                    debugger.firePropertyChange("currentThread", null, null);
                }
            }
        }
    }

    /**
     * Holds the button it was built with. Swing has already flipped the toggle's selection before
     * action listeners run, so isSelected gives the new state.
     */
    private static class ProcessFuncParamsActionListener implements ActionListener {
        private JToggleButton button;

        ProcessFuncParamsActionListener(JToggleButton toggleButton) {
            button = toggleButton;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            setButtonSelected(PROCESS_FUNC_PARAMS_PROP, button.isSelected() );
        }
    }
}
