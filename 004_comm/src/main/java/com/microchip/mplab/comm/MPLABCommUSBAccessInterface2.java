package com.microchip.mplab.comm;

/**
 * This is an expanded interface for the Service Provider API.
 */
public interface MPLABCommUSBAccessInterface2 {
    

    /**
     * Write data to an interrupt pipe with extended information such as to minimize data transfers (as with DataBlock mode of PICkit-5).
     *
     * c-spec is:
     * <pre>
     *  MCPUSB_RESULT USB_WriteInterruptPipeEx (MCPUSB_DEVICE_HANDLE device, 
     *                                              MCPUSB_INTERRUPTPIPE  pipe, 
     *                                              unsigned long  timeout,
     *                                              unsigned long  NumberOfBytesToWrite,
     *                                              unsigned char buffer[],
     *                                              unsigned long* numberOfBytesWritten, 
     *                                              MCPUSB_USBXACTION usbStatus, 
     *                                              unsigned long ExFlags, [IN] any DWORD
     *                                              unsigned long ExData); [IN] any DWORD
     * </pre>
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param interID specifies which interface is being addressed
     * @param pipeID invalid values are checked - MAX=0x7f or the MSB of the number will have
     * an indirect effect on the program running
     * @param numberOfBytesToWrite length of buffer to write
     * @param timeout zero completes immediately, while negative one completes when all bytes have
     * @param data array of data to write
     * @param exFlags extended status flags
     * @param exData extended data element
     * @return 0081 if successful
     */
    
    public int USB_WriteInterruptPipeEx (int deviceHandle, 
                                         int interID, int pipeID, int numberOfBytesToWrite, 
                                         int timeout,
                                         byte[] data, int exFlags, int exData);

    /**
     * Read data from an interrupt pipe with extended information such as to minimize data transfers (as with DataBlock mode of PICkit-5).
     *
     * c-spec is:
     * <pre>
     *  MCPUSB_RESULT USB_ReadInterruptPipeEx (MCPUSB_DEVICE_HANDLE device, 
     *                                              MCPUSB_INTERRUPTPIPE  pipe, 
     *                                              unsigned long  timeout,
     *                                              unsigned long  NumberOfBytesToRead,
     *                                              unsigned char buffer[],
     *                                              unsigned long* numberOfBytesRead, 
     *                                              MCPUSB_USBXACTION usbStatus, 
     *                                              unsigned long ExFlags=0); [IN] any DWORD
     *                                              unsigned long *ExData=null); ptr [OUT] any DWORD
     * </pre>
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param interID specifies which interface is being addressed
     * @param pipeID invalid values are checked - MAX=0x7f or the MSB of the number will have
     * an indirect effect on the program running
     * @param numberOfBytesToRead length of buffer to read
     * @param timeout zero completes immediately, while negative one completes when all bytes have
     * @param data array of data to read into
     * @param exFlags extended status flags
     * @param exData extended data element
     * @return 0081 if successful
     */
    
    public int USB_ReadInterruptPipeEx (int deviceHandle, 
                                        int interID, int pipeID, int numberOfBytesToRead, 
                                        int timeout,
                                        byte[] data, int exFlags, int exData);


    /**
     * Write data to a bulk pipe with extended information such as to minimize data transfers (as with DataBlock mode of PICkit-5).
     *
     * c-spec is:
     * <pre>
     *  MCPUSB_RESULT USB_WriteBulkPipeEx (MCPUSB_DEVICE_HANDLE device, 
     *                                              MCPUSB_BULKPIPE  pipe, 
     *                                              unsigned long  timeout,
     *                                              unsigned long  NumberOfBytesToWrite,
     *                                              unsigned char buffer[],
     *                                              unsigned long* numberOfBytesWritten, 
     *                                              MCPUSB_USBXACTION usbStatus, 
     *                                              unsigned long ExFlags=0); [IN] any DWORD
     *                                              unsigned long *ExData=null); ptr [OUT] any DWORD
     * </pre>
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param interID specifies which interface is being addressed
     * @param pipeID invalid values are checked - MAX=0x7f or the MSB of the number will have
     * an indirect effect on the program running
     * @param numberOfBytesToWrite length of buffer to write
     * @param timeout zero completes immediately, while negative one completes when all bytes have
     * @param data array of data to write
     * @param exFlags extended status flags
     * @param exData extended data element
     * @return 0081 if successful
     */
    
