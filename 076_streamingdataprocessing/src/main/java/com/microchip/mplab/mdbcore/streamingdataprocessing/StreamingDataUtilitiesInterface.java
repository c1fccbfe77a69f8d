/*
 * Adds no members of its own and only extends TraceFileAccessorInterface.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

public interface StreamingDataUtilitiesInterface extends TraceFileAccessorInterface
{
}
// StreamingDataUtilitiesInterface
;
