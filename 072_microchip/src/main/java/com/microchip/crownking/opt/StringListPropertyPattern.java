package com.microchip.crownking.opt;

/**
 * "name=a;b;c" replaces the entries of a string list option with a, b and c.
 */
public class StringListPropertyPattern extends PropertyPattern
    {
    public StringListPropertyPattern(String expr, String idref)
        {
        super(expr, idref);
        }

    protected void assignValue(OptionBook book, String value)
        {
        Option option = book.getOption(idref);
        if (option == null)
            return;
        // The list is read the way a stored list value is loaded.
        option.load(value);
        // Fired after load, so the modifiers act on the new list.
        option.fireModifiers();
        }
    }
