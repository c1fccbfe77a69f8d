/*
 * Serializes a MakeConfigurationBook into the configurations file under the project folder.
 * write() gets or creates that file and opens a UTF-8 writer on it. It writes the XML declaration
 * by hand, then has ConfigurationXMLCodec encode the book through an XMLEncoderStream that wraps
 * the same writer.
 */
package com.microchip.mplab.nbide.embedded.makeproject.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.netbeans.modules.cnd.api.xml.XMLEncoderStream;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Writes a project's configuration book to its nbproject/configurations.xml through
 * ConfigurationXMLCodec, in the form ConfigurationXMLReader reads.
 */
public class ConfigurationXMLWriter {

    private final FileObject projectDirectory;
    private final MakeConfigurationBook book;

    public ConfigurationXMLWriter(FileObject projectDirectory, MakeConfigurationBook book) {
        this.projectDirectory = projectDirectory;
        this.book = book;
    }

    /**
     * Writes the file, making the nbproject folder when there is none.
     */
    public void write() throws IOException {
        // FileUtil.createData returns the existing file when there is one, or creates it together
        // with any missing parent folders, so repeated writes reuse the same file.
        FileObject xml = FileUtil.createData(projectDirectory, ConfigurationXMLReader.CONFIGURATIONS_XML);
        try (OutputStream out = xml.getOutputStream(); Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
            // The declaration is written before the encoder is built so that it is the file's
            // first line; the UTF-8 it names matches the writer's charset.
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            XMLEncoderStream xes = new XMLEncoderStream(writer);
            new ConfigurationXMLCodec(book).encode(xes);
            // Flushing pushes the encoder's buffered output into writer. Try-with-resources then
            // closes writer before out, in reverse order of opening.
            xes.flush();
        }
    }
}
