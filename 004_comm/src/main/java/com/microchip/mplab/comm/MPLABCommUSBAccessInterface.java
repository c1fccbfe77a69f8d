package com.microchip.mplab.comm;

/**
 * Provides a set of functions that allow MPLAB X to access the MPLABCommX
 * module.  These same functions are used be MPLABComm to access the USB capabilities of the local PC.  The
 * names of the functions and their overall purpose will be to emulate the
 * MPLAB Comm C language functions, but will of course be implemented in java
 * for MPLABComm X and MPLAB X SW.
 * <p>
 * <b>Note:</b> Any user that creates their own implementation of this interface must be cognizant that any
 * future, incompatible version of this interface will cause their implementation to not execute.
 * <p>
 * Do not modify this interface unless you have a good reason and understand the consequences.  Any new functions
 * added here should be created along with an implementation in all existing classes that implement this
 * interface (e.g. MPLABCommUSB, MPLABCommRemoteUSBTCPIP, MPLABCommLibUSB, etc.).
 * <p>
 * Once this interface is declared static, it can only be modified by adding additional
 * function declarations.  Never change the signature of any functions that are
 * exported by this interface.  Any new functions should be added with modules that
 * bind to the module.  For instance, if a new function is added in CDB to
 * support it, that code must be supplied along with the interface module so
 * other modules can bind to it at run time.  If the actual interface changes,
 * then the interface version must be changed and that will break other components
 * that bind to that interface module.
 * <p>
 * Check for MPLABCommX - there must be new interfaces that descend from this one.
 */
public interface MPLABCommUSBAccessInterface {
    /**
     * A BusChanged callback will be called with this object, which will help
     * identify changes in the hardware status of the system.
     */
    public interface BusChangeCallback {
        /**
         * Notification of a change of a tool in a list of tools.
         * @param listHandle which list changed
         * @param toolIndex index of the changed tool in the list
         * @param prev previous description string of the tool
         * @param updated new description string of the tool
         */
        public void onBusStateChange (int listHandle, int toolIndex, String prev, String updated);

        /**
         * Holds the data of a single bus change event.
         */
         public static class BusChangeEvent {

            /**
             * The event keeps the same four values that onBusStateChange receives, so a change can
             * be queued and handed on later instead of being handled inside the callback.
             */
            private final int listHandle;
            /**
             * This is the position of the tool inside that list, not a device handle, so it is
             * only meaningful together with the list handle.
             */
            private final int toolIndex;
            /**
             * The description string the tool had before the change; its value depends on what the
             * service provider reported.
             */
            private final String prev;
            /**
             * The description string the tool has after the change; comparing it with the previous
             * one shows what changed.
             */
            private final String updated;

            /**
             * The constructor parameter is named index, but it is stored as toolIndex and returned
             * by getToolIndex.
             */
            public BusChangeEvent (int listHandle, int index, String prev, String updated) {
                this.listHandle = listHandle;
                this.toolIndex = index;
                this.prev = prev;
                this.updated = updated;
            }
            /**
             * Returns the list handle exactly as it was passed to the constructor.
             */
            public int getListHandle() {
                return listHandle;
            }
            /**
             * Returns the position of the tool inside its list, not a device handle.
             */
            public int getToolIndex() {
                return toolIndex;
            }
            /**
             * Returns the old description, which may be null if none was given.
             */
            public String getPrev() {
                return prev;
            }
            /**
             * Returns the new description, which may be null if none was given.
             */
            public String getUpdated() {
                return updated;
            }
        }
    }

    /**
     * Register the Bus Change Callback that is implemented by the client.  USB Drivers in
     * the operating system will occassionally send changed events as tools are
     * added and removed from the system.  USB service provider DLLs will call
     * this method.
     * c-spec is:
     * <pre>
     *   MCPUSB_CBChange onBusChange [OUT] - this parameter supplies the address of a callback function that is called when attached or removed Microchip-compliant USB devices are detected.
     *   </pre>
     * <b>Default implementation does nothing.</b>
     * @param onBusChange EZUSB library NativeCallback mapped to this object.
     */
    public default void USB_RegisterBusChangeCallback(BusChangeCallback onBusChange) {};

