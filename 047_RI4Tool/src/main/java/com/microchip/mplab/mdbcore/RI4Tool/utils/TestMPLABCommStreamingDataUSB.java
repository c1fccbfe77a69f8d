/*
 * Passes every interface call straight to the wrapped tool except start and stop of streaming.
 * Start clears the cancel flag and launches a producer thread that, at random intervals, reads
 * random-sized chunks from a fixed file into the RI4Com streaming buffer and reports each to the
 * completion handler. Stop clears KeepRunning, waits for RunningStopped, then cancels streaming on
 * the RI4Com; the producer ends with one zero-byte completion.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.comm.MPLABCommToolInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4Com;
import com.microchip.mplab.open.util.GateSemaphore;
import com.microchip.mplab.util.observers.Observer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Random;

import org.openide.util.Exceptions;

/**
 * Delegates all calls to the wrapped comm tool, except the streaming data interface,
 * which is simulated with data read from a file.
 */
public class TestMPLABCommStreamingDataUSB implements MPLABCommToolInterface
	{

	MPLABCommToolInterface CommTool;

	/**
	 * ToolCom supplies the buffer the simulated chunks are copied into and is told to cancel
	 * streaming on stop; Comm handles everything else.
	 */
	public TestMPLABCommStreamingDataUSB(MPLABCommToolInterface Comm, RI4Com ToolCom)
		{
		CommTool = Comm;
		RCom = ToolCom;
		}


	@Override
	public int Connect()
		{
		return CommTool.Connect();
		}

	@Override
	public int ResetTool()
		{
		return CommTool.ResetTool();
		}

	@Override
	public int ClaimInterface(int interfaceNumber)
		{
		return CommTool.ClaimInterface(interfaceNumber);
		}

	@Override
	public int ReleaseInterface(int interfaceNumber)
		{
		return CommTool.ReleaseInterface(interfaceNumber);
		}

	@Override
	public int GetClaimedInterface()
		{
		return CommTool.GetClaimedInterface();
		}

	@Override
	public Object GetDescriptor(int selection, int subselection, int additionalInfo)
		{
		return CommTool.GetDescriptor(selection, subselection, additionalInfo);
		}

	@Override
	public int GetStatus(int selection)
		{
		return CommTool.GetStatus(selection);
		}

	@Override
	public int SetConfiguration(int selection, Object what)
		{
		return CommTool.SetConfiguration(selection, what);
		}

	@Override
	public int WritePipe(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout)
		{
		return CommTool.WritePipe(pipeNumber, pipeType, byteCount, data, completionHandler, timeout);
		}

	@Override
	public int ReadPipe(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout)
		{
		return CommTool.ReadPipe(pipeNumber, pipeType, byteCount, data, completionHandler, timeout);
		}

	@Override
	public int startStreamingData(int connectionID, int maxByteCount, byte[] dstBuffer, MPLABCommCompletionInterface completionHandler, int timeout)
		{
		this.streamingCancelled = false;
		return ReadPipeContinuous(connectionID, 2, maxByteCount, dstBuffer, completionHandler, timeout);
		}

	/**
	 * Ignores all arguments, including the destination buffer and timeout, and returns 0 at once;
	 * data arrives later from a new thread that calls completionHandler once per chunk.
	 */
	public int ReadPipeContinuous(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout)
		{
		TestStreamingDataDataCreator TSDDC = new TestStreamingDataDataCreator(completionHandler);
		Thread T = new Thread(TSDDC);
		T.start();
		return 0;
		}

	@Override
	public int ReadPipeAndWait(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout, GateSemaphore gateSemaphore)
		{
		return CommTool.ReadPipeAndWait(pipeNumber, pipeType, byteCount, data, completionHandler, timeout, gateSemaphore);
		}

	@Override
	public int CancelWritePipeTransfer(int pipeNumber)
		{
		return CommTool.CancelWritePipeTransfer(pipeNumber);
		}

	@Override
	public int CancelReadPipeTransfer(int pipeNumber)
		{
		return CommTool.CancelReadPipeTransfer(pipeNumber);
		}

	@Override
	public int stopStreamingData(int connectionID)
		{
		// note: once we see a Stop, we will no longer send anything
		if (streamingCancelled == false)
			{
			// Set before waiting so a later stop call returns 0 without touching the producer or
			// RCom again.
			streamingCancelled = true;
			CancelReadPipeContinuous(connectionID);
			RCom.CancelStreamingData();
			}
		return 0;
		}

	public int CancelReadPipeContinuous(int pipeNumber)
		{
		// The producer checks KeepRunning only between passes, so the wait below can last one
		// random delay (under 1000 ms) plus one callback; it polls every 10 ms.
		KeepRunning = false;
		do
			{
			try
				{
				Thread.sleep(10);
				} catch (InterruptedException ex)
				{
				Exceptions.printStackTrace(ex);
				}
			} while (RunningStopped == false);
		return 0;
		}

	@Override
	public int CancelPipeTransfer(int pipeAddress)
		{
		return CommTool.CancelPipeTransfer(pipeAddress);
		}

	@Override
	public int Disconnect()
		{
		return CommTool.Disconnect();
		}

	@Override
	public String GetProvider()
		{
		return CommTool.GetProvider();
		}

	@Override
	public boolean Attach(Observer who, Object what)
		{
		return CommTool.Attach(who, what);
		}

	@Override
	public boolean Detach(Observer who, Object what)
		{
		return CommTool.Detach(who, what);
		}

	@Override
	public void Notify(Object what)
		{
		CommTool.Notify(what);
		}

	byte[] StreamingBuf = null;
	int StreamingCount = 0;
	/**
	 * Its StreamingDataBuf must hold at least 31 bytes, the largest chunk GetData can return.
	 */
	RI4Com RCom;

	/**
	 * Stop handshake between the caller and producer threads; volatile makes each write visible
	 * without locking.
	 */
	volatile boolean KeepRunning = true;
	volatile boolean RunningStopped = false;

	class TestStreamingDataDataCreator implements Runnable
		{
		private int MaxDelayTime = 1000;  // 1 second
		private int MaxDataSize = 32; // up to x bytes per callback
		private int MinDataDataSize = 0;
		private long DataTransferSize = 0;
		/**
		 * Total bytes per producer; once reached, GetData returns null and the loop keeps sleeping
		 * without sending data.
		 */
		private long MaxTotalDataTransfer = 65536; // 64K

		private MPLABCommCompletionInterface CallBack;
		InputStream Input = null;

		public TestStreamingDataDataCreator(MPLABCommCompletionInterface CompletionHandler)
			{
			try
				{
				CallBack = CompletionHandler;
				// If the file cannot be opened, Input stays null; GetData then throws inside its
				// try and returns null on every pass.
				File file = new File("C:/RI4Tools/StreamingData/BinaryDataIn.bin");
				Input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
				if (Input.markSupported())
					{
					// Marking at position 0 lets reset() rewind to the file start, so the file
					// plays in a loop.
					Input.mark(1000000); // allow up to 1MB of buffer
					}
				} catch (Exception e)
				{
				}
			}

		@Override
		public void run()
			{
			Random rand = new Random();
			DataTransferSize = 0;

			KeepRunning = true;
			RunningStopped = false;
			while (KeepRunning == true) // note that Thread.sleep(ms) is cancelable by interrupt()
				{
				try
					{
					// Delay is 0 to 999 ms; an interrupt during the sleep ends the loop through
					// the catch below.
					int n = rand.nextInt(MaxDelayTime);
					Thread.sleep(n);
					byte[] Data = GetData();
					if (Data != null)
						{
						// Each chunk overwrites the start of the RI4Com buffer, and ReadComplete
						// reports only its length.
						System.arraycopy(Data, 0, RCom.StreamingDataBuf, 0, Data.length);
						CallBack.ReadComplete(0, 0, RI4Com.RI4_COM_STREAMING_EP, 0, Data.length);
						}
					} catch (InterruptedException ex)
					{ // this happens if this thread is interrupted - this terminates the thread
					Exceptions.printStackTrace(ex);
					break;
					}
				}
			// Set before the 500 ms pause, so CancelReadPipeContinuous returns while the final
			// completion is still pending.
			RunningStopped = true;
			try
				{ // give the receiver time to finish
				Thread.sleep(500);
				} catch (InterruptedException ex)
				{
				Exceptions.printStackTrace(ex);
				}

			// send the cancelled response
			CallBack.ReadComplete(0, 0, RI4Com.RI4_COM_STREAMING_EP, -129, 0);

			}

		private byte[] GetData()
			{
			byte[] Data = null;
			byte[] RetData = null;

			try
				{
				if (DataTransferSize < MaxTotalDataTransfer)
					{
					Random rand = new Random();
					int n, BytesRead = 0;
					// n is 0 to 31; with n = 0 the read returns 0, so the pass yields null and no
					// callback.
					n = rand.nextInt(MaxDataSize);
					Data = new byte[n];
					// pick up the data from a file
					BytesRead = Input.read(Data);
					if (BytesRead == -1)
						{ // this means we have hit the end of the file - go back to the mark
						RetData = null;
						Input.reset();
						}
					// Example: a 50-byte file read with requests of 20, 20 and 25 gives 10 bytes
					// on the third read; the stream rewinds, those 10 bytes are still returned,
					// and the next read starts at byte 0.
					if ((BytesRead > 0) && (BytesRead < Data.length))
						{
						Input.reset(); // a partial read means the end of the file, go back to the mark
						}
					if (BytesRead > 0)
						{
						DataTransferSize += BytesRead;
						RetData = new byte[BytesRead];
						System.arraycopy(Data, 0, RetData, 0, BytesRead);
						}
					}
				} catch (Exception Ex)
				{
				Data = null;
				RetData = null;
				}

			return RetData;
			}

		} // end of class:  TestStreamingDataDataCreator
	volatile boolean streamingCancelled = false;
	} // end of class:  TestMPLABCommStreamingDataUSB
