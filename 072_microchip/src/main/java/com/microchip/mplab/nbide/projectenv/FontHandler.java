/*
 * Lets the user zoom the font of one Swing component with Ctrl and the mouse wheel, or with Ctrl
 * and the 0, plus or minus keys, clamping sizes between 6 and 30. The constructor records the
 * component's own font size as the default, applies any size passed in, then installs the wheel
 * listener and key bindings. All changes go through updateFontSize, which the wheel handler and
 * the three inner actions call with a delta. The new font is applied only when the component is a
 * JTree, on the event thread, together with a matching row height. Wheel events without Ctrl are
 * passed on to an enclosing scroll pane so normal scrolling keeps working.
 */
package com.microchip.mplab.nbide.projectenv;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;


public class FontHandler implements MouseWheelListener {
    private JComponent cComponent;
    private JScrollPane cScrollPane;
    /**
     * True only while the size differs from the component's default; getFontSize reports -1 while
     * it is false.
     */
    private boolean  m_bFontSizeChanged;
   private int  m_DefaultFontSize = 11;
   /**
    * -1 means no size was requested; the initial update replaces it with the default.
    */
   private int m_FontSize = -1;
   /**
    * Sentinel delta meaning apply m_FontSize rather than step the size; ordinary steps are +1 and
    * -1, and 0 resets.
    */
   private final int m_Initial_Font_Update = 100;

    ActionTableFontDefault m_Defaction;
    ActionTableFontIncrease m_FIaction;
    ActionTableFontDecrease m_FDaction;

    public FontHandler(JComponent component, int fontSize) {
        cComponent = component;
        cScrollPane = null;
        m_FontSize = fontSize;

        if (cComponent instanceof JComponent) {
            Container conp = cComponent.getParent();
            if (conp instanceof Container) {
                Container conpp = conp.getParent();
                // The grandparent is checked because a scroll pane wraps its content in a
                // viewport, so the component's direct parent is the viewport.
                if (conpp instanceof JScrollPane) {
                    cScrollPane = (JScrollPane) conpp;
                }
            }
            Font htFont = cComponent.getFont();
            if (htFont instanceof Font) {
              m_DefaultFontSize = htFont.getSize();
              // Example: a component font of 11 with fontSize 14 keeps default 11, flags a change
              // and schedules a 14-point font; passing -1 keeps 11 with no change flagged.
              updateFontSize(m_Initial_Font_Update);
            }
            cComponent.addMouseWheelListener(this);
            HookupFontKeys();
        }
    }

    /**
     * After this, updateFontSize does nothing because cComponent is null, so the key actions still
     * bound in the component's maps become no-ops.
     */
    public void deInit() {
        if (cComponent instanceof JComponent) {
            cComponent.removeMouseWheelListener(this);
            cComponent = null;
        }
        cScrollPane = null;
        m_Defaction = null;
        m_FIaction = null;
        m_FDaction =null;
    }
    
