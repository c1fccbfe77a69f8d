/*
 * Builds and shows a right-click menu for one memory-view table, rebuilding its items each time
 * the popup is triggered. The constructor attaches a PopupListener to the model's JXTable, and
 * showPopup clears the reused JPopupMenu, then adds items chosen by the model's table kind, base
 * kind, device-family flags and two user parameters before showing it at the mouse point. Most
 * items are AbstractAction inner classes or check boxes whose listeners call back into the one
 * shared model. showPopup refreshes the cached family flags before calling addHexWidthFormat,
 * which reads them, so that order must be kept.
 */
package com.microchip.mplab.ipe.debugger.ui;

import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.models.TModelConfigBits;
import com.microchip.mplab.nbide.displays.models.TModelHWStack;
import com.microchip.mplab.nbide.displays.models.TModelHex;
import com.microchip.mplab.nbide.displays.models.TModelProgBase;
import com.microchip.mplab.nbide.displays.models.TModelProgMemory;
import com.microchip.mplab.nbide.displays.models.TableModelKind;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;
import com.microchip.mplab.ipelib.common.SharedData;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import org.jdesktop.swingx.JXTable;
import org.openide.awt.MouseUtils;
import org.openide.util.Utilities;

/**
 * Builds the popup/context menu for a memory view table.
 *
 */
public class ChipMemoryViewPopup {


	/**
	 * Single menu instance reused for every popup; its items are discarded and rebuilt on each
	 * trigger.
	 */
	private JPopupMenu pop;
	private PopupListener listener;
	private CloseListener closeL;

	private TModelBase m_modelBase;
	/**
	 * Family flags cached from the model at the start of each popup build and read later by
	 * addHexWidthFormat.
	 */
	private boolean m_b16bit;
	private boolean m_bPIC32;
	private boolean m_bARM32;
	/**
	 * Package-visible switches, true by default; USE_HEX_WIDTH gates the hex width submenu and
	 * USE_MEM_PAGE gates the memory page items in showPopup.
	 */
	boolean USE_HEX_WIDTH = true;
	boolean USE_VIRT_PHYS = true;
	boolean USE_MEM_PAGE = true;


	/**
	 * Allocate the popup menu and register its mouse listener with the table.
	 * There is only one listener per table; the menu items are rebuilt each
	 * time the popup is shown.
	 * 
	 */
	 public ChipMemoryViewPopup(TModelBase modelBase) {

		m_modelBase = modelBase;
		m_modelBase.getTableModelKind();
		// create the popup menu
		pop = new JPopupMenu();
		// A heavyweight popup window can appear above heavyweight AWT components that would
		// otherwise paint over a lightweight popup.
		pop.setLightWeightPopupEnabled(false);
		// If a class needed here cannot be linked, the NoClassDefFoundError is caught, so
		// construction still completes with a menu but possibly without the mouse listener
		// registered.
		try {
			//make a pop listener
			listener = new PopupListener();
			//add a listener to the table
			JXTable table = m_modelBase.getJXTable();
			// instanceof is false for null, so no listener is attached when the model has no
			// table.
			if(table instanceof JXTable)
				table.addMouseListener(listener);

			closeL = new CloseListener();
		} catch (NoClassDefFoundError e) {
			e.fillInStackTrace();
		}
	}

