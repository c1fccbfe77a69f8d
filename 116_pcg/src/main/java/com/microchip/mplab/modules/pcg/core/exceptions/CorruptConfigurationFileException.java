/*
 * Signals a broken configuration file; extending SAXException lets it be thrown from SAX parsing
 * callbacks that declare that type.
 */
package com.microchip.mplab.modules.pcg.core.exceptions;

import org.xml.sax.SAXException;

public class CorruptConfigurationFileException extends SAXException {
    public CorruptConfigurationFileException()
    {

    }

    public CorruptConfigurationFileException(String message) {
        super(message);
    }
}
