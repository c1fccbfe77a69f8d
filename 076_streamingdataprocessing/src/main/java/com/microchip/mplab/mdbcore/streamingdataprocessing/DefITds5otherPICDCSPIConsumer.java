package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.util.ArrayList;

/**
 * <b>DefITds5otherPICDCSPIConsumer is a consumer object for default inband trace</b>
 * <p>
 * Data format for "dataStream" is as follows:
 * </p>
 * <ul>
 * <li>a log statement is a single id byte with a value of 64 or more</li>
 * <li>otherwise 1 byte for type of variable followed by 1 id byte</li>
 * <li>then the variable value, its size depending on the type</li>
 * <li>when tags are in use every byte is followed by a tag byte</li>
 * </ul>
 *
 */
public class DefITds5otherPICDCSPIConsumer extends DefITConsumer {

    /**
     * Holds each outstanding request once. Its size decides whether captured data carries an id
     * when the device makes ids optional.
     */
    private ArrayList<StreamingDataObject> cSDObjList = new ArrayList<StreamingDataObject>();
    private int cDataCaptureIdUse;
    private int cDataCaptureIdSize;
    private int cDataCaptureDataSize;
    /**
     * Bytes per data capture. receive compares this with cDataCaptureDataSize to pick the tagged
     * or untagged parse.
     */
    private int cTotalBytesPerDataCapture;

    /**
     * Passes tdcUtils to the DefITConsumer constructor and reads the data capture capabilities
     *
     * @param tdcUtils
     *            provides a reference of type {@link TdcUtilities} subclass
     */
    public DefITds5otherPICDCSPIConsumer(TdcUtilitiesInterface tdcUtils) {
        super(tdcUtils);
        // The capture sizes must be read before any submitRequest uses them to work out
        // cTotalBytesPerDataCapture.
        updateCapabilities(tdcUtils);
    }

