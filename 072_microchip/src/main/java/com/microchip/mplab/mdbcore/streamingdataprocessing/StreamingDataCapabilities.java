package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.util.ArrayList;

/**
 * This class provides the capabilities of the streams and resources supported for this
 * debug tool and processor.
 *
 */
public class StreamingDataCapabilities
{
   /**
    * Stream Types<br>
    * An defined streaming for data collected from some streaming source (e.g., target,
    * simulator, etc)
    */
   public static final int SDC_STREAM_TYPE_DATA_CAPTURE = 0;
   public static final int SDC_STREAM_TYPE_RUNTIME_WATCH = 1;
   public static final int SDC_STREAM_TYPE_INSTRUMENTED_TRACE = 2;
   public static final int SDC_STREAM_TYPE_TRACE = 3;
   public static final int SDC_STREAM_TYPE_APP_OUT = 4;
   public static final int SDC_STREAM_TYPE_APP_IN = 5;
   public static final int SDC_STREAM_TYPE_ANALYZER = 6;
   public static final int SDC_STREAM_TYPE_PC_SAMPLE = 7;
   public static final int SDC_STREAM_TYPE_FUNCTION_PROFILE = 8;
   public static final int SDC_STREAM_TYPE_GENERIC = 9;
   public static final int SDC_STREAM_TYPE_MEMORY_ACCESS = 10;
   // add stream types here

   /**
    * Streaming Sources <br>
    * Locations where streaming data is collected from the tool or target.
    */
   public static final int SDC_RESOURCE_DEFAULT = -1;
   public static final int SDC_RESOURCE_DEBUGGER_DATACAPTURE = 0;
   public static final int SDC_RESOURCE_DEBUGGER_APPOUT = 1;
   public static final int SDC_RESOURCE_DEBUGGER_APPIN = 2;
   public static final int SDC_RESOURCE_DMA = 3;
   public static final int SDC_RESOURCE_PORT = 4;
   public static final int SDC_RESOURCE_SPI = 5;
   public static final int SDC_RESOURCE_IFLOWTRACE = 6;
   public static final int SDC_RESOURCE_SIMULATOR = 7;
   public static final int SDC_RESOURCE_DEBUGGER_STREAMOUT = 8;
   public static final int SDC_RESOURCE_ME2TRACE = 9;
   // add streaming sources here

   public static final int SDC_INVALID_PARAMETER = -1;
   public static final int SDC_UNSUPPORTED_RESOURCE = -23;

   /**
    * return values for streaming support
    */
   public static final int SDC_SUPPORTED_NO = 1;
   public static final int SDC_SUPPORTED_YES = 2;

   /**
    * Specify optional streaming sources <br> Streaming Sources where the program can 
    * specify
    * multiple generic sources.
    */
   public static final int SDC_GENERIC_REQUEST_NONE = -1;
   public static final int SDC_GENERIC_REQUEST_POWER_MONITOR = 0;
   public static final int SDC_GENERIC_REQUEST_JUMP_TRACE = 1;

   // internal
   private static final int SDC_MAX_STREAMS = 11; 
   /**
    * Both matrix sizes must cover every stream and resource constant; adding one without raising
    * these makes the constructor index past the array.
    */
   private static final int SDC_MAX_RESOURCES = 10; // MUST be (last resource + 1)

   /**
    * Each cell holds SDC_SUPPORTED_YES or SDC_SUPPORTED_NO, filled once at construction, so later
    * device or compiler changes need a new object.
    */
   private int[][] cSRCMatrix = new int[SDC_MAX_STREAMS][SDC_MAX_RESOURCES]; // Stream/Resource supported
   private ArrayList<Integer> cStreamList;
   private ArrayList<Integer>[] cResourceList;
   private String cProfileName;
   private DeviceCapabilities cDeviceCaps;
   private CompilerCapabilities cCompilerCaps;

   /**
    * Create the class
    * @param devCap Device capabilities object
    * @param comCap Compiler capabilities object
    */
   public StreamingDataCapabilities(DeviceCapabilities devCap, 
                                    CompilerCapabilities comCap)
   {
      cDeviceCaps = devCap;
      cCompilerCaps = comCap;

      cProfileName = devCap.getProfileName();
      cStreamList = devCap.getSupportedStreams();

      // instantiate array lists
      cResourceList = new ArrayList[SDC_MAX_STREAMS];
      for (int i=0; i<SDC_MAX_STREAMS; ++i)
      {
         cResourceList[i] = new ArrayList<>();
      }

      // Each list from devCap.getResources replaces the empty list created above, so an entry can
      // end up null; getResourcesSupported returns null for that case.
      for (int s=0; s<SDC_MAX_STREAMS; ++s)
      {
         // get the resources that this tool can support
         cResourceList[s] = devCap.getResources(s);
         // Resource loop bound is tied to the last resource constant and must agree with
         // SDC_MAX_RESOURCES.
         for (int r=0; r<SDC_RESOURCE_ME2TRACE+1; ++r)
         {
            cSRCMatrix[s][r] = StreamingDataObject.CheckFeasibility( 
                    s, r, devCap, comCap)? SDC_SUPPORTED_YES : SDC_SUPPORTED_NO;
         }

      }
   }

