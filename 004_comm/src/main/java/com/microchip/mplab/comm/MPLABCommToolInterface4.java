package com.microchip.mplab.comm;

import java.util.ArrayList;

/**
 * Extended tool interface for continuous pipe reads into a set of buffers.
 */
//------------------------------------------------------------------------------
public interface MPLABCommToolInterface4
{

  //----------------------------------------------------------------------------
  public int ReadPipeContWithBuffer(int handle, int pipeNumber, int pipeType, int bytesToRead, ArrayList<byte[]> readBuffers,
                                    MPLABCommReadBufferReadyInterface completionHandler, int timeout);

  //----------------------------------------------------------------------------
  public int ReadPipeContWithBufferEx(int handle, int pipeNumber, int pipeType, int bytesToRead, ArrayList<byte[]> readBuffers,
                                      MPLABCommReadBufferReadyInterface completionHandler, int timeout, int purge, int streamingOnBuffer);
}
