package com.microchip.mplab.comm;

import com.microchip.mplab.open.util.GateSemaphore;

import java.util.ArrayList;
import java.util.Arrays;

// handle devices that are connected via Ethernet
public class MPLABCommEthernetTool extends MPLABCommTool implements MPLABCommToolInterface2, MPLABCommToolChildAccessInterface {

	private MPLABCommEthernetAccess cEthernetAccessProvider;
	
	/**
	 * MPLABCommEthernetTool constructor, just saves list handle, tool index and providers
	 *
	 * @param listHandle	List handle for this tool 
	 * @param toolIndex Index of this tool in the list 
	 */
	public MPLABCommEthernetTool(int listHandle, int toolIndex, MPLABCommServiceProviderInterface serviceProvider, MPLABCommEthernetAccess accessProvider) {
		super(listHandle, toolIndex, serviceProvider);
		cEthernetAccessProvider = accessProvider;
	}		

	//----------------------------------------------------------------------------------------
	// MPLABCommTool interface
	public int Connect() {
		int rc;
		
		MPLABCommException.LogInformation("MCT:Ethernet: enter Connect() h:"+cListHandle+",i:"+cToolIndex+",rc:"+cReservedCount+",cc:"+cConnectCount);
		MPLABCommException.LogInformation("t="+this.toString());
		MPLABCommException.logCallStack();

		// The connect count goes up only when the open succeeds. A failed open leaves the device
		// marked closed, so a later Connect tries to open it again.
		if(cDeviceOpened == 0) {	// not yet opened
			rc = cEthernetAccessProvider.openDevice(cListHandle, cToolIndex);
		    if(rc == 0) {
		    	cConnectCount++;
		    	cDeviceOpened = 1;
				MPLABCommException.LogInformation("MCT:Ethernet: cA ");
		    } 
		} else {
		    if(cShared == 1) {
		    	cConnectCount++;
		    	rc = 0;
				MPLABCommException.LogInformation("MCT:Ethernet: cB ");
		    } else {
		    	rc = -105;		// already opened and not shared
		    }
		}
			    	
		MPLABCommException.LogInformation("MCT:Ethernet: exit Connect() h:"+cListHandle+",i:"+cToolIndex+",rc:"+cReservedCount+",cc:"+cConnectCount, rc);
		return rc;
	}

	public int ResetTool() {
		
		int  rc;
		MPLABCommException.LogInformation("MCT:Ethernet: enter ResetTool()");
		MPLABCommException.logCallStack();
		
		if( cDeviceOpened == 1) {
		    rc = cEthernetAccessProvider.resetDevice(cListHandle, cToolIndex);
		} else {
		    rc  = -109;				// device not open
		}
		
		MPLABCommException.LogInformation("MCT:Ethernet: exit ResetTool()",rc);
		return rc;	    
	}

	//----------------------------------------------------------------------------------------
	// MPLABCommToolInterface interface
	
	
	/**
	 * Claiming an interface is not supported for Ethernet tools.
	 * Returns an error code in every case.
	 */
	public int ClaimInterface(int ifNumber) {
		int rc = 0;
		if(cDeviceOpened == 1) {
			rc = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
		} else {
			rc = MPLABCommConstants.MPLABCOMM_NOT_OPEN;	// device not open
		}
		return rc;
	}

	//----------------------------------------------------------------------------------------
	public int ReleaseInterface(int inf) {
		int rc = 0;
		
		if(cDeviceOpened == 1) {
			if(inf == cActiveInterface) {
				// On the open-device path, ClaimInterface only returns a code. The active
				// interface is reset to 0 by the next line.
				ClaimInterface(0);	// set current claim to zero
				cActiveInterface = 0;
			} else {
				rc = -119;		// bad interface.
			}
		} else {
			rc = -109;				// device not open
		}
		return rc;
	}
	
	/**
	 *  This function retrieves the active claimed interface.
	 * @return: The active interface number on success, or -109 if the device is not open.
	 */
	public int GetClaimedInterface() {
		int rc;

		if(cDeviceOpened == 1) {
			rc = cActiveInterface;
		} else {
			rc = -109;					// device not open
		}
		return rc;
	}	

