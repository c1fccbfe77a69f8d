/*
 * Holds one tool's USB identity: device and configuration descriptors, endpoint list and string
 * descriptors. Each setter builds fresh objects from a descriptor object or from raw bytes, and
 * returns early on null or too-short input so the old value stays. deepCopy reuses those setters.
 * isDFUCapable reads the stored configuration bytes first, then the device's vendor and product
 * IDs.
 */
package com.microchip.mplab.libs.toolmanager;

import com.microchip.mplab.comm.MPLABCommConfigurationDescriptor;
import com.microchip.mplab.comm.MPLABCommDeviceDescriptor;
import com.microchip.mplab.comm.MPLABCommUSBEndpointInfo;

import java.util.ArrayList;
import java.util.Arrays;

//
// USB connection information is stored here
//
public class ToolUSBDetails {

	//internal information
	public MPLABCommDeviceDescriptor cDeviceDescriptor = null;
	public MPLABCommConfigurationDescriptor cConfigurationDescriptor = null;
	public ArrayList<MPLABCommUSBEndpointInfo> cEndpointInfoList = null;
	public String cManufacturer = null;
	public String cProduct = null;
	public String cSerialNumber = null;
    public String cDriver;

	/**
	 * Copies every field of devDesc into a new descriptor, so later changes to devDesc do not
	 * reach this object; null leaves the current descriptor untouched.
	 */
	public void setDeviceDescriptor( MPLABCommDeviceDescriptor devDesc) {
		if ( devDesc == null ) return;

		cDeviceDescriptor = new MPLABCommDeviceDescriptor();
		cDeviceDescriptor.bLength = devDesc.bLength;
		cDeviceDescriptor.bDescriptorType = devDesc.bDescriptorType;
		cDeviceDescriptor.wUsbRev = devDesc.wUsbRev;
		cDeviceDescriptor.bDeviceClass = devDesc.bDeviceClass;
		cDeviceDescriptor.bDeviceSubClass = devDesc.bDeviceSubClass;
		cDeviceDescriptor.bDeviceProtocol = devDesc.bDeviceProtocol;
		cDeviceDescriptor.bEP0MaxPacketSize = devDesc.bEP0MaxPacketSize;
		cDeviceDescriptor.wVendorId= devDesc.wVendorId;
		cDeviceDescriptor.wProductId = devDesc.wProductId;
		cDeviceDescriptor.wDeviceRev = devDesc.wDeviceRev;
		cDeviceDescriptor.bManufacturerStringIndex = devDesc.bManufacturerStringIndex;
		cDeviceDescriptor.bProductStringIndex = devDesc.bProductStringIndex;
		cDeviceDescriptor.bSerialNumberStringIndex = devDesc.bSerialNumberStringIndex;
		cDeviceDescriptor.bNumberOfConfigurations = devDesc.bNumberOfConfigurations;

	}

	/**
	 * Parses a raw 18-byte (0x12) USB device descriptor; any other count or null data leaves the
	 * current descriptor untouched, and devDescData must hold at least 18 bytes.
	 */
	public void setDeviceDescriptor( int count, byte[] devDescData) {
		if ((devDescData == null) || (count != 0x12)) return;

		cDeviceDescriptor = new MPLABCommDeviceDescriptor();
		cDeviceDescriptor.bLength = devDescData[0];
		cDeviceDescriptor.bDescriptorType = devDescData[1];
		// Two-byte fields are little-endian, low byte first, each masked with 0xFF to drop sign
		// extension: bytes 2 = 0x00 and 3 = 0x02 give 0x0200.
		cDeviceDescriptor.wUsbRev = (devDescData[3] & 0xFF) << 8 | ((int) devDescData[2] & 0xFF);
		cDeviceDescriptor.bDeviceClass = devDescData[4];
		cDeviceDescriptor.bDeviceSubClass = devDescData[5];
		cDeviceDescriptor.bDeviceProtocol = devDescData[6];
		cDeviceDescriptor.bEP0MaxPacketSize = devDescData[7];
		cDeviceDescriptor.wVendorId= (devDescData[9] & 0xFF) << 8 | ((int) devDescData[8] & 0xFF);
		cDeviceDescriptor.wProductId = (devDescData[11] & 0xFF) << 8 | ((int) devDescData[10] & 0xFF);
		cDeviceDescriptor.wDeviceRev = (devDescData[13] & 0xFF) << 8 | ((int) devDescData[12] & 0xFF);
		cDeviceDescriptor.bManufacturerStringIndex = devDescData[14];
		cDeviceDescriptor.bProductStringIndex = devDescData[15];
		cDeviceDescriptor.bSerialNumberStringIndex = devDescData[16];
		cDeviceDescriptor.bNumberOfConfigurations = devDescData[17];
	}

