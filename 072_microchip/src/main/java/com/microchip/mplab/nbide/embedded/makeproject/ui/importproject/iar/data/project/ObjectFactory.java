package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation
 * for XML content. The Java representation of XML content can consist of schema derived interfaces
 * and classes representing the binding of schema type definitions, element declarations and model
 * groups. Factory methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes
     * for package: com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Excluded }
     *
     */
    public Excluded createExcluded() {
        // JAXBContext.newInstance finds this registry through its package context path. Each
        // method returns a new instance whose fields are all null and whose lists are created
        // lazily.
        return new Excluded();
    }

    /**
     * Create an instance of {@link File }
     *
     */
    public File createFile() {
        return new File();
    }

    /**
     * Create an instance of {@link Group }
     *
     */
    public Group createGroup() {
        return new Group();
    }

    /**
     * Create an instance of {@link Data }
     *
     */
    public Data createData() {
        return new Data();
    }

    /**
     * Create an instance of {@link Option }
     *
     */
    public Option createOption() {
        return new Option();
    }

    /**
     * Create an instance of {@link Configuration }
     *
     */
    public Configuration createConfiguration() {
        return new Configuration();
    }

    /**
     * Create an instance of {@link Project }
     *
     */
    public Project createProject() {
        // Project is the only root element class here, bound to the element named project.
        return new Project();
    }

    /**
     * Create an instance of {@link Toolchain }
     *
     */
    public Toolchain createToolchain() {
        return new Toolchain();
    }

    /**
     * Create an instance of {@link Settings }
     *
     */
    public Settings createSettings() {
        return new Settings();
    }
}
