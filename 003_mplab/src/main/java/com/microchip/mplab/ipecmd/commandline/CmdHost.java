/*
 * Four static operations, program, read, erase and verify, each return true unconditionally, with
 * no other effect.
 */
package com.microchip.mplab.ipecmd.commandline;

public class CmdHost {
     public  static  boolean program()
    {
    	return true;
    }
    
     public  static  boolean read()
    {
    	return true;
    }

     public  static  boolean erase()
    {
    	return true;
    }

     public  static  boolean verify()
    {
    	return true;
    } 
    
}
