package com.microchip.mplab.mdbcore.CodeGuardMediator;

import java.util.List;

public interface CodeGuardMediatorInterface {
	
	// Types of Memory regions
	public enum CGRegion {
		/**
		 * Order matters: GetRange picks its XML table by this region.
		 */
		Data,
		Program
	}

	// CodeGuard region sizes as given by CGProtectionInfo
	public static final int CGSIZE_NONE = 0;
	public static final int CGSIZE_SMALL = 1;
	public static final int CGSIZE_MEDIUM = 2;
	/**
	 * Values 1 to 3 double as the 1-based index into the retriever's range list.
	 */
	public static final int CGSIZE_LARGE = 3;

	// CodeGuard region protection levels as given by CGProtectionInfo
	public static final int CGLEVEL_NONE = 0;
	public static final int CGLEVEL_STANDARD = 1;
	/**
	 * These are ordered so a larger number means stronger protection; the mediator keeps the
	 * maximum.
	 */
	public static final int CGLEVEL_HIGH = 2;

	// CodeGuard region segments
	public static final int CGSEG_BOOT = 0;
	public static final int CGSEG_SECURE = 1;
	/**
	 * These match the order of the Boot and Secure segment indexes built by the XML retriever.
	 */
	public static final int CGSEG_GENERAL = 2;

	// CodeGuard subtool properties user settings
	public static final String CGM_FULL_CHIP = "FullChipProgramming";
	/**
	 * These are compared against the segment programming tool property value.
	 */
	public static final String CGM_SP_ALL  = "SegmentProgrammingAll";
	public static final String CGM_SP_SEC_GEN = "SegmentProgrammingSecureAndGeneral";
	public static final String CGM_SP_GENERAL = "SegmentProgrammingGeneral";
	
	// User selection as given by GetUserSelection()
	public static final int CGM_USER_ALL = 0;
	public static final int CGM_USER_SEC_GEN = 1;
	public static final int CGM_USER_GEN = 2;
	/**
	 * These are ordered so a larger value permits fewer segments. The safety checks test them with
	 * "greater than", so renumbering them would change the outcome.
	 */
	public static final int CGM_USER_FULL = 4;


	/**
	 * Method which returns the CodeGuard configurations of interest to the
	 * caller in the form of a CGRead list.
	 * @param MemType - This parameter is used to determine which Support
	 * 					zone is to be retrieved.  CGRegion.Data will return
	 * 					the Data area, CGRegion.Program will return the program
	 * 					memory
	 * @returns a CGRead list containing the Address and buffer which holds
	 * 			the value of the CodeGuard configuration settings.
	 */
	public List<CGRead> GetCGReads(CGRegion MemType);


	/**
	 * Method which allows passing of the CodeGuard configurations back to
	 * the mediator so that it can determine whether there is overlapping
	 * existing between CodeGuard sections.
	 * @param Reads - This is the list of CGRead containing the CodeGuard
	 * 				configurations
	 * @param MemType - This parameter is used to determine which Support
	 * 					zone is to be set.  CGRegion.Data will set
	 * 					the Data area, CGRegion.Program will set
	 * 					the program memory
	 */
	public void SetCGReads(List<CGRead> Reads, CGRegion MemType);


	/**
	 * Method which returns the CodeGuard coverage level over a specified range
	 * of memory
	 * @param MemType - This parameter is used to determine which Support
	 * 					zone is to be checked.  CGRegion.Data will check
	 * 					the Data area, CGRegion.Program will check
	 * 					the program memory.
	 * @param StartAddr - This is the starting address of the range
	 * @param EndAddr - This is the ending address of the range
	 * @returns the highest protection level that covers the address range
	 * 			specified by StartAddr and EndAddr.
	 */
	public int GetCodeCoverageLevel(CGRegion MemType, long StartAddr, long EndAddr);


	/**
	 * Method which determines if the device actually has any CodeGuard security
	 * registers.
	 * @returns true if there are Segment Support and Security Configurations
	 * 			available, false if they are not
	 */
	public boolean HasCodeGuard();


	/**
	 * Method which returns a boolean indicating whether or not the specified 
	 * program memory operation start and end addresses will affect the existing
	 * CodeGuard security settings.
	 * @param StartAddr - This is the starting address of the operation
	 * @param EndAddr - This is the ending address of the operation
	 * @returns this will return a CodeGuardResult class containing the results of 
	 * 			the check, and if not then an error as to HOW the operation is not safe
	 */
	public CodeGuardResult IsProgramMemoryOperationSafe(long StartAddr, long EndAddr);


	/**
	 * Method which returns the CGM_USER_* value matching the segment
	 * programming property setting.
	 */
	public int GetUserSelection();
	

	/**
	 * Method which returns the segment programming property setting
	 * in the form of a string
	 * @returns a string containing the property setting
	 */
	public String GetPropertySetting();

}
