package com.microchip.mplab.debugger.mdb.profile;

import org.netbeans.modules.cnd.api.xml.VersionException;
import org.netbeans.modules.cnd.api.xml.XMLDecoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoderStream;
import org.xml.sax.Attributes;

/**
 * Class for the persistent data associated with mdb debugger profiles & (specific)
 * configuration properties
 * 
 */
class MdbProfileXMLCodec extends XMLDecoder implements XMLEncoder {
	/**
	 * These names must match between encode and endElement, or saved values are not read back.
	 */
	private static final String		PLACEHOLDER1_ELEMENT = "placeholder1";	//NOI18N
	private static final String		PLACEHOLDER2_ELEMENT = "placeholder2";	//NOI18N
	private MdbProfile				profile;
	/**
	 * Written as the version attribute of the opening element. Raise it when the saved format
	 * changes, so older plugins reject newer files.
	 */
	private static final int		thisversion = 1;
		
	/**
	 * Creates a codec associated with an MDB profile
	 * 
	 * @param profile	the mdb profile associated with this codec
	 */
	public MdbProfileXMLCodec(MdbProfile profile) {
		this.profile = profile;
	}
	
	/**
	 * The version of this profile.
	 * @return the current profile format version
	 */
	public static int getVersion() {
		return thisversion;
	}
	
	/**
	 * Each Provider is required to tag its codec with a unique ID.  This should match
	 * the string provided in the associated Aux Object profile.
	 * 
	 * @return String
	 */
	@Override
	public String tag() {
		return MdbProfile.MDB_PROFILE_ID;
	}

	/**
	 * Start the element for this project version, and signal if the version provided by 
	 * the configuration file is newer than the plugins release version.
	 * @param atts	XML Attributes obtained from the configuration file
	 */
	@Override
	public void start(Attributes atts) throws VersionException {
		String what = tag();
		int maxVersion = getVersion();
		// checkVersion throws VersionException when the file's version is greater than maxVersion,
		// so a file saved as version 2 is refused by this codec.
		checkVersion(atts, what, maxVersion);
	}
	
	@Override
	public void end() {
		// do nothing for close of this profile
	}
	
	/**
	 * Start of this element, nothing more to do here.
	 */
	@Override
	public void startElement(String element, Attributes atts) {
		return;
	}

	/**
	 * End of this element
	 * 
	 * @param element - the identifier of this properties element
	 * @param currentText - the associated value for this element
	 */
	@Override
	public void endElement(String element, String currentText) {
		// Unrecognised elements are skipped. Empty text is ignored by the setters, so the
		// initialize() default stays in place.
		if (element.equals(PLACEHOLDER1_ELEMENT)) {
			profile.setPlaceholder1(currentText);
		} else if (element.equals(PLACEHOLDER2_ELEMENT)) {
			profile.setPlaceholder2(currentText);
		}
		return;
	}
	
	/**
	 * Encode the profile to be saved to the project configuration file as a parent
	 * element holding one child element per property.
	 * 
	 * @param xes - the XML stream to which the aux profile object can be added once complete.
	 */
	@Override
	public void encode(XMLEncoderStream xes) {
		encode(xes, profile);
	}
	
	private static void encode(XMLEncoderStream xes, MdbProfile profile) {
		// The opening element name must equal tag(), so the loader routes this block back to this
		// codec.
		xes.elementOpen(MdbProfile.MDB_PROFILE_ID, getVersion());
		xes.element(PLACEHOLDER1_ELEMENT, profile.getPlaceholder1());
		xes.element(PLACEHOLDER2_ELEMENT, profile.getPlaceholder2());
		xes.elementClose(MdbProfile.MDB_PROFILE_ID);
	}
	
}  // MdbProfileXMLCodec
