package com.microchip.mplab.open.util.circularfilebuffer;

import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map;

//*****************************************************************************
//* \file CircularFileBuffer.java
//*
//* main class
//*
//* \mainpage
//*
//* The class allows for circular binary file access for creation of large scrolling
//* data files with the ability to access the data files as though it was a continuous
//* linear feed.
//*
//* Methods exist to perform read,write operations
//*
//* The index to file position information may be stored to a separate index file
//* allowing for persistent files to be referenced after a closure. The index file
//* records whether the file has wrapped, the position in the file that marks the
//* beginning of linear access, the record type, the record size and the extended
//* record info.
//*
//*  - the file index is zero based and positive to the end-of-range specified
//*
//* This is the main utility functions for the CircularFileBuffer.
//******************************************************************************
public class CircularFileBuffer {

	//*************************************************************************************
	//** defn to support positional access
	//*************************************************************************************
	public static final int	CFB_READ	= 0x0;
	public static final int	CFB_WRITE	= 0x1;

	//*************************************************************************************
	//** return codes from operations
	//*************************************************************************************
	public static final int		CFB_NO_ERROR         = 0;
	/**
	 * Error codes are all negative, so callers can tell them apart from byte or record counts,
	 * which are zero or more.
	 */
	public static final int		CFB_ALREADY_OPEN     = -(100 + 1);
	public static final int		CFB_OPEN_ERROR       = -(100 + 2);
	public static final int		CFB_INVALID_PARAMETER= -(100 + 3);
	public static final int		CFB_NO_FILENAME      = -(100 + 4);
	public static final int		CFB_NOT_OPEN         = -(100 + 5);
	public static final int		CFB_CLOSE_ERROR      = -(100 + 6);
	public static final int		CFB_WRITE_ERROR      = -(100 + 7);
	public static final int		CFB_READ_ERROR       = -(100 + 8);
	public static final int		CFB_ACCESS_ERROR     = -(100 + 9);
	public static final int		CFB_OUT_OF_BOUNDS    = -(100 + 10);
	public static final int		CFB_NOT_IMPLEMENTED  = -(100 + 11);
	public static final int		CFB_OPEN_INDEX_ERROR  = -(100 + 12);
	public static final int		CFB_CLOSE_INDEX_ERROR  = -(100 + 13);
	public static final int		CFB_FILE_MUST_BE_CLOSED  = -(100 + 14);
	public static final int		CFB_PATTERN_NOT_FOUND  = -(100 + 15);
	public static final int		CFB_PATTERN_EMPTY  = -(100 + 16);


	//***************************************************************
	// bit definitions for the option
	//***************************************************************
	public static final int		CFB_OPTION_PERSIST_FILE_INDEX     = 0x0001;
	public static final int		CFB_OPTION_AUTO_ADJUST_FILE_INDEX = 0x0002;
	
	//********************************
	// mask for indicating incorporating 16bit records
	//********************************
	public static final int       CFB_RECORD_TYPE_LO_MASK = 0x0000FFFF;
	/**
	 * The high and low halves of the record type are kept as separate 16-bit fields.
	 */
	public static final int       CFB_RECORD_TYPE_HI_MASK = 0xFFFF0000;
	//********************************
	// common types
	//********************************
	public static final int       CFB_RECORD_TYPE_DEFAULT      = 0x00000000;
	public static final int       CFB_RECORD_TYPE_RAW_LONG     = 0x00000001;
	public static final int       CFB_RECORD_TYPE_RAW_INT      = 0x00000002;
	public static final int       CFB_RECORD_TYPE_RAW_BYTE     = 0x00000003;
	public static final int       CFB_RECORD_TYPE_OBJECT       = 0x00000004;

	//********************************
	// types private
	//********************************
	private RandomAccessFile	cFile  = null;
	private String	 		    cFileName;
	private String              cIndexFileName;
	private long				cMaxFileSize;
	private long				cWorkingFileSize;
	private int					cSelect;

	private long				cNextWriteAccess;

	private int                 cOptions;

	private boolean             cFileWrapped;


	private int                 cRecordType;
	private int                 cRecordSize;
	private long                cExtendedRecordInfo;

