package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.models.WatchesTreeModel;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JToggleButton;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class WatchAlternateViewButtons {
    
    private static WatchAlternateViewButtons singleton = null;
    /**
     * Holds every created button in creation order, at most three. It is empty until a create
     * method runs.
     */
    private static ArrayList<JToggleButton> AltWatchButtons = new ArrayList<JToggleButton>();
    
    /**
     * A root-node boolean. When absent, the buttons are treated as off.
     */
    public static final String ALTERNATE_WATCH_VIEW_OPTION_PREFERENCE = "ENABLE_ALTERNATE_WATCH_VIEWS"; 
    public static final String SHOW_FULLY_QUALIFIED_NAMES = "mdbwatch_show_fully_qualified_field_names";
    /**
     * The name of the preferences node holding the alternate watch view settings.
     */
    public static final String PREFERENCES_NAME = "mdb_alt_watch_view_settings";
    /**
     * The key under which the selected button's name, or "None", is stored.
     */
    public static final String SELECTED_ALT_WATCH_VIEW = "mdb_alt_watch_view";
    
    public ResourceBundle bundle = NbBundle.getBundle("com/microchip/mplab/debugger/mdb/ui/Bundle");
    

    private static String DefaultWatchWindowName   = "";
    private static String DefaultWatchWindowTip    = "";
   
    /**
     * Null until its create method runs. Every other method checks for that.
     */
    private static JToggleButton AlternateWatchList1 = null;
    private static JToggleButton AlternateWatchList2 = null;
    private static JToggleButton AlternateWatchList3 = null;
    
    private static final String ALTWATCH1_NAME    = "AltWatch_1";
    private static final String ALTWATCH2_NAME    = "AltWatch_2";
    private static final String ALTWATCH3_NAME    = "AltWatch_3";
    
    private static final String ALTWATCH1_CMD     = "AltWatch_1_cmd";
    private static final String ALTWATCH2_CMD     = "AltWatch_2_cmd";
    private static final String ALTWATCH3_CMD     = "AltWatch_3_cmd";
    
    
    /**
     * Every construction replaces the singleton and rewrites the shared default title and tip,
     * which are static.
     */
    public WatchAlternateViewButtons() {
        WatchAlternateViewButtons.singleton = this;
        
        if (bundle == null) {
            // Do nothing
        } else {
            try {
                // getString throws when a key is missing. Both defaults then fall back to fixed
                // English text together.
                DefaultWatchWindowName  = bundle.getString("CTL_WatchesViewDefault");
                DefaultWatchWindowTip   = bundle.getString("HINT_WatchesViewDefault");
                
            } catch (Exception e) {
                DefaultWatchWindowName = "Watches";
                DefaultWatchWindowTip = "Watches View";
            }
        }        
    }
    
    /**
     * Not synchronized. The first caller builds the instance.
     */
    public static WatchAlternateViewButtons getDefault(){
        if (singleton == null){
            singleton = new WatchAlternateViewButtons();
        }
        return singleton;
    }
    
    
    /**
     * The on/off option lives in the root preferences node. The selected view lives in this
     * module's own node. Any failure reading the option counts as off.
     */
    public static boolean alternateWatchButtonsActive() {
    
        try {
            return NbPreferences.root().getBoolean(ALTERNATE_WATCH_VIEW_OPTION_PREFERENCE, false);
        } catch (Exception e) {
            return false;
        }
    }    
    
    /**
     * 
     * @return The Alt-Watch 1 toggle button
     */
    public static JToggleButton createAltWatchToggleButtonOne() {

        // create an image icon
        Icon icon = ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/alt_watch_one.png", false);
        // The stored selection sets only the initial pressed state and hint text. Later changes
        // come from the action listener.
        String toggleState = isButtonSelected(SELECTED_ALT_WATCH_VIEW);
        
        // Each button is built once and shared. Later calls only re-read the option and update
        // visibility, so listeners and list entries are never duplicated.
        if(AlternateWatchList1 == null){
            AlternateWatchList1 = new JToggleButton( icon, (toggleState.compareTo(ALTWATCH1_NAME) == 0) ? true : false);
            AlternateWatchList1.setName(ALTWATCH1_NAME);

            // hide if off
            if (!alternateWatchButtonsActive()) {
                AlternateWatchList1.setVisible(false);
            }
            
            // Registering here lets getOtherSelectedAltWatch and getSelectedAltWatchButtonViewID
            // see this button.
            AltWatchButtons.add(AlternateWatchList1);
            AlternateWatchList1.setActionCommand(ALTWATCH1_CMD);
            // Room around the icon, for example a 16x16 icon gives a 24x24 button.
            final Dimension size = new Dimension(
                icon.getIconWidth() + 8,
                icon.getIconHeight() + 8
            );
            AlternateWatchList1.setPreferredSize(size);
            AlternateWatchList1.setMargin(new Insets(1,1,1,1));
            if (AlternateWatchList1 != null) {                
                AlternateWatchList1.addActionListener(new AltViewButtonOneActionListener(AlternateWatchList1));
            }
            AlternateWatchList1.setSelectedIcon(ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/alt_watch_one_enabled.png", false));                    
            // The hint text will depend upon which watch button is enabled (or none of them is)
            if (toggleState.compareTo(ALTWATCH1_NAME) == 0) {
                AlternateWatchList1.setToolTipText( NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_One_Enabled"));
            } else {
                AlternateWatchList1.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_One_Disabled"));
            }
            
            // The button never takes keyboard focus when clicked.
            AlternateWatchList1.setFocusable(false);
            return AlternateWatchList1;
        } else {
            if (!alternateWatchButtonsActive()) {
                AlternateWatchList1.setVisible(false);
            } else {
                AlternateWatchList1.setVisible(true);
            }
            return AlternateWatchList1;
        }
    }
    
    /**
     * 
     * @return The Alt-Watch 2 toggle button
     */
    public static JToggleButton createAltWatchToggleButtonTwo() {

        // create an image icon
        Icon icon = ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/alt_watch_two.png", false);
        String toggleState = isButtonSelected(SELECTED_ALT_WATCH_VIEW);
        
        // Each button is built once and shared. Later calls only update visibility from the
        // option.
        if(AlternateWatchList2 == null){
            AlternateWatchList2 = new JToggleButton( icon, (toggleState.compareTo(ALTWATCH2_NAME) == 0) ? true : false);
            AlternateWatchList2.setName(ALTWATCH2_NAME);
            
            // hide if off
            if (!alternateWatchButtonsActive()) {
                AlternateWatchList2.setVisible(false);
            }
            
            AltWatchButtons.add(AlternateWatchList2);
            AlternateWatchList2.setActionCommand(ALTWATCH2_CMD);
            final Dimension size = new Dimension(
                icon.getIconWidth() + 8,
                icon.getIconHeight() + 8
            );
            AlternateWatchList2.setPreferredSize(size);
            AlternateWatchList2.setMargin(new Insets(1,1,1,1));
            if (AlternateWatchList2 != null) {
                AlternateWatchList2.addActionListener( new AltViewButtonTwoActionListener(AlternateWatchList2) );
            }
            AlternateWatchList2.setSelectedIcon(ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/alt_watch_two_enabled.png", false));                    
            // The hint text will depend upon which watch button is enabled (or none of them is)
            if (toggleState.compareTo(ALTWATCH2_NAME) == 0) {
                AlternateWatchList2.setToolTipText( NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_Two_Enabled"));
            } else {
                AlternateWatchList2.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_Two_Disabled"));
            }
            
            AlternateWatchList2.setFocusable(false);            
            return AlternateWatchList2;
        } else {            
            if (!alternateWatchButtonsActive()) {
                AlternateWatchList2.setVisible(false);
            } else {
                AlternateWatchList2.setVisible(true);
            }
            return AlternateWatchList2;
        }
    }
    
    /**
     * 
     * @return The Alt-Watch 3 toggle button
     */
    public static JToggleButton createAltWatchToggleButtonThree() {

        // create an image icon
        Icon icon = ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/alt_watch_three.png", false);
        String toggleState = isButtonSelected(SELECTED_ALT_WATCH_VIEW);
        
        // Each button is built once and shared. Later calls only update visibility from the
        // option.
        if(AlternateWatchList3 == null){
            AlternateWatchList3 = new JToggleButton( icon, (toggleState.compareTo(ALTWATCH3_NAME) == 0) ? true : false);
            AlternateWatchList3.setName(ALTWATCH3_NAME);

            // hide if off
            if (!alternateWatchButtonsActive()) {
                AlternateWatchList3.setVisible(false);
            }
            
            AltWatchButtons.add(AlternateWatchList3);
            AlternateWatchList3.setActionCommand(ALTWATCH3_CMD);
            final Dimension size = new Dimension(
                icon.getIconWidth() + 8,
                icon.getIconHeight() + 8
            );
            AlternateWatchList3.setPreferredSize(size);
            AlternateWatchList3.setMargin(new Insets(1,1,1,1));
            if (AlternateWatchList3 != null) {
                AlternateWatchList3.addActionListener( new AltViewButtonThreeActionListener(AlternateWatchList3) );
            }
            AlternateWatchList3.setSelectedIcon(ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/alt_watch_three_enabled.png", false));                    
            // The hint text will depend upon which watch button is enabled (or none of them is)
            if (toggleState.compareTo(ALTWATCH3_NAME) == 0) {
                AlternateWatchList3.setToolTipText( NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_Three_Enabled"));
            } else {
                AlternateWatchList3.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_Three_Disabled"));
            }
            
            AlternateWatchList3.setFocusable(false);            
            return AlternateWatchList3;
        } else {
            if (!alternateWatchButtonsActive()) {
                AlternateWatchList3.setVisible(false);
            } else {
                AlternateWatchList3.setVisible(true);
            }
            return AlternateWatchList3;
        }
    }
    
    
    /**
     * Method to retrieve the preference setting for determining which (if any) of the 
     * Alternate Watch View buttons is currently selected.  If the 'None' string (or an empty
     * string) is returned then none of the alternate watch view buttons are selected.  Otherwise,
     * the name of the selected button is returned (such as: 'AltWatch_2')
     * @return the stored name of the selected alternate watch view button
     */
    public static String isAlternateWatchViewSelected () {
        
        // Returns "" when nothing was ever stored, "None" after a deselect, or a button name such
        // as "AltWatch_2".
        Preferences preferences = NbPreferences.forModule(WatchAlternateViewButtons.class).node(PREFERENCES_NAME);
        String defaultWatchButton = "";
 
        defaultWatchButton = preferences.get(SELECTED_ALT_WATCH_VIEW, defaultWatchButton);
        return defaultWatchButton;
    }
    
    
    /**
     * This method will return the state of the Alternate Watch View buttons
     * 
     * @param buttonName The string name of the button.  Accepted string values include: 'mdb_alt_watch_view'
     * @return The name of the selected button.  If the 'buttonName' is improperly
     * specified then an empty string is returned.
     */
    private static String isButtonSelected (String buttonName) {
        
        // Only the SELECTED_ALT_WATCH_VIEW key is understood. Any other name yields "", which
        // matches no button, so the button starts unpressed.
        if (buttonName.equals(SELECTED_ALT_WATCH_VIEW) ) {
            return isAlternateWatchViewSelected();
        } else {
            return "";
        }
    }
    
    /**
     * The method to set the title and mouse-over text
     * 
     * @param viewID watch view id (0 to 3)
     * @param watchesView Top Component
     */
    private void setWatchTitle(int viewID, TopComponent watchesView) {

        // Must run on the event dispatch thread. Callers below hop there with invokeLater when
        // needed.
        assert EventQueue.isDispatchThread();
        // viewID 0 restores the default title captured by the constructor. It stays "" if no
        // instance was ever built.
        String viewName = DefaultWatchWindowName;
        String hintName = DefaultWatchWindowTip;

        if(watchesView == null){
           return;
        }

        try{
          switch (viewID) {

              case 0:
                 watchesView.setDisplayName(viewName);
                 watchesView.setToolTipText(hintName);
              break;

              case 1:
                  viewName = NbBundle.getMessage(WatchAlternateViewButtons.class, "CTL_WatchesView1");
                  hintName = NbBundle.getMessage(WatchAlternateViewButtons.class, "HINT_WatchesView1");
                  watchesView.setDisplayName(viewName);
                  watchesView.setToolTipText(hintName);
              break;

              case 2:
                  viewName = NbBundle.getMessage(WatchAlternateViewButtons.class, "CTL_WatchesView2");
                  hintName = NbBundle.getMessage(WatchAlternateViewButtons.class, "HINT_WatchesView2");
                  watchesView.setDisplayName(viewName);
                  watchesView.setToolTipText(hintName);
              break;

              case 3:
                  viewName = NbBundle.getMessage(WatchAlternateViewButtons.class, "CTL_WatchesView3");
                  hintName = NbBundle.getMessage(WatchAlternateViewButtons.class, "HINT_WatchesView3");
                  watchesView.setDisplayName(viewName);
                  watchesView.setToolTipText(hintName);
              break;

              default:
                  // The viewID parameter is out of range; this should never be hit
                  assert false : "ViewID parameter out of range! viewID = " + viewID;
              break;
          }
        } catch (Exception e){
        }
    }
    
    
    /**
     * Off the event thread, the lookup and retitle are deferred to it. A closed or missing watches
     * view is ignored.
     */
    public void setWatchTabNameByViewID(final int viewID) {
        if(EventQueue.isDispatchThread()) {
            TopComponent watchesView = WindowManager.getDefault().findTopComponent("watchesView");
            if( (watchesView == null) || (!watchesView.isOpened()) ) {
               return;
            }
            setWatchTitle(viewID, watchesView);
        } else {
            java.awt.EventQueue.invokeLater(new Runnable(){
                @Override
                public void run() {
                    TopComponent watchesView = WindowManager.getDefault().findTopComponent("watchesView");
                    if( (watchesView == null) || (!watchesView.isOpened()) ) {
                        return;
                    }
                    setWatchTitle(viewID, watchesView);
                }
            });
        }
    }
    
    
    /**
     * This method will enable or disable all of the Alt-Watch buttons
     * 
     * @param enabled if true, buttons are enabled; if false, buttons are disabled.
     */
    public void setAlternateWatchButtonsState (final boolean
            enabled) {
        // Nothing changes while the alternate view option is off. Buttons that were not yet
        // created are skipped.
        if(alternateWatchButtonsActive()) {
            if(EventQueue.isDispatchThread()) {
                if(AlternateWatchList1 != null) {
                    AlternateWatchList1.setEnabled(enabled);
                }
                
                if(AlternateWatchList2 != null) {
                    AlternateWatchList2.setEnabled(enabled);
                }

                if(AlternateWatchList3 != null) {
                    AlternateWatchList3.setEnabled(enabled);
                }
            } else {
                // Runs later on the event thread with the same enabled value.
                final WatchAlternateViewButtons inst = this;
                java.awt.EventQueue.invokeLater(new Runnable(){
                    @Override
                    public void run(){
                        if(AlternateWatchList1 != null) {
                            AlternateWatchList1.setEnabled(enabled);
                        }
                        
                        if(AlternateWatchList2 != null) {
                            AlternateWatchList2.setEnabled(enabled);
                        }

                        if(AlternateWatchList3 != null) {
                            AlternateWatchList3.setEnabled(enabled);
                        }
                    }
                });
            }
            
        }
    }
    /**
     * This method will make all of the buttons visible or invisible.  
     * Note:  This is used when the alternate watch button option is turned on or off
     * 
     * @param visible if true, buttons are made visible; if false, buttons are made invisible.
     */
    public void setAlternateWatchButtonsVisibility(final boolean visible){
        // Unlike setAlternateWatchButtonsState, this applies whether or not the option is on. It
        // is meant for switching the option itself.
        if(EventQueue.isDispatchThread()) {
            if(AlternateWatchList1 != null) {
                AlternateWatchList1.setVisible(visible);
            }

            if(AlternateWatchList2 != null) {
                AlternateWatchList2.setVisible(visible);
            }

            if(AlternateWatchList3 != null) {
                AlternateWatchList3.setVisible(visible);
            }
        } else {
            java.awt.EventQueue.invokeLater(new Runnable(){

                @Override
                public void run(){
                    if(AlternateWatchList1 != null) {
                        AlternateWatchList1.setVisible(visible);
                    }

                    if(AlternateWatchList2 != null) {
                        AlternateWatchList2.setVisible(visible);
                    }

                    if(AlternateWatchList3 != null) {
                        AlternateWatchList3.setVisible(visible);
                    }
                }
            });
        } 
    }
    
    public void setDefaultWatchTabName(){
        
        // The model switches to view 0 at once. The tab title may update later on the event
        // thread.
        WatchesTreeModel treeModel = WatchesTreeModel.getDefault();
        if( treeModel != null) {
             treeModel.setCurrentView(0);
        }
      
        if(EventQueue.isDispatchThread()) {
            TopComponent watchesView = WindowManager.getDefault().findTopComponent("watchesView");
            if( (watchesView == null) || (!watchesView.isOpened()) ) {
               return;
            }
            setWatchTitle(0, watchesView);
        }else{
             java.awt.EventQueue.invokeLater(new Runnable(){

                @Override
                public void run(){                    
                    TopComponent watchesView = WindowManager.getDefault().findTopComponent("watchesView");
                    if( (watchesView == null) || (!watchesView.isOpened()) ) {
                       return;
                    }
                    setWatchTitle(0, watchesView);
                }
             });
        }        
    }
    
    /**
     * This method is used to enable or disable the first alternate watches view
     * If 'selected' is True, then this view will become the visible alternate watches view
     * If 'selected' is False, then this view will no longer be the visible alternate watches view
     * 
     * @param selected  Set this flag to True in order to make this the visible alternate watches view
     *                 Set this flag to False in order to make the NO alternate watches view visible
     */
    private static void ToggleAlternateWatchOneSelection (boolean selected) {
        
        MdbDebugger dbg = null;
        dbg = MdbDebugger.getMdbDebugger();
        WatchesTreeModel treeModel = WatchesTreeModel.getDefault();
        // Looked up before any change so that both branches can retitle the tab only when it is
        // open.
        TopComponent watchesView = WindowManager.getDefault().findTopComponent("watchesView");
        
        // Save the selection of this button
        if(selected){
            String viewName   = NbBundle.getMessage(WatchAlternateViewButtons.class, "CTL_WatchesView1");
            String hintName   = NbBundle.getMessage(WatchAlternateViewButtons.class, "HINT_WatchesView1");
            
            if( (watchesView != null) && (watchesView.isOpened()) ) {   
               watchesView.setDisplayName(viewName);
               watchesView.setToolTipText(hintName);                  
            }
            
            if (AlternateWatchList1 != null) {
                // Calling setSelected on the other button does not fire its ActionListener. Its
                // toggle method therefore never runs, and its tooltip has to be reset here. This
                // keeps at most one of the three buttons pressed.
                JToggleButton other = getOtherSelectedAltWatch(AlternateWatchList1.getActionCommand());
                if (other != null) {
                    other.setSelected(false);
                    if (other.getName().compareTo(ALTWATCH2_NAME) == 0) {
                        other.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_Two_Disabled"));
                    } else if (other.getName().compareTo(ALTWATCH3_NAME) == 0) {
                        other.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_Three_Disabled"));
                    }
                }
                AlternateWatchList1.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_One_Enabled"));
            }
            
            // The view number passed to the model matches the button number. 0 means the default
            // view.
            if( treeModel != null) {
                 treeModel.setCurrentView(1);
            }
        } else {
            // Unpressing returns the tab and model to the default view, whichever view was active.
            if( (watchesView != null) && (watchesView.isOpened()) ) {   
               watchesView.setDisplayName(DefaultWatchWindowName);
               watchesView.setToolTipText(DefaultWatchWindowTip);                 
            }
            if (AlternateWatchList1 != null) {
                AlternateWatchList1.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_One_Disabled"));
            }
            if( treeModel != null) {
                 treeModel.setCurrentView(0);
            }
        }
        
        Preferences preferences = NbPreferences.forModule(WatchAlternateViewButtons.class).node(PREFERENCES_NAME);
        // Deselecting stores "None" rather than removing the key. Readers treat "None" and the
        // empty default alike as no alternate view selected.
        preferences.put(SELECTED_ALT_WATCH_VIEW, ( selected ? AlternateWatchList1.getName() : "None"));
        
        if(dbg != null){
            // With old and new values both null, the event is still delivered, so listeners always
            // refresh the watches table after a toggle.
            dbg.firePropertyChange("watchesTableNodeUpdate", null, null);
        }
    }
        
    private static void ToggletAlternateWatchTwoSelection (boolean selected) {
        
        MdbDebugger dbg = null;
        dbg = MdbDebugger.getMdbDebugger();
        WatchesTreeModel treeModel = WatchesTreeModel.getDefault();
        TopComponent watchesView = WindowManager.getDefault().findTopComponent("watchesView");
        
        // Save the selection of this button
        if(selected){
            String viewName = NbBundle.getMessage(WatchAlternateViewButtons.class, "CTL_WatchesView2");
            String hintName = NbBundle.getMessage(WatchAlternateViewButtons.class, "HINT_WatchesView2");
             
            if( (watchesView != null) && (watchesView.isOpened()) ) {    
                watchesView.setDisplayName(viewName);
                watchesView.setToolTipText(hintName);                  
            }
            
            if (AlternateWatchList2 != null) {
                // setSelected on the other button fires no action event, so its hint is reset
                // here. This keeps the three buttons mutually exclusive.
                JToggleButton other = getOtherSelectedAltWatch(AlternateWatchList2.getActionCommand());
                if (other != null) {
                    other.setSelected(false);
                    if (other.getName().compareTo(ALTWATCH1_NAME) == 0) {
                        other.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_One_Disabled"));
                    } else if (other.getName().compareTo(ALTWATCH3_NAME) == 0) {
                        other.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_Three_Disabled"));
                    }
                } 
                AlternateWatchList2.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_Two_Enabled"));
            }
            
            // The model view number 2 matches this button.
            if( treeModel != null) {
                 treeModel.setCurrentView(2);
            }
        } else {
            if( (watchesView != null) && (watchesView.isOpened()) ) { 
               watchesView.setDisplayName(DefaultWatchWindowName);
               watchesView.setToolTipText(DefaultWatchWindowTip);                 
            }
            if (AlternateWatchList2 != null) {
                AlternateWatchList2.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_Two_Disabled"));
            }
            if( treeModel != null) {
                 treeModel.setCurrentView(0);
            }
        }
        Preferences preferences = NbPreferences.forModule(WatchAlternateViewButtons.class).node(PREFERENCES_NAME);
        // "None" marks no selection; see isAlternateWatchViewSelected.
        preferences.put(SELECTED_ALT_WATCH_VIEW, ( selected ? AlternateWatchList2.getName() : "None"));
        
        if(dbg != null){
            // Tells listeners to rebuild the watches table for the new view.
            dbg.firePropertyChange("watchesTableNodeUpdate", null, null);
        }
    }
    
    private static void ToggletAlternateWatchThreeSelection (boolean selected) {
        
        MdbDebugger dbg = null;
        dbg = MdbDebugger.getMdbDebugger();
        WatchesTreeModel treeModel = WatchesTreeModel.getDefault();
        TopComponent watchesView = WindowManager.getDefault().findTopComponent("watchesView");
        
        // Save the selection of this button
        if(selected){
            String viewName = NbBundle.getMessage(WatchAlternateViewButtons.class, "CTL_WatchesView3");
            String hintName = NbBundle.getMessage(WatchAlternateViewButtons.class, "HINT_WatchesView3");
            
            if( (watchesView != null) && (watchesView.isOpened()) ) {    
               watchesView.setDisplayName(viewName);
               watchesView.setToolTipText(hintName);                 
            }
            
            if (AlternateWatchList3 != null) {
                // setSelected on the other button fires no action event, so its hint is reset
                // here. This keeps the three buttons mutually exclusive.
                JToggleButton other = getOtherSelectedAltWatch(AlternateWatchList3.getActionCommand());
                if (other != null) {
                    other.setSelected(false);
                    if (other.getName().compareTo(ALTWATCH1_NAME) == 0) {
                        other.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_One_Disabled"));
                    } else if (other.getName().compareTo(ALTWATCH2_NAME) == 0) {
                        other.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_Two_Disabled"));
                    }
                } 
                AlternateWatchList3.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_Three_Enabled"));
            }
            
            // The model view number 3 matches this button.
            if( treeModel != null) {
                 treeModel.setCurrentView(3);
            }
        } else {
            if( (watchesView != null) && (watchesView.isOpened()) ) {    
               watchesView.setDisplayName(DefaultWatchWindowName);
               watchesView.setToolTipText(DefaultWatchWindowTip);                  
            }
            if (AlternateWatchList3 != null) {
                AlternateWatchList3.setToolTipText(NbBundle.getMessage(WatchAlternateViewButtons.class, "Hint_Toggle_Watch_View_Three_Disabled"));
            }
            if( treeModel != null) {
                 treeModel.setCurrentView(0);
            }
        }
        Preferences preferences = NbPreferences.forModule(WatchAlternateViewButtons.class).node(PREFERENCES_NAME);
        // "None" marks no selection; see isAlternateWatchViewSelected.
        preferences.put(SELECTED_ALT_WATCH_VIEW, ( selected ? AlternateWatchList3.getName() : "None"));
        
        if(dbg != null){
            // Tells listeners to rebuild the watches table for the new view.
            dbg.firePropertyChange("watchesTableNodeUpdate", null, null);
        }
    }
    
    /**
     * Buttons are told apart by action command. The first other pressed button in creation order
     * is returned, or null when only the caller, or nothing, is pressed.
     */
    private static JToggleButton getOtherSelectedAltWatch(final String actionCmd) {
        for (JToggleButton btn : AltWatchButtons) {
            if ((btn.getActionCommand().compareTo(actionCmd)) != 0) {
                if (btn.isSelected()) {
                    return btn;
                }
            }
        }
        return null;
    }
    
    
    /**
     * This method will return an integer indicating which menu of the Alt-Watch buttons is selected.
     * 
     * @return An integer greater than 0 and less than 4 if one of the Alt-Watch buttons is selected.
     * This corresponds directly with the actual button depressed.  For example, AltWatch_2 corresponds
     * to 2.
     *         A default value of 0 is returned if the Alt-Watch buttons are not enabled or if none
     * of them is selected.. 
     */
    public int getSelectedAltWatchButtonViewID() {
        
        int viewID = 0;
        
        // Reports 0 whenever the option is off, even if a button was left pressed. The list is
        // empty until at least one create method has run.
        if ( AltWatchButtons.isEmpty() || !alternateWatchButtonsActive()) {
            return viewID;
        }

        // Names are matched rather than list positions, because the list holds the buttons in
        // whatever order the create methods were first called.
        for (JToggleButton btn : AltWatchButtons) {
            if ( btn.isSelected() ) {
                if (btn.getName().compareTo(ALTWATCH1_NAME) == 0) {
                    viewID = 1;
                    break;
                } else if (btn.getName().compareTo(ALTWATCH2_NAME) == 0){
                    viewID = 2;
                    break;
                } else if (btn.getName().compareTo(ALTWATCH3_NAME) == 0){
                    viewID = 3;
                    break;
                }
            }
        }
        return viewID;
    }    
    
    /**
     * This method will add a view ID tag to the end of a watch variable string that
     * is being placed onto the tool tip or label of one of the watches
     * 
     * The view ID tag looks like '<W1> for alt-watch 1 or '<W2> for alt-watch 2, etc.
     * 
     *  @param expr The string to parse for a view tag
     *  @return The string containing the view tag (if applicable)
     */
    public String addViewIndexTagToWatchExpression(String expr) {
        
        // Example: with Alt-Watch 2 pressed, "count" becomes "count:<W2>". "count:<W1>" is left as
        // it is because any ":<W" tag counts as present. So is anything containing ":<RTW>".
        final String startTag = ":<";
        final String viewTag = startTag + "W";
        // The returned 'expr' string will be altered (or not) by the operation of this routine
        if (AltWatchButtons.isEmpty()) {
            // With no buttons ever created, expressions pass through unchanged.
            return expr;
        }        
        // First, check to make sure that the variable string does not contain a <RTW> refresh tag
        if ( (expr != null) && ( ! expr.contains(startTag + "RTW>"))) {
            
            // The view ID comes from which button is currently pressed, not from the stored
            // preference. So a list that was never built, or an option switched off, adds no tag.
            switch (getSelectedAltWatchButtonViewID()) {
                case 1:
                    // Add a ':<W1>' view tag to the variable string, if no tag is already present
                    if ( ! expr.contains(viewTag)) {
                        expr = expr + viewTag + "1>";
                    }
                    break;
                case 2:
                    // Add a ':<W2>' view tag to the variable string, if no tag is already present
                    if ( ! expr.contains(viewTag)) {
                        expr = expr + viewTag + "2>";
                    }
                    break;
                case 3:
                    // Add a ':<W3>' view tag to the variable string, if no tag is already present
                    if ( ! expr.contains(viewTag)) {
                        expr = expr + viewTag + "3>";
                    }
                    break;
                default: 
                    // No view tag is needed here (viewID = 0)
                    break;
            }
        }
        return expr;
    }

    //Action listeners for buttons:
    //these should only call methods in this class.
    private static class AltViewButtonOneActionListener implements ActionListener
    {
        private JToggleButton button;
        AltViewButtonOneActionListener(JToggleButton toggleButton)
        {
           button = toggleButton;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The button's state after the click decides whether the view is entered or left.
            ToggleAlternateWatchOneSelection(button.isSelected());
        }
    }
    
    private static class AltViewButtonTwoActionListener implements ActionListener
    {
        private JToggleButton button;
        AltViewButtonTwoActionListener(JToggleButton toggleButton)
        {
           button = toggleButton;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The button's state after the click decides whether the view is entered or left.
            ToggletAlternateWatchTwoSelection(button.isSelected());
        }
    }
    
    private static class AltViewButtonThreeActionListener implements ActionListener
    {
        private JToggleButton button;
        AltViewButtonThreeActionListener(JToggleButton toggleButton)
        {
           button = toggleButton;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The button's state after the click decides whether the view is entered or left.
            ToggletAlternateWatchThreeSelection(button.isSelected());
        }
    }
}
