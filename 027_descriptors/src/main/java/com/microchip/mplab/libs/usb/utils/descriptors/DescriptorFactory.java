package com.microchip.mplab.libs.usb.utils.descriptors;

/**
 * This class is a factory for the Descriptors.
 *
 */
public final class DescriptorFactory {

	/**
	 * Not instantiable.
	 */
	private DescriptorFactory() {
		throw new AssertionError("Should not be here...ever");
	}

	/**
	 * This Method is used to create the Descriptor
	 */
	public static <D extends Descriptor> D create(byte[] buffer, Class<D> clazz) {

		if ((buffer == null) || (clazz == null)) {
			throw new IllegalArgumentException("The buffer or clazz parameters can not be null");
		}
		// get the descriptor type from the second byte
		Descriptor hdr = Descriptor.Header.getInstance(buffer);
		Descriptor descriptor;
		switch (hdr.getDescriptorType()) {
			/*
			 * This Case statement is for the Configuration descriptor.
			 */
		case CONFIGURATION:
			descriptor = ConfigurationDescriptor.getInstance(buffer);
			break;
			/*
			 * This Case statement is for the Interface descriptor.
			 */
		case INTERFACE:
			descriptor = InterfaceDescriptor.getInstance(buffer);
			break;
			/*
			 * This Case statement is for the Endpoint descriptor.
			 */
		case ENDPOINT:
			descriptor = EndpointDescriptor.getInstance(buffer);
			break;
			/*
			 * This case statement is for the default descriptor
			 */
		default:
			descriptor = UnknownDescriptor.getInstance(buffer);
			break;
		}

		// A class mismatch throws rather than returning null, so callers never get null back from
		// this method.
		if (clazz.isInstance(descriptor)) {
			return clazz.cast(descriptor);
		}

		throw new IllegalStateException("The descriptor is not an instance of " + clazz.getName());
	}
}
