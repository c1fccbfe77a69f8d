package com.microchip.mplab.open.util.circularfilebuffer;

import java.util.ArrayList;

/**
 * The CircularMemoryLongBuffer class implements a circular buffer using an
 * ArrayList&lt;Long&gt; for data storage.
 */
public class CircularMemoryLongBuffer {

	/**
	 * Zero means success; every failure code is negative, so a count result and an error share one
	 * int return.
	 */
	public static final int CMB_LONG_NO_ERROR = 0;

	public static final int CMB_LONG_NOT_INITIALIZED = -1;
	public static final int CMB_LONG_ALREADY_INITIALIZED = -2;
	public static final int CMB_LONG_ALLOCATION_FAILURE = -3;

	public static final int CMB_LONG_BUFFER_FULL = -4;
	public static final int CMB_LONG_BUFFER_EMPTY = -5;

	/**
	 * Read without the lock by the insert and extract methods; it is only ever set to true, by
	 * initialize.
	 */
	private boolean cInitialized = false;
	private final Object cLock;
	protected ArrayList<Long> cDataBuffer;
	/**
	 * Index of the last slot written; the next write goes to the slot after it.
	 */
	protected int cBufferIn;
	/**
	 * Index of the last slot read; equal to cBufferIn only when the buffer is empty.
	 */
	protected int cBufferOut;
	protected int cBufferSize = 0;
	protected int cBufferCount = 0;

	/**
	 * Constructor - Creates a new CircularMemoryLongBuffer instance. 
	 * {@link #initialize(int)} must be called before buffering data.
	 */
	public CircularMemoryLongBuffer() {
		cLock = new Object();
	}

	/**
	 * Allocates the buffer space. One element is kept free, so the buffer 
	 * holds at most {@code bufferSize - 1} elements.
	 *
	 * @param bufferSize number of long elements to allocate in the buffer
	 * @return {@code CMB_LONG_NO_ERROR} - Success; {@code CMB_LONG_ALREADY_INITIALIZED} - Buffer was already initialized; {@code CMB_LONG_ALLOCATION_FAILURE} - Buffer allocation issue
	 */
	public synchronized int initialize(int bufferSize) {
		if (cInitialized) {
			return CMB_LONG_ALREADY_INITIALIZED;
		}

		int result = CMB_LONG_NO_ERROR;
		try {
			// Filled with zeros below because set() on an index past the list size would throw.
			cDataBuffer = new ArrayList<>(bufferSize);
			while (cDataBuffer.size() < bufferSize) {
				cDataBuffer.add(0L);
			}
			cBufferIn = 0;
			cBufferOut = 0;
			cBufferCount = 0;
			cBufferSize = bufferSize;
			cInitialized = true;
		} catch (Exception e) {
			// A negative bufferSize lands here and leaves the buffer uninitialized, so initialize
			// may be called again.
			result = CMB_LONG_ALLOCATION_FAILURE;
		}

		return result;
	}
	
	/**
	 * Set buffer pointers to zero.
	 *
	 * @return {@code CMB_LONG_NO_ERROR} - Success; {@code CMB_LONG_NOT_INITIALIZED} - Attempting to access a buffer before it was initialized
	 */
	public synchronized int resetBufferPointers() {
		int result = CMB_LONG_NOT_INITIALIZED;
		if (cInitialized) {
			synchronized (cLock) {
				cBufferIn = 0;
				cBufferOut = 0;
				cBufferCount = 0;
			}
			result = CMB_LONG_NO_ERROR;
		}
		
		return result;
	}

	/**
	 * Returns the number of elements currently in the buffer.
	 *
	 * @return number of elements currently in the buffer
	 */
	public synchronized int getBufferCount() {
		if (cInitialized) {
			return cBufferCount;
		} else {
			return CMB_LONG_NOT_INITIALIZED;
		}
	}

	/**
	 * Adds in a single long value to the buffer.
	 *
	 * @param data an long to be buffered
	 * @return {@code CMB_LONG_NO_ERROR} - Success; {@code CMB_LONG_NOT_INITIALIZED} - Attempting to access a buffer before it was initialized; {@code CMB_LONG_BUFFER_FULL} - No room in the buffer for additional data
	 */
	public int insertData(long data) {
		if (!cInitialized) {
			return CMB_LONG_NOT_INITIALIZED;
		} else {
			synchronized (cLock) {
				// Keeps one slot free so full and empty states differ; size 4 stores at most 3
				// longs.
				if ((cBufferCount + 1) < cBufferSize) {
					int tempNextWrite = (cBufferIn + 1) % cBufferSize;
					cDataBuffer.set(tempNextWrite, data);
					cBufferCount++;
					cBufferIn = tempNextWrite;
					return CMB_LONG_NO_ERROR;
				} else {
					return CMB_LONG_BUFFER_FULL;
				}
			}
		}
	}

