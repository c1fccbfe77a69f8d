/*
 * Wraps a debugger action key in a Swing action. Its enabled state and its invocation go to the
 * current engine's ActionsManager when that manager enables the key, and to the global
 * DebuggerManager's manager otherwise. Factory methods build the reset, step-instruction, set-PC,
 * focus-cursor and animate actions, each storing a bundle key as NAME plus an icon path. Each
 * instance gets a Listener that holds it only weakly, follows changes of the current engine, moves
 * its state listener to the new engine's manager and pushes the recomputed enabled flag onto the
 * Swing event thread.
 */
package com.microchip.mplab.debugger.mdb.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.netbeans.api.debugger.ActionsManager;
import org.netbeans.api.debugger.ActionsManagerListener;
import org.netbeans.api.debugger.DebuggerEngine;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.DebuggerManagerAdapter;
import org.openide.util.NbBundle;

public class DebuggerAction extends AbstractAction {

    /**
     * The key, which actionStateChanged compares by identity.
     */
    private Object action;


    private DebuggerAction(Object action) {
        this.action = action;
        // The Listener is not stored here; it stays reachable through the managers it registers
        // with, while its weak reference still lets this action be collected.
        new Listener(this);
        // Sets the starting enabled state before any event arrives.
        setEnabled (isEnabled (getAction ()));
    }

    public Object getAction() {
        return action;
    }

    public Object getValue(String key)
    {
        // Compares by reference with the Action.NAME constant; equal compile-time literals are
        // interned and match, but an equal key built at runtime would not.
        if (key == Action.NAME)
        {
            // The stored name is a bundle key; resolve it to the localized text
            return NbBundle.getMessage(DebuggerAction.class, (String) super.getValue(key));
        }
        return super.getValue (key);
    }

    public void actionPerformed(ActionEvent evt) {
        // Posts to the manager picked by the same rule isEnabled uses, so the engine's manager
        // wins only when it enables the key.
        getActionsManager(action).postAction(action);
    }

    private static ActionsManager getCurrentEngineActionsManager() {
        DebuggerEngine engine =
            DebuggerManager.getDebuggerManager().getCurrentEngine();
        if (engine != null)
            return engine.getActionsManager();
        else
            return null;
    }

    /**
     * Example: the current engine's manager disables the key but the global manager enables it, so
     * this returns true. With no current engine, only the global manager is consulted.
     */
    private static boolean isEnabled(Object action) {
        ActionsManager manager = getCurrentEngineActionsManager();
        if (manager != null && manager.isEnabled(action)) {
            return true;
        }

        return DebuggerManager.getDebuggerManager().getActionsManager().
            isEnabled(action);
    }

    /**
     * Falls back to the global manager whenever the engine's manager is absent or disabled, even
     * if the global one is disabled as well.
     */
    private static ActionsManager getActionsManager(Object action) {
        ActionsManager manager = getCurrentEngineActionsManager();
        if (manager != null && manager.isEnabled(action)) {
            return manager;
        } else {
            return DebuggerManager.getDebuggerManager().getActionsManager();
        }
    }

    /**
     * NAME holds a bundle key that getValue resolves to text; iconBase holds the icon's resource
     * path.
     */
    public static  DebuggerAction createResetAction() {
        DebuggerAction action = new DebuggerAction(ResetActionProvider.ACTION_RESET);
        action.putValue(Action.NAME, "CTL_Reset_action_name");
        action.putValue("iconBase", "com/microchip/mplab/debugger/mdb/resources/Reset.gif");

        return action;
    }

    public static DebuggerAction createStepInstructionAction() {

        DebuggerAction action = new DebuggerAction(StepInstructionActionProvider.
            ACTION_STEP_INSTRUCTION);
        action.putValue(Action.NAME, "CTL_Step_Instruction_action_name");
        action.putValue("iconBase",
                        "com/microchip/mplab/debugger/mdb/resources/SingleMachineInstruction.gif");

        return action;

    }

    public static DebuggerAction createSetPCAtCursorAction() {

        DebuggerAction action = new DebuggerAction(SetPCAtCursorActionProvider.
            ACTION_SET_PC_AT_CURSOR);
        action.putValue(Action.NAME, "CTL_Set_PC_At_Cursor_action_name");
        action.putValue("iconBase",
                        "com/microchip/mplab/debugger/mdb/resources/setpc.gif");

        return action;

    }

