package com.microchip.mplab.modules.mcc.common.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A titled border whose title is a live component, for example a check box that enables the
 * controls of the panel it frames. The component is painted over the top edge of the border;
 * mouse events on it are passed on to it, so it can be clicked like any other control.
 */
public class ComponentTitledBorder implements Border {

    /**
     * Pixels from the border's left edge to the title component.
     */
    private static final int OFFSET = 5;
    private final Component comp;
    private final JComponent container;
    private final Border border;
    /**
     * Title bounds from the last paint. It is null until the first paint, so earlier mouse events
     * are ignored.
     */
    private Rectangle rect;

    public ComponentTitledBorder(Component comp, JComponent container, Border border) {
        this.comp = comp;
        this.container = container;
        this.border = border;
        // Opaque so its background hides the border line drawn beneath it.
        if (comp instanceof JComponent) {
            ((JComponent) comp).setOpaque(true);
        }
        MouseAdapter forwarder = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                dispatch(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                dispatch(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                dispatch(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                dispatch(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                dispatch(e);
            }
        };
        // The title component is only painted, not added to the container here. It receives mouse
        // events only through this forwarder.
        container.addMouseListener(forwarder);
    }

    /**
     * Hands a mouse event that falls on the title component to it, in its own coordinates.
     */
    private void dispatch(MouseEvent me) {
        if (rect != null && rect.contains(me.getX(), me.getY())) {
            Point pt = me.getPoint();
            // Converts from container to component coordinates.
            pt.translate(-rect.x, -rect.y);
            // Bounds are set to the painted rectangle so the component's own hit tests agree with
            // what is shown.
            comp.setBounds(rect);
            comp.dispatchEvent(new MouseEvent(comp, me.getID(), me.getWhen(), me.getModifiersEx(),
                    pt.x, pt.y, me.getClickCount(), me.isPopupTrigger(), me.getButton()));
            // The component is not shown by itself, so a change that invalidates it appears only
            // after the container repaints.
            if (!comp.isValid()) {
                container.repaint();
            }
        }
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Insets borderInsets = border.getBorderInsets(c);
        Insets insets = getBorderInsets(c);
        // Shifts the line down by half the extra top space so it runs through the title. For
        // example, a 20 pixel title over a 2 pixel top inset gives 9.
        int temp = (insets.top - borderInsets.top) / 2;
        border.paintBorder(c, g, x, y + temp, width, height - temp);
        Dimension size = comp.getPreferredSize();
        rect = new Rectangle(OFFSET, 0, size.width, size.height);
        // Falls back to the container when the painted component is not a Container.
        Container parent = (c instanceof Container) ? (Container) c : container;
        SwingUtilities.paintComponent(g, comp, parent, rect);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        Dimension size = comp.getPreferredSize();
        // Cloned so the Insets returned by the inner border are not changed.
        Insets insets = (Insets) border.getBorderInsets(c).clone();
        // The top is at least the title height, so the content starts below the title.
        insets.top = Math.max(insets.top, size.height);
        return insets;
    }
}
