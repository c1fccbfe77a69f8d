/*
 * Collects setting elements into a map keyed by each setting's name attribute. A setting start tag
 * records its attributes and creates an OptionElementHandler for the nested option tags. The
 * setting end tag builds a SettingImpl from those attributes and the options gathered, stores it,
 * and drops the option handler. Tags in between are forwarded only while that option handler
 * exists.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SettingImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SettingElementHandler extends PCGBaseHandler {
    /**
     * Attribute values of the current setting, captured at its start tag and read back at its end
     * tag.
     */
    String settingDescription;
    String settingAlias;
    String settingDefault;
    String settingMask;
    String settingName;
    private OptionElementHandler optionsHandler = null;
    private HashMap<String, Setting> settingsMap;
    private SettingImpl currentSetting;

    public SettingElementHandler() {
        super();
        settingsMap = new HashMap<>();
    }

    /**
     * Clean up resources such as lists when they are no longer needed
     */
    @Override
    public void cleanUp() {
    optionsHandler = null;
  }

    @Override
    public int endElementPCG(String uri, String localName,
                             String qName) throws SAXException {
        if (qName.equals("setting")) {
            currentSetting = new SettingImpl(settingName, settingAlias, settingDescription, settingDefault,
                    optionsHandler.getOptions(), settingMask);
            // A later setting with the same name replaces the earlier entry.
            settingsMap.put(settingName, currentSetting);
            optionsHandler = null;
            return 1;
        }
        if (optionsHandler != null) {
            return optionsHandler.endElementPCG(uri, localName, qName);
        }

        return 1;
    }

    public HashMap<String, Setting> getSettingsMap() {
        // Returns the live map, not a copy, so settings added after this call are visible through
        // it.
        return settingsMap;
    }

    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (qName.equals("setting")) {
            optionsHandler = new OptionElementHandler();
            settingName = attributes.getValue("name");
            settingAlias = attributes.getValue("alias");
            settingDefault = attributes.getValue("default");
            settingDescription = attributes.getValue("description");
            settingMask = attributes.getValue("mask");

            return 1;
        }
        if (optionsHandler != null) {
            return optionsHandler.startElementPCG(uri, localName, qName, attributes);
        }

        // -1 signals a tag outside any setting.
        return -1;
    }
}