	/**
	 * Returns null for an unknown selection or a failed provider call, so callers must check for
	 * null before casting.
	 */
	public Object GetDescriptor(int selection, int subselection, int additional) {
		Object obj = null;
		switch ( selection ) {
			case -2:		// tool info string
				{
					String toolSting = cServiceProvider.GetToolInfo(cListHandle, cToolIndex, 1);
					MPLABCommStringDescriptor d = new MPLABCommStringDescriptor();
					d.stringIndex = -2;
					d.content = toolSting;
					obj = d;
				}
			    break;
			case 1:			// device descriptor
				{
					// The device descriptor is 18 bytes. Its 16-bit fields are little-endian: the
					// low byte is at the even offset and the high byte comes next.
					byte[] scratch = new byte[18];
					int rc = cEthernetAccessProvider.getDeviceDescriptor(cListHandle, cToolIndex, scratch);
					if( rc >= 0 ) {
						MPLABCommDeviceDescriptor d = new MPLABCommDeviceDescriptor();
						d.bLength = scratch[0]&0xFF;
						d.bDescriptorType = scratch[1]&0xFF;
						d.wUsbRev = scratch[2]&0xFF;
						d.wUsbRev |= (scratch[3]&0xFF) << 8;
						d.bDeviceClass = scratch[4]&0xFF;
						d.bDeviceSubClass = scratch[5]&0xFF;
						d.bDeviceProtocol = scratch[6]&0xFF;
						d.bEP0MaxPacketSize = scratch[7]&0xFF;
						d.wVendorId = scratch[8]&0xFF;
						d.wVendorId |= (scratch[9]&0xFF) << 8;
						d.wProductId = scratch[10]&0xFF;
						d.wProductId |= (scratch[11]&0xFF) << 8;
						d.wDeviceRev = scratch[12]&0xFF;
						d.wDeviceRev |= (scratch[13]&0xFF) << 8;
						d.bManufacturerStringIndex = scratch[14]&0xFF;
						d.bProductStringIndex = scratch[15]&0xFF;
						d.bSerialNumberStringIndex = scratch[16]&0xFF;
						d.bNumberOfConfigurations = scratch[17]&0xFF;
						obj = d;
					}
				}
				break;
				
			case 2:			// configuration descriptor
				{
					byte[] scratch = new byte[512];
					int rc = cEthernetAccessProvider.getConfigurationDescriptor(cListHandle, cToolIndex, 512, scratch);
					if( rc >= 0 ) {
						// The total length comes from bytes 2 and 3 in little-endian order and is
						// capped at the 512-byte buffer. For example, bytes 0x20 and 0x00 give a
						// length of 32, so 32 bytes are copied.
						int clen = (scratch[3]&0xFF) << 8;
						clen |= scratch[2]&0xFF;
						clen = Math.min(clen, scratch.length);
						MPLABCommConfigurationDescriptor d = new MPLABCommConfigurationDescriptor();
				    	d.cLength = clen;
				    	d.cData = new byte[clen];
				    	System.arraycopy(scratch, 0, d.cData, 0, clen);
						obj = d;
					} else
						obj = null;
				}				
				break;
				
			case 3:			// string descriptor
				{
					String sd = null;
					switch(subselection) {
						case 1:		// manufacturer
							sd = cEthernetAccessProvider.getManufacturerString(cListHandle, cToolIndex);
							break;
							
						case 2:		// product
							sd = cEthernetAccessProvider.getProductString(cListHandle, cToolIndex);
							break;
							
						case 3:		// serial number
							sd = cEthernetAccessProvider.getSerialNumberString(cListHandle, cToolIndex);
							break;
							
						default:		
							break;
					}
					if(sd != null) {
						MPLABCommStringDescriptor d = new MPLABCommStringDescriptor();
						d.stringIndex = subselection;
						// The provider's string is wrapped in a descriptor whose index is the
						// subselection. An unknown subselection or a null string returns null.
						d.content = sd.substring(0);
						obj = d;
					} else obj = null;
				}
				break;		
				
			default:
				break;
		}
		return obj;		
	}

	public int GetStatus(int statusType) {
		int  rc;
	   
		switch(statusType)
		{
		    case 0:		// state
		    	rc = cActiveState;
		        break;

		    case 1:		// connection
	        	rc  = (cDeviceOpened==1) ? 2 : 3;
	            break;
	
		    case 6:
			    	rc = 1;
			    	String s = cServiceProvider.GetToolInfo(cListHandle, cToolIndex, 1);
			    	// The tool info string is searched for a mode marker. When exactly one marker
			    	// is present and the character after it is 3 or 4, the result is 4; otherwise
			    	// it is 1. An empty remainder after the marker would make substring throw.
			    	if(s.contains(":=<mode>")) {
			    		String [] sa = s.split(":=<mode>");
			    		if(sa.length == 2) {
			    			String m = sa[1].substring(0, 1);
			    			if(m.equals("3") || m.equals("4")) {
			    				rc = 4;
			    			}
			    		}
			    	}			    	
		    		break;
		    	
			case 7:		// shared
		    	rc = cShared;
		    	break;
		
		    default:
		        rc = -114;
		        break;
		}
	    return rc;
	}

	public int SetStatus(int statusType, int state) {
		int  rc;
	   
		switch(statusType)
		{
		    case 0:		// state
		    	cActiveState = state;
		        rc = 0;
		        break;

		    default:
		        rc = -114;
		        break;
		}
	    return rc;
	}
	
	/**
	 * Returns -114 for selections other than 0 and 1.
	 */
	public int  SetConfiguration(int selection, Object obj) {
		int  rc = 0;
	    
		switch(selection)
		{
			case  0:	// exclusive access
		    	{
		    		cShared = 0;
		    	}
		        break;
		        
			case  1:	// shared
		    	{
	    			cShared = 1;
		    	}
		        break;
		
		    default:
		        rc = -114;
		        break;
		}
		
	    return rc;
	}

