package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.SDOObserverInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Streaming data info class for the debugger to pass a request for various types of streams.
 *
 * It is constructed as:
 *    infoObject = new StreamingDataObject();
 *    integerStreamType = infoObject.setStreamType(integerStreamType);
 *    // set optional parameters setPrimaryConsumer, setMax, etc
 */

public class StreamingDataObject {

/*C result success/ error codes
 */
   /* success only result code. */
  /** no error */
   public static final int SD_RESULT_NO_ERROR               =    0;
  /* general error result codes */
  /** invalid parameter */
  public static final int SD_RESULT_INVALID_PARAMETER      =   -1;
  /** already set */
  public static final int SD_RESULT_ALREADY_SET            =   -2;
  /** invalid type */
  public static final int SD_RESULT_INVALID_TYPE           =   -3;
  /** not implemented */
  public static final int SD_RESULT_NOT_IMPLEMENTED        =   -4;
  /** not in list */
  public static final int SD_RESULT_NOT_IN_LIST            =   -5;
  /** setup failed */
  public static final int SD_RESULT_SETUP_FAILED           =   -6;
  /** invalid combination */
  public static final int SD_RESULT_INVALID_COMBINATION    =  -7;
  /* resource error result codes */
  /** no such resource. */
  public static final int SD_RESULT_NO_SUCH_RESOURCE             = -8;
  /** out of resources */
  public static final int SD_RESULT_OUT_OF_RESOURCES             = -9;
  /** resource not available */
  public static final int SD_RESULT_RESOURCE_NOT_AVAILABLE  = -10;
  /** busy */
  public static final int SD_RESULT_BUSY                                  = -11;
  /** not defined */
  public static final int SD_RESULT_NOT_DEFINED                     = -12;
  /** duplicate request */
  public static final int SD_RESULT_DUPLICATE_REQUEST         = -13;
  /* debugger module streaming error result codes */
  /** no CPM resource */
  public static final int SD_RESULT_NO_CPM_RESOURCE                                 = -14;
   /** CPM resource not available */
  public static final int SD_RESULT_CPM_RESOURCE_NOT_AVAILABLE            = -15;
  /** not available */
  public static final int SD_RESULT_NOT_AVAILABLE                         = -16;
  /** not loaded */
  public static final int SD_RESULT_NOT_LOADED                   = -17;
  /** not running */
  public static final int SD_RESULT_NOT_RUNNING                          = -18;
  /** data not expected */
  public static final int SD_RESULT_DATA_NOT_EXPECTED            = -19;
  /** invalid request */
  public static final int SD_RESULT_INVALID_REQUEST               = -20;
  /** no such entry */
  public static final int SD_RESULT_NO_SUCH_ENTRY                 = -21;
  /* specification error result codes */
  /** unsupported stream */
  public final static int SD_RESULT_UNSUPPORTED_STREAM            = -22;
  /** unsupported resource */
  public final static int SD_RESULT_UNSUPPORTED_RESOURCE    = -23;
  /** out of sequence */
  public final static int SD_RESULT_OUT_OF_SEQUENCE               = -24;
  /** out of range */
  public final static int SD_RESULT_OUT_OF_RANGE                  = -25;
  /** parameter null */
  public final static int SD_RESULT_PARAMETER_NULL                = -26;
  /** already initialized */
  public final static int SD_RESULT_ALREADY_INITIALIZED           = -27;
  
  /*ETM error/info code*/
  public final static int SD_RESULT_ETM_INVALID_HEADER              = -28;
  public final static int SD_RESULT_ETM_INVALID_PAYLOAD             = -29;
  public final static int SD_RESULT_ETM_DISCARD_FOUND               = -30;
  public final static int SD_RESULT_ETM_OVERFLOW_FOUND              = -31;
  public final static int SD_RESULT_ETM_END_OF_BUFFER               = -32;
  /**Info code: not error, just ignore reserve..etc*/
  public final static int SD_RESULT_ETM_NOT_DOCUMENTED              = -33;
  public final static int SD_RESULT_ETM_NO_ERROR_IGNORE             = -34;

  
    /**
     * C SDK enum for streaming data types supported by the PIC devices.
     */
    public static final int SD_STREAM_TYPE_DONTCARE             = -1;   /** local to SDK for stream type */
    /** supported types for all C SDK enumerations and typedefs */
    public static final int SD_STREAM_TYPE_DATA_CAPTURE         =  0;
    public static final int SD_STREAM_TYPE_RUNTIME_WATCH        =  1;
    public static final int SD_STREAM_TYPE_INSTRUMENTED_TRACE   =  2;
    public static final int SD_STREAM_TYPE_TRACE                =  3;
    public static final int SD_STREAM_TYPE_APP_OUT             =  4;
    public static final int SD_STREAM_TYPE_APP_IN              =  5;
    public static final int SD_STREAM_TYPE_ANALYZER             =  6;
    public static final int SD_STREAM_TYPE_PC_SAMPLE            =  7;
    public static final int SD_STREAM_TYPE_FUNCTION_PROFILE     =  8;
    public static final int SD_STREAM_TYPE_GENERIC              =  9;
    public static final int SD_STREAM_TYPE_MEMORY_ACCESS        =  10;
    public static final int SD_STREAM_TYPE_REGISTERTRACE        =  11;
    public static final int SD_STREAM_TYPE_EVENT_RECORDER       =  12;
    
