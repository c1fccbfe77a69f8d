package com.microchip.mplab.libs.packmanagerservice.interfaces;

/**
 * One filter on a component search, pairing an attribute with the value it must match.
 */
public class ComponentQuery {
    ComponentQueryAttribute filterAttribute;    
    String attributeValue;
    
    /**
     * 
     * @param filterAttribute should be one of the attributes of ComponentQueryAttribute enum
     * @param attributeValue should be a valid value of the filterAttribute argument for example if
     * filterAttribute = ComponentQueryAttribute.CCLASS valid values of attributeValue could 
     * be "Device","CMSIS","Board" etc..
     */
    public ComponentQuery(ComponentQueryAttribute filterAttribute,String attributeValue) {
        this.filterAttribute = filterAttribute;
        this.attributeValue = attributeValue;
    }
    /** 
     * @return the filterAttribute associated with this query
     */
    public ComponentQueryAttribute getFilterAttribute() {
        return filterAttribute;
    }    
    /**
     * 
     * @return the filterAttributeValue for the enum in this query
     */
    public String getAttributeValue() {
        return attributeValue;
    }    
}
