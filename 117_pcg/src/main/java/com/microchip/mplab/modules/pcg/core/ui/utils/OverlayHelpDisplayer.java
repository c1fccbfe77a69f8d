package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Help overlay: a borderless window laid exactly over its owner that shows the given content; a
 * click or key press closes it. getCoordinates helps place overlay areas over components.
 */
public class OverlayHelpDisplayer extends JWindow {

    public OverlayHelpDisplayer(Window owner, JPanel content) {
        super(owner);
        // A fully transparent background leaves the owner visible wherever the content does not
        // paint.
        setBackground(new Color(0, 0, 0, 0));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(content, BorderLayout.CENTER);
        if (owner != null) {
            // The bounds are copied once; the overlay does not follow the owner if it moves later.
            setBounds(owner.getBounds());
        }
        MouseAdapter close = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                dispose();
            }
        };
        content.addMouseListener(close);
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                dispose();
            }
        });
        // The key listener is on the window, so the window must be able to take focus.
        setFocusable(true);
    }

    /**
     * @return the bounds of component in the coordinates of container (an ancestor of it)
     */
    public static Rectangle getCoordinates(Component container, Component component) {
        Rectangle bounds = new Rectangle(0, 0, component.getWidth(), component.getHeight());
        // Example: a component at (10,20) inside a panel at (5,5) of the container gives (15,25).
        return SwingUtilities.convertRectangle(component, bounds, container);
    }
}