    /**
     * This must equal the length of SD_STREAM_TYPE_DESCRIPTION_LIST. The list is indexed by stream
     * type, so its order must match the constants.
     */
    private static final int SD_END_STREAM_TYPE                 =  13;  /** end of stream types */
    /** total number of stream types available */
    public static final int SD_STREAM_TYPE_COUNT                = SD_END_STREAM_TYPE;  
    /** descriptions for all available stream types */
    public static final String SD_STREAM_TYPE_DESCRIPTION_LIST[]  = { "datacapture",
                                                                      "runtimewatch",
                                                                      "instrumentedtrace",
                                                                      "trace",
                                                                      "appout",
                                                                      "appin",
                                                                      "analyzer",
                                                                      "pcsample",
                                                                      "functionprofile",
                                                                      "generic", 
                                                                      "memoryaccess",
                                                                      "registertrace",
                                                                      "eventrecorder"};
    /** id tag use definitions */
    public static final int SD_IDTAGUSE_DEFAULT		= 0;
    public static final int SD_IDTAGUSE_ALWAYS		= 1;
    public static final int SD_IDTAGUSE_NEVER		= 2;
    
    /**
     * C SDK enum for decode types supported by streaming devices and used by the system for data handling
     * common device processing.
     */
    /** supported decode schemes for all SD C SDK enumerations and typedefs */
    /**
    0. Direct Memory Access via memory read application tool using option flags special for the
       debugger modules design and NVM library designs which use two port headers.
    */
    public static final int SD_DECODE_DMA                           =  0;
    public static final int SD_DECODE_SSM                         =  1;   /** special for ssm debugger stream out port */
    public static final int SD_DECODE_ICDV2                      =  2;   /** special icd v2 style processing */
    public static final int SD_DECODE_ICDV3                    =  3;   /** special icd v3 style processing */

    public static final int SD_DECODE_APPOUT                =  4;   /** for appout style decoding */
    public static final int SD_DECODE_APPIN                  =  5;   /** for appin style decoding */

    public static final int SD_DECODE_IT_DSPIC_3BYTE        = 6;    /** instrumented trace 3 bytes dspic over 2 wire stream out port */
    
    public static final int SD_DECODE_IT_DSPIC_2BYTE = 7; /** unsupported */  
    public static final int SD_DECODE_IT_DSPIC_PORT = 8; /**instrumented trace dspic over 2 wire stream out port */  
    
    public static final int SD_DECODE_IT_DSPIC_SPI = 9; /**instrumented trace dspic over spi stream out */
    public static final int SD_DECODE_IT_PIC_PORT =  10; /**instrumented trace pic over 2 wire stream out port */    
    public static final int SD_DECODE_IT_PIC_DC_SPI =  11; /** data capture type but use spi module */
    
     /** IFlowTrace Decode */
    public static final int SD_DECODE_IFLOWTRACE                =  12; 
     /** Simulator Decode */
    public static final int SD_DECODE_SIMULATOR                    =  13; 
    /** Raw Decode, for unknown decode type */
    public static final int SD_DECODE_RAW                                    =  14;
    public static final int SD_DECODE_IT_PIC32_4BYTE            =  15;
    
    public static final int SD_DECODE_IT_SSM_DSPIC_2BYTE     =16;
    public static final int SD_DECODE_CP_DSPIC_3BYTE               =17;
    public static final int SD_DECODE_CP_DSPIC_2BYTE       =18;
    public static final int SD_DECODE_CP_SSM_DSPIC_2BYTE =19;

    
    public static final int SD_DECODE_ME2TRACE               = 20;
    
    public static final int SD_DECODE_CP_SSM_PIC32_4BYTE =21;
    public static final int SD_DECODE_CP_FLP_PIC_2BYTE           =22;
    public static final int SD_DECODE_NONE                                       =23;
    public static final int SD_DECODE_NA                                           =24;
    
    /**
     * for data that only has reversed endianness
     * but no ssm packet header
     */
    public static final int SD_DECODE_SSM_REVERSE_BYTES      = 25; 
    public static final int SD_DECODE_IFLOWTRACE2                      =  26; 
    public static final int SD_DECODE_CP_FLP_PIC18T_3BYTE    =27;
    public static final int SD_DECODE_ETM_INSTRUCTION                  =  28; 
    public static final int SD_DECODE_ITM_INSTRUCTION                  =  29;

    /**
     * decode for memory buffer.
     */
    public static final int SD_DECODE_MEMORY_BUFFER =  30; 
    /**
     * This must equal the length of SD_DECODE_DESCRIPTION_LIST. Entries are indexed by decode
     * value, so a new scheme goes at the end of both.
     */
    private static final int SD_END_DECODE=31;
    
    /** descriptions for all supported decode schemes */
    public static final String SD_DECODE_DESCRIPTION_LIST[]  = {"dma",
                                                                "ssm",  
                                                                "icdv2",
                                                                "icdv3",
                                                                "appout",
                                                                "appin",
                                                                "it_dspic_3byte",
                                                                "it_dspic_2byte",
                                                                "it_dspic_port",
                                                                "it_dspic_spi",
                                                                "it_pic_port",
                                                                "it_pic_dc_spi",
                                                                "iflowtrace",
                                                                "simulator",
                                                                "raw",
                                                                "it_pic32_4byte",
                                                                "it_ssm_dspic_2byte",
                                                                "cp_dspic_3byte",
                                                                "cp_dspic_2byte",
                                                                "cp_ssm_dspic_2byte",
                                                                "me2trace",
                                                                "cp_ssm_pic32_4byte",
                                                                "cp_flp_pic_2byte",
                                                                "none",
                                                                "na",
                                                                "ssm_reverse_bytes",
                                                                "iflowtrace2",
                                                                "cp_flp_pic18t_3byte",
                                                                "etm_instruction",
                                                                "itm_instruction",
                                                                "memory_buffer"
                                                    };
   /*
    * C SDK enum for the different collection type.
    */
    /**
     *
     * Use decode scheme selected for collection operation.
     *
     * This the most common collection type, and results in up to five different styles of data capture,
     *    raw, decoded read memory, decoded cyclic memory, consumer decoded, driver decoded.
     * Driver decoded operations have been done in the driver before passing the data to the debugger or
     *    consumer.
     * The consumer decoded types will be done in the debugger using one of the supplied decoding operations.
     */
    public static final int SD_COLLECTION_USEDECODESCHEME   = 0;
            /**
             * raw
             *
             * Special collection type like driver capturing and no driver decoding being done before passing
             *    the raw data to the debugger or consumer.
             */
    public static final int SD_COLLECTION_RAW  						= 1;
    private static final int SD_END_COLLECTION  				 = 2;
    
