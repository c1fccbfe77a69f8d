/*
 * Describes one register field: its name, alias, description, default option and options. The bit
 * displacement and width are worked out once in the constructor from a hex mask string. Option
 * lookups by name use exact matching and scan the array in order. getOption(String) throws for
 * unknown names, while the index variant returns null.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.exceptions.NoSuchOptionException;
import com.microchip.mplab.modules.pcg.core.utils.ArrayIterator;

import java.util.Iterator;

public class SettingImpl implements Setting {

    private final String alias;
    private final String defaultValue;
    private final String description;
    private final int displacement;
    private final int fieldWidth;
    private final String name;
    protected final Option[] options;

    public SettingImpl(String name, String alias, String description, String defaultValue, Option[] options,String mask) {
        this.name = name;
        this.alias = alias;
        this.description = description;
        // A null default becomes "0", which RegisterInterfaceImpl.getValue can parse as a number
        // for settings with at most one option.
        if (defaultValue==null) this.defaultValue="0";
         else this.defaultValue = defaultValue;
        this.options = options;
        int disp=-1;
        int width=-1;
        if (mask!=null) {

            // Strips "0x" and parses the rest as hex, so "0x30" gives 48. Non-hex text makes the
            // constructor throw NumberFormatException.
            int maskInt=Integer.parseInt(mask.replace("0x",""), 16);

            // Offset and width come from the lowest run of set bits in the mask
            for(int i=0; i<32; i++)
            {
                // For mask 0x30 (0b110000), bits 0 to 3 are clear. Bit 4 sets disp to 4 and width
                // to 1, bit 5 raises width to 2, and bit 6 stops the loop. Set bits after a gap
                // are ignored, and a zero mask leaves both values at -1.
                if(disp==-1)
                {
                    if(((maskInt>>i)&1)==1)
                    {
                        disp=i;
                        width=1;
                    }
                }
                else
                {
                    if(((maskInt>>i)&1)==1)
                    {
                        width++;
                    }
                    else
                    {
                        break;
                    }
                }
            }
        }
        // -1 means no mask was given or it had no set bits, so hasDisplacement returns false.
        displacement=disp;
        fieldWidth=width;
    }

    @Override
    public boolean containsOption(String optionName) {
        return getOptionFromList(optionName) != null;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int getFieldWidth() {
        return fieldWidth;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Option getOption(String optionName) {
        Option retVal = getOptionFromList(optionName);
        if (retVal != null) {
            return retVal;
        } else {
            throw new NoSuchOptionException(name, optionName);
        }
    }

    @Override
    public Option getOption(int optionIndex) {
        // A null array or an index outside the range returns null rather than throwing.
        if (options != null && optionIndex > -1 && optionIndex < options.length) {
            return options[optionIndex];
        }
        return null;
    }

    @Override
    public Option[] getOptionsAsArray() {
        // Returns the internal array itself, so changes to its entries affect this setting.
        if (options != null) {
            return options;
        } else {
            return new Option[]{};
        }
    }

    @Override
    public Iterator<Option> getOptionsIterator() {
        return new ArrayIterator<>(options);
    }

    @Override
    public int getRegisterDisplacement() {
        return displacement;
    }

    @Override
    public boolean hasDisplacement() {
        return displacement != -1;
    }

    @Override
    public int size() {
        if (options == null) {
            return 0;
        }
        return options.length;
    }

    private Option getOptionFromList(String optionName) {
        // Uses case-sensitive equals and returns the first match. getOption and containsOption
        // both rely on this.
        if (options != null) {
            for (Option o : options) {
                if (o.getName().equals(optionName)) {
                    return o;
                }
            }
        }
        return null;
    }

}
