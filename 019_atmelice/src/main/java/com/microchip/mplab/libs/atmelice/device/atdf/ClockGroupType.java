package com.microchip.mplab.libs.atmelice.device.atdf;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for clock_group_type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="clock_group_type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="clock" maxOccurs="unbounded">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;attribute name="name" use="required">
 *                   &lt;simpleType>
 *                     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *                     &lt;/restriction>
 *                   &lt;/simpleType>
 *                 &lt;/attribute>
 *                 &lt;attribute name="bit" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;attribute name="name" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="grouporder" use="required" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" />
 *       &lt;attribute name="caption" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "clock_group_type", propOrder = {
        "clock"
})
public class ClockGroupType {

    // The schema needs at least one clock, but the field may still be null or empty before
    // getClock is called.
    @XmlElement(required = true)
    protected List<Clock> clock;
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    // This is a BigInteger for xs:nonNegativeInteger. The setter does not reject negative values
    // or null.
    @XmlAttribute(name = "grouporder", required = true)
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger grouporder;
    @XmlAttribute(name = "caption")
    protected String caption;

    /**
     * Gets the value of the clock property.
     * <p/>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the clock property.
     * <p/>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getClock().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Clock }
     */
    public List<Clock> getClock() {
        // Lazily created so that callers can add clocks without a null check.
        if (clock == null) {
            clock = new ArrayList<Clock>();
        }
        return this.clock;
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
     * Gets the value of the grouporder property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getGrouporder() {
        return grouporder;
    }

    /**
     * Sets the value of the grouporder property.
     *
     * @param value allowed object is
     *	            {@link BigInteger }
     */
    public void setGrouporder(BigInteger value) {
        this.grouporder = value;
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
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="name" use="required">
     *         &lt;simpleType>
     *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
     *           &lt;/restriction>
     *         &lt;/simpleType>
     *       &lt;/attribute>
     *       &lt;attribute name="bit" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Clock {

        /**
         * Whitespace is collapsed on read, as for other token-typed names.
         */
        @XmlAttribute(name = "name", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String name;
        /**
         * This is a primitive int, so a missing bit attribute reads as 0 and cannot be told apart
         * from bit 0.
         */
        @XmlAttribute(name = "bit", required = true)
        protected int bit;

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
         * Gets the value of the bit property.
         */
        public int getBit() {
            return bit;
        }

        /**
         * Sets the value of the bit property.
         */
        public void setBit(int value) {
            this.bit = value;
        }

    }

}
