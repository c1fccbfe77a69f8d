package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the streams one named compiler supports, keyed by the sdm:type text, as read from an
 * sdmCompilers.xml description.
 */
public class CompilerCapabilities {
	private Map<String,TdccStream> cStreamMap;
	public String cCompilerName;
	
	public CompilerCapabilities( ToolPackRelease toolPackRelease, Device device, String compilerName, String compilerVersion ) {
		Document xmlDoc = null;
		// The device pack document is tried first; the jar copy is read only when that lookup is
		// skipped or finds nothing.
		if(( device != null ) && ( MPLABDocumentLocator.isReadingFromDFPFeatureEnabled())) {
			xmlDoc = DefStreamingDataMediator.findDocument( toolPackRelease, device, "sdmCompilers.xml" );
			}
		
		if ( xmlDoc == null ) {
			TdcDocumentLocator tdcDocLoc = new TdcDocumentLocator( "streamingdata.jar", "sdmCompilers.xml");
		    xmlDoc = tdcDocLoc.CreateDocument();
			}
		setupCompilerCapabilities( compilerName, compilerVersion, xmlDoc );
	  }

	public CompilerCapabilities( ToolPackRelease toolPackRelease, Device device, String compilerName, String compilerVersion, String fileName ) {
		Document xmlDoc = null;
		if(( device != null ) && ( MPLABDocumentLocator.isReadingFromDFPFeatureEnabled())) {
			xmlDoc = DefStreamingDataMediator.findDocument( toolPackRelease, device, "sdmCompilers.xml" );
			}
		
		if ( xmlDoc == null ) {
			// Only the jar fallback uses fileName; the device pack lookup still asks for
			// sdmCompilers.xml.
			TdcDocumentLocator tdcDocLoc = new TdcDocumentLocator( "streamingdata.jar", fileName);
		    xmlDoc = tdcDocLoc.CreateDocument();
			}
		setupCompilerCapabilities( compilerName, compilerVersion, xmlDoc );
	  }

	// jarFileName and fileName name the xml description read when the DFP document is not used
	public CompilerCapabilities( ToolPackRelease toolPackRelease, Device device, String compilerName, String compilerVersion, String jarFileName, String fileName ) {
		Document xmlDoc = null;
		// As in the other constructors, the jar file is read when the device pack lookup is
		// skipped or finds nothing.
		if(( device != null ) && ( MPLABDocumentLocator.isReadingFromDFPFeatureEnabled())) {
			xmlDoc = DefStreamingDataMediator.findDocument( toolPackRelease, device, "sdmCompilers.xml" );
			}
		if ( xmlDoc == null ) {
			TdcDocumentLocator tdcDocLoc = new TdcDocumentLocator( jarFileName, fileName);
		    xmlDoc = tdcDocLoc.CreateDocument();
			}

		setupCompilerCapabilities( compilerName, compilerVersion, xmlDoc );
	  }

	public CompilerCapabilities( String compilerName, String compilerVersion, Document xmlDoc ) {
		setupCompilerCapabilities( compilerName, compilerVersion, xmlDoc );
	  }

