package com.microchip.mplab.libs.atmelice.device.atdf;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * <p>Java class for variant_type complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "variant_type")
public class VariantType {

    /**
     * All six leading attributes are required; a document that omits one leaves the field null
     * unless schema validation rejects it on load.
     */
    @XmlAttribute(name = "ordercode", required = true)
    protected String ordercode;
    /**
     * Whole-number limits bind to BigInteger, so a value with a decimal point is not read as a
     * number.
     */
    @XmlAttribute(name = "speedmax", required = true)
    protected BigInteger speedmax;
    @XmlAttribute(name = "tempmin", required = true)
    protected BigInteger tempmin;
    @XmlAttribute(name = "tempmax", required = true)
    protected BigInteger tempmax;
    /**
     * Supply voltage bounds use BigDecimal, so fractional values such as 1.62 keep their exact
     * decimal form without binary rounding.
     */
    @XmlAttribute(name = "vccmin", required = true)
    protected BigDecimal vccmin;
    @XmlAttribute(name = "vccmax", required = true)
    protected BigDecimal vccmax;
    /**
     * The leading underscore is needed because package is a Java keyword; the XML attribute name
     * is still "package".
     */
    @XmlAttribute(name = "package")
    protected String _package;
    @XmlAttribute(name = "pinout")
    protected String pinout;
    @XmlAttribute(name = "caption")
    protected String caption;
    /**
     * Unmapped attributes collect here; the map is created eagerly, so it is always non-null and
     * its contents are written back out when marshalled.
     */
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the ordercode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrdercode() {
        return ordercode;
    }

    /**
     * Sets the value of the ordercode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrdercode(String value) {
        this.ordercode = value;
    }

    /**
     * Gets the value of the speedmax property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getSpeedmax() {
        return speedmax;
    }

    /**
     * Sets the value of the speedmax property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setSpeedmax(BigInteger value) {
        this.speedmax = value;
    }

    /**
     * Gets the value of the tempmin property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getTempmin() {
        return tempmin;
    }

    /**
     * Sets the value of the tempmin property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setTempmin(BigInteger value) {
        this.tempmin = value;
    }

    /**
     * Gets the value of the tempmax property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getTempmax() {
        return tempmax;
    }

    /**
     * Sets the value of the tempmax property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setTempmax(BigInteger value) {
        this.tempmax = value;
    }

    /**
     * Gets the value of the vccmin property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getVccmin() {
        return vccmin;
    }

    /**
     * Sets the value of the vccmin property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setVccmin(BigDecimal value) {
        this.vccmin = value;
    }

    /**
     * Gets the value of the vccmax property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getVccmax() {
        return vccmax;
    }

    /**
     * Sets the value of the vccmax property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setVccmax(BigDecimal value) {
        this.vccmax = value;
    }

    /**
     * Gets the value of the package property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPackage() {
        return _package;
    }

    /**
     * Sets the value of the package property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPackage(String value) {
        this._package = value;
    }

    /**
     * Gets the value of the pinout property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPinout() {
        return pinout;
    }

    /**
     * Sets the value of the pinout property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPinout(String value) {
        this.pinout = value;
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
     * Gets a map that contains attributes that aren't bound to any typed property on this class.
     * 
     * <p>
     * the map is keyed by the name of the attribute and 
     * the value is the string value of the attribute.
     * 
     * the map returned by this method is live, and you can add new attribute
     * by updating the map directly. Because of this design, there's no setter.
     * 
     * 
     * @return
     *     always non-null
     */
    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
