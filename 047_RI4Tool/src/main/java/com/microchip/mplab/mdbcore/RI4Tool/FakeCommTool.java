/*
 * A communication tool that does no I/O: each method returns a fixed status straight away.
 * Connect, reset, release, configuration, pipe reads and writes, cancels and disconnect return 0.
 * ClaimInterface, GetClaimedInterface and GetStatus return 1, and GetDescriptor returns null.
 * Buffers are never filled or read, and completion handlers and semaphores are never touched, so a
 * caller sees a completed call but gets no data back.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.comm.MPLABCommServiceProviderInterface;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.open.util.GateSemaphore;

public class FakeCommTool extends MPLABCommTool
{

  public FakeCommTool(int listHandle, int deviceID, MPLABCommServiceProviderInterface serviceProvider)
  {
    super(listHandle, deviceID, serviceProvider);
  }

  @Override
  public int Connect()
  {
    return 0;
  }

  @Override
  public int ResetTool()
  {
    return 0;
  }

  @Override
  public int ClaimInterface(int InterfaceID)
  {
    // Reports interface 1 whatever ID is passed in, which matches what GetClaimedInterface
    // returns.
    return 1;
  }

  @Override
  public int ReleaseInterface(int InterfaceID)
  {
    return 0;
  }

  @Override
  public int GetClaimedInterface()
  {
    return 1;
  }

  @Override
  public Object GetDescriptor(int descriptorType, int descriptorIndex, int maxArraySize)
  {
    return null;
  }

  @Override
  public int GetStatus(int arrayBuffer)
  {
    return 1;
  }

  @Override
  public int SetConfiguration(int value, Object parameterBlockClass)
  {
    return 0;
  }

  @Override
  public int WritePipe(int endPoint, int byteCount, int transferUnit, byte[] buffer, MPLABCommCompletionInterface completionHandler, int completionCookie)
  {
    return 0;
  }

  @Override
  public int ReadPipe(int endPoint, int byteCount, int transferUnit, byte[] buffer, MPLABCommCompletionInterface completionHandler, int completionCookie)
  {
    // The buffer stays as the caller passed it, and completionHandler is never called.
    return 0;
  }
  
  public int ReadPipeContinuous(int endPoint, int byteCount, int transferUnit, byte[] buffer, MPLABCommCompletionInterface completionHandler, int completionCookie)
  {
  	return 0;
  }

	@Override
	public int ReadPipeAndWait(int endPoint, int byteCount, int transferUnit, byte[] buffer,
		MPLABCommCompletionInterface completionHandler, int completionCookie, GateSemaphore gateSemaphore)
	{
		// Returns at once without waiting on or signalling gateSemaphore.
		return 0;
	}

  @Override
  public int CancelWritePipeTransfer(int endpoint)
  {
    return 0;
  }

  @Override
  public int CancelReadPipeTransfer(int endpoint)
  {
    return 0;
  }
  
  public int CancelReadPipeContinuous(int endPoint)
  {
  	return 0;
  }

  @Override
  public int CancelPipeTransfer(int pipe)
  {
    return 0;
  }

  @Override
  public int Disconnect()
  {
    return 0;
  }
  
}
