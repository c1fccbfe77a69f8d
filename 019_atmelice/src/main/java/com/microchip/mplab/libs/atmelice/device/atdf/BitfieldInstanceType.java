package com.microchip.mplab.libs.atmelice.device.atdf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

/**
 * <p>Java class for bitfield_instance_type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="bitfield_instance_type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="mask" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="modes" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="rw" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="access" type="{}bitfield_access_type" />
 *       &lt;attribute name="values">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="caption" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="lsb" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;anyAttribute processContents='lax' namespace='##other'/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bitfield_instance_type")
public class BitfieldInstanceType {

    /**
     * The mask is kept as unparsed text, so the caller chooses how to read its radix.
     */
    @XmlAttribute(name = "mask", required = true)
    protected String mask;
    /**
     * CollapsedStringAdapter trims the name and collapses inner whitespace runs to single spaces,
     * so " A  B " is read as "A B".
     */
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    /**
     * A list-valued attribute: space-separated tokens in XML become separate entries, so "m1 m2"
     * gives two items.
     */
    @XmlAttribute(name = "modes")
    protected List<String> modes;
    @XmlAttribute(name = "rw")
    protected String rw;
    @XmlAttribute(name = "access")
    protected BitfieldAccessType access;
    /**
     * Whitespace is collapsed as for name; the text is not split into items here.
     */
    @XmlAttribute(name = "values")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String values;
    @XmlAttribute(name = "caption")
    protected String caption;
    /**
     * This is raw text; nothing here parses it or checks it against the mask.
     */
    @XmlAttribute(name = "lsb")
    protected String lsb;
    /**
     * This is eagerly created and private, so getOtherAttributes always returns the same non-null
     * map. It collects attributes from other namespaces.
     */
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the mask property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMask() {
        return mask;
    }

    /**
     * Sets the value of the mask property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setMask(String value) {
        this.mask = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the modes property.
     * <p/>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the modes property.
     * <p/>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getModes().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getModes() {
        // Lazily created; an absent modes attribute reads as an empty list.
        if (modes == null) {
            modes = new ArrayList<String>();
        }
        return this.modes;
    }

    /**
     * Gets the value of the rw property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRw() {
        return rw;
    }

    /**
     * Sets the value of the rw property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setRw(String value) {
        this.rw = value;
    }

    /**
     * Gets the value of the access property.
     *
     * @return possible object is
     * {@link BitfieldAccessType }
     */
    public BitfieldAccessType getAccess() {
        return access;
    }

    /**
     * Sets the value of the access property.
     *
     * @param value allowed object is
     *	            {@link BitfieldAccessType }
     */
    public void setAccess(BitfieldAccessType value) {
        this.access = value;
    }

    /**
     * Gets the value of the values property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getValues() {
        return values;
    }

    /**
     * Sets the value of the values property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setValues(String value) {
        this.values = value;
    }

    /**
     * Gets the value of the caption property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Sets the value of the caption property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setCaption(String value) {
        this.caption = value;
    }

    /**
     * Gets the value of the lsb property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLsb() {
        return lsb;
    }

    /**
     * Sets the value of the lsb property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setLsb(String value) {
        this.lsb = value;
    }

    /**
     * Gets a map that contains attributes that aren't bound to any typed property on this class.
     * <p/>
     * <p>
     * the map is keyed by the name of the attribute and
     * the value is the string value of the attribute.
     * <p/>
     * the map returned by this method is live, and you can add new attribute
     * by updating the map directly. Because of this design, there's no setter.
     *
     * @return always non-null
     */
    public Map<QName, String> getOtherAttributes() {
        // This returns the live map itself, not a copy, so edits are written back on marshal.
        return otherAttributes;
    }

}