	private boolean             cIsBuffered;
	private int                 cMaxBufferSize;
	private int                 cBufferCount;
	private byte[]              cBuffer;

	private int                 cLastOpenAccess;
	private boolean             cLastOpenReset;
	private int                 cLastOpenOptions;




	//****************************************************************************
	// resolution equality for additional search pattern - usable only on files open for read
	// set to Integer types only - main loop increments the search match to the offset entity
	//****************************************************************************
	protected long				cMatchPatternOffset;
	protected int           cMatchPatternLength;
	protected Map<Integer,Integer>           cMatchPattern;
	
	//****************************************************************************
	// constructor
	//		take file pathandname
	// -uses default max file size
	// -
	//****************************************************************************
	public CircularFileBuffer( String filePathAndName){

		cFileName=filePathAndName.substring(0);
		
		cIndexFileName=filePathAndName.substring(0)+".inx";
		cMaxFileSize=1048576;
		cWorkingFileSize=1048576;
		cNextWriteAccess=0;
		cRecordSize=1;
		cFileWrapped=false;
		cOptions=0;
		
		cRecordType=0;
		// -1 is the default extended info until it is set or loaded from an index.
		cExtendedRecordInfo=-1;

		cIsBuffered=false;
		cMaxBufferSize=1048576;
		cBufferCount=0;
		cBuffer=null;

		cLastOpenAccess=CFB_NOT_OPEN;
		cLastOpenReset=false;
		cLastOpenOptions=0;
		
		
		//****************************************************************************
		// operate on the search pattern as an option -
		//****************************************************************************
	
		cMatchPatternOffset=0;
		cMatchPatternLength=0;
		cMatchPattern=null;

		
	}

	//****************************************************************************
	//
	//****************************************************************************
	public CircularFileBuffer( String filePathAndName, long maxFileSize){

		this(filePathAndName);
		
		cMaxFileSize=maxFileSize;
		cWorkingFileSize=maxFileSize;
		
	}

	//****************************************************************************
	//
	//****************************************************************************
	public CircularFileBuffer( String filePathAndName,long maxFileSize,int recordSize){

		this(filePathAndName);

		cMaxFileSize=maxFileSize;

		if(recordSize<=cMaxFileSize) {
			cRecordSize=recordSize;
		}

		// The working size is rounded down to a whole number of records, so a wrap never splits a
		// record. For example, a max size of 1000 with 64-byte records gives 1000 - (1000 % 64) =
		// 960, which holds 15 records.
		cWorkingFileSize=cMaxFileSize-(cMaxFileSize % (long)cRecordSize);

	}
	//****************************************************************************
	//
	//****************************************************************************
	public int setFileName(String filePathAndName){
		if(cFile != null) {
			return(CFB_ALREADY_OPEN);
		} else {
			cFileName=filePathAndName.substring(0);
			
			cIndexFileName=filePathAndName.substring(0)+".inx";
			return(CFB_NO_ERROR);
		}
	}

	//****************************************************************************
	//
	//****************************************************************************
	public int setMaxFileSize(long sz){
		if(cFile != null) {
			return(CFB_ALREADY_OPEN);
		} else {
			// When buffering is on, the file must be at least as large as the buffer.
			if(cIsBuffered && sz<cMaxBufferSize) {
				return(CFB_INVALID_PARAMETER);
			}
			cMaxFileSize=sz;

			cWorkingFileSize=cMaxFileSize-(cMaxFileSize % cRecordSize);
			
			return(CFB_NO_ERROR);
		}
	}

	//****************************************************************************
	//
	//****************************************************************************
	public int setRecordSize(int sz){
		if(cFile != null) {
			return(CFB_ALREADY_OPEN);
		} else {
			if(sz>cMaxFileSize) {
				return(CFB_INVALID_PARAMETER);
			}

			cRecordSize=sz;
			cWorkingFileSize=cMaxFileSize-(cMaxFileSize % cRecordSize);
			return(CFB_NO_ERROR);
		}
	}
	//****************************************************************************
	//
	//****************************************************************************
	public int setBufferedWrite(boolean yn, int sz){
		return(CFB_NOT_IMPLEMENTED);
	}
	//****************************************************************************
	//
	// return previous record type
	//****************************************************************************
	public int setRecordType(int tp){
		int r;
		r=cRecordType;
		cRecordType=tp;

		return(r);

	}

