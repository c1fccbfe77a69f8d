/*
 * Holds one MSSP mode instance's settings: read and write buffer sizes, a seven-bit address flag,
 * and a slave address with its mask. Getters return them as strings; int getters exist for the
 * address and mask. Each of the three ways of adding an initializer also tags that initializer's
 * register interfaces with this model's mode name.
 */
package com.microchip.mplab.modules.pcg.modules.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.RegisterInterface;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import java.util.List;

public class MSSPDefaultModel extends DefaultModuleModel{

    private int writeBufferSize;
    private boolean sevenBitValue;
    private int readBufferSize;
    private int slaveAddress;
    private int slaveAddressMask;

    public MSSPDefaultModel(String modeName, String instancenumber) {
        super(modeName, instancenumber);
        // Defaults: both buffers 8, seven-bit addressing on, slave address 8, and mask 0x7F (127,
        // the seven low bits set).
        readBufferSize = 8;
        writeBufferSize = 8;
        sevenBitValue = true;
        slaveAddress = 8;
        slaveAddressMask = 0x7F;
    }

/*
 * Buffer size
 */
    public String getReadBufferSize() {
        return Integer.toString(readBufferSize);
    }

    public void setReadBufferSize(String bufferSize) {
        // Integer.parseInt throws NumberFormatException on non-numeric text, leaving the size
        // unchanged.
        this.readBufferSize = Integer.parseInt(bufferSize);
    }

    public String getSevenBitAddress() {
        // Gives "true" or "false".
        return Boolean.toString(sevenBitValue);
    }

    public void setSevenBitAddress(boolean sevenBitVal) {
        sevenBitValue = sevenBitVal;
    }

    public String getSlaveAddress() {
        return Integer.toString(slaveAddress);
    }

    public String getSlaveAddressMask() {
        return Integer.toString(slaveAddressMask);
    }

    public void setSlaveAddress(int value) {
        slaveAddress = value;
    }

    public void setSlaveAddressMask(int value) {
        slaveAddressMask = value;
    }

    /**
     * Same value as getSlaveAddress, without the string conversion.
     */
    public int getSlaveAddressInt() {
        return slaveAddress;
    }

    public int getSlaveAddressMaskInt() {
        return slaveAddressMask;
    }

    public String getWriteBufferSize() {
        return Integer.toString(writeBufferSize);
    }

    public void setWriteBufferSize(String bufferSize) {
        this.writeBufferSize = Integer.parseInt(bufferSize);
    }

    /****
     * Set the mode name on all the added registerinterfaces
     *
     ***/
    @Override
    public void addInitializer(Initializer initializer) {
        // The initializer always goes to super first. A null initializer, or a null or empty
        // register list, skips the tagging.
        super.addInitializer(initializer);
        if (initializer != null) {
            List<RegisterInterface> regiList = initializer.getRegisters();
            if (regiList != null && !regiList.isEmpty()) {
              for (RegisterInterface regi : regiList) {
                // Tags each register with this instance's mode name.
                regi.setMode(getModeName());
              }
            }
        }
    }

    @Override
    public Initializer addNewInitializer(ModuleData data,
                                         String registerName) {

        // Tags whatever super returns; a null result is passed back unchanged.
        Initializer initializer = super.addNewInitializer(data, registerName);
        if (initializer != null) {
            List<RegisterInterface> regiList = initializer.getRegisters();
            if (regiList != null && !regiList.isEmpty()) {
              for (RegisterInterface regi : regiList) {
                regi.setMode(getModeName());
              }
            }
      }

      return initializer;
    }

    @Override
    public Initializer addReloadedInitializer(ModuleData data, ReloadModuleData.ReloadedInitializer rInit)
    {
        // Same tagging for initializers rebuilt from reloaded data; a null result is returned as
        // is.
        Initializer newInit = super.addReloadedInitializer(data, rInit);
        if (newInit != null) {
            List<RegisterInterface> regiList = newInit.getRegisters();
            if (regiList != null && !regiList.isEmpty()) {
              for (RegisterInterface regi : regiList) {
                regi.setMode(getModeName());
              }
            }
      }

      return newInit;
    }
}