    public int USB_WriteBulkPipeEx (int deviceHandle, 
                                    int interID, int pipeID, int numberOfBytesToWrite, 
                                    int timeout,
                                    byte[] data, int exFlags, int exData);

    /**
     * Read data from a bulk pipe with extended information such as to minimize data transfers (as with DataBlock mode of PICkit-5).
     *
     * c-spec is:
     * <pre>
     *  MCPUSB_RESULT USB_ReadBulkPipeEx (MCPUSB_DEVICE_HANDLE device, 
     *                                              MCPUSB_BULKPIPE  pipe, 
     *                                              unsigned long  timeout,
     *                                              unsigned long  NumberOfBytesToWrite,
     *                                              unsigned char buffer[],
     *                                              unsigned long* numberOfBytesWritten, 
     *                                              MCPUSB_USBXACTION usbStatus, 
     *                                              unsigned long ExFlags=0); [IN] any DWORD
     *                                              unsigned long *ExData=null); ptr [OUT] any DWORD
     * </pre>
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param interID specifies which interface is being addressed
     * @param pipeID invalid values are checked - MAX=0x7f or the MSB of the number will have
     * an indirect effect on the program running
     * @param numberOfBytesToRead length of buffer to read
     * @param timeout zero completes immediately, while negative one completes when all bytes have
     * @param data array of data to read into
     * @param exFlags extended status flags
     * @param exData extended data element
     * @return 0081 if successful
     */
    
    public int USB_ReadBulkPipeEx (int deviceHandle, 
                                   int interID, int pipeID, int numberOfBytesToRead, 
                                   int timeout,
                                   byte[] data, int exFlags, int exData);
    
    /**
     * Retrieves a configuration descriptor from a device.
     *
     * c-spec is:
     * <pre>
     *  MCPUSB_RESULT USB_GetConfigurationDescriptor (MCPUSB_DEVICE_HANDLE device,
     *                                                 unsigned short descConfigIndex,
     *                                                 [IN unsigned short descConfigSize],
     *                                                 [OUT] MCPUSB_CONFIGURATION_DESCRIPTOR descriptor[]);
     * </pre>
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param descConfigIndex the index of the configuration descriptor to get - usually 0
     * @param descConfigSize structure size passed in to be filled out on success
     * @param descriptor USB descriptor for configuration
     * @return 0081 if successful
     */
    public int USB_GetConfigurationDescriptor (int deviceHandle, int descConfigIndex, int descConfigSize,
                                                byte[] descriptor);

    /**
     * Reset the specified device with some intelligence - although this function returns a regular,
     * non-extended or non-fully functional connection, the caller may perform USB_OpenDevice, etc.
     * upon the actual completion of the reset.  Calling the non-extended, non-USB_ResetDevice function
     * will also complete the reset process if that action has initiated.
     *
     * c-spec is:
     * <pre>
     *      MCPUSB_RESULT USB_RestartDevice (MCPUSB_DEVICE_HANDLE device, unsigned long restartType);
     * </pre>
     *
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param restartType how to restart a tool - only the description says what will happen for a
     * give tool type - 0 = normal device reset - 0x1000 enables advanced reset mode and may reboot
     * if done properly by Service Provider
     * @return 0081 if successful
     */
    public int USB_RestartDevice (int deviceHandle, int restartType);

    /**
     * Retrieves the list of endpoints of an interface of a device.
     *
     * c-spec is:
     * <pre>
     * MCPUSB_RESULT USB_GetEndpointList (MCPUSB_DEVICE_HANDLE deviceHandle, [IN short interID], [OUT] USHORT *data)
     * </pre>
     * structureSize and structureList contains the sizes and associations of the interfaces.  The user must allocate an array of
     * NumInterfaces * NumEndpoints entries, which will be be up to 256 currently  (8 bit limit each).  The maximum number of interfaces
     * is 65536 (16 bit limit).  The method to use is rigid as to the data that is returned.
     *
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param interID - interface ID
     * @param data list - if null, then does nothing
     * @return 01fb if could not read back the number of endpoints for that interface
     *         01fa if could not read back the number of interfaces available
     *         01fc if the device handle is not one handed out by this SP - can only use SP that output device's list
     *         0081 if successful
     */
    public int USB_GetEndpointList (int deviceHandle, int interID, byte[] data);


}
