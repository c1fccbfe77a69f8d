package com.microchip.crownking.opt;

/**
 * Read access to option values by option ID, handed to validators so they can check one option's
 * value against others. {@link OptionBook} is the implementation.
 */
public interface OptionValueMap
    {
    /**
     * The value of the option with this ID as text, or null when no option has the ID.
     */
    String getOptionValueAsString(String idref);
    }
