package com.microchip.mplab.libs.atmelice.device.atdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Binds memory_segment_type. start, size, wordsize, pagesize and mirror-mask stay strings, so
 * callers parse any number format themselves.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "memory_segment_type", propOrder = {
    "accessor"
})
public class MemorySegmentType {

    // Zero or more accessor child elements, each optional; the element name defaults to
    // "accessor".
    protected List<Accessor> accessor;
    // Required but kept as text; no numeric check is made at binding time.
    @XmlAttribute(name = "start", required = true)
    protected String start;
    @XmlAttribute(name = "size", required = true)
    protected String size;
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    // Must match a MemorySegmentTypeType value exactly; an unknown value cannot be bound and
    // leaves this null, or fails, depending on the handler.
    @XmlAttribute(name = "type", required = true)
    protected MemorySegmentTypeType type;
    @XmlAttribute(name = "wordsize")
    protected String wordsize;
    @XmlAttribute(name = "pagesize")
    protected String pagesize;
    @XmlAttribute(name = "caption")
    protected String caption;
    // Boxed flags: null means the attribute was not given, so a default must be chosen by the
    // caller and not taken as false.
    @XmlAttribute(name = "exec")
    protected Boolean exec;
    // A free string here, not an enum, so any access-mode text passes through unchecked.
    @XmlAttribute(name = "rw")
    protected String rw;
    @XmlAttribute(name = "external")
    protected Boolean external;
    @XmlAttribute(name = "virtual")
    protected Boolean virtual;
    // Optional; null when the segment has no mirror mask.
    @XmlAttribute(name = "mirror-mask")
    protected String mirrorMask;

    /**
     * Gets the value of the accessor property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the accessor property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAccessor().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MemorySegmentType.Accessor }
     * 
     * 
     */
    public List<MemorySegmentType.Accessor> getAccessor() {
        // Created lazily, so segments without accessors return an empty list, never null.
        if (accessor == null) {
            accessor = new ArrayList<MemorySegmentType.Accessor>();
        }
        return this.accessor;
    }

    /**
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStart() {
        return start;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStart(String value) {
        this.start = value;
    }

    /**
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSize() {
        return size;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSize(String value) {
        this.size = value;
    }

    /**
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
     * 
     * @return
     *     possible object is
     *     {@link MemorySegmentTypeType }
     *     
     */
    public MemorySegmentTypeType getType() {
        return type;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link MemorySegmentTypeType }
     *     
     */
    public void setType(MemorySegmentTypeType value) {
        this.type = value;
    }

    /**
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWordsize() {
        return wordsize;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWordsize(String value) {
        this.wordsize = value;
    }

    /**
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPagesize() {
        return pagesize;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPagesize(String value) {
        this.pagesize = value;
    }

    /**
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
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isExec() {
        return exec;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setExec(Boolean value) {
        this.exec = value;
    }

    /**
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRw() {
        return rw;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRw(String value) {
        this.rw = value;
    }

    /**
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isExternal() {
        return external;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setExternal(Boolean value) {
        this.external = value;
    }

    /**
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isVirtual() {
        return virtual;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setVirtual(Boolean value) {
        this.virtual = value;
    }

    /**
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMirrorMask() {
        return mirrorMask;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMirrorMask(String value) {
        this.mirrorMask = value;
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
     *       &lt;attribute name="start" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="size" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="ocd-block-start" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Accessor {

        /**
         * start and size are optional in the accessor, while ocd-block-start is required.
         */
        @XmlAttribute(name = "start")
        protected String start;
        @XmlAttribute(name = "size")
        protected String size;
        @XmlAttribute(name = "ocd-block-start", required = true)
        protected String ocdBlockStart;

        /**
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getStart() {
            return start;
        }

        /**
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setStart(String value) {
            this.start = value;
        }

        /**
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSize() {
            return size;
        }

        /**
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSize(String value) {
            this.size = value;
        }

        /**
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getOcdBlockStart() {
            return ocdBlockStart;
        }

        /**
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setOcdBlockStart(String value) {
            this.ocdBlockStart = value;
        }

    }

}
