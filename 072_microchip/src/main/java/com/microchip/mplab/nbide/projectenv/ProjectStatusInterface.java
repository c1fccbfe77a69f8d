/*
 * Contract for a subject that collects ProjectStatusInfo entries, and to which observers attach
 * through Subject. Each method reports its outcome as a boolean.
 */
package com.microchip.mplab.nbide.projectenv;

import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;

public interface ProjectStatusInterface extends Subject {

    public boolean addStatusInfo(ProjectStatusInfo statusInfo);

    public boolean addAllStatusInfo(Collection<ProjectStatusInfo> allStatusInfo);

    public boolean removeAllStatusInfo();
}
