package com.microchip.mplab.nbide.embedded.spi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the answers of the second generation of the licence manager, whose status lists one
 * licence a line as "key: value" fields:
 * <pre>
 * License: &lt;product&gt;-&lt;level&gt; Source: node|network State: owned|registered|occupied Count: &lt;n&gt;
 * </pre>
 * "owned" lines are this machine's licences (by activation key, or roamed from a server when
 * the source is network), "registered" and "occupied" lines are a server's licences and those
 * handed out. Its "-licinfo" answer is one "key: value" pair a line.
 */
public class XCLMLicense {

    /**
     * Groups: 1 product, 2 level, 3 source, 4 state, 5 optional count; MULTILINE makes ^ and $
     * match at each line. The first \S+ is greedy, so the product ends at the token's last '-':
     * "xc-8-pro" gives product "xc-8" and level "pro".
     */
    private static final Pattern LINE = Pattern.compile(
            "^License:\\s*(\\S+)-(\\S+)\\s+Source:\\s*(\\S+)\\s+State:\\s*(\\S+)(?:\\s+Count:\\s*(\\d+))?\\s*$",
            Pattern.MULTILINE);

    private XCLMLicense() {
    }

    /** True when the status text is in this format (it holds at least one licence line). */
    public static boolean matchesXCLM2Output(String status) {
        // A null status, or one without a whole licence line, is not this format.
        return status != null && LINE.matcher(status).find();
    }

    /** The licences of this machine. */
    public static List<License> getLicenses(String status) {
        return parse(status, "owned");
    }

    public static List<License> getServerRegisteredLicenses(String status) {
        return parse(status, "registered");
    }

    public static List<License> getServerOccupiedLicenses(String status) {
        return parse(status, "occupied");
    }

    /** "key: value" lines as a map, in their order; lines without a colon are skipped. */
    public static Map<String, String> parseLicInfoCommandOutputLineToMap(List<String> lines) {
        Map<String, String> ret = new LinkedHashMap<>();
        for (String line : lines) {
            // Splits at the first colon, so "a: b:c" gives key "a" and value "b:c".
            int colon = line.indexOf(':');
            // A line that starts with ':' has no key and is skipped; a repeated key keeps its
            // first position but takes the later value.
            if (colon > 0) {
                ret.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return ret;
    }

    private static List<License> parse(String status, String state) {
        List<License> ret = new ArrayList<>();
        // A null status gives an empty list.
        Matcher m = LINE.matcher(status == null ? "" : status);
        while (m.find()) {
            LicenseLevel level = LicenseLevel.fromString(m.group(2));
            // A line whose level is not free, std or pro is skipped even when its state matches.
            if (level == null || !state.equalsIgnoreCase(m.group(4))) {
                continue;
            }
            LicenseSource source = "network".equalsIgnoreCase(m.group(3)) ? LicenseSource.NETWORK : LicenseSource.ACT_KEY;
            // A line without Count stands for one licence; a count too large for an int makes
            // parseInt throw.
            int count = m.group(5) == null ? 1 : Integer.parseInt(m.group(5));
            ret.add(new License(level, source, m.group(1), count));
        }
        return ret;
    }
}
