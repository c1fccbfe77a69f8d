/*
 * Declares the analyzer-specific extension of StreamingDataNotificationInterface. It has a set of
 * int result codes, where zero means success and each failure code is negative. It also has
 * methods to submit a tagged AnalyzerRequest together with the DataConsumerInterface that receives
 * its data, and to set or read back a limits object tied to a request.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

public interface AnalyzerStreamingDataNotificationInterface 
       extends StreamingDataNotificationInterface
{
//<editor-fold defaultstate="collapsed" desc="Local constants definition.">
  public int ASDNI_NO_ERROR                      =  0;
  public int ASDNI_INVALID_REQUEST               = -20;
  public int ASDNI_NO_SUCH_ENTRY                 = -21;
  public int ASDNI_NOT_IMPLEMENTED               = -4;
  public int ASDNI_OUT_OF_RESOURCES              = -9;
  public int ASDNI_NOT_RUNNING                   = -18;
  public int ASDNI_DATA_NOT_EXPECTED             = -19;
  public int ASDNI_INVALID_PARAMETER             = -1;
//</editor-fold>
//<editor-fold defaultstate="collapsed" desc="Access methods.">
  public int submitRequest(int tag,AnalyzerRequest request,DataConsumerInterface consumer);
  /**
   * Limits are passed as a plain Object and the interface fixes no type for them, so callers of
   * setLimits and getLimits must agree on what it holds.
   */
  public int setLimits(AnalyzerRequest request,Object limits);
  public Object getLimits(AnalyzerRequest request);
//</editor-fold>
}
