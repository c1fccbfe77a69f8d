/**
 * Makes JAXB read and write this package's elements as namespace-qualified XML.
 */
@XmlSchema(namespace = "http://crownking/iar", elementFormDefault = XmlNsForm.QUALIFIED)
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
