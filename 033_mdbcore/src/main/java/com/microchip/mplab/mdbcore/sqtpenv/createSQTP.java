/*
 * Writes Intel HEX text records into an opened file: an optional type 04 extended address record,
 * then noOfParts data records at one start address, filled with sequential, random or seeded
 * pseudo-random bytes, then the end-of-file record. Memory area, record length and data mode come
 * from the sqtpParameters fields. Word sizes and end addresses come from CommonAssemblyData and
 * the device family. createSQTP rewrites parameters.startAddrs, seqStartValue and go as it runs,
 * and closes the file at the end.
 */
package com.microchip.mplab.mdbcore.sqtpenv;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.Random;

public class createSQTP {
	/**
	 * Made with defaults, so noOfParts is 0 and no data records are written until a caller raises
	 * it.
	 */
	sqtpParameters parameters = new sqtpParameters();
	RandomAccessFile sqtp;
	
	/**
	 * Thirty-two zero digits put before the sequential value, so bytes taken from its right end
	 * read 00 once its own digits run out.
	 */
	String dataDummy = "00000000000000000000000000000000";
	/**
	 * Flips after each sequential data byte and is never reset, so its state carries into later
	 * records and later calls. The retlw bytes and one PIC18/Midrange length rule read it.
	 */
	Boolean go = false;
	
    private xPIC picdevicedb;
   	private CommonAssemblyData deviceInfo;
   	private Assembly assembly;	
	
   	createSQTP (CommonAssemblyData assemblyData)
   	{
   	   this.deviceInfo=assemblyData;
	   this.picdevicedb = deviceInfo.getDevice();
	   this.assembly = deviceInfo.getAssembly();
   	}
   	
