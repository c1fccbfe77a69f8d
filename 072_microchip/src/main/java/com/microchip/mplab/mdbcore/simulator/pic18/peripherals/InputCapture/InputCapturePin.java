package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.InputCapture;

public enum InputCapturePin {
    /**
     * The key names the peripheral pin looked up in the simulator data; changing it breaks the pin
     * mapping in init.
     */
    CAPX("CAPX");
    
    private String key;

    /** Pin instance constructor with the pinKey, a string from the simulator data xml template
     *
     * @param key is the name of the peripheral bit to be associated with the MCU pin in the partdef file
     */
    InputCapturePin(String key) {
        this.key = key;
    }

    /** Gets the key.
     *  
     * @return key 
     */
    public String key() {
        return key;
    }
}
