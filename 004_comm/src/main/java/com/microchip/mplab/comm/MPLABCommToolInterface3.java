package com.microchip.mplab.comm;

/**
 * Extended tool interface with an additional pipe read.
 */
//------------------------------------------------------------------------------
public interface MPLABCommToolInterface3
{

  //----------------------------------------------------------------------------
  public int ReadPipeEx2(int handle, int pipeNumber, int bytesToRead, byte[] readBuffer,
                         MPLABCommCompletionInterface completionHandler, int timeout, int purge, int flags);
}
