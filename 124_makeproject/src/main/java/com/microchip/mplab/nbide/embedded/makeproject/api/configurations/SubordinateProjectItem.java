/*
 * Records the image name and slave address of a subordinate project, on top of the project
 * reference it inherits.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.api.MakeArtifact;

import org.netbeans.modules.cnd.utils.CndPathUtilities;

/**
 * Holds information about optional image from other project that is to be used
 * as a subordinate of enclosing project core.
 */
public class SubordinateProjectItem extends LibraryItem.ProjectItem {
    /**
     * The literal "subordinate" works as a marker meaning the image name should follow the project
     * name.
     */
    private String imageName;
    private String slaveAddress;

    public SubordinateProjectItem() {
        super(null);
        imageName = "subordinate";
        slaveAddress = "";
    }

    public SubordinateProjectItem(MakeArtifact makeArtifact) {
        super(makeArtifact);
        imageName = "subordinate";
        slaveAddress = "";
        // Replaces the default at once with a name derived from the artifact's project folder.
        imageName = getProjectName();
    }

    public void setSlaveAddress(String address) {
        this.slaveAddress = address;
    }

    public String getSlaveAddress() {
        return slaveAddress;
    }

    /**
     * Resolves the marker when read, so an item built without an artifact picks up the project
     * name once one is set. getProjectName itself returns "subordinate" while the artifact is
     * null, so the marker stays until then.
     */
    public String getImageName() {
        if("subordinate".equals(imageName))
            imageName = getProjectName();
        return imageName;
    }

    /**
     * Null or empty input falls back to the project-derived name instead of clearing the image
     * name.
     */
    public void setImageName(String imageName) {
        if(null != imageName && !imageName.isEmpty())
            this.imageName = imageName;
        else
            this.imageName = getProjectName();
    }

    /**
     * Items are equal when their paths match exactly and their slave addresses match ignoring
     * case. An item with a null path equals nothing, not even itself. hashCode uses only the path,
     * which equal items share.
     */
    @Override
    public boolean equals(Object that) {
        if(!(that instanceof SubordinateProjectItem))
            return false;
        String thisPath = getPath();
        if( thisPath == null)
            return false;
        String thatPath = ((SubordinateProjectItem)that).getPath();
        if( thatPath == null)
            return false;
        String otherSlaveAddress = ((SubordinateProjectItem)that).getSlaveAddress();
        if( false == slaveAddress.equalsIgnoreCase(otherSlaveAddress))
            return false;
        return thisPath.equals(thatPath);
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }
    
    /**
     * Takes the base name of the project location and drops the last extension, for example
     * "/work/blink.X" gives "blink". dotIndex > 0 keeps a name like ".hidden" whole.
     */
    private String getProjectName() {
        if(null == getMakeArtifact()) return "subordinate";
        String projName = CndPathUtilities.getBaseName(getMakeArtifact().getProjectLocation());
        int dotIndex = projName.lastIndexOf(".");
        if(dotIndex>0){
            projName = projName.substring(0, dotIndex);
        }
        return projName;
    }
    
    
}
