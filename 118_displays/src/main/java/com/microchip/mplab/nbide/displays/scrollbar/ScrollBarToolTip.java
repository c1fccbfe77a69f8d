package com.microchip.mplab.nbide.displays.scrollbar;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollBar;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

/**
 * Shows a tool tip beside the thumb of a vertical scroll bar while the thumb is dragged; the text
 * comes from getToolTipText for the scroll bar's value.
 */
public abstract class ScrollBarToolTip {

    /**
     * Where the tip floats: FLOAT_START keeps it level with the top of the thumb.
     */
    public enum Style {
        FLOAT_START
    }

    /**
     * INSIDE puts the tip over the scrolled area, left of the scroll bar.
     */
    public enum Position {
        INSIDE
    }

    protected final JScrollBar m_ScrollBar;
    protected final Style m_Style;
    protected final Position m_Position;
    private final JToolTip m_Tip = new JToolTip();
    private Popup m_Popup;
    private boolean m_bDragging;

    /**
     * Only value changes during a drag move the tip; scrolling by wheel or keys shows none.
     */
    private final AdjustmentListener m_AdjustmentListener = new AdjustmentListener() {
        @Override
        public void adjustmentValueChanged(AdjustmentEvent e) {
            if (m_bDragging) {
                showTip();
            }
        }
    };

    private final MouseAdapter m_MouseListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            // Any press the scroll bar itself receives starts the tip, not only one on the thumb.
            m_bDragging = true;
            showTip();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // The flag is cleared before dragEnded, so a value change made there does not bring
            // the tip back.
            m_bDragging = false;
            hideTip();
            dragEnded();
        }
    };

    protected ScrollBarToolTip(JScrollBar scrollBar, Style style, Position position) {
        m_ScrollBar = scrollBar;
        m_Style = style;
        m_Position = position;
        if (m_ScrollBar != null) {
            m_ScrollBar.addAdjustmentListener(m_AdjustmentListener);
            m_ScrollBar.addMouseListener(m_MouseListener);
        }
    }

    /**
     * The tip text for the scroll bar at value.
     */
    protected abstract String getToolTipText(int value);

    /**
     * Called when the user lets go of the thumb.
     */
    protected void dragEnded() {
    }

    /**
     * Removes the listeners and the tip.
     */
    public void deInit() {
        // The popup is hidden first, so none is left on screen once the listeners are gone.
        hideTip();
        if (m_ScrollBar != null) {
            m_ScrollBar.removeAdjustmentListener(m_AdjustmentListener);
            m_ScrollBar.removeMouseListener(m_MouseListener);
        }
    }

    private void showTip() {
        // A popup cannot be moved, so the old one is hidden and a new one made for every value
        // change.
        hideTip();
        // convertPointToScreen needs the bar on screen; a hidden bar shows no tip.
        if (m_ScrollBar == null || !m_ScrollBar.isShowing()) {
            return;
        }
        String text = getToolTipText(m_ScrollBar.getValue());
        if (text == null || text.isEmpty()) {
            return;
        }
        m_Tip.setTipText(text);
        Rectangle bounds = m_ScrollBar.getBounds();
        int range = Math.max(1, m_ScrollBar.getMaximum() - m_ScrollBar.getMinimum());
        // The value's share of the range mapped to pixels, in long so value times height cannot
        // overflow: value 500 of range 1000 on a 300-pixel bar gives 150.
        int thumbTop = (int) ((long) (m_ScrollBar.getValue() - m_ScrollBar.getMinimum()) * bounds.height / range);
        Point p = new Point(0, thumbTop);
        SwingUtilities.convertPointToScreen(p, m_ScrollBar);
        // The tip's right edge meets the bar's left edge, so it lies over the scrolled area.
        int x = p.x - m_Tip.getPreferredSize().width;
        m_Popup = PopupFactory.getSharedInstance().getPopup(m_ScrollBar, m_Tip, x, p.y);
        m_Popup.show();
    }

    private void hideTip() {
        if (m_Popup != null) {
            m_Popup.hide();
            m_Popup = null;
        }
    }
}
