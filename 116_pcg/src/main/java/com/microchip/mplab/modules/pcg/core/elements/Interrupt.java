/*
 * Interface for one interrupt source: its flag, enable and priority bit names, vector and IRQ
 * numbers, priority, usage flag and handler and API function names, plus shared constants for the
 * priority levels and the default handler name.
 */
package com.microchip.mplab.modules.pcg.core.elements;

public interface Interrupt {
    
    /**
     * Priority passes through getPriority and setPriority as a String, so these level constants
     * are strings too.
     */
    static final String PRIORITY_LOW = "1";
    static final String PRIORITY_HIGH = "2";
    static final String DEFAULT_ISR_NAME = "ISR";
    
    public String getName();
    
    public String getFlagName();
    
    public String getEnableBitName();
    
    public String getPriorityBitName();
    
    public String getPriorityRange();
    
    public String getDescription();
    
    public int getVector();
    
    public int getIrq();
    
    public String getPriority();
    
    public void setPriority(String priority);
    
    public boolean isIsUsed();
    
    public String getFunctionName();
    
    public void setIsUsed(boolean isUsed);
    
    public void setFunctionName(String functionName);
    
    public void setDescription(String description);
    
    public void setAPIName(String apiName);
    
    public String getAPIFunctionName();
    
    public String getHandlerName();
}