	//****************************************************************************
	//
	// return previous record extended 64bit info
	//****************************************************************************
	public long setExtendedRecordInfo(long ext){
		long r;

		r=cExtendedRecordInfo;
		cExtendedRecordInfo=ext;

		return(r);
	}

	//****************************************************************************
	//
	//****************************************************************************
	public int open(int sel, boolean cl,int opts){
		int rc;

		if(cFile != null) {
			return(CFB_ALREADY_OPEN);
		}
		rc = CFB_NO_ERROR;

		// These fields record the arguments of the latest open call even when that open fails.
		cLastOpenAccess = sel;
		cLastOpenReset = cl;
		cLastOpenOptions = opts;

		cOptions=opts;

		try {
			cSelect = sel;
			if(sel == CFB_WRITE) {

				cFile=new RandomAccessFile(cFileName,"rw");
				// if the reset file option is passed
				if(cl) {
					cFile.setLength(0);// clear the file
					cNextWriteAccess=0;
					cFileWrapped = false;
				} else {
					try {
						RandomAccessFile fa;
						fa=new RandomAccessFile(cIndexFileName,"r");
						fa.seek(0);
						cFileWrapped=fa.readBoolean();
						cNextWriteAccess=fa.readLong();

						// The trailing fields each have their own try block, so a shorter index
						// holding only the wrapped flag and position still loads. Any field that
						// is missing keeps its current value.
						try {
						cRecordType=fa.readInt();
						} catch (Exception e ) {
						};

						try {
							cRecordSize=fa.readInt();
						} catch (Exception e ) {
						};

						try {
							cExtendedRecordInfo=fa.readLong();
						} catch (Exception e ) {
						};						
						fa.close();
					} catch (Exception e) {
						cFile.setLength(0);// clear the file
						cNextWriteAccess=0;
						cFileWrapped=false;
					}
					
					// support reset if the length is zero or shorter than the index position
					if ((cOptions & CFB_OPTION_AUTO_ADJUST_FILE_INDEX) != 0){
						long cLen;
						cLen=cFile.length();
						if(cLen==0 || cLen< cNextWriteAccess){
							cNextWriteAccess=cLen;	
							cFileWrapped=false;
						}
						
					}
					
					// Appending resumes at the restored position, which overwrites the oldest data
					// once the file has wrapped.
					cFile.seek(cNextWriteAccess);

				}
				if(cIsBuffered) {
					cBufferCount=0;
					cBuffer=new byte[cMaxBufferSize];
				}

			} else {
				cFile=new RandomAccessFile(cFileName,"r");

				// In read mode the index is read only with the persist option. Without it, the
				// file is read as unwrapped from position 0, and read() allows only indexes below
				// cNextWriteAccess.
				if ((cOptions & CFB_OPTION_PERSIST_FILE_INDEX) != 0){
					try {
						RandomAccessFile fa;
						fa=new RandomAccessFile(cIndexFileName,"r");
						fa.seek(0);
						cFileWrapped=fa.readBoolean();
						cNextWriteAccess=fa.readLong();
						
						try {
							cRecordType=fa.readInt();
							} catch (Exception e ) {
							};

						try {
								cRecordSize=fa.readInt();
							} catch (Exception e ) {
							};

						try {
								cExtendedRecordInfo=fa.readLong();
							} catch (Exception e ) {
						};						

						fa.close();
					} catch (Exception e) {
						// index file error
						rc=CFB_OPEN_INDEX_ERROR;
					}
				}

				// for an all completed wrapped file do this
				long startIndex = 0;
				
				// The physical start is the stored position only for a wrapped file whose index was
				// persisted. Otherwise it is 0. The logical start passed to read() is always 0.
				if(cFileWrapped && (cOptions & CFB_OPTION_PERSIST_FILE_INDEX) != 0){
					cFile.seek(cNextWriteAccess);

				} else {
					cFile.seek(0);// start of working file to check for open pattern

				}

				// check if search pattern is defined, otherwise bypass the following and leave offset as 0
				if(cMatchPattern != null){
					int reslen;
					byte temp[]=new byte[cMatchPatternLength];
					boolean fpnf=true;

					// parse the file
					long offset=0;

					do
					{
						// The candidate window is read through read(), so startIndex is a logical
						// offset and wrapped data is searched in linear order.
						reslen=read(temp,0,startIndex,cMatchPatternLength);
						if(reslen>0)
						{

							// assume a find
							boolean fd=true;

							// check all values...
							Iterator<Integer> keySetIterator=cMatchPattern.keySet().iterator();
							while(keySetIterator.hasNext()){
							    Integer key = keySetIterator.next();
							    // Pattern keys are byte offsets within the window, and values are
							    // compared with signed bytes. A value must lie in -128..127 to
							    // match, so byte 0xFF matches -1.
							    if(temp[key]!=cMatchPattern.get(key)) {
							    	fd=false;
							    	break;
							    }

							}

							if(fd) {
								fpnf=false; // found
							} else {
								startIndex++;// advance until a find or the end of file is reached 
								offset++;	
							}
						}
					}
					while(reslen>0 && fpnf);

					// When no match is found, the data file is closed and isOpen() returns false.
					if(reslen<0)
					{
						cFile.close();
						cFile=null;
						rc=CFB_PATTERN_NOT_FOUND;
					} else {
						//	 search was successful, set the offset...
						cMatchPatternOffset=offset;
					}


				}	
				
			}
		} catch (Exception e)  {
			rc=CFB_OPEN_ERROR;
		}
		return(rc);
	}
	//****************************************************************************
	//
	//****************************************************************************
	public int close(){
		int rc;

		if(cFile==null) {
			rc=CFB_NOT_OPEN;
		} else {
			rc=CFB_NO_ERROR;
			try {
				if(cIsBuffered && cSelect==CFB_WRITE && cBufferCount>0) {
					// flush the buffer
					writeToFile(cBuffer,0,cBufferCount);
					cBufferCount=0;
					cBuffer=null;
				}
				cFile.close();
				cFile=null;

				// The index is written only for write sessions opened with
				// CFB_OPTION_PERSIST_FILE_INDEX. It is written after the data file is closed, and
				// a failure here gives CFB_CLOSE_INDEX_ERROR even though the data is already
				// closed.
				if(cSelect==CFB_WRITE && (cOptions & CFB_OPTION_PERSIST_FILE_INDEX) != 0){
					// Before the index is saved, the write position is moved down to a record
					// boundary. For example, a position of 130 with 64-byte records is stored as
					// 128.
					long b=cNextWriteAccess % cRecordSize;
					if(b!=0) {
						// align the next write position down to a record boundary
						cNextWriteAccess-=b;
					}
					
					// write the index file data to reference the end of a buffer or wrapped file							
					try {						
						// The index file layout is boolean wrapped, long position, int record
						// type, int record size and long extended info, 25 bytes in all. Open
						// reads the fields back in this same order, so the two must change
						// together.
						RandomAccessFile fa;
						fa=new RandomAccessFile(cIndexFileName,"rw");
						fa.setLength(0);// clear the file

						fa.writeBoolean(cFileWrapped);
						fa.writeLong(cNextWriteAccess);
						fa.writeInt(cRecordType);
						fa.writeInt(cRecordSize);
						fa.writeLong(cExtendedRecordInfo);
						
						fa.close();
					} catch (Exception e){
						// index file error
						rc=CFB_CLOSE_INDEX_ERROR;
					}
				}
			} catch (Exception e) {				
				rc=CFB_CLOSE_ERROR;
			}
		}
		return(rc);
	}
	//****************************************************************************
	//
	//****************************************************************************
	public boolean isOpen(){
		if(cFile!=null) {
			return(true);
		} else {
			return(false);
		}

	}
	
