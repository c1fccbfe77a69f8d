package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Group complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Group", propOrder = {
    "name",
    "group",
    "excluded",
    "file"
})
public class Group {

    // Child elements must follow propOrder: name, nested groups, exclusions, then files.
    @XmlElement(required = true)
    protected String name;
    // Groups can nest to any depth, since a Group contains a list of Group. Code that walks them
    // needs recursion or a stack.
    protected List<Group> group;
    protected List<Excluded> excluded;
    protected List<File> file;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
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
        // Each list accessor creates its list on first call, so callers never see null, and
        // additions are stored in this group.
        if (group == null) {
            group = new ArrayList<Group>();
        }
        return this.group;
    }

    /**
     * Gets the value of the excluded property.
     *
     * <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the excluded property.
     *
     * <p> For example, to add a new item, do as follows:
     * <pre>
     * getExcluded().add(newItem);
     * </pre>
     *
     *
     * <p> Objects of the following type(s) are allowed in the list {@link Excluded }
     *
     *
     */
    public List<Excluded> getExcluded() {
        // A list, because a group may carry more than one excluded element.
        if (excluded == null) {
            excluded = new ArrayList<Excluded>();
        }
        return this.excluded;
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
