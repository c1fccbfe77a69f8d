package com.microchip.mplab.mdbcore.PM3;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.PM3.utils.Converters;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.util.observers.Observer;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.openide.util.Exceptions;

/**
 * Sends PM3 commands over Com: memory-card file creation and append, firmware download and data
 * passing; most steps run only while OperationError is 0.
 */
public class PM3ToolCommands implements PM3ToolCommandInterface{

	private int StandardComTimeout;
	
	private boolean MMCChangeDir( int DirHandle)
	{
		boolean RetVal = false;
 
		if(OperationError == 0)
		{
			try 
			{
				this.SendCommandReceiveResponse((short)37);
			} 
			catch (PM3Exceptions ex) 
			{
				Exceptions.printStackTrace(ex);
			}
			try 
			{
				// This pause runs even when the command above threw.
				Thread.sleep(800);
			} catch (InterruptedException ex) 
			{
				Exceptions.printStackTrace(ex);
			}
			// OperationError is read again after the command, before the handle is sent.
			if (OperationError == 0)
			{
		    
				byte m_TransmitBuf[] = new byte[(2)]; // 2-byte directory handle
				
				// The handle goes high byte first; for example 0x1234 is sent as 0x12, 0x34.
				m_TransmitBuf[0] = (byte)(DirHandle >> 8 & 0xff);
				m_TransmitBuf[1] = (byte)(DirHandle & 0xff);
			
				try 
				{
					// send directory handle to pm3
					if ((1 == Send(m_TransmitBuf,2)) && (0 == GetMMCResponse()))
					{	
							
						RetVal = true;
					} 
				} 
				catch (PM3Exceptions ex) 
				{ 
					Exceptions.printStackTrace(ex);
				}
			}		
		}
		return RetVal;
	}
	
	public int CreateFileinCard(String FileHeader,byte[] data) throws PM3Exceptions,UnsupportedEncodingException
	{
		
		// Stays 0xffff unless the card returns a handle.
		int FileHandle = 0xffff;
		
		if(OperationError == 0)
		{
			this.SendCommandReceiveResponse((short)38); 
			if (OperationError == 0)
			{					
					
				byte bb[] = new byte[1];
				// The count is the character count plus one for the terminator; "AB" sends 3, and
				// only the low 8 bits fit.
				bb[0]= (byte)(FileHeader.length()+1);  
					
				this.Sleep(800);
					
				this.Send(bb, 1);
					
				byte[] e = FileHeader.getBytes("UTF-16");
					
				byte[] yp = new byte[e.length];
					
				// drop the 2-byte byte order mark; the trailing 2 bytes stay zero as terminator
				System.arraycopy(e,2, yp,0,e.length-2);
					
				// String.length counts UTF-16 units, so this equals yp.length: "AB" gives a 6-byte
				// UTF-16 array and sends 6 bytes.
				this.SendBulkData(yp, FileHeader.length() * 2 + 2); 
					
				if ((OperationError == 0) && (0 == this.GetMMCResponse()))
				{						
							
					byte[] g =new byte[2];
					
					if(this.ReceiveData(g,2)==true)
					{
						// The mask stops sign extension; bytes 0x01, 0xF0 give handle 0x01F0
						// (496).
						FileHandle=g[0] & 0xff;
						FileHandle=(FileHandle<<8)+(g[1] & 0xff);
					}
						
					MMCAppendFile(FileHandle,data,data.length,FileHeader);
				}
			}
		}
		return FileHandle;	

	}
	
	public boolean MMCAppendFile(int FileHandle, byte[] Data,int Length,String FileName)throws PM3Exceptions
	{
		byte ErrorStr[] = new byte[400];
		byte buf[] = new byte[10];
		int Checksum  = 0;
		int TempChecksum  = 0;
		if (OperationError == 0)
		{
			this.SendCommandReceiveResponse((short)39);  

			if (OperationError == 0) 
			{
				   buf[0] = (byte)(FileHandle>>8 & 0xff);
				   buf[1] = (byte)(FileHandle & 0xff);
				   if((1 == this.Send(buf,2)) && (0 == this.GetMMCResponse()))
					{					
						// The length goes as 4 bytes, high first; 70000 (0x00011170) is sent as 00
						// 01 11 70.
						buf[0] = (byte)(Length >> 24 & 0xff);
						
					   buf[1] = (byte)(Length >> 16 & 0xff);
						
					    buf[2] = (byte)(Length >> 8 & 0xff);
						
						buf[3] = (byte)(Length   & 0xff);
						
						if(4 == this.Send(buf,4))
						{
							CmdMessages.OutputMessage("Error ");										
							return false;
						}
						else if(0 == this.GetMMCResponse())
						{
											   
							// Checksum is a short, so only 16 bits are sent after the data, high
							// byte first.
							this.Checksum = 0;
							this.SendBulkData(Data,Length);
							// The device gets one second after the bulk data before the checksum
							// is sent.
							this.Sleep(1000);
							// The mask keeps a negative short from spilling sign bits into the
							// byte.
							buf[0] = (byte)(this.Checksum >> 8 & 0xff);
							buf[1] = (byte)(this.Checksum & 0xff);
							if((1 == this.Send(buf,2)) && (0 == this.GetMMCResponse()))
							{									
											
								
								return true;
								
							}
						}
						else
						{
							CmdMessages.OutputMessage("Failed");
							return false;
						}
					}
			}
				
		}
		
			
			return false;
				
	}
	
