/*
 * Reads workbench workspace and project XML files and checks them against schemas bundled on the
 * class path, then turns them into object trees (Workspace and Project) through JAXB. Validation
 * and loading use the same pipeline: a SAX reader with external entities turned off, wrapped in a
 * NamespaceFilter that moves every element into one namespace. Both feed the same
 * DefaultErrorHandler, so its results reflect only the latest operation. Validation returns a
 * ValidationResult instead of throwing. Loading wraps parser and binding failures in
 * MarshalException. A static helper expands workbench path macros in file paths read from these
 * documents.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data;

import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.Project;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.workspace.Workspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.crypto.MarshalException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.openide.util.Exceptions;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

public class IARParser {

    /**
     * Namespace forced onto every element during both validation and unmarshalling, whatever
     * namespace the file itself declares.
     */
    public static final String defaultNamespace = "http://crownking/iar";
    private static final String workspaceSchema =
            "com/microchip/mplab/nbide/embedded/makeproject/ui/importproject/iar/data/workspace.xsd";
    private static final String projectSchema =
            "com/microchip/mplab/nbide/embedded/makeproject/ui/importproject/iar/data/project.xsd";

    /**
     * Maps each document kind to the package name from which JAXBContext.newInstance builds its
     * binding context.
     */
    private enum WorkbenchJAXBContext {
        WORKSPACE("com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.workspace"),
        PROJECT("com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project");
        private final String contextPath;

        private WorkbenchJAXBContext(String contextPath) {
            this.contextPath = contextPath;
        }

        public String contextPath() {
            return contextPath;
        }
    }
    /**
     * Workbench path macros that convertMacroInPath can replace; each constant holds the literal
     * token as it appears in a path.
     */
    public enum WorkbenchMacro {

        EW_APPLICATION_DIR("$EW_DIR$"),
        COMPILER_OUTPUT_FILENAME("$FILE_BNAME$"),
        PROJECT_DIR("$PROJ_DIR$"),
        PROJECT_OUTPUT_FILENAME("$PROJ_FNAME$"),
        LANGUAGE_TOOLKIT_DIR("$TOOLKIT_DIR$"),
        WORKSPACE_DIR("$WS_DIR$");
        private final String macro;

        private WorkbenchMacro(String macro) {
            this.macro = macro;
        }

        private String macro() {
            return macro;
        }
    }
    /**
     * Shared by validateAgainstXSD and unmarshalSource, so its results and messages belong only to
     * the most recent call.
     */
    private DefaultErrorHandler validationErrorHandler = new DefaultErrorHandler();

    public enum ValidationResult {

        ERROR,
        WARNINGS,
        SUCCESS
    }

    private ValidationResult validateAgainstXSD(File projectFile, String schemaFile, String namespace) {
        try {
            SchemaFactory factory =
                    SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

            // Schemas are looked up as class-path resources relative to this class's loader, so
            // they must be packaged beside it.
            ClassLoader iarParserLoader = IARParser.class.getClassLoader();
            URL schemaURL = iarParserLoader.getResource(schemaFile);

            Schema xsdScheme = factory.newSchema(schemaURL);
            Validator validator = xsdScheme.newValidator();
            validator.setErrorHandler(validationErrorHandler);
            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            // Do not resolve external entities from the imported file
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Without this filter, elements with no namespace or a foreign one would not match the
            // schema passed in.
            NamespaceFilter nsf = new NamespaceFilter(xmlReader, namespace);

            // Parse the document.
            SAXSource source = new SAXSource(nsf, new InputSource(new FileInputStream(projectFile)));
            // Clears the state left by an earlier validation or load; otherwise a past ERROR would
            // stick to this result.
            validationErrorHandler.reset();
            validator.validate(source, null);
            // Parse problems reach the handler rather than throwing, so the outcome is read from
            // it.
            return validationErrorHandler.getErrorResult();
        } catch (Exception e) {
            System.out.print(e.getMessage());
            return ValidationResult.ERROR;
        }
    }

    /**
     * Collects SAX problems and keeps a worst-so-far result. ERROR is never lowered back to
     * WARNINGS or SUCCESS.
     */
    private static class DefaultErrorHandler implements ErrorHandler {

        private ValidationResult result = ValidationResult.SUCCESS;
        private List<String> errorMessages = new ArrayList<String>();
        private List<String> warningMessages = new ArrayList<String>();
        private List<String> fatalErrorMessages = new ArrayList<String>();

        public DefaultErrorHandler() {
        }

        @Override
        public void warning(SAXParseException exception) throws SAXException {
            // A warning only raises SUCCESS to WARNINGS; an earlier ERROR is kept.
            if (result == ValidationResult.SUCCESS) {
                result = ValidationResult.WARNINGS;
            }
            String warningMessage = "Warning [Line " + String.valueOf(
                    exception.getLineNumber()) + "]: " + exception.getMessage();
            warningMessages.add(warningMessage);
        }

        @Override
        public void error(SAXParseException exception) throws SAXException {
            result = ValidationResult.ERROR;
            String errorMessage = "Error [Line " + String.valueOf(
                    exception.getLineNumber()) + "]: " + exception.getMessage();
            errorMessages.add(errorMessage);
        }

        @Override
        public void fatalError(SAXParseException exception) throws SAXException {
            result = ValidationResult.ERROR;
            String fatalErrorMessage = "Fatal Error [Line " + String.valueOf(
                    exception.getLineNumber()) + "]: " + exception.getMessage();
            fatalErrorMessages.add(fatalErrorMessage);
        }

        public ValidationResult getErrorResult() {
            return result;
        }

        /**
         * These getters return the live lists, which the next reset() empties.
         */
        public List<String> getFatalErrors() {
            return fatalErrorMessages;
        }

        public List<String> getErrors() {
            return errorMessages;
        }

        public List<String> getWarnings() {
            return warningMessages;
        }

        public void reset() {
            result = ValidationResult.SUCCESS;
            errorMessages.clear();
            warningMessages.clear();
            fatalErrorMessages.clear();
        }
    }

    public IARParser() {
        validationErrorHandler = new DefaultErrorHandler();
    }

    /**
     * Passes SAX events to its parent handler, replacing the namespace URI of each start and end
     * element with requiredNamespace. Attributes and qualified names go through unchanged.
     */
    private static class NamespaceFilter extends XMLFilterImpl {

        // The new namespace to be applied to all elements
        private String requiredNamespace;

        public NamespaceFilter(XMLReader parent) {
            super(parent);
        }

        public NamespaceFilter(XMLReader parent, String namespace) {
            this(parent);
            requiredNamespace = namespace;
        }

        // Filter the start of each element, replacing the namespace if it differs
        @Override

        public void startElement(String uri,
                String localName,
                String qName,
                Attributes atts) throws SAXException {
            // Start and end tags are rewritten with the same rule, so the handler always sees a
            // matching pair.
            if (!uri.equals(requiredNamespace)) {
                uri = requiredNamespace;
            }

            super.startElement(uri,
                    localName,
                    qName,
                    atts);
        }

        // Filter the end of each element, replacing the namespace if it differs
        @Override
        public void endElement(String uri,
                String localName,
                String qName) throws SAXException {
            if (!uri.equals(requiredNamespace)) {
                uri = requiredNamespace;
            }

            super.endElement(uri,
                    localName,
                    qName);
        }
    }

    /**
     * Returns null without reading anything when the file does not exist. Otherwise it returns the
     * JAXB root object for the given context, which the caller casts.
     */
    private Object unmarshalSource(File sourceFile, WorkbenchJAXBContext context) throws MarshalException {
        if (sourceFile.exists()) {
            InputStream inStream = null;
            try {
                JAXBContext
                        unmarshallingContext = JAXBContext.newInstance(context.contextPath());

                Unmarshaller unmarshaller = unmarshallingContext.createUnmarshaller();

                // Entity handling is set on the factory here because this path builds its reader
                // through SAXParserFactory, not XMLReaderFactory.
                SAXParserFactory saxFactory = SAXParserFactory.newInstance();
                // Do not resolve external entities from the imported file
                saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);


                XMLReader xmlReader = saxFactory.newSAXParser().getXMLReader();


                // SAX warnings and errors during loading go into the shared handler as well, so
                // they replace any earlier validation results.
                xmlReader.setErrorHandler(validationErrorHandler);

                // The unmarshaller's handler receives the events through the filter below, so JAXB
                // sees every element in defaultNamespace.
                xmlReader.setContentHandler(unmarshaller.getUnmarshallerHandler());

                XMLFilterImpl xmlFilter = new NamespaceFilter(xmlReader,
                        defaultNamespace);

                inStream = new FileInputStream(sourceFile);
                SAXSource source = new SAXSource(xmlFilter, new InputSource(inStream));
                return unmarshaller.unmarshal(source);
            } catch (SAXException ex) {
                // Each checked failure is turned into MarshalException, which keeps only the
                // message and drops the original cause.
                throw new MarshalException(ex.getMessage());
            } catch (FileNotFoundException ex) {
                throw new MarshalException(ex.getMessage());
            } catch (ParserConfigurationException ex) {
                throw new MarshalException(ex.getMessage());
            } catch (JAXBException ex) {
                throw new MarshalException(ex.getMessage());
            } finally {
                // The stream is closed whether unmarshalling succeeded or failed. A failure while
                // closing is only reported and does not hide the result.
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the file does not exist, because unmarshalSource skips missing files. A
     * root element that is not a workspace fails in the cast.
     */
    public Workspace loadWorkspace(File iarWorkspaceFile) throws MarshalException {
        Workspace workspace =
                (Workspace) unmarshalSource(iarWorkspaceFile, WorkbenchJAXBContext.WORKSPACE);
        return workspace;

    }

    /**
     * A missing file is reported as ERROR without opening a parser.
     */
    public ValidationResult validateWorkspaceFile(File iarWorkspaceFile) {
        if (iarWorkspaceFile.exists()) {
            return this.validateAgainstXSD(iarWorkspaceFile, workspaceSchema, defaultNamespace);
        } else {
            return ValidationResult.ERROR;
        }
    }

    /**
     * Folds the schema result into two outcomes: only ERROR is passed through. For example, a file
     * that produces only warnings gives WARNINGS from validateAgainstXSD but SUCCESS here.
     */
    public ValidationResult validateProject(File projectFile) {
        ValidationResult validationAggregate = ValidationResult.SUCCESS;
        if (projectFile.exists()) {
            ValidationResult projectValidation = ValidationResult.SUCCESS;
            if ((projectValidation = validateAgainstXSD(projectFile, projectSchema, defaultNamespace))
                    == ValidationResult.ERROR) {
                validationAggregate = projectValidation;
            }
            return validationAggregate;
        } else {
            return ValidationResult.ERROR;
        }
    }

    /**
     * Unlike loadWorkspace, a missing file raises FileNotFoundException with the file's path
     * instead of returning null.
     */
    public Project loadProject(File projectFile) throws MarshalException, FileNotFoundException {
        Project loadedProject = null;
        if (projectFile.exists()) {
            loadedProject = (Project) unmarshalSource(projectFile, WorkbenchJAXBContext.PROJECT);
            return loadedProject;
        } else {
            throw new FileNotFoundException(projectFile.getPath());
        }
    }

    /**
     * Backslashes are turned into File.separator only when the macro is present; paths without it
     * come back unchanged, backslashes included. On a system using "/", "$PROJ_DIR$\src\main.c"
     * with replacement "/work" becomes "/work/src/main.c". The replacement is inserted after the
     * separator change, so its own characters are left as given.
     */
    public static String convertMacroInPath(String path, WorkbenchMacro macro, String replacement) {
        if (path.contains(macro.macro())) {
            return path.replace("\\", File.separator).replace(macro.macro(), replacement);
        }
        return path;
    }
}