    public static final String SD_COLLECTION_DESCRIPTION_LIST[] = {"usedecodescheme", "raw"};

 /*C define definitions
 */
    public static final int SD_USE_DEFAULT_RESOURCE = -1;
    /**
     * This has the same value as SD_USE_DEFAULT_RESOURCE. setResource accepts -1 as "use default".
     */
    public static final int SD_RESOURCE_DONT_CARE = -1;

    public static final int SD_RESOURCE_DEBUGGER_DATACAPTURE  = 0;
    
    public static final int SD_RESOURCE_DEBUGGER_APPOUT = 1;
    public static final int SD_RESOURCE_DEBUGGER_APPIN  = 2;
    public static final int SD_RESOURCE_DMA = 3;
    public static final int SD_RESOURCE_PORT = 4;
    public static final int SD_RESOURCE_SPI = 5;
    public static final int SD_RESOURCE_IFLOWTRACE = 6;
    
     public static final int SD_RESOURCE_SIMULATOR                    =  7;
    public static final int SD_RESOURCE_DEBUGGER_STREAMOUT = 8;
    
    public static final int SD_RESOURCE_ME2TRACE                 = 9;
    
    /**
     * etm instruction trace
     */
    public static final int SD_RESOURCE_ETM_INSTRUCTION = 10;
    
    public static final int SD_RESOURCE_ITM_INSTRUCTION                  = 11; 

    public static final int SD_RESOURCE_MEMORY_BUFFER                 = 12;

    /**
     * The resource description list is indexed by resource value. Its order and length must follow
     * these constants.
     */
    private static final int SD_END_RESOURCE         = 13;
    public static final int SD_RESOURCE_COUNT = SD_END_RESOURCE; 
    
    public static final String SD_RESOURCE_DESCRIPTION_LIST[] = { 
                                                                  "debuggermodule-datacapture",
                                                                  "debuggermodule-appout",
                                                                  "debuggermodule-appin",
                                                                  "dma",
                                                                  "port",
                                                                  "spi",
                                                                  "iflowtrace", 
                                                                  "simulator",
                                                                  "debuggermodule-streamout",
                                                                  "me2trace",
                                                                  "etmtrace",
                                                                  "itmtrace",
                                                                  "memorybuffertrace"
                                                                  };

  public static final int SD_SUPPORT_DONTCARE = 0;
  public static final int SD_SUPPORT_NO = 1;
  public static final int SD_SUPPORT_YES = 2;
  private static final int SD_END_SUPPORT = 3;
  /**
   * The descriptions are indexed by the support values 0 to 2.
   */
  public static final String SD_SUPPORT_DESCRIPTION_LIST[] = { "dontcare", "no", "yes"};


  /**
   * This marks the tag, slot and hardware tag as unset. It is far outside the range of tag ids
   * used.
   */
  public static final int SD_NOT_DEFINED                  = -1000;
  public static final DataConsumerInterface SD_USE_DEFAULT_CONSUMER  = null;
  public static final int SD_USE_NATIVE_SIZE = -1;

/* TAG and useable set definition for supported access struct information */
   private static final int SD_ACCESS_MEMORY               = 1;
   private static final int SD_ACCESS_TRACE                = 2;
   private static final int SD_ACCESS_APPIO                = 4;
   private static final int SD_ACCESS_ANALYZER             = 8;
   private static final int SD_ACCESS_REGISTERTRACE        = 16;

    /*Using set generic request*/
    public static final int SD_GENERIC_REQUEST_NONE = -1;
    public static final int SD_GENERIC_REQUEST_POWER_MONITOR = 0;
    public static final int SD_GENERIC_REQUEST_JUMP_TRACE = 1;
    public static final int SD_GENERIC_REQUEST_SIM_REG_TRACE = 2;
    public static final int SD_END_GENERIC_REQUEST = 3;
    public static final String SD_REQUEST_DESCRIPTION_LIST[] = {"powermonitor", "jumptrace"};

    private int                                                    cStreamType;
    private int                                                    cResource;
    private int                                                    cConnectionId; /* resource connection information */
    private int                                                    cMax;  /* max size */
    private boolean                                          cInterleaving; /* true = interleaving device system */
    /** data consumer */
    private DataConsumerInterface         cConsumer;
    private ArrayList<DataConsumerInterface>    cConsumerList;
    private DataConsumerInterface      cPrimaryConsumer;
    
    private int                                                    cGenericRequest;
    private Object                                             cGenericRequestObject;
    private int                                                    cSelect;
    
    //access info
    private MemoryAccessInfo                       cMemoryAccessInfo;
    private TraceAccessInfo                         cTraceAccessInfo;
    private AppIOAccessInfo                         cAppioAccessInfo;
    private AnalyzerAccessInfo                     cAnalyzerAccessInfo;
    private RegisterTraceAccessInfo               cRegisterTraceAccessInfo;
    
    private int             cTag;
    private int             cSlot;
    private int             cHWTag;
    private UUID            cUUID;
    /** destination root bus address for IOLogger in CPM */
    private long            cDestination;
    private int             cDecode;
    private int             cCollection;
    private ArrayList<SDOObserverInterface> cSDOObserverList;

    private static int			cTagID = 0;
    private static ArrayList<Integer> cTagIDList = null;

