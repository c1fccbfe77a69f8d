/*
 * Hands out PIC objects for each device from a static cache keyed by the lower-cased device name,
 * where each entry pairs a use count with the PIC. A lookup that hits raises the count and returns
 * the same object. A miss creates the PIC, through an AC header when one is named, and caches it
 * with a count of 1. release lowers the count and drops the entry when it reaches 0.
 */
package com.microchip.crownking.edc;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.Pair;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PICFactory {
    private static PICFactory theOne = null;
    protected static Map<String, Pair<Integer, PIC>> cache;

    static {
        cache = new HashMap<String, Pair<Integer, PIC>>();
    }

    protected PICFactory() {
    }

    /**
     * Creates the single instance on the first call; the cache is static, so it is shared however
     * instances come about.
     */
    public static PICFactory getInstance() {
        if (theOne == null)
            theOne = new PICFactory();
        return theOne;
    }

    public PIC get(String deviceName) throws Anomaly, SAXException, IOException, ParserConfigurationException {
        String device = deviceName.toLowerCase();
        PIC res = null;
        if (cache.containsKey(device)) {
            Pair<Integer, PIC> p = cache.get(device);
            res = p.second;
            ++p.first;
        } else {
            // If creation throws, nothing is cached and no count changes.
            res = create(deviceName);
            Pair<Integer, PIC> p = new Pair<Integer, PIC>(1, res);
            cache.put(device, p);
        }
        return res;
    }

    protected PIC create(String name) throws Anomaly, SAXException, IOException, ParserConfigurationException {
        return create(null, name);
    }

    public PIC get(String deviceName, String packName, String packVendor, String packVersion)
            throws Anomaly, SAXException, IOException, ParserConfigurationException {
        return get(null, deviceName, packName, packVendor, packVersion);
    }

    /**
     * As get(deviceName), for a device read from a pack, through the header acName unless it is
     * null.
     */
    public PIC get(String acName, String deviceName, String packName, String packVendor, String packVersion)
            throws Anomaly, SAXException, IOException, ParserConfigurationException {
        // The pack name, vendor and version are not part of the key, so a device already cached is
        // returned as it is, whatever pack is asked for.
        String device = deviceName.toLowerCase();
        if (cache.containsKey(device)) {
            Pair<Integer, PIC> p = cache.get(device);
            ++p.first;
            return p.second;
        }
        PIC res = create(acName, deviceName, packName, packVendor, packVersion);
        cache.put(device, new Pair<Integer, PIC>(1, res));
        return res;
    }

    @Deprecated
    protected PIC create(String acName, String picName) throws Anomaly, SAXException, IOException, ParserConfigurationException {
        if (acName == null)
            return new PIC(picName);
        return new AC(acName, picName).getPIC();
    }

    protected PIC create(String acName, String picName, String packName, String packVendor, String packVersion)
            throws Anomaly, SAXException, IOException, ParserConfigurationException {
        if (acName == null)
            return new PIC(picName, packName, packVendor, packVersion);
        return new AC(acName, picName).getPIC(packName, packVendor, packVersion);
    }

    protected Map<String, Pair<Integer, PIC>> getCache() {
        return cache;
    }

    public void release(PIC pic) {
        // The entry is found only when the PIC's own name, lower-cased, equals the key it was
        // cached under.
        String device = pic.getName().toLowerCase();
        if (cache.containsKey(device)) {
            Pair<Integer, PIC> p = cache.get(device);
            // A PIC that is not the cached object for its name is ignored, so a stale one cannot
            // lower the count of a newer entry.
            if (p.second != pic)
                return;
            // Two gets followed by two releases remove the entry, and the pair's PIC reference is
            // cleared as well.
            if (--p.first == 0) {
                cache.remove(device);
                p.second = null;
            }
        }
    }
}