    /**
     * Initialize the USB Service Provider to be used.  This call may be made multiple times.
     * For example, once for the Microchip Service Provider, then another for the
     * LibUSB Service Provider.  Once a Service Provider has been initialized, any
     * of the Service Provider commands can be used (e.g. USB_CreateDeviceList,
     * USB_OpenDevice, USB_MonitorDevice, USB_WriteBulkPipe, USB_ReadBulkPipe, among others -
     * see the SP interface for its complete set of commands).
     * @param initString c-string - this parameter is set to the service provider - e.g.
     *        "MicrochipUSB" or "LibUSB" or "MicrochipUSBDummy" or anything else made up.
     *        For compatability issues with MPLABComm, only the SP to be used is passed in, and in each
     *        call to any USB_* routine, there is NOT a specification of the SP.
     * @return 0081H if successful - MCPUSB_SUCCESS.
     */
    public int USB_Initialize(String initString);

            /**
     * Terminate a service provider with or without a warning if commands are lost.
     * @param terminateCode - if a warning should be supplied if commands are lost
     * by shutting down the SP. 0x11 generates a warning for lost commands, or any
     * other value 'cleanly' shuts down the SP.
     * @return 0081H if successful
     *         012bH if targets with pending commands terminated
     */
    public int USB_Release(int terminateCode);

    /**
     * Make current entire host device list available for use to the client.
     * c-spec is:
     *      MCPUSB_LIST USB_CreateDeviceList (MCPUSB_HANDLE Handle, const <b>[IN int posixIDstr</b>);
     * @param handle function that returns a non-zero, positive Device List handle to be used in any and/or all
     *     subsequent calls that require accessing this list - not sure how to set this up.
     * @return zero equals and error like no Service Provider exists, or is not initialized
     */
    public int USB_CreateDeviceList (int handle, int posixIDstr);

    /**
     * Update current device list with messages from the host device driver.  This function
     * must be used INSTEAD of USB_MonitorDevice otherwise the device list may NOT
     * correctly and completely update when ADD or DROPs of devices are noticed.
     * <p>
     * Update information provided by host device driver; use after
     * "MCPUSB_CBChange *onBusChange" callback to update the device list -
     * USB_MonitorDevice has been called and a device added or dropped
     * from PC/socket.  Should NOT only be called back from the
     * MCPUSB_CBChange - call when monitoredDeviceIn == false.
     * @param   phList - pointer to the handle to be updated - function will indicate if
     *           there was no memory allocation problem.
     * @param useBusChangeCallback - use USB bus callback
     * @return 0081H if successful - MCPUSB_SUCCESS.
     */
    @Deprecated
    public int USB_UpdateDeviceList (int phList, int useBusChangeCallback);

    /**
     * Disassociate all internal MPLABCommX information with the given listId.  If the list
     * associated with the listId is "monitored" (e.g. its managing pump thread is still
     * active), then the thread is stopped, monitoring is stopped, and only then the internal
     * information is removed. If the handle associated with listId is still valid,
     * the caller must deallocate it.
     * @param listId - ID of list to be deallocated.
     * @return 0081H if successful - MCPUSB_SUCCESS.
     */
    public int USB_ReleaseDeviceList (int listId);

    /**
     * Get list of serial numbers and their port descriptions on the host.
     * c-spec is:
     * <pre>
     *      MCPUSB_RESULT USB_GetDeviceList (MCPCOM_LIST_HANDLE listHandle, [OUT LPARRAY of c_strings] deviceSerialNumbers);
     * </pre>
     * @param listId - list ID from MPLABCommX created with USB_CreateDeviceList
     * @return properly formatted list of tool strings or 'null'.
     *         Caller must execute USB_GetDeviceCount() to get 'cNumDevices'
     *         value and release this pointed to list with that size.
     */
    public String [] USB_GetDeviceList (int listId);