    public int getFontSize() {
       if (!m_bFontSizeChanged) {
           return -1;
       }
       return m_FontSize;
    }

    
    private void HookupFontKeys() {
        m_Defaction = new ActionTableFontDefault();
        m_FIaction = new ActionTableFontIncrease();
        m_FDaction =   new ActionTableFontDecrease();

        Object actionMapKeyDefault = "ctrl0";
        Object actionMapKeyPlus = "ctrl+";
        Object actionMapKeyMinus = "ctrl-";

        // WHEN_FOCUSED means the shortcuts fire only while this component has keyboard focus.
        int condition=JComponent.WHEN_FOCUSED ;
        InputMap  mInputMap = cComponent.getInputMap(condition);
        ActionMap mActionMap = cComponent.getActionMap();


        mInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK), actionMapKeyDefault);
        mInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, InputEvent.CTRL_DOWN_MASK), actionMapKeyDefault);
        mInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK), actionMapKeyDefault);

        // Ctrl with equals also enlarges, covering layouts where plus is the shifted equals key.
        mInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK), actionMapKeyPlus);
        mInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_DOWN_MASK), actionMapKeyPlus);
        mInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_DOWN_MASK), actionMapKeyPlus);
        mInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK), actionMapKeyMinus);
        mInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_DOWN_MASK), actionMapKeyMinus);

        mActionMap.put(actionMapKeyDefault, m_Defaction);
        mActionMap.put(actionMapKeyPlus, m_FIaction);
        mActionMap.put(actionMapKeyMinus, m_FDaction);
    }

    


    private boolean updateFontSize(int nDelta) {
        boolean bUpdated = false;
        if (cComponent instanceof JComponent) {
            Font htfFont = cComponent.getFont();
            // Steps start from the component's current font, not m_FontSize, which is only updated
            // once the queued font is applied.
            int fontSize = htfFont.getSize();
            int changesize = 1;
            if (nDelta == 0) {
               m_bFontSizeChanged = false;
               fontSize = m_DefaultFontSize;
            }
            else if  (nDelta == m_Initial_Font_Update) {
               m_bFontSizeChanged = false;
               if (m_FontSize == -1) {
                    m_FontSize = m_DefaultFontSize;
               }
               else
               if (m_FontSize != m_DefaultFontSize)   {
                   m_bFontSizeChanged = true;
               }
               fontSize = m_FontSize;
            }
            else {
               m_bFontSizeChanged = true;
               fontSize += (changesize * nDelta);
            }
            int maxfont = 30;
            int minfont = 6;

           // Clamp to 6..30; at 30 another increase stays at 30, at 6 another decrease stays at 6.
           fontSize  = Math.max(minfont, fontSize);
            
          fontSize = Math.min(maxfont, fontSize);
            
            // Components other than JTree keep their font; for them only the change flag above is
            // updated.
            if (cComponent instanceof JTree) {


            final JTree tree    = (JTree)cComponent;
              final Font   newFont  = htfFont.deriveFont((float)fontSize);
              if (newFont instanceof Font) {
                  
                  
                 // Runs later on the event thread, so m_FontSize, and with it getFontSize, still
                 // holds the old size until this has run.
                 EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {


                            tree.setFont(newFont);
                            m_FontSize = newFont.getSize();

                            // Row height is the font size plus padding, for example 12 gives 17
                            // and 7 gives 13, so rows fit the new text.
                            int rowHeight = m_FontSize;
                            
                            if (m_FontSize < 8) {
                                rowHeight += 6;
                            }
                            else {
                                rowHeight += 5;
                            }
                            tree.setRowHeight(rowHeight);
                            tree.revalidate();  
                        }
                    }
                    );
              }
            }
        }
        return bUpdated;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // A rotation below zero, the wheel moved away from the user, enlarges by one; any other
        // rotation shrinks by one.
        if (e instanceof MouseWheelEvent && e.isControlDown()) {
            int nDir = e.getWheelRotation();
            if (nDir < 0) {
                updateFontSize( 1);
            } else {
                updateFontSize( -1);
            }
        } else if (cScrollPane instanceof JScrollPane) {
            // Because this component has its own wheel listener, AWT does not pass wheel events up
            // to its ancestors, so without this forwarding plain scrolling would stop; the copy
            // keeps the event's details but names the component as source.
            cScrollPane.dispatchEvent(
                    new MouseWheelEvent(
                    cComponent,
                    e.getID(),
                    e.getWhen(),
                    e.getModifiers(),
                    e.getX(),
                    e.getY(),
                    e.getClickCount(),
                    false,
                    e.getScrollType(),
                    e.getScrollAmount(),
                    e.getWheelRotation())
                    );
        }
    }

    
	public final class ActionTableFontDefault extends AbstractAction {
		public ActionTableFontDefault() {
                    KeyStroke ctrlDefault = KeyStroke.getKeyStroke("ctrl typed 0");
                    // NAME and ACCELERATOR_KEY only describe the action; the shortcuts that
                    // trigger it come from the input map filled in HookupFontKeys.
                    putValue(NAME, "ctrl typed 0");
                    putValue(ACCELERATOR_KEY, ctrlDefault);
		}
		public void actionPerformed(ActionEvent e) {

			// Resetting m_FontSize here keeps it at the default before the queued font update
			// writes it again.
			m_FontSize = m_DefaultFontSize;
              updateFontSize( 0);

		}
	}
	public final class ActionTableFontIncrease extends AbstractAction {
		public ActionTableFontIncrease() {
                    KeyStroke ctrlPlus = KeyStroke.getKeyStroke("ctrl typed +");
                    putValue(NAME, "ctrl typed +");
                    putValue(ACCELERATOR_KEY, ctrlPlus);
		}
		public void actionPerformed(ActionEvent e) {
                      // Same step as Ctrl with the wheel moved away from the user.
                      updateFontSize( + 1);
		}
	}

	public final class ActionTableFontDecrease extends AbstractAction {
		public ActionTableFontDecrease() {
                    KeyStroke ctrlMinus = KeyStroke.getKeyStroke("ctrl typed -");
                    putValue(NAME, "ctrl typed -");
                    putValue(ACCELERATOR_KEY, ctrlMinus);
		}
		public void actionPerformed(ActionEvent e) {
                      updateFontSize(-1);
		}
	}
	
}
