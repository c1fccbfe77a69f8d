package com.microchip.mplab.mdbcore.common.streamingdata;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceEntryObjectType;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceFileSourceSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceRecordFormat;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceSubselect;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class TraceFileContentAccess
{
	//=================================================================
	// Trace Format stuff
	//=================================================================

	//TraceContentAccess return values
	public static final int TRACE_FILE_CONTENT_ERROR_FILE_IS_EMPTY = -1;
	public static final int TRACE_FILE_CONTENT_ERROR_FILE_NOT_FOUND = -2;
	public static final int TRACE_FILE_CONTENT_ERROR_INVALID_START_INDEX = -3;
	public static final int TRACE_FILE_CONTENT_ERROR_ENTRY_COUNT_OUT_OF_BOUNDS = -4;
	public static final int TRACE_FILE_CONTENT_ERROR_OBJECT_ARRAY_OVERFLOW = -5;

	//TraceContentAccess constants
	public static final int TRACE_FILE_CONTENT_CURRENT_TARGET = 0;
	public static final int TRACE_FILE_CONTENT_CURRENT_PROCESSOR = 1;

	//Real ICE trace defines
    public static final int TRACE_FILE_CONTENT_RI_TYPE_STANDARD             = 0;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_CHAR                 = 2;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_UCHAR                = 12;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_SHORT                = 3;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_USHORT               = 13;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_INT                  = 3;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_UINT                 = 13;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_INT_32               = 4;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_UINT_32              = 14;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_LONG                 = 5;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_ULONG                = 15;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_LONG_32              = 4;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_ULONG_32             = 14;
    public static final int TRACE_FILE_CONTENT_RI_TYPE_LONGLONG             = 23;
    public static final int TRACE_FILE_CONTENT_RI_TYPE_ULONGLONG            = 24;
    public static final int TRACE_FILE_CONTENT_RI_TYPE_FLOAT                = 6;
    public static final int TRACE_FILE_CONTENT_RI_TYPE_DOUBLE_LDOUBLE       = 16;
    public static final int TRACE_FILE_CONTENT_RI_TYPE_FOAT24               = 19;
    public static final int TRACE_FILE_CONTENT_RI_TYPE_PTR                  = 13;
    public static final int TRACE_FILE_CONTENT_RI_TYPE_PTR_32               = 1;

	public static final int TRACE_FILE_CONTENT_RI_TYPE_PC_SAMPLE            = 100;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_FL_PROFILING         = 101;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_ME2_OVERFLOW         = 102;
	public static final int TRACE_FILE_CONTENT_RI_TYPE_ME2_BSR              = 103;

    /**
     * Reads the 25-byte header of the companion "<path>.inx" file. Bytes 21 to 24 give the record
     * format, subtype, type and source. The source, type and format together choose the entry
     * object type and the record length. Any I/O or parse exception returns null, which callers
     * report as TRACE_FILE_CONTENT_ERROR_FILE_NOT_FOUND.
     */
    public static TraceFileFormatInformation getTraceFileFormatInformation(String filePathAndName)
    {
        String inx_file = filePathAndName + ".inx";

        try
        {
            RandomAccessFile raf = new RandomAccessFile(inx_file, "rw");
            byte[] buf = new byte[25];
            raf.read(buf, 0, 25);
            raf.close();
            TraceFileFormatInformation tffi = new TraceFileFormatInformation();
			
			if(tffi != null)
			{
				tffi.cTraceRecordLength = ((long)(buf[13] & 0xFF)) << 24;
                tffi.cTraceRecordLength |= ((long)(buf[14] & 0xFF)) << 16;
                tffi.cTraceRecordLength |= ((long)(buf[15] & 0xFF)) << 8;
                tffi.cTraceRecordLength |= ((long)(buf[16] & 0xFF));

                // Keeps the record length at least 1, because getNumberOfEntries and getEntries
                // divide by it.
                if(tffi.cTraceRecordLength <= 0)
				{
                    tffi.cTraceRecordLength = 1;
				}

                tffi.cTraceSource = eSDTraceFileSourceSelect.getEnum(buf[24] & 0xFF);
                tffi.cTraceType = eSDTraceSelect.getEnum(buf[23] & 0xFF);
                tffi.cTraceSubtype = eSDTraceSubselect.getEnum(buf[22] & 0xFF);
                tffi.cTraceRecordFormat = eSDTraceRecordFormat.getEnum(buf[21] & 0xFF);

				// Every source except the simulator is decoded from the type and format bytes. The
				// simulator branch below fixes both the entry type and the record length.
				if(tffi.cTraceSource != eSDTraceFileSourceSelect.SD_SOURCE_SELECT_SIMULATOR_TRACE)
				{
					if(tffi.cTraceRecordFormat == eSDTraceRecordFormat.SD_TRACE_RECORD_REAL_ICE)
					{
						tffi.cTraceEntryObjectType = eSDTraceEntryObjectType.TFC_TRACE_ENTRY_TYPE_REALICE;
					}
					else if(tffi.cTraceSource == eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_TRACE)
					{
						if(((tffi.cTraceType == eSDTraceSelect.SD_TRACE_SELECT_INSTRUCTION_TRACE) ||
							(tffi.cTraceType == eSDTraceSelect.SD_TRACE_SELECT_USER_INSTRUMENTED_TRACE) ||
							(tffi.cTraceType == eSDTraceSelect.SD_TRACE_SELECT_PC_SAMPLE)) && 
							(tffi.cTraceRecordFormat == eSDTraceRecordFormat.SD_TRACE_RECORD_REAL_ICE))
						{
							tffi.cTraceEntryObjectType = eSDTraceEntryObjectType.TFC_TRACE_ENTRY_TYPE_REALICE;
						}
						else if(tffi.cTraceRecordFormat == eSDTraceRecordFormat.SD_TRACE_RECORD_RAW)
						{
							tffi.cTraceEntryObjectType = eSDTraceEntryObjectType.TFC_TRACE_ENTRY_TYPE_PC;
						}
						else if(tffi.cTraceRecordFormat == eSDTraceRecordFormat.SD_TRACE_RECORD_MAP)
						{
							tffi.cTraceEntryObjectType = eSDTraceEntryObjectType.TFC_TRACE_ENTRY_TYPE_PC_MAP;
						}
						else
						{
							tffi.cTraceEntryObjectType = eSDTraceEntryObjectType.TFC_UNRECOGNIZED_SELECTION;
						}
					}
					else if(tffi.cTraceSource == eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_POWER_MONITOR_TRACE)
					{
						if(tffi.cTraceType == eSDTraceSelect.SD_TRACE_SELECT_POWER_MODULE)
						{
							if(tffi.cTraceRecordFormat == eSDTraceRecordFormat.SD_TRACE_RECORD_RAW)
							{
								tffi.cTraceEntryObjectType = eSDTraceEntryObjectType.TFC_TRACE_ENTRY_TYPE_POWER;
								// A record length of 1 is taken as the 12-byte power record length.
								if(tffi.cTraceRecordLength == 1)
								{
									tffi.cTraceRecordLength = 12;
								}
							}
							else
							{
								tffi.cTraceEntryObjectType = eSDTraceEntryObjectType.TFC_UNRECOGNIZED_SELECTION;
							}
						}
						else
						{
							tffi.cTraceEntryObjectType = eSDTraceEntryObjectType.TFC_UNRECOGNIZED_SELECTION;
						}
					}
					else if(tffi.cTraceSource == eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_JUMP_TRACE)
					{
						if((tffi.cTraceType == eSDTraceSelect.SD_TRACE_SELECT_JUMP_TRACE) && 
							(tffi.cTraceRecordFormat == eSDTraceRecordFormat.SD_TRACE_RECORD_RAW))
						{
							tffi.cTraceEntryObjectType = eSDTraceEntryObjectType.TFC_TRACE_ENTRY_TYPE_REALICE;

							// Jump trace records always use a fixed 13-byte length.
							tffi.cTraceRecordLength = 13;
						}
						else
						{
							tffi.cTraceEntryObjectType = eSDTraceEntryObjectType.TFC_UNRECOGNIZED_SELECTION;
						}
					}
					else
					{
						tffi.cTraceEntryObjectType = eSDTraceEntryObjectType.TFC_UNRECOGNIZED_SELECTION;
					}
    			}
    			else
			    {
                tffi.cTraceEntryObjectType = eSDTraceEntryObjectType.TFC_TRACE_ENTRY_TYPE_SIMULATOR;
                // The simulator decoder in getEntries reads bytes 0 to 41, so this length must
                // stay at 42.
                tffi.cTraceRecordLength = 42;
			    }
			}
            return tffi;
        }
        catch (Exception ex)
        {

            return null;
        }
    }
	
	/**
	 * Returns the number of whole records, or a negative TRACE_FILE_CONTENT_ERROR_* code. For a
	 * wrapped file the count is the trace file length divided by the record length. Otherwise it
	 * is the next write offset divided by the record length. Example: record length 13 and offset
	 * 130 give 10 entries. A partial trailing record is not counted, and the result is cast down
	 * to int.
	 */
	public static int getNumberOfEntries(String file_path)
	{
        int result = TRACE_FILE_CONTENT_ERROR_FILE_NOT_FOUND;

        //Get the trace format info
        TraceFileFormatInformation tffi = getTraceFileFormatInformation(file_path);

        if(tffi == null)
		{
            return result;
		}

        //Get the trace record length
        long rl = tffi.cTraceRecordLength;

        try
        {
            //Generate the inx file name
            String inx_file = file_path + ".inx";
            //Open the inx file
            RandomAccessFile raf = new RandomAccessFile(inx_file, "rw");
            //Get the inx file byte length
            long data_file_byte_length = raf.length();

            //Read the inx file contents into a byte array
            byte[] inx_bytes = new byte[25];
            raf.read(inx_bytes, 0, inx_bytes.length);
            raf.close();
            // A nonzero byte 0 marks the file as wrapped: it is full and writing has continued
            // from its start.
            boolean trace_count_equal_wrap = ((inx_bytes[0]) != 0);

            // Bytes 1 to 8 hold the next write offset as a big-endian 64-bit value.
            long next_write_offset = ((long)(inx_bytes[1] & 0xFF)) << 56;

            next_write_offset |= ((long)(inx_bytes[2] & 0xFF)) << 48;

            next_write_offset |= ((long)(inx_bytes[3] & 0xFF)) << 40;

            next_write_offset |= ((long)(inx_bytes[4] & 0xFF)) << 32;

            next_write_offset |= ((long)(inx_bytes[5] & 0xFF)) << 24;

            next_write_offset |= ((long)(inx_bytes[6] & 0xFF)) << 16;

            next_write_offset |= ((long)(inx_bytes[7] & 0xFF)) << 8;

            next_write_offset |= ((long)(inx_bytes[8] & 0xFF));

            //Open the trace file
            raf = new RandomAccessFile(file_path, "rw");
            //Get the trace file byte length
            data_file_byte_length = raf.length();
            raf.close();

            if(trace_count_equal_wrap)
			{
                // The inx length read earlier is replaced by the trace file length before this
                // division.
                result = (int)(data_file_byte_length / rl);
			}
            else
			{
                result = (int)(next_write_offset / rl);
			}
        }
        catch (Exception ex)
        {
            result = TRACE_FILE_CONTENT_ERROR_FILE_NOT_FOUND;
        }

        return result;
	}
	
	/**
	 * Appends entry_count decoded records, starting at logical index start_index, to
	 * trace_entries. On success it returns the total record count, not the number of records
	 * added. It returns a negative code for a bad index or range. Exceptions after the range
	 * checks are swallowed, so the list may be only partly filled while the count is still
	 * returned.
	 */
	public static int getEntries(String file_path, int start_index, int entry_count, ArrayList<Object> trace_entries)
	{
        long se, en;
        int result = TRACE_FILE_CONTENT_ERROR_FILE_NOT_FOUND;

        //Get the trace format info
        TraceFileFormatInformation tffi = getTraceFileFormatInformation(file_path);

        if(tffi == null)
		{
            return result;
		}

        //Get the trace record length
        long rl = tffi.cTraceRecordLength;

        try
        {
            //Generate the inx file name
            String inx_file = file_path + ".inx";
            //Open the inx file
            RandomAccessFile raf = new RandomAccessFile(inx_file, "rw");
            //Get the inx file byte length
            long data_file_byte_length = raf.length();

            //Read the inx file contents into a byte array
            byte[] inx_bytes = new byte[25];
            raf.read(inx_bytes, 0, inx_bytes.length);
            raf.close();

            boolean trace_count_equal_wrap = ((inx_bytes[0]) != 0);
            long next_write_offset = ((long)(inx_bytes[1] & 0xFF)) << 56;
            next_write_offset |= ((long)(inx_bytes[2] & 0xFF)) << 48;
            next_write_offset |= ((long)(inx_bytes[3] & 0xFF)) << 40;
            next_write_offset |= ((long)(inx_bytes[4] & 0xFF)) << 32;
            next_write_offset |= ((long)(inx_bytes[5] & 0xFF)) << 24;
            next_write_offset |= ((long)(inx_bytes[6] & 0xFF)) << 16;
            next_write_offset |= ((long)(inx_bytes[7] & 0xFF)) << 8;
            next_write_offset |= ((long)(inx_bytes[8] & 0xFF));
			
			// Bytes 9, 10 and 20 each pack two fields in one byte. The high nibble gives the
			// position or order of the tag, data or time stamp, and the low nibble gives its
			// length in bytes.
			int ConfigTagPos = inx_bytes[9] & 0xF0;
			ConfigTagPos = ConfigTagPos >> 4;

			int ConfigTagLength = inx_bytes[9] & 0x0F;
			
			int ConfigDataPos = inx_bytes[10] & 0xF0;
			ConfigDataPos = ConfigDataPos >> 4;

			int ConfigDataLength = inx_bytes[10] & 0x0F;
			
			int ConfigTimeStampPos = inx_bytes[20] & 0xF0;
			ConfigTimeStampPos = ConfigTimeStampPos >> 4;
			
			int ConfigTimeStampLength = inx_bytes[20] & 0x0F;
			
            //Open the trace file
            raf = new RandomAccessFile(file_path, "rw");
            //Get the trace file byte length
            data_file_byte_length = raf.length();
            raf.close();

            if(trace_count_equal_wrap)
			{
                result = (int)(data_file_byte_length / rl);
			}
            else
			{
                result = (int)(next_write_offset / rl);
			}

            // The start index must lie in [0, count). The range start_index + entry_count must not
            // pass the count, so an entry_count of 0 is accepted and adds nothing.
            if((start_index < 0) || (start_index >= result))
			{
                return TRACE_FILE_CONTENT_ERROR_INVALID_START_INDEX;
			}

            if((start_index + entry_count) > result)
			{
                return TRACE_FILE_CONTENT_ERROR_ENTRY_COUNT_OUT_OF_BOUNDS;
			}

            long file_entry_ptr;


            if(!trace_count_equal_wrap)
            {
                // A file that has not wrapped holds records from byte 0, so the logical index maps
                // directly to a byte offset.
                file_entry_ptr = start_index * rl;
            }
            else
			{
				// The file has wrapped: locate the oldest record relative to the write pointer,
				// skipping a partial record left at the end of the file.
                if(data_file_byte_length % rl == 0)
				{
                    file_entry_ptr = next_write_offset;
				}
                else
				{
					
                    // Example: file length 100, record length 12, write offset 30. Then prv = 6, o
                    // = 100 - 6 - 30 = 64 and n = 64 % 12 = 4, so the oldest record starts at byte
                    // 34.
                    long prv = (next_write_offset % rl);
                    long o = (data_file_byte_length - prv) - next_write_offset;
                    long n = o % rl;
                    file_entry_ptr = (next_write_offset + n) % data_file_byte_length;
                }
				
                //Move the read pointer ahead to the first packet to display
                for(en = 0, se = file_entry_ptr; en < start_index; en++)
                {
                      if((se + rl) > (data_file_byte_length))
                      {
                          int acc = 0;
                          int acc_0 = (int)(data_file_byte_length - se);
                          int acc_1 = (int)(rl - acc_0);
                          acc += acc_0;
                          se = acc_1;
                      }
                      else
                      {
                          se += rl;
                          if(se >= data_file_byte_length)
						  {
                              se = 0;
						  }
                      }
                }
                file_entry_ptr = se;
            }
            //Move the trace file pointer to the correct location
            raf = new RandomAccessFile(file_path, "rw");
            raf.seek(file_entry_ptr);

            //Working variables
            byte[] buf = new byte[(int)rl];

            //Read limited number of entries from file
            for(en = 0, se = file_entry_ptr; en < entry_count; en++)
            {
              // This record is split across the end of the file. The tail is read first, then the
              // rest is read from byte 0, and the next record begins just after that rest.
              if((se + rl) > data_file_byte_length)
              {
                  int acc = 0;
                  int acc_0 = (int)(data_file_byte_length - se);
                  int acc_1 = (int)(rl - acc_0);
                  raf.read(buf, acc, acc_0);
                  acc += acc_0;
                  raf.seek(0);
                  raf.read(buf, acc, acc_1);
                  se = acc_1;
              }
              else
              {
                  raf.read(buf, 0, (int)rl);
                  se += rl;
                  // A record that ends exactly at end of file moves the read position back to byte
                  // 0 for the next record.
                  if(se >= data_file_byte_length)
				  {
                      se = 0;
                      raf.seek(0);
				  }
              }

              //File entry acquired - next step depends on what type of trace entry this is
              switch(tffi.cTraceEntryObjectType)
              {
				case TFC_TRACE_ENTRY_TYPE_REALICE:
                    TraceContentRealICETraceBufferEntry riEntry = new TraceContentRealICETraceBufferEntry();
					// REAL ICE layout: the PC is little-endian in bytes 0 to 3, the type is in
					// byte 4 and the payload is in bytes 5 to 12. The record length must be at
					// least 13.
					riEntry.pcAddress = ((long)(buf[3] & 0xFF)) << 24;
					riEntry.pcAddress |= ((long)(buf[2] & 0xFF)) << 16;
					riEntry.pcAddress |= ((long)(buf[1] & 0xFF)) << 8;
					riEntry.pcAddress |= ((long)(buf[0] & 0xFF));
					riEntry.type = buf[4] & 0xFF;
					riEntry.data = new byte[8];
					riEntry.data[0] = buf[5];
					riEntry.data[1] = buf[6];
					riEntry.data[2] = buf[7];
					riEntry.data[3] = buf[8];
					riEntry.data[4] = buf[9];
					riEntry.data[5] = buf[10];
					riEntry.data[6] = buf[11];
					riEntry.data[7] = buf[12];

                    trace_entries.add(riEntry);

					break;
				case TFC_TRACE_ENTRY_TYPE_SIMULATOR:
                    TraceContentSimulatorTraceBufferEntry stbe = new TraceContentSimulatorTraceBufferEntry();
					// Simulator layout: seven little-endian 32-bit fields in bytes 0 to 27 and 28
					// to 31. They are followed by a 64-bit cycle count in bytes 32 to 39 and a
					// 16-bit status in bytes 40 and 41.
					stbe.pmAddress = ((long)(buf[0] & 0xFF));
					stbe.pmAddress |= ((long)(buf[1] & 0xFF)) << 8;
					stbe.pmAddress |= ((long)(buf[2] & 0xFF)) << 16;
					stbe.pmAddress |= ((long)(buf[3] & 0xFF)) << 24;

					stbe.pmData = ((long)(buf[4] & 0xFF));
					stbe.pmData |= ((long)(buf[5] & 0xFF)) << 8;
					stbe.pmData |= ((long)(buf[6] & 0xFF)) << 16;
					stbe.pmData |= ((long)(buf[7] & 0xFF)) << 24;

					stbe.dmSrcAddress = ((long)(buf[8] & 0xFF));
					stbe.dmSrcAddress |= ((long)(buf[9] & 0xFF)) << 8;
					stbe.dmSrcAddress |= ((long)(buf[10] & 0xFF)) << 16;
					stbe.dmSrcAddress |= ((long)(buf[11] & 0xFF)) << 24;

					stbe.dmSrcData = ((long)(buf[12] & 0xFF));
					stbe.dmSrcData |= ((long)(buf[13] & 0xFF)) << 8;
					stbe.dmSrcData |= ((long)(buf[14] & 0xFF)) << 16;
					stbe.dmSrcData |= ((long)(buf[15] & 0xFF)) << 24;

					stbe.dmDstAddress = ((long)(buf[16] & 0xFF));
					stbe.dmDstAddress |= ((long)(buf[17] & 0xFF)) << 8;
					stbe.dmDstAddress |= ((long)(buf[18] & 0xFF)) << 16;
					stbe.dmDstAddress |= ((long)(buf[19] & 0xFF)) << 24;

					stbe.dmDstData = ((long)(buf[20] & 0xFF));
					stbe.dmDstData |= ((long)(buf[21] & 0xFF)) << 8;
					stbe.dmDstData |= ((long)(buf[22] & 0xFF)) << 16;
					stbe.dmDstData |= ((long)(buf[23] & 0xFF)) << 24;

					stbe.dmSrcYAddress = ((long)(buf[24] & 0xFF));
					stbe.dmSrcYAddress |= ((long)(buf[25] & 0xFF)) << 8;
					stbe.dmSrcYAddress |= ((long)(buf[26] & 0xFF)) << 16;
					stbe.dmSrcYAddress |= ((long)(buf[27] & 0xFF)) << 24;

					stbe.dmSrcYData = ((long)(buf[28] & 0xFF));
					stbe.dmSrcYData |= ((long)(buf[29] & 0xFF)) << 8;
					stbe.dmSrcYData |= ((long)(buf[30] & 0xFF)) << 16;
					stbe.dmSrcYData |= ((long)(buf[31] & 0xFF)) << 24;

					stbe.cycleCount = ((long)(buf[32] & 0xFF));
					stbe.cycleCount |= ((long)(buf[33] & 0xFF)) << 8;
					stbe.cycleCount |= ((long)(buf[34] & 0xFF)) << 16;
					stbe.cycleCount |= ((long)(buf[35] & 0xFF)) << 24;
					stbe.cycleCount |= ((long)(buf[36] & 0xFF)) << 32;
					stbe.cycleCount |= ((long)(buf[37] & 0xFF)) << 40;
					stbe.cycleCount |= ((long)(buf[38] & 0xFF)) << 48;
					stbe.cycleCount |= ((long)(buf[39] & 0xFF)) << 56;

                    stbe.status = ((long)(buf[40] & 0xFF));
					stbe.status |= ((long)(buf[41] & 0xFF)) << 8;

                    trace_entries.add(stbe);

					break;
				case TFC_TRACE_ENTRY_TYPE_DATA:

					break;
				case TFC_TRACE_ENTRY_TYPE_PC:
					TraceContentPCEntry pc_entry = new TraceContentPCEntry();

					pc_entry.cPC = getPCDataFromTraceEntry(buf, (int)rl, ConfigTagPos, ConfigTagLength, ConfigDataPos, ConfigDataLength, ConfigTimeStampPos, ConfigTimeStampLength, false);

                    pc_entry.cTimeStamp = getTimeStampFromTraceEntry(buf, (int)rl, ConfigTagPos, ConfigTagLength, ConfigDataPos, ConfigDataLength, ConfigTimeStampPos, ConfigTimeStampLength, false);

					//Add entry to external array
                    trace_entries.add(pc_entry);
					
					break;
				case TFC_TRACE_ENTRY_TYPE_PC_MAP:
                    TraceContentPCMapEntry pc_map_entry = new TraceContentPCMapEntry();

                    long pc = 0;
                    long cnt = 0;

                    // The mapped PC is taken little-endian from the first ConfigDataLength bytes.
                    for(int k = 0; k < ConfigDataLength; k++)
                    {
                        long ac = ((long)(buf[k] & 0xFF)) << (k * 8);
                        pc |= ac;
                    }

                    pc_map_entry.cPC = pc;

                    for(int k = 8; k < (int)rl; k++)
                    {
                        long ac = ((long)(buf[k] & 0xFF)) << (k * 8);
                        cnt |= ac;
                    }
                    pc_map_entry.cCount = cnt;
                    // A PC map record carries no time stamp, so -1 marks the time stamp as
                    // unavailable.
                    pc_map_entry.cTimeStamp = -1;
                    trace_entries.add(pc_map_entry);

					break;
                case TFC_TRACE_ENTRY_TYPE_POWER:
					TraceContentPowerEntry power_entry = new TraceContentPowerEntry();
					// Power records pass power = true. This reserves six bytes for the current and
					// voltage and allows for the 12-byte case that has no PC.
					power_entry.cPC = getPCDataFromTraceEntry(buf, (int)rl, ConfigTagPos, ConfigTagLength, ConfigDataPos, ConfigDataLength, ConfigTimeStampPos, ConfigTimeStampLength, true);

					power_entry.cTimeStamp = getTimeStampFromTraceEntry(buf, (int)rl, ConfigTagPos, ConfigTagLength, ConfigDataPos, ConfigDataLength, ConfigTimeStampPos, ConfigTimeStampLength, true);

					power_entry.cCurrent = getCurrentFromTraceEntry(buf, (int)rl, ConfigTagPos, ConfigTagLength, ConfigDataPos, ConfigDataLength, ConfigTimeStampPos, ConfigTimeStampLength, true);
					
					power_entry.cVoltage = getVoltageFromTraceEntry(buf, (int)rl, ConfigTagPos, ConfigTagLength, ConfigDataPos, ConfigDataLength, ConfigTimeStampPos, ConfigTimeStampLength, true);

					//Add entry to external array
                    trace_entries.add(power_entry);

					break;
				default:
				{
					//Unrecognized entry type, only the record length is passed up
					TraceContentUnrecognizedFormat unrecognized_entry = new TraceContentUnrecognizedFormat();
					unrecognized_entry.cRecordLength = rl;
					
					byte[] temp_arr = new byte[(int)rl];
					System.arraycopy(buf, 0, temp_arr, 0, (int)rl);
					//Add the object
					trace_entries.add(unrecognized_entry);
				}
				break;
                }
            }

            raf.close();
        }
        catch (Exception ex)
        {
        }

        return result;
	}

    /**
     * Converts raw voltage counts by 0.0061 per count. Example: 1000 counts gives 6.1.
     */
    public static double getVoltageFromPowerTraceEntry(TraceContentPowerEntry pwrEntry)
    {
		return ((double)pwrEntry.cVoltage) * 0.0061;
    }

	/**
	 * The processor current uses 0.002469 per count. Any other select value, including
	 * TRACE_FILE_CONTENT_CURRENT_TARGET, uses 0.282. Example: 1000 counts gives 2.469 or 282.0.
	 */
	public static double getCurrentFromPowerTraceEntry(int select, TraceContentPowerEntry pwrEntry)
	{
		double ret_current;
		
		if(select == TRACE_FILE_CONTENT_CURRENT_PROCESSOR)
		{
			ret_current = ((double)pwrEntry.cCurrent) * 0.002469;
		}
		else
		{
			ret_current = ((double)pwrEntry.cCurrent) * 0.282;
		}
		
		return ret_current;
	}

    /**
     * Decodes the 8-byte little-endian payload according to the type code. Integer types set
     * cLongValid, and float or double types set cDoubleValid. Unknown types leave both flags false
     * and both values 0.
     */
    public static TraceContentRealICETraceEntryValue getValueFromRealICETraceEntry(TraceContentRealICETraceBufferEntry riEntry)
    {
        TraceContentRealICETraceEntryValue ve = new TraceContentRealICETraceEntryValue();
        ve.cLongValid = false;
        ve.cDoubleValid = false;
        ve.cLongValue = 0;
        ve.cDoubleValue = 0;
		
        try
        {

            //Process LONG values
            switch (riEntry.type)
            {
			// These cases fall through on purpose. 64-bit types add bytes 7 to 4, 32-bit types add
			// bytes 3 and 2, 16-bit types add byte 1, and all of them finish with byte 0. Several
			// constants share a value, such as INT with SHORT and PTR with USHORT, so only one
			// name per value can appear as a label. No sign extension is done.
			case TRACE_FILE_CONTENT_RI_TYPE_ULONGLONG:
			case TRACE_FILE_CONTENT_RI_TYPE_LONGLONG:
			case TRACE_FILE_CONTENT_RI_TYPE_ME2_BSR:
                ve.cLongValue |= ((long)(riEntry.data[7] & 0xFF)) << 56;
                ve.cLongValue |= ((long)(riEntry.data[6] & 0xFF)) << 48;
                ve.cLongValue |= ((long)(riEntry.data[5] & 0xFF)) << 40;
                ve.cLongValue |= ((long)(riEntry.data[4] & 0xFF)) << 32;
			case TRACE_FILE_CONTENT_RI_TYPE_PTR_32:
			case TRACE_FILE_CONTENT_RI_TYPE_INT_32:
			case TRACE_FILE_CONTENT_RI_TYPE_LONG:
			case TRACE_FILE_CONTENT_RI_TYPE_UINT_32:
			case TRACE_FILE_CONTENT_RI_TYPE_ULONG:
				ve.cLongValue |= ((long)(riEntry.data[3] & 0xFF)) << 24;
				ve.cLongValue |= ((long)(riEntry.data[2] & 0xFF)) << 16;
			case TRACE_FILE_CONTENT_RI_TYPE_SHORT:
			case TRACE_FILE_CONTENT_RI_TYPE_USHORT:
				ve.cLongValue |= ((long)(riEntry.data[1] & 0xFF)) << 8;
			case TRACE_FILE_CONTENT_RI_TYPE_CHAR:
			case TRACE_FILE_CONTENT_RI_TYPE_UCHAR:
                ve.cLongValue |= ((long)(riEntry.data[0] & 0xFF));
				ve.cLongValid = true;
				break;
			case TRACE_FILE_CONTENT_RI_TYPE_FLOAT:
				// A float reads only the first four payload bytes, little-endian.
				ve.cDoubleValue = ByteBuffer.wrap(riEntry.data).order(ByteOrder.LITTLE_ENDIAN).getFloat();
				ve.cDoubleValid = true;
				break;
			case TRACE_FILE_CONTENT_RI_TYPE_DOUBLE_LDOUBLE:
				ve.cDoubleValue = ByteBuffer.wrap(riEntry.data).order(ByteOrder.LITTLE_ENDIAN).getDouble();
				ve.cDoubleValid = true;
				
				break;
            default:
                break;
            }
        }
        catch (Exception ex)
        {
            ve.cLongValid = false;
            ve.cDoubleValid = false;

            ve.cLongValue = 0;
            ve.cDoubleValue = 0;
        }

        return ve;
    }
	
	/**
	 * Assembles the PC from repeated groups of tag and data bytes that fill the record. The space
	 * for power values and any time stamp is removed first. tagOrder 1 puts the tag before each
	 * data group, and tagOrder 2 puts it after. Group i is shifted by i*16 bits. Example: record
	 * length 8, tag 1, data 2, no time stamp gives 8 / 3 = 2 groups.
	 */
	private static long getPCDataFromTraceEntry(byte[] data, int recordLength, int tagOrder, int tagLength, 
												int dataOrder, int dataLength, int tsOrder, int tsLength, boolean power)
	{
        long pc = -1; // if the extracted theoretical pc is left at -1 that will indicate the PC value could not be determined

		// A 12-byte power record with a time stamp yields no PC value.
		if(power && (tsLength > 0) && (recordLength == 12))
		{
			return pc;
		}

        //Working variables
        int i, k;

        //Set up recordLength
        int pcIndex = 0;
        int dataEntrySize = tagLength + dataLength;
        int dataEntryCount = recordLength - ((power) ? 6 : 0); // power records carry six current/voltage bytes that hold no PC data
		
		// Adjust the size of the PC data to account for time stamp data, if we're using it.
		if((tsOrder & 0b1) != 0)
		{
			dataEntryCount -= tsLength;
		}
		
        // Integer division drops any leftover bytes that cannot form a whole group. A tag length
        // plus data length of 0 makes this throw.
        dataEntryCount /= dataEntrySize;

		
        pc = 0; // now that the pc default value will be used we must initialize it, if we set it to zero that means the location is zero which is a real possibility.
		
        for(i = 0; i < dataEntryCount; i++)
        {
            if(tagOrder == 1)
            {
                pcIndex += tagLength;
            }

            for(k = 0; k < dataLength; k++)
            {
                if(dataOrder == 0) // Little Endian format
                {
                    pc |= ((long)(data[pcIndex] & 0xFF)) << ((i * 16) + (k * 8));
                }
                else // Big Endian format
                {
					int s = dataLength - 1 - k;
                    pc |= ((long)(data[pcIndex] & 0xFF)) << ((i * 16) + (s * 8));
                }
                pcIndex++;
            }

            if(tagOrder == 2)
            {
                 pcIndex += tagLength;
            }
        }

        return pc;
	}

    /**
     * The time stamp sits at the end of the record, starting tsLength bytes from the end. It is
     * assembled from up to six little-endian bytes, limited by tsLength.
     */
    private static long getTimeStampFromTraceEntry(byte[] data, int recordLength, int tagOrder, int tagLength, 
												int dataOrder, int dataLength, int tsOrder, int tsLength, boolean power)
    {
        long ts = -1; // If the extracted time stamp value is left at -1 that will indicate the TS value could not be determined

		// Bit 0 of the time stamp position nibble marks a time stamp as present.
		if((tsOrder & 0b1) == 0)
		{
			return ts; // if bit 0 of tsOrder is clear no time stamp is used, so there is no TS value to get
		}

        //Working variables
        int i;

        //Set up recordLength
        int tsIndex = recordLength - tsLength;

		
        ts = 0; // now that the time stamp default value will be used we must initialize it, if we set it to zero that means the time stamp value is zero which is a real possibility.


        for(i = 0; i < Math.min(6, tsLength); i++) // Processing up to six bytes of time stamp data
        {
            ts |= ((long)(data[tsIndex] & 0xFF)) << (i * 8);
            tsIndex++;
        }
        
        return ts;
    }

    private static long getCurrentFromTraceEntry(byte[] data, int recordLength, int tagOrder, int tagLength, 
												int dataOrder, int dataLength, int tsOrder, int tsLength, boolean power)
    {
		long rc = -1; // If the current value is left at -1 that will indicate the current value could not be determined
		
        if(!power) // The current value can only be found in entries from POWER MODULE traces
        {
            return rc;
        }
		
		// The six bytes before the time stamp (if any) hold the altOrderFlag followed by the voltage and current bytes.
        int cvIndex = recordLength - 6;

		cvIndex -= tsLength; // set the index to the altOrderFlag by subtracting the length of the potential time stamp data, if it is not used this will be zero.
        if(data[cvIndex] == 1) // This byte is the alternate order flag, if it is set the current bytes come after the voltage bytes
        {
			cvIndex += 3;
        }
		cvIndex++; // step past the altOrderFlag
		
		// The current is a 16-bit little-endian value.
		rc = data[cvIndex] & 0xFF;
        rc |= ((long)(data[cvIndex + 1] & 0xFF)) << 8;
        
        return rc;
    }

    private static long getVoltageFromTraceEntry(byte[] data, int recordLength, int tagOrder, int tagLength, 
												int dataOrder, int dataLength, int tsOrder, int tsLength, boolean power)
    {
		long rv = -1;
		
        if(!power) // The voltage value can only be found in entries from POWER MODULE traces
        {
            return rv;
        }

        // Uses the same six-byte block as the current. The voltage is in the first pair when the
        // flag is nonzero and in the second pair when the flag is 0.
        int cvIndex = recordLength - 6;
		
		cvIndex -= tsLength;
		
        if(data[cvIndex] == 0) // This byte is the alternate order flag, if it is zero the voltage bytes come after the current bytes
        {
			cvIndex += 3;
        }
		cvIndex++; // step past the altOrderFlag
		// Combine the LO and HI bytes to make the voltage data which will be a 16-bit number.
		rv = data[cvIndex] & 0xFF;
        rv |= ((long)(data[cvIndex + 1] & 0xFF)) << 8;
        
        return rv;        
    }
	
}
