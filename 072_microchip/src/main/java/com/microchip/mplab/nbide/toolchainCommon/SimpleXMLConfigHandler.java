/*
 * A SAX handler that flattens every element's attributes into one map keyed "element#attribute",
 * so <tool name="x"/> gives "tool#name" mapped to "x". Text content and nesting are ignored, and
 * getConfigs returns the live map.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class SimpleXMLConfigHandler extends DefaultHandler2 {
  private final Map<String, String> map = new HashMap<String, String>();

  public Map<String, String> getConfigs() {
    return map;
  }
  
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    String keyPrefix = qName;
    int attsNo = attributes.getLength();
    for (int i = 0; i < attsNo; i++) {
      String key = keyPrefix + "#" + attributes.getQName(i);
      String val = attributes.getValue(i);
      // On a repeated key the warning is logged, and the later value replaces the earlier one.
      if (map.containsKey(key)) MPLABLogger.mplog.log(Level.WARNING, "SimpleXMLConfigHandler::startElement, duplicate key: {0}", key);
      map.put(key, val);
    }
  }
}