	/**
	 * Rebuilds cStreamMap from scratch; at most two passes run, the second with compilerName "UNK"
	 * when the first finds no streams.
	 */
	public void setupCompilerCapabilities( String compilerName, String compilerVersion, Document xmlDoc ) {
		int unrecognized = 2;
		cStreamMap = new HashMap<String,TdccStream>();
		// unrecognized counts passes: 2 on the first, 1 on the "UNK" retry, 0 to stop.
		while ( unrecognized > 0 ) {
		  Element docEle = xmlDoc.getDocumentElement();
		  NodeList nl = docEle.getElementsByTagName("sdm:compiler");
		  if((nl != null) && (nl.getLength() > 0)) {
		    for (int i = 0; i < nl.getLength(); i++) {
		      Element el = (Element) nl.item(i);
		      String name = el.getAttribute("sdm:compilername");
		      if ( name.equals(compilerName) ) {
		    	// Only the first compiler element whose name matches is used, because of the break
		    	// below.
		    	cCompilerName = compilerName.substring(0);
		        NodeList snl = el.getElementsByTagName("sdm:stream");
		        if ((snl != null) && (snl.getLength() > 0)) {
		          for (int j = 0; j < snl.getLength(); j++) {
		            Element sne = (Element) snl.item(j);
		            TdccStream ts = new TdccStream();
		            String stn = sne.getAttribute("sdm:type");
		            ts.setStreamType( stn );
		            ts.setSupport( sne.getAttribute("sdm:compilersupport") );
		            String req = sne.getAttribute("sdm:request");
		            // A missing sdm:request attribute reads as an empty string and is stored as
		            // "no".
		            if(( req != null ) && ( req.length() > 0 )) {
		              ts.setRequest(req);
		            	} else {
		                ts.setRequest("no");
		            	}
		            NodeList cnl = sne.getElementsByTagName("sdm:canuse");
		            if ((cnl != null) && (cnl.getLength() > 0)) {
		              // Every canuse entry adds its resource, but each overwrites the minimum
		              // version, so only the last canuse element's version is checked.
		              for (int k = 0; k < cnl.getLength(); k++) {
		                Element cne = (Element) cnl.item(k);
		                String resource = cne.getAttribute("sdm:resource");
		                ts.setResource( resource ); 
	                    String minVer = cne.getAttribute("sdm:minimumcompilerversion");
		                ts.setMinimumVersion( minVer );
		              	}
		            	}
		            
		            boolean verValid = false;
		            String verStr = ts.getMinimumVersion();
		            if ( verStr == null ) {
	            		verValid = true;
		            	} else {
		            	  if ( verStr.isEmpty() == true ) {
			            		verValid = true;
		            	  	} else {
		              		  // Versions compare part by part as whole numbers, so "1.10" is higher
		              		  // than "1.9"; a non-numeric part throws NumberFormatException out
		              		  // of the constructor.
		              		  if ( compareVersions( compilerVersion, verStr ) >= 0 ) {
		                		    verValid = true;
		              		  	}
		            	  	}
		            	}
		            
		            if ( verValid == true ) {
		              // A later stream of the same type replaces an earlier one in the map.
		              cStreamMap.put( stn, ts);
		            	}
		          	}
		        	}
		        
				// test for and create the 'eventrecorder' stream if it doesn't exist
				TdccStream ts;
				if ( cStreamMap.containsKey("eventrecorder") == true ) {
					ts = cStreamMap.get("eventrecorder");
				  	} else {				
					ts = new TdccStream();
					ts.setStreamType( "eventrecorder" );
					ts.setSupport( "dontcare" );
					ts.setResource( "memorybuffertrace" );
				  	}
				// Any recognized compiler always ends up with an eventrecorder stream, so the map
				// is never empty after a match.
				cStreamMap.put("eventrecorder", ts);
		          
		        break;
		      	}
		    	}
		    // if the compiler wasn't found then retry once with the UNK option
		    if(cStreamMap.isEmpty() == true) {
		      if ( unrecognized == 2 ) {
		    	compilerName = "UNK";
		        unrecognized = 1;
		      	} else {
		          unrecognized = 0;
		      	}
		    	} else {
		        unrecognized = 0;
		    	}
		  	} else {
		  	  unrecognized = 0;
		  	}
		  }
		
		return;	
		}

	
	private static int compareVersions( String a, String b ) {
		String[] ap = a.trim().split("\\.");
		String[] bp = b.trim().split("\\.");
		for ( int n = 0; n < Math.max( ap.length, bp.length ); n++ ) {
			int av = ( n < ap.length ) ? Integer.parseInt( ap[n].trim() ) : 0;
			int bv = ( n < bp.length ) ? Integer.parseInt( bp[n].trim() ) : 0;
			if ( av != bv ) {
				return ( av < bv ) ? -1 : 1;
			}
		}
		return 0;
	}

	public String getCompilerName() {
		return cCompilerName;
	}
	
	
	// return a list of all stream types supported by the current compiler
	public ArrayList<Integer> getSupportedStreams() {
	    // Returns null, not an empty list, when no streams were loaded; map order is unspecified.
	    if(cStreamMap.size() > 0 ) {
		    ArrayList<Integer> streams = new ArrayList<Integer>();
		    for (Map.Entry<String,TdccStream> me : cStreamMap.entrySet()) {
			    TdccStream t = me.getValue();
		    	streams.add(t.getStreamType());
		    	}
			return streams;
	    	} else {
		      return null;
	    	}
		}