    private static Map<UUID, StreamingDataObject>  cUUIDToSDOMap = null;

    
    public StreamingDataObject() {
        
        // A value of -1 means unset. isFeasible treats a -1 resource as a request for the device
        // default.
        cStreamType                         = -1;
        cResource                           = -1;
        cConnectionId                       = -1;  /* resource connection information */
        cMax                                = 0;   /* max size */
        cInterleaving                       = false; /* true = interleaving device system */
        cGenericRequest                     = -1;
        cGenericRequestObject               = null;
        cSelect                             = 0;
        // The list is always null at this point, so every instance gets its own consumer list.
        if (cConsumerList == null) {
            cConsumerList = new ArrayList<>();          
        }
        cConsumer = SD_USE_DEFAULT_CONSUMER;
        cPrimaryConsumer                    = null;
        cTag                                = SD_NOT_DEFINED;
        cSlot                               = SD_NOT_DEFINED;
        cHWTag                              = SD_NOT_DEFINED;

        // The tag list and UUID map are static and are created by the first construction. The
        // static methods GetNextAvailableTagID and GetSDOFromUUID need at least one instance to
        // have been built first.
        if (cTagIDList == null) {
            cTagID = 0;
            cTagIDList = new ArrayList<>();
        }

        if (cUUIDToSDOMap == null) {
            cUUIDToSDOMap = new HashMap<>();
        }
        
        cSDOObserverList = new ArrayList<>();
    }

    
    public int setStreamType(int streamType) {
        int                                   result;
        
        result = 0;
        // Valid stream types run from 0 to 12. Any other value returns -1 and keeps the previous
        // type.
        if ((streamType >= 0) && (streamType < SD_END_STREAM_TYPE)) {
            cStreamType = streamType;
        } else {
            result = -1;
        }
        return result;
    }
    
    public int setResource(int resource) {
        int                                   result;
        
        result = 0;
        // This accepts -1 (don't care / default) through 12.
        if ((resource >= SD_RESOURCE_DONT_CARE) && (resource < SD_END_RESOURCE)) {
            cResource = resource;
        } else {
            result = -1;
        }
        return result;
    }
     public int setRequestInfo(int request) {
        int                                   result;
        
        result = 0;
        // Only requests 0 to 2 are accepted. SD_GENERIC_REQUEST_NONE (-1) cannot be set back this
        // way.
        if ((request >= 0) && (request < SD_END_GENERIC_REQUEST)) {
            cGenericRequest = request;
        } else {
            result = -1;
        }
        return result;
    }
    public int setRequestObject(Object requestObject) {
        
        cGenericRequestObject = requestObject;
        
        return 0;
    }
    
    public int setConnectionId(int connectionId) {
        cConnectionId = connectionId;
        return 0;
    }
    public int setMax(int max) {
        cMax = max;
        return 0;
    }
    public int setInterleaving(boolean interleaving) {
        cInterleaving = interleaving;
        return 0;
    }
    public int setConsumer(DataConsumerInterface consumer) {
        cConsumer = consumer;        
        return 0;
    }

    public int setPrimaryConsumer(DataConsumerInterface consumer) {
        cPrimaryConsumer = consumer;        
        return 0;
    }    
    
    public int addConsumerToList(DataConsumerInterface consumer) {
        // Null is ignored, and a consumer already in the list (by equals) is not added twice.
        if (consumer != null) {
            if (!cConsumerList.contains(consumer)) {
                cConsumerList.add(consumer);
            }
        }
        return 0;
    }
    
    public int removeConsumerFromList(DataConsumerInterface consumer) {
        if (consumer != null ) {
            if (cConsumerList.contains(consumer)) {
                int i = cConsumerList.indexOf(consumer);
                cConsumerList.remove(i);
            }
        }
        return 0;
    }
    
    public int setAccessInfo(MemoryAccessInfo memoryAccessInfo) {
        int                                   result;
        
        result = 0;
        // Each kind of access info can be set only once per object. A second call returns
        // SD_RESULT_ALREADY_SET and keeps the first value. Passing null still sets the bit.
        if ((cSelect & SD_ACCESS_MEMORY) == 0) {
            cSelect |= SD_ACCESS_MEMORY;
            //update the internal object
            cMemoryAccessInfo = memoryAccessInfo;
        } else {
            result = SD_RESULT_ALREADY_SET;
        }
        return result;
    }

    public int setAccessInfo(TraceAccessInfo traceAccessInfo) {
        int                                   result;
        
        result = 0;
        if ((cSelect & SD_ACCESS_TRACE) == 0) {
            cSelect |= SD_ACCESS_TRACE;
            //update the internal object
            cTraceAccessInfo = traceAccessInfo;
        } else {
            result = SD_RESULT_ALREADY_SET;
        }
        return result;
    }

    public int setAccessInfo(AppIOAccessInfo appioAccessInfo) {
        int                                   result;
        
        result = 0;
        if ((cSelect & SD_ACCESS_APPIO) == 0) {
            cSelect |= SD_ACCESS_APPIO;
            //update the internal object
            cAppioAccessInfo = appioAccessInfo;
        } else {
            result = SD_RESULT_ALREADY_SET;
        }
        return result;
    }

    public int setAccessInfo(AnalyzerAccessInfo analyzerAccessInfo) {
        int                                    result = SD_RESULT_NO_ERROR;

        if ((cSelect & SD_ACCESS_ANALYZER) == 0) {
            cSelect |= SD_ACCESS_ANALYZER;
            //update the internal object
            cAnalyzerAccessInfo = analyzerAccessInfo;
        }
        else
            result = SD_RESULT_ALREADY_SET;

        return result;
    }

    public int setAccessInfo(RegisterTraceAccessInfo registerTraceAccessInfo) {
        int                                    result = SD_RESULT_NO_ERROR;

        if ((cSelect & SD_ACCESS_REGISTERTRACE) == 0) {
            cSelect |= SD_ACCESS_REGISTERTRACE;
            //update the internal object
            cRegisterTraceAccessInfo = registerTraceAccessInfo;
        }
        else
            result = SD_RESULT_ALREADY_SET;
        return result;
    }

