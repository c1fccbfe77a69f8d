package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

/**
 *
 * Class to hold information about updating the firmware on the tool:
 *  - the update id
 *  - the license
 *  - the page size
 * 
 */
public class UpdateFirmwareInfo {
    private String license;
    /**
     * Integer.MAX_VALUE marks a value as not set; callers should check for it before using the
     * value.
     */
    private int updateId = Integer.MAX_VALUE; // an int cannot be null so use the absolute max as the default
	private int pageSize = Integer.MAX_VALUE;

    public String getLicense() {
        return license;
	}

    public void setLicense(String license) {
        this.license = license;
	}

	public int getUpdateId() {
        return updateId;
	}

    public void setUpdateId(int val) {
        this.updateId = val;
	}

	/**
	 * Allows Firmware Updates by slowing loading to specific chunk sizes or modifying buffer size 
	 * @param pageSize the page size to use
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}
}
