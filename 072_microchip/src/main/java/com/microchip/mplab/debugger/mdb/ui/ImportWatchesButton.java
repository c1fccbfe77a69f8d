/*
 * Builds two shared toolbar buttons for the watches view: one loads watches from a file and one
 * saves the current watches to a file. It also keeps the user's append-or-replace choice for
 * loading in NetBeans module preferences. Each button is created once and cached in a static
 * field, and a shared WatchImportActionListener tells the two apart by action command. Clicking
 * the load button also opens a popup whose check box items store the chosen mode, which the load
 * action reads back when it runs to decide whether existing watches are removed first.
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.MdbWatchManager;
import com.microchip.mplab.debugger.mdb.models.WatchesActionsProvider;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Watch;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

public class ImportWatchesButton
{
    /**
     * Cached buttons, null until the matching create method runs; after that, every create call
     * returns the same instance.
     */
    private static JButton showRecentWatchesList   = null;
	private static JButton showSaveCurrentWatchesList   = null;
	
    /**
     * Instance that builds the popup menu, created lazily by getDefault or replaced by calling
     * WatchesViewButtons.
     */
    private static ImportWatchesButton singleton  = null;

	private static final String PREFERENCES_NAME = "mdb_watch_import_settings";

	/**
	 * Preference key holding either the append or the replace value; an absent key reads as
	 * append.
	 */
	private static final String PREFERENCES_PROP_IMPORT_MODE = "mdb_watch_import_method"; // Property = append or replace

	private static final String PREFERENCES_PROP_MODE_APPEND = "append";
	private static final String PREFERENCES_PROP_MODE_REPLACE = "replace";
	
	
    /**
     * Registers this instance as the shared one.
     */
	public void WatchesViewButtons()
	{
		singleton = this;
	}
	
    /**
     * Builds the load button on the first call and wires both its import action and a popup for
     * choosing the load mode. Later calls return the cached button unchanged, so the listeners are
     * attached only once.
     */
    public static JButton createShowRecentListButton()
    {
        if (showRecentWatchesList != null)
        {
            return showRecentWatchesList;
        }

        showRecentWatchesList = createImportButton();

        if (showRecentWatchesList != null)
		{
			showRecentWatchesList.addActionListener(new WatchImportActionListener(showRecentWatchesList));

			showRecentWatchesList.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent me)
				{

					// A new popup is built on every click so its check marks reflect the
					// preference stored at that moment; nothing is shown while the button is
					// disabled.
					JPopupMenu popup = new JPopupMenu();

					if (popup != null && showRecentWatchesList.isEnabled())
					{
						// Add one menu item which will dynamically update it's content
						// based on the context
						JMenuItem popupMenu = ImportWatchesButton.getDefault().getPopupPresenter();
						popup.add(popupMenu);
						popup.show(me.getComponent(), me.getX(), me.getY());
					}
				}

			});
		}

        return showRecentWatchesList;
    }
	
    /**
     * Export counterpart with the same caching, but only the action listener is attached and there
     * is no mode popup.
     */
    public static JButton createSaveCurrentListButton()
    {
        if (showSaveCurrentWatchesList != null)
        {
            return showSaveCurrentWatchesList;
        }

        showSaveCurrentWatchesList = createExportButton();

        if (showSaveCurrentWatchesList != null)
		{
			showSaveCurrentWatchesList.addActionListener(new WatchImportActionListener(showSaveCurrentWatchesList));
		}

        return showSaveCurrentWatchesList;
    }


    /**
     * Lazily creates the shared instance on first use.
     */
    public static ImportWatchesButton getDefault()
    {
        if (singleton == null)
        {
            singleton = new ImportWatchesButton();
        }

        return singleton;
    }
    

    /**
     * Enable or Disable this Toolbar button
     *
     * @param state
     */
    public static void setButtonEnabledState(final boolean state)
    {
        // Only the load button is touched, and a call made before it exists does nothing. Off the
        // event dispatch thread the change is queued with invokeLater, so it may apply after this
        // method returns.
        if (showRecentWatchesList != null)
        {
            if (EventQueue.isDispatchThread())
            {
                showRecentWatchesList.setEnabled(state);
            }
            else
            {
                EventQueue.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showRecentWatchesList.setEnabled(state);
                    }
                });
            }
        }
    }
    

    /**
     * Creates a button for importing watches from a file.
     *
     * @return JButton for importing watches
     */
    private static JButton createImportButton()
    {
		Icon icon = ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/import_watches.gif", false);
        
        JButton recentListButton = new JButton(icon);
        // This action command is how WatchImportActionListener recognises the load button;
        // changing it here means changing the string compared there.
        recentListButton.setActionCommand("LoadWatches");
        
        // Adds eight pixels to each dimension of the icon, so a 16 by 16 icon gives a 24 by 24
        // button.
        Dimension size = new Dimension(icon.getIconWidth() + 8, icon.getIconHeight() + 8);
        recentListButton.setPreferredSize(size);
        recentListButton.setMargin(new Insets(1, 1, 1, 1));
        recentListButton.setSelectedIcon(ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/import_watches.gif", false));
        
        recentListButton.setToolTipText(NbBundle.getMessage(VariablesViewButtons.class, "Hint_Recent_Watch_List_Load"));
		recentListButton.setFocusable(false);
        return recentListButton;
    }

	
    /**
     * Creates a button for exporting the current watches to a file.
     *
     * @return JButton for exporting watches
     */
    private static JButton createExportButton()
    {
		Icon icon = ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/export_watches.gif", false);
        
        JButton recentListButton = new JButton(icon);
        // Must match the "ExportWatches" string tested in WatchImportActionListener.
        recentListButton.setActionCommand("ExportWatches");
        
        Dimension size = new Dimension(icon.getIconWidth() + 8, icon.getIconHeight() + 8);
        recentListButton.setPreferredSize(size);
        recentListButton.setMargin(new Insets(1, 1, 1, 1));
        recentListButton.setSelectedIcon(ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/export_watches.gif", false));
        
        recentListButton.setToolTipText(NbBundle.getMessage(VariablesViewButtons.class, "Hint_Recent_Watch_List_Save"));
		recentListButton.setFocusable(false);
        return recentListButton;
    }
	



	private static String getUserPreferredImportMode()
	{
		Preferences preferences = NbPreferences.forModule(ImportWatchesButton.class).node(PREFERENCES_NAME);
		// Falls back to append when nothing has been stored yet.
		return preferences.get(PREFERENCES_PROP_IMPORT_MODE, PREFERENCES_PROP_MODE_APPEND);
	}


	private void setUserPreferredImportMode(String mode)
	{
		Preferences preferences = NbPreferences.forModule(ImportWatchesButton.class).node(PREFERENCES_NAME);
		preferences.put(PREFERENCES_PROP_IMPORT_MODE, mode);
	}


    /**
     * Builds a submenu with an append item and a replace item whose check marks come from the
     * stored mode. When the stored value is one of the two constants, exactly one item starts
     * checked.
     */
    private JMenuItem getPopupPresenter()
    {
        JMenu MenuOption = new JMenu(NbBundle.getMessage(getClass(), "CTL_WatchImportButtonActionAppendOrReplace"));
        
        JCheckBoxMenuItem Append = new DisplayAppendOrReplaceMenuItem("CTL_WatchImportButtonActionAppend");
        Append.setEnabled(true);
		Append.setActionCommand(PREFERENCES_PROP_MODE_APPEND);
		
		// compareTo returning 0 is plain string equality here.
		if (getUserPreferredImportMode().compareTo(PREFERENCES_PROP_MODE_APPEND) == 0)
		{
			Append.setSelected(true);
		}
		else
		{
			Append.setSelected(false);
		}

		
        MenuOption.add(Append);


        JCheckBoxMenuItem Replace = new DisplayAppendOrReplaceMenuItem("CTL_WatchImportButtonActionReplace");
		Replace.setEnabled(true);
		Replace.setActionCommand(PREFERENCES_PROP_MODE_REPLACE);
		
		if (getUserPreferredImportMode().compareTo(PREFERENCES_PROP_MODE_REPLACE) == 0)
		{
			Replace.setSelected(true);
		}
		else
		{
			Replace.setSelected(false);
		}

		
		MenuOption.add(Replace);

		
        MenuOption.setVisible(true);

        return MenuOption;
    }

	

    /**
     * Non-static so its action can call setUserPreferredImportMode on the enclosing instance. The
     * two items are not in a button group, so each handler maps unchecking to the opposite mode:
     * unchecking append stores replace, and unchecking replace stores append.
     */
    private class DisplayAppendOrReplaceMenuItem extends JCheckBoxMenuItem
    {
        public DisplayAppendOrReplaceMenuItem(final String msgID)
        {
            super(new AbstractAction(NbBundle.getMessage(ImportWatchesButton.class, msgID))
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
					String cmd = e.getActionCommand();
	
					// Items that carry no action command are ignored.
					if (cmd == null || cmd.isEmpty())
					{
						return;
					}


					if (cmd.compareTo(PREFERENCES_PROP_MODE_APPEND) == 0)
					{
						Object obj = e.getSource();
		
						if (obj instanceof JMenuItem)
						{
							if (((JMenuItem)obj).isSelected())
							{
								setUserPreferredImportMode(PREFERENCES_PROP_MODE_APPEND);
							}
							else
							{
								// then user has de-selected this item, so set the preference to replace
								setUserPreferredImportMode(PREFERENCES_PROP_MODE_REPLACE);
							}
						}
					}
					else if (cmd.compareTo(PREFERENCES_PROP_MODE_REPLACE) == 0)
					{
						Object obj = e.getSource();
		
						if (obj instanceof JMenuItem)
						{
							if (((JMenuItem)obj).isSelected())
							{
								setUserPreferredImportMode(PREFERENCES_PROP_MODE_REPLACE);
							}
							else
							{
								// then user has de-selected this item, so set the preference to append
								setUserPreferredImportMode(PREFERENCES_PROP_MODE_APPEND);
							}
						}
					}

				}
			});
		}
    }


    /**
     * Shared by both buttons. The button is kept only as the parent of the error dialog, and its
     * tooltip becomes the dialog title.
     */
    private static class WatchImportActionListener implements ActionListener
	{
		private AbstractButton button;
		
		WatchImportActionListener(AbstractButton Button)
		{
			button = Button;
		}
		
		
		@Override
		public void	actionPerformed(ActionEvent e)
		{
			// Check which button was pressed
			// Open the browse dialog
			if (e.getActionCommand().compareTo("LoadWatches") == 0)
			{
				// Depending upon append or replace, then may need to delete existing watches
				boolean replaceExistingWatches = ImportWatchesButton.getUserPreferredImportMode().compareTo(PREFERENCES_PROP_MODE_REPLACE) == 0;
				String result = null;
				
				// The chooser's title text tells the user which mode is about to be used.
				if (replaceExistingWatches)
				{
					result = MdbWatchManager.getDefault().displayWatchExportFileChooser("xwatch", NbBundle.getMessage(getClass(), "Context_Menu_Watch_Load_Watches_Replace"), false);
				}
				else
				{
					result = MdbWatchManager.getDefault().displayWatchExportFileChooser("xwatch", NbBundle.getMessage(getClass(), "Context_Menu_Watch_Load_Watches_Append"), false);
				}
				
				
				// A null or empty path leaves the existing watches untouched and loads nothing.
				if (result != null && !result.isEmpty())
				{
					try
					{
						// Remove the current set of watches before loading the new ones
						if (replaceExistingWatches)
						{
							// Delete all debug watches
							MdbDebugger debugger = MdbDebugger.getMdbDebugger();
							
							// With a debugger present, the visible watch list from MdbWatchManager
							// is cleared, subject to the running check below. Without one, every
							// watch registered with DebuggerManager is removed.
							if (debugger != null)
							{
								if (debugger.isStopped())
								{
									// Remove every visible watch, including runtime watches
									for (Watch w : MdbWatchManager.getDefault().getCurrentVisibleWatchList())
									{
										w.remove();
									}
								}
								else
								{
									// Keep any runtime watches while the target is running
									for (Watch w : MdbWatchManager.getDefault().getCurrentVisibleWatchList())
									{
										if (!MdbWatchManager.isRunTimeWatchExpression(w.getExpression()))
										{
											w.remove();
										}
									}
								}
								
							}
							else
							{
								for (Watch w : DebuggerManager.getDebuggerManager().getWatches())
								{
									w.remove();
								}
							}
						}
								
						// Now can load the new set of watches
						MdbWatchManager.getDefault().loadWatches(result);
						
					}
					catch (IOException ex)
					{
						// Removal happens before loading, so when loading throws, the removed
						// watches stay removed and the failure is reported only through this
						// dialog.
						JOptionPane.showMessageDialog(button, ex.toString(), button.getToolTipText(), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			else if (e.getActionCommand().compareTo("ExportWatches") == 0)
			{
				String path = MdbWatchManager.getDefault().displayWatchExportFileChooser("xwatch",
												NbBundle.getBundle(WatchesActionsProvider.class).getString("CTL_WatchAction_SaveAllWatches_Dialog_Title"), true);

				List<Watch> list = null;
				
				// Without a debugger, the export copies DebuggerManager's watches into a new list.
				// With one, it takes MdbWatchManager's visible list, and list stays null if no
				// manager is returned.
				MdbDebugger debugger = MdbDebugger.getMdbDebugger();
				
				if (debugger == null)
				{
					list = new LinkedList<Watch>();
					// Get all currently visible watches
					for (Watch w : DebuggerManager.getDebuggerManager().getWatches())
					{
						list.add(w);
					}
				}
				else
				{
					MdbWatchManager mwm = MdbWatchManager.getDefault();
					if (mwm != null)
					{
						list = mwm.getCurrentVisibleWatchList();
					}
				}
				
				try
				{
					MdbWatchManager.saveWatches(path, list);
				}
				catch (IOException ex)
				{
					// Save errors are reported the same way as load errors, with the export button
					// as parent and its tooltip as title.
					JOptionPane.showMessageDialog(button, ex.toString(), button.getToolTipText(), JOptionPane.ERROR_MESSAGE);
				}
				
			}
		}
		
	}
	
}
