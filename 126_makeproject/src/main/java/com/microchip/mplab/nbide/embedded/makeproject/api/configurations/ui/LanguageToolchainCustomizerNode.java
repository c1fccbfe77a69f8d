/*
 * Supplies the option customizer panel for a configuration's language toolchain, reading
 * everything from the inherited conf, auxConfID, optionBook, optionConf, optionTableModels and
 * tabbedPane. The title, version and support-history hooks each ask the configured toolchain and
 * return null whenever it is absent or anything throws. makeAdditionalWidgets adds a read-only
 * "Generated Command Line" tab and a listener on every option table model that rebuilds its text
 * after each change. When enabled, it also adds an editable "User Comments" tab whose text is
 * written back to optionConf on every edit.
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public abstract class LanguageToolchainCustomizerNode extends OptionCustomizerNode {
    protected JTextArea emissionArea;
    protected JTextArea customerCommentsArea;
    protected JScrollPane emissionAreaScrollPane;
    protected JScrollPane customerCommentsScrollPane;
    /**
     * Fixed at construction and read only in makeAdditionalWidgets to decide whether the comments
     * tab is built.
     */
    private boolean showUserComments = false;

    public LanguageToolchainCustomizerNode(String id, String name, CustomizerNode[] children, OptionLanguage.Signature sig) {
        // Delegates with showUserComments false, so this form never shows the comments tab.
        this(id, name, children, sig, false);
    }
    
    public LanguageToolchainCustomizerNode(String id, String name, CustomizerNode[] children, OptionLanguage.Signature sig, boolean showUserComments) {
        super(id, name, children, sig);
        this.showUserComments = showUserComments;
        showAdditionalOptions = true;
    }

    @Override
    protected String getConsumerTitle() {
        try {
            LanguageToolchain toolchain = conf.getLanguageToolchain().findToolchain();
            if(toolchain == null)
                return null;
            // With consumer name "Name" and version "1.0", a non-overriding node gets
            // "<html>Options for Name (v1.0)</html>".
            String result = "<html>";
            if(isOverriding())
                result += "Overriding options for ";
            else
                result += "Options for ";
            result += toolchain.getNameOfConfigurationObjectConsumer(auxConfID);
            String version = toolchain.getVersionOfConfigurationObjectConsumer(auxConfID);
            // A null or empty version drops the " (vX)" suffix entirely.
            if((version != null) && (version.length() > 0))
                result += " (v" + version + ")";
            result += "</html>";
            return result;
        } catch (Exception x) {
            return null;
        }
    }

    @Override
    protected Version getConsumerVersion() {
        try {
            LanguageToolchain toolchain = conf.getLanguageToolchain().findToolchain();
            if(toolchain == null)
                return null;
            // Null is returned when there is no toolchain, or when fetching or parsing the version
            // throws.
            return new Version(toolchain.getVersionOfConfigurationObjectConsumer(auxConfID));
        } catch (Exception x) {
            return null;
        }
    }

    @Override
    protected InputStream openConsumerSupportHistoryStream() {
        try {
            LanguageToolchainMeta toolchainMeta = conf.getLanguageToolchain().getToolchainMeta();
            // Uses the current thread's context class loader; a null toolchain meta raises an
            // exception here that the catch turns into null.
            return toolchainMeta.openConfigurationObjectSupportHistoryStream(Thread.currentThread().getContextClassLoader(), auxConfID);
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
        tabbedPane.addTab("Generated Command Line", emissionAreaScrollPane);
        
        String emission = "";
        // Only the second value of each emitted pair is kept, joined by single spaces, so pairs
        // (a,"-O1") and (b,"-g") show "-O1 -g".
        List<Pair<String,String>> pairs = optionBook.emit(null);
        for(Pair<String,String> pair : pairs) {
            if (emission.length() > 0) {
                emission += " ";
            }
            emission += pair.second;
        }
        emissionArea.setText(emission);
        
        // refresh the generated command line whenever an option table changes
        for(Pair<String,OptionTable.Model> pair : optionTableModels)
            pair.second.addTableModelListener(new OptionTableModelListener());
        
        if(showUserComments) {
            customerCommentsArea = new JTextArea();
            customerCommentsArea.setEditable(true);
            customerCommentsArea.setLineWrap(true);
            customerCommentsArea.setWrapStyleWord(true);
            customerCommentsScrollPane = new JScrollPane(customerCommentsArea);
            tabbedPane.addTab("User Comments", customerCommentsScrollPane);
            
            // The stored comments are loaded before the listener is attached, so this initial fill
            // is not written back.
            customerCommentsArea.setText(optionConf.getUserComments());
            // Each insert, removal or attribute change copies the area's whole text into
            // optionConf.
            customerCommentsArea.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    optionConf.setUserComments(customerCommentsArea.getText());
                } 

                @Override
                public void removeUpdate(DocumentEvent e) {
                    optionConf.setUserComments(customerCommentsArea.getText());
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    optionConf.setUserComments(customerCommentsArea.getText());
                }
            });                   
        }
    }

    /**
     * Rebuilds the command line exactly as makeAdditionalWidgets does, using the outer node's
     * emissionArea and optionBook.
     */
    private class OptionTableModelListener implements TableModelListener {

        @Override
        public void tableChanged(TableModelEvent e) {
            // Guards against table events arriving before the widgets have been created.
            if (emissionArea == null)
                return;
            
            // For a property grammar the area is not refreshed and keeps whatever text it last
            // showed.
            if (optionBook.getOptionGrammar().isPropertyGrammar())
                return;
            
            String emission = "";
            List<Pair<String,String>> pairs = optionBook.emit(null);
            for(Pair<String,String> pair : pairs) {
                if (emission.length() > 0) {
                    emission += " ";
                }
                emission += pair.second;
            }
            emissionArea.setText(emission);
        }
        
    }
    
    /**
     * Passes false, so this variant shows the command-line tab but no comments tab.
     */
    public static class Default extends NodeWithUserComments {
        public Default(String id, String name, CustomizerNode[] children, OptionLanguage.Signature sig) {
            super(id, name, children, sig, false);
        }
    }
    
    public static class NodeWithUserComments extends LanguageToolchainCustomizerNode {

        public NodeWithUserComments(String id, String name, CustomizerNode[] children, OptionLanguage.Signature sig, boolean showUserComments) {
            super(id, name, children, sig, showUserComments);
        }

        @Override
        public Properties getOptionLanguageContextProperties() {
            // This variant supplies no context properties.
            return null;
        }

        @Override
        public void dispose() {
        }
    }
}
