package com.microchip.mplab.modules.pcg.core.configuration;

/**
 * Helps carry a saved configuration over to a changed device description, by finding the names
 * (modes, options) that come closest to the saved ones.
 */
public class ConfigurationMigrator {

    private ConfigurationMigrator() {
    }

    /**
     * Levenshtein edit distance: the least number of single-character insertions, deletions and
     * substitutions that turn one string into the other. A null string counts as empty.
     */
    public static int levenshteinDistance(String s1, String s2) {
        String a = (s1 == null) ? "" : s1;
        String b = (s2 == null) ? "" : s2;
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = (a.charAt(i - 1) == b.charAt(j - 1)) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }
}