	/**
	 * Copies the first count bytes into a new descriptor; count must reach the 9-byte
	 * configuration header and cfgDescData must hold count bytes, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setConfigurationDescriptor( int count, byte[] cfgDescData) {
		if ((cfgDescData == null) || (count < 9)) return;

		cConfigurationDescriptor = new MPLABCommConfigurationDescriptor();
		cConfigurationDescriptor.cData = new byte[count];
		for (int ii=0; ii<count; ++ii) {
			cConfigurationDescriptor.cData[ii] = cfgDescData[ii];
		}
		cConfigurationDescriptor.cLength = count;
	}

	/**
	 * Same copy as the byte-array form, with the length taken from cLength; cData must hold at
	 * least cLength bytes.
	 */
	public void setConfigurationDescriptor( MPLABCommConfigurationDescriptor cfgDesc) {
		if ((cfgDesc == null) || (cfgDesc.cLength < 9)) {
            return;
        }
		int count = cfgDesc.cLength;

		cConfigurationDescriptor = new MPLABCommConfigurationDescriptor();
		cConfigurationDescriptor.cData = new byte[count];
		for (int ii=0; ii<count; ++ii) {
			cConfigurationDescriptor.cData[ii] = cfgDesc.cData[ii];
		}
		cConfigurationDescriptor.cLength = count;
	}

	/**
	 * Copies each endpoint's direction, number, packet size and type into new objects; a null or
	 * empty list returns early and leaves cEndpointInfoList as it was.
	 */
	public void setEndpointList( ArrayList<MPLABCommUSBEndpointInfo> epList) {
		if ( epList == null ) return;
		int epCount = epList.size();
		if ( epCount == 0 ) return;
		MPLABCommUSBEndpointInfo ep;

		cEndpointInfoList = new ArrayList<MPLABCommUSBEndpointInfo>();
		for( int ii=0; ii<epCount; ++ii) {
			ep = new MPLABCommUSBEndpointInfo();
			ep.cDirection = epList.get(ii).cDirection;
			ep.cEndpointNumber = epList.get(ii).cEndpointNumber;
			ep.cPacketSize = epList.get(ii).cPacketSize;
			ep.cType = epList.get(ii).cType;
			cEndpointInfoList.add(ep);
		}
	}

	public void setSerialNumber( String serialNumber) {
		if (serialNumber == null) return;
		cSerialNumber = serialNumber.substring(0);
	}

	//set one string descriptor
	public void setStringDescriptor( int selection, int subselection, String src) {
		if (src == null) return;

		// Selections 1, 2 and 3 store the manufacturer, product and serial number; any other
		// selection changes nothing.
		switch (selection) {
			case 1:
				if (src==null) {
					cManufacturer = null;
				}
				else {
					cManufacturer = src.substring(0);
				}
				break;
			case 2:
				if (src==null) {
					cProduct = null;
				}
				else {
					cProduct = src.substring(0);
				}
				break;
			case 3:
				if (src==null) {
					cSerialNumber = null;
				}
				else {
					cSerialNumber = src.substring(0);
				}
				break;
			default:
		}
	}

	//util functions

