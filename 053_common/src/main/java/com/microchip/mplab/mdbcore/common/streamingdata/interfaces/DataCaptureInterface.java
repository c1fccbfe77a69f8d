/*
 * Sets up and tears down data captures, each keyed by a Class type reference plus either a symbol
 * name or a numeric address, with results going to a DataConsumerInterface. Each set or remove
 * form has a twin that adds an SDOObserverInterface, whose inform callback takes an
 * InformationObject. Three queries report the count and width limits for a type reference, so a
 * caller can check them before setting a capture.
 */
package com.microchip.mplab.mdbcore.common.streamingdata.interfaces;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;

public interface DataCaptureInterface {
    /**
     * Symbol and address forms differ only in how the target is named. A remove call takes the
     * same arguments as the set call it undoes.
     */
    public StreamingDataEnums.eSDResult setDataCapture(Class dataCaptureTypeReference, String dataSymbol, DataConsumerInterface dataConsumerInterface);
    public StreamingDataEnums.eSDResult setDataCapture(Class dataCaptureTypeReference, String dataSymbol, DataConsumerInterface dataConsumerInterface, SDOObserverInterface resultListener);
    public StreamingDataEnums.eSDResult setDataCapture(Class dataCaptureTypeReference, long dataAddress, DataConsumerInterface dataConsumerInterface);
    public StreamingDataEnums.eSDResult setDataCapture(Class dataCaptureTypeReference, long dataAddress, DataConsumerInterface dataConsumerInterface, SDOObserverInterface resultListener);

    public StreamingDataEnums.eSDResult removeDataCapture(Class dataCaptureTypeReference, String dataSymbol, DataConsumerInterface dataConsumerInterface);
    public StreamingDataEnums.eSDResult removeDataCapture(Class dataCaptureTypeReference, String dataSymbol, DataConsumerInterface dataConsumerInterface, SDOObserverInterface resultListener);
    public StreamingDataEnums.eSDResult removeDataCapture(Class dataCaptureTypeReference, long dataAddress, DataConsumerInterface dataConsumerInterface);
    public StreamingDataEnums.eSDResult removeDataCapture(Class dataCaptureTypeReference, long dataAddress, DataConsumerInterface dataConsumerInterface, SDOObserverInterface resultListener);

    /**
     * Limits are asked per Class, so each capture type can report its own maximum count and native
     * width.
     */
    public int getMaxDataCaptureCount(Class dataCaptureTypeReference);
    public int getDCNativeDataWidth(Class dataCaptureTypeReference);
    public boolean isDCDataWidthSupported(Class dataCaptureTypeReference, int dataWidth);
}
