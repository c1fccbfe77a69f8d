/*
 * Hosts a window-system panel with two cards. The first is an animated loading card, shown until
 * doneLoading is called. The second is the main card: a top row of buttons, a side strip with a
 * title and icon buttons, and a scrolling view area that setView fills. Button clicks and window
 * closing or activation become ViewerEvent notifications with string codes, sent through
 * fireViewerEvent to the registered ViewerEventListener objects. A single shared instance lives in
 * a static field, reached via getDefault or findInstance. Child components exist only after
 * enablee runs, so the expected order is getDefault, enablee, addViewerListener, doneLoading, then
 * setView and the button setters, and finally cleanUp.
 */
package com.microchip.mplab.modules.mcc;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.ui.utils.LockLayeredPane;
import com.microchip.mplab.modules.pcg.core.ui.utils.PCGLoadingIcon;
import com.microchip.mplab.modules.pcg.core.ui.utils.ToolTipDismissExtender;
import com.microchip.mplab.modules.pcg.core.ui.utils.VerticalLabel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

import org.openide.awt.HtmlBrowser;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Registers the component under the same ID that preferredID returns and findInstance looks up; it
 * is never persisted, which matches getPersistenceType.
 */
@TopComponent.Description(preferredID = "CMTopComponent", persistenceType = TopComponent.PERSISTENCE_NEVER)
public class CMTopComponent extends TopComponent {

  /**
   * Event codes placed in the ViewerEvent property by the button handlers below; WINDOW_CLOSED and
   * WINDOW_ACTIVATED near the end of the class complete the set.
   */
  public static final String GENERATE_CODE = "generateCode";
  public static final String SHOW_PIN_MANAGER = "pinMan";
  public static final String SHOW_MODULES = "modules";
  public static final String SHOW_HELP_OVERLAY = "showOverlay";
  public static final String SHOW_MCC_OPTIONS = "showOptions";
  /**
   * Shared instance handed out by getDefault and findInstance, adopted by readProperties when
   * empty, and cleared by cleanUp so the next getDefault builds a new component.
   */
  private static CMTopComponent instance;
  /**
   * Created in enablee; until then addViewerListener and removeViewerListener throw
   * NullPointerException, while fireViewerEvent checks for null and sends nothing.
   */
  private EventListenerList eventListenerList;
  /**
   * One event object is reused for every notification: fireViewerEvent overwrites its property and
   * value before each dispatch, so a listener that keeps the object sees later values replace
   * earlier ones.
   */
  ViewerEvent changeEvent;
  /**
   * Drives the loading animation; it is non-null only between enablee and doneLoading or cleanUp.
   */
  Timer loadingTimer;
  /**
   * Single wrapper that setView reuses to show a locked ModeContainer together with its lock
   * message.
   */
  private LockLayeredPane lockedContainer;
  private static final String PREFERRED_ID = "CMTopComponent";