    public int addSDOObserver(SDOObserverInterface observer) {
        int result = SD_RESULT_ALREADY_SET;
        boolean addToList = true;

        // Observers are matched by identity here, and null can be added once.
        if (!cSDOObserverList.isEmpty()) {
            for (SDOObserverInterface sof : cSDOObserverList) {
                if (sof == observer) {
                    addToList = false;
                    break;
                }
            }
        }
        if (addToList) {
            cSDOObserverList.add(observer);
            result = 0;
        }
        return result;
    }

    public int removeSDOObserver(SDOObserverInterface observer) {
        int result = SD_RESULT_NOT_IN_LIST;
        boolean removeFromList = false;

        if (!cSDOObserverList.isEmpty()) {
            for (SDOObserverInterface sof : cSDOObserverList) {
                if (sof == observer) {
                    removeFromList = true;
                    break;
                }
            }
        }
        if (removeFromList) {
            cSDOObserverList.remove(observer);
            result = 0;
        }
        return result;
    }

    public ArrayList<SDOObserverInterface> getSDOObserverList() {
        // This is the live list, not a copy. Changing it changes this object's observers.
        return cSDOObserverList;
    }

    public boolean hasSDOObserver(SDOObserverInterface observer) {
        boolean hasObserver = false;

        if (!cSDOObserverList.isEmpty()) {
            for (SDOObserverInterface sof : cSDOObserverList) {
                if (sof == observer) {
                    hasObserver = true;
                    break;
                }
            }
        }
        return hasObserver;
    }
    
    public int getStreamType() {
        return cStreamType;
    }
    
    public int getResource() {
        return cResource;
   }
     public int getRequestInfo() {
        return cGenericRequest;
   }
    public Object getRequestObject() {
        return cGenericRequestObject;
   }
    
    public int getConnectionId() {
        //return result
        return cConnectionId;
   }
    public int getMax() {
        return cMax;
   }
   public int getDecodeScheme() {
        return cDecode;
   }
   
   public int getCollectionScheme(){
    return cCollection;
   }
    
    public boolean getInterleaving() {
        return cInterleaving;
   }
   
   public String getTypeDescription() {
        // This throws when the stream type is still -1 (unset).
        String                  s = new String(SD_STREAM_TYPE_DESCRIPTION_LIST[cStreamType]);

        return s;
   }
   
    public DataConsumerInterface getConsumer() {
        return cConsumer;
   }
    
    public ArrayList<DataConsumerInterface> getConsumerList() {
        return cConsumerList;
   }
    
    public DataConsumerInterface getPrimaryConsumer() {
        return cPrimaryConsumer;
   }    
    
    public int getSelect() {
        return cSelect;
   }
    /**
     * The getter returns null unless the matching select bit was set through setAccessInfo.
     */
    public MemoryAccessInfo getMemoryAccessInfo() {
        if ((cSelect & SD_ACCESS_MEMORY) != 0) {
          return cMemoryAccessInfo;
       }
        return null;
   }
    public TraceAccessInfo getTraceAccessInfo() {
        if ((cSelect & SD_ACCESS_TRACE) != 0) {
          return cTraceAccessInfo;
       }
        return null;
   }
    public AppIOAccessInfo getAppioAccessInfo() {
        if ((cSelect & SD_ACCESS_APPIO) != 0) {
            return cAppioAccessInfo;
        }
        return null;
   }

    public AnalyzerAccessInfo getAnalyzerAccessInfo() {
        if ((cSelect & SD_ACCESS_ANALYZER) != 0) {
            return cAnalyzerAccessInfo;
        }
        return null;
    }

    public RegisterTraceAccessInfo getRegisterTraceAccessInfo() {
        if ((cSelect & SD_ACCESS_REGISTERTRACE) != 0) {
            return cRegisterTraceAccessInfo;
        }
        return null;
    }
    
