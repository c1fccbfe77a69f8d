/*
 * Passes streaming data from the tool to the registered data consumers, choosing them by the
 * endpoint key of each map entry, and reports as corrupted data any consumer that returns a
 * nonzero code. The byte-array path can also dump the first failing buffer to a file when a system
 * property turns this on. GetIsStreamingDataEnabled reports only whether any consumer is
 * registered.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RunTimeDataHandler {


	public RunTimeDataHandler(
		RI4DataInterface Data,
		Map<Integer, DataConsumerInterface> StreamingDataConsumers)
	{
		this.Data = Data;
		this.StreamingDataConsumers = StreamingDataConsumers;
		// Msgs is taken from Data, so Data must not be null here.
		Msgs = Data.GetRIMessages();
	}

	public void init()
	{
	}
	// TODO: If the data is some other endpoint (not code profiling) than we need to pass it up the chain

	public void DecipherStreamingData(byte[] Buf, int NumBytes)
	{
		if (StreamingDataConsumers.isEmpty() == false)
		{
			// Every entry is visited, and each one keyed by the streaming endpoint receives the
			// same buffer and length with offset 0.
			Iterator Consumers = StreamingDataConsumers.entrySet().iterator();
			while(Consumers.hasNext())
			{
				Map.Entry pairs = (Map.Entry)Consumers.next();
				int Endpoint = (Integer)pairs.getKey();
				if(Endpoint == RI4Com.RI4_COM_STREAMING_EP)
				{
					DataConsumerInterface ConsInt = (DataConsumerInterface)pairs.getValue();

					int Res = ConsInt.receive(RI4Com.RI4_COM_STREAMING_EP, 0L, NumBytes, Buf, null);					
					if(Res != 0)
					{
						if ((sendDataToFile) && (!errorBufferSentToFile))
						{
							// The static flag is set before the write, so at most one buffer is
							// dumped, and a failed write is not retried.
							errorBufferSentToFile = true;

							writeBinaryDataToFile(Buf);
						}
						String TmpMsg1 = String.format("Error code = %d", Res);
						String TmpMsg2 = Msgs.GetString("CORRUPTED_STREAMING_DATA");
						Msgs.OutputErrorMessage(String.format("%s\n%s", TmpMsg1, TmpMsg2), false);
					}

				}
			}
		}
	}

	public void DecipherStreamingData(Object data)
	{
		if (StreamingDataConsumers.isEmpty() == false)
		{
			Iterator Consumers = StreamingDataConsumers.entrySet().iterator();
			while(Consumers.hasNext())
			{
				Map.Entry pairs = (Map.Entry)Consumers.next();
				int Endpoint = (Integer)pairs.getKey();
				// This overload matches key 12 rather than the named endpoint constant, and it
				// passes the object without a byte count.
				if(Endpoint == 12)
				{
					DataConsumerInterface ConsInt = (DataConsumerInterface)pairs.getValue();
					int Res = ConsInt.receive(data, null);					
					if(Res != 0)
					{
						String TmpMsg1 = String.format("Error code = %d", Res);
						String TmpMsg2 = Msgs.GetString("CORRUPTED_STREAMING_DATA");
						Msgs.OutputErrorMessage(String.format("%s\n%s", TmpMsg1, TmpMsg2), false);
					}
				}
			}
		}
	}

	public boolean GetIsStreamingDataEnabled()
	{
		boolean RetVal = false;

		// Enabled means at least one consumer is registered, whatever its endpoint.
		if(StreamingDataConsumers.isEmpty() == false)
		{
			RetVal = true;
		}

		return RetVal;
	}

	public void Close()
	{
	}

	/**
	 * Static, so it is shared by all instances, and this class never clears it.
	 */
	static boolean errorBufferSentToFile = false;
	private void writeBinaryDataToFile(byte[] binData)
	{
		try {
			// The relative name resolves against the working directory, which is why both messages
			// print user.dir.
			FileOutputStream fs = new FileOutputStream(errorBufferFileName);
			fs.write(binData);
			fs.close();
			Msgs.OutputMessage("An Error file containing the buffer data was created at " + System.getProperty("user.dir").replace("\\", "/") + "/" + errorBufferFileName, false);
		} catch (Exception ex) {
			Msgs.OutputMessage("Unable to create error file " + System.getProperty("user.dir").replace("\\", "/") + "/" + errorBufferFileName, false);
		}
	}

	

	/**
	 * The constructor replaces this empty map with the caller's map, because field initializers
	 * run before the constructor body.
	 */
	Map<Integer, DataConsumerInterface> StreamingDataConsumers	= new HashMap<Integer, DataConsumerInterface>(0);
	RI4DataInterface				    Data;
	RIMessagesInterface                 Msgs;
	
	private OutputStream OutStream;

	final String errorBufferFileName = "StreamingError.bin";
	/**
	 * Only the text "true", in any case, turns the dump on, and an unset property defaults to
	 * false.
	 */
	final boolean sendDataToFile = ((System.getProperty("gen4.pk4.send.dc.to.file","false")).toLowerCase()).equals("true");
}
