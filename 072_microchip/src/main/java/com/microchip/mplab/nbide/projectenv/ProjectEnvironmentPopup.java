/*
 * Attaches a right-click context menu to the project environment tree. The constructor registers a
 * mouse adapter on the tree. On each popup gesture, the menu is rebuilt with one item that asks
 * the view to copy the environment to output. That item is disabled when the tree shows at most
 * one row.
 */
package com.microchip.mplab.nbide.projectenv;

import com.microchip.mplab.nbide.projectenv.resource.BundleStrings;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

import org.openide.awt.MouseUtils;

public class ProjectEnvironmentPopup {

    /**
     * The view that the menu actions call into. Each action skips the call when this is null.
     */
    public ProjectEnvironmentView m_View;
    private JTree m_Tree;
    private JPopupMenu pop;
    private PopupListener listener;
    private CloseListener closeL;

    public ProjectEnvironmentPopup(JTree tree, ProjectEnvironmentView view) {
        m_Tree = tree;
        m_View = view;

        // Created up front so showPopup normally reuses one menu. showPopup makes a new one only
        // if this field has become null.
        pop = new JPopupMenu();

        try {

            listener = new PopupListener();
            // The instanceof test is false only for a null tree, which then gets no listener and
            // never shows the menu.
            if (tree instanceof JTree) {
                tree.addMouseListener(listener);
            }
            closeL = new CloseListener();
        } catch (NoClassDefFoundError e) {
            e.fillInStackTrace();
        }

    }

    // handle closing the property popup. Do nothing for now.
    private class CloseListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            if ("close".equals(evt.getPropertyName())) {
            }
        }
    }

    /**
     * The NetBeans adapter decides when a mouse event is the platform's popup trigger and only
     * then calls showPopup.
     */
    private class PopupListener extends MouseUtils.PopupMouseAdapter {

        @Override
        protected void showPopup(MouseEvent e) {

            // ensure new instance
            if (!(pop instanceof JPopupMenu)) {
                pop = new JPopupMenu();
            }
            // Old items are cleared on every popup so repeated right-clicks do not pile up
            // duplicate entries.
            pop.removeAll();

            if (m_Tree instanceof JTree) {

                // fill out pop.

                boolean bEnable = (m_Tree.getRowCount() > 1); // do not allow dumping an empty project env table

                JMenuItem mi;

                // getRowCount counts only visible rows. A count of 1 disables the item and a count
                // of 4 enables it.
                mi = pop.add(new OutputEnv());
                mi.setEnabled(bEnable);

                if (m_Tree instanceof JTree) {
                    // The menu opens at the click point, in the tree's own coordinates.
                    pop.show(m_Tree, e.getX(), e.getY());
                }
            }
        }
    }

    // refresh action; not currently added to the popup
    class Refresh extends AbstractAction {

        public Refresh() {
            super(BundleStrings.getBundleString("Context_Menu_Refresh", "Refresh"));
        }

        public void actionPerformed(ActionEvent e) {
            if (m_View instanceof ProjectEnvironmentView) {
                m_View.initTreeTableRP();
            }
        }
    }

    class OutputEnv extends AbstractAction {

        public OutputEnv() {
            super(BundleStrings.getBundleString("Context_Menu_OutputEnv", "Copy to Output."));
        }

        /**
         * Copying is delegated to the view; this action only forwards the click.
         */
        public void actionPerformed(ActionEvent e) {
            if (m_View instanceof ProjectEnvironmentView) {
                m_View.copyToOutput();
            }
        }
    }
}
