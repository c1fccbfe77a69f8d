/*
 * Stacks a locked panel on the default layer under a translucent overlay on the palette layer that
 * carries the lock message at its top. setLockedPane swaps in a new panel, disables it and
 * everything inside it, and sets the message. doLayout stretches the panel to at least the pane's
 * size and sizes the overlay to exactly the pane. Inside a scroll pane it follows the viewport
 * width and is taller than the viewport only when the panel needs more height. removeAll keeps the
 * overlay.
 */
package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Shows a locked viewer with its controls disabled and a translucent layer with the lock message
 * on top of it.
 */
public class LockLayeredPane extends JLayeredPane implements Scrollable {

    private JPanel lockedPanel;
    /**
     * The overlay is left non-opaque so what lies beneath is painted, yet paintComponent fills it
     * with its half-transparent background (alpha 160 of 255), greying the panel under it.
     */
    private final JPanel overlay = new JPanel(new BorderLayout()) {
        @Override
        protected void paintComponent(java.awt.Graphics g) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            super.paintComponent(g);
        }
    };
    private final JLabel message = new JLabel();

    public LockLayeredPane() {
        overlay.setOpaque(false);
        overlay.setBackground(new Color(200, 200, 200, 160));
        message.setHorizontalAlignment(SwingConstants.CENTER);
        message.setVerticalAlignment(SwingConstants.TOP);
        message.setFont(message.getFont().deriveFont(Font.BOLD));
        overlay.add(message, BorderLayout.NORTH);
        add(overlay, JLayeredPane.PALETTE_LAYER);
    }

    /**
     * Puts the panel under the lock layer, replacing the previous one, and disables its controls.
     */
    public void setLockedPane(JPanel panel, String lockMessage) {
        if (lockedPanel != null) {
            remove(lockedPanel);
        }
        lockedPanel = panel;
        setEnabledDeep(panel, false);
        add(panel, JLayeredPane.DEFAULT_LAYER);
        // HTML lets a long message wrap and stay centred across lines; a null message clears the
        // label.
        message.setText(lockMessage == null ? null : "<html><center>" + lockMessage + "</center></html>");
        revalidate();
        repaint();
    }

    @Override
    public void doLayout() {
        if (lockedPanel != null) {
            Dimension size = lockedPanel.getPreferredSize();
            // If the pane is 300 wide and the panel prefers 400, the panel gets 400 and is clipped
            // on the right; if it prefers 200 it is stretched to 300.
            lockedPanel.setBounds(0, 0, Math.max(getWidth(), size.width), Math.max(getHeight(), size.height));
        }
        overlay.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public Dimension getPreferredSize() {
        return lockedPanel == null ? super.getPreferredSize() : lockedPanel.getPreferredSize();
    }

    @Override
    public void removeAll() {
        super.removeAll();
        // The overlay is put back and the reference dropped, so layout and preferred size stop
        // using the removed panel and a later setLockedPane works as on a new pane.
        add(overlay, JLayeredPane.PALETTE_LAYER);
        lockedPanel = null;
    }

    /**
     * Recurses into every nested container, since disabling a container alone leaves its children
     * enabled.
     */
    private static void setEnabledDeep(Component c, boolean enabled) {
        c.setEnabled(enabled);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                setEnabledDeep(child, enabled);
            }
        }
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 16;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A block scroll moves by one full visible height or width.
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // The pane is stretched to the viewport height only when the viewport is taller than the
        // panel needs; otherwise it keeps its preferred height and the scroll pane scrolls
        // vertically.
        return getParent() != null && getParent().getHeight() > getPreferredSize().height;
    }
}