   /**
    * Determine if the device supports this stream. If a resource needs to be
    * specified, try SDC_RESOURCE_DEFAULT if resource doesn't matter.
    * @param stream one of the defined SDC_STREAM_TYPES
    * @param resource one of the defined SDC_RESOURCE
    * @return return parameter error, SDC_SUPPORTED_NO or SDC_SUPPORTED_YES
    */
   public int isStreamAndResouceSupported(int stream, int resource)
   {
      if (isValidStream(stream) == true &&
          isValidResource(resource) == true)
      {
         if (resource == SDC_RESOURCE_DEFAULT)
         {
            // did not specify a resource so determine if any resources support
            // this stream
            for (int i=0; i<=SDC_RESOURCE_ME2TRACE; ++i)
            {
               if (cSRCMatrix[stream][i] == SDC_SUPPORTED_YES)
               {
                  return SDC_SUPPORTED_YES;
               }
            }
            return SDC_SUPPORTED_NO;
         }
         else
         {
            return cSRCMatrix[stream][resource];
         }
      }

      return SDC_INVALID_PARAMETER;
   }

   /**
    * Determine if the device supports this stream request 
    * @param stream one of the defined SDC_STREAM_TYPES
    * @param resource one of the defined SDC_RESOURCE
    * @param request one of the defined SDC_GENERIC_REQUEST_* 
    * @return return parameter error, SDC_SUPPORTED_NO or SDC_SUPPORTED_YES
    */
   public int isStreamResouceAndRequestSupported(int stream, int resource,
                                                 int request)
   {
      if (isValidStream(stream) == true &&
          isValidResource(resource) == true)
      {
         if (resource == SDC_RESOURCE_DEFAULT)
         {
            // did not specify a resource so determine if any resources support
            // this stream
            for (int i=0; i<=SDC_RESOURCE_ME2TRACE; ++i)
            {
               if (cSRCMatrix[stream][i] == SDC_SUPPORTED_YES &&
                   cDeviceCaps.getRequestSource(stream, i) == request)
               {
                  return SDC_SUPPORTED_YES;
               }
            }
            return SDC_SUPPORTED_NO;
         }
         else
         {
            if (cSRCMatrix[stream][resource] == SDC_SUPPORTED_YES &&
                cDeviceCaps.getRequestSource(stream, resource) == request)
            {
               return SDC_SUPPORTED_YES;
            }
         }
         return SDC_SUPPORTED_NO;
      }

      return SDC_INVALID_PARAMETER;
   }


   /**
    * Get the streaming source from the stream and resource
    * @param stream specified stream
    * @param resource if default passed find the streaming source
    * @return resource if supported, SDC_UNSUPPORTED_RESOURCE if the stream can't be streamed out,
    * SDC_INVALID_PARAMETER for an invalid stream or resource
    */
   public int getResourceFromStreamAndResouce(int stream, int resource)
   {
      if (isValidStream(stream) == true &&
          isValidResource(resource) == true)
      {
         if (resource == SDC_RESOURCE_DEFAULT)
         {
            // did not specify a resource so determine if any resources support
            // this stream
            for (int i=0; i<=SDC_RESOURCE_ME2TRACE; ++i)
            {
               if (cSRCMatrix[stream][i] == SDC_SUPPORTED_YES)
               {
                  return i;
               }
            }
            return SDC_UNSUPPORTED_RESOURCE;
         }
         else
         {
            return (cSRCMatrix[stream][resource] == SDC_SUPPORTED_YES)?
                         resource : SDC_UNSUPPORTED_RESOURCE;
         }
      }

      return SDC_INVALID_PARAMETER;
   }

   /**
    * Get the streams supported for the device
    * @return ArrayList of supported streams
    */
   public ArrayList<Integer> getStreamsSupported()
   {
      if (cStreamList == null)
      {
         return null;
      }
      return new ArrayList<>(cStreamList);
   }

   /**
    * Get the resources for this stream that are supported for the device
    * @param stream specified stream
    * @return ArrayList of valid resources
    */
   public ArrayList<Integer> getResourcesSupported(int stream)
   {
      if (isValidStream(stream) == true)
      {
         if (cResourceList[stream] != null)
         {
            return new ArrayList<>(cResourceList[stream]);
         }
      }
      return null;
   }
   
   /**
    * Get the name of the profile used by this object
    * @return String name of the profile
    */
   public String getProfileName()
   {
      return cProfileName;
   }

   /**
    * Get the device capabilities used by this object
    * @return DeviceCapabilities device used by this object
    */
   public DeviceCapabilities getDeviceCapabilities()
   {
      return cDeviceCaps;
   }

   /**
    * Get the compiler capabilities used by this object
    * @return CompilerCapabilities compiler used by this object
    */
   public CompilerCapabilities getCompilerCapabilities()
   {
      return cCompilerCaps;
   }

   /**
    * Valid streams run from 0 through SDC_STREAM_TYPE_MEMORY_ACCESS inclusive.
    */
   private boolean isValidStream(int stream)
   {
      if (stream < 0 || stream > SDC_STREAM_TYPE_MEMORY_ACCESS)
      {
         return false;
      }
      else
      {
         return true;
      }
   }

   /**
    * Accepts 0 through SDC_RESOURCE_ME2TRACE plus SDC_RESOURCE_DEFAULT, which callers must check
    * before indexing the matrix.
    */
   private boolean isValidResource(int resource)
   {
      if ((resource < 0 || resource > SDC_RESOURCE_ME2TRACE) &&
          resource != SDC_RESOURCE_DEFAULT)
      {
         return false;
      }
      else
      {
         return true;
      }
   }
}
