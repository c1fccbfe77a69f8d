package com.microchip.mplab.modules.pcg.modules.models;

import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

/**
 * The class defines what the default USART module needs for keeping it's data.
 */
public class USARTDefaultModel extends DefaultModuleModel {

    /**
     * Cleared by cleanUp; the buffer sizes are only restored by resetBuffers.
     */
    boolean useStdio = false;
    private int receiveBufferSize = 8;
    private int transmitBufferSize = 8;

    /**
     * Constructor.
     * @param modeName - The name of the mode implemented by the module.
     * @param instanceNumberString  - the instance number of this specific module.
     */
    public USARTDefaultModel(String modeName, String instanceNumberString, String prefix) {
        super(modeName, instanceNumberString, prefix);
    }

    public USARTDefaultModel(String modeName, String instanceNumberString) {
        // Delegates with a null prefix.
        this(modeName, instanceNumberString, null);
    }

    public USARTDefaultModel(String modeName) {
        // Delegates with null instance number and null prefix.
        this(modeName, null);
    }

    @Override
    public void cleanUp(){
        // Cleared before the base cleanup runs, so STDIO use never survives a cleanup.
        this.useStdio = false;
        super.cleanUp();
    }

    public String getReceiveBufferSize() {
        return Integer.toString(receiveBufferSize);
    }

    /**
     * Stored without range check; zero or negative values are accepted.
     */
    public void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    public int getReceiveBufferSizeInt() {
        return receiveBufferSize;
    }

    public String getTransmitBufferSize() {
        return Integer.toString(transmitBufferSize);
    }

    public void setTransmitBufferSize(int transmitBufferSize) {
        this.transmitBufferSize = transmitBufferSize;
    }

    public int getTransmitBufferSizeInt() {
        return transmitBufferSize;
    }

    /**
     * Method allowing to query if the Use STDIO feature is valid or not.
     *
     * @return - boolean value, true if the feature should be used, false
     * otherwise.
     */
    public boolean getUseStdio() {
        return useStdio;
    }

    /**
     * Method allowing to specify if the Use STDIO feature is valid or not.
     *
     * @param value - the boolean value of the feature.
     */
    public void setUseStdio(boolean value) {
        this.useStdio = value;
    }

    /**
     * Restores both buffers to the 8-byte default used by the field initializers.
     */
    public void resetBuffers(){
        this.transmitBufferSize = 8;
        this.receiveBufferSize = 8;
    }

}