    public boolean createSQTP(RandomAccessFile sqtpFile) throws IOException{ 
        //sqtp object is opened as file for writing the output.
    	sqtp=sqtpFile;
    	int bytesPerWord=0;
    	long endAddrs = 0;
    	deviceInfo.getProgramMemoryRange();
    	if(parameters.programMem)
    	{
    		endAddrs = deviceInfo.getProgMemEndAddrs();
    		bytesPerWord = deviceInfo.getBytesPerWord();
    	}
    	else if(parameters.AuxMemory)
    	{
    		endAddrs = deviceInfo.getAuxMemEndAddrs();
    		bytesPerWord = deviceInfo.getBytesPerWord();
    	}
    	else if(parameters.idMemory)
    	{
    		endAddrs = deviceInfo.getUserIDendAddrs();
    		bytesPerWord=(int)picdevicedb.getMemTraits().getUserIDWordTraits().getWordSize();
    	}
    	else
    	{
    		//eeMemory
    		endAddrs = deviceInfo.getEEMemEndAddrs();
    		// For EE the word size is scaled by the requested byte count, and the start offset is
    		// rebased onto the EE start and stored back into parameters.startAddrs; e.g. EE start
    		// 0x7000 plus offset 10 gives 7010.
    		bytesPerWord = deviceInfo.getEEBytesPerWord();
    		bytesPerWord *= parameters.noOfBytes;
    		parameters.startAddrs = Long.toHexString (deviceInfo.getEEstart_notMagic() + toLong(parameters.startAddrs, 16));
    	}
     
        // Byte address of the records in hex. For program, aux and ID memory the start word is
        // multiplied by bytesPerWord: 800 times 4 gives 2000, while 4000 times 4 gives 10000,
        // whose five digits call for an 04 record.
        String startAddrs="0";
        FamilyDefinitions.Family family = assembly.GetDevice().getFamily();

        if (parameters.programMem || parameters.AuxMemory || parameters.idMemory)
	    	{ 
	    			startAddrs = Long.toHexString(toLong(parameters.startAddrs, 16)*bytesPerWord);
	    	}
        else if (parameters.eeMemory)
		{ 
			startAddrs = Long.toHexString(toLong(parameters.startAddrs, 16));
		}

        // extended address (type 04) record
        if(((startAddrs.length() > 4) || ((toLong(startAddrs, 16) > endAddrs)&& ((toLong(parameters.startAddrs, 16) > endAddrs)||family==FamilyDefinitions.Family.PIC32)))||(!parameters.programMem&&(picdevicedb.hasEEData()||picdevicedb.hasUserID())))
        	write04Record(startAddrs);        	
                
        // pseudoRandom generator is initiated with the randomNos.seeValue.
        Random s=parameters.pseudoRandom ? new Random() : new SecureRandom();
        // A Random seeded from seedValue makes the output repeatable; otherwise SecureRandom is
        // used. The discarded nextLong still advances the seeded sequence before any data is
        // drawn.
        if(parameters.pseudoRandom)
        	{
        		s.setSeed(toLong(parameters.seedValue, 16));
        		Long.toHexString(s.nextLong()&0x00000000000000FFL).toUpperCase();
        	}
        
        String noOfbytes=null;
        // Record length in hex, starting at one word. Only its last two digits are written, and
        // each later matching rule overrides the earlier ones.
        noOfbytes = "00" + Long.toHexString(bytesPerWord);
        if(((parameters.noOfBytes>bytesPerWord)&&(family==FamilyDefinitions.Family.PIC24 || family==FamilyDefinitions.Family.DSPIC30 || family==FamilyDefinitions.Family.DSPIC33 ||family==FamilyDefinitions.Family.PIC32))||(family==FamilyDefinitions.Family.PIC18&&(!parameters.retlw)))
            {
            // Rounds up to the smallest multiple of the word size that holds noOfBytes; e.g. 4
            // bytes per word and 6 requested give 8. Past thirteen words the length stays at one
            // word.
            int gp=0;
            // smallest multiple of the word size that holds the requested bytes
            for(int integ=1;integ<14;integ++)
                {
        	      gp=bytesPerWord*integ;
        	      if(gp>=parameters.noOfBytes)
        	         {
        		        noOfbytes ="00" + Long.toHexString(gp);
        		        break;
        	          }
                 }
            }
        // 18f retlw record length
        if(parameters.retlw&&(parameters.noOfBytes>=bytesPerWord)&&(family==FamilyDefinitions.Family.PIC18||family==FamilyDefinitions.Family.Midrange||family==FamilyDefinitions.Family.Baseline))
        { 
        	// With retlw each requested byte takes a whole word; e.g. 3 bytes on 2-byte words give
        	// 06.
        	noOfbytes = "00" + Long.toHexString(parameters.noOfBytes*bytesPerWord);
        }
        if(parameters.psvFormat)//for psv format
        {
        	// The PSV length is the byte count rounded up to even, then doubled, so 3 and 4 both
        	// give 8.
        	if(parameters.noOfBytes % 2==0)//if even then multiply by 2
				noOfbytes = "00" + Long.toHexString(parameters.noOfBytes * 2);
        	else
        		noOfbytes = "00" + Long.toHexString((parameters.noOfBytes+1) * 2);
        }
        
        // go starts false on a new object, so this rule only applies after earlier sequential
        // output has left it true.
        if (((family==FamilyDefinitions.Family.PIC18 ||family==FamilyDefinitions.Family.Midrange)&&go)&&parameters.programMem)
        {
             noOfbytes = "00" + Long.toHexString(bytesPerWord*parameters.noOfBytes);   
        }
        
        noOfbytes = noOfbytes.toUpperCase();
        
        // Each part is one type 00 record at the same address. Only the data, and in sequential
        // mode the value, change between records.
        for(int y=0;y<parameters.noOfParts;y++)
            {
        	   putStartCode();  
        	   // 01 record   
        	   putStringinFile(noOfbytes.substring(noOfbytes.length()-2,noOfbytes.length()));
        	   
        	   {
        		   startAddrs="0000".concat(startAddrs);
        		   startAddrs=startAddrs.substring(startAddrs.length()-4,startAddrs.length());
        		   putStringinFile(startAddrs.toUpperCase());
        	   }
        	   
        	   putStringinFile("00");
        		
        	if(parameters.sequential)
                    {
                		boolean fused = false;
                    	String[] data= new String[(int)toLong(noOfbytes, 16)];
                    	// A value under six digits is normalised through toLong and padded with 27
                    	// leading zeros.
                    	if(parameters.seqStartValue.length() < 6)
                    		parameters.seqStartValue = "000000000000000000000000000".concat(Long.toHexString(toLong(parameters.seqStartValue, 16)));
                    	
                    	//if seqStartValue for pic24 or dspic is lesser than 3 bytes scale it to 3 bytes 
                    	String dj = parameters.seqStartValue;
                    	// For PIC24 and dsPIC, when the value has fewer bytes than the record, it
                    	// is rebuilt as spans of six digits (the code word size under PSV), each
                    	// led by 00 (0000 under PSV). Spans beyond the value become 000000.
                    	if(parameters.seqStartValue.length()/2 < data.length && fused == false && (family==FamilyDefinitions.Family.PIC24 || family==FamilyDefinitions.Family.DSPIC33 ||family==FamilyDefinitions.Family.DSPIC30))
                    	{
                    		String dataG = "";
                    		int spanOfdata = 6;
                    		if(parameters.psvFormat)
                    			spanOfdata =(int) (picdevicedb.getMemTraits().getCodeWordTraits().getWordSize()); 
                    		for(int f = 0; f < data.length ; f = f+spanOfdata)
                    		{
                    			if(parameters.seqStartValue.length()/2 >= f)
                                {
                                	dj = parameters.seqStartValue;   
                                	if(parameters.seqStartValue.length()  < f+spanOfdata )
                                	{
                                		dj = parameters.seqStartValue.substring(f, parameters.seqStartValue.length());
                                		while(dj.length() < 4)
                                			dj = dj.concat("0");
                                	}
                                	else
                                		dj = parameters.seqStartValue.substring(f, f + spanOfdata);
                                }
                                else
                                	dj = "000000";
                    			
                    			String appendString = "00";
                    			if(parameters.psvFormat)
                        			appendString = "0000";
                        		
                    			dataG = dataG.concat(appendString).concat(dj);
                    		}
                    		parameters.seqStartValue = dataG;
                    		fused = true;
                    	}

                    	// Bytes are taken from the right, so the value goes out least significant
                    	// byte first: 0123 gives 23, then 01, then 00 from the padding.
                    	String remainingValue = dataDummy.concat(parameters.seqStartValue);
                    	for(int d = 0; d < data.length; d++)
        	{
        		// With retlw on PIC18, Midrange and Baseline in program or ID memory, bytes
        		// written while go is true are the device high byte, so value bytes and high bytes
        		// alternate.
        		if(parameters.retlw && (family==FamilyDefinitions.Family.PIC18 || family == FamilyDefinitions.Family.Midrange || family == FamilyDefinitions.Family.Baseline)&& go && (parameters.programMem || parameters.idMemory))
        				{
        					String retlw = "00" + Long.toHexString(deviceInfo.gethighByte()).toUpperCase();
                    		data[d] = retlw.substring(retlw.length()-2,retlw.length());	
        				}
        				else
        				{
        					// On PIC24 and dsPIC, positions 3, 7, 11 and so on are forced to 00,
        					// after a value byte has already been taken for them.
        					data[d] = remainingValue.substring(remainingValue.length()-2,remainingValue.length());
        					remainingValue = remainingValue.substring(0, remainingValue.length()-2);
        					
        					//for 24 bit words every fourth byte is a zero pad byte
        					if((family==FamilyDefinitions.Family.PIC24 || family==FamilyDefinitions.Family.DSPIC33 || family==FamilyDefinitions.Family.DSPIC30 ) && (d != 0) && (d % 4 == 3))
        						data[d] = "00";
        				}
        		sqtp.writeBytes(data[d].toUpperCase());
        		
        		go = !go;
        			}
                	{
                		// The checksum covers the data, both address bytes and the length; record
                		// type 00 adds nothing.
                		sqtp.writeBytes(checksum(data,startAddrs,data.length));
                	}
                	sqtp.writeBytes("\n");
                	
            			//increment sequential values by increment values
                	    parameters.seqStartValue=Long.toHexString(toLong(parameters.seqStartValue, 16)+toLong(parameters.increment, 16));
                	    //pad the sequential value to the record length
                	    while(parameters.seqStartValue.length()/2 < data.length)
                	    	parameters.seqStartValue = "00".concat(parameters.seqStartValue);
                	    
                	    // remainingValue is rebuilt from the new value at the top of the next
                	    // part. A value too large for toLong reads as 0, so the next value is then
                	    // just the increment.
                	    remainingValue = dataDummy.concat(parameters.seqStartValue);
                }
               else if(parameters.random)
                    {
                 //generating random values for length of no of bytes
		                    byte[] randArray = new byte[(int)toLong(noOfbytes, 16)];;
		        			// Draws from the generator chosen above, so it is seeded when
		        			// pseudoRandom is also set. This branch wins when both flags are true.
		        			s.nextBytes(randArray);
		        			String e;
		        			String[] data= new String[randArray.length];
		        			
		        			for(int d =0; d<randArray.length; d++)
		        				{
		        					// toHexString gives eight digits for a negative byte (-100
		        					// gives ffffff9c), and the cut writes 9C. The raw text kept in
		        					// data still gives the same low byte in the checksum.
		        					e=(Integer.toHexString(randArray[d]));
		        					data[d] = e;
		        					e = "0000" + e;
		        					e=e.substring(e.length()-2,e.length());
		        					e=e.toUpperCase();
		        					
		        					//retlw high byte on every odd byte
        				  			if(parameters.retlw && (family==FamilyDefinitions.Family.PIC18 || family == FamilyDefinitions.Family.Midrange || family == FamilyDefinitions.Family.Baseline)&&(d%2==1))
                    				{
                    					String retlw = "00" + Long.toHexString(deviceInfo.gethighByte()).toUpperCase();
                    		    		e = retlw.substring(retlw.length()-2,retlw.length());	
                    		    		data[d] = e;
                    				}
		        					sqtp.writeBytes(e);
		        				}
		        			sqtp.writeBytes(checksum(data,startAddrs,data.length));
		        			sqtp.writeBytes("\n");
                    }
              else if(parameters.pseudoRandom)
                    {
                 //generating pseudo random values for length of no of bytes
		                    byte[] randArray = new byte[(int)toLong(noOfbytes, 16)];
		                    // Same byte path as the random branch, reached only when random is
		                    // false. Equal seeds and equal settings give equal data.
		                    s.nextBytes(randArray);		        			
		                    
		                    String e;
		        			String[] data= new String[randArray.length];
		        			for(int d=0;d<randArray.length;d++)
		        				{
		        					e=(Integer.toHexString(randArray[d]));
		        					data[d] = e;
		        					e = "0000" + e;
		        					e=e.substring(e.length()-2,e.length());
		        					e=e.toUpperCase();
		        					
		        					//retlw high byte on every odd byte
          				  			if(parameters.retlw && (family==FamilyDefinitions.Family.PIC18 || family == FamilyDefinitions.Family.Midrange || family == FamilyDefinitions.Family.Baseline)&&(d%2==1))
                      				{
                    					String retlw = "00" + Long.toHexString(deviceInfo.gethighByte()).toUpperCase();
                      		    		e = retlw.substring(retlw.length()-2,retlw.length());	
                      		    		data[d] = e;
                      				}
		        					sqtp.writeBytes(e);
		        				}
		        			sqtp.writeBytes(checksum(data,startAddrs,data.length));
		        			sqtp.writeBytes("\n");
                    }
            }
        
            putStringinFile(":00000001FF");

            sqtp.close();
      return true;
    }
    