	/**
	 * Same as USBOpen, but waits one second after the download.
	 */
	public boolean USBOpen1() throws FileNotFoundException, PM3Exceptions {
		RandomAccessFile BinFile = null;
		String File = null;
		byte[] Buf = null;
		byte[] NewBuf = null;
		long FileLen = 0;
		int i = 0;

		// 850000 is only the starting capacity; the list grows for larger images.
		ArrayList<Byte> BinaryBuf = new ArrayList<Byte>(850000);

		try {
			Com.getDeviceDescriptor();
				InputStream BinaryData = null;
				MPLABDocumentLocator mdl = new MPLABDocumentLocator();
				mdl.setJar("PM3.jar");
				mdl.setFileName("PM3USB.bin");
				BinaryData = mdl.locateDoc();
					
				int Temp;
				// Convert the data into a byte array for easy parsing
				while ((Temp = BinaryData.read()) != -1) {
					BinaryBuf.add((byte) Temp);
				}
				// An odd-sized image gets one extra byte, which stays zero; 1001 bytes become a
				// 1002-byte buffer.
				if (BinaryBuf.size() > 0) {
					if ((BinaryBuf.size() % 2) != 0) {
						NewBuf = new byte[BinaryBuf.size() + 1];
					} else {
						NewBuf = new byte[BinaryBuf.size()];
					}
					for (Byte b : BinaryBuf) {
						NewBuf[i++] = b;
					}
				}
			Buf = new byte[NewBuf.length];
			System.arraycopy(NewBuf, 0, Buf, 0, NewBuf.length);
			this.DownloadFirmware(Buf);
			
			this.Sleep(1000);
			
			
		} catch (FileNotFoundException Fex) {
			// Every failure, including PM3Exceptions, is rethrown as FileNotFoundException.
			throw new FileNotFoundException(File);
		} catch (IOException ioex) {
			throw new FileNotFoundException(File);
		} catch (PM3Exceptions PM3ex) {
			throw new FileNotFoundException(File);
		}
		return true;
	}	
	/**
	 * Loads PM3USB.bin from PM3.jar, pads it to an even length and downloads it; returns true or
	 * throws.
	 */
	public boolean USBOpen() throws FileNotFoundException, PM3Exceptions 
	{		
		RandomAccessFile BinFile = null;
		String File = null;
		byte[] Buf = null;
		byte[] NewBuf = null;
		long FileLen = 0;
		int i = 0;
		
				
		ArrayList<Byte> BinaryBuf = new ArrayList<Byte>(850000); 
		
		try 
		{	Com.getDeviceDescriptor();				
			try 
			{
				
				InputStream BinaryData = null;
				MPLABDocumentLocator mdl = new MPLABDocumentLocator();
				mdl.setJar("PM3.jar");
				mdl.setFileName("PM3USB.bin");
				BinaryData = mdl.locateDoc();
				
				int Temp;

				// Convert the data into a byte array for easy parsing
				while ((Temp = BinaryData.read()) != -1)
				{
					BinaryBuf.add((byte)Temp);
				}
				if(BinaryBuf.size() > 0)
				{
					//Now that we know how big the array is, convert it to a byte buffer
					
					if((BinaryBuf.size() % 2) != 0)
					{
						NewBuf = new byte[BinaryBuf.size() + 1];
					}
					else
					{
						NewBuf = new byte[(int)BinaryBuf.size()];
					}
					for (Byte b : BinaryBuf)
					{
						NewBuf[i++] = b;
					}
				}
			}
			catch(FileNotFoundException Fex){	
				
					throw new FileNotFoundException(File);	
				}
				catch (IOException ioex) 
				{	throw new FileNotFoundException(File);
				}
		
				Buf = new byte[NewBuf.length];

				System.arraycopy(NewBuf, 0, Buf, 0, NewBuf.length);

				this.DownloadFirmware(Buf);

				
				
		} 
		catch (FileNotFoundException Fex) { throw new FileNotFoundException(File);}
		catch (IOException ioex) { throw new FileNotFoundException(File); } 
		catch (PM3Exceptions PM3ex) { throw new FileNotFoundException(File); }
		
			return true;
		}
			void DownloadFirmware(byte buf[]) throws PM3Exceptions
			{
				Com.SendFirmware(buf,this.StandardComTimeout);
			}
			
