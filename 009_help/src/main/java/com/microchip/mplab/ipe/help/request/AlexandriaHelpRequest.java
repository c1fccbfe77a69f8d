/*
 * Help request that turns a map of query fields and a lookup kind into a versioned lookup-service
 * URL.
 */
package com.microchip.mplab.ipe.help.request;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Optional;

public class AlexandriaHelpRequest extends HelpRequest {

    private final Map<String, Optional<String>> requestInfo;
    private final AlexandriaLookup lookup;

    public enum AlexandriaLookup {

        KEYWORD_LOOKUP,
        DATASHEET_LOOKUP
    }

    /**
     * The map is kept by reference; entries whose Optional is empty are left out of the query.
     */
    public AlexandriaHelpRequest(Map<String, Optional<String>> requestInfo, AlexandriaLookup lookup) {
        this.requestInfo = requestInfo;
        this.lookup = lookup;
    }

    /**
     * Maps the kind to its URL path segment; an unlisted kind falls back to keyword-lookup.
     */
    private static String getLookupName(AlexandriaLookup lookup) {
        switch (lookup) {
        case DATASHEET_LOOKUP:
            return "datasheet-lookup";
        case KEYWORD_LOOKUP:
            return "keyword-lookup";
        default:
            return "keyword-lookup";
        }
    }

    @Override
    public URL getURL(String baseUrl, boolean redirect) throws MalformedURLException {
        // Builds "&key=value" pairs in the map's iteration order and joins them. For example, base
        // B, DATASHEET_LOOKUP, redirect false and register=R give
        // "B/v2/datasheet-lookup?redirect=false&register=R", plus any other present fields.
        String requestParameters = requestInfo.entrySet()
                .stream()
                .filter(entry -> entry.getValue().isPresent())
                .map(entry -> String.format("&%s=%s", entry.getKey(), entry.getValue().get()))
                .reduce((a, b) -> String.format("%s%s", a, b))
                .orElse("");

        String lookupName = getLookupName(lookup);
        // The redirect flag is always written first, so every field that follows can start with
        // "&".
        String address = String.format("%s/v2/%s?redirect=%s%s", baseUrl, lookupName, (redirect ? "true" : "false"), requestParameters);
        return new URL(address);
    }

}
