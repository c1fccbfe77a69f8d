/*
 * An option customizer page for a language toolchain. It titles its page with the name and version
 * of the configuration's toolchain consumer, and adds a read-only "Generated Command Line" tab.
 * The title, version and support-history lookups all go through `conf.getLanguageToolchain()`, and
 * each turns any exception into null. `makeAdditionalWidgets` builds the tab and fills it from
 * `optionBook.emit(null)`. It then attaches a listener to each option table model, so every later
 * table edit rebuilds the text. `Default` is a concrete subclass that supplies no context
 * properties and has an empty `dispose`.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.crownking.opt.Version;
import com.microchip.crownking.opt.swing.OptionTable;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public abstract class LanguageToolchainCustomizerNode extends OptionCustomizerNode {

    /**
     * Stays null until `makeAdditionalWidgets` runs, and the table listener checks for that null.
     */
    protected JTextArea emissionArea;
    protected JScrollPane emissionAreaScrollPane;  // scroll container for the emission area

    public LanguageToolchainCustomizerNode(final String id, final String name,
                                           CustomizerNode[] children,
                                           OptionLanguage.Signature sig) {
        super(id, name, children, sig );
        // Set after the super call, so this inherited flag is on for every toolchain node.
        showAdditionalOptions = true;
    }
    
    @Override
    protected String getConsumerTitle() {
        try {
            // Returns null when no toolchain is found or when any step throws. The result is
            // wrapped in html tags. For example, a node that is not overriding, with consumer "N"
            // at version "2.1", yields "<html>Options for N (v2.1)</html>".
            LanguageToolchain lt = conf.getLanguageToolchain().findToolchain();
            if (lt == null) {
                return null;
            }
            String ret = "<html>"; // NOI18N
            if (isOverriding()) {
                ret += "Overriding options for "; // NOI18N
            } else {
                ret += "Options for "; // NOI18N
            }
            ret += lt.getNameOfConfigurationObjectConsumer(auxConfID);
            String ver = lt.getVersionOfConfigurationObjectConsumer(auxConfID);
            // The " (v...)" suffix is left out when the version is null or empty.
            if (ver != null && ver.length() > 0) {
                ret += " (v" + ver + ")"; // NOI18N
            }
            ret += "</html>"; // NOI18N
            return ret;
        } catch (Exception x) {
            return null;
        }
    }

    @Override 
    protected Version getConsumerVersion() {
        try {
            LanguageToolchain lt = conf.getLanguageToolchain().findToolchain();
            if (lt == null) {
                return null;
            }
            // Any exception, including one thrown while building the `Version`, falls through to
            // the catch and yields null.
            return new Version(lt.getVersionOfConfigurationObjectConsumer(auxConfID));
        } catch (Exception x) {
            return null;
        }
    }
    
    @Override
    protected InputStream openConsumerSupportHistoryStream() {
        try {
            LanguageToolchainMeta lt = conf.getLanguageToolchain().getToolchainMeta();
            // Loads the support-history stream through the current thread's context class loader,
            // keyed by `auxConfID`.
            return lt.openConfigurationObjectSupportHistoryStream(Thread.currentThread().getContextClassLoader(),auxConfID);
        } catch (Exception x) {
            return null;
        }
    }
    
    @Override
    public void makeAdditionalWidgets() {
        emissionArea = new JTextArea();
        emissionArea.setEditable(false);
        emissionArea.setLineWrap(true);
        emissionArea.setWrapStyleWord(true);
        emissionAreaScrollPane = new JScrollPane(emissionArea);
        tabbedPane.addTab("Generated Command Line", emissionAreaScrollPane); // NOI18N

        String emission = "";
        // Only the second value of each emitted pair is kept, joined by single spaces. The length
        // check keeps a space from leading the text. For example, the values "-O1" and "-g" give
        // "-O1 -g".
        List<Pair<String, String>> pl = optionBook.emit(null);
        for (Pair<String,String> p : pl) {
            if (emission.length() > 0) {
                emission += " ";
            }
            emission += p.second;
        }
        emissionArea.setText(emission);
        
        // The listeners are added after the first fill, so the text starts correct and is then
        // refreshed on each table change.
        for (Pair<String, OptionTable.Model> p : optionTableModels) {
            p.second.addTableModelListener(new OptionTableModelListener());
        }
    }

    private class OptionTableModelListener implements TableModelListener {
        @Override
        public void tableChanged(TableModelEvent e) {
            // Guards against a table event that arrives before the text area exists.
            if (emissionArea == null) {
                return;
            }
            // don't emit if grammar is read only property
            if (optionBook.getOptionGrammar().isPropertyGrammar()) {
                return;
            }
            
            // Rebuilds the whole command line from scratch, in the same way as
            // `makeAdditionalWidgets`.
            String emission = "";
            List<Pair<String, String>> pl = optionBook.emit(null);
            for (Pair<String,String> p : pl) {
                if (emission.length() > 0) {
                    emission += " ";
                }
                emission += p.second;
            }
            emissionArea.setText(emission);
            
        }
    }

    public static class Default extends LanguageToolchainCustomizerNode {
        public Default(final String id, final String name,
                CustomizerNode[] children, OptionLanguage.Signature sig
                ) {
            super(id, name, children, sig);
        }

        /**
         * No context properties are passed to the option language implementation.
         * @return null
         */
        @Override
        public Properties getOptionLanguageContextProperties() {
            return null;
        }

        /**
         * This empty override means the inherited `dispose` does not run for `Default` nodes.
         */
        @Override
        public void dispose() {
        }
    }
    
}
