/*
 * JAXB binding for an element wrapping a single batch definition. With field access, unmarshalling
 * fills batchDefinition directly, and the accessors only read or replace it.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.workspace;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BatchBuild", propOrder = {
    "batchDefinition"
})
public class BatchBuild {

    // Null until the parsed element supplies one or setBatchDefinition is called.
    protected BatchDefinition batchDefinition;

    public BatchDefinition getBatchDefinition() {
        return batchDefinition;
    }

    public void setBatchDefinition(BatchDefinition value) {
        this.batchDefinition = value;
    }

}
