package com.microchip.mplab.comm;

import java.util.ArrayList;

/**
 * Extended tool interface with endpoint information and DFU support.
 */
//------------------------------------------------------------------------------
public interface MPLABCommToolInterface2
{

  /**
   * Writes data to a pipe.
   *
   * @param handle
   * @param pipeNumber
   * @param bytesToWrite
   * @param writeBuffer
   * @param completionHandler
   * @param timeout
   * @param purge
   * @param flags
   * @return
   */
  //----------------------------------------------------------------------------
  public int WritePipeEx(int handle, int pipeNumber, int bytesToWrite, byte[] writeBuffer,
                         MPLABCommCompletionInterface completionHandler, int timeout, int purge, int flags);
  //----------------------------------------------------------------------------

  /**
   * Reads data from a pipe into the buffer.
   *
   * @param handle
   * @param pipeNumber
   * @param bytesToRead
   * @param readBuffer
   * @param completionHandler
   * @param timeout
   * @param purge
   * @param flags
   * @return
   */
  //----------------------------------------------------------------------------
  public int ReadPipeEx(int handle, int pipeNumber, int bytesToRead, byte[] readBuffer,
                        MPLABCommCompletionInterface completionHandler, int timeout, int purge, int flags);

  //----------------------------------------------------------------------------
  public int RestartDevice();

  //----------------------------------------------------------------------------
  public int GetEndpointList(byte[] buffer);

  //----------------------------------------------------------------------------
  public ArrayList<MPLABCommUSBEndpointInfo> GetEndpointList();

  //----------------------------------------------------------------------------
  public boolean isDFUCapable();

}