	//****************************************************************************
    //  Method to get Type of the last opened access
	//
	//****************************************************************************
    public int getLastOpenAccess(){
        return this.cLastOpenAccess;
    }

		//****************************************************************************
	// Method to get Type of the last opened reset parameter
	//     NOT reliable to determine if file is open for reset at time of method call (may have previously
	//     \ had access but not been reopened in the interface with the interrupted session?
	//     -unwind gotcha for user and developer
	//     \ currently returns the state of how was last opened-- only!
	//****************************************************************************
    public boolean getLastOpenReset(){
        return this.cLastOpenReset;
    }
    
    		//****************************************************************************
	// Method to get the options of the last open
	//     \ currently returns the state of how was last opened-- only!
	//****************************************************************************
    public int getLastOpenOptions(){
        return this.cLastOpenOptions;
    }

	
	//****************************************************************************
	//
	//****************************************************************************
	public long getStartIndex() {
		return(cNextWriteAccess);
		
	}


	
	
	//****************************************************************************
	//
	//****************************************************************************
	public long getSize() {
		long result;

		if(cFile==null) {
			result=CFB_NOT_OPEN;
		} else {
			try {
				result=cFile.length();
			} catch (Exception e) {
				result=CFB_ACCESS_ERROR;
			}
		}
		return(result);
	}
	//****************************************************************************
	//
	//****************************************************************************
	public int getRecordSize() {
		return(cRecordSize);
	}
	//****************************************************************************
	//
	//****************************************************************************
	public long getRecordCount() {
		long result;


		result=getSize();
		if(result>=0) {
			// This counts whole records in the physical length, whether or not the file has
			// wrapped.
			result=getSize()/(long)cRecordSize;
		}
		return(result);
	}
	//****************************************************************************
	//
	//****************************************************************************
	public int getRecordType() {		
		return(cRecordType);
	}
	//****************************************************************************
	//
	//****************************************************************************
	public long getExtendedRecordInfo() {		
		return(cExtendedRecordInfo);
	}
	//****************************************************************************
	//
	//****************************************************************************
	public long getActiveRecordCount() {
		long result;

		result=getSize();
		if(result>=0) {
			if(cFileWrapped) {
				result=getSize()/(long)cRecordSize;
			} else {
				// Before a wrap, only the bytes below the write position are valid data.
				result=cNextWriteAccess/(long)cRecordSize;
			}
		}
		return(result);		
	}
	//****************************************************************************
	//      define a pattern to search for the positioning for a read start point.
	//      \ should only be used on an open for read operation.
	//      * return CFB_NO_ERROR if set, CFB_FILE_MUST_BE_CLOSED if the file is open
	//      * or CFB_PATTERN_EMPTY if the pattern is empty
	//****************************************************************************
	public int setMatchPatternOnOpenForRead(Map<Integer,Integer> pattern) {
		
		int result= CFB_NO_ERROR;
		
		if(cFile!=null) {
			result = CFB_FILE_MUST_BE_CLOSED;
		} else {												
			// use the passed pattern
			cMatchPattern = pattern;
			cMatchPatternLength=0;
			cMatchPatternOffset = 0;			
			if(cMatchPattern!=null) {
				if(cMatchPattern.isEmpty()) {
					// nullify
					cMatchPattern=null;
					result = CFB_PATTERN_EMPTY;
				} else {
					
					Iterator<Integer> keySetIterator=cMatchPattern.keySet().iterator();
					while(keySetIterator.hasNext()){
					    Integer key = keySetIterator.next();
					    if(key>cMatchPatternLength) {
					    	cMatchPatternLength=key;
					    }
					}			
					// The pattern length is the largest key plus one. For example, keys {0, 3}
					// give a 4-byte window. Keys must be non-negative for the window indexing to
					// stay in range.
					cMatchPatternLength++;	
 
				}
			}				
		}
		return(result);
	}

