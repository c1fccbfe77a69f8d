/*
 * Recognises an embedded project only by the presence of its configurations file, then builds a
 * MakeProject whose lookup is filled in loadProject. Every object that needs the configuration
 * book shares one BookProvider, so the book is read once per loaded project and all of them see
 * the same one. The customizer's action listener ties the properties dialog to the assembly
 * provider and the configuration provider. The opened hook gives the assembly provider the book
 * provider when the IDE opens the project and lets it go on close, and saveProject writes whatever
 * book the lookup yields.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ConfigurationXMLReader;
import com.microchip.mplab.nbide.embedded.makeproject.ui.MakeLogicalViewProvider;
import com.microchip.mplab.nbide.embedded.makeproject.ui.customizer.MakeCustomizerProviderImpl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.spi.project.ActionProvider;
import org.netbeans.spi.project.ProjectConfigurationProvider;
import org.netbeans.spi.project.ProjectFactory;
import org.netbeans.spi.project.ProjectFactory2;
import org.netbeans.spi.project.ProjectState;
import org.netbeans.spi.project.ui.ProjectOpenedHook;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ServiceProvider;

/**
 * Recognises an embedded project (a folder with nbproject/configurations.xml) and opens it as a
 * MakeProject whose lookup holds its configuration book, assembly provider, logical view and
 * information.
 */
@ServiceProvider(service = ProjectFactory.class)
public class MakeProjectFactory implements ProjectFactory2 {

    /**
     * The type id handed to the project manager in isProject2's result.
     */
    public static final String PROJECT_TYPE = "com.microchip.mplab.nbide.embedded.makeproject";
    public static final String PROJECT_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/chip.png"; //NOI18N

    private static final Logger LOG = Logger.getLogger(MakeProjectFactory.class.getName());

    @Override
    public boolean isProject(FileObject projectDirectory) {
        // Only the file's existence is checked, not its content, so a folder with an unreadable
        // configurations file is still taken as a project.
        return projectDirectory.getFileObject(ConfigurationXMLReader.CONFIGURATIONS_XML) != null;
    }

    @Override
    public ProjectManager.Result isProject2(FileObject projectDirectory) {
        if (!isProject(projectDirectory)) {
            // A null result tells the project manager this factory does not own the folder, so
            // other factories get their turn.
            return null;
        }
        // The display name keeps the folder's extension (getNameExt), unlike MakeProject.getName:
        // a folder "blink.X" shows here as "blink.X" but is named "blink" elsewhere.
        return new ProjectManager.Result(projectDirectory.getNameExt(), PROJECT_TYPE, ImageUtilities.loadImageIcon(PROJECT_ICON, false));
    }

    @Override
    public Project loadProject(FileObject projectDirectory, ProjectState state) throws IOException {
        if (!isProject(projectDirectory)) {
            return null;
        }
        // The project is made before the content is filled, so each provider below can take the
        // project in its constructor while the lookup it reads is still growing.
        InstanceContent content = new InstanceContent();
        MakeProject project = new MakeProject(projectDirectory, new AbstractLookup(content));
        BookProvider bookProvider = new BookProvider(project);
        AssemblyProviderImpl assemblyProvider = new AssemblyProviderImpl();
        // The assembly provider gets the very book provider put in the lookup, so both read and
        // change one book.
        assemblyProvider.setProject(project);
        assemblyProvider.setProjectName(project.getName());
        assemblyProvider.setConfigurationBookProvider(bookProvider);
        content.add(bookProvider);
        content.add(assemblyProvider);
        content.add(new Info(project));
        content.add(new MakeLogicalViewProvider(project));
        content.add(new MakeActionProvider(project));
        ConfProvider confProvider = new ConfProvider(bookProvider);
        MakeCustomizerProviderImpl customizerProvider = new MakeCustomizerProviderImpl(project);
        // Runs for every action the customizer reports: only OK rebuilds assemblies, but the
        // configuration events below fire for every command.
        customizerProvider.addActionListener(e -> {
            if (MakeCustomizerProviderImpl.COMMAND_OK.equals(e.getActionCommand())) {
                assemblyProvider.projectSaved(bookProvider); // an assembly whose device or tool changed is made anew
            }
            confProvider.configurationsChanged(); // Cancel puts back copies of the configurations as they were
        });
        content.add(confProvider);
        content.add(customizerProvider);
        content.add(new OpenedHook(bookProvider, assemblyProvider));
        // Kept in the lookup so MakeProjectOperations.notifyDeleted can find it and tell the
        // manager the project is gone.
        content.add(state);
        return project;
    }

    @Override
    public void saveProject(Project project) throws IOException {
        // A project without a book provider is skipped without error.
        ConfigurationBookProvider bookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
        if (bookProvider != null) {
            bookProvider.getConfigurationBook().save();
        }
    }