     /**
     * Get the list of devices that have changed. Use this whenever there is
     * a change of state in the system.
     * @param listId - if of change list being requested.
     * @return Change list object or 'null' if error or no changes have happened.
     */
    @Deprecated
    public MPLABCommChangeInfo[] USB_GetChangeList(int listId);

    /**
     * returns the number of devices in the already created list by the host
     * controlling PC/host.
     * @param handle requested list number
     * @return keep getting devices until exhausted - return the index of paging
     * through to process all the devices
     */
    public int USB_GetDeviceCount (int handle);

    /**
     * Associate a device list ID with a device to enable communication pipes
     *  to the device.
     *
     * c-spec is:
     * <pre>
     *      "MCPUSB_RESULT USB_OpenDevice (MCPCOM_LIST_HANDLE listHandle, unsigned short deviceIdentificationIndex, 
     *       [OUT MCPUSB_DEVICE_HANDLE *device]);"
     * </pre>
     *
     * @param handle position index in the list provided by USB_GetDeviceList,
     *   USB_GetIndexedDeviceRecord, or USB_GetHandledDeviceRecord.
     * @return 0 if error and cannot open a device with that index
     */
    public int USB_OpenDevice (int handle, int index);

    /**
     * Close the usb port to the target device.
     *
     * c-spec is:
     * <pre>
     *      MCPUSB_RESULT USB_CloseDevice (MCPCOM_LIST_HANDLE listHandle, MCPUSB_DEVICE_HANDLE device);
     * </pre>
     * @param listID handle for identifying the list where the device is
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @return 0081H if successful otherwise a non-zero error
     */
    public int USB_CloseDevice (int listID, int deviceHandle);

    /**
     * Reset the specified device.
     *
     * c-spec is:
     * <pre>
     *      MCPUSB_RESULT USB_ResetDevice (MCPUSB_DEVICE_HANDLE device);
     * </pre>
     *
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param deviceIndex index into the list provided by the service provider
     * @return 01fcH if device is not found - 0081H if successful
     */
    public int USB_ResetDevice (int deviceHandle, int deviceIndex);

    /**
     * Monitor active and/or future devices.
     *
     * c-spec is:
     * <pre>
     *      MCPUSB_RESULT USB_MonitorDevice (MCPCOM_LIST_HANDLE listHandle, <b>[IN bool monitorDevice</b>, <b>if true</b>, 
     *              [IN MCPUSB_CBChange onBusChange] - see below <b>then</b>, 
     *              [OUT bool *devicePresent]);
     * </pre>
     *
     * Indication whether currently attached devices can be monitored and/or
     * future attached device should be able to be monitored.  If the
     * monitoredDeviceIn parameter is enabled when there are no current devices,
     * the service provider will generate the monitoring of future devices.  MAY NOT
     * BE USED WITH THE MICROCHIP VID!!! Please monitor Microchip devices
     * using USB_UpdateDeviceList() and use the MCPCOM_CBChange callback.
     *
     * @param listId the list ID of the host controlling PC/host that contains the
     * device to be monitored.
     * @param allowMonitoring MPLABComm service provider will asynchronously update the device list with devices that are
     * inserted into or removed from the target's device management connection at a later point in time
     * then current time.  This is typically done by starting a thread and monitoring messages and/or
     * responses from the device management communications host device service provider (DLL,SO,DYLIB,etc.).
     * Caller will stop monitoring by closing the Device List Handle with USB_ReleaseDeviceList, which
     * will terminate the monitoring thread and internally, deallocate the list object - note that the handle associated
     * with the list object is NOT deallocated internally (must be done by caller).
     * @return 0081H if successful
     */
    @Deprecated
    public int USB_MonitorDevice (int listId, int allowMonitoring);

