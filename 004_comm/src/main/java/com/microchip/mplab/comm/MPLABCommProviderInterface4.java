package com.microchip.mplab.comm;

import java.util.Map;

/**
 * Interface that enables a service provider to inquire information that maybe
 * expressed within the Tool List Map. Viz. parsing each entry into the
 * appropriate Serial Number and Provider name/number.
 *
 */
public interface MPLABCommProviderInterface4 {

    /** parse only the following service provider types
     *
     */
    public static final int PARSE_SELECT_USB_ONLY = 0x0;

    /** parse all of the Tool List map information into an intermediate
     * data structure, optionally selecting only one type of service
     * provider tool types.
     *
     * @param parseType
     * @param mapToParse the tool list map
     * @return the parsed entries keyed by serial number
     */
    public Map<String, MPLABCommToolListEntry> parseToolListMapToSNs(int parseType,
            Map<Integer, String> mapToParse);
    
    /**
     * Same parsing as parseToolListMapToSNs, but keyed by the original map keys.
     */
    public Map<Integer, MPLABCommToolListEntry> parseToolListMapToKeys(int parseType,
            Map<Integer, String> mapToParse);
}
