package com.microchip.mplab.mdbcore.PM3;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.PM3.utils.Converters;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.mdbcore.PM3.utils.PM3UsefulFunctions;
import java.util.Arrays;
import java.util.zip.DataFormatException;

public class PM3ToolCommands implements PM3ToolCommandInterface {
    private int RICommandResponseSize;
    private PM3DataInterface PM3Data;
    private Converters Convert;
    protected PM3MessagesInterface CmdMessages;
    /**
     * This is a running 16-bit checksum. Every bulk read, bulk write and voltage read adds to it,
     * and overflow wraps silently. WriteChecksum sends the accumulated value.
     */
    short Checksum = 0;
    protected Converters Con;
    protected long ActualDeviceId = 0L;
    protected long ActualDevIdRevision = 0L;

    public int ReadChecksumfromDevice() throws PM3Exceptions
    {
    	int iret = 0;    	
    	byte Buf[] = new byte[4];
    	
    	SendCommandReceiveResponse((short) 94);
    	// number of bytes in checksum depends on architecture
    	if (PM3Data.IsPIC32MXPart())
    	{
    		// PIC32MX parts return a 4-byte checksum, most significant byte first. If the top bit
    		// is set, the int result is negative.
    		ReceiveData(Buf, 4);
    		iret = Buf[0] & 0x0FF;
    		iret <<= 8;
    		iret += Buf[1] & 0x0FF;
    		iret <<= 8;
    		iret += Buf[2] & 0x0FF;
    		iret <<= 8;
    		iret += Buf[3] & 0x0FF;
    	}
    	else
    	{
    		// Other parts return 2 bytes, high byte first. For example, 0x12, 0x34 gives 0x1234,
    		// always within 0..65535.
    		ReceiveData(Buf, 2);
    		iret = Buf[0] & 0x0FF;
    		iret <<= 8;
    		iret += Buf[1] & 0x0FF;
        	iret &= 0xFFFF;
    	}
    	return iret;
    }
    
