package com.microchip.crownking;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Opens the XML documents of the device database and the tool descriptions as namespace-aware
 * DOM documents, built whole at once: a device's document is shared by every assembly of it
 * (PICFactory) and read from several threads, which a lazily expanded DOM does not bear.
 */
public class DocumentIndex {

    /**
     * A new builder is made on each call, so parallel opens never share one. DocumentBuilder is
     * not meant for concurrent use.
     */
    private static DocumentBuilder newBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // This is a Xerces feature, and a parser without it makes setFeature throw
        // ParserConfigurationException. Turned off, the whole tree is built during parse.
        factory.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
        return factory.newDocumentBuilder();
    }

    public static Document openDoc(InputStream stream)
            throws SAXException, IOException, ParserConfigurationException {
        // Quiet by default: a missing document gives null without a message.
        return openDoc(stream, true);
    }

    /**
     * A null stream gives null; unless quiet, that is reported on Stream.err.
     */
    public static Document openDoc(InputStream stream, boolean quiet)
            throws SAXException, IOException, ParserConfigurationException {
        if (stream == null) {
            if (!quiet)
                Stream.err.println("No document to open.");
            return null;
        }
        try {
            return newBuilder().parse(stream);
        } finally {
            stream.close();
        }
    }

    public static Document openDoc(String path)
            throws SAXException, IOException, ParserConfigurationException {
        return openDoc(path, true);
    }

    /**
     * The path names a file, or an entry of a jar as "jarPath!entryName". A path that names
     * nothing gives null.
     */
    public static Document openDoc(String path, boolean quiet)
            throws SAXException, IOException, ParserConfigurationException {
        if (path == null)
            return openDoc((InputStream) null, quiet);
        int bang = path.lastIndexOf('!');
        // A path is read as a jar entry only when it is not itself an existing file, so a file
        // name containing '!' still opens. lastIndexOf lets the jar path contain '!', and a
        // leading '!' never names a jar.
        if (bang > 0 && !new File(path).exists()) {
            try (JarFile jar = new JarFile(path.substring(0, bang))) {
                String entryName = path.substring(bang + 1);
                // Jar entry names carry no leading slash.
                if (entryName.startsWith("/"))
                    entryName = entryName.substring(1);
                ZipEntry entry = jar.getEntry(entryName);
                if (entry == null)
                    return openDoc((InputStream) null, quiet);
                // The entry is parsed to the end before try-with-resources closes the jar.
                return openDoc(jar.getInputStream(entry), quiet);
            }
        }
        File file = new File(path);
        // A directory counts as missing.
        if (!file.isFile()) {
            if (!quiet)
                Stream.err.println("Can't find document `" + path + "'.");
            return null;
        }
        return openDoc(new FileInputStream(file), quiet);
    }

    public static Document openDoc(File file)
            throws SAXException, IOException, ParserConfigurationException {
        return openDoc(file.getPath());
    }

    public static Document openDoc(File file, boolean quiet)
            throws SAXException, IOException, ParserConfigurationException {
        return openDoc(file.getPath(), quiet);
    }

    public static Document openDoc(Path path)
            throws SAXException, IOException, ParserConfigurationException {
        return openDoc(path.toString());
    }

    /**
     * Opens what the locator finds: its stream when it gives one, else the path it finds.
     */
    public static Document openDoc(DocumentLocator locator)
            throws SAXException, IOException, ParserConfigurationException {
        InputStream stream = locator.locateDoc();
        // A stream from the locator wins. Only when there is none is the found path tried,
        // quietly.
        if (stream != null)
            return openDoc(stream);
        return openDoc(locator.findDoc());
    }
}