    /**
     * Extended linear address record carrying the digits of startAddrs above the low four; e.g.
     * 12000 gives :020000040001F9.
     */
    private void write04Record(String startAddrs) throws IOException
    {
    	
		putStartCode();
		sqtp.write("02000004".getBytes());
		if ( startAddrs.length() < 4 ) 
			startAddrs = "0000" + startAddrs;
		
		String upperAddress = startAddrs.substring(0,startAddrs.length()-4);
		//pad the upper address to 4 hex digits
		if(upperAddress.getBytes().length < 4)
		{
			String tem;
			tem="0000";
			upperAddress = tem.concat(upperAddress);
			upperAddress = upperAddress.substring(upperAddress.length()-4,upperAddress.length());
		}
		sqtp.write(upperAddress.getBytes());
		
		// write check sum for this record
		sqtp.writeBytes(write04Checksum(upperAddress));
		sqtp.readLine();
		sqtp.writeBytes("\n");
    }
    /**
     * Parses s after trimming it and dropping a 0x prefix. Empty, unparsable or out-of-range text
     * gives 0 instead of an exception; e.g. ' 0x1F ' in radix 16 gives 31.
     */
    public long toLong(String s, int radix) {
		long v = 0;

		s = s.trim().toLowerCase();

		try {
			if (s.length() == 0)
				v = 0L;
			else {
				if (s.startsWith("0x") || s.startsWith("0X"))
					s = s.substring(2);
				v = Long.parseLong(s, radix);
			}
		} catch (NumberFormatException ex) {
			v = 0L;
		}

		return ( v );
	}
    
