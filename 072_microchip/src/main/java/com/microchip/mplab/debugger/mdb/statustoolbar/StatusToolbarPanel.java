/*
 * A toolbar panel showing the program counter and a status-flags label, both filled in by the
 * ObserverProject it creates. Every text or visibility update runs directly on the Swing event
 * thread, or is queued there from any other thread. A right-click popup on the panel or either
 * label toggles the status label, but it is offered only for non-32-bit families. On one operating
 * system, the panel's maximum width also depends on the family.
 */
package com.microchip.mplab.debugger.mdb.statustoolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.LayoutStyle;

import org.openide.awt.MouseUtils;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

/**
 * Form providing various controls to aid with debugging, currently consisting of:<br>
 * 1. Display SR and other status registers/bits
 * 2. Display Program Counter
*/
public class StatusToolbarPanel extends javax.swing.JPanel {
    private ObserverProject m_ObserverProject;
    private StatusBitsPopup m_popup;

    public StatusToolbarPanel() {
        // The labels must exist before ObserverProject is built, because its constructor writes to
        // the status label.
        initComponents();
        
        m_ObserverProject = new ObserverProject(this);
        
        m_popup = new StatusBitsPopup(this, lblPC, lblStatus);

        // Runs after the observer exists so isPIC32 can be asked; until a sync sets a family it
        // answers true, giving a width of 120 where the limit applies.
        setPanelWidth();
    }

    private void setPanelWidth() {
        // the maximum width is only constrained on this one operating system
        if(Utilities.getOperatingSystem() == 4096) {
            // A height of 32 matches the labels; without an observer the width stays 300.
            Dimension dim = new Dimension(300, 32);
            if(m_ObserverProject instanceof ObserverProject) {
                if(m_ObserverProject.isPIC32())
                    dim.width = 120;
                else
                    dim.width = 300;
            }
            setMaximumSize(dim);
        }
    }
    
