package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

public interface FirmwareUpdateHandlerInterface {

	/**
	 * Compared against the exact string "true"; other values, including "TRUE", leave updates
	 * enabled.
	 */
	public static final String PROP_DISABLE_FW_UPDATES = "gen4.disable.updates"; //set to true to disable firmware updates
	boolean UpdateFirmware(FirmwareInfo info, String fileName) throws RIExceptions;


	/**
	 * Does nothing unless an implementation overrides it, so callers may invoke it
	 * unconditionally.
	 */
	default void resetUpgradeState() {
	}
    /**
	 * check for any overriding settings that will disable firmware updates.
	 * Updates are disabled if the property {@code PROP_DISABLE_FW_UPDATES} is set to {@code true}
	 * or if {@code RI4ToolBase.useTestInterfaces} is {@code true}.
     * @return {@code true} if updates are disabled, {@code false} if not.
     */
	default boolean isFirwmareUpdateDisabled() {
		// The empty default keeps an unset property from reaching equals as null.
		return (System.getProperty(PROP_DISABLE_FW_UPDATES, "").equals("true")
				|| RI4ToolBase.useTestInterfaces);
	}
}
