/*
 * JAXB binding that pairs a project reference with a configuration name, both required elements,
 * written in the order project then configuration.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.workspace;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Member", propOrder = {
    "project",
    "configuration"
})
public class Member {

    // Plain text; nothing here checks that it names a Project listed in the enclosing Workspace.
    @XmlElement(required = true)
    protected String project;
    @XmlElement(required = true)
    protected String configuration;

    public String getProject() {
        return project;
    }

    public void setProject(String value) {
        this.project = value;
    }

    public String getConfiguration() {
        return configuration;
    }

    public void setConfiguration(String value) {
        this.configuration = value;
    }

}
