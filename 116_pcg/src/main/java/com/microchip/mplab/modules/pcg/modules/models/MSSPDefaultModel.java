package com.microchip.mplab.modules.pcg.modules.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.RegisterInterface;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import java.util.ArrayList;

/**
 * The class defines what the default MSSP module needs for keeping it's data.
 * 
 */
public class MSSPDefaultModel extends DefaultModuleModel
{
    /**
     * Buffer sizes are stored as ints but exchanged as decimal strings by the getters and setters
     * below.
     */
    private int readBufferSize = 8;
    private int writeBufferSize = 8;
    private boolean sevenBitValue;
    private int slaveAddress = 0x08;
    private int slaveAddressMask = 0x7F;

    /**
     * Constructor.
     * @param modeName - The name of the mode implemented by the module.
     * @param instancenumber  - the instance number of this specific module.
*/
    public MSSPDefaultModel(String modeName, String instancenumber)
    {
        super(modeName, instancenumber);
        // Repeats the field defaults, so a new instance always starts with 8-byte buffers and
        // 7-bit addressing.
        readBufferSize = 8;
        writeBufferSize = 8;
        sevenBitValue = true;
    }

    /**
     * Getter method for the read buffer size.
     * @return - String - the buffer size.
     */
    public String getReadBufferSize() {
        return Integer.toString(readBufferSize);
    }

    /**
     * Setter method for the read buffer size.
     * @param readBufferSize - the new buffer size.
     */
    public void setReadBufferSize(String readBufferSize) {
        // Throws NumberFormatException on null, empty or non-numeric text, leaving the old size in
        // place.
        this.readBufferSize = Integer.parseInt(readBufferSize);
    }

    /**
     * Getter method for the 7 bit address.
     * @return - String - the 7bit address.
     */
    public String getSevenBitAddress() {
        // Returns "true" or "false" so it can be used like the other string-valued getters.
        return Boolean.toString(sevenBitValue);
    }

    /**
     * Setter method for the 7 bit address
     * @param sevenBitVal - the boolean value of the 7bit address.
     */
    public void setSevenBitAddress(boolean sevenBitVal) {
        this.sevenBitValue = sevenBitVal;
    }

    /**
     * Decimal text, not hex: the default 0x08 gives "8" and the mask 0x7F gives "127".
     */
    public String getSlaveAddress()
    {
        return Integer.toString( slaveAddress );
    }

    public String getSlaveAddressMask()
    {
        return Integer.toString( slaveAddressMask );
    }

    /**
     * No range check is made; any int is stored as given.
     */
    public void setSlaveAddress( int slaveAddress )
    {
        this.slaveAddress = slaveAddress;
    }

    public void setSlaveAddressMask( int slaveAddressMask )
    {
        this.slaveAddressMask = slaveAddressMask;
    }

    public int getSlaveAddressInt()
    {
        return slaveAddress;
    }

    public int getSlaveAddressMaskInt()
    {
        return slaveAddressMask;
    }
    
   

    /**
     * Getter method for the write buffer size.
     * @return - String - the size of the write buffer.
     */
    public String getWriteBufferSize() {
        return Integer.toString(writeBufferSize);
    }

    /**
     * Setter method for the write buffer.
     * @param writeBufferSize - String - the new size of the write buffer.
     */
    public void setWriteBufferSize(String writeBufferSize) {
        // Same parsing rule as the read buffer: bad text throws and the previous size is kept.
        this.writeBufferSize = Integer.parseInt(writeBufferSize);
    }
    
    
  // Initializer methods
    
        @Override
    public void addInitializer(Initializer initializer) {
        // The base class is called first; afterwards each register of the initializer is tagged
        // with this model's mode name.
        super.addInitializer(initializer);
        if (initializer != null) {
            ArrayList<RegisterInterface> registers = initializer.getRegisters();
            // A null or empty register list is skipped, so an initializer without registers is
            // still added.
            if (registers != null && !registers.isEmpty()) {
                for (RegisterInterface r : registers) {
                    r.setMode(this.getModeName());
                }
            }
        }
    }
     
     
     @Override
    public Initializer addNewInitializer(ModuleData data, String initializerName) {
        // Registers are only tagged when the base class returns an initializer; a null result is
        // passed through unchanged.
        Initializer init = super.addNewInitializer(data, initializerName);
        if (init != null) {
            ArrayList<RegisterInterface> registers = init.getRegisters();
            if (registers != null && !registers.isEmpty()) {
                for (RegisterInterface r : registers) {
                    r.setMode(this.getModeName());
                }
            }
        }
        return init;
    }

    @Override
    public Initializer addReloadedInitializer(ModuleData data, ReloadModuleData.ReloadedInitializer init) {
        // Reloaded initializers get the same mode tagging as new ones, so the tag holds whether
        // registers came from a reload or were freshly created.
        Initializer init_out = super.addReloadedInitializer(data, init);
        if (init_out != null) {
            ArrayList<RegisterInterface> registers = init_out.getRegisters();
            if (registers != null && !registers.isEmpty()) {
                for (RegisterInterface r : registers) {
                    r.setMode(this.getModeName());
                }
            }
        }
        return init_out;
    }
}
