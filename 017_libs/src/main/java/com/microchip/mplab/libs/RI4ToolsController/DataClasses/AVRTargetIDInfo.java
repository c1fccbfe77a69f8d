/*
 * Pairs a device ID, handed to the base class, with a revision ID, and renders that revision as
 * hex with an optional letter suffix.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

public class AVRTargetIDInfo extends TargetIDInfo  {
    private final long revisionID;

    public AVRTargetIDInfo(long deviceId, long revisionID) {
        super(deviceId);
        this.revisionID = revisionID;
    }

    public long GetRevisionID() {
        return revisionID;
    }

    public String GetRevision(){
        String hexRevId = Long.toHexString(revisionID);
        // Only revisions 0 to 25 get a letter: revision 2 returns "2 (C)", while revision 26
        // returns just "1a".
        if(revisionID >= 0 && revisionID < 26) {
            return String.format("%s (%s)", hexRevId, Character.toString((char)('A' + revisionID)) );
        }
        else return hexRevId;
    }
}
