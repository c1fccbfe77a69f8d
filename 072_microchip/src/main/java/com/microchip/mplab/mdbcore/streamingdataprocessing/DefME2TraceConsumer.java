/*
 * Buffers raw ME2 trace bytes and separately decodes an ME2 byte stream into 13-byte trace entries
 * for downstream consumers. Each byte-array receive call appends its bytes to a circular buffer of
 * one-byte records, and the TraceFileAccessorInterface methods size, open, read and reset that
 * buffer. translateAndSend runs a byte stream through a small state machine that tracks the
 * program counter. It queues an entry into a fixed pool of 64 each time the PC moves, and pushes
 * every full pool, plus any remainder at the end of the call, to the consumers of the streaming
 * data objects for decode scheme 20. open and close must alternate: a second open before close
 * fails.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.open.util.circularfilebuffer.CircularBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Default consumer for ME2 trace data
 *
 */
public class DefME2TraceConsumer implements ConsumerChainInterface
, TraceFileAccessorInterface
{
    /**
     * Capacity of the entry pool; setRIEntry and setRIEntryForOverflow send the pool to consumers
     * as soon as this many entries are queued.
     */
    public final static int     MAX_RICE_ENTRIES        = 64;   // .RIC entries
    /**
     * Bytes copied from each entry's cData when sending, so a full batch of 64 entries is 832
     * bytes.
     */
    public final static int     RICE_ENTRY_SIZE         = 13;
    /**
     * Record size of the circular buffer; with one byte per record, entry counts and byte sizes
     * are equal throughout this class.
     */
    public final static int     ME2TRACE_ENTRY_SIZE     = 1;

    private final static byte   ME2T_RESYNC         = (byte)0x7D;   // (0111 1101 - 0x7D) resync (end of ME2Trace Buffer - wrap around to read more information)
    private final static byte   ME2T_END            = (byte)0x7F;   // (0111 1111 - 0x7F) end execution of PIC (end of debugging)

    /**
     * Bit 6: in state 0 a byte with it clear starts a two-byte data word, and a byte with it set
     * is a control message.
     */
    private final static byte   ME2T_WATCH_MASK     = 0x40;
    /**
     * Selects bits 4-6, which pick the message kind once bit 6 is known to be set.
     */
    private final static byte   ME2T_UPPER_MASK     = 0x70;
    /**
     * Bits 1-3; when all are zero in a 0111xxxx byte it is the indirect-address form, and bit 0
     * becomes bit 7 of the address.
     */
    private final static byte   ME2T_LOWER_EXD_MASK = 0x0e;
    private final static byte   ME2T_LOWER_MASK     = 0x0f;

    private final static byte   ME2T_FPC            = 0x40;         // full PC
    private final static byte   ME2T_UPC            = 0x60;         // partial PC update

    private final static byte   ME2T_SYNC_ERROR_CHECK      = 0x70;  // b0111xxxx
       private final static byte   ME2T_EXD            = 0x0;       // indirect address of an ‘Exd’ instruction;

       private final static byte   ME2T_SLEEP          = 0xc;            // sleep instruction
       private final static byte   ME2T_IDLE           = 0xe;            // idle instruction
       private final static byte   ME2T_TRIGGER        = 0xb;            // trigger instruction

       private final static byte   ME2T_INT            = (byte)0x08;     // interrupt occurs; zero byte follows to indicate vector
       private final static byte   ME2T_EX             = 0x04;           // follow-up byte appears next
          private final static byte   ME2T_STALL       = 0x05;              // stall
          private final static byte   ME2T_SKIP        = 0x06;              // unconditional skip
       private final static byte   ME2T_OVERFLOW       = (byte)0x07;     // overflow flag; user requested reset
       private final static byte   ME2T_RESET_ERROR    = 0X0a;           // user requested reset
       private final static byte   ME2T_END_DONE       = (byte)0x0f;




    // member variables
    private CircularBuffer                                  cCircularBuffer;
    /**
     * Circular buffer capacity in bytes; reset builds the buffer from it, and setMaxFileSize and
     * setEntryLimit change it.
     */
    private int                                             cMaxBufferSize;
    /**
     * True between a successful open and the matching close; open and close check it.
     */
    private boolean                                         cCircularBufferInUse;
    private ArrayList<DataConsumerInterface>                cConsumerList;
    /**
     * Per-consumer flag recorded when a consumer is added; adding a consumer that is already
     * listed leaves its flag unchanged.
     */
    private Map<DataConsumerInterface, Boolean>              cUseConsumerLimitsMap;
    private Object                                          cLimits;

    protected TdcUtilitiesInterface                         cTdcUtils;

    /**
     * Set true by reset and returned by isDone; nothing else in this class changes it.
     */
    private boolean                                         cIsDone;

    // Used for Rice format message
    int                                                     cQIndex ;
    /**
     * Reusable pool of queued entries; cQIndex is the next free slot and returns to zero after
     * each send.
     */
    RealICETraceBufferEntry[]                               cRitb;
    /**
     * Staging buffer that sendToConsumers fills with the packed entries before passing it to
     * consumers; the same array is refilled for every batch.
     */
    byte[]                                                  cRitByteBuffer;



    /**
     * Constructor
     */
    public DefME2TraceConsumer(TdcUtilitiesInterface tdcUtils) {
        int i;
        cCircularBuffer = null;
        cMaxBufferSize = 2000000;
        cLimits = null;
        cTdcUtils = tdcUtils;
        cConsumerList = new ArrayList<DataConsumerInterface>();
        cUseConsumerLimitsMap = new HashMap<DataConsumerInterface,Boolean>();

        // All 64 entry objects are allocated once so translateAndSend only refills them; reset
        // then builds a 2,000,000-byte circular buffer of one-byte records.
        cRitb = new RealICETraceBufferEntry[MAX_RICE_ENTRIES];
        for (i = 0; i < MAX_RICE_ENTRIES; i++) {
            cRitb[i] = new RealICETraceBufferEntry();
        }
        cRitByteBuffer = new byte[MAX_RICE_ENTRIES * RICE_ENTRY_SIZE];
        reset();
    }


    /**
     * Constructor
     * @param consumer
     */
    public DefME2TraceConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        this(tdcUtils);
        // The consumer's limits are kept and it is registered with useLimits false; the list is
        // empty at this point, so no duplicate check is needed.
        cLimits = consumer.getLimits();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, false);
    }

    /**
     * Constructor
     * @param consumer
     * @param useLimits
     */
    public DefME2TraceConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        this(tdcUtils);
        cLimits = consumer.getLimits();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, useLimits);
    }

    // Leaves all fields uninitialized
    public DefME2TraceConsumer(boolean select) {

    }

    /**
     * Stamps the request with a fresh tag and makes this object its primary consumer; the debug
     * registration happens only when the debug flag is on, and the result is always 0.
     */
    @Override
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        sdObj.setTag(StreamingDataObject.GetNextAvailableTagID());
        sdObj.setPrimaryConsumer(this);
        if (tdcUtils.debugGetDebugFlag()) {
            tdcUtils.debugSetPrimaryConsumer(this);
        }
        return result;
    }

    @Override
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        return 0;
    }

    /**
     * Add a downstream consumer.
     *
     * @return int - an error code
     */
    @Override
    public int addConsumer(DataConsumerInterface consumer) {
        // A consumer already in the list is ignored, so its useLimits flag is not changed; the
        // result is 0 either way.
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, false);
        }
        return 0;
    }

    /**
     * Add a downstream consumer.  It may or may NOT be forced to reset based on a limit reached event.
     *
     * @return int - an error code
     */
    public int addConsumer(DataConsumerInterface consumer, boolean useLimits) {
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, useLimits);
        }
        return 0;
    }

    /**
     * Remove a downstream consumer.
     */
    @Override
    public int removeConsumer(DataConsumerInterface consumer) {
        // -5 is returned when the consumer was never added.
        int result = -5;
        if (cConsumerList.contains(consumer)) {
            cConsumerList.remove(consumer);
            cUseConsumerLimitsMap.remove(consumer);
            result = 0;
        }
        return result;
    }

    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        return 0;
    }


    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {
        // Appends the first count bytes of data to the circular buffer; destination and originator
        // are not used, and the other byte-array receive variants all route here.
        cCircularBuffer.write(data, 0, count);
        return 0;
    }
    @Override
    public synchronized int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    @Override
    public synchronized int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }
    @Override
    public synchronized int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    /**
     * Clone and Object-based receives are refused with -4, the same code returned by the methods
     * listed under Unsupported Methods.
     */
    @Override
    public synchronized int receiveClone(long destination, int count, byte[] data, Object originator) {
        return -4;
    }
    @Override
    public synchronized int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    @Override
    public synchronized int receive(Object data, Object originator) {
        return -4;
    }
    @Override
    public synchronized int receiveNoThreading(Object data, Object originator) {
        return -4;
    }
    @Override
    public synchronized int receiveClone(Object data, Object originator) {
        return -4;
    }

    @Override
    public Object getLimits() {
        // Always null, whatever limits a constructor stored in cLimits.
        return null;
    }

    @Override
    public boolean isDone() {
        return cIsDone;
    }




    // TraceFileAccessorInterface Methods
    @Override
    public int reset() {
        // Drops any queued entries without sending them and replaces the circular buffer with an
        // empty one sized from the current cMaxBufferSize; the in-use flag is cleared so open can
        // be called again.
        cIsDone = true;
        cQIndex = 0 ;
        cCircularBufferInUse = false;
        cCircularBuffer = new CircularBuffer(cMaxBufferSize , ME2TRACE_ENTRY_SIZE);
        return 0;
    }

    @Override
    public int open(int access, boolean reset) {
        int result = 0;

        // Only one open is allowed until close; a second open returns -101 without touching the
        // buffer.
        if (cCircularBufferInUse == false) {
            cCircularBuffer.open(access, reset);
            cCircularBufferInUse = true;
        }
        else {
            result = -101;
        }
        return result;
    }

    @Override
    public int close() {
        int result = 0;

        // Closing a buffer that is not open returns -105.
        if (cCircularBufferInUse == true) {
            cCircularBuffer.close();
            cCircularBufferInUse = false;
        }
        else {
            result = -105;
        }
        return result;
    }

    @Override
    public int getEntrySize() {
        return ME2TRACE_ENTRY_SIZE;
    }
    @Override
    public long getEntryCount() {
        // -12 when no circular buffer exists, which only the boolean constructor allows.
        long result = -12;
        if (cCircularBuffer != null) {
            result = cCircularBuffer.getRecordCount();
        }
        return result;
    }
    public long getEntryLimit() {
        // With one-byte entries this equals cMaxBufferSize, 2,000,000 by default.
        return ((long) (cMaxBufferSize / ME2TRACE_ENTRY_SIZE));
    }
    @Override
    public int getEntry(byte[] dstBuf, int dstStart, long entryIndex, int entryCount) {
        int result = -12;
        if (cCircularBuffer != null) {
            // readRecord takes an int index, so indices beyond Integer.MAX_VALUE are refused with
            // -25 rather than cast.
            if (entryIndex > Integer.MAX_VALUE) {
                result = -25;
            }
            else {
                result = cCircularBuffer.readRecord(dstBuf, dstStart, (int) entryIndex, entryCount);
            }
        }
        return result;
    }
    @Override
    public int getRecordType() {
        return -4;
    }
    @Override
    public long getExtendedRecordType() {
        return -4L;
    }

    @Override
    public int resetFile() {
        int result = -12;
        if (cCircularBuffer != null) {
            result = cCircularBuffer.reset();
        }
        return result;
    }



    @Override
    public int setEntrySize(int entrySize) {
        // The entry size is fixed; the argument is ignored and 1 is returned.
        return ME2TRACE_ENTRY_SIZE;
    }

    @Override
    public long setMaxFileSize(long numberOfBytes) {
        // Sizes below one byte return -1, and sizes beyond int range return -25; in both cases the
        // buffer is left unchanged.
        if (numberOfBytes < 1) {
            return  -1;
        }
        if (numberOfBytes > Integer.MAX_VALUE) {
            return -25;
        }
        long oldSize = cMaxBufferSize;
        // The previous size is returned: after the default, setMaxFileSize(500000) returns
        // 2,000,000 and resizes an existing buffer in place.
        cMaxBufferSize = (int) numberOfBytes;
        if (cCircularBuffer != null) {
            cCircularBuffer.setMaxBufferSize(cMaxBufferSize);
        }
        return  oldSize;
    }
    @Override
    public long getMaxFileSize() {
        return  cMaxBufferSize;
    }

    @Override
    public long setEntryLimit(long numberOfEntries) {
        // At one byte per entry an entry limit of 300000 gives a 300,000-byte buffer; the previous
        // entry limit is returned.
        long byteSize = numberOfEntries * ME2TRACE_ENTRY_SIZE;
        if (byteSize > Integer.MAX_VALUE) {
            return -25;
        }
        int number = cMaxBufferSize / ME2TRACE_ENTRY_SIZE;
        cMaxBufferSize = ((int) numberOfEntries) * ME2TRACE_ENTRY_SIZE;
        if (cCircularBuffer != null) {
            cCircularBuffer.setMaxBufferSize(cMaxBufferSize);
        }
        return  number;
    }



    // Unsupported Methods
    @Override
    public int setFileName(String filePathName) {
        return -4;
    }
    @Override
    public String getFileName() {
        return null;
    }
    @Override
    public int setRecordType(int recordType) {
        return -4;
    }
    @Override
    public long setExtendedRecordType(long extendedRecordType) {
        return -4L;
    }



  /**
   * Decodes mCount bytes. State 0 classifies a byte, states 1 and 2 collect the rest of a full PC,
   * 3 the low byte of an indirect address, 4 an interrupt vector, 5 a reset vector and 6 the low
   * byte of a data word. State, current PC and sync are locals, so each call starts in state 0
   * with no PC and unsynced, and only messages completed within one call are decoded. Returns 0.
   */
  public synchronized int translateAndSend(int mCount, byte[] mData) {
      // A nonzero writePC asks for an entry to be queued after the switch; a currentpc of -1 means
      // no PC is known yet.
      int state = 0, data = 0, writePC = 0;
      long nextpc = 0, currentpc = -1, partpc = 0;
      boolean dataSync=false;
      boolean clrIncr = true;
      // gnbIncr counts END bytes since the last byte that set clrIncr; clrIncr zeroes the count at
      // the start of the next byte.
      int gnbIncr = 0;
      byte temp;
      int i;

      for(i = 0; i < mCount; i++) {
          byte gnb = mData[i];

          if (clrIncr == true) {
              clrIncr = false;
              gnbIncr = 0;
          }

          // State Machine for Message Processing
          switch (state) {
          case 0:
              temp = (byte)(gnb & ME2T_WATCH_MASK);
              // Bit 6 clear: the byte is the high byte of a data word, e.g. 0x12 then 0x34 gives
              // 0x1234; no entry is queued, so the word goes out with the next entry written.
              if (temp == 0) {
                  // 00xxyyyy
                  data = ((int)gnb) << 8;
                  state = 6;
              }
              else if (gnb == ME2T_END) {
                  gnbIncr++;
                  // Once two END bytes are counted the loop stops; later bytes are not decoded,
                  // but queued entries are still sent.
                  if (gnbIncr >= 2) {
                      i = mCount;   // when two end markers are seen exit For loop
                  }
              }
              else if (gnb == ME2T_RESYNC) {
                  clrIncr = true;
                  // A resync keeps the current PC as the next target and clears sync, so EX, skip,
                  // interrupt, reset and overflow messages are ignored until a full PC completes.
                  nextpc = currentpc;
                  dataSync = false;
              }
              else {
                  clrIncr = true;
                  temp = (byte)(gnb & ME2T_UPPER_MASK);
                  // Full PC: the low nibble gives bits 11-14, e.g. 0x4A gives 0x5000, and the next
                  // two bytes add bits 4-10 and bits 0-3.
                  if (temp == ME2T_FPC) {
                      // Load upper PC bits
                      nextpc = (gnb & 0x0f);
                      nextpc = nextpc << 11;
                      state = 1;
                  }
                  else if (temp == ME2T_UPC) {
                      // Resolve target address from partial PC
                      partpc = (gnb & 0x0f);
                      partpc = partpc << 11;
                      // The disassembler resolves the target from the current PC and the partial
                      // bits 11-14; the entry is written for the old PC, and the target becomes
                      // current.
                      nextpc = cTdcUtils.getDisassebler().GetTargetAddress(currentpc, partpc);
                      writePC = 1;
                  }
                  else if (temp == ME2T_SYNC_ERROR_CHECK) {
                      // 0111xxxx
                      temp = (byte)(gnb & ME2T_LOWER_EXD_MASK);
                      // The indirect-address form is decoded even when unsynced, e.g. 0x71 then
                      // 0x25 gives 0x80 | 0x25 = 0xA5, written with the current PC before it
                      // advances by one.
                      if (temp == ME2T_EXD) {
                          // 0111Y00X - Indirect Address
                          data = (((int)gnb) & 0x01 ) << 7;
                          state = 3;
                      }
                      else if (dataSync == true) {
                          // The remaining 0111xxxx messages need sync from a full PC; low nibbles
                          // not tested below, such as stall, sleep, idle or trigger, change
                          // nothing.
                          temp = (byte)(gnb & ME2T_LOWER_MASK);
                          if (temp == ME2T_EX) {
                              // 01110100 - Advance to the next instruction
                              nextpc = currentpc + 1;
                              writePC = 1;
                          }
                          else if (temp == ME2T_SKIP) {
                              // 01110110 - Skip the next instruction
                              nextpc = currentpc + 1;
                              writePC = 1;
                          }
                          else if (temp == ME2T_INT) {
                              // 01111000 - Interrupt
                              state = 4;
                          }
                          else if (temp == ME2T_RESET_ERROR) {
                              // 01111010 - Indicates a reset exception has occurred
                              state = 5;
                          }
                          else if (temp == ME2T_OVERFLOW) {
                          // 01110111
                              clrIncr = true;
                              // An overflow queues a marker entry and forgets the PC, so decoding
                              // waits for the next full PC.
                              setRIEntryForOverflow();
                              currentpc = -1;
                              dataSync = false;
                          }
                      }
                  }
                  else {
                      // Unknown message - lose sync
                      clrIncr = true;
                      // With bit 6 set, only upper bits 0x5x reach this branch; it drops the PC
                      // and sync.
                      currentpc = -1;
                      dataSync = false;
                  }
              }
              break;
          case 1:
              // Process the seven bits for upper PC
              nextpc =  nextpc | (((int)gnb & 0x7f) << 4);
              state = 2;
              break;
          case 2:
              // Process the four bits for full PC
              nextpc = nextpc | (gnb & 0x0f);
              // A final byte 0x03 completes 0x5123; the first full PC after losing sync only sets
              // the current PC, while later ones write an entry for the old PC before the jump.
              if (currentpc == -1) {
                  currentpc = nextpc;
              }
              else {
                  writePC = 1;
              }
              state = 0;
              dataSync = true;
              break;
          case 3:
              // Process the eight bits for indirect address
              data = data |  ((int)gnb & 0xff);
              // The address is complete, so the PC advances one instruction and an entry is
              // written.
              nextpc = currentpc + 1;
              state = 0;
              writePC = 2;
              break;
          case 4:
              // Process for interrupt vector
              switch(gnb) {
              // Vector byte 0 puts the PC at 0x4 and writes an entry there; any other byte writes
              // nothing.
              case 0:
                  // 00 -GOTO 0x4
                  currentpc = 0x4;
                  nextpc = currentpc;
                  writePC = 1;
                  break;
              default:
                  clrIncr = true;
                  break;
              }
              state = 0;
              break;
          case 5:
              // Process for reset vector
              if ((gnb & 0x20) == 0) {
                  // xx0xxxxx
                  if ((gnb & 0x40) == 0) {
                      currentpc = 0;
                  }
                  else {
                      currentpc = 0x00008004;
                  }
                  nextpc = currentpc;
                  writePC = 1;
              }
              state = 0;
              break;
          case 6:
              data = data | (gnb & 0xff);
              state = 0;
              break;
          default:
              break;
          }

          // Send the RIC format ASAP
          if (writePC != 0) {
              // Each entry records the PC before the move; the decoder then advances to nextpc and
              // clears the data word.
              setRIEntry(writePC, currentpc, data);
              currentpc = nextpc;
              data = 0;
              writePC = 0;
          }
      }

      // Send the RIC format
      if (cQIndex != 0) {
          // Sends the remainder so that no entries stay queued between calls.
          sendToConsumers(cQIndex);
          cQIndex = 0;
      }

      return 0;
  }


  /**
   * Builds a long from eight bytes at start, least significant first, e.g. 01 02 00 00 00 00 00 00
   * gives 0x0201; start + 8 must not exceed the array length.
   */
  private long byteArrayToLong(byte[] data, int start) {
      int n;
      long val = 0;
      for (n = 0; n < 64; n += 8) {
          val |= ((data[start] & 0xFFL) << n);
          start++;
      }
      return val;
  }

  /**
   * Fills the next pool slot with type 0, the PC and the data, and sends the whole pool as soon as
   * all 64 slots are used.
   */
  private void setRIEntry(int type, long pc, int data) {
      cRitb[cQIndex].setType(0);
      cRitb[cQIndex].setPCAddress(pc);
      cRitb[cQIndex].setData(data);
      cQIndex++;
      if (cQIndex == MAX_RICE_ENTRIES) {
          sendToConsumers(cQIndex);
          cQIndex = 0;
      }
  }

  private void setRIEntryForOverflow() {
      // The marker has type 0x66, with every bit of the PC and data set; it counts toward the
      // 64-entry batch like any other entry.
      cRitb[cQIndex].setType(0x66);
      cRitb[cQIndex].setPCAddress(0xFFFFFFFFFFFFFFFFL);
      cRitb[cQIndex].setData(0xFFFFFFFF);
      cQIndex++;
      if (cQIndex == MAX_RICE_ENTRIES) {
          sendToConsumers(cQIndex);
          cQIndex = 0;
      }
  }

  private void sendToConsumers(int numberOfEntries) {
      // Recipients are the consumers of the streaming data objects for decode scheme 20, not
      // cConsumerList; with no such objects the batch is dropped, though callers still reset
      // cQIndex.
      ArrayList<StreamingDataObject> sdoList = cTdcUtils.getStreamingDataObjectListFromDecodeScheme(20);
      if (!sdoList.isEmpty()) {
          int i, k;
          k = 0;
          for(i = 0; i < numberOfEntries; i++) {
              // Entries are packed back to back, e.g. three entries fill bytes 0-38.
              System.arraycopy(cRitb[i].cData, 0, cRitByteBuffer, k, RICE_ENTRY_SIZE);
              k += RICE_ENTRY_SIZE;
          }
          for (StreamingDataObject sdo : sdoList) {
              ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
              for (DataConsumerInterface ci : cil) {
                  // Each consumer gets the same shared buffer and a length of 13 bytes per entry.
                  ci.receiveNoThreading(0L, numberOfEntries * RICE_ENTRY_SIZE, cRitByteBuffer, null);
              }
          }
      }
  }
}
