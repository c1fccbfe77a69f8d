package com.microchip.mplab.libs.RI4ToolsController;

/**
 * Checked exception that carries an RI4EnumExceptions reason which callers test instead of parsing
 * the message.
 */
public class RI4ControllerException extends Exception {

    private RI4EnumExceptions reason;

    /**
     * Private constructor, so every public construction path sets a reason.
     */
    private RI4ControllerException() {
    }

    /**
     * This constructor leaves the message null, so callers should rely on getReason.
     */
    public RI4ControllerException(RI4EnumExceptions reasonCode) {
        this.reason = reasonCode;
    }

    public RI4ControllerException(RI4EnumExceptions reasonCode, String message) {
        super(message);
        this.reason = reasonCode;
    }

    public RI4ControllerException(RI4EnumExceptions reasonCode, String message, Throwable cause) {
        super(message, cause);
        this.reason = reasonCode;
    }
    
        /**
     * Get the value of reason.
     * @return The reason for the exception.
     */
    public RI4EnumExceptions getReason(){
        return this.reason;
    }
    
    /**
     * Returns true if this exception is raised due to a
     * physical issue with the debug wire.
     * @return True if this is raised due to a DebugWire Physical error.
     */
    public boolean isDebugWirePhysicalError() {
        // Reference comparison is enough here because enum constants are singletons.
        return (this.getReason() == RI4EnumExceptions.AvrDwPhysicalError);
    }
    
    /**
     * Returns true if this exception is raised due to a
     * ISP Command Fail Error.
     * @return True if this is raised due to this error.
     */
    public boolean isIspCommandFailError() {
        return (this.getReason() == RI4EnumExceptions.AvrIspCommandFailError);
    }

    /**
     * Returns true if this exception is raised due to a
     * Could Not Read Device ID Error.
     * @return True if this is raised due to this error.
     */
    public boolean isCouldNotReadDeviceID() {
        return (this.getReason() == RI4EnumExceptions.CouldNotReadDeviceID);
    }
}
