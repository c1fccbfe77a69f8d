package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "fileVersion",
    "configuration",
    "group",
    "file"
})
@XmlRootElement(name = "project")
public class Project {

    // The root element project. Its children follow propOrder: fileVersion, configurations,
    // groups, then files.
    @XmlElement(required = true)
    protected BigInteger fileVersion;
    // Required by the binding, yet empty if the file has no configurations, because the getter
    // creates the list lazily.
    @XmlElement(required = true)
    protected List<Configuration> configuration;
    protected List<Group> group;
    // Files placed directly under the project, outside any group; those inside groups are reached
    // through Group.getFile.
    protected List<File> file;

    /**
     * Gets the value of the fileVersion property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getFileVersion() {
        return fileVersion;
    }

    /**
     * Sets the value of the fileVersion property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setFileVersion(BigInteger value) {
        this.fileVersion = value;
    }

    /**
     * Gets the value of the configuration property.
     *
     * <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the configuration property.
     *
     * <p> For example, to add a new item, do as follows:
     * <pre>
     * getConfiguration().add(newItem);
     * </pre>
     *
     *
     * <p> Objects of the following type(s) are allowed in the list {@link Configuration }
     *
     *
     */
    public List<Configuration> getConfiguration() {
        // Lazy creation here and in the other getters means callers can iterate without null
        // checks.
        if (configuration == null) {
            configuration = new ArrayList<Configuration>();
        }
        return this.configuration;
    }

    /**
     * Gets the value of the group property.
     *
     * <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the group property.
     *
     * <p> For example, to add a new item, do as follows:
     * <pre>
     * getGroup().add(newItem);
     * </pre>
     *
     *
     * <p> Objects of the following type(s) are allowed in the list {@link Group }
     *
     *
     */
    public List<Group> getGroup() {
        if (group == null) {
            group = new ArrayList<Group>();
        }
        return this.group;
    }

    /**
     * Gets the value of the file property.
     *
     * <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the file property.
     *
     * <p> For example, to add a new item, do as follows:
     * <pre>
     * getFile().add(newItem);
     * </pre>
     *
     *
     * <p> Objects of the following type(s) are allowed in the list {@link File }
     *
     *
     */
    public List<File> getFile() {
        if (file == null) {
            file = new ArrayList<File>();
        }
        return this.file;
    }
}
