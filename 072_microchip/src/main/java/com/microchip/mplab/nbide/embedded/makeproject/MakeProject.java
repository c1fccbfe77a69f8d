package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;

/**
 * An embedded make project: its folder and its lookup (which holds the ConfigurationBookProvider).
 */
public class MakeProject implements Project {

    private final FileObject projectDirectory;
    private final Lookup lookup;
    private String sourceEncoding;
    /**
     * Each project instance keeps its own memo.
     */
    private final SuppressibleMessageMemo suppressibleMessageMemo = new SuppressibleMessageMemo.NbPreferencesImpl();

    public MakeProject(FileObject projectDirectory, Lookup lookup) {
        this.projectDirectory = projectDirectory;
        this.lookup = lookup;
    }

    @Override
    public FileObject getProjectDirectory() {
        return projectDirectory;
    }

    /**
     * The messages the user chose not to see again for this project.
     */
    public SuppressibleMessageMemo getSuppressibleMessageMemo() {
        return suppressibleMessageMemo;
    }

    /**
     * The active configuration of the project's book, or null.
     */
    public MakeConfiguration getActiveConfiguration() {
        ConfigurationBookProvider provider = lookup.lookup(ConfigurationBookProvider.class);
        // Null when the lookup has no book provider or the provider has no book yet.
        if (provider == null || provider.getConfigurationBook() == null) {
            return null;
        }
        return provider.getConfigurationBook().getActiveConfiguration();
    }

    /**
     * The encoding of the project's source files (a charset name), or null for the default.
     */
    public String getSourceEncoding() {
        return sourceEncoding;
    }

    public void setSourceEncoding(String sourceEncoding) {
        this.sourceEncoding = sourceEncoding;
    }

    /**
     * Writes the project's book to nbproject/configurations.xml.
     */
    public void save() {
        // A null book means there is nothing to save.
        MakeConfigurationBook book = MakeConfigurationBook.getMakeConfigurationDescriptor(this);
        if (book != null) {
            book.save();
        }
    }

    /**
     * Whether the project's settings may be changed: not while its folder is read-only.
     */
    public boolean canCustomize() {
        // Tied to whether the project folder can be written.
        return projectDirectory.canWrite();
    }

    /**
     * The project folder's name.
     */
    public String getName() {
        return projectDirectory.getName();
    }

    /**
     * The UUID the project got when it was made (creation-uuid in nbproject/project.xml), or null.
     */
    public String getCreationUUID() {
        FileObject xml = projectDirectory.getFileObject("nbproject/project.xml");
        if (xml == null) {
            return null;
        }
        // The first creation-uuid element wins, trimmed of surrounding whitespace.
        try (java.io.InputStream in = xml.getInputStream()) {
            org.w3c.dom.NodeList nodes = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(in).getElementsByTagName("creation-uuid");
            return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }
}
