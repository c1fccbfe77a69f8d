/*
 * Specializes the AC description so that the PIC objects it builds from XML documents are xPIC
 * instances, each linked back to the AC that built it.
 */
package com.microchip.mplab.crownkingx;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.edc.AC;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class xAC extends AC {

	/**
	 * Create an AC from its name and the PIC name.
	 * Prefer the constructor that takes the AC file.
	 * @param acName
	 * @param picName
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws Anomaly
	 */
	@Deprecated
	public xAC (String acName, String picName) throws Anomaly, SAXException, IOException, ParserConfigurationException {
		super(acName, picName);
	}
	/**
	 * The document is parsed from the given file and passed to the parent, and the two names are
	 * then set directly on the inherited fields because that parent constructor takes only the
	 * document.
	 */
	public xAC (String acName, String picName, File acFilePath) throws SAXException, IOException, ParserConfigurationException, Anomaly {
		super(DocumentIndex.openDoc(acFilePath));
		this.acName = acName;
		this.picName = picName;
	}
	@Override
	public xPIC getPIC() throws Anomaly, SAXException, IOException, ParserConfigurationException {
		// Narrows the inherited return type to xPIC; the cast throws ClassCastException if the
		// parent returns some other PIC type.
		return (xPIC) super.getPIC();
	}
	@Override
	public xPIC getPIC(String packName, String packVendor, String packVersion) throws Anomaly, SAXException, IOException, ParserConfigurationException {
		return (xPIC) super.getPIC(packName, packVendor, packVersion);
	}
	@Override
	protected xPIC createPICFromDocument(Document doc) throws Anomaly, SAXException, IOException, ParserConfigurationException {
		// Each PIC built here gets a reference to this AC before it is returned, in both factory
		// variants.
		xPIC xpic = new xPIC(doc);
		xpic.setAC(this);
		return xpic;
	}
	@Override
	protected xPIC createPICFromDocument(Document doc, String packName,
			String packVendor, String packVersion)
			throws Anomaly, SAXException, IOException, ParserConfigurationException {
		xPIC xpic = new xPIC(doc, packName, packVendor, packVersion);
		xpic.setAC(this);
		return xpic;
	}
}
