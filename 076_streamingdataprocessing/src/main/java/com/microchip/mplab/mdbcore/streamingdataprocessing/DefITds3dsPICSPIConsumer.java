package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.util.ArrayList;

/**
 * <b>DefITds3dsPICSPIConsumer is a consumer object for default inband trace</b>
 * <p>
 * Data format for "dataStream" is as follows:
 * </p>
 * <ul>
 * <li>a log statement is a single id byte with a value of 64 or more</li>
 * <li>otherwise 1 byte for type of variable followed by 1 id byte</li>
 * <li>then the variable value, its size depending on the type</li>
 * </ul>
 *
 */
public class DefITds3dsPICSPIConsumer extends DefITConsumer {

    /**
     * Passes tdcUtils to the DefITConsumer constructor
     *
     * @param tdcUtils
     *            provides a reference of type {@link TdcUtilities} subclass
     */
    public DefITds3dsPICSPIConsumer(TdcUtilitiesInterface tdcUtils) {
        // Only the utilities are stored here; this constructor sets up no consumer of its own.
        super(tdcUtils);
    }

    /**
     * Creates a <code>DefITds3dsPICSPIConsumer</code> object and initializes utility and consumer data fields
     *
     * @param tdcUtils
     *            provides a reference of type {@link TdcUtilities} subclass
     * @param consumer
     *            passes the reference of calling object
     */
    public DefITds3dsPICSPIConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        // Keeps a consumer reference alongside the utilities.
        super(tdcUtils, consumer);
    }

    /**
     * Creates a <code>DefITds3dsPICSPIConsumer</code> object and initializes utility and consumer data fields. sends limits flag to
     * DefITConsumer
     *
     * @param tdcUtils
     *            provides a reference of type {@link TdcUtilities} subclass
     * @param consumer
     *            passes the reference of calling object
     * @param useLimits
     *            reports to {@link DefITConsumer} whether to use limits functionality
     */
    public DefITds3dsPICSPIConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        // The useLimits flag is only handed to DefITConsumer and is not read in this class.
        super(tdcUtils, consumer, useLimits);
    }

    /**
     * <b>Submits a request to configure trace hardware and start trace operation</b>
     * <p>
     * This consumer assumes that a request for a particular address is equivalent to a request for data and
     * is different in structure based on which device and operation.
     * </p>
     *
     * @param sdObj
     *            provides a reference of type {@link StreamingDataObject}
     * @param tdcUtils
     *            provides a tdcutils interface reference to current tdc utilities
     * @return Returns the integer value indicating whether the request was successful or not
     */
    @Override
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        int resource = sdObj.getResource();

        // If this request is for a capture point capture point is updated to know that a consumer
        // is requesting data from it.
        if (resource == 0) {
            // point the request at the device's trace symbol
            String symbolName = tdcUtils.getDeviceInfo().getResourceSymbolName(2, 0);
            // The symbol is read through the FileRegisters memory type.
            sdObj.setAccessInfo(new MemoryAccessInfo(FileRegisters.class, symbolName));
            result = DataCapturePoint.SubmitRequest(sdObj, tdcUtils, this);
        } else {
            // Each non-capture-point request gets a fresh tag, so its data can be routed back to
            // this consumer.
            sdObj.setTag(StreamingDataObject.GetNextAvailableTagID());
            sdObj.setPrimaryConsumer(this);
            // If in the debugger, when a request is received, this consumer is registered as the
            // "real" one and the other consumers
            // that want real time trace data will feed off this one.
            if (tdcUtils.debugGetDebugFlag()) {
                tdcUtils.debugSetPrimaryConsumer(this);
            }
        }
        // For non-capture-point requests the result stays 0.
        return result;
    }

    /**
     * Alerts the associated {@link DataCapturePoint} that it should stop collecting data
     *
     * @param sdObj
     *            provides a reference of type {@link StreamingDataObject}
     * @param tdcUtils
     *            provides a tdcutils interface reference to current tdc utilities
     * @return Returns the integer value indicating whether the current receiver was successfully detached or not
     */
    @Override
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        int resource = sdObj.getResource();
        // Only capture point requests have anything to detach; for other resources this returns 0
        // and does nothing.
        if (resource == 0) {
            result = DataCapturePoint.RemoveRequest(sdObj, tdcUtils);
        }
        return result;
    }

    /**
     * Overrides the abstract implementation
     *
     * @param tdcUtils
     *            provides a tdcutils interface reference to current tdc utilities
     * @return statuscode value
     */
    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        // This format has no device capabilities to read, so it only reports 0.
        return 0;
    }

    /**
     * <b>Receives the incoming trace data</b>
     * <p>
     * This consumer replicates incoming trace data to the consumers watching the capture point.
     * There is no guarantee of "when" data is received and may come any time the device is running.
     * </p>
     *
     * @param destination
     *            not used in this context
     * @param count
     *            provides the int value of how many bytes to receive
     * @param data
     *            provides a reference to the byte array containing the data
     * @param originator
     *            not used in this context
     * @return Returns an integer value indicating if the receive was accepted
     */
    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {
        // Receives must not overlap. While an earlier call has not reached its end, cIsDone is
        // false and the call is rejected with -11 without touching cOverrun.
        if (cIsDone == false) {
            // still busy with a previous receive
            // return error code
            return -11;
        }
        // Cleared here and set back to true only at the end of this method.
        cIsDone = false;
        byte[] mData;
        int mCount;

        // bring overrun if we had one
        // from previous send
        if (cOverrun != null) {
            // Bytes of an incomplete record left over from the last call go in front of the new
            // data. For example, a 3-byte overrun and count 10 give a 13-byte buffer to parse.
            int len = cOverrun.length;
            mData = new byte[len + count];
            System.arraycopy(cOverrun, 0, mData, 0, len);
            System.arraycopy(data, 0, mData, len, count);
            mCount = len + count;
            cOverrun = null;
        } else {
            // The parse works on a copy of the caller's array.
            mData = data.clone();
            mCount = count;
        }

        int type;
        int recSize;
        int addressId;
        boolean goodRecord = true;

        // sets the max size per record * maximum count inbound
        // this will be used when sending to more than one consumer
        int consumerEntryMaxCount = mCount * 13;
        int consumerEntryCount = 0;
        byte[] consumerBuffer = new byte[consumerEntryMaxCount];

        // begin parsing, making sure an entire record is in the buffer
        // before using it
        for (int i = 0; i < mCount; i += recSize) {
            // get record size will return -1 or something over the
            // record size if we can tell we don't have a complete
            // record of any length
            recSize = GetNextRecordSize(mData, i, mCount - i);

            // The record runs past the received bytes. The tail from i onward is kept in cOverrun
            // and parsed again with the next call.
            if (recSize == -1 || ((i + recSize) > mCount)) {
                // keep the partial record for the next call
                cOverrun = new byte[mCount - i];
                System.arraycopy(mData, i, cOverrun, 0, (mCount - i));
                break;
            } else {
                // Java bytes are signed, so raw values 128 to 255 come out negative here and take
                // the variable branch, not the log branch.
                type = mData[i];
                RealICETraceBufferEntry riEntry = new RealICETraceBufferEntry();
                goodRecord = true;

                // logged statement if >=64
                if (type >= 64) {
                    // send the id of logged statement and done.
                    addressId = type;
                } else {
                    // The id byte follows the type byte. It is also read as a signed value before
                    // the symbol lookup.
                    addressId = mData[i + 1];

                    // look up size and type of the value
                    int itemSize = cTypeMap.getSize(type);
                    int itemType = cTypeMap.getType(type);
                    // A size of -1 from the type map means the type is unknown.
                    if (itemSize == -1) {
                        // unknown type, mark the record bad
                        goodRecord = false;
                    }

                    // record is good, copy its value
                    if (goodRecord) {
                        // The value starts two bytes into the record, after the type and id bytes.
                        riEntry.setData(mData, i + 2, itemSize);
                        riEntry.setType(itemType);
                    }
                }
                if (goodRecord) {
                    // set the address for this address id
                    long address = cTdcUtils.getAddressFromInternalSymbolMap(addressId);
                    riEntry.setPCAddress(address);
                } else {
                    // An address of -1 marks an entry whose type could not be decoded.
                    riEntry.setPCAddress(-1);
                }

                // now copy into consumer buffer
                // here is where we'll check buffer usage and grow accordingly
                System.arraycopy(riEntry.cData, 0, consumerBuffer, consumerEntryCount, 13);
                consumerEntryCount += 13;
                // The buffer doubles once the written entries reach its end.
                if (consumerEntryCount >= consumerEntryMaxCount) {
                    consumerEntryMaxCount *= 2;
                    byte newCBuf[] = new byte[consumerEntryMaxCount];
                    System.arraycopy(consumerBuffer, 0, newCBuf, 0, consumerEntryCount);
                    consumerBuffer = newCBuf;
                }
            }
        }

        if (consumerEntryCount > 0) {

            // find out if there are consumers watching us
            ArrayList<StreamingDataObject> sdoList = cTdcUtils.getStreamingDataObjectList(2);
            if (sdoList.isEmpty() == false) {
                for (StreamingDataObject sdo : sdoList) {
                    // get consumer list
                    ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                    // send data
                    for (DataConsumerInterface ci : cil) {
                        // Every consumer gets the same buffer, and the byte count is always a
                        // multiple of 13. Only bytes up to consumerEntryCount are meaningful.
                        ci.receiveNoThreading(0, consumerEntryCount, consumerBuffer, null);
                    }
                }
            }
        }
        // Set again only after parsing and forwarding are finished, which ends the guard taken at
        // the start.
        cIsDone = true;
        return 0;
    }

    /**
     * Gets the record size of the next received set of data
     *
     * @param data
     *            provides a reference to the byte array containing the data
     * @param index
     *            provides an integer value of the location of the start of an expected record
     * @param count
     *            provides an integer value of how many bytes to receive
     * @return Returns the int value of the next record size.
     */
    @Override
    protected int GetNextRecordSize(byte[] data, int index, int count) {
        // ds3 record format, type and order byte
        // as well as variable size for value to follow
        int size = 2;

        // log statements
        int type = data[index];
        // Ids of 64 or more are log statements with no type or value bytes, so the whole record is
        // 1 byte.
        if (type >= 64) {
            // log statements are a single id byte without variable
            size = 1;
        } else {
            // The size is 2 bytes (type and id) plus the value size. For example, type 3 gives 2 +
            // 4 = 6 bytes.
            switch (type) {
                case 0:
                case 16:
                    // one byte value
                    size++;
                    break;

                case 3:
                case 11:
                case 19:
                    // four byte value
                    size += 4;
                    break;

                case 7:
                case 15:
                case 23:
                    // eight byte value
                    size += 8;
                    break;

                // Any type not listed, including unknown ones, is counted as a two-byte value so
                // the parse can step past it.
                default:
                    size += 2;
                    break;

            }

        }
        // This never returns -1. An incomplete record is detected only because index + size
        // exceeds the available count.
        return size;
    }

}
