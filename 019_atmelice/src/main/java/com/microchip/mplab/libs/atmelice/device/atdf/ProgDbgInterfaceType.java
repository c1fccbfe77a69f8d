package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "prog_dbg_interface_type", propOrder = {
    "parameters"
})
public class ProgDbgInterfaceType {

    // The parameters child is optional and is null when absent.
    protected ParametersType parameters;
    // The value is bound to an enum type. A value outside its constants fails conversion, and JAXB
    // normally leaves the field null and reports the problem to the validation event handler.
    @XmlAttribute(name = "type", required = true)
    protected InterfacetypeType type;
    // Like the type attribute, this is enum-bound, so an unknown name does not appear as a string.
    @XmlAttribute(name = "name", required = true)
    protected InterfacenameType name;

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
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link InterfacetypeType }
     *     
     */
    public InterfacetypeType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link InterfacetypeType }
     *     
     */
    public void setType(InterfacetypeType value) {
        this.type = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link InterfacenameType }
     *     
     */
    public InterfacenameType getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link InterfacenameType }
     *     
     */
    public void setName(InterfacenameType value) {
        this.name = value;
    }

}
