package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.swing.event.EventListenerList;

import org.netbeans.api.debugger.Breakpoint;

/**
 * Base of the debugger's breakpoints: the settings every kind shares (condition, pass, delay and
 * skip counts, panel and interrupt context, trigger out, stopwatch, break action), its place in a
 * complex breakpoint, the projects it belongs to with the control point each project's mediator
 * made for it, and its enable and validity status. BreakpointsReader stores and restores these;
 * each change fires a property change, which MdbPersistenceManager passes on to the control
 * points.
 */
public abstract class MdbBreakpoint extends Breakpoint {

    /** Which panel of a dual-panel device the breakpoint stops. */
    public enum PanelBreakContext {
        /**
         * The ordinals are the LineBreakpointPanel combo indexes, so keep this order in step with
         * the items added there.
         */
        EitherPanel, PanelOne, PanelTwo
    }

    /** Whether the breakpoint stops in interrupt code, in mainline code or in both (the first). */
    public enum InterruptContextSettings {
        /**
         * The ordinals are the InterruptContextPanel combo indexes, and the first constant is the
         * default.
         */
        BreakInEither, BreakInInterrupt, BreakInMainline
    }

    public static final String PROP_CONDITION = "condition";
    public static final String PROP_SKIP_COUNT = "skipCount";
    public static final String PROP_PASS_COUNT = "passCount";
    public static final String PROP_DELAY_COUNT = "delayCount";
    public static final String PROP_URL = "url";
    public static final String PROP_LINE_NUMBER = "lineNumber";
    /**
     * These property names differ from the field names, so listeners must match on the constants.
     */
    public static final String PROP_BREAK_PANEL = "panelselect";
    public static final String PROP_TRIGGER_OUT = "triggerOut";
    public static final String PROP_INTERRUPT_CONTEXT = "BreakInterruptContext";
    public static final String PROP_BREAK_ACTION = "EventBreakpointAction";
    public static final String PROP_PRINT_TEXT = "printText";
    public static final String PROP_HALT_ON_CONDITION = "haltOnCondition";
    public static final String PROP_STOPWATCH_TOGGLE = "stopwatchToggle";
    public static final String PROP_SUSPEND = "suspend";

    /**
     * Marks an unassigned place in a complex breakpoint: Integer.MAX_VALUE as a decimal string,
     * "2147483647".
     */
    private static final String NOT_ASSIGNED = Integer.toString(Integer.MAX_VALUE);

    /**
     * This is volatile so that isEnabled sees the latest value from any thread without a lock.
     */
    private volatile boolean enabled = true;
    private String disabledStatusMessage = "";
    private String condition = "";
    private int skipCount = 0;
    private int passCount = 0;
    private int delayCount = 0;
    private String url = "";
    /**
     * -1 means no line; the line panel shows it as an empty field.
     */
    private int lineNumber = -1;
    private PanelBreakContext breakPanel = PanelBreakContext.EitherPanel;
    private boolean triggerOut = false;
    private InterruptContextSettings breakInterruptContext = InterruptContextSettings.BreakInEither;
    private EventBreakpoint.BreakAction breakAction = EventBreakpoint.BreakAction.BreakOnly;
    private String printText = "";
    private int suspend = 2;
    private String threadID = "1";
    private boolean haltOnCondition = true;
    private int stopwatchToggle = 2;
    private boolean hidden = false;
    private boolean temporary = false;
    private MdbDebugger debugger;

    /**
     * A new breakpoint starts with an empty parent, child ID "-1", NOT_ASSIGNED sequence, position
     * and and-values, and no combiner.
     */
    protected String cbpParentID = "";
    protected String cbpChildID = "-1";
    protected String cbpcSequence = NOT_ASSIGNED;
    protected String cbpcSequencePos = NOT_ASSIGNED;
    protected String cbpcAnd = NOT_ASSIGNED;
    protected String cbpcContainingCombiner = "";

    /** Project (directory path) to the control point UUID its mediator made; null until one is made. */
    private final Map<String, UUID> projectToControlPoint = new LinkedHashMap<String, UUID>();
    /** Names of the projects that use the breakpoint. */
    private final Set<String> projectUsers = new HashSet<String>();

    private final EventListenerList breakpointListeners = new EventListenerList();

    // ---- enable and validity

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void enable() {
        setEnableStatus(true, "");
    }

    @Override
    public void disable() {
        // This reuses the current message. Disabling again after setEnableStatus(false, msg) keeps
        // msg, while disabling an enabled breakpoint gives an empty one.
        setEnableStatus(false, disabledStatusMessage);
    }

    /**
     * Enables or disables the breakpoint; a disabled one keeps the reason, which the breakpoints
     * view shows.
     */
    public void setEnableStatus(boolean enable, String message) {
        boolean old = enabled;
        // A message is kept only while disabled: enabling clears it, and null becomes "".
        disabledStatusMessage = enable ? "" : (message == null ? "" : message);
        enabled = enable;
        // The event fires only when the state flips, so changing just the message of a disabled
        // breakpoint fires nothing.
        if (old != enable) {
            firePropertyChange(PROP_ENABLED, Boolean.valueOf(old), Boolean.valueOf(enable));
        }
    }