  /**
   * Builds every child component and must run before any method that uses them without a null
   * check; nothing in this class calls it. Afterwards the loading card is showing and animates
   * until doneLoading.
   */
  @SuppressWarnings("empty-statement")
  public void enablee() {
    lockedContainer = new LockLayeredPane();
    initComponents();
    // Theme colour from the Swing defaults table; if the key is absent this is null, and a null
    // background makes each component take its parent's colour.
    Color color = (Color) UIManager.getDefaults().get("PCG.backgroundColor");

    this.defaultPanel.setBackground(color);
    this.viewerTitle.setBackground(color);
    // Clears the placeholder title set in initComponents; setView supplies the real title later.
    this.viewerTitle.setText(null);
    this.setBackground(color);
    this.jPanel1.setBackground(color);
    this.jPanel2.setBackground(color);
    this.jPanel3.setBackground(color);

    setName(NbBundle.getMessage(CMTopComponent.class, "CTL_CMTopComponent"));
    setToolTipText(NbBundle.getMessage(CMTopComponent.class, "HINT_CMTopComponent"));
    // Each call replaces the listener list, so listeners registered before a repeated enablee are
    // dropped.
    this.eventListenerList = new EventListenerList();
    this.changeEvent = new ViewerEvent(this);
    // This is the CardLayout installed by initComponents, whose cards are named "loading" and
    // "mainWin".
    CardLayout l = (CardLayout) this.getLayout();
    ArrayList<String> list = new ArrayList<String>();

    list.add("/com/microchip/mplab/modules/pcg/core/ui/resources/loadingIcon1.png");

    list.add("/com/microchip/mplab/modules/pcg/core/ui/resources/loadingIcon2.png");

    list.add("/com/microchip/mplab/modules/pcg/core/ui/resources/loadingIcon3.png");
    // Three 32 by 32 frames loaded from the resource paths above, which the timer below steps
    // through.
    PCGLoadingIcon pcgLoadingIcon = new PCGLoadingIcon(32, 32, list);
    this.loadingIcon.setIcon(pcgLoadingIcon);

    l.show(this, "loading");
    // A Swing timer fires on the event thread every 250 ms; each tick calls nextImage on the
    // label's icon and repaints it, and the cast relies on the icon still being the PCGLoadingIcon
    // set above.
    this.loadingTimer = new Timer(250, new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        PCGLoadingIcon icon = (PCGLoadingIcon) loadingIcon.getIcon();
        icon.nextImage();
        loadingIcon.repaint();
      }
    });
    loadingTimer.setRepeats(true);
    loadingTimer.start();
    this.btnGenerateCode.addMouseListener(new ToolTipDismissExtender());
  }

  /**
   * Stops and drops the timer, so a repeated call only re-shows the main card, then flips to
   * "mainWin". It needs the CardLayout from enablee, because cleanUp sets the layout to null.
   */
  public void doneLoading() {
    CardLayout l = (CardLayout) this.getLayout();
    if (loadingTimer != null) {
      loadingTimer.stop();
      loadingTimer = null;
    }
    l.show(this, "mainWin");
  }

  /**
   * Does nothing; the background comes from the theme colour applied in enablee.
   */
  public void setBackgroundColor(Color color) {
  }

  public void addViewerListener(ViewerEventListener l) {
    this.eventListenerList.add(ViewerEventListener.class, l);
  }

  /**
   * Dispatches synchronously on the calling thread. Nothing is sent before enablee, after cleanUp
   * (changeEvent is then null), or when no listener is registered.
   */
  void fireViewerEvent(String eventCode, Object newValue) {
    if (this.eventListenerList != null) {
      Object[] listeners = this.eventListenerList.getListeners(ViewerEventListener.class);

      if ((this.changeEvent != null) && (listeners != null) && (listeners.length > 0)) {

        // The property carries the event code and the value carries the payload; every call made
        // within this class passes null as the value.
        this.changeEvent.setProperty(eventCode);
        this.changeEvent.setValue(newValue);

        for (int i = 0; i < listeners.length; i++) {
          ((ViewerEventListener) listeners[i]).viewerChanged(changeEvent);
        }
      }
    }
  }

  /**
   * A count of -1 means no count: 3 gives "Generate Code (3)" and -1 gives "Generate Code", while
   * 0 or any other negative still shows in brackets. Does nothing while the button is null, that
   * is, before enablee or after cleanUp.
   */
  public void setGenerateMessage(int numChanges) {
    String text;
    if (numChanges != -1) {
      text = "Generate Code" + " (" + numChanges + ")";
    } else {
      text = "Generate Code";
    }
    if (btnGenerateCode != null) {
      btnGenerateCode.setText(text);
    }
  }

  /**
   * Does nothing while the button is null, before enablee or after cleanUp.
   */
  public void setGenerateTooltip(String tooltip) {
    if (btnGenerateCode != null) {
      btnGenerateCode.setToolTipText(tooltip);
    }
  }

  /**
   * Handles three cases. A null panel restores the default hint panel and clears the title. A
   * ModeContainer that reports isLocked is wrapped in the shared lock pane with its message. Any
   * other panel is shown as it is, under the given title.
   */
  public void setView(String title, JPanel panel) {
    String text = title;
    if (panel == null) {
      this.jScrollPane1.setViewportView(this.defaultPanel);
      text = null;
    } else if (panel instanceof ModeContainer 
        && ((ModeContainer) panel).isLocked()) {

      lockedContainer.setLockedPane(panel, ((ModeContainer) panel).getLockMessage());
      this.jScrollPane1.setViewportView(lockedContainer);
    } else {
      this.jScrollPane1.setViewportView(panel);
    }

    this.viewerTitle.setText(text);
  }

  /**
   * Unlike the message and tooltip setters, this and the button-state methods below assume enablee
   * has run and cleanUp has not.
   */
  public void enableGenerateCodeButton() {
    btnGenerateCode.setEnabled(true);
  }

  public void disableGenerateCodeButton() {

    btnGenerateCode.setEnabled(false);
   
  }

  public void setPinManagerButtonState(boolean state) {
    this.btnShowPinManager.setEnabled(state);
  }

  public void enableAll() {
  }

  /**
   * Disables only the Generate Code button; the other buttons keep their state.
   */
  public void disableAll() {
    this.btnGenerateCode.setEnabled(false);
  }

  public void removeViewerListener(ViewerEventListener l) {
    this.eventListenerList.remove(ViewerEventListener.class, l);
  }

  /**
   * Tears the component down: it removes the cards, drops the layout, stops the animation,
   * releases child references and clears the shared instance so getDefault creates a fresh one.
   * Methods that use the layout or buttons without a null check must not be called afterwards.
   * Listeners stay registered but receive nothing, because changeEvent becomes null.
   */
  public void cleanUp() {
    setLayout(null);
    removeAll();
    repaint();
    if (this.defaultPanel != null) {
      this.defaultPanel.removeAll();
      this.defaultPanel = null;
    }
    this.btnGenerateCode = null;
    this.btnResources = null;
    this.jLabel2 = null;
    this.jPanel1 = null;
    this.jPanel2 = null;
    this.jScrollPane1 = null;
    if (loadingTimer != null) {
      loadingTimer.stop();
      loadingTimer = null;
    }
    if (loadingIcon != null) {
      loadingIcon.setIcon(null);
    }
    this.loadingIcon = null;
    this.selectDriverLabel = null;
    this.selectPeripheralLabel = null;
    this.btnShowPinManager = null;
    if (this.lockedContainer != null) {
      this.lockedContainer.removeAll();
      this.lockedContainer = null;
    }
    this.changeEvent = null;
    instance = null;
  }

  /**
   * Returns the panel holding the title, the side icon buttons and the scroll view, without the
   * top row of buttons.
   */
  public Component getComposerComponent() {
    return this.jPanel3;
  }

  /**
   * This method is called from enablee() to
   * initialize the form.
   */
   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      jPopupMenu1 = new JPopupMenu();
      mccHomepage = new JMenuItem();
      mccForum = new JMenuItem();
      jPanel2 = new JPanel();
      btnGenerateCode = new JButton();
      btnResources = new JButton();
      btnShowPinManager = new JButton();
      jPanel3 = new JPanel();
      jScrollPane1 = new JScrollPane();
      defaultPanel = new JPanel();
      selectPeripheralLabel = new JLabel();
      selectDriverLabel = new JLabel();
      viewerTitle = new VerticalLabel();
      jButton3 = new JButton();
      jButton4 = new JButton();
      btnOverlay = new JButton();
      jPanel1 = new JPanel();
      jLabel2 = new JLabel();
      loadingIcon = new JLabel();

      jPopupMenu1.setName("jPopupMenu1"); // NOI18N

      Mnemonics.setLocalizedText(mccHomepage, "MCC Homepage");
      mccHomepage.setToolTipText("http://www.vendor.example/pagehandler/en_us/devtools/code_configurator/home.html");
      mccHomepage.setName("mccHomepage"); // NOI18N
      mccHomepage.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            mccHomepageActionPerformed(evt);
         }
      });
      jPopupMenu1.add(mccHomepage);

      Mnemonics.setLocalizedText(mccForum, "MCC Forum");
      mccForum.setToolTipText("http://www.vendor.example/forums/f293.aspx");
      mccForum.setName("mccForum"); // NOI18N
      mccForum.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            mccForumActionPerformed(evt);
         }
      });
      jPopupMenu1.add(mccForum);

      setName("Form"); // NOI18N
      setPreferredSize(new Dimension(450, 300));
      // Two cards are added at the end, "mainWin" and "loading"; these names must match the show
      // calls in enablee and doneLoading.
      setLayout(new CardLayout());

      jPanel2.setName("jPanel2"); // NOI18N

      // Placeholder text that setGenerateMessage replaces; the button stays disabled until
      // enableGenerateCodeButton.
      Mnemonics.setLocalizedText(btnGenerateCode, "Generate Code (99)");
      btnGenerateCode.setEnabled(false);
      btnGenerateCode.setMargin(new Insets(2, 4, 2, 4));
      btnGenerateCode.setName("btnGenerateCode"); // NOI18N
      btnGenerateCode.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            btnGenerateCodeActionPerformed(evt);
         }
      });

      Mnemonics.setLocalizedText(btnResources, "<< Resources");
      btnResources.setName("btnResources"); // NOI18N
      btnResources.setPreferredSize(null);
      btnResources.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            btnResourcesActionPerformed(evt);
         }
      });

      Mnemonics.setLocalizedText(btnShowPinManager, "Pin Manager >>");
      // Stays disabled until setPinManagerButtonState(true).
      btnShowPinManager.setEnabled(false);
      btnShowPinManager.setName("btnShowPinManager"); // NOI18N
      btnShowPinManager.setPreferredSize(null);
      btnShowPinManager.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            btnShowPinManagerActionPerformed(evt);
         }
      });

      jPanel3.setName("jPanel3"); // NOI18N

      jScrollPane1.setName("jScrollPane1"); // NOI18N

      defaultPanel.setName("defaultPanel"); // NOI18N

      Mnemonics.setLocalizedText(selectPeripheralLabel,
            "<html>&lt;- Select the driver for the hardware peripheral you want from here<br>You can use Ctrl+F to search for a desired driver<br>    Example Search for PWM</html>");
      selectPeripheralLabel.setName("selectPeripheralLabel"); // NOI18N

      Mnemonics.setLocalizedText(selectDriverLabel, "<- Select which driver you want to configure from here");
      selectDriverLabel.setName("selectDriverLabel"); // NOI18N

      GroupLayout defaultPanelLayout = new GroupLayout(defaultPanel);
      defaultPanel.setLayout(defaultPanelLayout);
      defaultPanelLayout.setHorizontalGroup(
         defaultPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(defaultPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(defaultPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(selectPeripheralLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
               .addComponent(selectDriverLabel))
            .addContainerGap(462, Short.MAX_VALUE))
      );
      defaultPanelLayout.setVerticalGroup(
         defaultPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(GroupLayout.Alignment.TRAILING, defaultPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addComponent(selectDriverLabel)
            .addGap(242, 242, 242)
            .addComponent(selectPeripheralLabel, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(204, Short.MAX_VALUE))
      );

      // The hint panel is shown until setView supplies a panel, and again whenever setView
      // receives null.
      jScrollPane1.setViewportView(defaultPanel);

      viewerTitle.setFont(new Font("Tahoma", 1, 12)); // NOI18N
      // Placeholder title, cleared in enablee.
      Mnemonics.setLocalizedText(viewerTitle, "t");
      viewerTitle.setName("viewerTitle"); // NOI18N
      viewerTitle.setPreferredSize(null);

      // These icon resources must exist: a missing one makes getResource return null, the
      // ImageIcon constructor then throws, and enablee aborts.
      jButton3.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/modules/mcc/resources/advanced16.png"))); // NOI18N
      jButton3.setBorder(null);
      jButton3.setMargin(new Insets(1, 1, 1, 1));
      jButton3.setName("jButton3"); // NOI18N
      jButton3.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jButton3ActionPerformed(evt);
         }
      });

      jButton4.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/web.png"))); // NOI18N
      jButton4.setBorder(null);
      jButton4.setMargin(new Insets(1, 1, 1, 1));
      jButton4.setName("jButton4"); // NOI18N
      jButton4.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jButton4ActionPerformed(evt);
         }
      });

      btnOverlay.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/info.png"))); // NOI18N
      btnOverlay.setBorder(null);
      btnOverlay.setIconTextGap(0);
      btnOverlay.setMargin(new Insets(1, 1, 1, 1));
      btnOverlay.setName("btnOverlay"); // NOI18N
      btnOverlay.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            btnOverlayActionPerformed(evt);
         }
      });

      GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
      jPanel3.setLayout(jPanel3Layout);
      jPanel3Layout.setHorizontalGroup(
         jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(jPanel3Layout.createSequentialGroup()
            .addGap(2, 2, 2)
            .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(viewerTitle, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
               .addComponent(jButton3)
               .addComponent(jButton4)
               .addComponent(btnOverlay))
            .addGap(2, 2, 2)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 429, Short.MAX_VALUE)
            .addGap(0, 0, 0))
      );
      jPanel3Layout.setVerticalGroup(
         jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE)
         .addGroup(jPanel3Layout.createSequentialGroup()
            .addGap(2, 2, 2)
            .addComponent(viewerTitle, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton3)
            .addGap(5, 5, 5)
            .addComponent(jButton4)
            .addGap(5, 5, 5)
            .addComponent(btnOverlay)
            .addContainerGap(-1, Short.MAX_VALUE))
      );

      GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
      jPanel2.setLayout(jPanel2Layout);
      jPanel2Layout.setHorizontalGroup(
         jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(jPanel2Layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(btnGenerateCode)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
            .addComponent(btnResources, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(btnShowPinManager, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
            .addContainerGap())
         .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      );
      jPanel2Layout.setVerticalGroup(
         jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
            .addGap(9, 9, 9)
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
               .addComponent(btnGenerateCode)
               .addComponent(btnResources, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
               .addComponent(btnShowPinManager, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
            .addGap(11, 11, 11)
            .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      // Added first, so CardLayout would show this card by default; enablee switches to "loading"
      // right after initComponents.
      add(jPanel2, "mainWin");

      jPanel1.setName("jPanel1"); // NOI18N

      Mnemonics.setLocalizedText(jLabel2, "Loading MPLAB\u00ae Code Configurator");
      jLabel2.setName("jLabel2"); // NOI18N

      loadingIcon.setBackground(new Color(0, 0, 0));
      loadingIcon.setName("loadingIcon"); // NOI18N
      loadingIcon.setPreferredSize(new Dimension(16, 16));

      GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
      jPanel1.setLayout(jPanel1Layout);
      jPanel1Layout.setHorizontalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
            .addContainerGap(118, Short.MAX_VALUE)
            .addComponent(jLabel2)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(loadingIcon, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(116, Short.MAX_VALUE))
      );
      jPanel1Layout.setVerticalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(jPanel1Layout.createSequentialGroup()
            .addContainerGap(134, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
               .addComponent(loadingIcon, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel2))
            .addContainerGap(134, Short.MAX_VALUE))
      );

      add(jPanel1, "loading");
   }// </editor-fold>//GEN-END:initComponents

  /**
   * Each button handler forwards its click as a ViewerEvent with a null value through
   * fireViewerEvent.
   */
  private void btnShowPinManagerActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnShowPinManagerActionPerformed
    fireViewerEvent(SHOW_PIN_MANAGER, null);
  }//GEN-LAST:event_btnShowPinManagerActionPerformed

  private void btnResourcesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnResourcesActionPerformed
    fireViewerEvent(SHOW_MODULES, null);
  }//GEN-LAST:event_btnResourcesActionPerformed

  private void btnGenerateCodeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnGenerateCodeActionPerformed
    fireViewerEvent(GENERATE_CODE, null);
  }//GEN-LAST:event_btnGenerateCodeActionPerformed

  private void btnOverlayActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOverlayActionPerformed
    fireViewerEvent(CMTopComponent.SHOW_HELP_OVERLAY, null);
  }//GEN-LAST:event_btnOverlayActionPerformed

  private void jButton3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
    this.fireViewerEvent(SHOW_MCC_OPTIONS, null);
  }//GEN-LAST:event_jButton3ActionPerformed

  /**
   * Opens the link menu at the button's right edge, at x equal to the button width and y 0
   * relative to the button.
   */
  private void jButton4ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
    this.jPopupMenu1.show(this.jButton4, this.jButton4.getWidth(), 0);
  }//GEN-LAST:event_jButton4ActionPerformed

  /**
   * A malformed address or a failure to open the browser is caught and ignored, so the click then
   * has no visible effect.
   */
  private void mccHomepageActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mccHomepageActionPerformed
    try {
      HtmlBrowser.URLDisplayer.getDefault().showURL(new URL("http://www.vendor.example/pagehandler/en_us/devtools/code_configurator/home.html"));
    } catch (Exception eee) {
    }
  }//GEN-LAST:event_mccHomepageActionPerformed

  private void mccForumActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mccForumActionPerformed
    try {
        HtmlBrowser.URLDisplayer.getDefault().showURL(new URL("http://www.vendor.example/forums/f293.aspx"));
    } catch (Exception eee) {
    }
  }//GEN-LAST:event_mccForumActionPerformed

  /**
   * Creates the shared instance lazily without calling enablee, so the caller must still do that
   * before use; it is synchronized on the class, so concurrent callers get one object.
   */
  @TopComponent.Registration(mode = "editor", openAtStartup = false)
  public static synchronized CMTopComponent getDefault() {
    if (instance == null) {
      instance = new CMTopComponent();
    }
    return instance;
  }

  /**
   * Prefers the instance the window manager knows by PREFERRED_ID. If none is found, or the
   * component found has another type, it logs a warning and returns the getDefault instance
   * instead.
   */
  public static synchronized CMTopComponent findInstance() {
    TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
    if (win == null) {
      Logger.getLogger("MCCLog").warning(
              "Cannot find CMTopComponent component. It will not be located properly in the window system.");
      return getDefault();
    }
    if (win instanceof CMTopComponent) {
      return (CMTopComponent) win;
    }
    Logger.getLogger("MCCLog").warning("There seem to be multiple components with the '" + PREFERRED_ID
            + "' ID. That is a potential source of errors and unexpected behavior.");
    return getDefault();
  }

  /**
   * Matches the persistence type in the class annotation.
   */
  public int getPersistenceType() {
    return TopComponent.PERSISTENCE_NEVER;
  }

  @Override
  public void componentOpened() {
  }

  /**
   * Closing the window is reported as WINDOW_CLOSED; opening it fires nothing, since
   * componentOpened is empty.
   */
  @Override
  public void componentClosed() {
    fireViewerEvent(WINDOW_CLOSED, null);
  }

  @Override
  protected void componentActivated() {
    this.fireViewerEvent(CMTopComponent.WINDOW_ACTIVATED, null);
  }
  
  /**
   * Records only a version entry.
   */
  void writeProperties(Properties p) {
    p.setProperty("version", "1.0");
  }

  /**
   * Adopts this object as the shared instance only when none exists. Otherwise the existing
   * instance handles the properties and is returned, and it may be a different object from this
   * one.
   */
  Object readProperties(Properties p) {
    if (instance == null) {
      instance = this;
    }
    instance.readPropertiesImpl(p);
    return instance;
  }

  private void readPropertiesImpl(Properties p) {
  }

  @Override
  protected String preferredID() {
    return PREFERRED_ID;
  }
  /**
   * Codes for the window lifecycle events sent by componentClosed and componentActivated.
   */
  public static final String WINDOW_CLOSED = "windowClosed";
  public static final String WINDOW_ACTIVATED = "activated";

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton btnGenerateCode;
  private JButton btnOverlay;
  private JButton btnResources;
  private JButton btnShowPinManager;
  private JPanel defaultPanel;
  private JButton jButton3;
  private JButton jButton4;
  private JLabel jLabel2;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JPopupMenu jPopupMenu1;
  private JScrollPane jScrollPane1;
  private JLabel loadingIcon;
  private JMenuItem mccForum;
  private JMenuItem mccHomepage;
  private JLabel selectDriverLabel;
  private JLabel selectPeripheralLabel;
  private JLabel viewerTitle;
  // End of variables declaration//GEN-END:variables

}