    public static DebuggerAction createFocusCursorAtPCAction() {

        DebuggerAction action = new DebuggerAction(FocusCursorAtPCActionProvider.
            ACTION_FOCUS_CURSOR_AT_PC);
        action.putValue(Action.NAME, "CTL_Focus_Cursor_At_PC_action_name");
        action.putValue("iconBase",
                        "com/microchip/mplab/debugger/mdb/resources/Focus.gif");

        return action;

    }

    public static DebuggerAction createAnimateAction() {
        DebuggerAction action = new DebuggerAction(AnimateActionProvider.ACTION_ANIMATE);
        action.putValue(Action.NAME, "CTL_Animate_action_name");
        action.putValue("iconBase", "com/microchip/mplab/debugger/mdb/resources/Animate.gif");

        return action;

    }
    static class Listener extends DebuggerManagerAdapter implements
        ActionsManagerListener {

        /**
         * The current engine's manager this listener is attached to, or null when there is no
         * engine.
         */
        private ActionsManager currentActionsManager;
        /**
         * Weak, so a registered listener does not keep an unused action alive.
         */
        private WeakReference ref;

        Listener (DebuggerAction da) {
            this.ref = new WeakReference<DebuggerAction>(da);
            // Listens for current-engine changes and for state changes in the global manager,
            // which both feed the enabled flag.
            DebuggerManager.getDebuggerManager().addDebuggerListener(
                                            DebuggerManager.
                                            PROP_CURRENT_ENGINE, this);
            DebuggerManager.getDebuggerManager().getActionsManager().
                addActionsManagerListener(ActionsManagerListener.PROP_ACTION_STATE_CHANGED,
                                          this);
            // Attaches to an engine that is already running when the action is created.
            updateCurrentActionsManager();
        }

        /**
         * The enabled flag is computed on the calling thread and applied on the Swing event
         * thread.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            final DebuggerAction da = getDebuggerAction();
            if (da == null) {
                return ;
            }
            // The current DebuggerEngine has changed. Remove previous AM
            // listener if any and install a new one
            updateCurrentActionsManager();
            final boolean en = isEnabled (da.getAction ());
            javax.swing.SwingUtilities.invokeLater (new Runnable () {
                public void run () {
                    da.setEnabled (en);
                }
            });
        }

        /**
         * Intentionally empty; only state changes affect this action.
         */
        public void actionPerformed(Object action) {
        }

        public void actionStateChanged(Object action, boolean enabled) {
            final DebuggerAction da = getDebuggerAction();
            if (da == null) {
                return ;
            }
            // Events for other keys are ignored. The passed enabled flag is not used directly,
            // because the other manager may still enable the key.
            if (action != da.getAction ()) {
                return ;
            }
            final boolean en = isEnabled (da.getAction ());
            javax.swing.SwingUtilities.invokeLater (new Runnable () {
                public void run () {
                    da.setEnabled (en);
                }
            });
        }

        private void updateCurrentActionsManager () {
            ActionsManager newActionsManager =
                getCurrentEngineActionsManager ();
            // Same manager, including both null: nothing to do, which also avoids registering
            // twice.
            if (currentActionsManager == newActionsManager) {
                return ;
            }
            // The old manager is detached before the new one is attached, and the field is updated
            // last.
            if (currentActionsManager != null)
                currentActionsManager.removeActionsManagerListener (
                    ActionsManagerListener.PROP_ACTION_STATE_CHANGED, this);
            if (newActionsManager != null)
                newActionsManager.addActionsManagerListener (
                    ActionsManagerListener.PROP_ACTION_STATE_CHANGED, this);
            currentActionsManager = newActionsManager;
        }

        /**
         * Once the action has been collected, this removes all three registrations and returns
         * null, so callers stop at once; cleanup therefore waits for the next event.
         */
        private DebuggerAction getDebuggerAction () {
            DebuggerAction da = (DebuggerAction) ref.get ();
            if (da == null) {
                DebuggerManager.getDebuggerManager ().removeDebuggerListener (
                    DebuggerManager.PROP_CURRENT_ENGINE,
                    this
                );
                DebuggerManager.getDebuggerManager ().getActionsManager ().
                    removeActionsManagerListener (ActionsManagerListener.
                                                  PROP_ACTION_STATE_CHANGED,
                                                  this);
                if (currentActionsManager != null) {
                    currentActionsManager.removeActionsManagerListener (
                    ActionsManagerListener.PROP_ACTION_STATE_CHANGED, this);
                }
                currentActionsManager = null;
                return null;
            }
            return da;
        }
    }
}