    /**
     * Creates a <code>DefITds5otherPICDCSPIConsumer</code> object and initializes utility and consumer data fields
     *
     * @param tdcUtils
     *            provides a reference of type {@link TdcUtilities} subclass
     * @param consumer
     *            passes the reference of calling object
     */
    public DefITds5otherPICDCSPIConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        super(tdcUtils, consumer);
        // The capture sizes are read here, before any request can use them.
        updateCapabilities(tdcUtils);
    }

    /**
     * Creates a <code>DefITds5otherPICDCSPIConsumer</code> object and initializes utility and consumer data fields. sends limits flag to
     * DefITConsumer
     * 
     * @param tdcUtils
     *            provides a reference of type {@link TdcUtilities} subclass
     * @param consumer
     *            passes the reference of calling object
     * @param useLimits
     *            reports to {@link DefITConsumer} whether to use limits functionality
     */
    public DefITds5otherPICDCSPIConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        super(tdcUtils, consumer, useLimits);
        // The capture sizes are read here, before any request can use them.
        updateCapabilities(tdcUtils);
    }

    /**
     * <b>Submits a request to configure trace hardware and start trace operation</b>
     * <p>
     * This consumer assumes that a request for a particular address is equivalent to a request for data and
     * is different in structure based on which device and operation.
     * </p>
     *
     * @param sdObj
     *            the reference of type {@link StreamingDataObject}
     * @param tdcUtils
     *            the tdcutils interface reference to current tdc utilities
     * @return Returns the integer value indicating whether the request was successful or not
     */
    @Override
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        int resource;

        // A request that is already listed is not added twice, so resubmitting does not change the
        // count.
        if (cSDObjList.contains(sdObj) == false) {
            cSDObjList.add(sdObj);
        }
        // work out whether captured data carries an id
        switch (cDataCaptureIdUse) {
            case 0:
                // With a single request the data needs no id to tell requests apart.
                if (cSDObjList.size() == 1) {
                    // first request
                    cTotalBytesPerDataCapture = cDataCaptureDataSize;
                } else {
                    // For example, an id size of 1 and a data size of 2 give 3 bytes per capture.
                    cTotalBytesPerDataCapture = cDataCaptureIdSize + cDataCaptureDataSize;
                }
                break;

            case 1:
                cTotalBytesPerDataCapture = cDataCaptureIdSize + cDataCaptureDataSize;
                break;

            case 2:
                cTotalBytesPerDataCapture = cDataCaptureDataSize;
                break;

            default:
                break;
        }
        // Resource 0 is a capture point request and goes to DataCapturePoint. Any other resource
        // makes this consumer the primary one.
        resource = sdObj.getResource();

        // If this request is for a capture point capture point is updated to know that a consumer
        // is requesting data from it.
        if (resource == 0) {
            // point the request at the device's trace symbol
            String symbolName = tdcUtils.getDeviceInfo().getResourceSymbolName(2, 0);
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
                // In the debugger this consumer becomes the primary consumer, and other real time
                // trace consumers take their data from it.
                tdcUtils.debugSetPrimaryConsumer(this);
            }
        }
        return result;
    }

    /**
     * Alerts the associated DataCapturePoint that it should stop collecting data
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

        // The request leaves the list before detaching. cTotalBytesPerDataCapture is not
        // recalculated until the next submitRequest.
        if (cSDObjList.contains(sdObj)) {
            cSDObjList.remove(sdObj);
        }
        // Only capture point requests are detached from DataCapturePoint; other resources return
        // 0.
        if (resource == 0) {
            result = DataCapturePoint.RemoveRequest(sdObj, tdcUtils);
        }
        return result;
    }

    /**
     * Implements the method to update the capabilities from the utility
     *
     * @param tdcUtils
     *            provides a tdcutils interface reference to current tdc utilities
     * @return statuscode result value
     */
    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        // These three device values decide the id handling done in submitRequest.
        cDataCaptureIdUse = tdcUtils.getDeviceInfo().getDataCaptureIdUse();
        cDataCaptureIdSize = tdcUtils.getDeviceInfo().getDataCaptureIdSize();
        cDataCaptureDataSize = tdcUtils.getDeviceInfo().getDataCaptureDataSize();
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
     *            int value of how many bytes to receive
     * @param data
     *            reference to the byte array containing the data
     * @param originator
     *            not used
     * @return Returns an integer value indicating if the receive was accepted
     */
    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {
        int retval;
        // Receives must not overlap. While an earlier call has not reached its end, cIsDone is
        // false and the call is rejected with -11.
        if (cIsDone == false) {
            // still busy with a previous receive
            // return error code
            return -11;
        }
        // Cleared here and set back to true only after the selected parse returns.
        cIsDone = false;
        // When captures carry more than the bare data, the stream interleaves a tag byte after
        // every byte and needs the tagged parse.
        if (cTotalBytesPerDataCapture != cDataCaptureDataSize) {
            retval = receiveWithTags(destination, count, data, originator);
        } else {
            retval = receiveNoTags(destination, count, data, originator);
        }
        cIsDone = true;
        return retval;
    }

    /**
     * <b>Replicates incoming trace data when data may be accompanied by additional information</b>
     * <p>
     * This consumer replicates incoming trace data to the consumers watching the capture point.
     * There is no guarantee of "when" data is received and may come any time the device is running.
     * </p>
     *
     * @param destination
     *            not used in this context
     * @param count
     *            int value of how many bytes to receive
     * @param data
     *            reference to the byte array containing the data
     * @param originator
     *            not used
     * @return Returns an integer value indicating if the receive was accepted
     */
    public synchronized int receiveWithTags(long destination, int count, byte[] data, Object originator) {
        byte[] mData;
        int mCount;

        // bring overrun if we had one
        // from previous send
        if (cOverrun != null) {
            // Bytes of an incomplete record from the last call go in front of the new data before
            // parsing.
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
        int consumerEntryMaxCount = ((mCount / 2) + 1) * 13;
        int consumerEntryCount = 0;
        byte[] consumerBuffer = new byte[consumerEntryMaxCount];

        // begin parsing, making sure an entire record is in the buffer
        // before using it
        for (int i = 0; i < mCount;) {
            // Java bytes are signed, so raw values 128 to 255 come out negative here and take the
            // variable branch.
            type = mData[i];
            goodRecord = true;

            // log statements being done different here for double bytes
            if (type >= 64) {
                // just get record size
                recSize = 2; /* id byte and its tag byte */

                // A log record split across calls is kept whole in cOverrun for the next call.
                if (i + recSize > mCount) {
                    /* partial record, overrun */
                    cOverrun = new byte[mCount - i];
                    System.arraycopy(mData, i, cOverrun, 0, (mCount - i));
                    break;
                }
            } else {
                // The size is counted in data bytes only, and each one is followed by a tag byte.
                // So the record spans recSize * 2 bytes; for example, type 3 gives 6 * 2 = 12
                // bytes.
                recSize = GetLogStatementRecordSize(mData, i);
                // The record runs past the received bytes. The tail from i onward is kept in
                // cOverrun and parsed again with the next call.
                if (recSize == -1 || ((i + (recSize * 2)) > mCount)) {
                    // keep the partial record for the next call
                    cOverrun = new byte[mCount - i];
                    System.arraycopy(mData, i, cOverrun, 0, (mCount - i));
                    break;
                }
            }

            RealICETraceBufferEntry riEntry = new RealICETraceBufferEntry();

            // logged statement if >=64
            if (type >= 64) {
                // send the id of logged statement and done.
                addressId = type;
                // Steps past the id byte and its tag byte.
                i += recSize;
            } else {
                // id follows the type byte, each byte is followed by a tag byte
                addressId = mData[i + 2];

                // look up size and type of the value
                int itemSize = cTypeMap.getSize(type);
                int itemType = cTypeMap.getType(type);
                // A size of -1 from the type map means the type is unknown.
                if (itemSize == -1) {
                    // unknown type, mark the record bad
                    goodRecord = false;
                }

                // record is good, copy its value skipping the tag bytes
                if (goodRecord) {
                    // The value starts at i + 4, after the type, its tag, the id and its tag. The
                    // last argument is a stride of 2, which skips the tag between value bytes.
                    riEntry.setData(mData, i + 4, itemSize, 2);
                    riEntry.setType(itemType);
                }
                // Steps over the data bytes and their tags together.
                i += recSize * 2;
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
                        // multiple of 13.
                        ci.receiveNoThreading(0, consumerEntryCount, consumerBuffer, null);
                    }
                }
            }
        }
        // The method always returns 0. Incomplete records are carried over in cOverrun, not
        // reported.
        return 0;
    }

    /**
     * <b>Replicates incoming trace data to the consumers watching the capture point</b>
     *
     * @param destination
     *            not used in this context
     * @param count
     *            int value of how many bytes to receive
     * @param data
     *            reference to the byte array containing the data
     * @param originator
     *            not used
     * @return Returns an integer value indicating if the receive was accepted
     */
    public synchronized int receiveNoTags(long destination, int count, byte[] data, Object originator) {
        byte[] mData;
        int mCount;
        long mDestination = destination;

        // bring overrun if we had one
        // from previous send
        if (cOverrun != null) {
            // Bytes of an incomplete record from the last call go in front of the new data before
            // parsing.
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
            type = mData[i];
            goodRecord = true;

            // A log statement is always one byte, so it can never be split across calls.
            if (type >= 64) {
                // log statements are a single id byte
                recSize = 1;
            } else {
                // This size table also knows type 10 as a three-byte value, which
                // GetNextRecordSize does not.
                recSize = GetLogStatementRecordSize(mData, i);
                // The record runs past the received bytes. The tail from i onward is kept in
                // cOverrun and parsed again with the next call.
                if (recSize == -1 || ((i + recSize) > mCount)) {
                    // keep the partial record for the next call
                    cOverrun = new byte[mCount - i];
                    System.arraycopy(mData, i, cOverrun, 0, (mCount - i));
                    break;
                }
            }

            RealICETraceBufferEntry riEntry = new RealICETraceBufferEntry();

            // logged statement if >=64
            if (type >= 64) {
                // send the id of logged statement and done.
                addressId = type;
            } else {
                // id follows the type byte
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
                        // multiple of 13.
                        ci.receiveNoThreading(0, consumerEntryCount, consumerBuffer, null);
                    }
                }
            }
        } // end if for consumerEntryCount > 0
        return 0;
    }

    /**
     * Removes tags from incoming trace data
     *
     * @param data
     *            a reference to the byte array containing the data
     * @param count
     *            the number of bytes in data, tags included
     * @return a new byte array holding every other byte of the data, starting with the first
     */
    protected byte[] removeTagsFromData(byte[] data, int count) {
        // Keeps the bytes at even offsets and drops the tags. For example, count 6 keeps offsets
        // 0, 2 and 4. With an odd count the last byte is left out, because count / 2 rounds down.
        byte[] nd = new byte[count / 2];
        int i = 0;
        for (int j = 0; j < count; j += 2) {
            nd[i] = data[j];
            ++i;
        }
        return nd;
    }

    /**
     * Gets the record size of the embedded log statement
     *
     * @param data
     *            provides a reference to the byte array containing the data
     * @param index
     *            provides an integer value of the location of the start of an expected record
     * @return Returns the int value of the current logged statement
     */
    protected int GetLogStatementRecordSize(byte[] data, int index) {
        // type and order byte
        // as well as variable size for value to follow
        int size = 2;

        // log statements
        int type = data[index];

        // The size is 2 bytes (type and id) plus the value size. For example, type 10 gives 2 + 3
        // = 5 bytes, and type 7 gives 10 bytes.
        switch (type) {
            case 0:
            case 16:
                // one byte value
                size += 1;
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

            case 10:
                // three byte value
                size += 3;
                break;

            // Any type not listed, including unknown ones, is counted as a two-byte value so the
            // parse can step past it.
            default:
                size += 2;
                break;
        }
        return size;
    }

    /**
     * Gets the size of the next set of incoming data
     *
     * @param data
     *            a reference to a byte array containing the data
     * @param index
     *            an integer value of the location of the expected record
     * @param count
     *            an integer value of the total number of bytes to receive
     * @return the size of the next record, or -1 if fewer than two bytes are available
     */
    @Override
    protected int GetNextRecordSize(byte[] data, int index, int count) {
        // type and order byte
        // as well as variable size for value to follow
        if (count < 2) {
            // Without both the type and the id byte, no size can be worked out yet.
            return -1; // need at least type and address
        }
        int size = 2;

        // log statements
        int type = data[index];
        // The size is 2 bytes plus the value size; type 10 falls under the two-byte default here.
        switch (type) {
            case 0:
            case 16:
                // one byte value
                size += 1;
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

            default:
                size += 2;
                break;

        }
        // For example, type 0 gives 3 bytes, type 3 gives 6 bytes and type 7 gives 10 bytes.
        return size;
    }
}
