package com.microchip.mplab.open.util.circularfilebuffer;

import java.util.ArrayList;

/**
 * The CircularMemoryIntBuffer class implements a circular buffer using an
 * ArrayList&lt;Integer&gt; for data storage.
 */
public class CircularMemoryIntBuffer {

	/**
	 * Zero means success; every failure code is negative, so a count result and an error share one
	 * int return.
	 */
	public static final int CMB_INT_NO_ERROR = 0;

	public static final int CMB_INT_NOT_INITIALIZED = -1;
	public static final int CMB_INT_ALREADY_INITIALIZED = -2;
	public static final int CMB_INT_ALLOCATION_FAILURE = -3;

	public static final int CMB_INT_BUFFER_FULL = -4;
	public static final int CMB_INT_BUFFER_EMPTY = -5;

	/**
	 * Read without the lock by the insert and extract methods; it is only ever set to true, by
	 * initialize.
	 */
	private boolean cInitialized = false;
	private final Object cLock;
	protected ArrayList<Integer> cDataBuffer;
	/**
	 * Index of the last slot written; the next write goes to the slot after it, so slot 0 is not
	 * written until the index wraps.
	 */
	protected int cBufferIn;
	/**
	 * Index of the last slot read; equal to cBufferIn only when the buffer is empty.
	 */
	protected int cBufferOut;
	protected int cBufferSize = 0;
	protected int cBufferCount = 0;

	/**
	 * Constructor - Creates a new CircularMemoryIntBuffer instance. 
	 * {@link #initialize(int)} must be called before buffering data.
	 */
	public CircularMemoryIntBuffer() {
		cLock = new Object();
	}

	/**
	 * Allocates the buffer space. One element is kept free, so the buffer 
	 * holds at most {@code bufferSize - 1} elements.
	 *
	 * @param bufferSize number of int elements to allocate in the buffer
	 * @return {@code CMB_INT_NO_ERROR} - Success; {@code CMB_INT_ALREADY_INITIALIZED} - Buffer was already initialized; {@code CMB_INT_ALLOCATION_FAILURE} - Buffer allocation issue
	 */
	public synchronized int initialize(int bufferSize) {
		if (cInitialized) {
			return CMB_INT_ALREADY_INITIALIZED;
		}

		int result = CMB_INT_NO_ERROR;
		try {
			// The filler loop below is needed because the capacity argument alone leaves size 0,
			// and set() on a slot past size would throw.
			cDataBuffer = new ArrayList<>(bufferSize);
			while (cDataBuffer.size() < bufferSize) {
				cDataBuffer.add(0);
			}
			cBufferIn = 0;
			cBufferOut = 0;
			cBufferCount = 0;
			cBufferSize = bufferSize;
			cInitialized = true;
		} catch (Exception e) {
			// A negative bufferSize throws here; initialized stays false, so initialize may be
			// retried.
			result = CMB_INT_ALLOCATION_FAILURE;
		}

		return result;
	}
	
	/**
	 * Set buffer pointers to zero.
	 *
	 * @return {@code CMB_INT_NO_ERROR} - Success; {@code CMB_INT_NOT_INITIALIZED} - Attempting to access a buffer before it was initialized
	 */
	public synchronized int resetBufferPointers() {
		int result = CMB_INT_NOT_INITIALIZED;
		if (cInitialized) {
			synchronized (cLock) {
				cBufferIn = 0;
				cBufferOut = 0;
				cBufferCount = 0;
			}
			result = CMB_INT_NO_ERROR;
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
			return CMB_INT_NOT_INITIALIZED;
		}
	}

	/**
	 * Adds in a single int value to the buffer.
	 *
	 * @param data an int to be buffered
	 * @return {@code CMB_INT_NO_ERROR} - Success; {@code CMB_INT_NOT_INITIALIZED} - Attempting to access a buffer before it was initialized; {@code CMB_INT_BUFFER_FULL} - No room in the buffer for additional data
	 */
	public int insertData(int data) {
		if (!cInitialized) {
			return CMB_INT_NOT_INITIALIZED;
		} else {
			synchronized (cLock) {
				// The strict < keeps one slot free so cBufferIn never catches up with cBufferOut
				// when full; with size 4, at most 3 values fit.
				if ((cBufferCount + 1) < cBufferSize) {
					int tempNextWrite = (cBufferIn + 1) % cBufferSize;
					cDataBuffer.set(tempNextWrite, data);
					cBufferCount++;
					// Advanced only after the slot is written, so a failed set leaves the indexes
					// unchanged.
					cBufferIn = tempNextWrite;
					return CMB_INT_NO_ERROR;
				} else {
					return CMB_INT_BUFFER_FULL;
				}
			}
		}
	}