    //****************************************************************************
    //
    //****************************************************************************
    public Map<Integer,Integer> getMatchPatternOnOpenForRead(){
        return this.cMatchPattern;

    }

	//****************************************************************************
	//
	//****************************************************************************
	public int write(byte srcData[],int srcStart,int count) {
		int result;

		if((cFile!=null)&&(cSelect==  CFB_WRITE)) {
			try {
				if(cIsBuffered) {
					// A write that would overflow the buffer first flushes what is buffered, then
					// goes straight to the file instead of being buffered.
					if((cBufferCount + count) > cMaxBufferSize) {
						// buffer will overflow
						// flush the buffer
						if(cBufferCount > 0) {
							writeToFile(cBuffer,0,cBufferCount);
							cBufferCount=0;
						}

						result=writeToFile(srcData,srcStart,count);
					} else {
						System.arraycopy(srcData,srcStart,cBuffer,cBufferCount,count);
						cBufferCount+=count;
						result=count;
					}
				} else {
					result=writeToFile(srcData,srcStart,count);
				}
			} catch(Exception e) {
				result=CFB_WRITE_ERROR;
			}
		} else {
			result=CFB_NOT_OPEN;
		}
		return(result);
	}

	//****************************************************************************
	//
	//****************************************************************************
	public int writeRecord(byte srcData[],int srcStart,int recordCount) {
		int result;

		if((cFile!=null)&&(cSelect==  CFB_WRITE)) {
			// The record count is turned into bytes, and the bytes written are turned back into
			// whole records by integer division.
			result=write(srcData,srcStart,recordCount*cRecordSize);
			if(result>=0) {
				result=result/cRecordSize;
			}
		} else {
			result=CFB_NOT_OPEN;
		}
		return(result);
	}

