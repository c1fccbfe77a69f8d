/*
 * Root JAXB binding for the workspace element: repeated project entries followed by repeated
 * batchBuild entries, in the order propOrder fixes.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.workspace;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "project",
    "batchBuild"
})
@XmlRootElement(name = "workspace")
public class Workspace {

    protected List<Project> project;
    protected List<BatchBuild> batchBuild;

    // Both getters create their list lazily and return the live list, so a workspace with no
    // entries yields empty lists rather than null, and callers add entries through the returned
    // list.
    public List<Project> getProject() {
        if (project == null) {
            project = new ArrayList<>();
        }
        return this.project;
    }

    public List<BatchBuild> getBatchBuild() {
        if (batchBuild == null) {
            batchBuild = new ArrayList<>();
        }
        return this.batchBuild;
    }

}