	public int WritePipe(final int pipeNumber, final int pipeType, final int byteCount, final byte[] data, 
			final MPLABCommCompletionInterface completionHandler, final int timeout) {
		int resultCode = 0;
		
		MPLABCommException.logCallStack();
		if(cDeviceOpened == 1) {						// device is open?
			// A pipe may have only one transfer at a time. The in-use marker is set here and
			// cleared only when the transfer finishes, either at the end of the blocking path or
			// at the end of the worker thread. A second call on the same pipe before then gets
			// -121.
			if(cPipeInuse.get(pipeNumber) == null) {		// pipe free?
				cPipeInuse.put(pipeNumber, 1);			// in use now
				if(completionHandler == null) {			// blocking write
					MPLABCommException.LogInformation("MCT:Ethernet: WritePipe() blocked write start ", cToolIndex, byteCount, data[0] & 0xFF);
					MPLABCommException.LogInformation("WritePipe() pnum,ptype ", pipeNumber, pipeType);
					switch(pipeType) {
						case 2:
						case 3:
							resultCode = cEthernetAccessProvider.writePipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
							break;
								
						default:
							resultCode = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
							break;
					} 

					Integer cr;
					
					if(resultCode == 0) {					// the call completed
						// A cancel that arrives while the write is running turns a successful
						// result into -129. The cancel marker is cleared when the transfer ends,
						// so it does not carry over to the next transfer on that pipe.
						if(((cr = cPipeCancelRequested.get(pipeNumber)) != null) && (cr != 0)) {	//... but it was cancelled
							resultCode = -129;		// operation cancelled
							cPipeCancelRequested.remove(pipeNumber);
						}
					}
					releasePipe(pipeNumber);
					MPLABCommException.LogInformation("MCT:Ethernet: WritePipe() blocked write end", resultCode, cToolIndex);
				} else {									// non-blocking write
					// With a completion handler, the call returns 0 as soon as the thread is
					// started. The real outcome reaches the caller only through WriteComplete. The
					// pipe stays marked in use until after that callback returns.
					Thread t = new Thread(new Runnable() {
						public void run() {
							int result = 0;
							int l_pipeNumber = pipeNumber;
							int l_pipeType = pipeType;
							int l_byteCount = byteCount;
							byte[] l_data = data;
							MPLABCommCompletionInterface l_completionHandler = completionHandler;
							int l_timeout = timeout;
							
							Integer cr;
							int actual;
					
							if(l_pipeType == 2) {
								actual = cEthernetAccessProvider.writePipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
							} else if(pipeType == 3) {
								actual = cEthernetAccessProvider.writePipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
							} else
								actual = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
									
							if(actual == 0) {						// the call completed
								if(((cr = cPipeCancelRequested.get(l_pipeNumber)) != null) && (cr != 0)) {	// ... but it was cancelled
									actual = -129;	// operation cancelled
									cPipeCancelRequested.remove(l_pipeNumber);		// remove cancel marker since we've canceled it
								}
							} 
							
							// The handler always receives a result and an actual count as a pair.
							// On failure or cancel the result is negative and the count is 0. On
							// success the result is 0 and the count is whatever the provider
							// returned, which for a completed call is 0.
							if(actual < 0) {
								result = actual;		// failure or cancel. We still need to make a call to complete with a failure 
								actual = 0;				// .. but an actual of 0. 
							} 

							l_completionHandler.WriteComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
							releasePipe(l_pipeNumber);
						}			
					});
					t.start();
				}
			} else
				resultCode = -121;			// pipe in use
		} else
			resultCode = -109;				// device not open
		
		MPLABCommException.LogInformation("MCT:Ethernet: exit WritePipe()", resultCode);
		return resultCode;
	}

	//----------------------------------------------------------------------------------------
	public int ReadPipe(final int pipeNumber, final int pipeType, final int byteCount, final byte[] data, 
			final MPLABCommCompletionInterface completionHandler, final int timeout) {
		int resultCode = 0;
		int pipeAddress;

		MPLABCommException.logCallStack();
		if(cDeviceOpened == 1) {					// device is open?
			// Read transfers are tracked under the pipe number with bit 0x80 set, so a read and a
			// write on the same pipe number hold separate in-use and cancel entries. For example,
			// pipe 2 is tracked as 2 for writes and as 0x82 for reads.
			pipeAddress = pipeNumber | 0x80;			// This is a read
			if(cPipeInuse.get(pipeAddress) == null) {		// pipe free?
				cPipeInuse.put(pipeAddress, 1);		// in use now
				if(completionHandler == null) {			// blocking read
					MPLABCommException.LogInformation("MCT:Ethernet: ReadPipe() blocked read start", cToolIndex, byteCount);
					MPLABCommException.LogInformation("ReadPipe() pnum,ptype ", pipeNumber, pipeType);
					switch(pipeType) {
						case 2:
						case 3:
							resultCode = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
							break;
								
						default:
							resultCode = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
							break;
					} 

					Integer cr;
					
					if(resultCode == 0) {					// the call completed
						if(((cr = cPipeCancelRequested.get(pipeAddress)) != null) && (cr != 0)) {	//... but it was cancelled
							resultCode = -129;		// operation cancelled
							cPipeCancelRequested.remove(pipeAddress);
						}
					}
					releasePipe(pipeAddress);
					MPLABCommException.LogInformation("MCT:Ethernet: ReadPipe() blocked read end", resultCode, cToolIndex, data[0] & 0xFF);
				} else {									// non-blocking read
					Thread t = new Thread(new Runnable() {
						public void run() {
							int result = 0;
							int l_pipeNumber = pipeNumber;
							int l_pipeType = pipeType;
							int l_byteCount = byteCount;
							byte[] l_data = data;
							MPLABCommCompletionInterface l_completionHandler = completionHandler;
							int l_timeout = timeout;
							int l_pipeAddress = pipeAddress;
							Integer cr;
							int actual;
					
							if(l_pipeType == 2) {
								actual = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
							} else if(pipeType == 3) {
								actual = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
							} else
								actual = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
									
							if(actual == 0) {						// the call completed
								if(((cr = cPipeCancelRequested.get(l_pipeAddress)) != null) && (cr != 0)) {	// ... but it was cancelled
									actual = -129;	// operation cancelled
									cPipeCancelRequested.remove(l_pipeAddress);		// remove cancel marker since we've canceled it
								}
							} 
							
							if(actual < 0) {
								result = actual;		// failure or cancel. We still need to make a call to complete with a failure 
								actual = 0;				// .. but an actual of 0. 
							} 

							l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
							// This clears the same key as l_pipeAddress, because both are the pipe
							// number with bit 0x80 set.
							releasePipe(l_pipeNumber | 0x80);
						}			
					});
					t.start();
				}
			} else
				resultCode = -121;			// pipe in use
		} else
			resultCode = -109;				// device not open
		
		MPLABCommException.LogInformation("MCT:Ethernet: exit ReadPipe()", resultCode);
		return resultCode;
	}

