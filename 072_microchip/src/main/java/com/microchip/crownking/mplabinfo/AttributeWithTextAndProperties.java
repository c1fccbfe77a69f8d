package com.microchip.crownking.mplabinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text of a makefileWriter attribute or emitter with the properties it names, ${NAME},
 * expanded from a rule's properties. A property may hold several values separated by ';'; they
 * are put into the text joined by the separator (a blank when it is empty). The separator ';' is
 * that of a list attribute (prerequisites="${A};${B}"): its entries and values are joined by
 * blanks, as make reads them. A name the properties lack is a make variable and stays as it is.
 */
public class AttributeWithTextAndProperties {

    private static final Pattern PROPERTY = Pattern.compile("\\$\\{([A-Za-z0-9_.\\-]+)\\}");

    protected final Properties properties;
    protected final String text;
    protected final String separator;

    public AttributeWithTextAndProperties(Properties properties, String text, String separator) {
        this.properties = properties;
        this.text = text == null ? "" : text;
        // An empty separator becomes a blank.
        this.separator = separator == null || separator.isEmpty() ? " " : separator;
    }

    public String getExpandedValue() {
        // Example: "${A};${B}" with A = "x;y" and B = "" gives "x y"; B expands to nothing and is
        // dropped.
        if (";".equals(separator)) {
            List<String> entries = new ArrayList<>();
            for (String entry : text.split(";")) {
                String value = new AttributeWithTextAndProperties(properties, entry, " ").getExpandedValue().trim();
                if (!value.isEmpty()) {
                    entries.add(value);
                }
            }
            return String.join(" ", entries);
        }
        Matcher m = PROPERTY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // getProperty sees only String values, including defaults; get also finds other
            // objects put into the properties.
            Object value = properties.getProperty(m.group(1));
            if (value == null) {
                value = properties.get(m.group(1));
            }
            String replacement = value == null ? m.group() : String.join(separator, splitList(value.toString()));
            // Quoted so that '$' and '\' in a value are copied literally instead of read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The values of a property list ("a;b"), empty ones dropped.
     */
    protected static List<String> splitList(String value) {
        List<String> values = new ArrayList<>();
        // "a;;b" gives a and b; an empty value gives an empty list.
        for (String v : value.split(";")) {
            if (!v.isEmpty()) {
                values.add(v);
            }
        }
        return values;
    }
}
