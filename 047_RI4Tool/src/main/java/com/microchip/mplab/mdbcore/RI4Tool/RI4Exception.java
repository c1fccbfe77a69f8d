package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

/**
 * <p>Extends RIExceptions to allow the holding of a RI4EnumExceptions enum</p>
 * 
 */
public class RI4Exception extends RIExceptions {
    
    /**
     * Public constructor for no RI4EnumExceptions enums
     */
    public RI4Exception(){
    }
    
    /**
     * <p>Public constructor for RI4EnumExceptions enums</p>
     * @param msg String message explaining the exception
     * @param type Type of the exception exception associated with the exception
     */
    public RI4Exception(String msg, Type type){
        super(msg, type);
    }
    
    /**
     * <p>Public constructor for RI4EnumExceptions enums</p>
     * @param msg String message explaining the exception
     * @param type Type of the exception exception associated with the exception
     * @param t Contains any Throwable associated with the exception
     */
    public RI4Exception(String msg, Type type, Throwable t){
        super(msg, type);
        initCause(t);
    }
    
    /**
     * <p>Public constructor to allow conversion from RIExceptions to RI4Exception</p>
     * @param RIEx The exception whose state is copied
     */
    public RI4Exception(RIExceptions RIEx){
        // Copies the base exception's state field by field; ControllerEnum stays null after this
        // conversion until SetControllerEnum is called.
        if (RIEx.GetMinorExceptions() != null) {
            for (String minor : RIEx.GetMinorExceptions()) {
                AddMinorExceptionString(minor);
            }
        }
        if (RIEx.IsMajor()) {
            AddMajorException(RIEx.GetMajorException());
        }
        this.MDBException = RIEx.GetMDBException();
    }
    
    /**
     * <p>Used to set the RI4EnumExceptions enum</p>
     * @param Enum RI4EnumExceptions enum representing the Controller error response
     */
    public void SetControllerEnum(RI4EnumExceptions Enum){
        // The controller enum is separate from the base exception type, so callers must set it
        // explicitly after construction.
        ControllerEnum = Enum;
    }
    
    /**
     * <p>Used to get the RI4EnumExceptions enum</p>
     * @return - Returns the RI4EnumExceptions enum
     */
    public RI4EnumExceptions GetControllerEnum(){
        return ControllerEnum;
    }
    
    /** Stores the RI4EnumExceptions enum*/
    protected RI4EnumExceptions ControllerEnum;
}
