package com.microchip.crownking.mplabinfo;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * BasicEmitter class is a common base class for different makefile
 * emitters, e.g. TextEmitter and OptionEmitter
 */
public abstract class BasicEmitter extends ConditionalElement {

    protected String separator;
    protected String text;
    protected static final String ATTRIBUTE_SEPARATOR = "separator";
    protected static final String ATTRIBUTE_PREFIX = "prefix";
    private  static final String ATTRIBUTE_ONLYDEBUG = "onlydebug";
    // emitter that is only used in a production build
    private  static final String ATTRIBUTE_ONLYPRODUCTION = "onlyproduction";
    private static final String ATTRIBUTE_RELEVANT_FOR_COMPILER_MACROS = "relevantforcompilermacros";
    private boolean onlyDebug;
    private boolean relevantForCompilerMacros;
    private boolean onlyProduction;

    public boolean isOnlyDebug() {
        return onlyDebug;
    }

    public boolean isOnlyProduction() {
        return onlyProduction;
    }

    public BasicEmitter (Node emitterNode) {
        super(emitterNode);
    }

    /**
     * Runs the inherited condition parsing first, then reads the two build-mode flags; both
     * default to false when the attribute is absent.
     */
    void init() throws MakefileXMLException {
        super.init(); // valid conditions
        onlyDebug = getAsBooleanElse(emitterNode, ATTRIBUTE_ONLYDEBUG, false);
        onlyProduction =  getAsBooleanElse(emitterNode, ATTRIBUTE_ONLYPRODUCTION, false);
        relevantForCompilerMacros = getAsBooleanElse(emitterNode, ATTRIBUTE_RELEVANT_FOR_COMPILER_MACROS, false);
        // An emitter limited to both debug and production builds could never be emitted, so that
        // combination is rejected.
        if (onlyDebug && onlyProduction) {
            this.quit("TextEmitter::init, textemitter, found both onlydebug and onlyproduction both set to true");
        }
    }

    /**
     * Whether what this emitter puts into a compile line is one of the compiler options that the
     * compiler-macros provider of the rule is given.
     */
    public boolean isRelevantForCompilerMacros() {
        return relevantForCompilerMacros;
    }

    public String getText() {
        return text;
    }

    /**
     * Logs at SEVERE before throwing, so every parse error is both recorded and propagated to the
     * caller.
     */
    protected void quit(String error) throws MakefileXMLException {
        Logger.getLogger(BasicEmitter.class.getName()).log(Level.SEVERE, error);
        throw new MakefileXMLException(error);
    }

    public String getSeparatorAttribute() {
        return separator;
    }

}