    /**
     * Reads nbproject/configurations.xml once, on first use, into a book of this project. The book
     * is kept before it is read, so that what the reading asks of the project (a toolchain's
     * runtime properties look up the project's assembly, which asks for the book) gets the book
     * being read instead of reading it again without end.
     */
    private static final class BookProvider implements ConfigurationBookProvider {

        private final MakeProject project;
        private MakeConfigurationBook book;

        BookProvider(MakeProject project) {
            this.project = project;
        }

        @Override
        public synchronized MakeConfigurationBook getConfigurationDescriptor() {
            if (book == null) {
                // The book is based on the absolute path of the project folder on disk.
                MakeConfigurationBook newBook = new MakeConfigurationBook(FileUtil.toFile(project.getProjectDirectory()).getAbsolutePath());
                newBook.setProject(project);
                book = newBook;
                try {
                    new ConfigurationXMLReader(project.getProjectDirectory()).read(newBook);
                } catch (IOException ex) {
                    // After a failed read the book is still kept, partly filled; later calls
                    // return it as it is and never read the file again.
                    LOG.log(Level.WARNING, "Failed to read " + ConfigurationXMLReader.CONFIGURATIONS_XML + " of " + project.getName(), ex);
                }
            }
            return book;
        }
    }

    /**
     * The project's configurations for the IDE (Run > Set Project Configuration); fires
     * "activeConfiguration" when another one is made active.
     */
    private static final class ConfProvider implements ProjectConfigurationProvider<Configuration>, MakeProjectConfigurationProvider {

        private final ConfigurationBookProvider bookProvider;
        private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

        ConfProvider(ConfigurationBookProvider bookProvider) {
            this.bookProvider = bookProvider;
        }

        @Override
        public Collection<Configuration> getConfigurations() {
            // Arrays.asList gives a fixed-size list backed by the book's array, so callers cannot
            // add or remove configurations through it.
            return Arrays.asList(bookProvider.getConfigurationBook().getConfs().getConfs());
        }

        @Override
        public Configuration getActiveConfiguration() {
            return bookProvider.getConfigurationBook().getConfs().getActive();
        }

        @Override
        public void setActiveConfiguration(Configuration configuration) {
            // The old value is taken first so listeners get both; PropertyChangeSupport fires
            // nothing when old and new are equal and non-null, so making the active configuration
            // active again announces nothing.
            Configuration old = getActiveConfiguration();
            // The configuration is found in the book by its name, not by identity.
            bookProvider.getConfigurationBook().getConfs().setActive(configuration.getName());
            bookProvider.getConfigurationBook().save(); // the active configuration is kept in configurations.xml
            pcs.firePropertyChange(PROP_CONFIGURATION_ACTIVE, old, configuration);
        }

        /**
         * The configurations were edited (the properties dialog's Manage Configurations): the list
         * and the active one are announced again.
         */
        void configurationsChanged() {
            // Old and new are both null, so PropertyChangeSupport always fires this, and the null
            // old value below makes the active one fire even when it did not change.
            pcs.firePropertyChange(PROP_CONFIGURATIONS, null, null);
            pcs.firePropertyChange(PROP_CONFIGURATION_ACTIVE, null, getActiveConfiguration());
        }

        @Override
        public boolean hasCustomizer() {
            // With no customizer, customize below has nothing to do.
            return false;
        }

        @Override
        public void customize() {
        }

        @Override
        public boolean configurationsAffectAction(String command) {
            // Only build, clean and rebuild are reported as depending on the active configuration;
            // run and debug are not.
            return ActionProvider.COMMAND_BUILD.equals(command) || ActionProvider.COMMAND_CLEAN.equals(command)
                    || ActionProvider.COMMAND_REBUILD.equals(command);
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            pcs.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            pcs.removePropertyChangeListener(listener);
        }
    }

    /**
     * Connects the IDE's open and close of the project to the assembly provider, which gets the
     * shared book provider only once the project is opened.
     */
    private static final class OpenedHook extends ProjectOpenedHook {

        private final ConfigurationBookProvider bookProvider;
        private final AssemblyProviderImpl assemblyProvider;

        OpenedHook(ConfigurationBookProvider bookProvider, AssemblyProviderImpl assemblyProvider) {
            this.bookProvider = bookProvider;
            this.assemblyProvider = assemblyProvider;
        }

        @Override
        protected void projectOpened() {
            assemblyProvider.projectOpened(bookProvider);
        }

        @Override
        protected void projectClosed() {
            assemblyProvider.projectClosed();
        }
    }

    /**
     * Both names are the folder name without extension; listeners are not kept because none of
     * these values is ever announced as changed.
     */
    private static final class Info implements ProjectInformation {

        private final MakeProject project;

        Info(MakeProject project) {
            this.project = project;
        }

        @Override
        public String getName() {
            return project.getName();
        }

        @Override
        public String getDisplayName() {
            return project.getName();
        }

        @Override
        public Icon getIcon() {
            return ImageUtilities.loadImageIcon(PROJECT_ICON, false);
        }

        @Override
        public Project getProject() {
            return project;
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }
    }
}
