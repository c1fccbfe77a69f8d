/*
 * Holds what option validators share: the runtime properties, the option value map, a logger, and
 * the why text that subclasses set to explain a rejected value. Subclasses supply isValid and
 * validate.
 */
package com.microchip.mplab.mdbcore.OptSupport;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.util.Properties;
import java.util.logging.Level;

abstract public class OptionValidatorBase implements  Option.Validator {
    
    protected  RuntimeProperties info=null;    
    /**
     * Default reason, kept until a subclass writes its own.
     */
    protected  String why="Uknown cause"; 
    protected OptSupportLogger logger;
    protected OptionValueMap optionValueMap=null;
    
    public OptionValidatorBase()
    {
       logger= new OptSupportLogger();
       assert logger!=null;
       
       // Every validator therefore echoes its non-INFO messages at INFO.
       logger.showAll(true);
    }
    
    public void setOptionValueMap(OptionValueMap val)    { this.optionValueMap=val; }
    
    public  void setRuntimeProperties(Properties props)
    {
        // Only RuntimeProperties are accepted; any other Properties is logged as SEVERE and info
        // keeps its previous value.
        if (props instanceof RuntimeProperties)
        {
            this.info=(RuntimeProperties)props;
        }
        else
        {
            logger.log(Level.SEVERE,"OptionValidatorBase: Properties is not a RuntimeProperties!");
        }
    }
    
    abstract public boolean isValid(String val);
   
   @Override
    abstract public Pair<Boolean, String> validate(String val);
}
