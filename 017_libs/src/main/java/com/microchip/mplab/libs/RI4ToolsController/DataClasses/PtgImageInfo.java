package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

/**
 * Class for relative path image info
 */
public class PtgImageInfo
{
    private String      ImageName;
    private String      Path;
    private boolean     ImageActive;
    private boolean     isValid;
    private int         totalProgramCount;
    private int         totalProgramPassCount;
    private static final String ROOT_PATH = "0:\u0000";

    public PtgImageInfo()
    {
        this(null);
    }
    /**
     * 
     * @param ImageName the unique name of the image
     */
     public PtgImageInfo(String ImageName)
    {
        this(ImageName, PtgImageInfo.ROOT_PATH);
     }
     
    public PtgImageInfo(String ImageName, String pathInfo)
    {
        this.ImageName = ImageName;
        this.Path = pathInfo;
        this.ImageActive = false;
        this.totalProgramCount = 0;
        this.totalProgramPassCount=0;
        this.isValid=true;
    }

    /**
     * Returns the unique name associated with the image
     * @return string name of the image
     */
    public String getImageName(){
        return this.ImageName;
    }
    /*
    * Sets the unique name associated with the image
    */
    public void setImageName(String ImageName){
        this.ImageName=ImageName;
    }
    /**
     * Set/Get image active status
     * @return true if the image is active/false otherwise
     */
    public boolean isImageActive(){
        return ImageActive;
    }
    
    public void setImageActive(boolean ImageActive){
        this.ImageActive = ImageActive;
    }

    /**
     * Get/Set the total program cycle count for this image
     * @return the total program cycle count
     */
    public int getTotalProgramCount()
    {
        return totalProgramCount;
    }
    public void setTotalProgramCount(int totalProgramCount){
        this.totalProgramCount=totalProgramCount;
    }

    /**
     * Get/Sets the total program passed count for this image
     * @return the total program passed count
     */
    public int getTotalProgramPassCount()
    {
        return this.totalProgramPassCount;
    }
    public void setTotalProgramPassCount(int totalProgramPassCount)
    {
        this.totalProgramPassCount = totalProgramPassCount;
    }

    /*
     * Gets the location associated with the image
     */
    public String getPath()
    {
        return this.Path;
    }
    /*
     * Sets if the image is valid 
     */
    public void setImageisValid(boolean isValid)
    {
        this.isValid=isValid;
    }

  
    public boolean IsImageValid()
    {
        return this.isValid;
    }
}
