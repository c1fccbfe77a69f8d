package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands make variable references, ${NAME} and $(NAME), with the values of a map of the
 * makefile's variables; a name the map lacks is left as it is.
 */
public class MakefileVariablesExpander {

    /**
     * Brackets need not pair, so "${A)" also matches. Names take letters, digits, '_', '.' and
     * '-'.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$[{(]([A-Za-z0-9_.\\-]+)[})]");

    /**
     * Expands the values of the map by the map itself, until none changes; a value that refers to
     * itself, directly or not, ends in an exception.
     */
    public static void expandVariableMap(Map<String, String> map) throws Exception {
        // A round sees values already expanded earlier in the same round. A value still changing
        // after size+1 rounds, such as A = "x${A}", ends in the exception.
        for (int round = 0; round <= map.size(); round++) {
            boolean changed = false;
            for (Map.Entry<String, String> e : map.entrySet()) {
                String expanded = expandVariablesInString(e.getValue(), map);
                if (!expanded.equals(e.getValue())) {
                    e.setValue(expanded);
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
        throw new Exception("MakefileVariablesExpander: recursive makefile variables");
    }

    /**
     * One pass over the string: each reference to a variable of the map gets its value.
     */
    public static String expandVariablesInString(String s, Map<String, String> map) {
        Matcher m = VARIABLE.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = map.get(m.group(1));
            // Quoted, so '$' and '\' in a value stay literal. An unknown name keeps its whole
            // reference text.
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The part of s after the first occurrence of what, or s when it holds none.
     */
    public static String substringExcluding(String what, String s) {
        int ndx = s.indexOf(what);
        // For example, substringExcluding("=", "A=B=C") gives "B=C".
        return ndx < 0 ? s : s.substring(ndx + what.length());
    }

    /**
     * The literal as a regular expression matching it.
     */
    public static String escapeMacroLiteralsForRegexUsage(String literal) {
        return Pattern.quote(literal);
    }
}
