/*
 * Holds a function name and an int breakpoint type. Each setter captures the old value, assigns
 * the new one and fires a property change carrying both, so listeners can follow edits. Instances
 * come from the static factory because the constructor is protected.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

/**
 * Breakpoint on the entry of a function, by name; once validated it also knows the function's
 * source file and line.
 */
public class FunctionBreakpoint extends ComplexBreakpointComponent {

    public static final String PROP_FUNCTION_NAME = "functionName";
    public static final String PROP_BREAKPOINT_TYPE = "breakpointType";

    private String functionName;
    /**
     * Starts at 1; the code here only stores and reports this value and gives it no meaning of its
     * own.
     */
    private int breakpointType = 1;

    protected FunctionBreakpoint(String functionName) {
        this.functionName = functionName;
    }

    public static FunctionBreakpoint create(String functionName) {
        return new FunctionBreakpoint(functionName);
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String name) {
        // The old value is read before assignment so the event carries both the previous and the
        // new name.
        String old = functionName;
        functionName = name;
        firePropertyChange(PROP_FUNCTION_NAME, old, name);
    }

    public int getBreakpointType() {
        return breakpointType;
    }

    public void setBreakpointType(int type) {
        int old = breakpointType;
        breakpointType = type;
        firePropertyChange(PROP_BREAKPOINT_TYPE, old, type);
    }

    @Override
    public String toString() {
        // Only the name is shown; the breakpoint type is left out.
        return "FunctionBreakpoint " + functionName;
    }
}