    /**
     * Write data to a device control pipe.
     *
     * c-spec is:
     * <pre>
     *  MCPUSB_RESULT USB_WriteControlPipe (MCPUSB_DEVICE_HANDLE device,
     *                                      unsigned char requestType,
     *                                      unsigned char request,
     *                                      unsigned short value,
     *                                      unsigned short index,
     *                                      unsigned short length,
     *                                      unsigned char data[]);
     * </pre>
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     *
     * @param requestType control request type.
     * @param request control request ID.
     * @param value control 'value' parameter.
     * @param data array of data to write (IN variable).
     * @return 01fb if the tranfer had an error.<br>
     *         010c if the pipe hasn't been initialized for bulk/pipe/interrupt/control pipes<br>
     *         0081H if successful
     */
    public int USB_WriteControlPipe (int deviceHandle,
                                          int requestType, int request,
                                          int value, byte[] data);

    /**
     * Read data from a device control pipe.
     *
     * c-spec is:
     * <pre>
     *  MCPUSB_RESULT USB_ReadControlPipe (MCPUSB_DEVICE_HANDLE device,
     *                                      unsigned char requestType,
     *                                      unsigned char request,
     *                                      unsigned short value,
     *                                      unsigned short index,
     *                                      unsigned short length,
     *                                      [OUT] unsigned char data[] );
     * </pre>
     *
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param requestType control request
     * @param request control value
     * @param sizeChecking control length - should be set to read back the read buffer
     * @param data array to read data into - array size must be at least 'sizeChecking'
     * @return 01fb if the tranfer had an error.<br>
     *         010c if the pipe hasn't been initialized for bulk/pipe/interrupt/control pipes<br>
     *         0081H if successful
     */
    public int USB_ReadControlPipe (int deviceHandle,
                                          int requestType, int request,
                                          int sizeChecking, byte[] data);

    /**
     * Write data to a bulk pipe.
     *
     * c-spec is:
     * <pre>
     *  MCPUSB_RESULT USB_WriteBulkPipe (MCPUSB_DEVICE_HANDLE device,
     *                                      MCPUSB_BULKPIPE  pipe,
     *                                      unsigned long  timeout,
     *                                      unsigned long  NumberOfBytesToWrite,
     *                                      unsigned char  buffer[],
     *                                      unsigned long  *numberOfBytesWritten,
     *                                      MCPUSB_USBXACTION usbStatus ); -- IN NULL
     * </pre>
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param interID specifies which interface is being addressed
     * @param pipeID invalid values are checked - MAX=0x7f or the MSB of the number will have
     * an indirect effect on the program running
     * @param numberOfBytesToWrite length of buffer to write
     * @param timeout zero completes immediately, while negative one completes when all bytes have
     * been submitted to the host system for transmission.  Other values are timeout milliseconds.
     * @param data array of data to write
     * @return 01fb if the tranfer had an error.<br>
     *         010c if the pipe hasn't been initialized for bulk/pipe/interrupt/control pipes<br>
     *         0081H if successful
     */
    public int USB_WriteBulkPipe (int deviceHandle,
                                   int interID, int pipeID,
                                   int numberOfBytesToWrite, int timeout, byte[] data);

    /**
     * Read data from a bulk pipe.
     *
     * c-spec is:
     * <pre>
     *  MCPUSB_RESULT USB_ReadBulkPipe (MCPUSB_DEVICE_HANDLE deviceHandle,
     *                                      MCPUSB_BULKPIPE  pipeID,
     *                                      unsigned long  timeout,
     *                                      unsigned long  numberOfBytesNeeded,
     *                                      [OUT] unsigned char  buffer[],
     *                                      [OUT] unsigned long  *numberOfBytesRead,
     *                                      MCPUSB_USBXACTION usbStatus ); -- IN NULL
     * </pre>
     *
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param interID specifies which interface is being addressed
     * @param pipeID invalid values are checked - MAX=0x7f or the MSB of the number will have
     * an indirect effect on the program running
     * @param numberOfBytesNeeded length of buffer that can be read and passed in
     * @param timeout zero completes immediately, while negative one completes when all bytes have
     * been read.  Other values are timeout milliseconds.
     * @param data array of data to read into
     * @return 01fb if the tranfer had an error.<br>
     *         010c if the pipe hasn't been initialized for bulk/pipe/interrupt/control pipes<br>
     *         0081 if successful
     */
    public int USB_ReadBulkPipe (int deviceHandle,
                                  int interID, int pipeID,
                                  int numberOfBytesNeeded, int timeout, byte[] data);
                                  
