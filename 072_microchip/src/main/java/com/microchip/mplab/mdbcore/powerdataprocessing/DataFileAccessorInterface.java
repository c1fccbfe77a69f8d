package com.microchip.mplab.mdbcore.powerdataprocessing;

/**
 * Encapsulates the data of a file as it's used for power monitoring purposes. Each data entry in the
 * file can be individually accessed. Creating space in the file for added entries may be provided in
 * the implementation.
 * <p>
 */
public interface DataFileAccessorInterface {

	/**
	 * Opens the file for access, locks it to prevent other processes to change the file as long as
	 * it's open.
	 * @param accessMode
	 *          access mode flags for output (write) or input (read), or both
	 * @param shareWrite
	 *          flag for write-sharing by other processes: to allow other processes to write to the file
	 *          this flag must be true
	 * @return
	 *         value to check errors (check documentation for the implementation for possible
	 *         values) or zero for success
	 */
	int open(int accessMode, boolean shareWrite);

	/**
	 * Closes the file and saves all data.
	 * @return
	 *         zero on success or error code for error (check documentation for the implementation for
	 *         possible values)
	 */
	int close();

	/**
	 * Deletes all present data and sets all entry values to zero.
	 * @return
	 *         zero on success or error code for error (check documentation for the implementation for
	 *         possible values)
	 */
	int resetFile();

	/**
	 * Return size of one data entry in the file in bytes
	 * @return
	 */
	int getEntrySize();

	/**
	 * Return number of data entries in the file
	 * @return
	 */
	long getEntryCount();

	/**
	 * Get data that is stored in one entry specified by the entry index into a provided buffer.
	 * It allows to get more than one entry into a single buffer. In this case dstStart and entryCount
	 * can be used for data access management.
	 * @param dstBuf
	 *          byte buffer into which the requested data is written
	 * @param dstStart
	 *          byte index
	 * @param entryIndex
	 *          entry-index of the data-entry to be copied into buffer
	 * @param entryCount
	 *          number of subsequent entries to be copied into the buffer, defines length to be used in
	 *          buffer starting at dstStart index
	 * @return
	 *          number of successfully copied entries or error code for error (check documentation for
	 *          the implementation for possible values)
	 */
	int getEntry(byte[] dstBuf, int dstStart, long entryIndex, int entryCount);

	/**
	 * Get file limit (number of entries)
	 * @return
	 */
	long getEntryLimit();

	/**
	 * Get content type of data
	 * @return
	 */
	int getRecordType();

	/**
	 * Set new or initial file name.
	 * @param filePathName
	 *          valid name in the system's file system. If file currently exists it might get overwritten.
	 * @return
	 *           zero on success or error code for error (check documentation for the implementation for
	 *           possible values)
	 */
	int setFileName(String filePathName);

	/**
	 * Get current file name.
	 * @return
	 */
	String getFileName();

	/**
	 * Set number of bytes per entry
	 * @param entrySize
	 * @return
	 *         old size or error code for error (check documentation for the implementation for possible
	 *         values)
	 */
	int setEntrySize(int entrySize);

	/**
	 * Specify maximum number of bytes in file.
	 * @param numberOfBytes
	 * @return
	 *         old number of bytes or negative value for errors (check documentation for the
	 *         implementation for possible values)
	 */
	long setMaxFileSize(long numberOfBytes);

	/**
	 * Get number of bytes allocated for the file
	 * @return
	 */
	long getMaxFileSize();

	/**
	 * Set maximum number of entries in file. The number of entries depend on entry size
	 * @param numberOfEntries
	 * @return
	 *          old number of entries or negative value for errors (check documentation for the
	 *          implementation for possible values)
	 */
	long setEntryLimit(long numberOfEntries);

	/**
	 * Set expected record type
	 * @param recordType
	 * @return
	 *          result of setting the record type or error code for error (check documentation for the
	 *          implementation for possible values)
	 */
	int setRecordType(int recordType);

}