	// return a list of all stream types supported by the current compiler
	public ArrayList<String> getSupportedStreamsByName() {
	    if(cStreamMap.size() > 0 ) {
		    ArrayList<String> streams = new ArrayList<String>();
		    for (Map.Entry<String,TdccStream> me : cStreamMap.entrySet()) {
		    	streams.add(me.getKey());
		    	}
			return streams;
	    	} else {
		      return null;
	    	}
		}

	
	// return a list of supported resource types for the indicated streamType
	public ArrayList<Integer> getResources( int streamType ) {
		if(cStreamMap.size() > 0 ) {
			for (Map.Entry<String,TdccStream> me : cStreamMap.entrySet()) {
		    	TdccStream t = me.getValue();
				// Returns the first stream whose numeric type matches; null if none does.
				if ( streamType == t.getStreamType() ) {
					return t.getResourceList();
					}
		    	}
	    	}
		return null;
		}
	
	
	// return a list of supported resource types for the indicated streamType
	public ArrayList<Integer> getResources( String streamType ) {
		if(cStreamMap.size() > 0 ) {
			for (Map.Entry<String,TdccStream> me : cStreamMap.entrySet()) {
				if ( streamType.equals(me.getKey()) == true ) {
    				return me.getValue().getResourceList();
    				}
		    	}
	    	}
		return null;
		}


	// return a list of supported resources, by name, for the indicated stream type
	public ArrayList<String> getResourcesByName( int streamType ) {
		if(cStreamMap.size() > 0 ) {
			for (Map.Entry<String,TdccStream> me : cStreamMap.entrySet()) {
		    	TdccStream t = me.getValue();
				if ( streamType == t.getStreamType() ) {
					ArrayList<String> s = new ArrayList<String>();
					ArrayList<Integer> i = t.getResourceList();
					// Each numeric resource is translated to its description, in resource list
					// order.
					for( int v : i) {
					  s.add(StreamingDataObject.GetResourceDescriptionFromResource( v ));
				   	}
					return s;
				}
	    	}
		}
	return null;
	}

	// return a list of supported resources, by name, for the indicated stream type
	public ArrayList<String> getResourcesByName( String streamType ) {
		if(cStreamMap.size() > 0 ) {
			for (Map.Entry<String,TdccStream> me : cStreamMap.entrySet()) {
				if ( streamType.equals(me.getKey()) == true ) {
    				ArrayList<String> s = new ArrayList<String>();
    				ArrayList<Integer> i = me.getValue().getResourceList();
    				for( int v : i) {
    				  s.add(StreamingDataObject.GetResourceDescriptionFromResource( v ));
		   	    	}
					return s;
    				}
		    	}
	    	}
		return null;
		}


	// returns the compiler support value of the stream type, or 1 if the stream type is not found
	public int isStreamTypeSupported( int streamType ) {
		if(cStreamMap.size() > 0 ) {
			for (Map.Entry<String,TdccStream> me : cStreamMap.entrySet()) {
				if ( streamType == me.getValue().getStreamType() ) {
			    	return me.getValue().getSupport();
					}
		    	}
			return 1;
	    	} else {
	    		return 1;
	    	}
		}


	// returns the compiler support value of the stream type, or 1 if the stream type is not found
	public int isStreamTypeSupported( String streamType ) {
		if(cStreamMap.size() > 0 ) {
			for (Map.Entry<String,TdccStream> me : cStreamMap.entrySet()) {
				if ( streamType.equals( me.getKey() )) {
			    	return me.getValue().getSupport();
					}
		    	}
			return 1;
	    	} else {
	    		return 1;
	    	}
		}


