package com.microchip.mplab.libs.toolmanager;

/**
 * Class <code>ToolKitInformation</code> contains Kit-specific information that the Tool would return upon attachment.
 * Presently <code>ToolKitInformation</code> can hold a "XPlained" information, and this is designated by the
 * corresponding type:
 * <li>TOOLKITINFORMATION_TYPE_XPLAINDEDINFORMATION</li>
 */
public class ToolKitInformation {
    /**
     * This constant designates that the <code>ToolKitInformation</code> object being described will contain
     * <code>ToolXplainedInformation</code> object.
     */
    public static final int TOOLKITINFORMATION_TYPE_XPLAINDEDINFORMATION = 0;
    /**
     * Starts at -1 so it matches no defined kit type until the constructor sets it.
     */
    private int cToolKitInformationType = -1;
    private Object cToolKitInformation = null;
    
    public ToolKitInformation(int the_ToolKitInformationType, Object the_ToolKitInformation){
        cToolKitInformationType = the_ToolKitInformationType;
        cToolKitInformation = the_ToolKitInformation;
    }
    
    public int getKitInformationType(){
        return(this.cToolKitInformationType);
    }
    
    public Object getKitInformation(){
        return(this.cToolKitInformation);
    }
    
    /**
     * Shallow copy: the new object shares the same kit information object, so changes to it show
     * through both.
     */
    public ToolKitInformation copy(){
        return new ToolKitInformation(this.cToolKitInformationType, this.cToolKitInformation);
    }
}
