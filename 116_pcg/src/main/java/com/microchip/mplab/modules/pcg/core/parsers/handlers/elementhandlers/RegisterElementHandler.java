/*
 * Builds Register objects from register elements in a SAX stream and passes each register's nested
 * tags to a fresh SettingElementHandler. A register start tag creates the setting handler and the
 * register together, and the register is given the very map that handler fills. Later tags are
 * forwarded while that handler exists, and the register end tag drops it. Registers are kept in
 * parse order for getRegisters.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.elementsimpl.RegisterImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SettingImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RegisterElementHandler extends PCGBaseHandler {
    /**
     * The register being built, read at the register end tag to name a placeholder setting.
     */
    private Register currentRegister;
    private ArrayList<Register> registerList;
    /**
     * Non-null only between a register start tag and its end tag; its presence decides whether
     * other tags are forwarded.
     */
    private SettingElementHandler settings = null;

    public RegisterElementHandler() {
        registerList = new ArrayList<>();
    }

    /**
     * Clean up resources such as lists when they are no longer needed
     */
    @Override
    public void cleanUp() {
    // registerList is left intact, so getRegisters still returns the parsed registers after
    // cleanup.
    currentRegister = null;
  }

    @Override
    public int endElementPCG(String uri, String localName,
                             String qName) throws SAXException {
        if (qName.equals("register")) {
            HashMap<String, Setting> settingMap = settings.getSettingsMap();
            // A register with no setting elements gets one placeholder setting built from the
            // register alias for both its first two arguments, with the rest null, keyed by that
            // setting's getName.
            if (settingMap.isEmpty()) {
                Setting se = new SettingImpl(currentRegister.getAlias(), currentRegister.getAlias(), null,
                        null, null, null);
                settingMap.put(se.getName(), se);
            }
            settings = null;
            return 1;
        }
        if (settings != null) {
            return settings.endElementPCG(uri, localName, qName);
        }

        return 1;
    }

    public Register[] getRegisters() {
        // Copies the list in parse order into a new array, so later parsing does not change an
        // array already returned.
        Register[] array = new Register[registerList.size()];
        for (int i = 0; i < registerList.size(); i++) {
            array[i] = registerList.get(i);
        }
        return array;
    }

    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (qName.equals("register")) {
            settings = new SettingElementHandler();
            currentRegister = new RegisterImpl(attributes.getValue("name"), attributes.getValue("alias"),settings.getSettingsMap());

            registerList.add(currentRegister);
            return 1;
        }
        if (settings != null) {
            return settings.startElementPCG(uri, localName, qName, attributes);
        }

        // -1 signals a tag seen outside any register.
        return -1;
    }

}
