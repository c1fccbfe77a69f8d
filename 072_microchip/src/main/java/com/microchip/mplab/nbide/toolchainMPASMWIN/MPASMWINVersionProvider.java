/*
 * Reports the version strings of the assembler, librarian and linker. The assembler version is
 * read from the version attribute of an XML descriptor beside its executable. The librarian and
 * linker are run, and their output is matched against a pattern whose first group is the version.
 * Missing input, parse or process errors and unmatched output yield an empty string.
 */
package com.microchip.mplab.nbide.toolchainMPASMWIN;

import com.microchip.mplab.nbide.embedded.api.LanguageToolSupport;
import com.microchip.mplab.nbide.embedded.spi.VersionProvider;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class MPASMWINVersionProvider implements VersionProvider {

	/**
	 * Runs the librarian with -h. The pattern takes the run of digits and dots just before a
	 * comma, so output containing "Version 5.20," yields 5.20.
	 */
	public static class MPLIBImpl implements VersionProvider {

		@Override
		public String getVersion(String path) {
			return MPASMWINVersionProvider.getVersion(path, new String[] { "-h" }, "\\b([\\d\\.]+),");
		}

	}

	public static class MPLINKImpl implements VersionProvider {

		@Override
		public String getVersion(String path) {
			// Uses the same pattern as the librarian, but the linker is given one empty-string
			// argument.
			return MPASMWINVersionProvider.getVersion(path, new String[] { "" }, "\\b([\\d\\.]+),");
		}
	}

	public static class MPASMWINImpl implements VersionProvider {

		@Override
		public String getVersion(String exeFile) {
			// The descriptor is looked up next to the executable, so /opt/mpasm/mpasmx maps to
			// /opt/mpasm/MPASMWIN.LanguageTool.
			String xmlFile = new File(exeFile).getParentFile().getPath() + File.separator + "MPASMWIN.LanguageTool";
			return getVersionFromXML(xmlFile);
		}
	}

	/**
	 * Reads version of MPASMWIN from the MPASMWIN.LanguageTool file located in the directory where the MPASM executable is.
	 *
	 * @param directory the directory where the MPASMWIN.LanguageTool file is
	 * @return version
	 */
	public String getVersion(String directory) {
		MPASMWINImpl mpasmx = new MPASMWINImpl();
		// The mpasmx name matters only through its parent, which MPASMWINImpl strips back off to
		// reach directory.
		String exeFile = directory + File.separator + "mpasmx";
		return mpasmx.getVersion(exeFile);
	}

	public static String getVersionFromXML(String xmlFile) {
		try {
			if (xmlFile != null && xmlFile.length() != 0) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setIgnoringComments(true);
				// Namespace awareness is needed so that getAttributeNS below matches the version
				// attribute by its namespace URI.
				factory.setNamespaceAware(true);
				factory.setValidating(false);
				// do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(xmlFile);
				Node node = doc.getDocumentElement();
				// Under DOM rules an absent attribute gives an empty string, which matches the
				// failure result below.
				return ((Element) node).getAttributeNS("http://www.microchip.com/lti", "version"); //NOI18N
			}
		} catch (IOException x) {	// ignore
		} catch (ParserConfigurationException x) { // ignore 
		} catch (SAXException x) { // ignore
		}
		return "";
	}

	public static String getVersion(String path, String args, String expr) {
		try {
			if (path == null || path.length() == 0) {
				return "";
			}
			Matcher matcher = LanguageToolSupport.findInOutput(path, args, expr, true);
			if (matcher == null) {
				return "";
			}
			return matcher.group(1);
		} catch (IOException ex) {
		}
		return "";
	}

	public static String getVersion(String path, String[] args, String expr) {
		try {
			if (path == null || path.length() == 0) {
				return "";
			}
			// Unlike the single-string overload, this passes args as an array along with an extra
			// true flag to findInOutput.
			Matcher matcher = LanguageToolSupport.findInOutput(path, args, expr, true, true);
			if (matcher == null) {
				return "";
			}
			return matcher.group(1);
		} catch (IOException ex) {
		}
		return "";
	}
}
