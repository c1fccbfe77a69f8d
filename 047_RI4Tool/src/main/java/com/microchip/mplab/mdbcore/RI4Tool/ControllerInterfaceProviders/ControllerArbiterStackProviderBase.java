/*
 * Abstract base for stack providers that hold a ControllerArbiter. It keeps the arbiter given to
 * the constructor, an optional device name that starts as null, and a next level stored without
 * any type check. message is an empty hook that subclasses may override.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders;

import com.microchip.mplab.mdbcore.RI4Tool.controllerarbiter.ControllerArbiter;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;

public abstract class ControllerArbiterStackProviderBase  implements ControllerStackProvider {
    // arbiter details
    protected ControllerStackProvider nextLevel;
    protected ControllerArbiter arbiter;
    /**
     * Integer.MAX_VALUE, shared with subclasses under this name.
     */
    public static final int standardWait = Integer.MAX_VALUE;

    protected String devName = null;

    public ControllerArbiterStackProviderBase(ControllerArbiter arbiter) {
        this.arbiter = arbiter;
    }

    public void setDeviceName(String name) {
        devName = name;
    }

    @Override
    public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException {
        this.nextLevel = nextLevel;
    }

    @Override
    public ControllerStackProvider getCurrentLevelProvider() {
        return this;
    }

    protected void message(String m, boolean enter) {
    }

}
