package com.microchip.mplab.mdbcore.common.exchangegrant.interfaces;

/**
 * Lets a named exchange grant service expose its permissions executive and author.
 */
public interface PermissionsExchangeInterface {
    /**
     * summary method for getting the permissions executive associated with a specific
     * named exchange grant service.
     *
     * @param sh The specific permissions object
     * @return the permissions executive object
     */
    Object getPermissionsExecutive(Object sh);

    /**
     * summary method for getting the permissions author associated with a specific
     * named exchange grant service.
     * @return String of the name of the permissions author.
     */
    String getAuthor();
}
