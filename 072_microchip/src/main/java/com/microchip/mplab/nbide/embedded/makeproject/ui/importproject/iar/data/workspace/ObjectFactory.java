/*
 * JAXB registry through which the runtime can create each bound type of the workspace model; every
 * method returns a new instance with no fields set.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.workspace;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public Workspace createWorkspace() {
        return new Workspace();
    }

    public BatchDefinition createBatchDefinition() {
        return new BatchDefinition();
    }

    public Member createMember() {
        return new Member();
    }

    public Project createProject() {
        return new Project();
    }

    public BatchBuild createBatchBuild() {
        return new BatchBuild();
    }
}
