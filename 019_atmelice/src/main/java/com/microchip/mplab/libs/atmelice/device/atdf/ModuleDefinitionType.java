package com.microchip.mplab.libs.atmelice.device.atdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Fields are bound directly rather than through getters, so a JAXB read fills these fields without
 * calling the lazy list getters below. The propOrder fixes the order of child elements when
 * marshalling, and must list every element field by its Java name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "module_definition_type", propOrder = {
    "registerGroup",
    "valueGroup",
    "interruptGroup",
    "signals",
    "parameters"
})
public class ModuleDefinitionType {

    // Each list stays null until its getter is first called or the unmarshaller finds a matching
    // element. Code that reads these fields directly must therefore handle null, while the getters
    // never return null.
    @XmlElement(name = "register-group")
    protected List<RegisterGroupDefinitionType> registerGroup;
    @XmlElement(name = "value-group")
    protected List<ValueGroupType> valueGroup;
    @XmlElement(name = "interrupt-group")
    protected List<InterruptGroupDefinitionType> interruptGroup;
    // No annotation here, so the child element is named "signals" after the field. It stays null
    // when the element is absent, since there is no lazy creation for single children.
    protected ModuleDefinitionType.Signals signals;
    protected ParametersType parameters;
    // Required only in the schema sense. JAXB does not reject a document that lacks it, so this
    // can still be null after unmarshalling.
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    // The collapsing adapter trims the value and folds internal whitespace runs to one space. For
    // example, "  PORT   A " is read as "PORT A".
    @XmlAttribute(name = "name2")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name2;
    // These attributes have no adapter, so they keep their whitespace exactly as written in the
    // XML.
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "version")
    protected String version;
    @XmlAttribute(name = "caption")
    protected String caption;
    @XmlAttribute(name = "oldname")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String oldname;

    /**
     * Gets the value of the registerGroup property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the registerGroup property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRegisterGroup().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RegisterGroupDefinitionType }
     * 
     * 
     */
    public List<RegisterGroupDefinitionType> getRegisterGroup() {
        // This lazily creates an empty list, so an element with no register groups yields an empty
        // list instead of null. Marshalling an empty list writes no elements.
        if (registerGroup == null) {
            registerGroup = new ArrayList<RegisterGroupDefinitionType>();
        }
        return this.registerGroup;
    }

    /**
     * Gets the value of the valueGroup property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the valueGroup property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getValueGroup().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ValueGroupType }
     * 
     * 
     */
    public List<ValueGroupType> getValueGroup() {
        if (valueGroup == null) {
            valueGroup = new ArrayList<ValueGroupType>();
        }
        return this.valueGroup;
    }

    /**
     * Gets the value of the interruptGroup property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the interruptGroup property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInterruptGroup().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InterruptGroupDefinitionType }
     * 
     * 
     */
    public List<InterruptGroupDefinitionType> getInterruptGroup() {
        if (interruptGroup == null) {
            interruptGroup = new ArrayList<InterruptGroupDefinitionType>();
        }
        return this.interruptGroup;
    }

    /**
     * Gets the value of the signals property.
     * 
     * @return
     *     possible object is
     *     {@link ModuleDefinitionType.Signals }
     *     
     */
    public ModuleDefinitionType.Signals getSignals() {
        // This returns null when the document had no signals element.
        return signals;
    }

    /**
     * Sets the value of the signals property.
     * 
     * @param value
     *     allowed object is
     *     {@link ModuleDefinitionType.Signals }
     *     
     */
    public void setSignals(ModuleDefinitionType.Signals value) {
        this.signals = value;
    }

    /**
     * Gets the value of the parameters property.
     * 
     * @return
     *     possible object is
     *     {@link ParametersType }
     *     
     */
    public ParametersType getParameters() {
        return parameters;
    }

    /**
     * Sets the value of the parameters property.
     * 
     * @param value
     *     allowed object is
     *     {@link ParametersType }
     *     
     */
    public void setParameters(ParametersType value) {
        this.parameters = value;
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
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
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
     *         &lt;element ref="{}signal" maxOccurs="unbounded"/>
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

        // Required only affects the generated schema. An empty list is still marshalled as a bare
        // signals element with no children.
        @XmlElement(required = true)
        protected List<SignalDeclarationType> signal;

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
         * {@link SignalDeclarationType }
         * 
         * 
         */
        public List<SignalDeclarationType> getSignal() {
            // The getter creates the list on first access and returns the same live instance on
            // later calls.
            if (signal == null) {
                signal = new ArrayList<SignalDeclarationType>();
            }
            return this.signal;
        }

    }

}
