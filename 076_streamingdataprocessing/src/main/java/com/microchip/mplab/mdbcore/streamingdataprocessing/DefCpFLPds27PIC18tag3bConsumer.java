package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class handles consumption of Data point counts requests.
 */

public class DefCpFLPds27PIC18tag3bConsumer extends DefITConsumer  implements OutputDataFormatInterface, OverrunHandlingInterface {

    /**
     * PIC18 tagged variant: each 6-byte record interleaves data bytes with tag bytes. Timestamped
     * records are 12 bytes, or 18 in single shot.
     */
    public final static int PIC18TFLP6_ENTRY_SIZE  =  6;
    public final static int PIC18TFLP12_ENTRY_SIZE = 12;
    /**
     * These fields hide any same-named fields of DefITConsumer. The methods of this class use only
     * these copies.
     */
    protected boolean  cIsDone         = true;
    protected byte[]   cOverrun        = null;
    private Map<Long , Long > cAddressMap;  // address hit counts, used if Map mode is requested
    private boolean cUseMap;  // used if Map mode is requested
    private boolean cIncludesTimeStamp = false;
    private int cRequest = -1;


    public DefCpFLPds27PIC18tag3bConsumer(TdcUtilitiesInterface tdcUtils) {
        super(tdcUtils);
        setupMapUsage(false); // defaults to Long Mode
    }
    public DefCpFLPds27PIC18tag3bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface pv_dci) {
        super(tdcUtils, pv_dci);
        setupMapUsage(false); // defaults to Long Mode
    }
    public DefCpFLPds27PIC18tag3bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface pv_dci, boolean pv_useLimits) {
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

        String ls_resourceSymbolName = pt_tdcUtils.getDeviceInfo().getResourceSymbolName(8, 0);

        pv_SDO .setAccessInfo(new MemoryAccessInfo(FileRegisters.class, ls_resourceSymbolName));

        // submit DataCaptureObject
        ls_rc = DataCapturePoint.SubmitRequest(pv_SDO, pt_tdcUtils, this);
        // Drops leftover bytes from an earlier request so they cannot be merged into the new
        // stream.
        cOverrun = null;

        int lv_ssSel   = 0;           //default is use Data mode
        TraceAccessInfo lv_tai = pv_SDO.getTraceAccessInfo();
        if(lv_tai != null) {
            lv_ssSel = lv_tai .GetSubSelection();
        }
        // A fresh map is created here, so earlier counts are lost. Modes 1 and 2 are exclusive.
        setupMapUsage(lv_ssSel == 1);  // 0 = Long Mode, 1= Map Mode,
        cIncludesTimeStamp = lv_ssSel == 2;  // 0 = Long Mode, 2= timestamped data only
        cRequest = pv_SDO .getRequestInfo();

        return ls_rc;
    }

    @Override
    public synchronized int removeRequest(StreamingDataObject pv_sdo, TdcUtilitiesInterface pv_tdcUtils)
    {
        int ls_rc = 0;  // default is ok

        ls_rc = DataCapturePoint.RemoveRequest(pv_sdo, pv_tdcUtils);
        // Leftover partial-record bytes belong to the removed request, so they are discarded.
        cOverrun = null; // Removing request implies remove implicit data state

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

        // Returns -11 during an unfinished call. cIsDone must be restored on every exit.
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
              ltIn2 = new byte[olen + count];
              System.arraycopy(cOverrun, 0, ltIn2, 0, olen);
              System.arraycopy(ltIn, 0, ltIn2, olen, lv_count);
              lv_count = olen + lv_count;  // new length.
              ltIn = ltIn2;
              cOverrun = null;
           }

           // Only whole 6-byte records are decoded. For example, 14 bytes in gives 2 records and 2
           // bytes kept for the next call.
           int oLen = lv_count % PIC18TFLP6_ENTRY_SIZE;
           if(oLen != 0) {  // Must be complete set of records; keep the remainder for the next call
              cOverrun = new byte[oLen];
              System.arraycopy(ltIn, lv_count-oLen, cOverrun, 0, oLen);
              lv_count -= oLen;
           }
            //process Map data
           if(lv_count > 0)  {
              long lv_address;
              for(int i = 0; i < lv_count; i += PIC18TFLP6_ENTRY_SIZE) {
                 // address bytes are at every other byte of the record
                 lv_address  = ltIn[i + 0]        & 0x000000FF;        // LSB
                 lv_address |= (ltIn[i + 2] << 8) & 0x0000FF00;
                 lv_address |= (ltIn[i + 4] << 16) &0x00FF0000;        // MSb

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

           // Map mode never forwards data; counts are read through getOutputDataMap.
           lv_count = 0;
        }

        if(lv_count > 0) {   // if still anything remaining send down the line
            // this code implies that the data in srcData is to be sent down the line.
            ArrayList<StreamingDataObject> sdo_list = cTdcUtils.getStreamingDataObjectList(8);
            if(!sdo_list.isEmpty()) {
                for (StreamingDataObject sdo : sdo_list) {
                    ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                    for (DataConsumerInterface ci : cil) {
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
            return 4 | t_tagOrder | t_dataOrder | 0x80000;
        } else {
            int t_tagOrder = (StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_AFTER_DATA.getValue() <<
                          28);
            int t_dataOrder = (StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE.getValue() <<
                          20);
            // Unlike map mode, record output declares tags after data; 0x1010000 is its format
            // flag. This must agree with getOutputDataFormat.
            return 3 | t_tagOrder | t_dataOrder | 0x1010000;
        }
    }

    @Override
    public int getOutputDataEntrySize() {

        if(cUseMap)  {
           return 16;  // always the same size.
         } else {
           if(cIncludesTimeStamp) {
              if(cRequest == 0) { // single shot
                // Single-shot timestamped records are 12 + 6 = 18 bytes. This matches
                // getOutputDataFormat and GetNextRecordSize.
                return PIC18TFLP12_ENTRY_SIZE+6;
              } else {
                return PIC18TFLP12_ENTRY_SIZE;
              }
          } else {
             return PIC18TFLP6_ENTRY_SIZE;
          }
       }
    }

    @Override
    public StreamingDataFormatInfo getOutputDataFormat() {
        StreamingDataFormatInfo lt_format = new StreamingDataFormatInfo();
        if(cUseMap)  {
           lt_format.setAll(null, -1, -1,
                            -1,  8,  // 8 byte address
                            StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE, 0,
                            StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_NO_TAG, 4, 16);
        } else {

            int length;
            if (cIncludesTimeStamp) {
                length = PIC18TFLP12_ENTRY_SIZE;
                if (cRequest == 0) { // single shot
                    length += 6;
                }
            } else {
                length = PIC18TFLP6_ENTRY_SIZE;
            }

            // Data uses 1-byte words starting at offset 1, with the tag after the data. This is
            // the interleaved data/tag layout.
            lt_format.setAll(null, -1, -1,
                            0,  1,
                            StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE, 1,
                            StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_AFTER_DATA, 3, length);
        }

        return lt_format;
    }


    @Override
    protected int GetNextRecordSize(byte[] dOut, int dOutIndex, int dOutCount) {
        // The size is fixed by mode alone. The record contents in dOut are not examined.
        if (cIncludesTimeStamp) {
            if (cRequest == 0) { // single shot
                return PIC18TFLP12_ENTRY_SIZE + 6;
            } else {
                return PIC18TFLP12_ENTRY_SIZE;
            }
        } else {
            return PIC18TFLP6_ENTRY_SIZE;
        }
    }




}