			public boolean Pc2PassNum() throws PM3Exceptions 
			{
				int RetVal = -1;
				RetVal = this.SendCommandReceiveResponse((short)0x6A); 
				return true;
			}
					
			public boolean ReadData2PC() throws PM3Exceptions 
			{
				int RetVal = -1;
			
				RetVal = this.SendCommandReceiveResponse((short)0x6D); 
				RetVal  = Receive(1);
			
				RetVal = this.SendCommandReceiveResponse((short)0x6C); 
				return true;
			}

			public boolean Pc2PassData() throws PM3Exceptions 
			{				
			
				int RetVal = -1;
				
				RetVal = SendCommandReceiveResponse((short)0x6B);			
			
				Checksum = 0;
				return true;
			}


			public boolean PassData2PC() throws PM3Exceptions 
			{
				byte buf[] = new byte[1];
				int RetVal = -1;
				

				RetVal = this.SendCommandReceiveResponse((short)0x52); 
				RetVal= 0;
				buf = new  byte[1];
				
				RetVal= Com.BlockReceive(buf,1,1,65535);
				
				// 0x6C is sent only when exactly one byte arrived.
				if(RetVal == 1)
				{		
					
					RetVal = SendCommandReceiveResponse((short)0x6C);
					
				}
				Checksum = 0;									
				return true;
			}
			/**
			 * Only event types 0 (removed) and 1 (connected) are handled and passed to
			 * PlugNPlayObservers; other types go no further.
			 */
			class PlugNPlayObserver implements Observer
			{
				@Override
				public void Update(Object what)
				{
					boolean Notify = false;

					// Any object that is not an MPLABCommEvent throws ClassCastException here.
					MPLABCommEvent Event = (MPLABCommEvent)what;
					switch( Event.EventType )
					{
						case 0:
							HWToolRemoved();
							Notify = true;
							break;
						case 1:
							HWToolConnected();
							Notify = true;
							break;
						default:
							break;
					}
					// If an event occured that should be passed on to other observers
					if( Notify )
					{
						// Iterate through the full list of observers for this tool
						for(Observer Ob : PlugNPlayObservers)
						{
							Ob.Update(what);
						}
					}
				}
			}
			
			/**
			 * Returns the response value from SendCommandReceiveResponse.
			 */
			public int SendCommand(short command) throws PM3Exceptions 
			{
				byte buf[] = new byte[1];
				int RetVal = -1;
				RetVal = SendCommandReceiveResponse(command);  
				return RetVal;
			}
			
			public boolean PC2TestRange32() throws PM3Exceptions 
			{
				return true;
			}	
		
			public boolean PC2TestRange() throws PM3Exceptions 
			{
				return true;
			}	
			
			public void SafeModeOn() throws PM3Exceptions 
			{
		
				int RetVal = -1;
				byte buf[] = new byte[1];
			
			if (OperationError == 0)
				{
					RetVal = SendCommandReceiveResponse((short)145);  
					ReceiveData(buf, 1);
				}
			}
			private int NumPgmMemPgmingErrors = 0, NumCfgPgmingErrors = 0, NumEEDataPgmingErrors = 0;
			private int NumFlashDataPgmingErrors = 0, NumUserIdPgmingErrors = 0, NumTestMemPgmingErrors = 0;
			/*
			 * Error buffer can hold up to 60 recorded errors
			 */
			PM3ErrorData[] DataError = new PM3ErrorData[60];
			int ReceiveCount =0;
			int OperationError = 0;
			private static final int R_ASYNC_ERROR			= 0xD3;
			private static final int OPFAILURE            =  0x07;
			private static final int OPSUCCESS			  =	 0x00;
			private static final int INVALID_PROGRAMMER   =  0x09;
			private static final int NO_PROGRAMMER        =  0x0A;
			
			private PM3ToolComInterface Com ;
			private PM3DataInterface PM3Data;
			private int TryCount = 0;
			
			private Converters Convert;
			private boolean SimulateHardware = false;
			protected PM3MessagesInterface CmdMessages;
			
			private String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
			private String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
			protected ArrayList<Observer> PlugNPlayObservers = null;
			private PlugNPlayObserver PnPObvr = null;
			int ConnectionCount = 0;
			int BootloaderVer  = 0;
			/**
			 * Cleared by Pc2PassData, PassData2PC and before each append.
			 */
			short Checksum = 0;
			PM3FirmwareDownloader PM3FWDownloader;
			private boolean SupressOutput = false;
			protected Converters Con;
			protected long ActualDeviceId = 0L;
			protected long ActualDevIdRevision = 0L;
			
}
