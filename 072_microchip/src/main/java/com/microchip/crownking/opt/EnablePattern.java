package com.microchip.crownking.opt;

/**
 * A token matching the expression sets the boolean option idref to true.
 */
public class EnablePattern extends Pattern
    {
    public EnablePattern(String expr, String idref)
        {
        super(expr, idref);
        }

    public int match(OptionBook book, String token, String nextToken)
        {
        if (!matches(expr, token))
            return 0;
        // With no idref the matched token is still consumed (returns 1), but no option changes.
        if (idref != null)
            book.assignOption(idref, true);
        return 1;
        }
    }
