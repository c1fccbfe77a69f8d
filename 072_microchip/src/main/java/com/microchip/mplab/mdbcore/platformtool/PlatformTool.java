/*
 * Holds data on one connected tool: an ID, name and product, its index in the connection layer's
 * tool list, its raw tool descriptor, the vendor-plus-product ID string and a friendly name. Only
 * the friendly name has a setter, so the rest is fixed at construction.
 */
package com.microchip.mplab.mdbcore.platformtool;

public class PlatformTool {
    String id;
    String name;
    int index;
    String toolDescriptor;
    String friendlyName;
    String vidPid;
    String product;
    
    public String getFriendlyName() {return friendlyName;}
    public String getID() {return id;}
    public String getName() {return name;}
    public String getToolDescriptor() {return toolDescriptor;}
    public void setFriendlyName(String friendlyName) {this.friendlyName = friendlyName;}
    public String getVidPid() {return vidPid;}
    public String getProduct() {return product;}
    public int getIndex() {return index;}
    
    public PlatformTool(String id, String name, int index, String toolDescriptor, String friendlyName, String vidPid, String product) {
        this.id = id;
        this.name = name;
        this.index = index;
        this.toolDescriptor = toolDescriptor;
        this.friendlyName = friendlyName;
        this.vidPid = vidPid;
        this.product = product;
    }
}
