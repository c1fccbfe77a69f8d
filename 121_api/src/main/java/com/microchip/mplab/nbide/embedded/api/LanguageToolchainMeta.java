/*
 * Builds a toolchain description from an XML node by first letting the base class parse it, then
 * scanning its language-tool nodes for the "cCompiler", "ccCompiler" and "assembler" kinds and
 * wrapping each match in a CompilerMeta that the getters return. A kind with no matching node
 * leaves its field null. Error parsers are created on demand by reflection from the class names
 * the base class supplies.
 */
package com.microchip.mplab.nbide.embedded.api;

import com.microchip.crownking.mplabinfo.MakefileXMLException;
import com.microchip.crownking.mplabinfo.mpLanguageToolchain;
import com.microchip.mplab.nbide.embedded.spi.ErrorParser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.openide.filesystems.FileObject;
import org.w3c.dom.Node;

public class LanguageToolchainMeta extends mpLanguageToolchain {
    /**
     * Null when no language tool of that kind exists; if several nodes share a kind, the last one
     * in the loop overwrites the earlier ones.
     */
    private CompilerMeta cCompilerMeta; 
    private CompilerMeta ccCompilerMeta; 
    private CompilerMeta assemblerMeta; 

    public LanguageToolchainMeta(Node node, ClassLoader classloader) throws MakefileXMLException {
        super(node, classloader);
        for (Node languageTool_node : getLanguageTools()) {
            if (is(languageTool_node, "cCompiler")) {
                cCompilerMeta = new CompilerMeta(languageTool_node);
            }
            else if (is(languageTool_node, "ccCompiler")) {
                ccCompilerMeta = new CompilerMeta(languageTool_node);
            }
            else if (is(languageTool_node, "assembler")) {
                assemblerMeta = new CompilerMeta(languageTool_node);
            }
        }
    }
    
    /**
     * Same scan as the class-loader constructor; both must be kept in step when a new tool kind is
     * added.
     */
    public LanguageToolchainMeta(Node node) throws MakefileXMLException {
        super(node);
        for (Node languageTool_node : getLanguageTools()) {
            if (is(languageTool_node, "cCompiler")) {
                cCompilerMeta = new CompilerMeta(languageTool_node);
            }
            else if (is(languageTool_node, "ccCompiler")) {
                ccCompilerMeta = new CompilerMeta(languageTool_node);
            }
            else if (is(languageTool_node, "assembler")) {
                assemblerMeta = new CompilerMeta(languageTool_node);
            }
        }
    }

    public String getFilename() {
        return "";
    }
    
    public CompilerMeta getCCompilerMeta() {
    	return cCompilerMeta;
    }
    
    public CompilerMeta getCCCompilerMeta() {
    	return ccCompilerMeta;
    }
    
    public CompilerMeta getAssemblerMeta() {
    	return assemblerMeta;
    }
    
    /**
     * Keeps the order of the class names and silently drops any that could not be built, so an
     * empty list means none were named or none loaded.
     */
    public List<ErrorParser> getErrorParsers(ExecutionEnvironment execEnv, FileObject relativeTo) {
        List<ErrorParser> parsers = new ArrayList<ErrorParser>();
        for(String className : getErrorParserClassNames()) {
            ErrorParser parser = createErrorParserByName(className, execEnv, relativeTo);
            if(parser!=null) parsers.add(parser);
        }
        return parsers;
    }
    
    private ErrorParser createErrorParserByName(String className, ExecutionEnvironment execEnv, FileObject relativeTo) {
        // The class needs a public constructor taking (ExecutionEnvironment, FileObject); any
        // failure, including a bad cast to ErrorParser, is swallowed and yields null.
        try {
            // load the parser class through the context class loader
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> klass = loader.loadClass(className);
            Constructor ctor = klass.getConstructor(ExecutionEnvironment.class, FileObject.class);
            Object obj = ctor.newInstance(execEnv, relativeTo);
            return (ErrorParser) obj;
        } catch (Throwable x) {
            return null;
        }
    }

    public String getUpdateCenterURL() {
        return "";
    }

    public String getUpdateCenterDisplayName() {
        return "";
    }

    public String getModuleID() {
        return "";
    }
}
