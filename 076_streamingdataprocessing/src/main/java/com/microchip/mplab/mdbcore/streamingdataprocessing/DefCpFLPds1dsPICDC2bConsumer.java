package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Streaming consumer that, in Map mode, counts hits per 24-bit address from 4-byte records;
 * otherwise it forwards whole 4-byte records, or 10-byte records when timestamped.
 */
public class DefCpFLPds1dsPICDC2bConsumer extends DefITConsumer implements OutputDataFormatInterface, OverrunHandlingInterface {

    public final static int FLP4_ENTRY_SIZE  =  4;
    public final static int FLP10_ENTRY_SIZE = 10;

    private Map<Long , Long > cAddressMap;  // address hit counts, used if Map mode is requested
    private boolean cUseMap;  // used if Map mode is requested
    private boolean cIncludesTimeStamp = false;
    private int cRequest = -1;

    public DefCpFLPds1dsPICDC2bConsumer(TdcUtilitiesInterface tdcUtils) {
        super(tdcUtils);
        setupMapUsage(false); // defaults to Long Mode
    }
    public DefCpFLPds1dsPICDC2bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface pv_dci) {
        super(tdcUtils, pv_dci);
        setupMapUsage(false); // defaults to Long Mode
    }
    public DefCpFLPds1dsPICDC2bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface pv_dci, boolean pv_useLimits) {
        super(tdcUtils, pv_dci, pv_useLimits);
        setupMapUsage(false); // defaults to Long Mode
    }

    private void setupMapUsage(boolean pt_useMap) {
        cAddressMap = new HashMap<Long, Long>();
        if(pt_useMap) {
            cUseMap = true;
        } else {
            cUseMap = false;
        }
    }

    @Override
    public synchronized int submitRequest(
            StreamingDataObject pv_SDO,
            TdcUtilitiesInterface pt_tdcUtils)
    {
        int ls_rc = 0; // default is ok

        // The symbol name is taken from resource slot 2. Only the class of the other file uses
        // slot 8.
        String ls_resourceSymbolName = pt_tdcUtils.getDeviceInfo().getResourceSymbolName(2, 0);

        pv_SDO .setAccessInfo(new MemoryAccessInfo(FileRegisters.class, ls_resourceSymbolName));

        // submit DataCaptureObject
        ls_rc = DataCapturePoint.SubmitRequest(pv_SDO, pt_tdcUtils, this);

        int lv_ssSel   = 0;           //default is use Data mode
        TraceAccessInfo lv_tai = pv_SDO.getTraceAccessInfo();
        if(lv_tai != null) {
          lv_ssSel = lv_tai.GetSubSelection();
        }
        // This replaces cAddressMap, so counts from an earlier request are dropped. Map mode and
        // timestamps are mutually exclusive, because sub-selection can be only 1 or 2.
        setupMapUsage(lv_ssSel == 1);  // 0 = Long Mode, 1= Map Mode,
        cIncludesTimeStamp = lv_ssSel == 2;  // 0 = Long Mode, 2= timestamped data
        // A value of 0 here marks a single-shot request, which adds 6 bytes to each timestamped
        // record.
        cRequest = pv_SDO.getRequestInfo();


        return ls_rc;
    }

    @Override
    public synchronized int removeRequest(StreamingDataObject pv_sdo, TdcUtilitiesInterface pv_tdcUtils)
    {
        int ls_rc = 0;  // default is ok
        ls_rc = DataCapturePoint.RemoveRequest(pv_sdo, pv_tdcUtils);

        return ls_rc;
    }

    @Override
    public int updateCapabilities(TdcUtilitiesInterface pv_tdcUtils) {
        int ls_rc = 0;

        // cannot request any

        return ls_rc;
    }

    /**
     * receive data does whatever processing is needed to be performed on the
       raw data and then send it to the next handler

        If map processing is set the addresses are counted in the map and nothing is sent on.

     * @param dest destination in target or special register (usually 0)
     * @param count number of bytes of data to be written
     * @param srcData the actual data to be sent
     */

    @Override
    public synchronized int  receive(long dest, int count, byte[] srcData, Object originator) {
        int ret = 0;

        // Returns -11 while a previous call is still in progress. cIsDone must be set back to true
        // on every exit path, or all later calls are rejected.
        if(!cIsDone) {  // because this is a filter, there is implied state - can't allow re-entry.
           return -11;
        }
        cIsDone = false;

        long  lv_dest = dest;
        int   lv_count = count;
        byte[] ltIn = srcData;
        byte[] ltIn2 = null;  // if a merge needs to take place for single shot and overrun

        if(cUseMap) {
           if(cOverrun != null) {
              int olen = cOverrun.length;
              // Sized as overrun plus count, so srcData must hold at least count bytes.
              ltIn2 = new byte[olen + count];
              System.arraycopy(cOverrun, 0, ltIn2, 0, olen);
              System.arraycopy(ltIn, 0, ltIn2, olen, lv_count);
              lv_count = olen + lv_count;  // new length.
              ltIn = ltIn2;
              cOverrun = null;
           }

           // Only whole 4-byte records are decoded. For example, 10 bytes in gives 2 records and 2
           // bytes held in cOverrun, which are prefixed to the next call's data.
           int oLen = lv_count % FLP4_ENTRY_SIZE;
           if(oLen != 0) {  // Must be complete set of records; keep the remainder for the next call
              cOverrun = new byte[oLen];
              System.arraycopy(ltIn, lv_count-oLen, cOverrun, 0, oLen);
              lv_count -= oLen;
           }
            //process Map data
           if(lv_count > 0)  {
              long lv_address;
              for(int i = 0; i < lv_count; i += FLP4_ENTRY_SIZE) {
                 // Records are little-endian: byte 0 is the LSB and byte 2 the MSB. Byte 3 is
                 // ignored, so the address is at most 0xFFFFFF.
                 lv_address  = ltIn[i + 0]        & 0x000000FF;        // LSB
                 lv_address |= (ltIn[i + 1] << 8) & 0x0000FF00;
                 lv_address |= (ltIn[i + 2] << 16) &0x00FF0000;        // MSb

                 long lv_hits;
                 // Address 0 is never counted.
                 if (lv_address  != 0)  {
                    if(cAddressMap.containsKey(lv_address)){
                       lv_hits = cAddressMap.get(lv_address);
                       lv_hits++;
                       cAddressMap.put(lv_address, lv_hits);
                    } else {
                       cAddressMap.put(lv_address, 1L);
                    }
                 }
              }
           }

           // Map mode never forwards data; results are read only through getOutputDataMap.
           lv_count = 0;  // do not send anything else since its combined here.
        }

        if(lv_count > 0) {   // if still anything remaining send down the line
            // this code implies that the data in srcData is to be sent down the line.
            ArrayList<StreamingDataObject> sdo_list = cTdcUtils.getStreamingDataObjectList(8);
            if(!sdo_list.isEmpty()) {
                for (StreamingDataObject sdo : sdo_list) {
                    ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                    for (DataConsumerInterface ci : cil) {
                        // The whole merged buffer is forwarded with dest 0. The dest and
                        // originator passed in are not used.
                        ci.receiveNoThreading(0, lv_count, ltIn, null);
                    }
                }
            }
        }
        cIsDone = true;

        return  ret;
    }

    @Override
    public void clearOverrunCondition() {
       cOverrun = null;
    }


    // OutputDataFormatInterface methods
    @Override
    public Object getOutputDataMap() {
        if(cUseMap) {
            return cAddressMap;
        } else {
            return null;
        }
    }

    @Override
    public void clearOutputDataMap() {
        if(cUseMap && cAddressMap != null) {
            cAddressMap.clear();
        }
    }

    @Override
    public int getOutputDataType() {
        // object type | tag order | data order | format flags
        if(cUseMap) {
            int t_tagOrder = (StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_NO_TAG.getValue() <<
                      28);
            int t_dataOrder = (StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE.getValue() <<
                      20);
            // Object type 4 means map output. The low bits carry the format flags for this mode.
            return 4 | t_tagOrder | t_dataOrder | 0x80000;
        } else {
            int t_tagOrder = (StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_NO_TAG.getValue() <<
                          28);
            int t_dataOrder = (StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE.getValue() <<
                          20);
            // Object type 3 means record output; 0x20000 is its format flag.
            return 3 | t_tagOrder | t_dataOrder | 0x20000;
        }
    }

    @Override
    public int getOutputDataEntrySize() {

        if(cUseMap)  {
           return 16;  // always the same size.
         } else {
           if(cIncludesTimeStamp) {
              if(cRequest == 0) { // single shot
                // In single-shot mode each timestamped record grows from 10 to 16 bytes. This must
                // match getOutputDataFormat and GetNextRecordSize.
                return FLP10_ENTRY_SIZE+6;
              } else {
                return FLP10_ENTRY_SIZE;
              }
          } else {
             return FLP4_ENTRY_SIZE;
          }
       }
    }


    @Override
    public StreamingDataFormatInfo getOutputDataFormat() {
        StreamingDataFormatInfo lt_format = new StreamingDataFormatInfo();
        if(cUseMap)  {
           // Map entries are 16 bytes, an 8-byte address followed by its count, with no tag.
           lt_format.setAll(null, -1, -1,
                            -1,  8,  // 8 byte address
                            StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE, 0,
                            StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_NO_TAG, 4, 16);
        } else {

            int length;
            if (cIncludesTimeStamp) {
                length = FLP10_ENTRY_SIZE;
                if (cRequest == 0) { // single shot
                    length += 6;
                }
            } else {
                length = FLP4_ENTRY_SIZE;
            }

            // Records start at word 0 and use 2-byte data words.
            lt_format.setAll(null, -1, -1,
                            0,  2,
                            StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE, 0,  // data starts at word  0
                            StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_NO_TAG, 3, length);
        }

        return lt_format;
    }


    @Override
    protected int GetNextRecordSize(byte[] dOut, int dOutIndex, int dOutCount) {
        // The size depends only on mode, never on the bytes in dOut. Map mode is not checked here.
        if (cIncludesTimeStamp) {
            if (cRequest == 0) { // single shot
                return FLP10_ENTRY_SIZE + 6;
            } else {
                return FLP10_ENTRY_SIZE;
            }
        } else {
            return FLP4_ENTRY_SIZE;
        }
    }




}