    /**
     * Write data to a interrupt pipe.
     *
     * c-spec is:
     * <pre>
     *  MCPUSB_RESULT USB_WriteInterruptPipe (MCPUSB_DEVICE_HANDLE device,
     *                                      MCPUSB_INTERRUPTPIPE  pipe,
     *                                      unsigned long  timeout,
     *                                      unsigned long  NumberOfBytesToWrite,
     *                                      unsigned char  buffer[],
     *                                      unsigned long  *numberOfBytesWritten,
     *                                      MCPUSB_USBXACTION usbStatus ); -- IN NULL
     * </pre>
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param interID specifies which interface is being addressed
     * @param pipeID invalid values are checked - MAX=0x7f or the MSB of the number will have
     * an indirect effect on the program running
     * @param numberOfBytesToWrite length of buffer to write
     * @param timeout zero completes immediately, while negative one completes when all bytes have
     * been submitted to the host system for transmission.  Other values are timeout milliseconds.
     * @param data array of data to write
     * @return 01fb if the tranfer had an error.<br>
     *         010c if the pipe hasn't been initialized for bulk/pipe/interrupt/control pipes<br>
     *         0081H if successful
     */
    public int USB_WriteInterruptPipe (int deviceHandle,
                                   int interID, int pipeID,
                                   int numberOfBytesToWrite, int timeout, byte[] data);

    /**
     * Read data from a interrupt pipe.
     *
     * c-spec is:
     * <pre>
     *  MCPUSB_RESULT USB_ReadInterruptPipe (MCPUSB_DEVICE_HANDLE deviceHandle,
     *                                      MCPUSB_INTERRUPTPIPE  pipeID,
     *                                      unsigned long  timeout,
     *                                      unsigned long  numberOfBytesNeeded,
     *                                      [OUT] unsigned char  buffer[],
     *                                      [OUT] unsigned long  *numberOfBytesRead,
     *                                      MCPUSB_USBXACTION usbStatus ); -- IN NULL
     * </pre>
     *
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param interID specifies which interface is being addressed
     * @param pipeID invalid values are checked - MAX=0x7f or the MSB of the number will have
     * an indirect effect on the program running
     * @param numberOfBytesNeeded length of buffer that can be read and passed in
     * @param timeout zero completes immediately, while negative one completes when all bytes have
     * been read.  Other values are timeout milliseconds.
     * @param data array of data to read into
     * @return 01fb if the tranfer had an error.<br>
     *         010c if the pipe hasn't been initialized for bulk/pipe/interrupt/control pipes<br>
     *         0081 if successful
     */
    public int USB_ReadInterruptPipe (int deviceHandle,
                                  int interID, int pipeID,
                                  int numberOfBytesNeeded, int timeout, byte[] data);

    /**
     * Cancel data transfer from a pipe.
     *
     * c-spec is:
     * <pre>
     *  MCPUSB_RESULT USB_CancelPipeTransfer (MCPUSB_DEVICE_HANDLE device, [IN unsigned char pipe]);
     * </pre>
     *
     * @param listID see which List the device is part of
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param pipeID invalid values are checked - MAX=0x7f or the MSB of the number will have
     * an indirect effect on the program running
     * @return 01fc if the device handle isn't associated with any devices<br>
     *         010c if the interface hasn't been activated (OpenDevice...)<br>
     *         01fb if a transfer error occurs<br>
     *         0081 if successful
     */
    public int USB_CancelPipeTransfer (int listID, int deviceHandle, int pipeID);

    /**
     * return a string containing device's serial number and
     * an optional parameter to also include the string descriptor's ID or Index
     * bit in the format "String:0xI" where 'String' is the United States-centric
     * ASCII string version of the serial number and 'I' is the ID number for the
     * string in the device's data.
     */

