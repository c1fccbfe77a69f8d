package com.microchip.crownking.opt;

/**
 * "name=value" gives the value as text to a string or enum option.
 */
public class StringPropertyPattern extends PropertyPattern
    {
    public StringPropertyPattern(String expr, String idref)
        {
        super(expr, idref);
        }

    protected void assignValue(OptionBook book, String value)
        {
        // assign converts by the option's actual kind, so boolean and range options are served as
        // well.
        assign(book, idref, value);
        }
    }
