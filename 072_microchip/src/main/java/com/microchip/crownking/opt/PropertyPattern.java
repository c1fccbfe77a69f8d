package com.microchip.crownking.opt;

/**
 * Base of the patterns of a property grammar, whose tokens are property assignments
 * "name=value" rather than command-line switches: a token whose name matches the expression gives
 * its value to the option idref.
 */
public abstract class PropertyPattern extends Pattern
    {
    public PropertyPattern(String expr, String idref)
        {
        super(expr, idref);
        }

    public int match(OptionBook book, String token, String nextToken)
        {
        // A token without '=' never matches, whatever the expression.
        int eq = token.indexOf('=');
        if (eq < 0)
            return 0;
        // The token is split at the first '=', so "a=b=c" gives name "a" and value "b=c". Both
        // parts are trimmed, and only the name is tested against the expression.
        String name = token.substring(0, eq).trim();
        String value = token.substring(eq + 1).trim();
        if (!matches(expr, name))
            return 0;
        // With no idref the token is still consumed, but nothing is assigned.
        if (idref != null)
            assignValue(book, value);
        return 1;
        }

    protected abstract void assignValue(OptionBook book, String value);

    public String getUsageMoniker()
        {
        return toMoniker(expr) + "=<value>";
        }
    }
