/*
 * Opens each listed module file as an XML document and indexes its root element by file name,
 * alongside a reference count that starts at 0 and that the getters expose for other code to
 * update. Files ending in .PinList are opened with the PinList locator flavor, and the rest as
 * modules.
 */
package com.microchip.crownking.edc;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.Stream;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ModuleIndex extends edcDendron {
    protected Map<String, Node> mFileOntoModule;
    protected Map<String, Integer> mFileOntoRefCount;

    public ModuleIndex(List<String> vstrFile)
        throws Anomaly, SAXException, IOException, ParserConfigurationException
    {
        mFileOntoModule = new TreeMap<String, Node>();
        mFileOntoRefCount = new TreeMap<String, Integer>();
        for (String strFile : vstrFile) {
            // A repeated file name is warned about and skipped only if its first import produced a
            // document; a file that failed to open is tried again.
            if (mFileOntoModule.containsKey(strFile)) {
                Stream.println(0, "Warning, multiple imports for module `" + strFile + "'");
                continue;
            }
            String locatorFlavor = "edc:Module";
            if (strFile.endsWith(".PinList"))
                locatorFlavor = "edc:PinList";
            Document doc = DocumentIndex.openDoc(new edcDocumentLocator(strFile, locatorFlavor));
            // A file whose document comes back null gets no entry in either map.
            if (doc != null) {
                mFileOntoModule.put(strFile, doc.getDocumentElement());
                mFileOntoRefCount.put(strFile, 0);
            }
        }
    }

    public Map<String, Node> getFileOntoModule() {
        return mFileOntoModule;
    }

    public Map<String, Integer> getFileOntoRefCount() {
        return mFileOntoRefCount;
    }
}
