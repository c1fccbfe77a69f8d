/*
 * JAXB binding for a named batch: a required name followed by a required, repeatable list of
 * Member entries, kept in that order by propOrder.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.workspace;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BatchDefinition", propOrder = {
    "name",
    "member"
})
public class BatchDefinition {

    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected List<Member> member;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // Creates the list on first call and returns the live list, so members are added by mutating
    // it; there is no setter, and an absent list reads as empty, never null.
    public List<Member> getMember() {
        if (member == null) {
            member = new ArrayList<>();
        }
        return this.member;
    }

}
