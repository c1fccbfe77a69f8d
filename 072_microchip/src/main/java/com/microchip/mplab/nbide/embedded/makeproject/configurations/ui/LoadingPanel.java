/*
 * Mirrors three loading settings of a configuration in Swing controls: use an alternate image, its
 * path, and parse on production load. The constructor copies them out of conf.getLoading(), and
 * save() writes the controls' current values back. The extra loadables appear as a list of paths
 * built once in the constructor; save() does not write them. createHEXFileChooser is a static
 * helper that builds a chooser limited to hex files and needs no panel instance.
 */
package com.microchip.mplab.nbide.embedded.makeproject.configurations.ui;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LoadableItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LoadingConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.netbeans.api.project.Project;
import org.netbeans.modules.cnd.utils.ui.FileChooser;
import org.openide.util.NbBundle;

/**
 * The Loading page of a configuration: whether another image is loaded instead of the built one,
 * which, whether the production image is parsed on loading, and the images loaded with it.
 * save() takes the settings into the configuration.
 */
public class LoadingPanel extends JPanel {

    private final MakeConfiguration conf;
    /**
     * These controls are fields because save() reads them later; the extra-loadables model is
     * local because save() does not use it.
     */
    private final JCheckBox useAlternate = new JCheckBox(NbBundle.getMessage(LoadingPanel.class, "LoadingPanel.useAlternate.text"));
    private final JTextField alternate = new JTextField();
    private final JCheckBox parseOnProductionLoad = new JCheckBox(NbBundle.getMessage(LoadingPanel.class, "LoadingPanel.parseOnProductionLoad.text"));

    public LoadingPanel(Project project, MakeConfiguration conf, String baseDir, ArrayList<JComponent> controls, boolean canCustomize) {
        super(new BorderLayout(0, 8));
        this.conf = conf;
        LoadingConfiguration loading = conf.getLoading();
        useAlternate.setSelected(loading.getUseAlternateLoadable().getValue());
        alternate.setText(loading.getAlternateLoadable().getValue());
        parseOnProductionLoad.setSelected(loading.getParseOnProductionLoad().getValue());
        JPanel top = new JPanel(new GridLayout(0, 1, 0, 4));
        top.add(useAlternate);
        top.add(alternate);
        top.add(parseOnProductionLoad);
        top.add(new JLabel(NbBundle.getMessage(LoadingPanel.class, "LoadingPanel.extraLoadables.text")));
        DefaultListModel<String> loadables = new DefaultListModel<>();
        // Only each item's path is put in the model, so the list holds strings rather than
        // LoadableItems.
        for (LoadableItem item : loading.getExtraLoadables().getValue()) {
            loadables.addElement(item.getPath());
        }
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(new JList<>(loadables)), BorderLayout.CENTER);
        // Only the three setting controls are disabled when customizing is off; the
        // extra-loadables list stays enabled.
        for (JComponent c : new JComponent[]{useAlternate, alternate, parseOnProductionLoad}) {
            c.setEnabled(canCustomize);
        }
    }

    /**
     * A chooser of HEX files starting in the folder.
     */
    public static FileChooser createHEXFileChooser(String baseDir) {
        // FileNameExtensionFilter compares extensions without regard to case, so both image.hex
        // and IMAGE.HEX pass.
        FileFilter hex = new FileNameExtensionFilter(NbBundle.getMessage(LoadingPanel.class, "HEX_FILES"), "hex"); // NOI18N
        FileChooser chooser = new FileChooser(NbBundle.getMessage(LoadingPanel.class, "SELECT_LOADABLE_FILE_CHOOSER_TITLE"),
                NbBundle.getMessage(LoadingPanel.class, "SELECT_CHOOSER_BUTTON"), FileChooser.FILES_ONLY, new FileFilter[]{hex}, baseDir, true);
        // The filter is also passed in the array above; setting it here makes it the active filter
        // when the chooser opens.
        chooser.setFileFilter(hex);
        return chooser;
    }

    public void save() {
        LoadingConfiguration loading = conf.getLoading();
        // All three values are written on every save, whether or not they changed.
        loading.getUseAlternateLoadable().setValue(useAlternate.isSelected());
        // The path is stored exactly as typed, untrimmed, and an empty field stores an empty
        // string.
        loading.getAlternateLoadable().setValue(alternate.getText());
        loading.getParseOnProductionLoad().setValue(parseOnProductionLoad.isSelected());
    }
}