	/**
	 * Adds an array of integers to the buffer.
	 *
	 * @param data an array of ints to be buffered
	 * @param count the number of elements to add in to the buffer
	 * @return 0 or a negative (CMB_) error code
	 */
	public int insertData(int[] data, int count) {
		if (!cInitialized) {
			return CMB_INT_NOT_INITIALIZED;
		} else {
			synchronized (cLock) {
				// All or nothing: if count does not fit, nothing is stored. Example: size 8
				// holding 5 accepts count 2 (7 < 8) but not 3.
				if ((count + cBufferCount) < cBufferSize) {
					int tempNextWrite = cBufferIn;
					for (int i = 0; i < count; i++) {
						tempNextWrite = (tempNextWrite + 1) % cBufferSize;
						cDataBuffer.set(tempNextWrite, data[i]);
					}

					cBufferCount += count;
					cBufferIn = tempNextWrite;
					return CMB_INT_NO_ERROR;
				} else {
					return CMB_INT_BUFFER_FULL;
				}
			}
		}
	}

	/**
	 * Adds an array of integers to the buffer beginning with the start index in 
	 * the source data buffer.
	 *
	 * @param data an array of ints to be buffered
	 * @param start the source data buffer start offset
	 * @param count the number of elements to adding to the buffer
	 * @return 0 or a negative error code ({@code CMB_} error codes)
	 */
	public int insertData(int[] data, int start, int count) {
		if (!cInitialized) {
			return CMB_INT_NOT_INITIALIZED;
		} else {
			synchronized (cLock) {
				if ((count + cBufferCount) < cBufferSize) {
					int tempNextWrite = cBufferIn;
					for (int i = 0; i < count; i++) {
						tempNextWrite = (tempNextWrite + 1) % cBufferSize;
						// The caller must keep start + count within data, or the copy stops part
						// way with the indexes not yet updated.
						cDataBuffer.set(tempNextWrite, data[i + start]);
					}
					cBufferCount += count;
					cBufferIn = tempNextWrite;
					return CMB_INT_NO_ERROR;
				} else {
					return CMB_INT_BUFFER_FULL;
				}
			}
		}
	}

	/**
	 * Removes a number of ints from the buffer to the destination data buffer.
	 *
	 * @param dstData the destination array for retrieved ints.
	 * @param count the maximum number of elements to extract from the buffer
	 * @return number of elements actually extracted or a negative (CMB_) error code
	 */
	public int extractData(int[] dstData, int count) {
		if (!cInitialized) {
			return CMB_INT_NOT_INITIALIZED;
		} else {
			synchronized (cLock) {
				// Empty is judged from the indexes, not the count; both stay equal only while
				// nothing is buffered.
				if (cBufferIn != cBufferOut) {
                    int actCount = count;
					// Asking for more than is buffered returns only what is there; dstData must
					// hold at least that many from index 0.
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
					return CMB_INT_BUFFER_EMPTY;
				}
			}
		}
	}

	/**
	 * Extracts up to a specified number of ints from the buffer to a destination buffer. 
	 * @param dstData the destination array into which retrieved ints will be stored
	 * @param start the destination array start offset
	 * @param count the maximum number of elements to extract from the buffer
	 * @return number of elements extracted or a negative (CMB_) error code
	 */
	public int extractData(int[] dstData, int start, int count) {
		if (!cInitialized) {
			return CMB_INT_NOT_INITIALIZED;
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
						// Elements land at dstData[start] onward, so dstData needs start +
						// actCount slots.
						dstData[i + start] = cDataBuffer.get(tempNextRead);
						cBufferCount--;
					}
					cBufferOut = tempNextRead;
					return actCount;
				} else {
					return CMB_INT_BUFFER_EMPTY;
				}
			}
		}
	}
}