	public int ReadPipeContinuous(final int pipeNumber, final int pipeType, final int byteCount, final byte[] data, 
			final MPLABCommCompletionInterface completionHandler, final int timeout) {
		int resultCode = 0;
		int pipeAddress;

		if(cDeviceOpened == 1) {					// device is open?
			pipeAddress = pipeNumber | 0x80;			// This is a read
			if(cPipeInuse.get(pipeAddress) == null) {		// pipe free?
				cPipeInuse.put(pipeAddress, 1);		// in use now
				if(completionHandler == null) {			// blocking read
					if(pipeType == 2) {
						resultCode = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
					} else {
						resultCode = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
					}
					Integer cr;
					if(resultCode == 0) {					// the call completed
						if(((cr = cPipeCancelRequested.get(pipeAddress)) != null) && (cr != 0)) {	//... but it was cancelled
							resultCode = -129;		// operation cancelled
							cPipeCancelRequested.remove(pipeAddress);
						}
					}
					releasePipe(pipeAddress);
				} else {									// non-blocking read
					Thread t = new Thread(new Runnable() {
						public void run() {
							int compRes = 0;
							int result = 0;
							int l_pipeNumber = pipeNumber;
							int l_pipeType = pipeType;
							int l_byteCount = byteCount;
							byte[] l_data = data;
							MPLABCommCompletionInterface l_completionHandler = completionHandler;
							int l_timeout = timeout;
							int l_pipeAddress = pipeAddress;
							Integer cr;
							int actual;
					
							if(l_pipeType == 2) {
								// The loop keeps reading until a read fails, a cancel is seen, or
								// ReadComplete returns nonzero. The handler is called only for
								// errors or for a positive count, so empty reads repeat without
								// any callback.
								while(result == 0 && compRes == 0) {	// loop until an error or the handler stops it
									actual = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
									// On type-2 pipes these two codes from the provider count as
									// an empty read and do not end the loop. The other pipe type
									// has no such mapping, so the same codes stop its loop as
									// errors.
									if(actual == -10121 || actual == -150) {
										actual = 0;		// treated as no data, not as an error
									}
									if(actual == 0) {						// the call completed
										// After each empty read the thread sleeps for 1 ms, so it
										// does not spin while the device has nothing to send.
										try {
											Thread.sleep(1);		// an extra thread sleep
										} catch (Exception e) {}
										if(((cr = cPipeCancelRequested.get(l_pipeAddress)) != null) && (cr != 0)) {	// ... but it was cancelled
											actual = -129;	// operation cancelled
											cPipeCancelRequested.remove(l_pipeAddress);		// remove cancel marker since we've canceled it
										}
									} 
									
									if(actual < 0) {
										result = actual;		// failure or cancel. We still need to make a call to complete with a failure 
										actual = 0;				// .. but an actual of 0. 
									} 
	
									if(result < 0 || actual > 0)
										compRes = l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
								}
							} else {
								while(result == 0 && compRes == 0) {	// loop until an error or the handler stops it
									actual = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
									if(actual == 0) {						// the call completed
										try {
											Thread.sleep(1);		// an extra thread sleep
										} catch (Exception e) {}
										if(((cr = cPipeCancelRequested.get(l_pipeAddress)) != null) && (cr != 0)) {	// ... but it was cancelled
											actual = -129;	// operation cancelled
											cPipeCancelRequested.remove(l_pipeAddress);		// remove cancel marker since we've canceled it
										}
									} 
									
									if(actual < 0) {
										result = actual;		// failure or cancel. We still need to make a call to complete with a failure 
										actual = 0;				// .. but an actual of 0. 
									} 
	
									if(result < 0 || actual > 0)
										compRes = l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
								}
							}
							releasePipe(l_pipeNumber | 0x80);
						}			
					});
					t.start();
				}
			} else
				resultCode = -121;			// pipe in use
		} else
			resultCode = -109;				// device not open
		
		return resultCode;
	
	}