	/**
	 * Adds an array of longs to the buffer.
	 *
	 * @param data an array of longs to be buffered
	 * @param count the number of elements to add in to the buffer
	 * @return 0 or a negative (CMB_) error code
	 */
	public int insertData(long[] data, int count) {
		if (!cInitialized) {
			return CMB_LONG_NOT_INITIALIZED;
		} else {
			synchronized (cLock) {
				// All or nothing: with size 8 holding 5, count 2 is accepted and count 3 returns
				// full with nothing stored.
				if ((count + cBufferCount) < cBufferSize) {
					int tempNextWrite = cBufferIn;
					for (int i = 0; i < count; i++) {
						tempNextWrite = (tempNextWrite + 1) % cBufferSize;
						cDataBuffer.set(tempNextWrite, data[i]);
					}

					cBufferCount += count;
					cBufferIn = tempNextWrite;
					return CMB_LONG_NO_ERROR;
				} else {
					return CMB_LONG_BUFFER_FULL;
				}
			}
		}
	}

	/**
	 * Adds an array of longs to the buffer beginning with the start index in 
	 * the source data buffer.
	 *
	 * @param data an array of longs to be buffered
	 * @param start the source data buffer start offset
	 * @param count the number of elements to adding to the buffer
	 * @return 0 or a negative error code ({@code CMB_} error codes)
	 */
	public int insertData(long[] data, int start, int count) {
		if (!cInitialized) {
			return CMB_LONG_NOT_INITIALIZED;
		} else {
			synchronized (cLock) {
				if ((count + cBufferCount) < cBufferSize) {
					int tempNextWrite = cBufferIn;
					for (int i = 0; i < count; i++) {
						tempNextWrite = (tempNextWrite + 1) % cBufferSize;
						// start + count must stay within data, or an exception leaves the stored
						// data partly overwritten and the indexes unmoved.
						cDataBuffer.set(tempNextWrite, data[i + start]);
					}
					cBufferCount += count;
					cBufferIn = tempNextWrite;
					return CMB_LONG_NO_ERROR;
				} else {
					return CMB_LONG_BUFFER_FULL;
				}
			}
		}
	}

	/**
	 * Removes a number of longs from the buffer to the destination data buffer.
	 *
	 * @param dstData the destination array for retrieved longs.
	 * @param count the maximum number of elements to extract from the buffer
	 * @return number of elements actually extracted or a negative (CMB_) error code
	 */
	public int extractData(long[] dstData, int count) {
		if (!cInitialized) {
			return CMB_LONG_NOT_INITIALIZED;
		} else {
			synchronized (cLock) {
				// The indexes are equal only when nothing is buffered.
				if (cBufferIn != cBufferOut) {
                    int actCount = count;
					// The result is capped at what is buffered, so the return can be less than
					// count.
					if (actCount > cBufferCount) {
						actCount = cBufferCount;
					}
					int tempNextRead = cBufferOut;
					for (int i = 0; i < actCount; i++) {
						tempNextRead = (tempNextRead + 1) % cBufferSize;
						dstData[i] = cDataBuffer.get(tempNextRead);
						cBufferCount--;
					}
					cBufferOut = tempNextRead;
					return actCount;
				} else {
					return CMB_LONG_BUFFER_EMPTY;
				}
			}
		}
	}

	/**
	 * Extracts up to a specified number of longs from the buffer to a destination buffer. 
	 * @param dstData the destination array into which retrieved longs will be stored
	 * @param start the destination array start offset
	 * @param count the maximum number of elements to extract from the buffer
	 * @return number of elements extracted or a negative (CMB_) error code
	 */
	public int extractData(long[] dstData, int start, int count) {
		if (!cInitialized) {
			return CMB_LONG_NOT_INITIALIZED;
		} else {
			synchronized (cLock) {
				if (cBufferIn != cBufferOut) {
					int actCount = count;
					if (actCount > cBufferCount) {
						actCount = cBufferCount;
					}
					int tempNextRead = cBufferOut;
					for (int i = 0; i < actCount; i++) {
						tempNextRead = (tempNextRead + 1) % cBufferSize;
						// dstData needs start + actCount slots.
						dstData[i + start] = cDataBuffer.get(tempNextRead);
						cBufferCount--;
					}
					cBufferOut = tempNextRead;
					return actCount;
				} else {
					return CMB_LONG_BUFFER_EMPTY;
				}
			}
		}
	}
}
