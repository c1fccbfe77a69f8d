package com.microchip.crownking.mplabinfo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The device list a compiler installation ships in its deviceSupport.xml (mplab namespace):
 * <pre>
 * &lt;mp:deviceSupport xmlns:mp="http://crownking/mplab"&gt;
 *   &lt;mp:device mp:name="PIC16F877A"/&gt; ...       (anywhere below the root, e.g. inside family elements)
 * &lt;/mp:deviceSupport&gt;
 * </pre>
 */
public class mpLanguageToolchainDeviceOnly extends DeviceDendron {

    private List<String> devices = null;

    public mpLanguageToolchainDeviceOnly(Document doc) {
        super();
        node = doc.getDocumentElement();
    }

    public List<String> getSupportedDevices() {
        // Read once on first call; the same list object is returned afterwards, so changes by a
        // caller are seen by later callers.
        if (devices == null) {
            List<String> res = new ArrayList<String>();
            for (Node n : descendants(node, "device")) {
                String name = get(n, "name");
                // Devices without a name, or with an empty one, are skipped; a name listed twice
                // appears twice.
                if (name != null && !name.isEmpty()) {
                    res.add(name);
                }
            }
            devices = res;
        }
        return devices;
    }
}
