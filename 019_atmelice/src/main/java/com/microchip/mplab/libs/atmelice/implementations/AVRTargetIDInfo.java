/*
 * Holds an AVR target's device ID, passed on to TargetIDInfo, and its revision number, which
 * GetRevision renders as hex with a letter where one fits.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;

public class AVRTargetIDInfo extends TargetIDInfo
{
    private final long revisionID;

    public AVRTargetIDInfo(long deviceId, long revisionID)
    {
        super( deviceId );
        this.revisionID = revisionID;
    }

    public long GetRevisionID()
    {
        return revisionID;
    }

    public String GetRevision()
    {
        String hexRevId = Long.toHexString( revisionID );

        // 'Z' - 'A' is 25, so only revisions 0 to 25 get a letter: 2 gives "2 (C)", while 26 gives
        // just "1a".
        if( revisionID >= 0 && revisionID <= 'Z' - 'A' )
        {
            return String.format( "%s (%s)", hexRevId, Character.toString( (char)( 'A' + revisionID ) ) );
        }
        else
        {
            return hexRevId;
        }
    }
}