	//****************************************************************************
	//
	//****************************************************************************
	public int read(byte dstBuf[],int dstStart, long index,int count) {
		int result;
		long nextAccess;
		if((cFile!=null)&&(cSelect==  CFB_READ)) {

			// Index is a logical byte offset and must be below the working size in both modes.
			if(index>=cWorkingFileSize) {
				result=CFB_OUT_OF_BOUNDS;
			} else if(cFileWrapped) {
				// % read from the cNextWriteAccess location to access linear file

				// check for over maximum file count
				if((index+count)>cWorkingFileSize) {
					// A wrapped file never holds more than the working size, so the request is
					// clipped to the logical end.
					count=(int)(cWorkingFileSize-index); // truncate request
				}

				// adjust index for physical location
				nextAccess=(cNextWriteAccess+index);

				if(nextAccess>cWorkingFileSize) {
					nextAccess=(cNextWriteAccess+index)-cWorkingFileSize;
				} else {
					nextAccess=cNextWriteAccess+index;
				}
				// adjust index for physical location
				try {
					cFile.seek(nextAccess);
					// A read that runs past the working size is split into a tail part and a part
					// read from position 0. For example, reading 100 bytes at 900 of 960 gives 60
					// bytes, then 40 bytes from the start.
					if((nextAccess+count)>cWorkingFileSize) {
						int n=(int)(cWorkingFileSize-nextAccess);
						cFile.read(dstBuf,dstStart,n);
						cFile.seek(0);
						cFile.read(dstBuf,dstStart+n,count-n);
					} else {
						cFile.read(dstBuf,dstStart,count);
					}
					result=count;

				} catch (Exception e) {
					result=CFB_READ_ERROR;
				}
			} else {
				try {
					// An unwrapped file holds valid data only below the write position, so indexes
					// at or past it are out of bounds.
					if(index<cNextWriteAccess) {
						cFile.seek(index);
						// The count is clipped to the physical length, so the result may be
						// shorter than requested.
						if((index+count)>getSize()) {
							count=(int)(getSize()-index);
						}
						cFile.read(dstBuf,dstStart,count);
						result=count;
					} else {
						result=CFB_OUT_OF_BOUNDS;
					}

				} catch(Exception e) {
					result=CFB_READ_ERROR;
				}
			}

		} else {
			result=CFB_NOT_OPEN;
		}
		return(result);
	}

	//****************************************************************************
	//
	//****************************************************************************
	public int readRecord(byte dstBuf[],int dstStart, long recordIndex,int recordCount) {
		int result;

		if((cFile!=null)&&(cSelect==  CFB_READ)) {
			// Record indexes are scaled to bytes and moved by the pattern offset found at open.
			result=read(dstBuf,dstStart,recordIndex*cRecordSize+cMatchPatternOffset,recordCount*cRecordSize);
			if(result>=0) {
				result=result/cRecordSize;
			}
		} else {
			result=CFB_NOT_OPEN;
		}
		return(result);
	}

