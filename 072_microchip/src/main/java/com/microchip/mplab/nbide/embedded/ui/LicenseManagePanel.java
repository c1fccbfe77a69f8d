/*
 * Builds a panel that lists every key reported by the given license manager providers and, below
 * the list, shows the panel that the provider owning the selected key returns. The constructor
 * runs initComponents, then loadManagers, then populateList, and each step needs the one before
 * it. loadManagers fills listElems and keyToMngr. populateList shows the keys and installs a
 * selection listener, and that listener calls setManager to swap the lower panel. managerPanel is
 * the shared container whose content is replaced on each selection change.
 */
package com.microchip.mplab.nbide.embedded.ui;

import com.microchip.mplab.nbide.embedded.spi.LicenseManagerProvider;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LicenseManagePanel extends javax.swing.JPanel {

    private List<String> listElems;                 // list of network license types (licensable IDs)
    private Map<String, LicenseManagerProvider> keyToMngr;    // table with key for LicenseManagerProvider (S)

    /**
     * Installed on managerPanel by the constructor, replacing the GroupLayout that initComponents
     * set; setManager uses it to apply constraints to each panel it shows.
     */
    private final GridBagLayout glayout;
    /**
     * One shared default constraints object, so every panel shown gets the same default placement
     * in the single grid cell.
     */
    private final GridBagConstraints gbc;
    
    private JPanel managerPanel;
    private JSeparator sep1;
    protected JList tcsJList;
    private JScrollPane topPane;

    public LicenseManagePanel(Collection<? extends LicenseManagerProvider> prvds) {
        // Must run first because it creates managerPanel and tcsJList, which the following lines
        // size, relayout and fill.
        initComponents();
        managerPanel.setMaximumSize(new Dimension(300, 300));
        glayout = new GridBagLayout();
        gbc = new GridBagConstraints();
        managerPanel.setLayout(glayout);
        // Must precede populateList, which reads listElems and keyToMngr.
        loadManagers(prvds);
        populateList();
    }

    private void populateList() {
        tcsJList.setListData(listElems.toArray());
        tcsJList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events while a selection is still changing, so the provider
                // panel is fetched once per settled selection.
                if (!e.getValueIsAdjusting()) {
                    String key = (String)tcsJList.getSelectedValue();
                    // A cleared selection empties the detail area instead of looking up a null
                    // key.
                    if(null == key) {
                        setManager(null);
                    } else {
                        // Every listed key was put into keyToMngr by loadManagers, so the lookup
                        // finds a provider; for a key reported by two providers it returns the one
                        // loaded last.
                        LicenseManagerProvider lmp = keyToMngr.get(key);
                        JPanel panel = lmp.getJPanel(key);
                        setManager(panel);
                    }
                }
            }
        });
        
        // Selecting the first entry fires the listener above, so the panel opens with the first
        // key's manager already shown; with no keys the list stays empty and nothing is selected.
        if(!listElems.isEmpty()) {
            tcsJList.setSelectedIndex(0);
        }
    }
    
    /**
     * Flattens the providers' key sets into listElems in iteration order and maps each key to its
     * provider. Example: providers A{k1,k2} and B{k2} give the list [k1,k2,k2] and the map k1→A,
     * k2→B, because the later put replaces the earlier one.
     */
    private void loadManagers(Collection<? extends LicenseManagerProvider> prvds) {
        listElems = new ArrayList<String>();
        keyToMngr = new HashMap<String, LicenseManagerProvider>();
        
        for(LicenseManagerProvider p : prvds) {
            Set<String> keys = p.getKeys();
            listElems.addAll(keys);
            for(String key : keys) {
                keyToMngr.put(key, p);
            }
        }
    }
    
    /**
     * Replaces whatever is shown with manager, or leaves the area empty when manager is null;
     * revalidating both the inner and the outer panel makes Swing recompute the layout for the new
     * content.
     */
    private void setManager(JPanel manager) {
        managerPanel.removeAll();
        if(null != manager) {
            managerPanel.add(manager);
            glayout.setConstraints(manager, gbc);
        }
        managerPanel.revalidate();
        revalidate();
    }
    
    private void initComponents() {

        // Lays out the form: the scroll pane is fixed at 218 pixels high, and the separator and
        // managerPanel stack below it; the constructor later replaces the GroupLayout given to
        // managerPanel here.
        topPane = new JScrollPane();
        tcsJList = new JList();
        sep1 = new JSeparator();
        managerPanel = new JPanel();

        topPane.setName(org.openide.util.NbBundle.getMessage(LicenseManagePanel.class, "LicenseManagePanel.topPane.name")); // NOI18N

        tcsJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tcsJList.setName(org.openide.util.NbBundle.getMessage(LicenseManagePanel.class, "LicenseManagePanel.tcsJList.name")); // NOI18N
        topPane.setViewportView(tcsJList);
        tcsJList.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(LicenseManagePanel.class, "LicenseManagePanel.jList1.AccessibleContext.accessibleName")); // NOI18N

        sep1.setName(org.openide.util.NbBundle.getMessage(LicenseManagePanel.class, "LicenseManagePanel.sep1.name")); // NOI18N

        GroupLayout managerPanelLayout = new GroupLayout(managerPanel);
        managerPanel.setLayout(managerPanelLayout);
        managerPanelLayout.setHorizontalGroup(
            managerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        managerPanelLayout.setVerticalGroup(
            managerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 73, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(topPane)
                    .addComponent(sep1)
                    .addComponent(managerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(topPane, GroupLayout.PREFERRED_SIZE, 218, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sep1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(managerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(23, Short.MAX_VALUE))
        );

        topPane.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(LicenseManagePanel.class, "LicenseManagePanel.jScrollPane1.AccessibleContext.accessibleName")); // NOI18N
        sep1.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(LicenseManagePanel.class, "LicenseManagePanel.jSeparator1.AccessibleContext.accessibleName")); // NOI18N
        sep1.getAccessibleContext().setAccessibleParent(topPane);
    }
}
