/*
 * Provides an option page for platform tools whose context properties come from a class named by
 * the signature. Default loads and instantiates that class with the thread's context class loader
 * and, when it is PlatformToolContextProperties, attaches the configuration's assembly from the
 * project's AssemblyProvider, first giving the assembly these tool properties through
 * AssemblyFactory if it has none. Load or instantiation failures print the stack trace and return
 * null.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui;

import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.mplab.mdbcore.OptSupport.PlatformToolContextProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;

import java.util.Properties;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

/**
 * Page in the project properties pane.
 */
public abstract class PlatformToolCustomizerNode extends OptionCustomizerNode {

    public PlatformToolCustomizerNode(String id, String name,
            CustomizerNode[] children, OptionLanguage.Signature sig) {
        super(id, name, children, sig);
    }

    /**
     * Its public four-argument constructor matches what OptionCustomizerNode.createImpl looks up.
     */
    static public class Default extends PlatformToolCustomizerNode {

        public Default(String id, String name,
                CustomizerNode[] children, OptionLanguage.Signature sig) {
            super(id, name, children, sig);
        }

        @Override
        protected String getConsumerTitle() {
            // HTML markup lets the JLabel render the title text.
            return "<html>Options for " + this.name + "</html>";
        }

        /**
         * Empty, so unlike the base class the option language survives disposal.
         */
        @Override
        public void dispose() {
        }

        @Override
        public Properties getOptionLanguageContextProperties() {
            String contextPropsClassName = sig.getRuntimePropsClassName();

            // A null or empty class name yields null context properties.
            if (contextPropsClassName != null && contextPropsClassName.length() != 0) {
                Class contextPropsClass;
                ClassLoader loader = Thread.currentThread().getContextClassLoader();

                try {
                    contextPropsClass = loader.loadClass(contextPropsClassName);
                } catch (ClassNotFoundException ex) {
                    Exceptions.printStackTrace(ex);
                    return null;
                }

                Properties contextProps;
                try {
                    // Needs a public no-argument constructor; a class that is not a Properties
                    // throws ClassCastException, which initializeOptionLanguage catches and logs.
                    contextProps = (Properties) contextPropsClass.newInstance();
                } catch (InstantiationException ex) {
                    Exceptions.printStackTrace(ex);
                    return null;
                } catch (IllegalAccessException ex) {
                    Exceptions.printStackTrace(ex);
                    return null;
                }

                // assign assembly if applicable
                if (contextProps instanceof PlatformToolContextProperties) {
                    // Relies on project and conf, which getPanel and setConfiguration set before
                    // the language is built.
                    AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
                    if (provider != null) {
                        Assembly assembly = provider.getAssembly(conf.getName());
                        if (assembly != null) {
                            // Only an assembly without tool properties receives this object; one
                            // that has them keeps its own, but the assembly is attached either
                            // way.
                            if (assembly.GetToolProperties() == null) { // as MakeCustomizer's
                                Lookup.getDefault().lookup(AssemblyFactory.class).SetToolProperties(assembly, contextProps);
                            }
                            ((PlatformToolContextProperties) contextProps).setAssembly(assembly);
                        }
                    }
                }
                return contextProps;
            }
            return null;
        }
    }
}
