/*
 * Checked exception whose message is localized. Each type constant names a key in this package's
 * NbBundle resource, and the constructors format that key with up to three arguments. The type is
 * kept beside the message so callers can branch on getExceptionEnum, and an optional payload can
 * be attached after construction.
 */
package com.microchip.mplab.mdbcore.pickit2;

import java.util.ResourceBundle;

import org.openide.util.NbBundle;

public class PKException extends Exception {
	public static enum PKExceptionType {
		ReadOSFailed("ReadOSFailed"),
		UnimplementedFunction("UnimplementedFunction"),
		WriteFailed("WriteFailed"),
		ReadFailed("ReadFailed"),
		ReadIOTimeOut("ReadIOTimeOut"),
		IDS_STR_ERR0022_UNABLE_TO_CONNECT("IDS_STR_ERR0022_UNABLE_TO_CONNECT"),
		WrongSize("WrongSize"),
		IDS_STR_ERR0100_INVALID_FW_FILE_NAME("IDS_STR_ERR0100_INVALID_FW_FILE_NAME"),
		IDS_STR_ERR0101_COULD_NOT_INSTANTIATE_TEM("IDS_STR_ERR0101_COULD_NOT_INSTANTIATE_TEM"),
		IDS_STR_ERR0102_UNKNOWN_MEMORY("IDS_STR_ERR0102_UNKNOWN_MEMORY"),
		IDS_STR_ERR0103_DEVID_MISMATCH("IDS_STR_ERR0103_DEVID_MISMATCH"),
		IDS_STR_ERR0036_FAILED_TO_OPEN_PK2_SCRIPT_FILE("IDS_STR_ERR0036_FAILED_TO_OPEN_PK2_SCRIPT_FILE"),
		IDS_STR_ERR0037_PK2_SCRIPT_FILE_SIZE_MISMATCH("IDS_STR_ERR0037_PK2_SCRIPT_FILE_SIZE_MISMATCH"),
		IDS_STR_ERR0006_FAILED_EXTERNAL_CALL("IDS_STR_ERR0006_FAILED_EXTERNAL_CALL"),
		IDS_STR_ERR0034_FAILED_INITIALIZATION("IDS_STR_ERR0034_FAILED_INITIALIZATION"),
		IDS_STR_ERR0004_INVALID_PARAMETER("IDS_STR_ERR0004_INVALID_PARAMETER"),
		IDS_STR_ERR0003_MISSING_COMPONENT("IDS_STR_ERR0003_MISSING_COMPONENT"),
		IDS_STR_ERR0007_INVALID_VALUE("IDS_STR_ERR0007_INVALID_VALUE"),
		IDS_STR_ERR0027_FAILED_VERIFY("IDS_STR_ERR0027_FAILED_VERIFY"),
		IDS_STR_ERR0035_MISSING_XML_NODE("IDS_STR_ERR0035_MISSING_XML_NODE"),
		IDS_STR_ERR0026_UNIMPLEMENTED("IDS_STR_ERR0026_UNIMPLEMENTED"),
		IDS_STR_ERR0024_FAILED_TO_SET_VDD("IDS_STR_ERR0024_FAILED_TO_SET_VDD"),
		IDS_STR_ERR0023_INVALID_VDD("IDS_STR_ERR0023_INVALID_VDD"),
		IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE("IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE"),
		IDS_STR_ERR0048_VDD_ERROR("IDS_STR_ERR0048_VDD_ERROR"),
		IDS_STR_ERR0049_VPP_ERROR("IDS_STR_ERR0048_VPP_ERROR"),
		IDS_STR_ERR0038_UNABLE_TO_FIT_BLOCK_IN_IO_BUFFER("IDS_STR_ERR0038_UNABLE_TO_FIT_BLOCK_IN_IO_BUFFER"),
		IDS_STR_ERR0016_FAILED_TO_FIND_FW_FILES("IDS_STR_ERR0016_FAILED_TO_FIND_FW_FILES"),
		IDS_STR_ERR0029_FAILED_OPERATION("IDS_STR_ERR0029_FAILED_OPERATION"),
		IDS_STR_ERR0040_NOT_SUPPORTED("IDS_STR_ERR0040_NOT_SUPPORTED"),
		IDS_STR_ERR0039_NOT_HALTED("IDS_STR_ERR0039_NOT_HALTED"),
		IDS_STR_ERR0030_FAILED_DEBUG_SYNC("IDS_STR_ERR0030_FAILED_DEBUG_SYNC"),
		IDS_STR_ERR0017_INVALID_HEX_FILE("IDS_STR_ERR0017_INVALID_HEX_FILE"),
		IDS_STR_ERR0018_UNABLE_TO_ENTER_BOOTLOADER("IDS_STR_ERR0018_UNABLE_TO_ENTER_BOOTLOADER"),
		IDS_STR_ERR0020_FAILED_FW_VERIFY("IDS_STR_ERR0020_FAILED_FW_VERIFY"),
		IDS_STR_ERR0021_UNABLE_TO_EXIT_BOOTLOADER("IDS_STR_ERR0021_UNABLE_TO_EXIT_BOOTLOADER");

		/**
		 * The bundle key looked up for this type, returned by getValue.
		 */
		private String value;
		private static ResourceBundle bundle = null;

		PKExceptionType(String text) {
			this.value = text;
		}

		public String getValue() {
			return this.value;
		}
	}

	public PKException(PKExceptionType exString) {
		// NbBundle resolves the key in the Bundle resource of this class's package; a missing key
		// makes the constructor itself throw MissingResourceException.
		super(NbBundle.getMessage(PKException.class, exString.getValue()));
		this.exceptionEnum = exString;
	}

	/**
	 * arg1 fills the {0} placeholder of the message pattern; for example, readFile passes the file
	 * name.
	 */
	public PKException(PKExceptionType exString, Object arg1) {
		super(NbBundle.getMessage(PKException.class, exString.getValue(), arg1));
		this.exceptionEnum = exString;
	}

	/**
	 * arg1 and arg2 fill {0} and {1}.
	 */
	public PKException(PKExceptionType exString, Object arg1, Object arg2) {
		super(NbBundle.getMessage(PKException.class, exString.getValue(), arg1, arg2));
		this.exceptionEnum = exString;
	}

	/**
	 * arg1 to arg3 fill {0} to {2}.
	 */
	public PKException(PKExceptionType exString, Object arg1, Object arg2, Object arg3) {
		super(NbBundle.getMessage(PKException.class, exString.getValue(), arg1, arg2, arg3));
		this.exceptionEnum = exString;
	}

	/**
	 * useful way to transport context-specific error information
	 *
	 * @return extra info pertinent to the exception
	 */
	public Object getExtraInfo() {
		return this.extraInfo;
	}
	/**
	 * No constructor fills this; the thrower sets it afterwards, and it stays null otherwise.
	 */
	public void setExtraInfo(Object extraInfo) {
		this.extraInfo = extraInfo;
	}

	/**
	 * Set by every constructor; a null type would already fail in getValue, so this is non-null
	 * for any constructed instance.
	 */
	private PKExceptionType exceptionEnum = null;
	private Object extraInfo = null;

	/**
	 * @return the type of this exception
	 */
	public PKExceptionType getExceptionEnum() {
		return this.exceptionEnum;
	}
}
