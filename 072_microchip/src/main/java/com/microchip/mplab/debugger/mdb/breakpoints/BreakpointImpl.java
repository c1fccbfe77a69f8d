package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.debugger.Breakpoint;

/**
 * This is the base class implementing the basic functions of breakpoints in the
 * debugger. Each type of breakpoint (line, function, etc.) will have a different
 * subclass of this class.
 *
 */
public abstract class BreakpointImpl implements PropertyChangeListener {

    
    //This enum gives the possible states for breakpoints.
    private enum State {

        /**
         * setRequests moves UNVALIDATED or REVALIDATE to VALIDATION_PENDING, then to VALIDATED or
         * VALIDATION_FAILED. remove() sets DELETION_PENDING from any state.
         */
        UNVALIDATED, // Created but under no circumstances inserted in the debugger
        REVALIDATE, // Erase the breakpoint and re-create it in the debugger
        VALIDATION_PENDING,// Insert the breakpoint into the debugger
        VALIDATION_FAILED, // Breakpoint could not be inserted
        VALIDATED, // Breakpoint has been validated and inserted in the debugger
        DELETION_PENDING  // Delete the breakpoint from the debugger
    }
    /**
     * The debugger that this breakpoint has been posted to
     */
    protected final MdbDebugger debugger;

    /**
     * The breakpoint associated with this implementation
     */
    private final MdbBreakpoint breakpoint;
    /** The current State of this breakpoint.  Always starts as unvalidated */
    private State state = State.UNVALIDATED;//start with unvalidated state
    /**
     * error message
     */
    protected String err = null;
    /**
     * the number the debugger returned and used to identify the breakpoint to
     * the debugger
     */
    private int breakpointNumber = -1;
    /**
     * When true, the program will run after this breakpoint is verified. A
     * breakpoint is verified several times during a session. This flag is used
     * to decide whether to make the program run.
     */
    private boolean runWhenValidated = false;

    /**
     * Constructor
     *
     * @param breakpoint  The breakpoint associated with this implementation
     * @param debugger the debugger in which this breakpoint is used
     */
    protected BreakpointImpl(MdbBreakpoint breakpoint, MdbDebugger debugger) {
        this.debugger = debugger;
        this.breakpoint = breakpoint;

    }

    /**
     * Called by the debugger to tell the breakpoint subsystem whether this
     * breakpoint was successfully validated. Once validated, configures it as
     * appropriate. If the breakpoint validation failed, the breakpoint's error
     * message is set from this object.
     *
     * @param map a map indexed by the following strings to get strings
     * containing relevant debugger information: "number" - the number the
     * debugger uses to identify the breakpoint; "fullname" - the full path to
     * the source file containing the breakpoint; "line" - the line number on
     * which the breakpoint is located
     */
    public final void completeValidation(Map<String, String> map) {
        // After remove() has marked the breakpoint, a late validation reply is dropped, so no
        // debugger number is recorded for a breakpoint being deleted.
        if (state == State.DELETION_PENDING) { // Don't validate anything which
            // the user has decided to delete.
          
            return;
        }
        // The "number" entry is the only success signal. A null map or a missing number counts as
        // failure, and the text gathered by addError becomes the invalid reason.
        String number = (map != null) ? (map.get("number")) : null;
        if (number != null) {  //if there is a number on this result
            // A non-numeric value makes parseInt throw NumberFormatException to the caller. The
            // number must be stored before the enable, condition and skip requests below, because
            // they address the debugger by breakpointNumber.
            breakpointNumber = Integer.parseInt(number);  // Retrieve the breakpoint number
            setState(State.VALIDATED);  // We have been validated
            if (!breakpoint.isEnabled()) {  // If we're not enabled, then disable us
                enable(false);
            }
            String condition = breakpoint.getCondition();  // Retrieve the breakpoint condition
            // An empty condition means none; getCondition must not return null.
            if (condition.length() > 0) {  // If we have a condition, then request it
                requestCondition(condition);
            }
            int skipCount = breakpoint.getSkipCount();  // Get breakpoint skip count
            // A skip count of zero or less sends no request.
            if (skipCount > 0) {
                requestBreakAfter(skipCount);
            }
            //This will only work if this is a FunctionBreakpoint
            if (this instanceof FunctionBreakpointImpl) {
                // If "fullname" or "line" is missing, parseInt(null) throws and the exception is
                // ignored; the URL may already have been set while the line number stays
                // unchanged.
                try {
                    breakpoint.setURL(map.get("fullname"));
                    breakpoint.setLineNumber(Integer.parseInt(map.get("line")));//Set the line number, if we have one
                } catch (Exception ex) {
                    //This shouldn't happen but we should catch any problems
                 
                }
            }

            breakpoint.setValid();  // Set validated
            setState(State.VALIDATED);
        } else {
            breakpoint.setInvalid(err);  // Set breakpoint to invalid
            setState(State.VALIDATION_FAILED);  // Set breakpoint state to failed validation
        }

    }

