/*
 * Exposes a single template string for a project component.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

public interface ProjectComponentTemplate {
    public String getTemplate();    
}