    //deep copy
	public ToolUSBDetails deepCopy() {
		// Going through the setters means null fields stay null, an empty endpoint list becomes
		// null, a configuration descriptor with cLength under 9 is dropped, and the descriptors
		// are new objects rather than shared ones.
		ToolUSBDetails tscp = new ToolUSBDetails();
		tscp.setDeviceDescriptor( this.cDeviceDescriptor );
		tscp.setConfigurationDescriptor( this.cConfigurationDescriptor );
		tscp.setEndpointList( this.cEndpointInfoList );
		tscp.cManufacturer = (this.cManufacturer == null) ? null : this.cManufacturer.substring(0);
		tscp.cProduct = (this.cProduct == null) ? null : this.cProduct.substring(0);
		tscp.cSerialNumber = (this.cSerialNumber == null) ? null : this.cSerialNumber.substring(0);
		return tscp;
	}


	//DFU utilities

	public boolean isDFUCapable() {
		int tt = 0;
		int rr = 0;
		boolean rv = false;

		//look for RuntimeDFU descriptor
		if ((cConfigurationDescriptor == null) || (cConfigurationDescriptor.cData == null)) return rv;
		// limit is bounded by both the recorded length and the real array size; ii + 1 < limit
		// keeps the type byte at ii+1 readable.
		int limit = Math.min(cConfigurationDescriptor.cLength, cConfigurationDescriptor.cData.length);
		// Each descriptor starts with its own length byte, so ii jumps by that length; a zero
		// length stops the walk, because ii would otherwise never advance.
		for( int ii=0; ii + 1 < limit; ii+=tt) { //walk through the extra data
			tt = ((int) cConfigurationDescriptor.cData[ii] & 0xFF);
			if (tt == 0) break;
			rr = ((int) cConfigurationDescriptor.cData[ii+1] & 0xFF);
			// Matches a USB interface descriptor (type 4) with zero endpoints, class 0xFE,
			// subclass 0x01 and protocol 1 or 2, the DFU runtime and DFU-mode signatures; ii + 7 <
			// limit keeps offsets 4 to 7 in range. For example, bytes 9,4,0,0,0,0xFE,1,1 at ii
			// match.
			if ((rr == 0x04) && (ii + 7 < limit)
			&& ((cConfigurationDescriptor.cData[ii+4] == 0x00) &&
				(( cConfigurationDescriptor.cData[ii+5] & 0xFF) == 0xFE)) &&
				(( cConfigurationDescriptor.cData[ii+6] & 0xFF) == 0x01) &&
				((( cConfigurationDescriptor.cData[ii+7] & 0xFF) == 0x01) ||
				 (( cConfigurationDescriptor.cData[ii+7] & 0xFF) == 0x02)))
			{
				rv = true; //we found the signature in an interface descriptor
				break;
			}
		}
		//if not found, we can check for parts that we know are DFU-capable
		if (!rv) { //broaden results if we fail
			// As a fallback, vendor ID 0x03eb together with a product ID listed in cLocalPIDs
			// counts as DFU-capable even without the interface signature.
			if ((cDeviceDescriptor != null) && (cDeviceDescriptor.wVendorId == 0x03eb)) {
				if (cLocalPIDs.contains(cDeviceDescriptor.wProductId)){
					rv = true;
				}
			}
		}
		return rv;
	}

	//product IDs known to be DFU-capable
	private final static ArrayList<Integer> cLocalPIDs = new ArrayList<Integer>(
			Arrays.asList(
			0x2fc0,
			0x2fc1,
			0x2fc2,
			0x2fd6,
			0x2fd7,
			0x2fd8,
			0x2fd9,
			0x2fda,
			0x2fdb,
			0x2fdc,
			0x2fdd,
			0x2fde,
			0x2fdf,
			0x2fe0,
			0x2fe1,
			0x2fe2,
			0x2fe3,
			0x2fe4,
			0x2fe5,
			0x2fe6,
			0x2fe7,
			0x2fe8,
			0x2fe9,
			0x2fea,
			0x2feb,
			0x2fec,
			0x2fed,
			0x2fee,
			0x2fef,
			0x2ff0,
			0x2ff1,
			0x2ff2,
			0x2ff3,
			0x2ff4,
			0x2ff6,
			0x2ff7,
			0x2ff8,
			0x2ff9,
			0x2ffa,
			0x2ffb,
			0x2ffd,
			0x2ffe,
			0x2fff
			));

}