	private class CloseListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String prop = evt.getPropertyName();
			if("close".equals(prop)) {
			}
		}

	}

	/**
	 * The NetBeans adapter hands mouse events to showPopup; the isPopupTrigger check below still
	 * filters them, since the trigger arrives on press on some platforms and on release on others.
	 */
	private class PopupListener extends MouseUtils.PopupMouseAdapter {

		protected void showPopup(MouseEvent e) {
			if (e == null) 
				{return;}

			if (!e.isPopupTrigger()) 
				{return;}

			if(m_modelBase instanceof TModelBase) {
				// Recreates the menu if the field has become null.
				if( !(pop instanceof JPopupMenu) )
					pop = new JPopupMenu();
				// Clearing first keeps items from piling up across repeated right-clicks.
				pop.removeAll();
				TableModelKind.eModelKind kind = m_modelBase.getTableModelKind();
				TableModelKind.eModelKind baseKind = m_modelBase.getTableModelBaseKind();
				// Refreshed on every popup so the hex width submenu and the program-view items
				// match the model's current device family.
				m_b16bit = m_modelBase.is16Family();
				m_bPIC32 = m_modelBase.isPIC32Family();
				m_bARM32 = m_modelBase.isARM32Family();
				

				if(USE_MEM_PAGE && m_modelBase.hasMemoryPages()) {
					m_modelBase.menuAddMemoryPages(pop, kind);
				}

				//Option for center scrollbar mode on ARM32 external SQI code
				if(m_bARM32 && kind == TableModelKind.eModelKind.eCExternalSQICode) 
				{
					String text = BundleMessages.getBundleMessage("Context_Menu_Centered_Scrollbar", "Centered Scrollbar Mode.");
					JMenuItem centerScrollbarMode = new JCheckBoxMenuItem(text);
					// The listener reads the model's current mode at click time and inverts it
					// rather than reading the check box, so the model stays the source of truth.
					centerScrollbarMode.addActionListener(new ActionListener() 
					{
						@Override
						public void actionPerformed(ActionEvent ev) 
						{

							boolean bCenterScrollbarMode = m_modelBase.getCenterScrollbarMode();
							bCenterScrollbarMode = !bCenterScrollbarMode;
							m_modelBase.menuSetCenterScrollbarMode(bCenterScrollbarMode);
						}
					});
					// The tick only reflects the mode at the moment the menu was built.
					boolean bCenterScrollbarMode = m_modelBase.getCenterScrollbarMode();
					centerScrollbarMode.setSelected(bCenterScrollbarMode);
					pop.add(centerScrollbarMode);
				}
				

				if(USE_HEX_WIDTH) {
					addHexWidthFormat( pop, kind, e);
				}
				if(kind == TableModelKind.eModelKind.eCProgPSVMix || baseKind == TableModelKind.eModelKind.eCProgSym) {
					m_modelBase.menuReleaseImageEditingAllowed();
					pop.add(new JSeparator());
				}


				// add the symbolic call // the extra items for the program table

				if(m_modelBase instanceof TModelProgBase) {
					String text = BundleMessages.getBundleMessage("Context_Menu_Symbolic","Symbolic Mode");
					JMenuItem symbolicMode = new JCheckBoxMenuItem(text);
					symbolicMode.addActionListener(new ActionListener() 
					{
						@Override
						public void actionPerformed(ActionEvent ev)
						{
							boolean bSymbolicMode = m_modelBase.getSymbolicMode();
							bSymbolicMode = !bSymbolicMode;
							m_modelBase.menuSetSymbolicMode(bSymbolicMode);
						}
					});
					boolean bSymbolicMode = m_modelBase.getSymbolicMode();
					symbolicMode.setSelected(bSymbolicMode);
					pop.add(symbolicMode);

					if (m_b16bit){
						text = BundleMessages.getBundleMessage("Context_Menu_VerboseLabels","Verbose Labels");
						JMenuItem verboseLabels = new JCheckBoxMenuItem(text);
						verboseLabels.addActionListener(new ActionListener() 
						{
							@Override
							public void actionPerformed(ActionEvent ev)
							{
								boolean bVerboseLabels = m_modelBase.getVerboseLabels();
								bVerboseLabels = !bVerboseLabels;
								m_modelBase.menuSetVerboseLabels(bVerboseLabels);
							}
						});
						boolean bVerboseLabels = m_modelBase.getVerboseLabels();
						verboseLabels.setSelected(bVerboseLabels);
						pop.add(verboseLabels);
					}
					// Auto Decode appears for non-ARM32 program memory models or for any PIC32
					// model; an ARM32 TModelProgMemory that is not PIC32 gets no Auto Decode item.
					if( ((m_bARM32!= true) && m_modelBase instanceof TModelProgMemory) || m_bPIC32){
						
							text = BundleMessages.getBundleMessage("Context_Menu_Auto_Decode","Auto Decode 16 bit");
							JMenuItem AutoDecode = new JCheckBoxMenuItem(text);
							AutoDecode.addActionListener(new ActionListener() 
							{
								@Override
								public void actionPerformed(ActionEvent ev)
								{
									boolean bPIC32Decode16 = m_modelBase.getPIC32Decode16();
									bPIC32Decode16 = !bPIC32Decode16;
									m_modelBase.menuSetPIC32Decode16(bPIC32Decode16);
								}
							});
							boolean bPIC32Decode16 = m_modelBase.getPIC32Decode16();
							AutoDecode.setSelected(bPIC32Decode16);
							pop.add(AutoDecode);
					}
					pop.add(new JSeparator());
				}


				// Fill and Go To are left out for configuration, fuse, stack, ID, register,
				// peripheral and trace views.
				if( kind != TableModelKind.eModelKind.eCCfgBits &&
					kind != TableModelKind.eModelKind.eCOTPFuses &&
					kind != TableModelKind.eModelKind.eCHWStack &&
					kind != TableModelKind.eModelKind.eCUserID &&
					kind != TableModelKind.eModelKind.eCSFR &&
					kind != TableModelKind.eModelKind.eCPeriphSFR &&
					kind != TableModelKind.eModelKind.eCPeriphPeriph &&
					kind != TableModelKind.eModelKind.eCPeriph &&
					kind != TableModelKind.eModelKind.eCCPUReg &&
					kind != TableModelKind.eModelKind.eCDeviceID &&
					kind != TableModelKind.eModelKind.eCTrace
					) {

					// add the fill call, enabled in advanced mode or when memory editing is allowed
					boolean editingAllowed = Boolean.parseBoolean(SharedData.getSingletonObject().getUserParameters().get("Memory Filler and Editor", "false"));
					boolean advMode = Boolean.parseBoolean(SharedData.getSingletonObject().getUserParameters().get("advMode", "false"));
					boolean endResult = false;
					if(advMode == true){
						endResult = true;
					}else if(advMode == false && editingAllowed == true){
						endResult = true;
					}else{
						endResult = false;
					}
						
					// JPopupMenu.add(Action) returns the created JMenuItem, which lets the item be
					// enabled or disabled after it is added.
					JMenuItem FillDlg = pop.add(new CallFillDialog());

					if(endResult == true){
						FillDlg.setEnabled(true);
					}else{
						FillDlg.setEnabled(false);
					}
					
					pop.add(new CallGoToDialog());
				}

				// go to source line for program views and the hardware stack
				if((m_modelBase instanceof TModelProgBase)  ||  (kind == TableModelKind.eModelKind.eCHWStack)
					)
				{
					addGoToSourceMenu(pop, e);
				}
				// add the find call
				if( kind != TableModelKind.eModelKind.eCCfgBits &&
					kind != TableModelKind.eModelKind.eCOTPFuses &&
					kind != TableModelKind.eModelKind.eCUserID &&
					kind != TableModelKind.eModelKind.eCHWStack ) 
				{
					pop.add(new CallFindDialog());
				}
				pop.add(new JSeparator());

				// add the config bits source generation support
				if(kind == TableModelKind.eModelKind.eCCfgBits || 
					(kind == TableModelKind.eModelKind.eCOTPFuses && m_modelBase instanceof TModelConfigBits)) 
				{
					// Both source generation items share the single enabled state from
					// isGenerateSourceSupported.
					boolean bEnable = false;
					TModelConfigBits cfgBits =(TModelConfigBits) m_modelBase;
					bEnable = cfgBits.isGenerateSourceSupported();

					JMenuItem mi = pop.add(new MenuConfigBitsSourceGenToOutput());
					mi.setEnabled(bEnable);
					mi = pop.add(new MenuConfigBitsSourceGenToEditor());
					mi.setEnabled(bEnable);
				}
				pop.add(new JSeparator());

				// add the reset to defaults call
				if(m_modelBase instanceof TModelConfigBits) 
				{
					// This action works out its enabled state once, in its constructor, from
					// menuReleaseImageEditingAllowed.
					pop.add(new MenuConfigBitsResetToDefaults());
				}




				// add the multi-line rows toggle for the config bits
				int OS = Utilities.getOperatingSystem();

				// The check box and its separator are only added when the model is a
				// TModelConfigBits, so a matching kind with any other model gets no multi-line
				// item.
				if((kind == TableModelKind.eModelKind.eCCfgBits) ||
					(kind == TableModelKind.eModelKind.eCOTPFuses && OS != 16))
				{
					String text = BundleMessages.getBundleMessage("Context_Menu_MultiLine","Enable MultiLine Rows");
					JMenuItem multiLine = new JCheckBoxMenuItem(text);
					// Toggles by inverting the model's current multi-line flag at click time.
					multiLine.addActionListener(new ActionListener() 
					{
						@Override
						public void actionPerformed(ActionEvent ev)
						{
							if (m_modelBase instanceof TModelConfigBits) 
							{
								TModelConfigBits cfgBits =(TModelConfigBits)m_modelBase;
								boolean bMultiLineEnabled = cfgBits.getMultiLineEnabled();
								bMultiLineEnabled = !bMultiLineEnabled;
								cfgBits.setMultiLineEnabled(bMultiLineEnabled);
							}
						}
					});
					if (m_modelBase instanceof TModelConfigBits) {
						TModelConfigBits cfgBits =(TModelConfigBits)m_modelBase;
						boolean m_bMultiLineEnabled = cfgBits.getMultiLineEnabled();
						multiLine.setSelected(m_bMultiLineEnabled);
						pop.add(multiLine);
						pop.add(new JSeparator());
					}
				}


				// add the output to file call
				pop.add(new CallOutputToFileDialog());

				// add call to Import
				if( kind != TableModelKind.eModelKind.eCUserID ) 
				{
					// Import and Export are only added when the table kind reports itself as a hex
					// kind, and never for user ID views.
					if( m_modelBase.getTableKind().isModelKindHex()) {
						pop.add(new CallImportTableFile());
						pop.add(new CallExportTableFile());
					}
					pop.add(new CallPrintTable());

					pop.add(new PackAllColumns());
				}

				// Shows the menu at the click point, in the table's own coordinates.
				JXTable table = m_modelBase.getJXTable();

				if(table instanceof JXTable) { 
					pop.show(table, e.getX(), e.getY());
				}
			}
			return;
		}

	}/// end of PopupListener class

	// close action, currently does nothing
	private class Close extends AbstractAction  {
		public Close() {
			super(BundleMessages.getBundleMessage("Context_Menu_Close","Close"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {

		}
	}

	public void selectViewAddressMode(TModelBase.ePIC32ViewAddressMode viewMode) {
		if(m_modelBase instanceof TModelBase) {
			m_modelBase.setViewAddressMode(viewMode);
		}
	}

	// add a menu command to call the 'goto source line' from traced execution
	private boolean addGoToSourceMenu(JPopupMenu pop, MouseEvent e)
	{
		String text = BundleMessages.getBundleMessage("Context_Menu_Trace_GOTO_SourceLine","Source Line");
		JMenuItem traceSource = new JMenuItem(text);
		traceSource.setEnabled(false); // default

		int rowCount = m_modelBase.getRowCount();
		boolean bEnable = (rowCount > 0) ? true : false ;
		TCellPos pos = new TCellPos();
		JXTable target = (JXTable)e.getSource();
		if(target instanceof JXTable) {
			{
				// getMousePosition(false) gives null when the pointer is not over the table, and
				// then pos keeps its freshly constructed values.
				Point pt = target.getMousePosition(false);
				if(pt instanceof Point) {
					// rowAtPoint and columnAtPoint return -1 when the point lies outside any row
					// or column.
					pos.row = target.rowAtPoint(pt);
					pos.col = target.columnAtPoint(pt);
				}

			}
		}

		if(bEnable) {// true if the table has rows
			if(m_modelBase.menuGetSourceLineAvailable(pos)) {
				traceSource.setEnabled(true);
			}
		}

		traceSource.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent ev)
			{
				if(m_modelBase instanceof TModelBase) {
					// Moves the model's current position to the captured cell before asking it to
					// jump to the source line.
					m_modelBase.setCurrentPosition(pos);
					m_modelBase.GoToSourceLine(false, pos);
				}
			}
		});
		pop.add(traceSource);
		return true;
	}

	/**
	 * return the size in bytes of the hex width
	 * @return the number of bytes
	 */
	public int getHexWidth() {
		// Models that are not TModelHex report a width of 1, so the One byte item is ticked for
		// them.
		int width = 1;
		if(m_modelBase instanceof TModelBase ) {
			if( m_modelBase instanceof TModelHex) {
				TModelHex model = ((TModelHex)m_modelBase);
				width = model.getHexDisplayWidth();
			}
		}
		return width;
	}

	/**
	 * Set the width of the hex display 
	 * @param nWidth
	 * @param pos
	 */
	public void selectHexWidth(int nWidth, TCellPos pos) {
		// Does nothing for models that are not TModelHex; pos tells the hex model which cell the
		// right-click came from.
		if(m_modelBase instanceof TModelBase ) {
			if( m_modelBase instanceof TModelHex) {
				TModelHex model = ((TModelHex)m_modelBase);
				model.updateHexDisplayWidth(nWidth, pos);
			}
		}
	}


	// add a submenu to choose the hex display width
	public boolean addHexWidthFormat(JPopupMenu pop, TableModelKind.eModelKind kind, MouseEvent e)
	{
		// True only for a 16-bit family program hex view, which gets a three-byte option in place
		// of the two-byte one.
		boolean b16bitProg = m_b16bit && kind == TableModelKind.eModelKind.eCProgHex;
		// allow for the display of hex width for the hex style tables only
		if( kind == TableModelKind.eModelKind.eCFileHex ||
			kind == TableModelKind.eModelKind.eCEEPROM ||
			kind == TableModelKind.eModelKind.eCFlashData ||
			kind == TableModelKind.eModelKind.eCDataFlash ||
			kind == TableModelKind.eModelKind.eCProgHex ||
			kind == TableModelKind.eModelKind.eCVNHex )
		{

			String text = BundleMessages.getBundleMessage("Context_Menu_Hex_Width","Hex Display Width");
			JMenu sub = new JMenu(text);
			// Final because the item listeners below capture it; it holds the cell under the
			// pointer when the menu opens.
			final TCellPos pos = new TCellPos();
			JXTable target = (JXTable)e.getSource();
			if(target instanceof JXTable) {
				{
					Point pt = target.getMousePosition(false);
					if(pt instanceof Point) {
						pos.row = target.rowAtPoint(pt);
						pos.col = target.columnAtPoint(pt);
					}
				}
			}


			text = BundleMessages.getBundleMessage("Context_Menu_One_Byte","One byte.");
			JMenuItem oneByte = new JCheckBoxMenuItem(text);
			oneByte.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent ev)
				{
					selectHexWidth(1, pos); 
				}
			});
			JMenuItem twoByte = null;
			// Example: 8-bit data EEPROM gives One and Two; PIC32 or ARM32 hex gives One, Two and
			// Four; 16-bit program hex gives One and Three.
			if(!b16bitProg) {
				text = BundleMessages.getBundleMessage("Context_Menu_Two_Byte","Two byte.");
				twoByte = new JCheckBoxMenuItem(text);
				twoByte.addActionListener(new ActionListener() 
				{
					@Override
					public void actionPerformed(ActionEvent ev)
					{
						selectHexWidth(2, pos); 
					}
				});
			}
			JMenuItem fourByte = null;
			// On 16-bit program hex the label reads three byte, but the item still passes 4 to
			// selectHexWidth.
			if( b16bitProg || m_bPIC32 || m_bARM32 ) {
				if(b16bitProg) {
					text = BundleMessages.getBundleMessage("Context_Menu_Three_Byte","Three byte.");
				} else {
					text = BundleMessages.getBundleMessage("Context_Menu_Four_Byte","Four byte.");
				}
				fourByte = new JCheckBoxMenuItem(text);
				fourByte.addActionListener(new ActionListener() 
				{
					@Override
					public void actionPerformed(ActionEvent ev)
					{
						selectHexWidth(4, pos); 
					}
				});
			}
			// The items are separate check boxes with no button group, so only the one whose width
			// equals the model's current width is ticked.
			int width = getHexWidth();
			sub.add(oneByte);
			if (width==1){
				oneByte.setSelected(true);
			}
			if(twoByte instanceof JMenuItem) {
				sub.add(twoByte);
				if (width==2){
					twoByte.setSelected(true);
				}				
			}
			if(fourByte instanceof JMenuItem && ( b16bitProg || m_bPIC32 || m_bARM32)) {
				sub.add(fourByte);
				if (width==4){
					fourByte.setSelected(true);
				}
			}
			pop.add(sub);
			pop.add(new JSeparator());
		}
		return true;
	}

	private class SymbolicMode extends AbstractAction {
		/**
		 * The label here is the same key and text as the Symbolic Mode check box built in
		 * showPopup.
		 */
		public SymbolicMode() {
			super(BundleMessages.getBundleMessage("Context_Menu_Symbolic","Symbolic Mode"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if(m_modelBase instanceof TModelProgBase) {
				TModelProgBase prog = (TModelProgBase)m_modelBase;
				// Passes the action's own enabled flag inherited from AbstractAction.
				prog.menuSetSymbolicMode(enabled);
			}
		}
	}

	private class SymbolVerbosity extends AbstractAction {
		public SymbolVerbosity() {
			super(BundleMessages.getBundleMessage("Context_Menu_VerboseLabels","Verbose Labels."));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if(m_modelBase instanceof TModelBase) {
				m_modelBase.menuCenterDebugLocation();
			}
		}
	}
	//config bits 
	private class MenuConfigBitsResetToDefaults extends AbstractAction {
		/**
		 * Shown only for TModelConfigBits models; its enabled state is fixed when the menu is
		 * built.
		 */
		public MenuConfigBitsResetToDefaults() {
			super(BundleMessages.getBundleMessage("Context_Menu_ConfigBitsResetDefault","Reset to Defaults."));
			setEnabled( m_modelBase.menuReleaseImageEditingAllowed());

		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if (m_modelBase instanceof TModelConfigBits) {
				TModelConfigBits cfgBits =(TModelConfigBits)m_modelBase;
				// Each config bits action checks the model type again before casting, so on any
				// other model the action does nothing.
				cfgBits.resetToDefaults();
			}
		}
	}
	//config bits 
	private class MenuConfigBitsSourceGenToOutput extends AbstractAction {
		public MenuConfigBitsSourceGenToOutput() {
			super(BundleMessages.getBundleMessage("Context_Menu_ConfigBitsSourceCode","Generate Source Code to Output"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if (m_modelBase instanceof TModelConfigBits) {
				TModelConfigBits cfgBits =(TModelConfigBits)m_modelBase;
				// Passes true; the editor variant below passes false to the same model method.
				cfgBits.generateSourceCode(true);
			}
		}
	}
	//config bits   into the Editor
	private class MenuConfigBitsSourceGenToEditor extends AbstractAction {
		public MenuConfigBitsSourceGenToEditor() {
			super(BundleMessages.getBundleMessage("Context_Menu_ConfigBitsSourceCodeEditor","Insert Source Code in Editor"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if (m_modelBase instanceof TModelConfigBits) {
				TModelConfigBits cfgBits =(TModelConfigBits)m_modelBase;
				cfgBits.generateSourceCode(false);
			}
		}
	}
	//hw stack
	private class PopStack extends AbstractAction {
		public PopStack() {
			super(BundleMessages.getBundleMessage("Context_Menu_PopStack","Pop Stack"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// Both stack actions do nothing unless the model is a TModelHWStack.
			if( m_modelBase instanceof TModelHWStack) {
				TModelHWStack stackModel = (TModelHWStack)m_modelBase;
				stackModel.popStack();
			}
		}
	}
	//hw stack
	private class SetTopStack extends AbstractAction {
		public SetTopStack() {
			super(BundleMessages.getBundleMessage("Context_Menu_SetTopStack","Set Top of Stack"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if( m_modelBase instanceof TModelHWStack) {
				TModelHWStack stackModel = (TModelHWStack)m_modelBase;
				stackModel.setTopStack();
			}
		}
	}

	private class PackAllColumns extends AbstractAction {
		public PackAllColumns() {
			super(BundleMessages.getBundleMessage("Context_Menu_AdjustTableColumns","Adjust Table Columns"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if(m_modelBase instanceof TModelBase) {
				// Asks the model to resize the table's columns.
				m_modelBase.adjustColumns();
			}

		}
	}

	private class Refresh extends AbstractAction {
		public Refresh() {
			super(BundleMessages.getBundleMessage("Context_Menu_Refresh","Refresh"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if (m_modelBase instanceof TModelBase) {
				// Refresh and ReLoad make the same call to the model.
				m_modelBase.refreshTableClearColors();
			}
		}
	}

	private class ReLoad extends AbstractAction {
		public ReLoad() {
			super(BundleMessages.getBundleMessage("Context_Menu_ReLoad","Reload View"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if (m_modelBase instanceof TModelBase) {
				m_modelBase.refreshTableClearColors();
			}
		}
	}

	private class CallFillDialog extends AbstractAction {
		public CallFillDialog() {
			super(BundleMessages.getBundleMessage("Context_Menu_Fill","Fill Memory ..."));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if (m_modelBase instanceof TModelBase) {

				 // Defers the dialog to a later event-queue turn, so it opens after the menu's
				 // action event has finished being handled.
				 EventQueue.invokeLater(new Runnable() 
				 {
				 
                     @Override
                     public void run() 
                     {
                         m_modelBase.ShowFillMemoryDlg(); 
                     }
                 });
			}
		}
	}

	private class CallFindDialog extends AbstractAction {
		public CallFindDialog() {
			super(BundleMessages.getBundleMessage("Context_Menu_Find","Find ..."));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if (m_modelBase instanceof TModelBase) {
				// Opens the dialog directly on the event thread, unlike the Fill action.
				m_modelBase.ShowFindDlg();
			}
		}
	}

	private class CallOutputToFileDialog extends AbstractAction {
		public CallOutputToFileDialog() {
			super(BundleMessages.getBundleMessage("Context_Menu_OTF","Output To File ..."));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if (m_modelBase instanceof TModelBase) {
				// The model carries out the output itself; this action only forwards the request.
				m_modelBase.callOutputToFile();
			}
		}
	}

	private class CallImportTableFile extends AbstractAction {
		public CallImportTableFile() {
			super(BundleMessages.getBundleMessage("Context_Menu_Import","Import Table ..."));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if(m_modelBase instanceof TModelBase) {
				// Import and Export are only reachable from the menu for hex-kind tables.
				m_modelBase.callImportTableFile();
			}
		}
	}
	
	private class CallExportTableFile extends AbstractAction {
		public CallExportTableFile() {
			super(BundleMessages.getBundleMessage("Context_Menu_Export","Export Table ..."));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if(m_modelBase instanceof TModelBase) {
				m_modelBase.callExportTableFile();
			}
		}
	}
	
	// add the command to call the go to dialog process
	private class CallGoToDialog extends AbstractAction {
		public CallGoToDialog() {
			super(BundleMessages.getBundleMessage("Context_Menu_GoTo","Go To ..."));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if (m_modelBase instanceof TModelBase) {
				// The model shows the Go To dialog; the menu only adds this item for the kinds
				// listed in showPopup.
				m_modelBase.ShowGoToDlg();
			}
		}
	}

	// add the command to print the table
	private class CallPrintTable extends AbstractAction {
		public CallPrintTable() {
			super(BundleMessages.getBundleMessage("Context_Menu_Print","Print ..."));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if(m_modelBase instanceof TModelBase) {
				// Added for every kind except user ID views.
				m_modelBase.callPrintTable();
			}
		}
	}

}