	public int ReadDeviceID() throws PM3Exceptions
	{
		int DeviceIDNumber = -1;
		int DeviceRevision = -1;
		boolean RetVal = true;
		byte buf [] = new byte[5];
		SendCommandReceiveResponse((short) 128);

		// skip any 0xEF bytes sent before the error code or data
		while(ReceiveData(buf,1) && (buf[0] & 0x0FF) == 0x0EF)
		{}
		
		// The switch runs on the signed byte, so case -1 matches a 0xFF status, and any status
		// from 0x80 to 0xFE falls to the default branch with no message.
		switch((int) buf[0])
		{
		case -1:
			CmdMessages.OutputMessage("An unknown error occurred.",false);
			RetVal = false;
			break;
		case 0:
			break;
		case 1:
			CmdMessages.OutputMessage("A VDD overcurrent has occurred. Please check your ICSP VDD connection",false);
			RetVal = false;
			break;
		case 2:
			CmdMessages.OutputMessage("The VDD could not ramp up. Please check for too much capacitance on target board.",false);
			RetVal = false;
			break;
		case 3:
			CmdMessages.OutputMessage("VDD not set. Please restart the MPLAB PM3 and try again.",false);
			RetVal = false;
			break;
		case 4:
			CmdMessages.OutputMessage("VDD over current. Please check the device orientation and the correct device is selected.",false);
			RetVal = false;
			break;
		case 5:
			CmdMessages.OutputMessage("VDD is detected on target board. Please switch to target power or disconnect power before continuing.",false);
			RetVal = false;
			break;
		case 6:
			CmdMessages.OutputMessage("Target Power is selected and no power has been detected on VDD. Please ensure target VDD is connected to MPLAB PM3 VDD.",false);
			RetVal = false;
			break;
		case 7:
			CmdMessages.OutputMessage("The VDD could not ramp up. Please check for too much capacitance on target board.",false);
			RetVal = false;
			break;
		case 8:
			CmdMessages.OutputMessage("A VPP overcurrent has occurred. Please check your ICSP VPP connection.",false);
			RetVal = false;
			break;
		case 9:
			CmdMessages.OutputMessage("The VPP could not ramp up. Please check for too much capacitance on target board.",false);
			RetVal = false;
			break;
		case 10:
			CmdMessages.OutputMessage("VPP not set. Please restart the MPLAB PM3 and try again.",false);
			RetVal = false;
			break;
		case 11:
			CmdMessages.OutputMessage("The Clock signal is held low. Please check your connections.",false);
			RetVal = false;
			break;
		case 12:
			CmdMessages.OutputMessage("The Clock signal is held high. Please check your connections.",false);
			RetVal = false;
			break;
		case 13:
			CmdMessages.OutputMessage("The Data signal is held low. Please check your connections.",false);
			RetVal = false;
			break;
		case 14:
			CmdMessages.OutputMessage("The Data signal is held high. Please check your connections.",false);
			RetVal = false;
			break;
		case 15:
			CmdMessages.OutputMessage("The PGM signal is held low. Please check your connections.",false);
			RetVal = false;
			break;
		case 16:
			CmdMessages.OutputMessage("The PGM signal is held high. Please check your connections.",false);
			RetVal = false;
			break;
		case 17:
			CmdMessages.OutputMessage("The image passed is corrupt. Please retransmit.",false);
			RetVal = false;
			break;
		default :
			RetVal = false;
			break;
		}
		if(ReceiveData(buf, 5))
		{
			// buf[0] of this second read is a status byte. The id bytes follow only when it is 0.
			switch(buf[0])
			{
			case 0:
				// buf[1..2] hold the device id, buf[3..4] the revision
				DeviceIDNumber = buf[1] & 0x0FF;
				DeviceIDNumber <<= 8;
				DeviceIDNumber += buf[2] & 0x0FF;
				DeviceRevision = buf[3] & 0x0FF;
				DeviceRevision <<=8;
				DeviceRevision += buf[4] & 0x0FF;
				break;
			case 3: CmdMessages.OutputMessage("PM3 is unable to read device - Current operation is aborted.",false);
				RetVal = false;
				DeviceIDNumber = -2;
				break;
			case 1:
			case 2:
				break;
			default :
				CmdMessages.OutputMessage("Unexpected result - current operation aborted.",false);
				RetVal = false;
				break;
			}
		}
		// This returns -1 when the read fails or the status is 1 or 2. It returns -2 when the
		// status is 3.
		return DeviceIDNumber;
	}
    /**
     * 
     * @return The chip revision
     * @throws PM3Exceptions
     */
	public int ReadDeviceIDRevision() throws PM3Exceptions
	{
		int DeviceRevision = -1;
		boolean RetVal = true;
		byte buf [] = new byte[5];
		SendCommandReceiveResponse((short) 128);

		// skip any 0xEF bytes sent before the error code or data
		while(ReceiveData(buf,1) && (buf[0]&0x0FF) == 0x0EF)
		{
		}
		// The status must be tested before buf is reordered below. After the reordering, the
		// status byte no longer sits in buf[0].
		switch((int) buf[0])
		{
		case -1:
			CmdMessages.OutputMessage("An unknown error occurred.",false);
			RetVal = false;
			break;
		case 0:
			break;
		case 1:
			CmdMessages.OutputMessage("A VDD overcurrent has occurred. Please check your ICSP VDD connection",false);
			RetVal = false;
			break;
		case 2:
			CmdMessages.OutputMessage("The VDD could not ramp up. Please check for too much capacitance on target board.",false);
			RetVal = false;
			break;
		case 3:
			CmdMessages.OutputMessage("VDD not set. Please restart the MPLAB PM3 and try again.",false);
			RetVal = false;
			break;
		case 4:
			CmdMessages.OutputMessage("VDD over current. Please check the device orientation and the correct device is selected.",false);
			RetVal = false;
			break;
		case 5:
			CmdMessages.OutputMessage("VDD is detected on target board. Please switch to target power or disconnect power before continuing.",false);
			RetVal = false;
			break;
		case 6:
			CmdMessages.OutputMessage("Target Power is selected and no power has been detected on VDD. Please ensure target VDD is connected to MPLAB PM3 VDD.",false);
			RetVal = false;
			break;
		case 7:
			CmdMessages.OutputMessage("The VDD could not ramp up. Please check for too much capacitance on target board.",false);
			RetVal = false;
			break;
		case 8:
			CmdMessages.OutputMessage("A VPP overcurrent has occurred. Please check your ICSP VPP connection.",false);
			RetVal = false;
			break;
		case 9:
			CmdMessages.OutputMessage("The VPP could not ramp up. Please check for too much capacitance on target board.",false);
			RetVal = false;
			break;
		case 10:
			CmdMessages.OutputMessage("VPP not set. Please restart the MPLAB PM3 and try again.",false);
			RetVal = false;
			break;
		case 11:
			CmdMessages.OutputMessage("The Clock signal is held low. Please check your connections.",false);
			RetVal = false;
			break;
		case 12:
			CmdMessages.OutputMessage("The Clock signal is held high. Please check your connections.",false);
			RetVal = false;
			break;
		case 13:
			CmdMessages.OutputMessage("The Data signal is held low. Please check your connections.",false);
			RetVal = false;
			break;
		case 14:
			CmdMessages.OutputMessage("The Data signal is held high. Please check your connections.",false);
			RetVal = false;
			break;
		case 15:
			CmdMessages.OutputMessage("The PGM signal is held low. Please check your connections.",false);
			RetVal = false;
			break;
		case 16:
			CmdMessages.OutputMessage("The PGM signal is held high. Please check your connections.",false);
			RetVal = false;
			break;
		case 17:
			CmdMessages.OutputMessage("The image passed is corrupt. Please retransmit.",false);
			RetVal = false;
			break;
		default :
			RetVal = false;
			break;
		}
		if(ReceiveData(buf, 5))
		{
			switch(buf[0])
			{
			case 0:
				int Id = 0;
				int Mask;
				PM3DevDataBaseInfo DDS;
				DDS=PM3Data.GetDDS();
				Mask=DDS.GetDevIdMask();
				if ((PM3Data.GetFamily()== FamilyDefinitions.Family.DSPIC33) || (PM3Data.GetFamily() == FamilyDefinitions.Family.PIC24))
				{
					// reverse the byte order of the 5 bytes
					byte temp = buf[4];
					buf[4] = buf[0];
					buf[0] = temp;
					temp = buf[3];
					buf[3] = buf[1];
					buf[1] = temp;
					buf[2] = buf[2];
				}
				if (PM3Data.GetFamily() == FamilyDefinitions.Family.PIC18 || PM3Data.GetFamily() == FamilyDefinitions.Family.Baseline || PM3Data.GetFamily() == FamilyDefinitions.Family.Midrange)
				{
					// Here only buf[0] and buf[2] trade places, so the status byte moves to buf[2]
					// and stays inside the four bytes passed to BufToInt.
					byte temp = buf[2];
					buf[2] = buf[0];
					buf[0] = temp;
				}
				
				Id = Con.BufToInt(Arrays.copyOfRange(buf, 0, 4));
				Id = Con.IntFlipEndian(Id);
				// Mask splits the word in two: the masked bits form the id and the remaining bits
				// form the revision. For example, Mask 0x0000FFFF and word 0x00A51234 give id
				// 0x1234 and revision 0x00A50000.
				DeviceRevision = Id & (~Mask);	
                 		
    		    Id &=	Mask;
                // Masking with 0xFFFFFFFFL keeps the 32-bit value unsigned in the long fields,
                // even when bit 31 of Id is set.
                ActualDeviceId = (Id & 0xFFFFFFFFL);
                ActualDevIdRevision = (DeviceRevision &0xFFFFFFFFL);
                
                
                if (PM3Data.GetHasRevisionId())
                {
                    // When the part has a revision id, the revision sits in the upper half of the
                    // word. Shifting it right turns 0x00A50000 into 0xA5.
                    ActualDevIdRevision = (ActualDevIdRevision >> 16 )&0xFFFFFFFFL;
                    DeviceRevision = (int)ActualDevIdRevision;
                }                 
			    break;
			case 3: CmdMessages.OutputMessage("PM3 is unable to read device - Current operation is aborted.",false);
				RetVal = false;
				break;
			case 1:
			case 2:
				break;
			default : 
				CmdMessages.OutputMessage("Unexpected result - current operation aborted.",false);
				RetVal = false;
			}
		}
		// This returns -1 when the data read fails or the status is not 0. It returns 0 when the
		// status is 3.
		return DeviceRevision;
	}
	
