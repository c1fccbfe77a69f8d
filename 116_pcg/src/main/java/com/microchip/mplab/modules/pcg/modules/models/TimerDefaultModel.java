package com.microchip.mplab.modules.pcg.modules.models;

import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

    /**
     * The class defines what the default Timer module needs for keeping it's data.
     */
    public class TimerDefaultModel extends DefaultModuleModel {

    	/**
    	 * Starts at 0 and is not reset by any code in this class.
    	 */
    	int tickerFactor = 0;

        /**
         * Constructor.
         * @param modeName - The name of the mode implemented by the module.
	     * @param instanceNumberString  - the instance number of this specific module.
         */
        public TimerDefaultModel(String modeName, String instanceNumberString) {
            super(modeName, instanceNumberString);
        }

        public TimerDefaultModel(String modeName) {
            // Creates a model with a null instance number.
            this(modeName, null);
        }
               

        /**
         * Decimal text form; use getTickerFactorInt for arithmetic.
         */
        public String getTickerFactor() {
            return Integer.toString(tickerFactor);
        }
        
        public void setTickerFactor(int value) {
            this.tickerFactor = value;
        }

        public int getTickerFactorInt() {
            return tickerFactor;
        }
}