	//****************************************************************************
	//
	//****************************************************************************
	public int reset() {
		int result;

		if((cFile==null)||(cSelect!=  CFB_WRITE)) {
			result=CFB_NOT_OPEN;
		} else {
			// Reset closes the file, which saves the index if it persists, and then reopens it
			// truncated with the same options.
			close();
			result=open(CFB_WRITE,true,cOptions);
		}
		return(result);
	}	
	//****************************************************************************
	//
	//****************************************************************************
	public int clear() {
		int result;

		if((cFile!=null)) {
			result=CFB_FILE_MUST_BE_CLOSED;
		} else {
			// open for write with reset using the current options, then close
			result=open(CFB_WRITE,true,cOptions);
			close();	
		}
		return(result);
	}
  //****************************************************************************
  //  Search in the srcData for segment of data that matches the pattern.
  //  \ The search is successful if all bytes in the srcData align with the pattern using
  //     \ the offset index defined by the pattern values
  //  \ A integer value of the first match to occure is returned or a negative error codes 
  //    \ on failure to find a pattern over the length of the srcData
  //  return CFB_PATTERN_EMPTY if the search pattern is not defined (null or an empty list)
	//****************************************************************************
	public static long FindMatchPatternInBuffer(byte srcData[],int srcIndex, Map<Integer,Integer> matchPattern) {
		int matchPatternLength;
		matchPatternLength=0;
		
		if(matchPattern == null) {
			return(CFB_PATTERN_EMPTY);
		}
		if(matchPattern.isEmpty()) {
			return(CFB_PATTERN_EMPTY);
		} else {
			
			Iterator<Integer> keySetIterator=matchPattern.keySet().iterator();
			while(keySetIterator.hasNext()){
			    Integer key = keySetIterator.next();
			    if(key>matchPatternLength) {
			    	matchPatternLength=key;
			    }
			}	
			

		// search sequentially through the buffer from index position until the end of the buffer is hit or the pattern is found
		
			boolean fpnf=true;

		// A match is tried only while the highest key offset is still inside srcData. The method
		// returns the start index of the first match, or CFB_PATTERN_NOT_FOUND.
		while((srcIndex+matchPatternLength<srcData.length)&&fpnf)
		{
			// assume a find
			boolean fd=true;

			// check all values...
			Iterator<Integer> keySetIterator2=matchPattern.keySet().iterator();
			while(keySetIterator2.hasNext()){
			    Integer key = keySetIterator2.next();				    
			    if(srcData[srcIndex+key]!=matchPattern.get(key)) {
			    	fd=false;
			    	break;
			    }

			}

			if(fd) {
				fpnf=false; // found
			} else {
				srcIndex++;// advance until a find or the end of file is reached 
			}
		}

		if(fpnf)
		{
			srcIndex=CFB_PATTERN_NOT_FOUND;
		}
		}
			
		return srcIndex;
	}

	//****************************************************************************
	//
	//****************************************************************************
	private int writeToFile(byte srcData[],int start,int count) {


		int n;
		int result=0; // number of bytes written...

		try {
		// A write that would pass the working size is split. The part that fits goes at the end,
		// then writing continues from position 0 and the file is marked wrapped. For example, with
		// a working size of 960, a next position of 900 and a count of 100, 60 bytes go at 900, 40
		// bytes go at 0, and the next position becomes 40.
		while((cNextWriteAccess+count)>cWorkingFileSize) {
			// write to end of file
			n=(int)(cWorkingFileSize-cNextWriteAccess);
			cFile.write(srcData,start,n);
			cFile.seek(0);
			count-=n;
			start+=n;
			result+=n;
			// After a wrap, cNextWriteAccess is also the oldest byte still held, which readers use
			// as logical index 0.
			cNextWriteAccess=0;
			cFileWrapped=true;
		} 
		
		if(count>0) {
			cFile.write(srcData,start,count);
			cNextWriteAccess+=count;
			result+=count;
		}
	 	} catch (Exception e) {
	 		result=CFB_WRITE_ERROR;
		}
		return(result);
	}
}
