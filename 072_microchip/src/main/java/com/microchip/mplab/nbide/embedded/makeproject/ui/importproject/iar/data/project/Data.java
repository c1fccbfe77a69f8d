package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Data complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Data", propOrder = {
    "version",
    "extensions",
    "cmdline",
    "prebuild",
    "postbuild",
    "wantNonLocal",
    "debug",
    "option"
})
public class Data {

    // Fields map one-to-one to child elements, which must arrive in propOrder. Each one stays null
    // when its element is absent.
    protected String version;
    protected String extensions;
    protected String cmdline;
    protected String prebuild;
    protected String postbuild;
    // Unbounded schema integers, so BigInteger and not int. Null means the element was missing,
    // not zero.
    protected BigInteger wantNonLocal;
    protected BigInteger debug;
    // Repeated option elements are collected here in document order.
    protected List<Option> option;

    /**
     * Gets the value of the version property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the extensions property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getExtensions() {
        return extensions;
    }

    /**
     * Sets the value of the extensions property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setExtensions(String value) {
        this.extensions = value;
    }

    /**
     * Gets the value of the cmdline property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCmdline() {
        return cmdline;
    }

    /**
     * Sets the value of the cmdline property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCmdline(String value) {
        this.cmdline = value;
    }

    /**
     * Gets the value of the prebuild property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPrebuild() {
        return prebuild;
    }

    /**
     * Sets the value of the prebuild property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPrebuild(String value) {
        this.prebuild = value;
    }

    /**
     * Gets the value of the postbuild property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPostbuild() {
        return postbuild;
    }

    /**
     * Sets the value of the postbuild property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPostbuild(String value) {
        this.postbuild = value;
    }

    /**
     * Gets the value of the wantNonLocal property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getWantNonLocal() {
        return wantNonLocal;
    }

    /**
     * Sets the value of the wantNonLocal property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setWantNonLocal(BigInteger value) {
        this.wantNonLocal = value;
    }

    /**
     * Gets the value of the debug property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getDebug() {
        return debug;
    }

    /**
     * Sets the value of the debug property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setDebug(BigInteger value) {
        this.debug = value;
    }

    /**
     * Gets the value of the option property.
     *
     * <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the option property.
     *
     * <p> For example, to add a new item, do as follows:
     * <pre>
     * getOption().add(newItem);
     * </pre>
     *
     *
     * <p> Objects of the following type(s) are allowed in the list {@link Option }
     *
     *
     */
    public List<Option> getOption() {
        // Never returns null. A data block without options yields an empty list that belongs to
        // this object, so additions are kept.
        if (option == null) {
            option = new ArrayList<Option>();
        }
        return this.option;
    }
}