    private void putStartCode() throws IOException{
    	sqtp.write(":".getBytes());
    }
    private void putStringinFile(String value) throws IOException{
    	sqtp.write(value.getBytes());
    }
    
 
    /**
     * Sums the data bytes, the two address bytes from the first four digits of startAddrs and the
     * length i. Returns the two's complement of the sum's low byte as two hex digits.
     */
    private String checksum(String[] data,String startAddrs,int i)
    {
    	String ret="00";
    	long total=0;
    	int ss=0;
        for(ss=0;ss< data.length;ss++)
        {
	       total += Long.parseLong(data[ss],16);
        }
        total +=Long.parseLong(startAddrs.substring(0,2),16);
        total +=Long.parseLong(startAddrs.substring(2,4),16);
        total += i;
    	
        //to find 2s complement
    	String bin = Long.toBinaryString(total);
    	if(bin.length()<8)
    	{
    		int req=8-bin.length();
    		for (int r = 0;r < req; r++)
    			bin = "0".concat(bin);
    	}
    	// Padding to eight bits, then inverting each bit and adding one, gives 2^n minus total.
    	// Its last two hex digits are minus total mod 256, so 500 gives 0C and 5 gives FB.
    	bin = bin.replace('1', 'I');
        bin = bin.replace('0', '1');
        bin = bin.replace('I', '0');

    	total = Long.parseLong (bin, 2);
    	total++;
    	ret="00"+Long.toHexString(total).toUpperCase();
    	ret = ret.substring(ret.length()-2,ret.length());
    	return ret;
    }
    