    /**
     * Callback for adding error message
     *
     * @param err error message
     */
    public void addError(String err) {
        // Messages are joined with no separator; for example, "a" then "b" gives "ab".
        if (this.err != null) {
            this.err += err;//append the message to an existing one
        } else {
            this.err = err;//create the error message
        }
    }

    /**
     * Set the state of this breakpoint instance. All state changes of this
     * breakpoint must go through this method.
     *
     * Note that this should ONLY be called by this breakpoint or its extensions.
     * State changes of this breakpoint emanating from outside should go through
     * the update() method:
     *
     * @param state state of the breakpoint. @see State
     */
    private void setState(State state) {
        this.state = state;
        // Returning to UNVALIDATED drops the debugger number, so later requests cannot address a
        // breakpoint the debugger no longer holds.
        if (state == State.UNVALIDATED) {  // unvalidated means it hasn't got a breakpoint number yet
            breakpointNumber = -1;
        }
    }
    

    /**
     * Sets the current breakpoint for the current debugger
     */
    protected final void set() {
        // The debugger tie and the listener are registered before update, so property changes made
        // after this call reach propertyChange.
        breakpoint.setDebugger(debugger);  // Tie the breakpoint to its debugger
        breakpoint.addPropertyChangeListener(this);  // Listen for property changes
        // and update until the breakpoint is validated
        update();  // updates validation and enable status
    }

    /**
     * Returns the formatted breakpoint command line for this breakpoint
     *
     * @return the formatted breakpoint command line string
     */
    protected abstract String getBreakpointCommand();

    /**
     * Set the appropriate state for or request required operations on the
     * breakpoint as it currently stands. First validate then set additional fields
     * such as enabled.
     */
    private void setRequests() {
        // first check the state of the breakpoint to see if it needs updating in
        // the debugger
        if ((state == State.UNVALIDATED) || (state == State.REVALIDATE)) {  // Not validated yet
            if (state == State.REVALIDATE) {  // but is waiting to be revalidated
                // A number of -1 means the breakpoint was never inserted, so there is nothing to
                // delete.
                if (breakpointNumber > 0) {  
                    requestDelete();  // So we need to get rid of the old one
                }
            }
            // The state stays VALIDATION_PENDING during break_insert. The debugger number arrives
            // separately through completeValidation.
            setState(State.VALIDATION_PENDING);  // Identify as pending
            
            //Validate the breakpoint with Set Breakpoint
            boolean ok = debugger.break_insert(getBreakpoint().getSuspend(),
                    getBreakpoint().isTemporary(),
                    getBreakpointCommand(),
                    getBreakpoint().getThreadID());
            if (ok) {
                setState(State.VALIDATED);
            } else {
                setState(State.VALIDATION_FAILED);
            }
        } else if (breakpointNumber > 0) {  // Validation is complete (a breakpoint would have a number)
            if (state == State.DELETION_PENDING) {  // If it's pending deletion
                requestDelete();  // delete
            } else if (state == State.VALIDATED) {  // If stage has been validated, then
                enable(getBreakpoint().isEnabled());  // set its enable status
            }
            // The run flag is one-shot and is cleared as soon as it is acted on.
            if (isRunWhenValidated()) {  // if we should run the program
                debugger.setRunning();  // go
                setRunWhenValidated(false); // don't run again
            }
        }
    }

    /**
     * Enables or disables the breakpoint
     *
     * @param enable if <code>true</code>, the breakpoint is enabled; if
     * <code>false</code>, the breakpoint is disabled
     */
    private void enable(boolean enable) {
        if (enable) {
            debugger.break_enable(breakpointNumber);
        } else {
            debugger.break_disable(breakpointNumber);
        }
    }

    /**
     * Used when an existing breakpoint has been validated but needs to be
     * unvalidated
     */
    protected void suspend() {
        // The delete must be sent before setState(UNVALIDATED) resets the number to -1; in the
        // reverse order the delete would carry -1.
        requestDelete();  // Delete the breakpoint in the debugger
        setState(State.UNVALIDATED);  // go all the way back to it not having a state
        setRequests();// send the unvalidated breakpoint to the debugger again
    }