	// returns true if property of resource is supported by current compiler
	public boolean isResourceSupported( int streamType, int resourceType ) {
		if(cStreamMap.size() > 0 ) {
			for (Map.Entry<String,TdccStream> me : cStreamMap.entrySet()) {
		    	TdccStream t = me.getValue();
				if ( streamType == t.getStreamType() ) {
					// A support value of 0 accepts every resource without consulting the resource
					// list.
					if( t.getSupport() == 0 ) {
						return true;
					} else {
						if ( t.getResourceList().contains(resourceType) == true ) {
							return true;
						}
						return false;
					}
				}
	    	}
    	}
		return false;
		}
	
	
	// returns true if property of resource is supported by current compiler
	public boolean isResourceSupported( String streamType, String resourceType ) {
		// The string form matches resources by their description text, not by number.
		if(cStreamMap.size() > 0 ) {
			for (Map.Entry<String,TdccStream> me : cStreamMap.entrySet()) {
				if ( streamType.equals( me.getKey()) == true ) {
					TdccStream t = me.getValue();
					if( t.getSupport() == 0 ) {
						return true;
					} else {
						ArrayList<String> s = new ArrayList<String>();
						ArrayList<Integer> i = me.getValue().getResourceList();
						for( int v : i) {
				  			s.add(StreamingDataObject.GetResourceDescriptionFromResource( v ));
	   	    			}
				    	if( s.contains(resourceType) == true ) {
				    		return true;
				    		}
				    	}
				}
	    	}
    	}
		return false;
		}

	
	// returns the request source index for the indicated stream type, or -1
	public int getRequestSource( int streamType ) {
		int result = -1;
		if(cStreamMap.size() > 0 ) {
			for (Map.Entry<String,TdccStream> me : cStreamMap.entrySet()) {
		    	TdccStream t = me.getValue();
				if ( streamType == t.getStreamType() ) {
					// Streams with support 0 report -1, the same as an unknown stream.
					if( t.getSupport() == 0 ) {
						return result;
					} else {
						result = t.getRequest();
						return result;
					}
				}
	    	}
    	}
		return result;
		}

	
	// returns the request source index for the indicated stream type, or -1
	public int getRequestSource( String streamType ) {
		int result = -1;
		if(cStreamMap.size() > 0 ) {
			for (Map.Entry<String,TdccStream> me : cStreamMap.entrySet()) {
				if ( streamType.equals( me.getKey()) == true ) {
					TdccStream t = me.getValue();
					// Unlike the int form, this keeps looping after a match; with unique map keys
					// the result is the same.
					if( t.getSupport() == 0 ) {
						return result;
					} else {
						result = t.getRequest();
					}
				}
	    	}
    	}
		return result;
		}


	// returns the compiler's minimum version number as a string if the property of resource is supported by current compiler or null if not supported
	public String getCompilerMinimumVersion( int streamType, int resourceType ) {
		if(cStreamMap.size() > 0 ) {
			for (Map.Entry<String,TdccStream> me : cStreamMap.entrySet()) {
		    	TdccStream t = me.getValue();
				if ( streamType == t.getStreamType() ) {
					// Streams with support 0 have no minimum version reported.
					if( t.getSupport() == 0 ) {
						return null;
					} else {
						if ( t.getResourceList().contains( resourceType ) == true ) {
							return t.getMinimumVersion();
						}
						return null;
					}
				}
	    	}
    	}
		return null;
		}
	

	// returns the compiler's minimum version number as a string if the property of resource is supported by current compiler or null if not supported
	public String getCompilerMinimumVersion( String streamType, String resourceType ) {		
		if(cStreamMap.size() > 0 ) {
			for (Map.Entry<String,TdccStream> me : cStreamMap.entrySet()) {
				if ( streamType.equals( me.getKey()) == true ) {
					TdccStream t = me.getValue();
					if( t.getSupport() == 0 ) {
						return null;
					} else {
						ArrayList<String> s = new ArrayList<String>();
						ArrayList<Integer> i = me.getValue().getResourceList();
						for( int v : i) {
				  			s.add(StreamingDataObject.GetResourceDescriptionFromResource( v ));
	   	    			}
				    	if( s.contains(resourceType) == true ) {
					    	return t.getMinimumVersion();
					    	}
				    	}
				}
	    	}
    	}
		return null;
		}
	
	}
