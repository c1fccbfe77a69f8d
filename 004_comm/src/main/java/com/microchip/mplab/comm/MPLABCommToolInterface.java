package com.microchip.mplab.comm;

import com.microchip.mplab.open.util.GateSemaphore;
import com.microchip.mplab.util.observers.Subject;

/**
 * Communication tool interface.
 */
//------------------------------------------------------------------------------
public interface MPLABCommToolInterface extends Subject
{

  /**
   * Connect to the tool.
   *
   * @return
   */
  //----------------------------------------------------------------------------
  public int Connect();
  //----------------------------------------------------------------------------

  /**
   * Reset the tool.
   *
   * @return
   */
  //----------------------------------------------------------------------------
  public int ResetTool();
  //----------------------------------------------------------------------------

  /**
   * Claim the specified interface on the USB object.
   *
   * @param interfaceNum
   * @return
   */
  //----------------------------------------------------------------------------
  public int ClaimInterface(int interfaceNum);
  //----------------------------------------------------------------------------

  /**
   * Release the specified interface on the USB object.
   *
   * @param interfaceNum
   * @return
   */
  //----------------------------------------------------------------------------
  public int ReleaseInterface(int interfaceNum);
  //----------------------------------------------------------------------------

  /**
   * Returns the interface number that is currently claimed.
   *
   * @return
   */
  //----------------------------------------------------------------------------
  public int GetClaimedInterface();
  //----------------------------------------------------------------------------

  /**
   * Retrieves a USB configuration or string descriptor.
   *
   * @param type Descriptor type.
   * @param index Descriptor index.
   * @param languageId Language ID.
   *
   * @return
   */
  //----------------------------------------------------------------------------
  public Object GetDescriptor(int type, int index, int languageId);
  //----------------------------------------------------------------------------

  /**
   * Retrieves the device status.
   *
   * @param status
   * @return
   */
  //----------------------------------------------------------------------------
  public int GetStatus(int status);
  //----------------------------------------------------------------------------

  /**
   * Modify a configuration value.
   *
   * @param setting
   * @param value
   * @return
   */
  //----------------------------------------------------------------------------
  public int SetConfiguration(int setting, Object value);
  //----------------------------------------------------------------------------

  /**
   * Write a single pipe.
   *
   * @param handle connectionID previous established connection id
   * @param pipeNumber specifies the identifier of the pipe
   * @param bytesToWrite the number of bytes to be written to the pipe
   * @param writeBuffer the data to be sent
   * @param completionHandler
   * @param timeout
   * @return
   */
  //----------------------------------------------------------------------------
  public int WritePipe(int handle, int pipeNumber, int bytesToWrite, byte[] writeBuffer, MPLABCommCompletionInterface completionHandler, int timeout);
  //----------------------------------------------------------------------------

  /**
   * Read a single pipe.
   *
   * @param handle connectionID previous established connection id
   * @param pipeNumber pipe to read
   * @param bytesToRead Number of bytes to read
   * @param readBuffer buffer to hold data that is read
   * @param completionHandler callback routine
   * @param timeout timeout in ms
   *
   * @return
   */
  //----------------------------------------------------------------------------
  public int ReadPipe(int handle, int pipeNumber, int bytesToRead, byte[] readBuffer, MPLABCommCompletionInterface completionHandler, int timeout);
  //----------------------------------------------------------------------------

  /**
   * Continuous read a single pipe. The pipe must be canceled to end the
   * transfer.
   *
   * @param handle connectionID previous established connection id
   * @param pipeNumber
   * @param bytesToRead the number of bytes to be read from the pipe
   * @param readBuffer buffer to hold data that is read
   * @param completionHandler
   * @param timeout
   * @return
   */
  //----------------------------------------------------------------------------
  public int ReadPipeContinuous(int handle, int pipeNumber, int bytesToRead, byte[] readBuffer,
                                MPLABCommCompletionInterface completionHandler, int timeout);
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  public default int ReadPipeContinuousByConnection(int handle, int pipeNumber, int pipeType, int bytesToRead, byte[] readBuffer,
                                                    MPLABCommCompletionInterface completionHandler, int timeout)
  {
    // Default implementations return -120 so that providers without this feature still compile and
    // callers can detect the lack of support.
    return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;  // not supported by default
  }
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  public default int CancelReadPipeContinuousByConnection(int connection)
  {
    // Returns -120 unless a provider overrides it.
    return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;  // not supported by default
  }
  //----------------------------------------------------------------------------

  /**
   * Read a single pipe, waiting on a GateSemaphore.
   *
   * @param handle connectionID previous established connection id
   * @param pipeNumber pipe to read
   * @param bytesToRead Number of bytes to read
   * @param readBuffer buffer to hold data that is read
   * @param completionHandler callback routine
   * @param timeout timeout in ms
   * @param gate
   * @return
   */
  //----------------------------------------------------------------------------
  public int ReadPipeAndWait(int handle, int pipeNumber, int bytesToRead, byte[] readBuffer,
                             MPLABCommCompletionInterface completionHandler, int timeout, GateSemaphore gate);
  //----------------------------------------------------------------------------

  /**
   * Cancel pending pipe write operation.
   *
   * @param handle connectionID previous established connection id
   * @return
   */
  //----------------------------------------------------------------------------
  public int CancelWritePipeTransfer(int handle);
  //----------------------------------------------------------------------------

  /**
   * Cancel pipe read on the tool.
   *
   * @param handle connectionID previous established connection id
   * @return
   */
  //----------------------------------------------------------------------------
  public int CancelReadPipeTransfer(int handle);
  //----------------------------------------------------------------------------

  /**
   * Cancel continuous pipe read on the tool.
   *
   * @param handle connectionID previous established connection id
   * @return
   */
  //----------------------------------------------------------------------------
  public int CancelReadPipeContinuous(int handle);
  //----------------------------------------------------------------------------

  /**
   * Cancel any pending read/write pipe IO operation on the tool.
   *
   * @param handle connectionID previous established connection id
   * @return
   */
  //----------------------------------------------------------------------------
  public int CancelPipeTransfer(int handle);
  //----------------------------------------------------------------------------

  /**
   * Disconnect the current connection from the tool.
   *
   * @return error code
   */
  //----------------------------------------------------------------------------
  public int Disconnect();
  //----------------------------------------------------------------------------

  /**
   * Return the name of this service provider.
   *
   * @return name of service provider
   */
  //----------------------------------------------------------------------------
  public String GetProvider();
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  public default int startStreamingData(int handle, int maxByteCount, byte[] readBuffer,
                                        MPLABCommCompletionInterface completionHandler, int timeout)
  {

    return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;  // not supported by default
  }
  //----------------------------------------------------------------------------

  /**
   *
   * @param handle
   * @return
   */
  //----------------------------------------------------------------------------
  public default int stopStreamingData(int handle)
  {

    // Returns -120 unless a provider overrides it.
    return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;  // not supported by default
  }
  //----------------------------------------------------------------------------

  /**
   *
   * @param handle
   * @param timeout
   * @return
   */
  //----------------------------------------------------------------------------
  public default int stopStreamingData(int handle, int timeout)
  {

    // Same as stopStreamingData(handle) but bounded by timeout; returns -120 by default.
    return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;  // not supported by default
  }
  //----------------------------------------------------------------------------

  /**
   *
   * @param disconnectOnRemove
   * @return
   */
  //----------------------------------------------------------------------------
  public default int disconnectOnRemove(int disconnectOnRemove)
  {

    // The int argument is treated as a flag. Returns -120 unless a provider overrides it.
    return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;  // not supported by default
  }
  //----------------------------------------------------------------------------
}
