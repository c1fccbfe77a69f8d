package com.microchip.mplab.nbide.simdisplays.iopin;

/**
 * description of a channel
 * 
 */
public class ChannelDesc
{
    /**
     * Holds a name and an LED display flag, written as text by toString and read back by
     * fromString.
     */
    private String name = null;                 // channel name
    private boolean bDisplayInLED = true;       // display in LED

    /**
     * constructor
     * @param name name of the channel
     */
    public ChannelDesc(String name)
    {
        this.name = name;
    }

    /**
     * get channel name
     * @return channel name
     */
    public String getName()
    {
        return( name );
    }

    /**
     * check if name is the same
     * @param desc channel description
     * @return true if names match, false otherwise
     */
    public boolean isSame( ChannelDesc desc )
    {
        // Throws NullPointerException if this channel's name is null.
        return( name.equals(desc.getName()) );
    }

    /**
     * check if display in led
     * @return true if the channel is displayed in LED
     */
    public boolean displayInLED()
    {
        return( bDisplayInLED );
    }

    /**
     * return string representation of channel desc
     * @return string representation on channel desc
     */
    @Override
    public String toString()
    {
        return( name + " " + bDisplayInLED );
    }

    /**
     * return object description from string
     * @param line the string representing the channel description
     * @return the channel description
     */
    public static ChannelDesc fromString( String line )
    {
        // The name must not contain a space, since the first space splits it from the flag.
        int pos = line.indexOf(' ');

        // Throws StringIndexOutOfBoundsException when the line has no space.
        String name = line.substring(0, pos);
        // Any text other than "true", ignoring case, gives false.
        Boolean bLED = Boolean.valueOf(line.substring(pos+1));
        ChannelDesc cd = new ChannelDesc(name);
        cd.bDisplayInLED = bLED;
        return( cd );
    }
}
