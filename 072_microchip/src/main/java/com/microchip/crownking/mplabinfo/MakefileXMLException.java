package com.microchip.crownking.mplabinfo;

/**
 * Thrown when the makefileWriter element of a tool description, or one of its parts (makeRule,
 * makeCode, build, buildStep, emitters), is malformed.
 */
public class MakefileXMLException extends Exception {

    /**
     * Carries only a message; ConditionalElement.quit logs it before throwing.
     */
    public MakefileXMLException(String message) {
        super(message);
    }
}