    /**
     * Retrieves a serial number string descriptor from a device.
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param stringID the index of the string descriptor to retrieve
     * @return string is returned in ASCII - formatted in the manner:
     *  SERIALNUMBERstring:0x0785f983
     *  serial number string followed by a colon and then the Index in the device's
     *  descriptor.
     * <pre>
     *      const char * USB_GetSerialNumberString (MCPUSB_DEVICE_HANDLE device, unsigned char stringID);
     * </pre>
     */
    public String USB_GetSerialNumberString (int deviceHandle, int stringID);

    /**
     * Retrieves a manufacturer string descriptor from a device.
     *
     * c-spec is:
     * <pre>
     *      const char * USB_GetManufacturerString (MCPUSB_DEVICE_HANDLE device, unsigned char stringID);
     * </pre>
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param stringID the index of the string descriptor to retrieve
     * @return string is returned in ASCII - formatted in the manner:
     *  MANUFACTURERstring:0x0785f983
     *  manufacturer string followed by a colon and then the Index in the device's
     *  descriptor.
     */
    public String USB_GetManufacturerString (int deviceHandle, int stringID);

    /**
     * Retrieves a product name string descriptor from a device.
     *
     * c-spec is:
     * <pre>
     *      const char * USB_GetProductString (MCPUSB_DEVICE_HANDLE device, unsigned char stringID);
     * </pre>
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param stringID the index of the string descriptor to retrieve
     * @return string is returned in ASCII - formatted in the manner:
     *  PRODUCTstring:0x0785f983
     *  product string followed by a colon and then the Index in the device's
     *  descriptor.
     */
    public String USB_GetProductString (int deviceHandle, int stringID);

    /**
     * return the Device Descriptor for the device
     *
     * c-spec is:
     * <pre>
     *  MCPUSB_RESULT USB_GetDeviceDescriptor (MCPUSB_DEVICE_HANDLE device,
     *                                           [OUT] MCPUSB_DEVICE_DESCRIPTOR *descriptor);
     * </pre>
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param dataSize size of buffer to read back data into
     * @param data array of data to read into
     * @return 0081 if successful
     */
    public int USB_GetDeviceDescriptor (int deviceHandle, int dataSize, byte[] data);

    /**
     * Gets an endpoint descriptor from a device. Because the index 'n' can
     * range from 1 to n, where 'n' is the number of endpoints and 'n' and 'k'
     * can have the exact same value, pass in a 'k' of some type and get back
     * the descriptor that is appropriate for the endpoint.
     *
     * c-spec is:
     * <pre>
     * MCPUSB_RESULT USB_GetEndpointDescriptor (MCPUSB_DEVICE_HANDLE deviceHandle, [IN short interID], [IN short epID],
     * [OUT] MCPUSB_ENDPOINT_DESCRIPTOR *descriptor)
     * </pre>
     *
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param interID - interface ID
     * @param epID - endpoint ID
     * @param data = where to fill the data in
     * @return 0081 if successful
     */
    public int USB_GetEndpointDescriptor(int deviceHandle, int interID, int epID, byte[] data);

    /**
     * Retrieves a string descriptor from a device.
     *
     * c-spec is:
     * <pre>
     *  MCPUSB_RESULT USB_GetStringDescriptor (MCPUSB_DEVICE_HANDLE device,
     *                                          unsigned short stringID, unsigned short langID,
     *                                          [IN unsigned short bufferLenBytes], [OUT] unsigned char buffer[] );
     * </pre>
     *
     * @param deviceHandle mapped information for windows/linux/etc. of the device on the USB bus
     * @param stringID the index of the string descriptor to retrieve
     * @param langID the language ID for the string
     * @param bufferLenBytes length of returned information
     * @param data array to read data into
     * @return 0081 if successful
     */
    public int USB_GetStringDescriptor (int deviceHandle, int langID, int stringID, int bufferLenBytes, byte[] data);

}