    /**
     * The flags are read on the calling thread and only the label write is moved to the event
     * thread; the final local lets the queued task capture the text.
     */
    public void updateDebugRunState() {
        // After the run state change, make sure the status flags are updated
        if(m_ObserverProject instanceof ObserverProject) {
            final String statusFlags = m_ObserverProject.getStatusFlags();
            if (EventQueue.isDispatchThread()) {
                lblStatus.setText(statusFlags);
            }
            else {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run()
                    {
                        lblStatus.setText(statusFlags);
                    }
                });
            }
        }
    }

    /**
     * Width is recomputed because visibility follows the family, which sets the allowed width;
     * repaint is requested within 100 ms.
     */
    public void setStatusFlagsVisible(final boolean bVisible) {
        if (EventQueue.isDispatchThread()) {
            lblStatus.setVisible(bVisible);
            setPanelWidth();
            repaint(100);
        }
        else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    lblStatus.setVisible(bVisible);
                    setPanelWidth();
                    repaint(100);
                }
            });
        }
    }
    
    /**
     * Called from debugger observer callbacks that may be off the event thread, hence the hand-off
     * instead of a direct setText.
     */
    public void updatePC(final String strPC) {
        if (EventQueue.isDispatchThread()) {
            lblPC.setText(strPC);
        }
        else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    lblPC.setText(strPC);
                }
            });
        }
    }

    public void updateStatusFlags(final String statusFlags) {
        if (EventQueue.isDispatchThread()) {
            lblStatus.setText(statusFlags);
        }
        else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    lblStatus.setText(statusFlags);
                }
            });
        }
    }

	/**
	 * One PopupListener is shared by the panel and both labels, so a right click on any of them
	 * opens the same menu.
	 */
	private class StatusBitsPopup {
		private JLabel m_lblPC;
		private JLabel m_lblFlags;
		private JPanel m_Panel;
		private JPopupMenu pop;
		private PopupListener listener;
		private CloseListener closeL;
		public StatusBitsPopup (JPanel panel, JLabel lblPC, JLabel lblFlags) {
			m_Panel = panel;
			m_lblPC = lblPC;
			m_lblFlags = lblFlags;
			pop = new JPopupMenu();
			try {
				listener = new PopupListener ();

				if(m_Panel instanceof JPanel)
					m_Panel.addMouseListener (listener);
				if(m_lblPC instanceof JLabel)
					m_lblPC.addMouseListener(listener);

				if(lblFlags instanceof JLabel)
					lblFlags.addMouseListener (listener);

				closeL = new CloseListener();

			} catch (NoClassDefFoundError e) {
				e.fillInStackTrace();
			}
		}

		private class CloseListener implements PropertyChangeListener {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
			}
		}
        
		private class PopupListener extends MouseUtils.PopupMouseAdapter {
			/**
			 * The menu is rebuilt on each request: it is cleared first, and for 32-bit families it
			 * is left empty and never shown.
			 */
			protected void showPopup(MouseEvent e) {

				if (!(pop instanceof JPopupMenu))
					pop = new JPopupMenu();

				pop.removeAll();

				if(m_ObserverProject instanceof ObserverProject && m_ObserverProject.isPIC32())
					return;
						
				String text = NbBundle.getMessage(StatusToolbarPanel.class, "LBL_CTX_STATUS");
		
				JMenuItem showStatusBits = new JCheckBoxMenuItem(text);

				showStatusBits.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ev) {
                        // Toggles visibility directly, without setPanelWidth, so the maximum width
                        // stays as it was.
                        boolean bShowState = lblStatus.isVisible();
						bShowState = !bShowState;
                        lblStatus.setVisible(bShowState);
					}
				});
                
                // The checkbox is ticked to match the label's current visibility, whichever way it
                // was last set.
                boolean bShowState = lblStatus.isVisible();
				showStatusBits.setSelected(bShowState);
				pop.add(showStatusBits);

				pop.show (m_Panel, e.getX(), e.getY());
			}

		}
	}

    // Variables declaration - do not modify                     
    private javax.swing.JLabel lblPC;
    /**
     * Public, so code outside the panel can reach the status label.
     */
    public javax.swing.JLabel lblStatus;
    // End of variables declaration                   

    private void initComponents() {//GEN-BEGIN:initComponents
        lblStatus = new javax.swing.JLabel();
        lblPC = new javax.swing.JLabel();

        // This first 300x50 limit is replaced by setPanelWidth only on the one operating system it
        // checks.
        setMaximumSize(new java.awt.Dimension(300, 50));

        lblStatus.setText(NbBundle.getMessage(StatusToolbarPanel.class, "StatusToolbarPanel.lblStatus.text")); // NOI18N
        lblStatus.setToolTipText(NbBundle.getMessage(StatusToolbarPanel.class, "LBL_STATUS_FLAGS_TOOLTIP")); // NOI18N
        lblStatus.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, new java.awt.Color(123, 183, 229), new java.awt.Color(116, 180, 228), new java.awt.Color(123, 183, 229), new java.awt.Color(116, 180, 228)));

        lblPC.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblPC.setText(NbBundle.getMessage(StatusToolbarPanel.class, "StatusToolbarPanel.lblPC.text")); // NOI18N
        lblPC.setToolTipText(NbBundle.getMessage(StatusToolbarPanel.class, "LBL_PC_TOOLTIP")); // NOI18N
        lblPC.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, new java.awt.Color(123, 183, 229), new java.awt.Color(116, 180, 228), new java.awt.Color(123, 183, 229), new java.awt.Color(116, 180, 228)));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The PC label stretches without limit from a preferred 65, while the status label keeps a
        // preferred 108 and cannot grow past it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(lblPC, javax.swing.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblStatus, javax.swing.GroupLayout.DEFAULT_SIZE, 108, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE, false)
                .addComponent(lblStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(lblPC, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // Linking the vertical sizes keeps both 32-pixel labels the same height when either one
        // changes.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {lblPC, lblStatus});

    }//GEN-END:initComponents
    
}
