/*
 * Decodes the reply to the get-versions command: byte 2 tells whether the reflasher or the image
 * is running, and bytes 4 to 6 give major, minor and revision.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

public class ResponseGetVersion extends Response {


    public ResponseGetVersion() {
        super (Command.CommandVal.MYSTAMP_CMD_GET_VERSIONS);
    }


    public boolean isReflasher() {
        return (responseBuffer[2]!=0);
    }

    public boolean isImage() {
        return (responseBuffer[2]==0);
    }

    public SKDEVersion getVersion()  {
        return new SKDEVersion (responseBuffer[4],responseBuffer[5],responseBuffer[6]);
    }

}
