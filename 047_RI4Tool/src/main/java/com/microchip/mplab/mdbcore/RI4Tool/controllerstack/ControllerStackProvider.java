/*
 * One level of a provider stack, linked to its next level by the stack manager.
 */
package com.microchip.mplab.mdbcore.RI4Tool.controllerstack;

public interface ControllerStackProvider {
    
    public void setNextLevelProvider(ControllerStackProvider next) throws IllegalArgumentException;
    
    public ControllerStackProvider getCurrentLevelProvider();

}