    /**
     * Same complement as checksum; upperAddress must hold four hex digits, and e.g. 0001 gives F9.
     */
    private String write04Checksum(String upperAddress)
    {
    	String ret="00";
    	long total=0;
    	// for which check sum is done 2(bc)+00(addr1)+00(addr2)+04(record type)+(upper address bytes)
        total +=Long.parseLong(upperAddress.substring(0,2),16);
        total +=Long.parseLong(upperAddress.substring(2,4),16);
        total += 6;
    	
        //to find 2s complement
    	String bin = Long.toBinaryString(total);
    	if(bin.length()<8)
    	{
    		int req=8-bin.length();
    		for (int r = 0;r < req; r++)
    			bin = "0".concat(bin);
    	}
    	bin = bin.replace('1', 'I');
        bin = bin.replace('0', '1');
        bin = bin.replace('I', '0');

    	total = Long.parseLong (bin, 2);
    	total++;
    	ret="00"+Long.toHexString(total).toUpperCase();
    	ret = ret.substring(ret.length()-2,ret.length());
    	return ret;
    }
  
/**
 * The first true of programMem, AuxMemory and idMemory picks the memory area, otherwise EE is
 * used. The first true of sequential, random and pseudoRandom picks the data mode. Hex strings
 * pass through toLong, so empty ones read as 0.
 */
public class sqtpParameters 
    {
    	
    boolean programMem=false;
 	boolean AuxMemory=false;
    boolean eeMemory=false;
    boolean idMemory=false;
    boolean retlw=false;
    String seqStartAddrs="";
    boolean random=true;
    boolean pseudoRandom=false;
    boolean sequential=false;
    String seedValue="";
    String seqStartValue="";
    String increment="";
    String startAddrs="";
    int noOfBytes=1;
    int noOfParts=0;
    boolean psvFormat = false;

    sqtpParameters() {}
    }


}
