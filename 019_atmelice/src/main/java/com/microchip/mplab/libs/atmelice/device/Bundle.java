package com.microchip.mplab.libs.atmelice.device;

import org.openide.util.NbBundle;

/**
 * Class to hold static functions that select the text corresponding to the key provided.
 *
 */
class Bundle {

    private void Bundle() {}

    /**
     * Exception informing about failing to return valid value from pdi property group.
     *
     * @param Property_name The name of a property to be queried.
     * @param Property_value The name of value to be found.
     * @return String stored at key FailedToGetPDIPropertyValue with parameters
     * param1: Property_name
     * param2: Property_value
     */
    static String FailedToGetPDIPropertyValue (Object Property_name, Object Property_value) {
        // The property name and the sought value fill the two placeholders in that order.
        return NbBundle.getMessage(Bundle.class, "FailedToGetPDIPropertyValue", Property_name, Property_value);
    }

    /**
     * An exception informing that the device context could not identify device signature memory.
     *
     * @return String stored at key FailedToFindSignatureMemory
     */
    static String FailedToFindSignatureMemory () {
        return NbBundle.getMessage(Bundle.class, "FailedToFindSignatureMemory");
    }

    /**
     * Exception to signalize an invalid device context property.
     *
     * @param The_property_group_name the property group name as described in ATDF that caused the error
     * @param The_property_name the property name as described in ATDF that caused the error
     * @return String stored at key DeviceContextInvalidProperty with parameters
     * param1: The_property_group_name
     * param2: The_property_name
     */
    static String DeviceContextInvalidProperty (Object The_property_group_name, Object The_property_name) {
        // Used by DeviceContext.getPropertyOrThrow to name the missing group and property.
        return NbBundle.getMessage(Bundle.class, "DeviceContextInvalidProperty", The_property_group_name, The_property_name);
    }
}