    /**
     * Used when we need to revalidate a breakpoint (delete and recreate) for
     * whatever reason.
     */
    void revalidate() {
        setState(State.REVALIDATE);  // set it to be revalidated
        update();  // update the breakpoint and validate it again
    }

    /**
     * Called to update (or initially create) the breakpoint in the debugger.
     */
    private void update() {
        // Once the debugger has exited, no requests are sent. State changes stay local until the
        // next update.
        if (debugger.getState() != MCDebugger.State.EXITED) {
            setRequests();  // validate or request,depending on state
        }
    }

    /**
     * Sets the validity of the breakpoint
     *
     * @param validity The validity of the breakpoint
     * @param reason A String describing the reason for validity setting
     */
    protected final void setValidity(Breakpoint.VALIDITY validity, String reason) {
        // Validity is delivered only when the breakpoint implements ChangeListener; otherwise this
        // does nothing.
        if (breakpoint instanceof ChangeListener) {
            // this breakpoint has been enhanced to signal validity
            ((ChangeListener) breakpoint).stateChanged(new ValidityChangeEvent(validity, reason));
        }
    }

    /** 
     * Receives events from the breakpoint which occur at specific states when a breakpoint is created or being deleted.
     *
     * @param evt the breakpoint event
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String pname = evt.getPropertyName();
        // The event's new value must be non-null for "condition", and must be an Integer for
        // "skipCount".
        if (pname.equals("condition")) {
            requestCondition(evt.getNewValue().toString());
        } else if (pname.equals("skipCount")) {
            requestBreakAfter(((Integer) evt.getNewValue()));
        } else if (pname.equals("enabled")) {
            update();

        }else if (pname.equals("suspend")) {
            suspend();
        } else if (pname.equals("lineNumber") && (state == State.VALIDATED) && !(getBreakpoint() instanceof FunctionBreakpoint)) {
            // A null old value marks the first assignment of a line, which needs no revalidation.
            if (evt.getOldValue() != null) {
                // Request the revalidation of the breakpoint, but only if there was a previous line
                revalidate();
            }
        } else if (pname.equals("functionName") && (state == State.VALIDATED)) {
            revalidate();
        } else if (pname.equals("address") && (state == State.VALIDATED)) {
            revalidate();
        }

    }
    // Just have one place where the requests are made

    private void requestCondition(String newValue) {
        // These requests send breakpointNumber as it stands, which is -1 if the breakpoint has not
        // yet been numbered.
        debugger.break_condition(breakpointNumber, newValue);
    }
    // Just have one place where the requests are made

    private void requestBreakAfter(int skipCount) {
        debugger.break_after(breakpointNumber, skipCount);
    }
    // Just have one place where the requests are made

    private void requestDelete() {
        debugger.break_delete(breakpointNumber);
    }

    /**
     * Removes the breakpoint
     */
    final void remove() {
        // The listener is removed first, so property changes during deletion no longer trigger
        // requests.
        breakpoint.removePropertyChangeListener(this);  // stop listening for property changes
        setState(State.DELETION_PENDING);  // ask for deletion from debugger
        setValidity(Breakpoint.VALIDITY.UNKNOWN, null);  // remove any validity
        update();
    }

    /**
     * Return the breakpoint associated with this breakpoint implementation
     *
     * @return the breakpoint
     */
    public MdbBreakpoint getBreakpoint() {
        return breakpoint;
    }

    /**
     * Set the breakpoint to run after it is validated
     *
     * @param runWhenValidated Whether or not to run after validation
     */
    private void setRunWhenValidated(boolean runWhenValidated) {
        this.runWhenValidated = runWhenValidated;
    }

    /**
     * Return whether the program is set to run after this breakpoint is
     * validated
     *
     * @return flag on whether program will run
     */
    private boolean isRunWhenValidated() {
        return runWhenValidated;
    }

    /** The Breakpoint validity state and message containing the breakpoint 
     *   name or number 
     */
    private static final class ValidityChangeEvent extends ChangeEvent {

        /**
         * May be null; remove() passes null, and toString then returns null.
         */
        private String reason;

        public ValidityChangeEvent(Breakpoint.VALIDITY validity, String reason) {
            // The validity value is carried as the event source.
            super(validity);
            this.reason = reason;
        }

        /** Returns a string containing the event's reason
         * @return a string describing the message info
         */
        @Override
        public String toString() {
            return reason;
        }
    }
}
