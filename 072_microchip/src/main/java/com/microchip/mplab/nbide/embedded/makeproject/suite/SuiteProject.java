/*
 * Implements the NetBeans Project interface around a folder and a Lookup fixed at construction.
 * Besides the two required accessors, it reads the creation UUID from the project XML file on each
 * call. It fetches the active configuration through the ConfigurationBookProvider found in the
 * lookup. Nothing is cached, so each call reflects the file and the lookup as they are at that
 * moment.
 */
package com.microchip.mplab.nbide.embedded.makeproject.suite;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;

/**
 * A suite of embedded projects built and loaded together.
 */
public class SuiteProject implements Project {

    private final FileObject projectDirectory;
    private final Lookup lookup;

    public SuiteProject(FileObject projectDirectory, Lookup lookup) {
        this.projectDirectory = projectDirectory;
        this.lookup = lookup;
    }

    @Override
    public FileObject getProjectDirectory() {
        return projectDirectory;
    }

    /**
     * The project folder's name.
     */
    public String getName() {
        // FileObject.getName drops the extension, so a folder named my.suite gives "my".
        return projectDirectory.getName();
    }

    /**
     * The UUID the project got when it was made (creation-uuid in nbproject/project.xml), or null.
     */
    public String getCreationUUID() {
        // The path is resolved relative to the project folder; a missing file gives null before
        // any parsing.
        FileObject xml = projectDirectory.getFileObject("nbproject/project.xml");
        if (xml == null) {
            return null;
        }
        try (java.io.InputStream in = xml.getInputStream()) {
            // Parses the whole file and takes the first creation-uuid element anywhere in the
            // document, with surrounding whitespace trimmed.
            org.w3c.dom.NodeList nodes = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(in).getElementsByTagName("creation-uuid");
            return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The active configuration of the project's book, or null.
     */
    public MakeConfiguration getActiveConfiguration() {
        ConfigurationBookProvider provider = lookup.lookup(ConfigurationBookProvider.class);
        // getConfigurationBook() is called twice, and the null check guards the second call here.
        if (provider == null || provider.getConfigurationBook() == null) {
            return null;
        }
        return provider.getConfigurationBook().getActiveConfiguration();
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }
}
