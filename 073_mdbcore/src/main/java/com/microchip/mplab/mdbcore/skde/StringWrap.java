/*
 * Lets a method return a String through a parameter. The no-argument constructor starts it with a
 * non-null empty value rather than null.
 */
package com.microchip.mplab.mdbcore.skde;

// mutable holder for a String
public class StringWrap {

    private String s;

    public StringWrap(String s) {
        this.s = s;
    }

    public StringWrap() {
        this.s = "";
    }

    public String get() {
        return s;
    }

    public void set(String s) {
        this.s = s;
    }

}
