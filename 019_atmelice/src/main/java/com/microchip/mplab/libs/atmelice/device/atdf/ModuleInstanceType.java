package com.microchip.mplab.libs.atmelice.device.atdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * All child elements share one mixed list, so their relative document order survives a read and
 * write round trip.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "module_instance_type", propOrder = {
    "registerGroupAndSignalsAndParameters"
})
public class ModuleInstanceType {

    // The element name picks the Java type on unmarshal. On marshal, the runtime class of each
    // item picks the element name, so items of any other class cannot be written.
    @XmlElements({
        // The list holds Object, so callers must test each item with instanceof before casting.
        // Register groups, signals, parameters and clock groups may repeat and interleave in any
        // order.
        @XmlElement(name = "register-group", type = RegisterGroupInstanceType.class),
        @XmlElement(name = "signals", type = ModuleInstanceType.Signals.class),
        @XmlElement(name = "parameters", type = ParametersType.class),
        @XmlElement(name = "clock-groups", type = ModuleInstanceType.ClockGroups.class)
    })
    protected List<Object> registerGroupAndSignalsAndParameters;
    // A missing attribute leaves this null, because JAXB does not enforce required when reading.
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    @XmlAttribute(name = "name2")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name2;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "caption")
    protected String caption;
    @XmlAttribute(name = "oldname")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String oldname;

    /**
     * Gets the value of the registerGroupAndSignalsAndParameters property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the registerGroupAndSignalsAndParameters property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRegisterGroupAndSignalsAndParameters().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RegisterGroupInstanceType }
     * {@link ModuleInstanceType.Signals }
     * {@link ParametersType }
     * {@link ModuleInstanceType.ClockGroups }
     * 
     * 
     */
    public List<Object> getRegisterGroupAndSignalsAndParameters() {
        // This lazily creates the list, so a module instance with no children yields an empty
        // list, never null.
        if (registerGroupAndSignalsAndParameters == null) {
            registerGroupAndSignalsAndParameters = new ArrayList<Object>();
        }
        return this.registerGroupAndSignalsAndParameters;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the name2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName2() {
        return name2;
    }

    /**
     * Sets the value of the name2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName2(String value) {
        this.name2 = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the caption property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Sets the value of the caption property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCaption(String value) {
        this.caption = value;
    }

    /**
     * Gets the value of the oldname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOldname() {
        return oldname;
    }

    /**
     * Sets the value of the oldname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOldname(String value) {
        this.oldname = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}clock-group" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "clockGroup"
    })
    public static class ClockGroups {

        // An empty list marshals as a clock-groups element with no clock-group children, even
        // though the schema asks for at least one.
        @XmlElement(name = "clock-group", required = true)
        protected List<ClockGroupType> clockGroup;

        /**
         * Gets the value of the clockGroup property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the clockGroup property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getClockGroup().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ClockGroupType }
         * 
         * 
         */
        public List<ClockGroupType> getClockGroup() {
            // This lazily creates the list and returns the same live list on every call.
            if (clockGroup == null) {
                clockGroup = new ArrayList<ClockGroupType>();
            }
            return this.clockGroup;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}signal" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "signal"
    })
    public static class Signals {

        // The schema allows zero signals here, unlike the signals of a module definition, so an
        // empty list is valid.
        protected List<SignalInstanceType> signal;

        /**
         * Gets the value of the signal property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the signal property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getSignal().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SignalInstanceType }
         * 
         * 
         */
        public List<SignalInstanceType> getSignal() {
            // This creates the list on first use, so the getter never returns null.
            if (signal == null) {
                signal = new ArrayList<SignalInstanceType>();
            }
            return this.signal;
        }

    }

}
