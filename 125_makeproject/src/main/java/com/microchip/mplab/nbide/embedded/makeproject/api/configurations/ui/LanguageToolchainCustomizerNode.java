/*
 * Specializes the option panel for a language toolchain. The constructor turns on the
 * additional-options field and the generated-command-line tab. The panel title and option version
 * come from the toolchain of the make configuration's compiler set, looked up by this node's id.
 * Default is the concrete form for toolchains that supply no option-language context properties.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui;

import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.crownking.opt.Version;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;

import java.util.Properties;

/**
 * An OptionCustomizerNode specialized for options specific to a compiler.
 *
 */
public abstract class LanguageToolchainCustomizerNode extends OptionCustomizerNode {

    public LanguageToolchainCustomizerNode(String id, String name, CustomizerNode[] children, OptionLanguage.Signature sig) {
        super(id, name, children, sig);
        // These flags are read later by makeWidgets, makePanel and layoutWidgets, so they must be
        // set before getPanel first builds the panel.
        showAdditionalOptions = true;
        showOptionEmissions = true;
    }

    protected String getConsumerTitle() {
        // Needs setConfiguration to have run first; a missing configuration throws inside the try
        // and returns null, so the panel shows no title. For consumer name cc and version 1.2, the
        // result is <html><b>cc (v1.2)</b></html>. A null or empty version drops the parenthesised
        // part.
        try {
            LanguageToolchain toolchain = conf.getCompilerSet().getCompilerSet();
            if (toolchain == null) {
                return null;
            }

            String name;
            String result = "<html><b>" + (name = toolchain.getNameOfConfigurationObjectConsumer(id));
            String version = toolchain.getVersionOfConfigurationObjectConsumer(id);
            if (version != null && version.length() > 0) {
                result += (" (v" + version + ")");
            }
            result += "</b></html>";
            return result;
        } catch (Exception x) {
            return null;
        }
    }

    protected Version getConsumerVersion() {
        try {
            LanguageToolchain toolchain = conf.getCompilerSet().getCompilerSet();
            if (toolchain == null) {
                return null;
            }
            // Any exception from the lookup or from the Version constructor gives null, and null
            // is what each option table model then receives.
            return new Version(toolchain.getVersionOfConfigurationObjectConsumer(id));
        } catch (Exception x) {
            return null;
        }
    }

    /**
     * This is an implementation of (this class) for most cases. Compilers that
     * return a null OptionLanguageContextProperties can use this class.
     *
     */
    public static class Default extends LanguageToolchainCustomizerNode {

        public Default(String id, String name, CustomizerNode[] children, OptionLanguage.Signature sig) {
            super(id, name, children, sig);
        }

        @Override
        public Properties getOptionLanguageContextProperties() {
            // Passed to the OptionLanguage constructor as its context properties when the panel is
            // built.
            return null;
        }

        @Override
        public void dispose() {
            // nothing to do
        }
    } // end class LanguageToolchainCustomizerNode.Default
}