    /**
     *
     * compare this object's consumer to see if it is equal to "consumer"
     *
     * @param consumer: the consumer to be compared to this object's cConsumer
     * @return true if equal, otherwise false
     */
    public boolean isConsumer(DataConsumerInterface consumer) {
        if (cConsumer == consumer){
            return true;
        }
        else{
            return false;
        }
    }
    
    
    /**
     * check whether "consumer" is in this object's consumer list
     *
     * @param consumer: the consumer to look up in this object's cConsumerList
     * @return true if in the list, otherwise false
     */
    public boolean isConsumerInConsumerList(DataConsumerInterface consumer) {
        if (consumer != null) {
            if (cConsumerList.contains(consumer)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Every call appends the tag to the shared static list, even if the tag is already there.
     * releaseTagsAndId removes only one occurrence, so a tag set twice stays marked as used.
     */
    public void setTag(int tag) {
        cTag = tag;

        cTagIDList.add(tag);
    }

    public void setDestination(long destination) {
        cDestination = destination;
    }

    public int getTag() {
        return cTag;
    }

    public long getDestination() {
        return cDestination;
    }

    public void setSlot(int slot) {
        cSlot = slot;
    }
    public int getSlot() {
        return cSlot;
    }

    public void setHWTag(int hwTag) {
        cHWTag = hwTag;
    }
    public int getHWTag() {
        return cHWTag;
    }

    /**
     * This registers the object in the static UUID map so GetSDOFromUUID can find it. A later call
     * with the same UUID on another object replaces this mapping.
     */
    public void setUUID(UUID uuid) {
        cUUID = uuid;

        cUUIDToSDOMap.put(uuid, this);
    }
    public UUID getUUID() {
        return cUUID;
    }

    /**
     * Free the tag used in the internal list so tags do not
     * continue to build up, and drop the UUID mapping.
     */
    public void releaseTagsAndId() {

        if (cTagIDList.contains(cTag)) {
            // The index is looked up first because List.remove(int) removes by position. Passing
            // the int tag directly would remove the wrong element.
            int i = cTagIDList.indexOf((Object)cTag);
            if (i != -1) {
                cTagIDList.remove(i);
            }
        }

        cTag = SD_NOT_DEFINED;
        cSlot = SD_NOT_DEFINED;
        cHWTag = SD_NOT_DEFINED;

        // The UUID map is static and keeps this object reachable until this entry is removed.
        if (cUUIDToSDOMap.containsKey(cUUID)) {
            cUUIDToSDOMap.remove(cUUID);
        }
        cUUID = null;
    }
    /**
     * Release the oc data member links
     * to help release the used objects
     */
    public void releaseData() {
        // Only the references are dropped. The select bits stay set, so the getters then return
        // null and a new setAccessInfo call is refused.
        cMemoryAccessInfo = null;
        cTraceAccessInfo = null;
        cAppioAccessInfo = null;
        cAnalyzerAccessInfo = null;
    }
    
    /**
     * is this object feasible for running on the compiler and device for streaming data.
     *
     * @param dCap : DeviceCapabilities object to be used for feasibility decisions
     * @param cCap : CompilerCapabilities object to be used for feasibility decisions
     * @return true if can be done, otherwise false
     */

    public boolean isFeasible(DeviceCapabilities dCap, CompilerCapabilities cCap) {
        boolean                               result;
        int                                   dSSup, cSSup;
        int                                   resource;
        ArrayList<Integer>                    dRLst;

        result = false;

        /* stream support check */
        dSSup = dCap.isStreamTypeSupported(cStreamType);
        cSSup = cCap.isStreamTypeSupported(cStreamType);
        
        // A stream passes this check only when both the device and the compiler report YES or
        // DONTCARE for it. A NO from either one returns false at once.
        if ((dSSup == SD_SUPPORT_YES) || (dSSup == SD_SUPPORT_DONTCARE)) {
            if ((cSSup == SD_SUPPORT_YES) || (cSSup == SD_SUPPORT_DONTCARE)) {
                /*  ok */
                resource = -1;
            } else {
                /* no support in compiler */
                return result;
            }
        } else {
            return result;
        }
        
        /* resource support and all consumer managed support checks */
        /* check if resource set using Resource-- if not use stream typefor default */
        dRLst = dCap.getResources(cStreamType);
        cCap.getResources(cStreamType);
        
        /* resource check */
        if (cResource != -1) {
            if (dRLst.contains(cResource)) {
                resource = cResource;
            } else {
                /* specified resource not in list */
                resource = SD_RESULT_NOT_IN_LIST;
            }
        } else {
            /* resource not set-- use stream type */
            resource = dCap.getDefaultResource(cStreamType, /*bGetListDeviceItem*/true);
        }
        // SD_RESULT_NOT_IN_LIST (-5) marks a rejected resource. It cannot collide with real
        // resources, which run from 0 to 12, or with the -1 default.
        if (resource != SD_RESULT_NOT_IN_LIST) {
            /* device check */
            if (dCap.isResourceSupported(cStreamType, resource) == SD_SUPPORT_YES) {
                /* device supports requested resource */
                /* compiler check */
                if (dCap.isCompilerSupportRequired(cStreamType)) {
                    if (cCap.isResourceSupported(cStreamType, resource)) {
                        /* isResource supported in compiler */
                        result = true;
                    }
                } else {
                    /* no compile support required */
                    result = true;
                }
            }
            // A resource left at -1 is filled in with the device default only when the check
            // passes. A failed check leaves it unset.
            if (result && cResource == -1) {
                cResource = resource;
            }
            /* resource info check     */
            if ((cGenericRequest == SD_GENERIC_REQUEST_POWER_MONITOR) || (cGenericRequest == SD_GENERIC_REQUEST_JUMP_TRACE)) 
            {
                // leave the infomration as it is
            }
            else
            {
                // Unless the caller chose power monitor or jump trace, the request source is
                // always replaced by the device default for this stream and resource. A request
                // set through setRequestInfo for any other value is overwritten here.
                cGenericRequest = dCap.getRequestSource(cStreamType,resource);;
            }
            
            // These four values come from the device for the chosen resource. They are written
            // whenever the resource was found, even if the result is false, so any earlier
            // setConnectionId or setMax value is lost.
            cConnectionId = dCap.getResourceConnection(cStreamType,resource);
            cMax = dCap.getResourceMax(cStreamType,resource);
            cDecode = dCap.getResourceDecodeScheme(cStreamType,resource);
            cCollection = dCap.getResourceCollectionScheme(cStreamType,resource);
            /* override default value for setting interleaving when in decode dma mode */
            cInterleaving = ((resource == SD_RESOURCE_DEBUGGER_DATACAPTURE) || (resource == SD_RESOURCE_DEBUGGER_APPOUT)) && dCap.canInterleaveData(cStreamType, resource);
            if (cInterleaving) {
                // Even then, interleaving is kept only with the SSM decode scheme and is cleared
                // for every other decode.
                cInterleaving = (cDecode == SD_DECODE_SSM ? true : false);
            }
        }

        return result;
    }

    public static String GetStreamTypeDescriptionFromStreamType(int streamType) {
        String                  desc = null;
        
        if (streamType >= 0 && streamType < SD_END_STREAM_TYPE) {
            // An out-of-range type returns null.
            desc = SD_STREAM_TYPE_DESCRIPTION_LIST[streamType].substring(0);
        }
        return desc;
    }

    public static int GetStreamTypeFromDescription(String description) {
        int result = SD_RESULT_NOT_IN_LIST;
        for (int i = 0; i < SD_STREAM_TYPE_DESCRIPTION_LIST.length; i++) {
            // A null description throws NullPointerException here. An unknown description returns
            // SD_RESULT_NOT_IN_LIST.
            if (description.equals(SD_STREAM_TYPE_DESCRIPTION_LIST[i])) {
                result = i;
                break;
            }
        }
        return result;
    }
    public static int GetRequestSourceFromDescription(String description) {
        int result = -1;
        // Null, empty or unknown descriptions all return -1. Only the first two requests have
        // descriptions, so SIM_REG_TRACE is never returned.
        if (description == null) {
            return result;
        }
        if (description.isEmpty()) {
             return result;
        }
        for (int i = 0; i < SD_REQUEST_DESCRIPTION_LIST.length; i++) {
            if (description.equals(SD_REQUEST_DESCRIPTION_LIST[i])) {
                result = i;
                break;
            }
        }
        return result;
    }

    public static String GetDecodeDescriptionFromDecode(int decode) {
        String                  desc = null;
        
        if (decode >= 0 && decode < SD_END_DECODE) {
            desc = SD_DECODE_DESCRIPTION_LIST[decode].substring(0);
        }
        return desc;
    }
    public static int GetDecodeFromDescription(String description) {
        int result = SD_RESULT_NOT_IN_LIST;
        for (int i = 0; i < SD_DECODE_DESCRIPTION_LIST.length; i++) {
            if (description.equals(SD_DECODE_DESCRIPTION_LIST[i])) {
                result = i;
                break;
            }
        }
        return result;
    }
    public static int GetCollectionFromDescription(String description) {
        // Null, empty or unknown descriptions fall back to usedecodescheme (0) instead of an error
        // code.
        int result = SD_COLLECTION_USEDECODESCHEME;
        if (description == null) {
            return result;
        }
        if (description.isEmpty()) {
             return result;
        }
        for (int i = 0; i < SD_COLLECTION_DESCRIPTION_LIST.length; i++) {
            if (description.equals(SD_COLLECTION_DESCRIPTION_LIST[i])) {
                result = i;
                break;
            }
        }
        return result;
    }

    public static String GetResourceDescriptionFromResource(int resource) {
        String                  desc = null;
        
        if (resource >= 0 && resource < SD_RESOURCE_COUNT) {
            desc = SD_RESOURCE_DESCRIPTION_LIST[resource].substring(0);
        }
        return desc;
    }
    
    public static int GetResourceFromDescription(String description) {
        int result = SD_RESULT_NOT_IN_LIST;
        for (int i = 0; i < SD_RESOURCE_DESCRIPTION_LIST.length; i++) {
            if (description.equals(SD_RESOURCE_DESCRIPTION_LIST[i])) {
                result = i;
                break;
            }
        }
        return result;
    }
    public static String GetSupportDescriptionFromSupport(int support) {
        String                  desc = null;
        
        if (support >= 0 && support < SD_END_SUPPORT) {
            desc = SD_SUPPORT_DESCRIPTION_LIST[support].substring(0);
        }
        return desc;
    }
    
    public static int GetSupportFromDescription(String description) {
        int result = SD_RESULT_NOT_IN_LIST;
        for (int i = 0; i < SD_SUPPORT_DESCRIPTION_LIST.length; i++) {
            if (description.equals(SD_SUPPORT_DESCRIPTION_LIST[i])) {
                result = i;
                break;
            }
        }
        return result;       
    }

    /**
        * Utility to swap the endian'ness for an memory words in a buffer.
        *
        * (most of the devices using memory word size of 1 do not require any swapping).
        *
        * @param buffer : input buffer
        * @param startIndex : start position in the buffer
        * @param memoryWordSize : number of bytes in one memory word        
    */
    
    public static void SwapMemoryWordBytes(byte[]  buffer, int startIndex,int  memoryWordSize) {
        int i,j,k;
        byte t;
        if (memoryWordSize <= 1) {
            return;
        }
        // The whole buffer from startIndex to the end is swapped word by word. The remaining
        // length must be a multiple of memoryWordSize, or the last partial word reads past the end
        // and throws. Example with size 4: bytes 01 02 03 04 become 04 03 02 01.
        for (k=startIndex; k < buffer.length; k+=memoryWordSize) {
            for (i = 0, j = memoryWordSize-1; i < memoryWordSize/2; i++,j--) {
                t = buffer[k +i];
                buffer[k+i] = buffer[k+j];
                buffer[k+j] = t;
            }
        }                    
    }
    
    /**
        * get a long value from a buffer start postion and memoryWordSize
        *
        * @param buffer of bytes
        * @param startIndex to start conversion to LONG
        * @param memoryWordSize number of bytes to be included
        * @param reverseBytes to be done using memory word size.
        * @return the LONG value
    */
    public static long GetLongFromBuffer(byte[]  buffer, int startIndex, int  memoryWordSize, boolean reverseBytes) {
        long value = 0;
       
       // Reversing swaps the caller's buffer in place for every word to its end, not just the word
       // being read. Calling this twice on the same buffer undoes the swap.
       if (reverseBytes)  {
            SwapMemoryWordBytes(buffer, startIndex, memoryWordSize);
        }       
       // Bytes are read as little-endian, with the highest index as the most significant byte. For
       // example, bytes 0x34 0x12 with size 2 give 0x1234. More than 8 bytes shifts the first
       // bytes out.
       for (int i = memoryWordSize-1; i >= 0; i--) {
            // The mask stops sign extension, so a byte like 0x80 adds 128, not -128.
            value = (value << 8) + (buffer[startIndex+i] & 0xFFL);
        }
       return value;
    }
    
    public static StreamingDataObject GetSDOFromUUID(UUID uuid) {
        if (cUUIDToSDOMap.containsKey(uuid)) {
            return cUUIDToSDOMap.get(uuid);
        }
        return null;
    }

    /**
     * This returns the lowest free id, searching upward from the last one returned and wrapping to
     * 0 at 10000. It does not reserve the id. Until setTag adds it to the list, repeated calls
     * return the same value.
     */
    public static int GetNextAvailableTagID() {
        while (cTagIDList.contains(cTagID)) {
            cTagID++;
            if (cTagID >= 10000) {
                cTagID = 0;
            }
        }
        return cTagID;
    }

    /**
     * This is the same decision as isFeasible, but for an explicit stream and resource, and it
     * changes no state. Pass -1 as resourceSelect to use the device default resource.
     */
    public static boolean CheckFeasibility(int streamSelect, int resourceSelect, DeviceCapabilities dCap, CompilerCapabilities cCap) {
        boolean                               result = false;
        int                                   dSSup, cSSup;
        int                                   resource;
        ArrayList<Integer>                    dRLst;

        /* stream support check */
        dSSup = dCap.isStreamTypeSupported(streamSelect);
        cSSup = cCap.isStreamTypeSupported(streamSelect);
        
        if ((dSSup == SD_SUPPORT_YES) || (dSSup == SD_SUPPORT_DONTCARE)) {
            if ((cSSup == SD_SUPPORT_YES) || (cSSup == SD_SUPPORT_DONTCARE)) {
                /*  ok */
                resource = -1;
            } else {
                /* no support in compiler */
                return result;
            }
        } else {
            return result;
        }
        
        /* resource support and all consumer managed support checks */
        /* check if resource set using Resource-- if not use stream typefor default */
        dRLst = dCap.getResources(streamSelect);
        cCap.getResources(streamSelect);
        
        /* resource check */
        if (resourceSelect != -1) {
            if (dRLst.contains(resourceSelect)) {
                resource = resourceSelect;
            } else {
                /* specified resource not in list */
                resource = SD_RESULT_NOT_IN_LIST;
            }
        } else {
            /* resource not set-- use stream type */
            resource = dCap.getDefaultResource(streamSelect, /*bGetListDeviceItem*/true);
        }
        if (resource != SD_RESULT_NOT_IN_LIST) {
            /* device check */
            if (dCap.isResourceSupported(streamSelect, resource) == SD_SUPPORT_YES) {
                /* device supports requested resource */
                /* compiler check */
                if (dCap.isCompilerSupportRequired(streamSelect)) {
                    if (cCap.isResourceSupported(streamSelect, resource)) {
                        /* isResource supported in compiler */
                        result = true;
                    }
                } else {
                    /* no compile support required */
                    result = true;
                }
            }
        }
        
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (obj.getClass() != this.getClass()))
            return false;
        // object must be StreamingDataObject  at this point
        StreamingDataObject sdo = (StreamingDataObject)obj;
        // Two objects count as the same request when they have the same connection id, resource
        // and select mask, and equal (or both null) memory, trace and app I/O access info. Runtime
        // watch and data capture are treated as the same stream type here, so a request of one
        // type matches an existing request of the other. Analyzer and register trace access info
        // are not compared.
        if (!((cConnectionId == sdo.cConnectionId) &&
                ((cStreamType == sdo.cStreamType) ||
                 ((cStreamType == SD_STREAM_TYPE_RUNTIME_WATCH || cStreamType == SD_STREAM_TYPE_DATA_CAPTURE) &&
                  (sdo.cStreamType == SD_STREAM_TYPE_RUNTIME_WATCH || sdo.cStreamType == SD_STREAM_TYPE_DATA_CAPTURE))) &&
                (cResource == sdo.cResource) &&
                // we really need to compare the memory objects here, not the pointers to the objects
                (cSelect == sdo.cSelect) &&
                (((cMemoryAccessInfo != null) && (sdo.cMemoryAccessInfo != null) && cMemoryAccessInfo.equals(sdo.cMemoryAccessInfo)) || (cMemoryAccessInfo == null && sdo.cMemoryAccessInfo == null)) &&
                (((cTraceAccessInfo != null) && (sdo.cTraceAccessInfo != null) && cTraceAccessInfo.equals(sdo.cTraceAccessInfo)) || (cTraceAccessInfo == null && sdo.cTraceAccessInfo == null)) &&
                (((cAppioAccessInfo != null) && (sdo.cAppioAccessInfo != null) && cAppioAccessInfo.equals(sdo.cAppioAccessInfo)) || (cAppioAccessInfo == null && sdo.cAppioAccessInfo == null))))
            return false;
        // if generic with the same request, need also to compare consumer and request object
        if ((cStreamType == SD_STREAM_TYPE_GENERIC) && ((cGenericRequest == SD_GENERIC_REQUEST_POWER_MONITOR) || (cGenericRequest == SD_GENERIC_REQUEST_JUMP_TRACE) || (cGenericRequest == SD_GENERIC_REQUEST_SIM_REG_TRACE)) &&
                (cGenericRequest == sdo.cGenericRequest)) {
            // For generic streams with one of the three known generic requests, both sides must
            // also share the same consumer and request object. Both are compared by identity, not
            // by equals.
            return (cConsumer == sdo.cConsumer) && (cGenericRequestObject == sdo.cGenericRequestObject);
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash mixes connection id, stream type, select mask and the memory, trace and app I/O
        // access info. Any field added to equals must be weighed against this list.
        int hash = 3;
        hash = 71 * hash + this.cConnectionId;
        hash = 71 * hash + (this.cStreamType == SD_STREAM_TYPE_RUNTIME_WATCH ? SD_STREAM_TYPE_DATA_CAPTURE : this.cStreamType);
        hash = 71 * hash + this.cSelect;
        hash = 71 * hash + (this.cMemoryAccessInfo != null ? this.cMemoryAccessInfo.hashCode() : 0);
        hash = 71 * hash + (this.cTraceAccessInfo != null ? this.cTraceAccessInfo.hashCode() : 0);
        hash = 71 * hash + (this.cAppioAccessInfo != null ? this.cAppioAccessInfo.hashCode() : 0);
        return hash;
    }
}