	/**
	 * This works like ReadPipeContinuous, but after each successful delivery the reader gives the
	 * gate to the other side and waits to get it back before reading again.
	 */
	public int ReadPipeAndWait(final int pipeNumber, final int pipeType, final int byteCount, final byte[] data, 
			final MPLABCommCompletionInterface completionHandler, final int timeout, final GateSemaphore gateSemaphore) {
		int resultCode = 0;
		int pipeAddress;

		if(cDeviceOpened == 1) {					// device is open?
			pipeAddress = pipeNumber | 0x80;		// This is a read
			if(cPipeInuse.get(pipeAddress) == null) {	// pipe free?
				cPipeInuse.put(pipeAddress, 1);		// in use now
				if(completionHandler == null) {			// blocking read
					if(pipeType == 2) {
						resultCode = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
					} else {
						resultCode = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
					}

					Integer cr;
					
					if(resultCode == 0) {					// the call completed
						if(((cr = cPipeCancelRequested.get(pipeAddress)) != null) && (cr != 0)) {	//... but it was cancelled
							resultCode = -129;		// operation cancelled
							cPipeCancelRequested.remove(pipeAddress);
						}
					}
					releasePipe(pipeAddress);
				} else {									// non-blocking read
					Thread t = new Thread(new Runnable() {
						public void run() {
							int compRes = 0;
							int result = 0;
							int l_pipeNumber = pipeNumber;
							int l_pipeType = pipeType;
							int l_byteCount = byteCount;
							byte[] l_data = data;
							MPLABCommCompletionInterface l_completionHandler = completionHandler;
							int l_timeout = timeout;
							int l_pipeAddress = pipeAddress;
							GateSemaphore l_gateSemaphore = gateSemaphore;
							Integer cr;
							int actual;
							int state;
						
							if(l_pipeType == 2) {
								while(result == 0 && compRes == 0) {	// loop until an error or the handler stops it
	
									// Before each read, the wait state for this read address is
									// reset to 0.
									cPipeWaitState.put(l_pipeNumber | 0x80, 0);			// the read below hasn't yet been pended

									state = 0;
									actual = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
									if(actual == 0) {						// the call completed
										try {
											Thread.sleep(1);		// an extra thread sleep
										} catch (Exception e) {}
										if(((cr = cPipeCancelRequested.get(l_pipeAddress)) != null) && (cr != 0)) {	// ... but it was cancelled
											actual = -129;	// operation cancelled
											cPipeCancelRequested.remove(l_pipeAddress);		// remove cancel marker since we've canceled it
										}
									} 
									
									if(actual < 0) {
										result = actual;		// failure or cancel. We still need to make a call to complete with a failure 
										actual = 0;				// .. but an actual of 0. 
									} 
	
									if(result < 0 || actual > 0) {
										compRes = l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
	
										if(result >= 0) {
	
											if(compRes == 0) {	
	
												// The handshake has two steps. The reader releases
												// slot 0, then spins until it can acquire slot 1.
												// The other side must release slot 1, or this thread
												// never leaves the loop.
												l_gateSemaphore.Release(0);
												while(l_gateSemaphore.TryAcquire(1) == false) {}	// busy wait until the gate is acquired
		
												// When the gate's message for slot 1 is -129, the
												// loop stops. The handler gets one more ReadComplete
												// with -129 and a count of 0.
												if(l_gateSemaphore.getMessageValue(1) == -129) { // asked to pause
													result = -129;
			
													{
														l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, 0);	// complete all waiters
														
													}	
												}
											}
										}
									}
								}
							} else {
								while(result == 0 && compRes == 0) {	// loop until an error or the handler stops it
	
									cPipeWaitState.put(l_pipeNumber | 0x80, 0);			// the read below hasn't yet been pended

									state = 0;
									actual = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
									if(actual == 0) {						// the call completed
										try {
											Thread.sleep(1);		// an extra thread sleep
										} catch (Exception e) {}
										if(((cr = cPipeCancelRequested.get(l_pipeAddress)) != null) && (cr != 0)) {	// ... but it was cancelled
											actual = -129;	// operation cancelled
											cPipeCancelRequested.remove(l_pipeAddress);		// remove cancel marker since we've canceled it
										}
									} 
									
									if(actual < 0) {
										result = actual;		// failure or cancel. We still need to make a call to complete with a failure 
										actual = 0;				// .. but an actual of 0. 
									} 

									if(result < 0 || actual > 0) {
										compRes = l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
		
										if(result >= 0) {
		
											if(compRes == 0) {	
		
												l_gateSemaphore.Release(0);
												while(l_gateSemaphore.TryAcquire(1) == false) {}	// busy wait until the gate is acquired
			
												if(l_gateSemaphore.getMessageValue(1) == -129) { // asked to pause
													result = -129;
				
														{
															l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, 0);	// complete all waiters
															
														}	
												}
											}
										}
									}
								}
							}
		
							releasePipe(l_pipeNumber | 0x80);
						}			
					});
					t.start();
				}
			} else
				resultCode = -121;			// pipe in use
		} else
			resultCode = -109;				// device not open
		
		return resultCode;
	}

	public int CancelWritePipeTransfer(int pipeNumber) {
		return CancelPipeTransfer(pipeNumber );
	}

	public int CancelReadPipeTransfer(int pipeNumber) {
		return CancelPipeTransfer(pipeNumber | 0x80);
	}

	/**
	 * Unlike CancelPipeTransfer, this does not call the provider. It only sets the marker, so the
	 * continuous loop stops only after its current read returns 0. The pipe must already be in
	 * use, or the call returns -118.
	 */
	public int CancelReadPipeContinuous(int pipeNumber) {
		int resultCode = 0;
		int pipeAddress;

		if(cDeviceOpened == 1) {					// device is open?
			pipeAddress = pipeNumber | 0x80;			// This is a read
			if(cPipeInuse.get(pipeAddress) != null) {	// pipe in use?
			    cPipeCancelRequested.put(pipeAddress, 1);	// mark for cancel
			} else
				resultCode = -118;				// pipe not in use
		} else
			resultCode = -109;				// device not open
		
		return resultCode;
	}

	/**
	 * pipeAddress must already include bit 0x80 for reads; CancelReadPipeTransfer adds it. The
	 * provider is asked to cancel first, and the marker is set whatever that call returns. This
	 * way a transfer that still completes normally is reported as -129.
	 */
	public int CancelPipeTransfer(int pipeAddress) {
		int resultCode = 0;

		if(cDeviceOpened == 1) {					// device is open?
			if(cPipeInuse.get(pipeAddress) != null) {	// pipe in use?
				resultCode = cEthernetAccessProvider.cancelPipeTransfer(cListHandle, cToolIndex, pipeAddress); // cancel the transfer
				cPipeCancelRequested.put(pipeAddress, 1);	// mark for cancel
			} else
				resultCode = -118;				// pipe not in use
		} else
			resultCode = -109;					// device not open
		
		return resultCode;
	}


	//----------------------------------------------------------------------------------------

	public int Disconnect() {
		int rc = 0;
		
		MPLABCommException.LogInformation("MCT:Ethernet: enter Disconnect() h:"+cListHandle+",i:"+cToolIndex+",rc:"+cReservedCount+",cc:"+cConnectCount);
		MPLABCommException.LogInformation("t="+this.toString());
		MPLABCommException.logCallStack();
	    if(cDeviceOpened == 1) {
	    	// The count is clamped at 0, so extra Disconnect calls cannot drive it negative.
	    	cConnectCount--;
	    	if(cConnectCount < 0)
	    		cConnectCount = 0;

	    	// Before the device is closed, the active interface is released and the opened flag is
	    	// cleared. The flag is cleared whatever closeDevice returns.
	    	if(cConnectCount == 0) {
				MPLABCommException.LogInformation("MCT:Ethernet: dA");
				ReleaseInterface(cActiveInterface);
				rc = cEthernetAccessProvider.closeDevice(cListHandle, cToolIndex);
					
				cDeviceOpened = 0;
			} 
	    } else
	    	rc = -109; 				// device not open
		    
		MPLABCommException.LogInformation("MCT:Ethernet: exit Disconnect() h:"+cListHandle+",i:"+cToolIndex+",rc:"+cReservedCount+",cc:"+cConnectCount, rc);
			return rc;
	}

	public int WritePipeEx(final int pipeNumber, final int pipeType, final int byteCount, final byte[] data, 
			final MPLABCommCompletionInterface completionHandler, final int timeout, final int packetSize, final int fillValue) {
		int resultCode = 0;
		
		MPLABCommException.logCallStack();

		// Only pipe types 2 and 3 are accepted, and the check runs before the open-device check. A
		// bad type therefore returns -114 even when the device is closed.
		if(pipeType != 3 &&
			pipeType != 2)
			return -114;
		
		if(cDeviceOpened == 1) {					// device is open?
			if(cPipeInuse.get(pipeNumber) == null) {		// pipe free?
				cPipeInuse.put(pipeNumber, 1);			// in use now
				if(completionHandler == null) {			// blocking write
					MPLABCommException.LogInformation("MCT:Ethernet: WritePipeEx() blocked write start; (toolIndex,bytes,data[0])", cToolIndex, byteCount, data[0] & 0xFF);
					MPLABCommException.LogInformation("WritePipeEx() pnum,ptype,psize ", pipeNumber, pipeType, packetSize);
					if(pipeType == 3) {		// packet-sized write
						// For type 3 the data is resized to exactly packetSize. Shorter data is
						// padded with zero bytes and longer data is cut off. fillValue is not used
						// for padding.
						byte[] resizedData = Arrays.copyOf(data, packetSize);
						resultCode = cEthernetAccessProvider.writePipe(cListHandle, cToolIndex, pipeNumber, resizedData.length, timeout, resizedData);
					} else {
						resultCode = cEthernetAccessProvider.writePipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
					}

					Integer cr;
					
					if(resultCode == 0) {					// the call completed
						if(((cr = cPipeCancelRequested.get(pipeNumber)) != null) && (cr != 0)) {	//... but it was cancelled
							resultCode = -129;		// operation cancelled
							cPipeCancelRequested.remove(pipeNumber);
						}
					}
					releasePipe(pipeNumber);
					MPLABCommException.LogInformation("MCT:Ethernet: WritePipeEx() blocked write end", resultCode, cToolIndex);
				} else {									// non-blocking write
					Thread t = new Thread(new Runnable() {
						public void run() {
							int result = 0;
							int l_pipeNumber = pipeNumber;
							int l_pipeType = pipeType;
							int l_byteCount = byteCount;
							byte[] l_data = data;
							MPLABCommCompletionInterface l_completionHandler = completionHandler;
							int l_timeout = timeout;
							int l_packetSize = packetSize;
							int l_fillValue = fillValue;
							Integer cr;
							int actual;
											
							if(l_pipeType == 3) {		// packet-sized write
								
								byte[] resizedData = Arrays.copyOf(l_data, l_packetSize);
								actual = cEthernetAccessProvider.writePipe(cListHandle, cToolIndex, l_pipeNumber, resizedData.length, l_timeout, resizedData);
							}
							else {
								actual = cEthernetAccessProvider.writePipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
							}
									
							if(actual == 0) {						// the call completed
								if(((cr = cPipeCancelRequested.get(l_pipeNumber)) != null) && (cr != 0)) {	// ... but it was cancelled
									actual = -129;	// operation cancelled
									cPipeCancelRequested.remove(l_pipeNumber);		// remove cancel marker since we've canceled it
								}
							} 
							
							if(actual < 0) {
								result = actual;		// failure or cancel. We still need to make a call to complete with a failure 
								actual = 0;				// .. but an actual of 0. 
							} 

							l_completionHandler.WriteComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
							releasePipe(l_pipeNumber);
						}			
					});
					t.start();
				}
			} else
				resultCode = -121;			// pipe in use
		} else
			resultCode = -109;				// device not open
		
		MPLABCommException.LogInformation("MCT:Ethernet: exit WritePipeEx()", resultCode);
		return resultCode;
}
	
	// ----------------------------------------------------------------------------------------

	public int ReadPipeEx(final int pipeNumber, final int pipeType, final int byteCount, final byte[] data, 
			final MPLABCommCompletionInterface completionHandler, final int timeout, final int packetSize, final int fillValue) {
		int resultCode = 0;
		final int  pipeAddress;

		MPLABCommException.logCallStack();

		if(pipeType != 3 &&
			pipeType != 2)
			return -114;

		if(cDeviceOpened == 1) {					// device is open?
			pipeAddress = pipeNumber | 0x80;			// This is a read
			if(cPipeInuse.get(pipeAddress) == null) {		// pipe free?
				cPipeInuse.put(pipeAddress, 1);		// in use now
				if(completionHandler == null) {			// blocking read
					MPLABCommException.LogInformation("MCT:Ethernet: ReadPipeEx() blocked read start", cToolIndex, byteCount);
					MPLABCommException.LogInformation("ReadPipeEx() pnum,ptype,psize ", pipeNumber, pipeType, packetSize);
					// Both branches read the same way; packetSize and fillValue do not affect
					// reads.
					if(pipeType == 2) {
						resultCode = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
					} else {
						resultCode = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
					}

					Integer cr;
					
					if(resultCode == 0) {					// the call completed
						if(((cr = cPipeCancelRequested.get(pipeAddress)) != null) && (cr != 0)) {	//... but it was cancelled
							resultCode = -129;		// operation cancelled
							cPipeCancelRequested.remove(pipeAddress);
						}
					}
					releasePipe(pipeAddress);
					MPLABCommException.LogInformation("MCT:Ethernet: ReadPipeEx() blocked read end", resultCode, cToolIndex, data[0] & 0xFF);
				} else {									// non-blocking read
					Thread t = new Thread(new Runnable() {
						public void run() {
							int result = 0;
							int l_pipeNumber = pipeNumber;
							int l_pipeType = pipeType;
							int l_byteCount = byteCount;
							byte[] l_data = data;
							MPLABCommCompletionInterface l_completionHandler = completionHandler;
							int l_timeout = timeout;
							int l_pipeAddress = pipeAddress;
							int l_packetSize = packetSize;
							int l_fillValue = fillValue;
							Integer cr;
							int actual;
									
							if(l_pipeType == 2) {
								actual = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
							} else {
								actual = cEthernetAccessProvider.readPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
							} 
									
							if(actual == 0) {						// the call completed
								if(((cr = cPipeCancelRequested.get(l_pipeAddress)) != null) && (cr != 0)) {	// ... but it was cancelled
									actual = -129;	// operation cancelled
									cPipeCancelRequested.remove(l_pipeAddress);		// remove cancel marker since we've canceled it
								}
							} 
							
							if(actual < 0) {
								result = actual;		// failure or cancel. We still need to make a call to complete with a failure 
								actual = 0;				// .. but an actual of 0. 
							} 

							l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
							releasePipe(l_pipeNumber | 0x80);
						}			
					});
					t.start();
				}
			} else
				resultCode = -121;			// pipe in use
		} else
			resultCode = -109;				// device not open
		
		MPLABCommException.LogInformation("MCT:Ethernet: exit ReadPipeEx()", resultCode);
		return resultCode;
	}
	
	//----------------------------------------------------------------------------------------
	public synchronized int RestartDevice() {
		int resultCode = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
		
		MPLABCommException.logCallStack();
		// A restart is allowed only while the device is closed. Otherwise it returns -157.
		if(cDeviceOpened == 0) {
			resultCode = cEthernetAccessProvider.restartDevice(cListHandle, cToolIndex);
		} else {
			resultCode = -157;		// device must be closed first
		}
		return resultCode; 
	}
	// --------------------------------------------------------
	// Packs the endpoint list into buffer, 8 bytes per endpoint.
	// returns: 
	// 	-	-184 if the buffer is too small.
	//	- 	An integer >= 0, the number of endpoints.
	public synchronized int GetEndpointList(byte [] buffer) {
		int resultCode = 0;
		int epL;
		
		// Endpoints are parsed from the configuration descriptor each time this is called.
		ArrayList<MPLABCommUSBEndpointInfo> epList = GetEndpointList();
		if(epList != null) {
			epL = epList.size();
			int epBufLen = (epL * 8);
			if(buffer.length < epBufLen)
				return -184;
			int i = 0;
			for(MPLABCommUSBEndpointInfo epf : epList) {
				buffer[i] = (byte)(epf.cEndpointNumber & 0xFF);
				buffer[i+1] = (byte)((epf.cEndpointNumber >> 8) & 0xFF);
				buffer[i+2] = (byte)(epf.cPacketSize & 0xFF);
				buffer[i+3] = (byte)((epf.cPacketSize >> 8) & 0xFF);
				buffer[i+4] = (byte)(epf.cType & 0xFF);
				buffer[i+5] = (byte)((epf.cType >> 8) & 0xFF);
				buffer[i+6] = (byte)(epf.cDirection & 0xFF);
				buffer[i+7] = (byte)((epf.cDirection >> 8) & 0xFF);
				i += 8;
			}
			resultCode = epL;
		}
		return resultCode;
	}

	// --------------------------------------------------------
	public synchronized ArrayList<MPLABCommUSBEndpointInfo> GetEndpointList() {
		ArrayList<MPLABCommUSBEndpointInfo> epList = null;
		
		MPLABCommConfigurationDescriptor cDesc = (MPLABCommConfigurationDescriptor) GetDescriptor(2, 0, 512);
		if(cDesc != null) {
			int i = 0;
			int f = 0;
			// The loop walks the descriptor entries by their own length byte. It stops at an entry
			// shorter than 2 bytes, which keeps the walk from looping forever on bad data.
			while(i + 1 < cDesc.cLength) {
				// f is 0 until the first interface entry is found. Entries before it are skipped.
				if(f == 0) {						// at the beginning or outside our interface
					int k = cDesc.cData[i] & 0xFF;
					byte t = cDesc.cData[i+1];
					if(k < 2)
						break;
					if(t == 4) {	// we found an interface
						f = 1;
					}
					i += k;
				} else {	// in our interface
					int k = cDesc.cData[i] & 0xFF;
					byte t = cDesc.cData[i+1];
					if(k < 2)
						break;
					if(t == 5) {	// endpoint
						// An endpoint entry needs bytes up to offset 5 for the packet size. A
						// shorter remainder ends the parse.
						if(i + 5 >= cDesc.cLength)
							break;
						f = 2;		// in an endpoint
						if(epList == null)
							epList = new ArrayList<MPLABCommUSBEndpointInfo>();
						MPLABCommUSBEndpointInfo epi = new MPLABCommUSBEndpointInfo();
						epi.cEndpointNumber = cDesc.cData[i+2] & 0xFF;
						epi.cType = cDesc.cData[i+3] & 0x3;
						// Bit 0x80 of the endpoint address gives the direction: 1 when it is set
						// and 0 when it is clear. For example, 0x81 gives 1 and 0x01 gives 0.
						epi.cDirection = ((epi.cEndpointNumber&0x80) == 0) ? 0 : 1;
						epi.cPacketSize = ((cDesc.cData[i+5]&0xFF) << 8) | (cDesc.cData[i+4]&0xFF);
						epList.add(epi);
					} else if(t == 4) {	// we found a new interface
						break;		// done
					}
					i += k;
				}
			}
		}
		return epList;
	}
	
	// --------------------------------------------------------
	// DFU descriptor definitions
	// --------------------------------------------------------
	public boolean isDFUCapable() {
		boolean result = false;
		
		MPLABCommConfigurationDescriptor confDesc = (MPLABCommConfigurationDescriptor) GetDescriptor(2, 0, 1024);
		if(confDesc == null)
			return result;
		int entryLen, entryType;
		for(int i = 0; i + 1 < confDesc.cLength; i+= entryLen) {	// always indices of a descriptor entry
			
			entryLen = confDesc.cData[i]&0xFF;
			entryType = confDesc.cData[i+1]&0xFF;
			if(entryLen < 2)
				break;
			
			// An interface entry needs bytes up to offset 7 before its class, subclass, protocol
			// and the next byte are compared. Entries that are too short are skipped.
			if(entryType == 4 && i + 7 < confDesc.cLength) {	// interface descriptor
				if(confDesc.cData[i+4] == (byte)0x00 && confDesc.cData[i+5] == (byte)0xFE && confDesc.cData[i+6] == (byte)0x01) {	// by our definition of a DFU interface
					if(confDesc.cData[i+7] == (byte)0x01 || confDesc.cData[i+7] == (byte)0x02) {
						result = true;
						break;			// we're done
					}
				}
			}
		}
		// When no matching interface is found, the device descriptor's vendor and product IDs are
		// checked against cLocalPIDs instead.
		if(result == false) {
			// fall back to the list of bootloader PIDs
			MPLABCommDeviceDescriptor devDesc = (MPLABCommDeviceDescriptor) GetDescriptor(1, 0, 0);
			if(devDesc != null && devDesc.wVendorId == 1003 && cLocalPIDs.contains(devDesc.wProductId)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * This always returns an empty list, and the two methods below always report no child.
	 * Children are never created here.
	 */
	public ArrayList<Integer> getAvailableChildInterfaces() {
		ArrayList<Integer> childInterfaceList = new ArrayList<Integer>();
		
		return childInterfaceList;
	}

	// ----------------------------------------------------------------------------------------
	public boolean isChildForInterfaceAvailable(int interfaceNumber) {
		boolean childAvailable = false;

		return childAvailable;
	}
	
	public MPLABCommUSBTool getChildForInterface(int interfaceNumber) {
		MPLABCommUSBTool chD = null;
		
		return chD;
	}

	// ----------------------------------------------------------------------------------------
	private boolean internalDisconnect = false;
	
	/**
	 * Forcing the count to 0 first makes the Disconnect below decrement it, clamp it to 0, and
	 * close the device, no matter how many clients had connected. The flag argument is not used,
	 * and the method always returns 0.
	 */
	public int disconnectOnRemove(int flag) {
		internalDisconnect = true;
		cConnectCount = 0;		 // be sure the device will be closed
		Disconnect();
		internalDisconnect = false;

		return 0;
	}
	
	// Ethernet list of local devices
	public static final ArrayList<Integer> cLocalPIDs = new ArrayList<Integer>(Arrays.asList(0x2fc0, 0x2fc1, 0x2fc2,
			0x2fd6, 0x2fd7, 0x2fd8, 0x2fd9, 0x2fda, 0x2fdb, 0x2fdc, 0x2fdd, 0x2fde, 0x2fdf, 
			0x2fe0, 0x2fe1, 0x2fe2, 0x2fe3, 0x2fe4, 0x2fe5, 0x2fe6, 0x2fe7, 0x2fe8, 0x2fe9, 0x2fea, 0x2feb,
			0x2fec, 0x2fed, 0x2fee, 0x2fef, 0x2ff0, 0x2ff1, 0x2ff2, 0x2ff3, 0x2ff4, 
			0x2ff6, 0x2ff7, 0x2ff8, 0x2ff9, 0x2ffa, 0x2ffb, 0x2ffd, 0x2ffe, 0x2fff));
	
}
