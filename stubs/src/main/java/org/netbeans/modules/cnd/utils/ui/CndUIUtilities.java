// Stands in for the NetBeans C/C++ support's org.netbeans.modules.cnd.utils.ui.CndUIUtilities
// (not on Maven Central): the one helper the project's customizer calls.
package org.netbeans.modules.cnd.utils.ui;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class CndUIUtilities {

    private CndUIUtilities() {
    }

    /**
     * Asks focus for the component once the events queued before it are handled (a component
     * being shown takes focus only then).
     */
    public static void requestFocus(JComponent c) {
        SwingUtilities.invokeLater(c::requestFocusInWindow);
    }
}
