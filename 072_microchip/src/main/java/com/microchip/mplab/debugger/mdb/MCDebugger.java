package com.microchip.mplab.debugger.mdb;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.spi.debugger.ContextProvider;
import org.openide.windows.InputOutput;

/**
 * Base of the IDE's debugger engines: the session's context, the debugger state that the
 * actions and views follow (fired as property "state"), and the call stack with its current
 * frame. The engine (MdbDebugger) fires the property changes and does the work.
 *
 * @param <T> the engine's call stack frame class
 */
public abstract class MCDebugger<T extends CallStackFrame> {

    /**
     * The debugger's states, in the order a session goes through them; NONE before it starts.
     */
    public enum State {
        NONE, STARTING, LOADING, PROGRAMMING, READY, RUNNING, STOPPED, EXITED
    }

    protected final ContextProvider lookupProvider;
    protected volatile State state = State.NONE;
    /** The host platform the session runs on, as the project configuration numbers it (3: Windows). */
    protected int platform;
    protected String executableName;
    private ExecutionEnvironment hostExecutionEnvironment;
    private List<T> callstack = new ArrayList<T>();
    private T currentCallStackFrame;

    protected MCDebugger(ContextProvider lookupProvider) {
        this.lookupProvider = lookupProvider;
    }

    public ContextProvider getContextProvider() {
        return lookupProvider;
    }

    // ---- state

    public State getState() {
        return state;
    }

    /**
     * Sets the state and fires "state" with the old and the new one.
     */
    public void setState(State newState) {
        State old = state;
        state = newState;
        firePropertyChange("state", old, newState);
    }

    public void setStarting() {
        setState(State.STARTING);
    }

    public void setLoading() {
        setState(State.LOADING);
    }

    public void setProgramming() {
        setState(State.PROGRAMMING);
    }

    public void setReady() {
        setState(State.READY);
    }

    public void setRunning() {
        setState(State.RUNNING);
    }

    public void setStopped() {
        setState(State.STOPPED);
    }

    public void setExited() {
        setState(State.EXITED);
    }

    /**
     * Stops without telling the listeners (the session is being ended).
     */
    public void setSilentStop() {
        state = State.STOPPED;
    }

    public boolean isRunning() {
        return state == State.RUNNING;
    }

    public boolean isStopped() {
        return state == State.STOPPED;
    }

    // ---- host

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public ExecutionEnvironment getHostExecutionEnvironment() {
        return hostExecutionEnvironment;
    }

    public void setHostExecutionEnvironment(ExecutionEnvironment env) {
        hostExecutionEnvironment = env;
    }

    /** The image being debugged (the project action's executable). */
    public void setExecutableName(String executableName) {
        this.executableName = executableName;
    }

    // ---- call stack

    /**
     * @return the frames, innermost first
     */
    public List<T> getCallStack() {
        synchronized (this) {
            return Collections.unmodifiableList(new ArrayList<T>(callstack));
        }
    }

    public synchronized void replaceCallStack(List<T> frames) {
        callstack = new ArrayList<T>(frames);
    }

    public synchronized int getCallStackDepth() {
        return callstack.size();
    }

    /**
     * @return frame i (0 = innermost), or null when the stack has no such frame
     */
    public synchronized T getCallStackFrame(int i) {
        return (i >= 0 && i < callstack.size()) ? callstack.get(i) : null;
    }

    public T getCurrentCallStackFrame() {
        return currentCallStackFrame;
    }

    /**
     * Stores the current frame; the engine fires "currentCallStackFrame".
     */
    public void setCurrentCallStackFrame(T frame) {
        currentCallStackFrame = frame;
    }

    // ---- what the engine gives

    public abstract void finish(boolean killTerm);

    public abstract String getCallStackFrameArguments(int frameNumber);

    public abstract String getCallStackFrameLocals(int frameNumber);

    public abstract InputOutput getIOTab();

    public abstract String getRunDirectory();

    public abstract void setDisplayType(String type);

    public abstract void addPropertyChangeListener(PropertyChangeListener l);

    public abstract void addPropertyChangeListener(String propertyName, PropertyChangeListener l);

    public abstract void removePropertyChangeListener(PropertyChangeListener l);

    public abstract void removePropertyChangeListener(String propertyName, PropertyChangeListener l);

    public abstract void firePropertyChange(String name, Object o, Object n);
}
