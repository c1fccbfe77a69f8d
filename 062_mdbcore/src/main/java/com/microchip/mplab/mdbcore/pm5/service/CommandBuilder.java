package com.microchip.mplab.mdbcore.pm5.service;

import java.io.IOException;

/**
 * Translates between command objects and the strings exchanged with the service, keyed by an
 * abstract command id; both directions may throw IOException.
 */
public interface CommandBuilder {
    /**
     * building method from abstract class to object
     *
     * @param AbstractCommandId
     * @param param is the command to be send to service
     * @return transmitted command of the string
     */
    String getCommandStringFromObject(String AbstractCommandId, Object param) throws IOException;

    /**
     * building method from string data (query result) to returnCommand derived class of pm5commandbase
     * @param AbstractCommandId
     * @param str is the result from service polled
     * @return returnCommand to the caller
     */
    Object getReturnCommandFromString(String AbstractCommandId, String str) throws IOException;


}
