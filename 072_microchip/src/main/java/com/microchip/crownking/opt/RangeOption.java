/*
 * Models an integer option that starts at its preferred value, returns to it on hard reset and
 * falls back to its default value on soft reset. Emission prints the prefix followed by the value
 * in decimal, unless the option never emits, is suppressed, or holds its default value without
 * emitsWhenDefault. assign keeps values inside [fromValue, toValue), whereas load parses text
 * without checking the range. store writes the ID with the decimal value.
 */
package com.microchip.crownking.opt;

import com.microchip.crownking.Pair;

public
class RangeOption extends Option
    {
    protected   int                                 fromValue;
    protected   int                                 toValue;
    protected   int                                 stepValue;
    protected   int                                 defaultValue;
    protected   int                                 preferredValue;
    protected   int                                 value;
    protected   String                              emissionPrefix;
    protected   boolean                             emitsWhenDefault;
    protected   boolean                             neverEmits;
    
    public RangeOption
        (
        String              id,
        String              name,
        String              desc,
        int                 fromValue,
        int                 toValue,
        int                 stepValue,
        int                 defaultValue,
        int                 preferredValue,
        String              emissionPrefix,
        boolean             emitsWhenDefault,
        boolean             neverEmits
        )
        {
        super(id, name, desc);
        
        this.fromValue = fromValue;
        this.toValue = toValue;
        this.stepValue = stepValue;
        this.defaultValue = defaultValue;
        this.preferredValue = preferredValue;
        // The option starts in the same state a hard reset produces.
        this.value = preferredValue;
        this.emissionPrefix = emissionPrefix;
        this.emitsWhenDefault = emitsWhenDefault;
        this.neverEmits = neverEmits;
        }
    
    public String toString()
        {
        return "RangeOption";
        }
    
    public int getFromValue()
        {
        return fromValue;
        }
    
    public int getToValue()
        {
        return toValue;
        }
    
    public int getStepValue()
        {
        return stepValue;
        }
    
    public void hardReset()
        {
        super.reset();
        
        value = preferredValue;
        }

    public void softReset()
        {
        super.reset();
        
        value = defaultValue;
        }

    public String emit()
        {
        // For example, prefix "-O" with value 2 and default 0 gives "-O2", while value 0 gives ""
        // unless emitsWhenDefault is set.
        if (this.neverEmits)
            return "";
        
        if (isSuppressed)
            return "";

        if ((value == defaultValue) && !emitsWhenDefault)
            return "";
        
        return String.format("%s%d", emissionPrefix, value);
        }

    public void load(String value)
        {
        // Accepts any int, without the range check that assign applies; text that is not an
        // integer throws NumberFormatException.
        this.value = Integer.parseInt(value);
        }
    
    public Pair<String,String> store()
        {
        return new Pair<String,String>(id, getValueAsString());
        }
    
    public int getValue()
        {
        return this.value;
        }
    
    public String getValueAsString()
        {
        return String.format("%d", this.value);
        }
    
    public void assign(int value)
        {
        // fromValue is inclusive and toValue exclusive: with 0 and 4, values 0 to 3 are taken and
        // 4 or -1 leave the value unchanged without any error.
        if (value < this.fromValue)
            return;
        if (value >= this.toValue)
            return;
        
        this.value = value;
        }
    
    }
