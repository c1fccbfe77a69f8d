package com.microchip.crownking.edc;

import com.microchip.crownking.DocumentLocator;
import com.microchip.crownking.packs.PackUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Finds a document of the device database by name and flavor: "edc:PIC" (a device, file
 * &lt;name&gt;.PIC), "edc:AC" (a header, &lt;name&gt;.AC), "edc:Module" and "edc:PinList" (file names
 * as given). It looks, in order, at the name as a path; the working directory when
 * "crownking.documentlocator.searchworkingdir" is set; content/edc in the working directory when
 * "crownking.documentlocator.searchdevelopmentdir" is set; $CROWNKING/content/edc; the newest
 * device pack that has it; and last the class path's content/edc.
 */
public class edcDocumentLocator implements DocumentLocator {
    protected String fileName;

    public edcDocumentLocator(String name, String flavor) {
        // Every other flavor, "edc:Module" and "edc:PinList" included, keeps the name as given.
        String ext = "edc:PIC".equals(flavor) ? ".PIC" : "edc:AC".equals(flavor) ? ".AC" : "";
        // name must not be null. A name that already has the extension does not get it twice.
        fileName = name.endsWith(ext) ? name : name + ext;
    }

    @Override
    public String findDoc() {
        // A relative name resolves against the working directory here too.
        if (new File(fileName).isFile())
            return fileName;
        if (System.getProperty("crownking.documentlocator.searchworkingdir") != null) {
            File f = new File(System.getProperty("user.dir"), fileName);
            if (f.isFile())
                return f.getPath();
        }
        if (System.getProperty("crownking.documentlocator.searchdevelopmentdir") != null) {
            File f = new File(System.getProperty("user.dir"), "content" + File.separator + "edc" + File.separator + fileName);
            if (f.isFile())
                return f.getPath();
        }
        String crownking = System.getenv("CROWNKING");
        if (crownking != null) {
            File f = new File(crownking, "content" + File.separator + "edc" + File.separator + fileName);
            if (f.isFile())
                return f.getPath();
        }
        // A null result means the document is in no pack; locateDoc then tries the class path.
        File inPack = PackUtils.findDeviceFile(fileName);
        return inPack == null ? null : inPack.getPath();
    }

    @Override
    public InputStream locateDoc() {
        String path = findDoc();
        if (path != null) {
            try {
                return new FileInputStream(path);
            } catch (FileNotFoundException x) {
                return null;
            }
        }
        return edcDocumentLocator.class.getResourceAsStream("/content/edc/" + fileName);
    }
}
