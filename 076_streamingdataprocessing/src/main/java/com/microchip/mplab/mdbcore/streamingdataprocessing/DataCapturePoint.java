package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Ties streaming data requests to data capture control points and remembers the tag handed out for
 * each control point.
 */
public class DataCapturePoint {

  // cTagList stores the assigned tag for each CPM control point uuid.
  private static Map<UUID,Integer> cTagList = new HashMap<UUID,Integer>();
  // cRequestCount stores how many requests share each CPM control point uuid.
  private static Map<UUID,Integer> cRequestCount = new HashMap<UUID,Integer>();

  // Add Trace Entry - this method will add entries in the tag list with the associated CPM entry uuid
  public synchronized static int SubmitRequest( StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils, Object consumerInterpreter ) {
	int result = 0;
	long address = sdObj.getMemoryAccessInfo().getAddress();
	String symbol = sdObj.getMemoryAccessInfo().getSymbolName();
    UUID uuid = null;
	
	// this version of the tag list function adds the data trace entry to the CPM
	ControlPointMediator cpm = tdcUtils.getControlPointMediator();
	if( cpm != null ) {
		WritableControlPointStore sandbox = null;
		try {
			ControlPointStore cps = cpm.getControlPointStore();
			// look for an existing data capture control point that covers the data and reuse it
			ControlPointQueryFilter cpqf = new ControlPointQueryFilter( sdObj, tdcUtils );
			Collection<ControlPoint> cpc = cps.query(cpqf);
			// use the first matching control point that has a tag in cTagList
			ControlPoint mcp = null;
			for( ControlPoint c : cpc ) {
				if( cTagList.containsKey(c.getUUID()) ) {
					mcp = c;
					break;
					}
				}
			if( mcp != null ) {
				// assignment of the primary consumer needs to be made before assigning the StreamingDataObject tag and uuid
				sdObj.setPrimaryConsumer((DataConsumerInterface)consumerInterpreter);
				// set up an observer of the CP to be notified when the break occurs
				mcp.addObserver((ControlPointObserver)consumerInterpreter);
				uuid = mcp.getUUID();
				cRequestCount.put(uuid, cRequestCount.getOrDefault(uuid, 1) + 1);
				// Reusing a point shares its existing tag; only points with an entry in cTagList
				// are reused.
				sdObj.setTag(cTagList.get(uuid));
				sdObj.setUUID(uuid);
				// The reused point is returned without a new tag or a new cTagList entry.
				return( result );
				}
			// let's add it to the CPM
			sandbox = cpm.getWritableControlPointStore();
			if( sandbox != null ) {
				WritableControlPoint newControlPoint = sandbox.getNewControlPoint();
				if( newControlPoint != null ) {
					newControlPoint.setBreakType(ControlPoint.BreakType.DATA);
					if( sdObj.getMemoryAccessInfo().isSymbolName() ) {
						newControlPoint.setSymbolName(symbol);
						} else {
						newControlPoint.setBreakAddress(address);
						}
					newControlPoint.setDataCapture(true);
					// New points trigger on writes to the symbol or address.
					newControlPoint.setAccessType(ControlPoint.AccessType.WRITE);
					newControlPoint.setEnabled(true);
					uuid = newControlPoint.getUUID();
					// The uuid is read before committing, so it is still valid for the lookup
					// below.
					cpm.commitAndReleaseWritableControlPointStore(sandbox);
					} else {
						result = -15; // failure to create CPM entry
					}
				} else {
					// failure to get the writeable CPS
					result = -15;
				}
			} catch( Exception e ) {
				result = -14; // failed to create CPM entry - caught an exception
			}
		// make sure that the writeable CPS is released on failure.  it is an exclusive resource
		try { if( (result != 0) && ((sandbox != null) && (cpm != null)) ) {
			cpm.releaseWritableControlPointStore(sandbox);
			} } catch( Exception e ) { }
		// make sure that the tag is associated with a valid control point
		if( result == 0 ) {
			ControlPointStore cps = cpm.getControlPointStore();
			ControlPoint cp = cps.getControlPoint(uuid);
			// A fresh tag is drawn only when a new control point was created.
			int tag = StreamingDataObject.GetNextAvailableTagID();
		    // register the consumer for debugging when the debug flag is set
		    if( tdcUtils.debugGetDebugFlag() ) {
		    	tdcUtils.debugSetPrimaryConsumer((DataConsumerInterface)consumerInterpreter);
		    	}
			// assignment of the primary consumer needs to be made before assigning the StreamingDataObject tag and uuid
			sdObj.setPrimaryConsumer((DataConsumerInterface)consumerInterpreter);
			// set up an observer of the CP to be notified when the break occurs
			cp.addObserver((ControlPointObserver)consumerInterpreter);
			sdObj.setTag(tag);
			sdObj.setUUID(uuid);
			// put the trace token in the tag list for future reference
			cTagList.put(uuid,tag);			
			cRequestCount.put(uuid,1);
			}
		} else {
			// there is no CPM
			result = -8;
		}
	return( result );
    }
  
  /**
   * Deletes the request's control point and its tag entry, unless another request still shares
   * them, then always releases the object's tags and data, even when deletion fails or no mediator
   * exists.
   */
  public synchronized static int RemoveRequest( StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils ) {
	int result = 0;
	UUID uuid = sdObj.getUUID();
	int sharers = cRequestCount.getOrDefault(uuid, 1) - 1;
	
	// this version of the tag list function removes the data trace entry from the CPM
	ControlPointMediator cpm = tdcUtils.getControlPointMediator();
	if( sharers > 0 ) {
		// another request still uses the control point: keep it and its tag entry
		cRequestCount.put(uuid, sharers);
		} else if( cpm != null ) {
		WritableControlPointStore sandbox = null;
		try {
			sandbox = cpm.getWritableControlPointStore();
			if( sandbox != null ) {
				sandbox.deleteControlPoint(uuid);
				cpm.commitAndReleaseWritableControlPointStore(sandbox);
				// The tag entry is dropped only after a successful commit, so a failed deletion
				// leaves the mapping.
				cTagList.remove(uuid);
				cRequestCount.remove(uuid);
				} else {
				result = -10; // failure to get the writeable CPS
			}
			} catch( Exception e ) {
			result = -9; // failed to delete CPM entry - caught an exception
			// make sure that the writeable CPS is released on failure.  it is an exclusive resource
			try { if( sandbox != null ) {
				cpm.releaseWritableControlPointStore(sandbox);
				} } catch( Exception ex ) { }
		}
		}
	sdObj.releaseTagsAndId();
	sdObj.releaseData();
	return( result );
    }

}
