package com.microchip.mplab.mdbcore.OptSupport;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.util.Properties;
import java.util.logging.Level;

/**
 * OptionValidatorBase is a base class for any Option.Validator.
 * Each subclass implements one validate method which receives
 * a String and is supposed to return an instance of Pair<Boolean,String>.
 */
public abstract class OptionValidatorBase implements Option.Validator {

    // Access to the xPIC data structure
    protected RuntimeProperties info = null;

    protected String why ;
    protected OptSupportLogger logger;

    protected OptionValueMap optionValueMap = null;
    protected Properties runtimeProperties = null;

    /**
     * Default constructor. Sets the RuntimeProperties by reference
     * to the one-and-only RuntimeProperties which has been initialized
     * by whoever is responsible.
     */
    public OptionValidatorBase() {
        // Captures whichever RuntimeProperties was constructed last before this validator; later
        // instances are not picked up, and null is possible if none exists yet.
        info = RuntimeProperties.geRuntimeProperties();
        why = "Uknown cause";

        logger = new OptSupportLogger( );
        assert logger != null;
        logger.showAll(true);

        // A missing instance is only logged, so subclasses must check info for null before use.
        if ( info == null )
            logger.log(Level.SEVERE,"OptionValidatorBase: could not create " +
                                    "RunTimeProperties!");
    }

    /**
     * Injected after construction; stays null until a caller sets it.
     */
    public void setOptionValueMap(OptionValueMap val) { optionValueMap = val;}

    /**
     * Separate from info: a plain Properties set by the caller, null until then.
     */
    public void setRuntimeProperties(Properties props) { runtimeProperties = props; }

    // the only truely essential method
    public abstract Pair<Boolean,String> validate(String opt );

    /**
     * isValid is a convenience route for users who do not want to be disturbed w/ results
     *
     * @param opt -- the string to be validated
     * @return whether the string is valid
     */
    public abstract boolean isValid( String opt );


    /**
     * The outcome of reading a number from option text: whether it is valid, why not, and its
     * value.
     */
    public static class NumberValidationInfo {

        private final String why;
        private final boolean isValid;
        private final long value;

        public NumberValidationInfo(String why, boolean isValid, long value) {
            this.why = why;
            this.isValid = isValid;
            this.value = value;
        }

        public String getWhy() {
            return why;
        }

        public boolean isValid() {
            return isValid;
        }

        public long getValue() {
            return value;
        }
    }
}
