package com.microchip.crownking.mplabinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * A prerequisites attribute of a per-file make rule: entries separated by the separator, each
 * either a property (${NAME}) whose values are taken, or a file pattern ('*' for any characters,
 * e.g. "*.c") picking the matching files of the project's sources.
 */
public class AttributeWithPropertyOrFiles extends AttributeWithTextAndProperties {

    private final List<String> files;

    public AttributeWithPropertyOrFiles(Properties properties, String text, String separator, List<String> files) {
        super(properties, text, separator);
        this.files = files;
    }

    public List<String> getExpandedValueAsList() {
        List<String> res = new ArrayList<>();
        for (String entry : text.split(Pattern.quote(separator))) {
            entry = entry.trim();
            if (entry.isEmpty()) {
                continue;
            }
            if (entry.startsWith("${")) {
                // The name drops the first two and the last character, and the closing brace is
                // only checked afterwards, so "${A" never adds anything. A name with no value
                // contributes nothing and is not kept as text.
                Object value = properties.getProperty(entry.substring(2, entry.length() - 1));
                if (value != null && entry.endsWith("}")) {
                    res.addAll(splitList(value.toString()));
                }
            } else {
                // "*.c" becomes \Q\E.*\Q.c\E, which matches any name ending in ".c"; every other
                // character is literal.
                Pattern p = Pattern.compile(("\\Q" + entry + "\\E").replace("*", "\\E.*\\Q"));
                for (String f : files) {
                    // Only the last path segment is matched, so "src/a.c" matches "*.c".
                    String name = f.substring(f.lastIndexOf('/') + 1);
                    // Each file is added once, in the order of the first entry that matches it.
                    if (p.matcher(name).matches() && !res.contains(f)) {
                        res.add(f);
                    }
                }
            }
        }
        return res;
    }
}