    public boolean WriteCfgMem(long StartAddress,long NumBytes,byte []Buf) throws PM3Exceptions
    {
		boolean RetVal = false;
		try
		{
			// 4 is the memory region code for configuration memory, used in both the bulk write
			// and read paths.
			RetVal = BulkWriteMemory((short) 4, StartAddress, NumBytes, Buf);
		}
    	catch (PM3Exceptions PM3Ex){
    				// This adds a top-level message and rethrows the same exception, keeping the
    				// minor detail added below.
    				PM3Ex.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"),
    						CmdMessages.GetString("CONFIGURATION_MEMORY")));
					throw PM3Ex;
    	}		
		return RetVal;
    }	
    
    protected void Sleep(long Millis)
    {
    	// An interrupt ends the sleep early and is not passed on to the caller.
    	try 
    	{
    	  Thread.sleep(Millis);
    	}
    	catch(InterruptedException Ex)
    	{
    		
    	}
    }

    /**
     * Write Voltages to the device
     * @param NumBytes - not used, the whole buffer is sent
     * @param Buf - Buffer to write voltages from
     * @return true if successful
     * @throws PM3Exceptions
     */
    public boolean WriteVoltages(long NumBytes,byte []Buf) throws PM3Exceptions
    {	
		boolean RetVal = false;
		if (SendBulkData(Buf, Buf.length) == 1)
			RetVal = true;
		return RetVal;
	}
    
    public boolean WriteChecksum()  throws PM3Exceptions  
    {

		boolean RetVal = false;
		byte Buf[] = new byte[2];
        // Send Checksum to PM3
		Buf[0] = (byte) (Checksum >> 8);
        Buf[1] = (byte) Checksum; 
        if (SendBulkData(Buf, Buf.length) == 1)
        	RetVal = true;
        return RetVal;
    }

    /**    
     * Use GetCSum to get Checksum of configuration bits
     */
     public boolean GetCSum() throws PM3Exceptions
     {
 			boolean RetVal = false;
 			byte Buf[] = new byte[16];
 			int NumBytes = 2;
 	        short CSum = 0;
 	        byte []CommandBuf = new byte[1];
 	        CommandBuf[0] = 0;
 	        byte OutBuf[] = new byte[NumBytes+2];  // extra for checksum
         	try
         	{
         	if (ReceiveData(Buf, (int) NumBytes))
                if (SendData(1, 1, CommandBuf, 10000))
         		RetVal = true;
 	        OutBuf = new byte[NumBytes-2+2];  // extra for checksum
 	        System.arraycopy(Buf, 0, OutBuf, 0, NumBytes-2);
 	        try
 	        {
 	        CSum = PM3UsefulFunctions.GetTwosCompByteBufWordChecksum(OutBuf, NumBytes-2);
 	        }
 	        catch (DataFormatException DFEx){}
 	        Checksum += CSum;
         	}
         	
         	catch(PM3Exceptions PM3Ex)
         	{
         		PM3Ex.AddMajorException( String.format( CmdMessages.GetString("FAILED_2_READ"),
         								CmdMessages.GetString("CONIFGURATION_MEMORY")));
 					throw PM3Ex;
         	}
        	return RetVal;
     }
 	
     /**    
      * Reads the voltage levels and adds them to the running checksum
      */
      public boolean ReadVoltsAndChecksum()  throws PM3Exceptions
      {
  			boolean RetVal = false;
  			byte Buf[] = new byte[16];
  			int NumBytes = 16;
  	        short CSum = 0;
  	        byte []CommandBuf = new byte[1];
  	        CommandBuf[0] = 0;
  	        byte OutBuf[] = new byte[NumBytes+2];  // extra for checksum
           	try
           	{
           	// The last 2 of the 16 bytes are left out of the checksum. The copy and the sum still
           	// run if the read fails.
           	if (ReceiveData(Buf, NumBytes))
                  if (SendData(1, 1, CommandBuf, 10000))
           		RetVal = true;
   	        OutBuf = new byte[NumBytes-2+2];  // extra for checksum
   	        System.arraycopy(Buf, 0, OutBuf, 0, NumBytes-2);
   	        try
   	        {
   	        CSum = PM3UsefulFunctions.GetTwosCompByteBufWordChecksum(OutBuf, NumBytes-2);
   	        }
   	        catch (DataFormatException DFEx){}
   	        Checksum += CSum;
           	}
          		
           	catch(com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions PM3Ex)
           	{
           		PM3Ex.AddMajorException( String.format( CmdMessages.GetString("FAILED_2_READ"),
           								CmdMessages.GetString("CONIFGURATION_MEMORY")));
   					throw PM3Ex;
           	}
          	return RetVal;
      }

      
      /**    
       * Read the configuration memory .
       * @param StartAddress the starting address
       * @param NumBytes Number of Bytes to read
       * @param Buf Buffer to store read data
       * @return true if the data was read
       * @throws PM3Exceptions
       */
      public boolean ReadCfgMem(long StartAddress,long NumBytes,byte []Buf) throws PM3Exceptions  
      {
      		boolean RetVal = false;
          	try
          	{
          		RetVal = BulkReadMemory((short) 4, StartAddress, NumBytes, Buf); 				
          	}
          	catch(com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions PM3Ex)
          	{
          		PM3Ex.AddMajorException( String.format( CmdMessages.GetString("FAILED_2_READ"),
          								CmdMessages.GetString("CONIFGURATION_MEMORY")));
  					throw PM3Ex;
          	}
      		return RetVal;         		
      }
      
      /**
       * Do Program Memory Blank Check
       * @return the result of the operation (true for success)
       * @throws PM3Exceptions
       */
  	public boolean DoBlankCheckPgmMem() throws PM3Exceptions
  	{
		boolean RetVal = false;
		byte Buf[] = new byte[1];
        // The command code picks the memory region. BlankCheck then reads the result that follows
        // it.
        SendCommandReceiveResponse((short) 66);
        RetVal =BlankCheck();
        return RetVal;
    }

    public boolean DoBlankCheckBootMem() throws PM3Exceptions
    {
    	boolean RetVal = false;
    	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 173);
        RetVal =BlankCheck();
        return RetVal;
    }
    
    public boolean DoBlankCheckUserIdMem() throws PM3Exceptions
    {
    	boolean RetVal = false;
    	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 91);
        RetVal =BlankCheck();
        return RetVal;
    }

    public boolean DoBlankCheckCfgMem() throws PM3Exceptions
    {
    	boolean RetVal = false;
    	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 89);
        RetVal =BlankCheck();
        return RetVal;
    }

    public boolean DoBlankCheckEEDataMem() throws PM3Exceptions
    {
    	boolean RetVal = false;
    	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 90);	
        RetVal =BlankCheck();
        return RetVal;
    }

    public boolean DoVerifyPgmMem() throws PM3Exceptions
    {
    	boolean RetVal = false;
    	byte Buf[] = new byte[1];
        // The command code picks the region to verify. ErrorRoutine reads the reply.
        SendCommandReceiveResponse((short) 86);	
        RetVal =ErrorRoutine();
        return RetVal;
    }
    
    public boolean DoVerifyBootMem() throws PM3Exceptions
    {
     	boolean RetVal = false;
     	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 172);	
        RetVal =ErrorRoutine();
        return RetVal;       
    }
    
    public boolean DoVerifyUserIdMem() throws PM3Exceptions
    {
       	boolean RetVal = false;
       	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 166);	
        RetVal =ErrorRoutine();
        return RetVal;
    }

    public boolean DoVerifyCfgMem() throws PM3Exceptions
    {
      	boolean RetVal = false;
       	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 139);	
        RetVal =ErrorRoutine();
        return RetVal;
    }

    public boolean DoVerifyEEDataMem() throws PM3Exceptions
    {
      	boolean RetVal = false;
       	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 157);	
        RetVal =ErrorRoutine();
        return RetVal;
    }

    public boolean  VerifyMem() throws PM3Exceptions
    {
       	boolean RetVal = false;
       	byte Buf[] = new byte[1];
         
        SendCommandReceiveResponse((short) 86);
    	ReceiveData(Buf,1);	
    	
    	return RetVal;
    }

	private boolean BulkWriteMemory(short MemRegion,long StartAddress,long NumBytes,byte [] Buf) throws PM3Exceptions
    {
    	boolean RetVal = false;
 	    Convert.IntFlipEndian((int) StartAddress);
 	    Convert.IntFlipEndian((int) NumBytes);
 	    try
 	    {
 		    if(SendBulkData(Buf, (int) NumBytes)==1)
 		    	RetVal = true;
 		   
 	    }
 	    catch (PM3Exceptions PM3EX)
 	    {
 	    		// This records the memory type and address in the exception before it passes
 	    		// upward.
 	    		PM3EX.AddMinorExceptionString("Failed writing builk data (memory type "  + MemRegion + ", address " + (int)StartAddress);
 	    		throw PM3EX;
 	    }
        return RetVal;
    }
	
	private boolean BulkReadMemory(short MemRegion,long StartAddress,long NumBytes,byte [] Buf) throws PM3Exceptions 
    {
    	boolean RetVal = false;
	    Convert.IntFlipEndian((int) NumBytes);
	    try
	    {
	    	if(BulkReadData(NumBytes, Buf))
	    	{
	    		RetVal = true;
	    	}
	        return RetVal;
	    }
	    catch (PM3Exceptions PM3Ex)
	    {
	    	PM3Ex.AddMinorExceptionString("Failed reading bulk data (memory type "  + MemRegion + ", address " + (int)StartAddress);
	    	throw PM3Ex;
	    }
	}

    // Reads NumBytes in chunks of 256, swapping byte order and adding each chunk to the checksum
    private boolean BulkReadData(long NumBytes,byte Buf[]) throws PM3Exceptions  	
    {
    	boolean RetVal = false;
    	int BytesToRead = 256;
    	int Address = 0;
    	byte [] InBuf = new byte[BytesToRead];
        int NumCycles = (int)(NumBytes/BytesToRead);
        try
        {		        
	        for(int i=0;i<NumCycles;i++)
	        {
				if (ReceiveData(InBuf, BytesToRead))
				{					
					RetVal = true;
				}
				else
				{					
					RetVal = false;
				}
		        // The byte order is swapped before the copy and the checksum, so both Buf and
		        // Checksum see the swapped data.
		        PM3UsefulFunctions.SwipeByteOrderBuf(InBuf,BytesToRead);
		        System.arraycopy(InBuf,0,Buf,Address,BytesToRead);
		        Address += BytesToRead;					        	 
		        short CSum = PM3UsefulFunctions.GetTwosCompByteBufWordChecksum(InBuf,BytesToRead);	
		 		Checksum += CSum;	        
	        }
	        BytesToRead = (int)(NumBytes % BytesToRead);
	        if(BytesToRead!=0)
	        {
	        	InBuf = new byte[BytesToRead];
				if (ReceiveData(InBuf, BytesToRead))
				{					
					RetVal = true;
				}
				else
				{					
					RetVal = false;
				}
		        PM3UsefulFunctions.SwipeByteOrderBuf(InBuf,BytesToRead);
		        System.arraycopy(InBuf,0,Buf,Address,BytesToRead);						        	 
		        short CSum = PM3UsefulFunctions.GetTwosCompByteBufWordChecksum(InBuf,BytesToRead);	
		 		Checksum += CSum;					        	
	        }
        }
        catch(DataFormatException DFEx) {}		
        return RetVal;
    }    
  
    /**    
     * Sends the buffer as bulk data and adds it to the running checksum
     * @param DataBuf the data to send
     * @param NumBytes the number of bytes to send
     * @return 1 if the data was sent, -1 otherwise
     * @throws PM3Exceptions
     */
	private int SendBulkData(byte [] DataBuf,int NumBytes) throws PM3Exceptions 
    {
    	int RetVal = -1;
    	byte []OutBuf = new byte[NumBytes+2];  // extra for checksum
        byte[] ReceiveBuf = new byte[RICommandResponseSize];   
		int [] Index = new int[1];		
        try
        {
            System.arraycopy(DataBuf, 0, OutBuf, 0, NumBytes);
            // The checksum is added before sending, so a failed send still leaves these bytes in
            // Checksum. DataBuf must hold at least NumBytes or the copy throws.
            short CSum = PM3UsefulFunctions.GetTwosCompByteBufWordChecksum(OutBuf,NumBytes);
    		Checksum += CSum;
        	// DataBuf itself is sent, not OutBuf. The timeout is 35000.
        	if (SendData(NumBytes, 1, DataBuf, 35000))
     		   RetVal = 1;
        }
		catch(DataFormatException DFEx) {}	
		catch (PM3Exceptions PM3EX)
		{
				String StringBuff = "Failed to send bulk data";
    			PM3EX.AddMinorExceptionString(StringBuff);
				throw PM3EX;				
		}		
		return RetVal;		
    }

	private byte[] CommandToByteBuf(short Command)
	{
		byte OutBuffer[] = 	new byte[2]; // low byte, high byte of the command
	    // The low byte comes first. For example, 0x01AD becomes {0xAD, 0x01}.
	    OutBuffer[0] = (byte) (Command);
	    OutBuffer[1] = (byte)((Command >> 8) & 0xFF);	      
	    return OutBuffer;
	}
}
