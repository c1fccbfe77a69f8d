package com.microchip.crownking.edc;

import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.Pair;
import com.microchip.crownking.packs.PackUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Index of the device IDs of the installed device descriptions: for each device, the mask and
 * value of its DeviceIDSector. A raw ID read from a chip names the device whose masked bits match.
 */
public class DEVIDs extends edcDendron {
    /**
     * Built once, on first use, from the packs present at that moment; packs added later are not
     * indexed.
     */
    private static DEVIDs theOne;
    private final Map<String, Pair<Long, Long>> nameOntoMaskAndValue = new LinkedHashMap<String, Pair<Long, Long>>();

    /**
     * Walks packs/vendor/pack/version/edc. A missing or unlistable folder at any level adds
     * nothing and throws nothing.
     */
    private DEVIDs() {
        File packs = PackUtils.getPacksFolder();
        File[] vendors = packs == null ? null : packs.listFiles(File::isDirectory);
        for (File vendor : vendors == null ? new File[0] : vendors)
            for (File pack : list(vendor))
                for (File version : list(pack))
                    index(new File(version, "edc"));
    }

    private static File[] list(File dir) {
        File[] dirs = dir.listFiles(File::isDirectory);
        return dirs == null ? new File[0] : dirs;
    }

    private void index(File edc) {
        File[] files = edc.listFiles((d, name) -> name.endsWith(".PIC"));
        for (File file : files == null ? new File[0] : files) {
            try {
                Document doc = DocumentIndex.openDoc(file);
                Node root = doc == null ? null : doc.getDocumentElement();
                for (Node sector : descendants(root, "DeviceIDSector")) {
                    // Keyed by device name, so a later DeviceIDSector of the same device replaces
                    // an earlier one. Sectors lacking mask or value are passed over.
                    if (has(sector, "mask") && has(sector, "value"))
                        nameOntoMaskAndValue.put(get(root, "name"),
                                new Pair<Long, Long>(getAsLong(sector, "mask"), getAsLong(sector, "value")));
                }
            } catch (Exception x) {
                // a description that can't be read adds no device ID
            }
        }
    }

    public static synchronized DEVIDs getInstance() {
        if (theOne == null)
            theOne = new DEVIDs();
        return theOne;
    }

    /**
     * The device whose ID matches the raw ID under its mask; null when none does.
     */
    public static String getPICNameFromRawDeviceID(long rawId) {
        // Devices are tried in the order they were indexed, and the first whose masked bits match
        // wins. Example: mask 0x3FE0 and value 0x1240 match raw ID 0x1253, because 0x1253 & 0x3FE0
        // = 0x1240.
        for (Map.Entry<String, Pair<Long, Long>> entry : getInstance().nameOntoMaskAndValue.entrySet()) {
            Pair<Long, Long> mv = entry.getValue();
            if ((rawId & mv.first) == mv.second)
                return entry.getKey();
        }
        return null;
    }
}