    public String getDisabledStatusMessage() {
        return disabledStatusMessage;
    }

    public void setValid() {
        setValidity(VALIDITY.VALID, null);
    }

    public void setInvalid(String message) {
        setValidity(VALIDITY.INVALID, message);
    }

    // ---- settings

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        String old = this.condition;
        // null is stored as "", so getCondition never returns null.
        this.condition = condition == null ? "" : condition;
        firePropertyChange(PROP_CONDITION, old, this.condition);
    }

    public int getSkipCount() {
        return skipCount;
    }

    public void setSkipCount(int skipCount) {
        int old = this.skipCount;
        this.skipCount = skipCount;
        firePropertyChange(PROP_SKIP_COUNT, old, skipCount);
    }

    public int getPassCount() {
        return passCount;
    }

    public void setPassCount(int passCount) {
        int old = this.passCount;
        this.passCount = passCount;
        firePropertyChange(PROP_PASS_COUNT, old, passCount);
    }

    public int getDelayCount() {
        return delayCount;
    }

    public void setDelayCount(int delayCount) {
        int old = this.delayCount;
        this.delayCount = delayCount;
        firePropertyChange(PROP_DELAY_COUNT, old, delayCount);
    }

    /**
     * @return the URL of the breakpoint's source file, or "" when it has none
     */
    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        String old = this.url;
        this.url = url == null ? "" : url;
        firePropertyChange(PROP_URL, old, this.url);
    }

    /**
     * @return the path of the breakpoint's source file, from its URL; "" when it has none
     */
    public String getPath() {
        // An empty URL gives an empty path instead of a URI error.
        if (url.isEmpty()) {
            return "";
        }
        // For "file:/home/a.c" this returns "/home/a.c". A URL that is not an absolute file URI,
        // such as "src/a.c", makes the URI or File constructor throw, and the URL is then returned
        // as it is.
        try {
            return new java.io.File(new java.net.URI(url)).getPath();
        } catch (Exception ex) {
            return url;
        }
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        int old = this.lineNumber;
        this.lineNumber = lineNumber;
        firePropertyChange(PROP_LINE_NUMBER, old, lineNumber);
    }

    public PanelBreakContext getBreakPanel() {
        return breakPanel;
    }

    public void setBreakPanel(PanelBreakContext panel) {
        PanelBreakContext old = breakPanel;
        breakPanel = panel;
        firePropertyChange(PROP_BREAK_PANEL, old, panel);
    }

    public boolean getTriggerOut() {
        return triggerOut;
    }

    public void setTriggerOut(boolean triggerOut) {
        boolean old = this.triggerOut;
        this.triggerOut = triggerOut;
        firePropertyChange(PROP_TRIGGER_OUT, old, triggerOut);
    }

    public InterruptContextSettings getBreakInterruptContext() {
        return breakInterruptContext;
    }

    public void setBreakInterruptContext(InterruptContextSettings context) {
        InterruptContextSettings old = breakInterruptContext;
        breakInterruptContext = context;
        firePropertyChange(PROP_INTERRUPT_CONTEXT, old, context);
    }

    public EventBreakpoint.BreakAction getBreakAction() {
        return breakAction;
    }

    public void setBreakAction(EventBreakpoint.BreakAction action) {
        EventBreakpoint.BreakAction old = breakAction;
        breakAction = action;
        firePropertyChange(PROP_BREAK_ACTION, old, action);
    }

    public String getPrintText() {
        return printText;
    }

    public void setPrintText(String printText) {
        String old = this.printText;
        this.printText = printText == null ? "" : printText;
        firePropertyChange(PROP_PRINT_TEXT, old, this.printText);
    }

    /**
     * @return what the breakpoint suspends when reached; 0 suspends nothing
     */
    public int getSuspend() {
        return suspend;
    }

    public String getThreadID() {
        return threadID;
    }

    public void setSuspend(int suspend, String threadID) {
        int old = this.suspend;
        this.suspend = suspend;
        // The event carries only the old and new suspend values, not the thread ID.
        this.threadID = threadID;
        firePropertyChange(PROP_SUSPEND, old, suspend);
    }

    public boolean getHaltOnCondition() {
        return haltOnCondition;
    }

    public void setHaltOnCondition(boolean halt) {
        boolean old = haltOnCondition;
        haltOnCondition = halt;
        firePropertyChange(PROP_HALT_ON_CONDITION, old, halt);
    }

    public int getStopwatchToggle() {
        return stopwatchToggle;
    }

    public void setStopwatchToggle(int toggle) {
        int old = stopwatchToggle;
        stopwatchToggle = toggle;
        firePropertyChange(PROP_STOPWATCH_TOGGLE, old, toggle);
    }

    /** @return true for a breakpoint the debugger sets for itself, which the views don't show */
    public boolean isHidden() {
        return hidden;
    }

    /** @return true for a breakpoint that is removed once reached */
    public boolean isTemporary() {
        return temporary;
    }

    public MdbDebugger getDebugger() {
        return debugger;
    }

    public void setDebugger(MdbDebugger debugger) {
        // Sets the debugger without firing a property change.
        this.debugger = debugger;
    }

    // ---- place in a complex breakpoint (decimal strings; Integer.MAX_VALUE: none)

    public String getComplexBreakpointParentID() {
        return cbpParentID;
    }

    /**
     * The complex breakpoint setters store their value without firing a property change, unlike
     * the settings above.
     */
    public void setComplexBreakpointParentID(String id) {
        cbpParentID = id;
    }

    public String getComplexBreakpointChildID() {
        return cbpChildID;
    }

    public void setComplexBreakpointChildID(String id) {
        cbpChildID = id;
    }

    public String getComplexBreakpointComponentSequence() {
        return cbpcSequence;
    }

    public void setComplexBreakpointComponentSequence(String sequence) {
        cbpcSequence = sequence;
    }

    public String getComplexBreakpointComponentSequencePos() {
        return cbpcSequencePos;
    }

    public void setComplexBreakpointComponentSequencePos(String pos) {
        cbpcSequencePos = pos;
    }

    public String getComplexBreakpointComponentAnd() {
        return cbpcAnd;
    }

    public void setComplexBreakpointComponentAnd(String and) {
        cbpcAnd = and;
    }

    public String getComplexBreakpointComponentContainingCombiner() {
        return cbpcContainingCombiner;
    }

    public void setComplexBreakpointComponentContainingCombiner(String name) {
        cbpcContainingCombiner = name;
    }

    // ---- projects

    /**
     * Records the control point that the mediator of the project (key: its directory path) made
     * for this breakpoint; a null UUID marks the project before it made one.
     */
    public void setProjectControlUUIDInfo(String project, UUID uuid) {
        // The map itself is the lock, and every access below synchronizes on it.
        synchronized (projectToControlPoint) {
            projectToControlPoint.put(project, uuid);
        }
    }

    public UUID getProjectControlUUIDInfo(String project) {
        synchronized (projectToControlPoint) {
            return projectToControlPoint.get(project);
        }
    }

    public boolean containsProjectUUID(String project) {
        // This is true even for a project whose UUID is still null, where get() cannot tell the
        // two cases apart.
        synchronized (projectToControlPoint) {
            return projectToControlPoint.containsKey(project);
        }
    }

    public boolean containsControlPointUUID(UUID uuid) {
        synchronized (projectToControlPoint) {
            return projectToControlPoint.containsValue(uuid);
        }
    }

    /**
     * @return true when the project had an entry, which is removed
     */
    public boolean removeProjectControlUserEntry(String project) {
        synchronized (projectToControlPoint) {
            // Check and remove happen under one lock. A containsKey test is needed because
            // remove() returns null both for a missing project and for one mapped to a null UUID.
            if (!projectToControlPoint.containsKey(project)) {
                return false;
            }
            projectToControlPoint.remove(project);
            return true;
        }
    }

    public Map<String, UUID> getProjectToControlPointMap() {
        synchronized (projectToControlPoint) {
            // Returns a copy in insertion order, so callers can iterate it without holding the
            // lock.
            return new LinkedHashMap<String, UUID>(projectToControlPoint);
        }
    }

    public void addProjectUser(String projectName) {
        // The set is its own lock; adding a name twice keeps a single entry.
        synchronized (projectUsers) {
            projectUsers.add(projectName);
        }
    }

    public void removeProjectUser(String projectName) {
        synchronized (projectUsers) {
            projectUsers.remove(projectName);
        }
    }

    public void clearProjectUsers() {
        synchronized (projectUsers) {
            projectUsers.clear();
        }
    }

    /**
     * @return a short description of where the breakpoint is, for status messages; "" when it
     * has no source position
     */
    public String getGeneralStatusInfo() {
        return url.isEmpty() ? "" : getPath() + ":" + lineNumber;
    }

    // ---- reached

    public void addCndBreakpointListener(MdbBreakpointListener l) {
        breakpointListeners.add(MdbBreakpointListener.class, l);
    }

    public void removeCndBreakpointListener(MdbBreakpointListener l) {
        breakpointListeners.remove(MdbBreakpointListener.class, l);
    }

    /**
     * Tells the listeners that the debugger reached this breakpoint.
     */
    public void fireCndBreakpointChange(MdbBreakpointEvent event) {
        // getListeners returns a new array, so a listener may remove itself while it is being
        // called.
        for (MdbBreakpointListener l : breakpointListeners.getListeners(MdbBreakpointListener.class)) {
            l.breakpointReached(event);
        }
    }
}
