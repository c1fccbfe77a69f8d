/*
 * Parses configurations.xml with SAX. The root element goes to the codec's start and end, and each
 * nested element goes to its dispatch methods together with that element's trimmed text. The codec
 * fills the book as it goes, and that same book is returned. When the book has no project, a
 * MakeProject is built around it, whose lookup offers the book and an assembly provider.
 */
package com.microchip.mplab.nbide.embedded.makeproject.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.AssemblyProviderImpl;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.netbeans.modules.cnd.api.xml.VersionException;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.lookup.Lookups;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a project's nbproject/configurations.xml into its configuration book, through
 * ConfigurationXMLCodec and the codecs of the configurations' auxiliary objects.
 */
public class ConfigurationXMLReader {

    public static final String CONFIGURATIONS_XML = "nbproject/configurations.xml";

    private final FileObject projectDirectory;

    public ConfigurationXMLReader(FileObject projectDirectory) {
        this.projectDirectory = projectDirectory;
    }

    /**
     * Reads into the given book, or into a new one for the project folder when it is null. A
     * book without a project (read outside the IDE) gets one for the folder, whose lookup holds
     * the book and the assembly provider of its configurations' devices.
     */
    public MakeConfigurationBook read(MakeConfigurationBook book) throws IOException {
        File projectDir = FileUtil.toFile(projectDirectory);
        if (book == null) {
            book = new MakeConfigurationBook(projectDir.getAbsolutePath());
        }
        FileObject xml = projectDirectory.getFileObject(CONFIGURATIONS_XML);
        // A missing file is an error, not an empty book.
        if (xml == null) {
            throw new IOException("No " + CONFIGURATIONS_XML + " in " + projectDir);
        }
        final ConfigurationXMLCodec codec = new ConfigurationXMLCodec(book);
        try (InputStream in = xml.getInputStream()) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                // Counts open elements: it is 0 before the root starts and again after it ends,
                // which is how the root is told apart from nested tags.
                private int depth;
                // Cleared at every start and end, so for <a>x<b>y</b>z</a> element a receives only
                // "z", the text after its last child.
                private final StringBuilder text = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                    text.setLength(0);
                    try {
                        if (depth == 0) {
                            // Only the outermost element is checked against the codec's tag; any
                            // other root stops the parse.
                            if (!qName.equals(codec.tag())) {
                                throw new SAXException(CONFIGURATIONS_XML + " is not a " + codec.tag());
                            }
                            codec.start(atts);
                        } else {
                            codec.dispatchStartElement(qName, atts);
                        }
                    } catch (VersionException ex) {
                        // Wrapped so the version error can leave the SAX callback, then turned
                        // into an IOException below.
                        throw new SAXException(ex.getMessage(), ex);
                    }
                    depth++;
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    // Lowered first so depth equals the value the matching startElement saw for
                    // this element.
                    depth--;
                    String currentText = text.toString().trim();
                    text.setLength(0);
                    if (depth == 0) {
                        codec.end();
                    } else {
                        codec.dispatchEndElement(qName, currentText);
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    // SAX may deliver one run of text in several calls, so the pieces are
                    // appended.
                    text.append(ch, start, length);
                }
            });
        } catch (ParserConfigurationException | SAXException ex) {
            // Parser setup and parse failures, including wrapped version errors, reach the caller
            // as IOException prefixed with the file name.
            throw new IOException(CONFIGURATIONS_XML + ": " + ex.getMessage(), ex);
        }
        // A book already tied to a project keeps it.
        if (book.getProject() == null) {
            final MakeConfigurationBook readBook = book;
            ConfigurationBookProvider bookProvider = () -> readBook;
            AssemblyProviderImpl assemblyProvider = new AssemblyProviderImpl();
            // A fixed lookup offers exactly these two objects.
            MakeProject project = new MakeProject(projectDirectory, Lookups.fixed(bookProvider, assemblyProvider));
            // The provider learns its project only after the project exists, because the project
            // takes the provider through its lookup when it is built.
            assemblyProvider.setProject(project);
            assemblyProvider.setProjectName(project.getName());
            assemblyProvider.setConfigurationBookProvider(bookProvider);
            book.setProject(project);
        }
        return book;
    }
}
