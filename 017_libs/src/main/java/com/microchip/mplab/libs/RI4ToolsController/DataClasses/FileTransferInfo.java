/*
 * Pairs a file name with its contents; the constructor copies the byte array and throws
 * NullPointerException on null data, and getContents returns that internal copy.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import java.util.Arrays;

public class FileTransferInfo
{
    private final String name;
    private final byte [] contents;

    public FileTransferInfo( String fileName, byte [] data )
    {
        name = fileName;
        contents = Arrays.copyOf( data, data.length );
    }

    public String getName()
    {
        return name;
    }

    public byte[] getContents()
    {
        return contents;
    }
}
