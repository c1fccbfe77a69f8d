/*
 * Builds a right-click menu for a table backed by a TModelBase and sends each menu choice back to
 * that model. The constructor attaches a mouse listener to the model's JXTable. On each popup
 * trigger the listener clears and refills one shared JPopupMenu, so check marks and enabled states
 * match the model at that moment. Which entries appear depends on the model's runtime class
 * (TModelProgBase or TModelTraceBase), its table kind and whether is32Family reports true. Most
 * actions are small AbstractAction subclasses that forward to one model call; ShowFillMemoryDlg
 * opens a modal fill dialog.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.common.DlgFillPanel;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import org.jdesktop.swingx.JXTable;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.MouseUtils;

public class TableModelPopupBase {
    /**
     * One popup instance is reused across showings; showPopup empties and refills it each time
     * rather than building a new menu.
     */
    private JPopupMenu pop;
	private PopupListener listener;
	private CloseListener closeL;
	private TModelBase m_modelBase;
    
	/**
	 * When false, the virtual and physical address entries are never added, whatever the device
	 * family.
	 */
	boolean USE_VIRT_PHYS=true;
	    
	/**
	 * Keeps the model for every later menu action and hooks the popup listener onto the model's
	 * table; the popup itself is filled only when it is shown.
	 */
	public TableModelPopupBase(TModelBase modelBase)
	{
		m_modelBase = modelBase;
		m_modelBase.getTableModelKind();
		pop = new JPopupMenu();
		try
		{
			listener = new PopupListener();
			JXTable table = m_modelBase.getJXTable();
			// The instanceof test is also false for null, so a model without a table gets no
			// listener and its menu can never appear.
			if(table instanceof JXTable)
			{
				table.addMouseListener(listener);
			}
			closeL = new CloseListener();
		}
		catch(NoClassDefFoundError e)
		{
			// A NoClassDefFoundError raised while creating the listeners or fetching the table
			// ends here, so construction still completes but the table may have no popup listener.
			e.fillInStackTrace();
		}
		
	}
	
	private class CloseListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
		  if ("close".equals(evt.getPropertyName())) {
		  }
		}
	  }
	
  private class PopupListener extends MouseUtils.PopupMouseAdapter {
    /**
     * Called by the NetBeans popup mouse adapter for a popup-trigger click. It rebuilds the whole
     * menu from the model's current state and shows it at the click point in table coordinates.
     */
    protected void showPopup(MouseEvent e) {
    	if(m_modelBase instanceof TModelBase	)
    	{
    		// Recreates the menu only when the field has become null.
    		if(!(pop instanceof JPopupMenu))
    		{
    			pop = new JPopupMenu();
                
    		}
    		// Every item below is created anew, so without clearing first each right-click would
    		// append a second copy of the whole menu.
    		pop.removeAll();
            TableModelKind.eModelKind kind = m_modelBase.getTableModelKind();
            m_modelBase.getTableModelBaseKind();
            
    		// Both the flag and the family test must hold; addAddressMode then checks the family
    		// again and also filters by table kind.
    		if(USE_VIRT_PHYS && (m_modelBase.is32Family()))
    		{
    			addAddressMode(pop, kind);
    		}   		
    		
    		// Symbolic mode is offered only to TModelProgBase and TModelTraceBase models, followed
    		// by a separator.
    		if(m_modelBase instanceof TModelProgBase || m_modelBase instanceof TModelTraceBase)
    		{
    			// add the SymbolicMode
    			// using JCheckBoxMenuItem to set the selected state
    			String text = BundleMessages.getBundleMessage("Context_Menu_Symbolic", "Symbolic Mode");
    			JMenuItem symbolicMode = new JCheckBoxMenuItem(text);
    			symbolicMode.addActionListener(new ActionListener() 
    			{
    				public void actionPerformed(ActionEvent ev) 
    				{
    					// The toggle reads the model's state at click time rather than the check
    					// box, so the model stays the one place that holds the mode.
    					boolean bSymbolicMode = m_modelBase.getSymbolicMode();
    					bSymbolicMode = !bSymbolicMode;
    					m_modelBase.menuSetSymbolicMode(bSymbolicMode);
    				}
    			});
    			boolean bSymbolicMode = m_modelBase.getSymbolicMode();
    			symbolicMode.setSelected(bSymbolicMode);
    			
    			pop.add(symbolicMode);
    			pop.add(new JSeparator());
    		}
    		
            // Go To is added for every model kind; the trace-only entries follow it.
            pop.add(new CallGoToDialog());
            
            // For trace tables this adds the Go To submenu, the Source Line item, the time format
            // submenu (if supported) and Clear Trace File, in that order.
            if(kind == TableModelKind.eModelKind.eCTrace)
            {
            	addTraceGoToMenu(pop);
            	addTraceTimeFormat(pop);
            	pop.add(new ClearTraceFile());
            }
            // call search dialog
            pop.add(new CallFindDialog());
            pop.add(new JSeparator());
            pop.add(new CallOutputToFileDialog());
            pop.add(new CallPrintTable());
    		pop.add(new PackAllColumns());
    		pop.add(new ReLoad());
        	
    		// The menu is built even when no table exists but is shown only against a non-null
    		// table.
    		JXTable table = m_modelBase.getJXTable();
    		if(table instanceof JXTable)
    		{
    			pop.show(table, e.getX(), e.getY());
    		}
    	}
    }
	}
    
    private class Close extends AbstractAction {
        public Close() {
          super(BundleMessages.getBundleMessage("Context_Menu_Close", "Close"));
        } 
        
		@Override
		public void actionPerformed(ActionEvent e) {
			
		}    
      }
    
	/**
	 * Sets the model's PIC32 view address mode; the instanceof test only guards against a null
	 * model.
	 */
	public void selectViewAddressMode(TModelBase.ePIC32ViewAddressMode viewMode) {
		if(m_modelBase instanceof TModelBase)
		{
			TModelBase model = m_modelBase;           
			model.setViewAddressMode(viewMode);
		}
	}

	/**
	 * Always returns true. Adds the Virtual and Physical check items plus a separator only for 32
	 * family models whose kind is outside the four excluded kinds.
	 */
	public boolean addAddressMode(JPopupMenu pop, TableModelKind.eModelKind kind)
	{
		if(m_modelBase.is32Family())
		{
			// no virtual/physical selection for the CPU register, trace,
			// peripheral and config bits views
			if((kind != TableModelKind.eModelKind.eCCPUReg) && 
					(kind != TableModelKind.eModelKind.eCTrace) &&
					(kind != TableModelKind.eModelKind.eCPeriph) &&
					(kind != TableModelKind.eModelKind.eCCfgBits))
			{
				String text = BundleMessages.getBundleMessage("Context_Menu_Virtual", "Virtual Address");
				JMenuItem viewVirtual = new JCheckBoxMenuItem(text);
				// The two items are not in a button group; Swing toggles only the clicked item,
				// and the next rebuild shows the mode the model then reports.
				viewVirtual.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) 
					{
						selectViewAddressMode(TModelBase.ePIC32ViewAddressMode.Virtual);
					}
				});
				
				text = BundleMessages.getBundleMessage("Context_Menu_Physical", "Physical Address");
				JMenuItem viewPhysical = new JCheckBoxMenuItem(text);
				viewPhysical.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) 
					{
						selectViewAddressMode(TModelBase.ePIC32ViewAddressMode.Physical);
					}
				});
				
				// check the current selection
				TModelBase.ePIC32ViewAddressMode mode = m_modelBase.getViewAddressMode();
				// Any mode other than Virtual, including null, checks Physical, so exactly one of
				// the two items starts checked.
				if(mode == TModelBase.ePIC32ViewAddressMode.Virtual)
				{
					viewVirtual.setSelected(true);
				}
				else
				{
					viewPhysical.setSelected(true);
				}
				
				pop.add(viewVirtual);
				pop.add(viewPhysical);
				pop.add(new JSeparator());
			}
		}
	
		return(true);
	}

    /**
     * Does nothing unless the model is a TModelTraceBase, since only that type has a trace time
     * format.
     */
    private void selectTimeDisplayFormat(TModelTraceBase.TimeDisplayFormat timeFmt)
    {
    	if(m_modelBase instanceof TModelTraceBase)
    	{
    		TModelTraceBase model = (TModelTraceBase)m_modelBase;           
    		model.setTraceTimeFormat(timeFmt);
    	}
    }
     
    /**
     * Always returns true. Adds a Display Time submenu with four format choices, or nothing when
     * the model is not a trace model or reports no time format support.
     */
    private boolean addTraceTimeFormat(JPopupMenu pop) {
		
    	if(m_modelBase instanceof TModelTraceBase)
    	{
    		final TModelTraceBase model = (TModelTraceBase)m_modelBase;
    		boolean supports = model.getTraceSupportsTimeFormat();
    		// Returning here leaves the popup unchanged, so the submenu is absent rather than
    		// disabled.
    		if(supports == false)
    		{
    			return(true);
    		}
    		
    		String text = BundleMessages.getBundleMessage("Context_Menu_Time_DisplayTime", "Display Time");
    		JMenu sub = new JMenu(text);
    		
    		text = BundleMessages.getBundleMessage("Context_Menu_Time_CycleCount", "As Hex Cycle Count");
    		JMenuItem cycleCount = new JCheckBoxMenuItem(text);
    		cycleCount.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent ev) 
    			{
    				selectTimeDisplayFormat(TModelTraceBase.TimeDisplayFormat.CYCLECOUNT);
    			}
    		});
    		
    		text = BundleMessages.getBundleMessage("Context_Menu_Time_CycleCountDec", "As Decimal Cycle Count");
    		JMenuItem cycleCountDec = new JCheckBoxMenuItem(text);
    		cycleCountDec.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent ev) 
    			{
    				selectTimeDisplayFormat(TModelTraceBase.TimeDisplayFormat.DEC_CYCLECOUNT);
    			}
    		});

    		text = BundleMessages.getBundleMessage("Context_Menu_Time_AbsTimeDec", "In Seconds Elapsed");

    		JMenuItem absTimeDec = new JCheckBoxMenuItem(text);
    		absTimeDec.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent ev) 
    			{
    				selectTimeDisplayFormat(TModelTraceBase.TimeDisplayFormat.ABS_TIME);
    			}
    		});
            text = BundleMessages.getBundleMessage("Context_Menu_Time_AbsTimeEng", "In Engineering Format");

    		
    		JMenuItem absTime = new JCheckBoxMenuItem(text);
    		absTime.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent ev) 
    			{
    				selectTimeDisplayFormat(TModelTraceBase.TimeDisplayFormat.ABS_TIME_ENG);
    			}
    		});

    		// setup for selection
    		TModelTraceBase.TimeDisplayFormat timeFmt = model.getTraceTimeFormat();
    		// A format matching none of the four, or null, leaves every item unchecked.
    		if(timeFmt == TModelTraceBase.TimeDisplayFormat.CYCLECOUNT)
    		{
    			cycleCount.setSelected(true);
    		}
    		else
    		if(timeFmt == TModelTraceBase.TimeDisplayFormat.DEC_CYCLECOUNT)
    		{
    			cycleCountDec.setSelected(true);
    		}
    		else
    		if(timeFmt == TModelTraceBase.TimeDisplayFormat.ABS_TIME)
    		{
    			absTimeDec.setSelected(true);
    		}
    		else
    		if(timeFmt == TModelTraceBase.TimeDisplayFormat.ABS_TIME_ENG)
    		{
    			absTime.setSelected(true);
    		}
    		
    		// Submenu order follows the checks above: hex cycle count, decimal cycle count,
    		// seconds elapsed, engineering format.
    		sub.add(cycleCount);
    		sub.add(cycleCountDec);
    		sub.add(absTimeDec);
    		sub.add(absTime);
    		
    		pop.add(sub);
    	}
    	
    	return(true);
    }
    /**
     * Always returns true. For a trace model it adds a Go To submenu with Trigger, Top, Bottom and
     * Trace Line, then a separate Source Line item on the popup itself.
     */
    private boolean addTraceGoToMenu(JPopupMenu pop) {
		
    	if(m_modelBase instanceof TModelTraceBase)
    	{
    		final TModelTraceBase model = (TModelTraceBase)m_modelBase;
    		int rowCount = m_modelBase.getRowCount();
    		// For an empty trace, rowCount 0 gives false, and all four submenu items and Source
    		// Line are disabled.
    		boolean bEnable = (rowCount > 0);
           
            String text = BundleMessages.getBundleMessage("Context_Menu_Trace_GOTO", "Go To");
            JMenu sub = new JMenu(text);
            
            text = BundleMessages.getBundleMessage("Context_Menu_Trace_GOTO_Trigger", "Trigger");
            JMenuItem traceTrigger = new JMenuItem(text);
            traceTrigger.setEnabled(bEnable);
            traceTrigger.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) 
                {
        
                	model.GoToTraceValue(TModelTraceBase.TraceGoToValues.TRIGGER);
                }
                });
            
            text = BundleMessages.getBundleMessage("Context_Menu_Trace_GOTO_Top", "Top");
            JMenuItem traceTop = new JMenuItem(text);
            traceTop.setEnabled(bEnable);
            traceTop.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) 
                {
        
                	model.GoToTraceValue(TModelTraceBase.TraceGoToValues.TOP);
                }
                });
            
            text = BundleMessages.getBundleMessage("Context_Menu_Trace_GOTO_Bottom", "Bottom");
            JMenuItem traceBottom = new JMenuItem(text);
            traceBottom.setEnabled(bEnable);
            traceBottom.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) 
                {
        
                	model.GoToTraceValue(TModelTraceBase.TraceGoToValues.BOTTOM);
                }
                });

            text = BundleMessages.getBundleMessage("Context_Menu_Trace_GOTO_TraceLine", "Trace Line");
            JMenuItem traceLine = new JMenuItem(text);
            traceLine.setEnabled(bEnable);
            traceLine.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) 
                {
        
                	// Trace Line reuses the general Go To dialog rather than a trace-specific
                	// call.
                	if(m_modelBase instanceof TModelBase)
                	{
                		m_modelBase.ShowGoToDlg();
                	}
                }
                });

            
            sub.add(traceTrigger);
            sub.add(traceTop);
            sub.add(traceBottom);
            sub.add(traceLine);
            pop.add(sub);
            
            text = BundleMessages.getBundleMessage("Context_Menu_Trace_GOTO_SourceLine", "Source Line");
            JMenuItem traceSource = new JMenuItem(text);
            // Starts disabled and is enabled only when the trace has rows and the model reports a
            // source line is available; the availability check is skipped for an empty trace.
            traceSource.setEnabled(false);
            if(bEnable)
            {
            	// update source line menu
            	boolean bEnableSourceLine = model.menuGetSourceLineAvailable();
            	if(bEnableSourceLine)
            	{
            		traceSource.setEnabled(true);
            	}
            }
            traceSource.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) 
                {
        
                	model.GoToSourceLine(false);
                }
                });
            pop.add(traceSource);
    	}
    	
    	return(true);
    }

    
    /**
     * Passes the action's inherited enabled flag to the model as the new symbolic mode, and only
     * when the model is a TModelProgBase.
     */
    private class SymbolicMode extends AbstractAction {
        public SymbolicMode() {
          super(BundleMessages.getBundleMessage("Context_Menu_Symbolic", "Symbolic Mode"));
        } 
        
		@Override
		public void actionPerformed(ActionEvent e) 
		{
	    	if(m_modelBase instanceof TModelProgBase	)
	    	{
	    		TModelProgBase prog = (TModelProgBase)m_modelBase;
	    		prog.menuSetSymbolicMode(enabled);
	    	}
		}      
      }

    /**
     * Forwards to the model's column adjustment so column widths are recomputed.
     */
    private class PackAllColumns extends AbstractAction {
        public PackAllColumns() {
          super(BundleMessages.getBundleMessage("Context_Menu_AdjustTableColumns", "Adjust Table Columns"));
        } 
        
		@Override
		public void actionPerformed(ActionEvent e) {
	    	if(m_modelBase instanceof TModelBase	)
	    	{
	    		m_modelBase.adjustColumnsMenu();
	    	}
			
		}      
      }
    
    /**
     * Clears cell colours and refreshes the table through the model.
     */
    private class Refresh extends AbstractAction {
        public Refresh() {
          super(BundleMessages.getBundleMessage("Context_Menu_Refresh", "Refresh"));
        } 
        
		@Override
		public void actionPerformed(ActionEvent e) {
	    	if(m_modelBase instanceof TModelBase	)
	    	{
	    		m_modelBase.refreshTableClearColors();
	    	}
			
		}      
      }
    
    /**
     * Makes the same model call as Refresh, refreshTableClearColors, under the Reload View label.
     */
    private class ReLoad extends AbstractAction {
        public ReLoad() {
          super(BundleMessages.getBundleMessage("Context_Menu_ReLoad", "Reload View"));
        } 
        
		@Override
		public void actionPerformed(ActionEvent e) {
	    	if(m_modelBase instanceof TModelBase	)
	    	{
	    		m_modelBase.refreshTableClearColors();
	    	}
			
		}      
      }
    
    /**
     * Available only in the trace menu; the instanceof test skips the call for any other model
     * type.
     */
    private class ClearTraceFile extends AbstractAction {
        public ClearTraceFile() {
          super(BundleMessages.getBundleMessage("Context_Menu_TraceClearFile", "Clear Trace File"));
        } 
        
		@Override
		public void actionPerformed(ActionEvent e) {
	    	if(m_modelBase instanceof TModelTraceBase	)
	    	{
	    		TModelTraceBase model = (TModelTraceBase)m_modelBase;
	    		
	    		model.ClearTraceFile();
	    	}
			
		}      
      }
    
    /**
     * Opens the fill dialog through ShowFillMemoryDlg without checking the model type first.
     */
    private class CallFillDialog extends AbstractAction {
        public CallFillDialog() {
          super(BundleMessages.getBundleMessage("Context_Menu_Fill", "Fill Memory ..."));
        } 
        
		@Override
		public void actionPerformed(ActionEvent e) {
			ShowFillMemoryDlg();
		}
      }
    
    private class CallFindDialog extends AbstractAction {
        public CallFindDialog() {
          super(BundleMessages.getBundleMessage("Context_Menu_Find", "Find ..."));
        } 
        
		@Override
		public void actionPerformed(ActionEvent e) {
	    	if(m_modelBase instanceof TModelBase	)
	    	{
	    		m_modelBase.ShowFindDlg();
	    	}
		}      
      }
    
    private class CallOutputToFileDialog extends AbstractAction {
        public CallOutputToFileDialog() {
          super(BundleMessages.getBundleMessage("Context_Menu_OTF", "Output To File ..."));
        } 
        
		@Override
		public void actionPerformed(ActionEvent e) {
	    	if(m_modelBase instanceof TModelBase	)
	    	{
	    		m_modelBase.callOutputToFile();
	    	}
		}      
      }
    
    /**
     * Forwards to the model's table import call.
     */
    private class CallImportTableFile extends AbstractAction {
        public CallImportTableFile() {
          super(BundleMessages.getBundleMessage("Context_Menu_Import", "Import Table ..."));
        } 
        
		@Override
		public void actionPerformed(ActionEvent e) {
	    	if(m_modelBase instanceof TModelBase	)
	    	{
	    		m_modelBase.callImportTableFile();
	    	}
		}      
      }
    
    /**
     * Forwards to the model's table export call.
     */
    private class CallExportTableFile extends AbstractAction {
        public CallExportTableFile() {
          super(BundleMessages.getBundleMessage("Context_Menu_Export", "Export Table ..."));
        } 
        
		@Override
		public void actionPerformed(ActionEvent e) {
	    	if(m_modelBase instanceof TModelBase	)
	    	{
	    		m_modelBase.callExportTableFile();
	    	}
		}      
      }
    
    /**
     * Opens the model's Go To dialog; the same call backs the trace Trace Line item.
     */
    private class CallGoToDialog extends AbstractAction {
        public CallGoToDialog() {
          super(BundleMessages.getBundleMessage("Context_Menu_GoTo", "Go To ..."));
        } 
        
		@Override
		public void actionPerformed(ActionEvent e) {
	    	if(m_modelBase instanceof TModelBase	)
	    	{
	    		m_modelBase.ShowGoToDlg();
	    	}
		}      
      }
    
    /**
     * Forwards to the model's print call.
     */
    private class CallPrintTable extends AbstractAction {
        public CallPrintTable() {
          super(BundleMessages.getBundleMessage("Context_Menu_Print", "Print ..."));
        } 
        
		@Override
		public void actionPerformed(ActionEvent e) {
	    	if(m_modelBase instanceof TModelBase	)
	    	{
	    		m_modelBase.callPrintTable();
	    	}
		}      
      }	

	/**
	 * Opens a modal Fill Memory dialog built around the model and its current cell position.
	 * Control returns only after the dialog is hidden by OK or Cancel.
	 */
	public void ShowFillMemoryDlg() 
	{
		// One-element arrays let the button listener, created before the descriptor and dialog
		// exist, reach them once they are stored.
		final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
		final Dialog[] dialogPtr = new Dialog[1];
		
		TCellPos m_CurrentPos = m_modelBase.getCurrentPosition();
		DlgFillPanel dlg = new DlgFillPanel(m_modelBase, m_CurrentPos);
		JComponent c = (JComponent) dlg;

		ActionListener buttonsActionListener =
				new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// getValue holds the button just pressed; OK and Cancel both just hide the
						// dialog, so any fill work must happen inside DlgFillPanel.
						if(descriptorPtr[0].getValue() == DialogDescriptor.OK_OPTION){
							dialogPtr[0].setVisible(false);
						} else if(descriptorPtr[0].getValue() == DialogDescriptor.CANCEL_OPTION){
							dialogPtr[0].setVisible(false);
						}
					}
				};
		DialogDescriptor descriptor = new DialogDescriptor(c, BundleMessages.getBundleMessage("Dialog_Title_Fill", "Fill Memory"), true,
				DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.OK_OPTION,
				DialogDescriptor.BOTTOM_ALIGN, null, buttonsActionListener);
		// An empty closing-options array stops buttons from closing the dialog by themselves,
		// leaving hiding to the listener above.
		descriptor.setClosingOptions(new Object[0]);

		Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
		d.pack();
		// Both references are stored before setVisible, which blocks for this modal dialog, so the
		// listener finds them set when a button is pressed.
		descriptorPtr[0] = descriptor;
		dialogPtr[0] = d;
		// And show the content of the dialog
		d.setVisible(true);
		
	}
	        
      
}
