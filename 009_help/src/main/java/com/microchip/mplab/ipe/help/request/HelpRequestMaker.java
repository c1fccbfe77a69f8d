/*
 * Factory that packs query fields into a map and wraps them in AlexandriaHelpRequest objects. The
 * device and register variants use the datasheet lookup, and the keyword variant uses the keyword
 * lookup. Every request sets version and revision to "latest". A null argument becomes an empty
 * Optional, so that field is left out of the URL instead of being sent as text.
 */
package com.microchip.mplab.ipe.help.request;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class HelpRequestMaker {

    public static HelpRequest makeFromDeviceComponentRegister(String device, String component, String register) {
        // A HashMap is used, so the order of parameters in the resulting query string is not set
        // by the order of these puts.
        Map<String, Optional<String>> requestInfo = new HashMap<>();
        requestInfo.put("device", Optional.ofNullable(device));
        requestInfo.put("component", Optional.ofNullable(component));
        requestInfo.put("register", Optional.ofNullable(register));
        requestInfo.put("version", Optional.of("latest"));
        requestInfo.put("revision", Optional.of("latest"));
        return new AlexandriaHelpRequest(requestInfo, AlexandriaHelpRequest.AlexandriaLookup.DATASHEET_LOOKUP);
    }

    public static HelpRequest makeFromDeviceRegister(String device, String register) {
        Map<String, Optional<String>> requestInfo = new HashMap<>();
        requestInfo.put("device", Optional.ofNullable(device));
        requestInfo.put("register", Optional.ofNullable(register));
        requestInfo.put("version", Optional.of("latest"));
        requestInfo.put("revision", Optional.of("latest"));
        return new AlexandriaHelpRequest(requestInfo, AlexandriaHelpRequest.AlexandriaLookup.DATASHEET_LOOKUP);
    }

    /**
     * Register-only query with no device: the least specific datasheet form that HelpFuzzyLookup
     * tries.
     */
    public static HelpRequest makeFromRegister(String register) {
        Map<String, Optional<String>> requestInfo = new HashMap<>();
        requestInfo.put("register", Optional.ofNullable(register));
        requestInfo.put("version", Optional.of("latest"));
        requestInfo.put("revision", Optional.of("latest"));
        return new AlexandriaHelpRequest(requestInfo, AlexandriaHelpRequest.AlexandriaLookup.DATASHEET_LOOKUP);
    }

    /**
     * Used by IPEHelp for context help IDs and by HelpFuzzyLookup for plain and compiler-qualified
     * keywords.
     */
    public static HelpRequest makeFromKeyword(String keyword) {
        Map<String, Optional<String>> requestInfo = new HashMap<>();
        requestInfo.put("keyword", Optional.ofNullable(keyword));
        requestInfo.put("version", Optional.of("latest"));
        requestInfo.put("revision", Optional.of("latest"));
        return new AlexandriaHelpRequest(requestInfo, AlexandriaHelpRequest.AlexandriaLookup.KEYWORD_LOOKUP);
    }

}
