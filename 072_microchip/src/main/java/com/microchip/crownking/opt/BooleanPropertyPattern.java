package com.microchip.crownking.opt;

/**
 * "name=value" gives the value, read as a boolean, to a boolean option.
 */
public class BooleanPropertyPattern extends PropertyPattern
    {
    public BooleanPropertyPattern(String expr, String idref)
        {
        super(expr, idref);
        }

    protected void assignValue(OptionBook book, String value)
        {
        // assign converts by the option's kind. For a boolean option, text that str2bool rejects
        // changes nothing.
        assign(book, idref, value);
        }
    }
