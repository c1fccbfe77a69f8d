package com.microchip.mplab.libs.atmelice.device.atdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Binds import_info_type; it nests itself through imported-element, so the structure forms a tree
 * of imports.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "import_info_type", propOrder = {
    "importedElement"
})
public class ImportInfoType {

    // Recursive list; its depth is limited only by the input document.
    @XmlElement(name = "imported-element")
    protected List<ImportInfoType> importedElement;
    @XmlAttribute(name = "file-path", required = true)
    protected String filePath;
    @XmlAttribute(name = "file-version")
    protected String fileVersion;
    // Parsed as an xs:dateTime; a malformed value leaves this unset or raises an unmarshalling
    // error, depending on the event handler.
    @XmlAttribute(name = "last-updated")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastUpdated;

    /**
     * Gets the value of the importedElement property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the importedElement property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getImportedElement().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ImportInfoType }
     * 
     * 
     */
    public List<ImportInfoType> getImportedElement() {
        // Created lazily, so leaf entries return an empty list; calling this also means the list
        // is written as present, though empty, on marshalling.
        if (importedElement == null) {
            importedElement = new ArrayList<ImportInfoType>();
        }
        return this.importedElement;
    }

    /**
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFilePath(String value) {
        this.filePath = value;
    }

    /**
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFileVersion() {
        return fileVersion;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileVersion(String value) {
        this.fileVersion = value;
    }

    /**
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getLastUpdated() {
        return lastUpdated;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setLastUpdated(XMLGregorianCalendar value) {
        this.lastUpdated = value;
    }

}
