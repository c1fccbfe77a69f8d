/*
 * A Swing panel that shows five deep sleep configuration bits of a SystemModuleModel as checkboxes
 * and combo boxes, and reports user edits to registered listeners as CFG_SET events carrying a
 * (bit name, option name) pair. initializeConfigurationSettings stores the model, fills the combos
 * with option descriptions, selects the model's current values and then greys out dependent
 * controls. Item handlers fire events only while their control has focus, so programmatic
 * selection during loading is not echoed back as an edit. Enablement cascades: dsEnable gates
 * borEnable and dswdtEnable, and both together gate the watchdog labels and combos.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.panels.extra;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemEvent;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemListner;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemPanelInterface;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.event.EventListenerList;

public class MCU16_lpwr_deep_sleep_ctrlv1 extends JPanel implements MCU16SystemPanelInterface{
	/**
	 * Configuration bit names looked up in the model and sent as the first element of each event
	 * pair; getConfigBitList reports them in this order.
	 */
	private static String CFG_BIT_DSWDTPS = "DSWDTPS";
	private static String CFG_BIT_DSWDTOSC = "DSWDTOSC";
	private static String CFG_BIT_DSWDTEN = "DSWDTEN";
	private static String CFG_BIT_DSBOREN = "DSBOREN";
	private static String CFG_BIT_DSSWEN = "DSSWEN";
	
	/**
	 * Option names the checkbox bits are compared against and sent with; the comparison is
	 * case-sensitive, so any other selected option name loads as unchecked.
	 */
	private static String CFG_BIT_SETTING_ON = "ON";
	private static String CFG_BIT_SETTING_OFF = "OFF";

	private SystemModuleModel module;

	/**
	 * Registry of MCU16SystemListner instances that fireSystemEvent notifies.
	 */
	private EventListenerList eventList = null;

	
	/** Creates new form MCU16_lpwr_deep_sleep_ctrlv1 */
	public MCU16_lpwr_deep_sleep_ctrlv1() {
		// Created before initComponents so the registry exists before any item listener can reach
		// fireSystemEvent.
		eventList = new EventListenerList();
	    initComponents();
	}
	
	@Override
	public String getTreeNodeName() {
		return "Deep Sleep";
	}
	    
	//Initialize the configuration bits from the configuration bits model
	@Override
	public void initializeConfigurationSettings(SystemModuleModel module) {
		// Stored first because every method in initConfigurationBits, and the combo handlers, read
		// the model through this field.
		this.module = module;
	    initConfigurationBits();
	}

	
	@Override
	public ArrayList<String> getConfigBitList() {
		// A new list is built on each call, so callers may change it without affecting the panel.
		ArrayList<String> configList = new ArrayList<String>();
		configList.add(CFG_BIT_DSWDTPS);
		configList.add(CFG_BIT_DSWDTOSC);
		configList.add(CFG_BIT_DSWDTEN);
		configList.add(CFG_BIT_DSBOREN);
		configList.add(CFG_BIT_DSSWEN);
		return configList;
	}
	    
	//Initialize set all of the configuration bits in the panel
	private void initConfigurationBits() {
	    // Items are added before selecting because a non-editable JComboBox ignores
	    // setSelectedItem for a value not in its list; checkboxes are set before handleSettings so
	    // enablement reflects the loaded state.
	    addItemsDSWDTPostscaler();
	    addItemsDSWDTReferenceClock();
	    setDSWDTPostscaler();
	    setDSWDTReferenceClock();
	    setDSWDTEnable();
	    setDSEnable();
	    setDSBOREnable();
		handleSettings();
	}
	
    private void addItemsDSWDTPostscaler() {
    	ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_DSWDTPS);
		Option options[] = configBit.getOptionsAsArray();
		// Cleared first so calling initializeConfigurationSettings again does not duplicate
		// entries; adding to an empty combo selects the first item, but the hasFocus check in the
		// handler keeps that from firing an event.
		dswdtPostscaler.removeAllItems();
		
		for (int i = 0; i < options.length; i++) {
			dswdtPostscaler.addItem(options[i].getDescription());
		}
	}
	private void addItemsDSWDTReferenceClock() {
    	ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_DSWDTOSC);
		Option options[] = configBit.getOptionsAsArray();
		dswdtRefClk.removeAllItems();
	    for (int i = 0; i < options.length; i++) {
	    	dswdtRefClk.addItem(options[i].getDescription());
	    }
	}
	
	private void setDSWDTPostscaler() {
		ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_DSWDTPS);
		// The combo holds descriptions, not option names, so the description of the model's
		// selection is what gets selected.
		String selectedOption = configBit.getSelectedOptionDescription();
		dswdtPostscaler.setSelectedItem(selectedOption);
	}
	
	private void setDSWDTReferenceClock() {
		ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_DSWDTOSC);
		String selectedOption = configBit.getSelectedOptionDescription();
		dswdtRefClk.setSelectedItem(selectedOption);
	}
	
	private void setDSWDTEnable() {
		ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_DSWDTEN);
		// Checked only when the selected option name is exactly ON; OFF or any other name leaves
		// it unchecked.
		dswdtEnable.setSelected(configBit.getSelectedOptionName().equals(CFG_BIT_SETTING_ON));
	}
	
	private void setDSEnable() {
		ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_DSSWEN);
		dsEnable.setSelected(configBit.getSelectedOptionName().equals(CFG_BIT_SETTING_ON));
	}

	private void setDSBOREnable() {
		ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_DSBOREN);
		borEnable.setSelected(configBit.getSelectedOptionName().equals(CFG_BIT_SETTING_ON));
	}
	    
	/**
	 * Maps a description chosen in a combo back to its option name, or returns null when nothing
	 * should be sent. Example: options (A, "desc A") and (B, "desc B") with "desc A" selected in
	 * the model: passing "desc B" returns "B", passing "desc A" returns null because it equals the
	 * current selection. A description matching no option also returns null, and with duplicate
	 * descriptions the first match wins.
	 */
	private String getGUIConfigBitOptionSelection(ConfigurationBit configBit, String selectedDiscription) {
		if(selectedDiscription.equals(configBit.getSelectedOptionDescription())) {
			return null;
		} else {
			Option options[] = configBit.getOptionsAsArray();
			for (int i = 0; i < options.length; i++) {
			    if (options[i].getDescription().equals(selectedDiscription)) {
			    	return options[i].getName();
				}
			}			
		}
		return null;
	}	    	
	    

	//Disable any of the sub elements if they should be disabled (i.e. if the parent
	//checkbox isn't checked
	private void handleSettings() {
		// Only enabled states change; checkbox selections and model values stay as they are.
		// Example: dsEnable unchecked and dswdtEnable checked gives false for the first step and
		// false for the second, so all six dependent controls are greyed.
		boolean enabled;
		enabled = dsEnable.isSelected();
			borEnable.setEnabled(enabled);
			dswdtEnable.setEnabled(enabled);
		enabled = dswdtEnable.isSelected() && enabled;
			dswdtLabel2.setEnabled(enabled);
			dswdtLabel1.setEnabled(enabled);
			dswdtRefClk.setEnabled(enabled);
			dswdtPostscaler.setEnabled(enabled);
	}
	    	
	/**
	 * Builds the controls; each item listener just delegates to the matching handler method below.
	 */
	private void initComponents() {
		jPanel1 = new JPanel();
		dswdtLabel2 = new JLabel();
		dswdtPostscaler = new JComboBox<>();
		dswdtLabel1 = new JLabel();
		dswdtRefClk = new JComboBox<>();
		dswdtEnable = new JCheckBox();
		borEnable = new JCheckBox();
		dsEnable = new JCheckBox();

		setBorder(BorderFactory.createTitledBorder("Deep Sleep"));

		jPanel1.setBorder(BorderFactory.createTitledBorder("Watchdog"));

		dswdtLabel2.setFont(new Font("Tahoma", 0, 12)); 
		dswdtLabel2.setText("Timer Postscaler"); 

		dswdtPostscaler.setFont(new Font("Tahoma", 0, 12)); 
		// Combo item listeners run for both the DESELECTED and the SELECTED event of one change;
		// the postscaler handler does not look at the state change type.
		dswdtPostscaler.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				dswdtPostscalerItemStateChanged(evt);
			}
		});

		dswdtLabel1.setFont(new Font("Tahoma", 0, 12)); 
		dswdtLabel1.setText("Reference Clock"); 

		dswdtRefClk.setFont(new Font("Tahoma", 0, 12)); 
		dswdtRefClk.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				dswdtRefClkItemStateChanged(evt);
			}
		});

		dswdtEnable.setFont(new Font("Tahoma", 0, 12)); 
		dswdtEnable.setText("Enable"); 
		dswdtEnable.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				dswdtEnableItemStateChanged(evt);
			}
		});

		// Watchdog sub-panel: its enable checkbox on top, labels indented 21 pixels, and combos
		// 220 pixels wide by default that stretch horizontally; vertically the reference clock row
		// comes before the postscaler row.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(dswdtEnable)
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addGap(21, 21, 21)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(dswdtLabel2)
							.addComponent(dswdtLabel1))
						.addGap(18, 18, 18)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(dswdtPostscaler, 0, 220, Short.MAX_VALUE)
							.addComponent(dswdtRefClk, 0, 220, Short.MAX_VALUE))))
				.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addComponent(dswdtEnable)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(dswdtLabel1)
					.addComponent(dswdtRefClk, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(dswdtLabel2)
					.addComponent(dswdtPostscaler, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		borEnable.setFont(new Font("Tahoma", 0, 12)); 
		borEnable.setText("BOR Enable"); 
		borEnable.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				borEnableItemStateChanged(evt);
			}
		});

		dsEnable.setFont(new Font("Tahoma", 0, 12)); 
		dsEnable.setText("Enable"); 
		dsEnable.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				dsEnableItemStateChanged(evt);
			}
		});

		// Outer layout: dsEnable at the left edge, with borEnable and the watchdog sub-panel
		// stacked below it and indented 21 pixels.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addGap(21, 21, 21)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(borEnable)))
					.addComponent(dsEnable))
		));
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addComponent(dsEnable)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(borEnable)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		));
	} 
	
	/**
	 * handleSettings runs on every state change, programmatic ones included, so enablement also
	 * follows model loading; the event itself is sent only for focused user changes.
	 */
	private void dsEnableItemStateChanged(ItemEvent evt) {
		handleSettings();
		
		// hasFocus separates a user click from setSelected during initialization, which would
		// otherwise send the loaded value back as a new setting.
		if (dsEnable.hasFocus()) {
			if(evt.getStateChange() == ItemEvent.SELECTED) {
				fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair<String, String>(CFG_BIT_DSSWEN, CFG_BIT_SETTING_ON));
			} else {
				fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair<String, String>(CFG_BIT_DSSWEN, CFG_BIT_SETTING_OFF));
			}
		}
	}
	
	private void dswdtEnableItemStateChanged(ItemEvent evt) {
		handleSettings();
		
		if (dswdtEnable.hasFocus()) {
			if(evt.getStateChange() == ItemEvent.SELECTED) {
				fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair<String, String>(CFG_BIT_DSWDTEN, CFG_BIT_SETTING_ON));
			} else {
				fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair<String, String>(CFG_BIT_DSWDTEN, CFG_BIT_SETTING_OFF));
			}
		}
	}
	
	/**
	 * BOR has no dependent controls, so unlike the other two checkboxes no handleSettings call is
	 * needed.
	 */
	private void borEnableItemStateChanged(ItemEvent evt) {
		if (borEnable.hasFocus()) {
			if(evt.getStateChange() == ItemEvent.SELECTED) {
				fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair<String, String>(CFG_BIT_DSBOREN, CFG_BIT_SETTING_ON));
			} else {
				fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair<String, String>(CFG_BIT_DSBOREN, CFG_BIT_SETTING_OFF));
			}
		}
	}
	
	/**
	 * An event is sent only when the chosen description maps to an option name that differs from
	 * the model's current selection.
	 */
	private void dswdtPostscalerItemStateChanged(ItemEvent evt) {
		if (dswdtPostscaler.hasFocus()) {
			String selectedOption = getGUIConfigBitOptionSelection(module.getConfigurationBit(CFG_BIT_DSWDTPS), (String) dswdtPostscaler.getSelectedItem());
			if (selectedOption != null) {
				fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair<String, String>(CFG_BIT_DSWDTPS, selectedOption));
			}
		}
	}
	
	/**
	 * Same rule as the postscaler: a null result from the lookup means no change or no matching
	 * option, and nothing is sent.
	 */
	private void dswdtRefClkItemStateChanged(ItemEvent evt) {
		if (dswdtRefClk.hasFocus()) {
			String selectedOption = getGUIConfigBitOptionSelection(module.getConfigurationBit(CFG_BIT_DSWDTOSC), (String) dswdtRefClk.getSelectedItem());
			if (selectedOption != null) {
				fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair<String, String>(CFG_BIT_DSWDTOSC, selectedOption));
			}
		}
	}

	/**
	 * Listeners are stored under the MCU16SystemListner class key, which is the key
	 * fireSystemEvent reads.
	 */
	@Override
	public void addSystemListner(MCU16SystemListner l) {
		eventList.add(MCU16SystemListner.class, l);
	}
	
	@Override
	public void removeSystemListner(MCU16SystemListner l) {
		eventList.remove(MCU16SystemListner.class, l);
	}
	
	@Override
	public ArrayList<String> getSupportedModuleNames() {
		// The single module name this panel handles.
		ArrayList<String> nameList = new ArrayList<String>();
		String name;
		name = "lpwr_deep_sleep_ctrlv1";
		nameList.add(name);
		
		return nameList;
	}	
	
	/**
	 * A single event object is built and passed to each registered listener in turn, on the
	 * calling thread, in registry order. getListeners returns a new array, so a listener that
	 * removes itself during dispatch does not disturb the loop.
	 */
	private void fireSystemEvent(MCU16SystemEvent.Action action, Object data) {
        if (eventList != null && eventList.getListenerCount(MCU16SystemListner.class) > 0){
            // There are listeners
            MCU16SystemEvent event;
            Object[] listeners = eventList.getListeners(MCU16SystemListner.class);
            event = new MCU16SystemEvent(this, action, data);
            for (int i = 0; i < listeners.length; i++) {
                ((MCU16SystemListner)listeners[i]).mcu16EventAction(event);
            }
        }

	}


	/**
	 * Fields for the controls built in initComponents; the handlers and handleSettings read their
	 * selection and focus state.
	 */
	private JCheckBox borEnable;
	private JCheckBox dsEnable;
	private JCheckBox dswdtEnable;
	private JLabel dswdtLabel1;
	private JLabel dswdtLabel2;
	/**
	 * Raw combo whose items are option description strings, which the handlers cast back to
	 * String.
	 */
	private JComboBox dswdtPostscaler;
	private JComboBox dswdtRefClk;
	private JPanel jPanel1;

}
