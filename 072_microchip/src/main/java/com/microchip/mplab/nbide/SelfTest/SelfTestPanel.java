package com.microchip.mplab.nbide.SelfTest;

import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

/**
 * SelfTestPanel
 * The self test dialog's panel: the tool type, chosen from the installed tools, and the ID
 * (serial number) of the tool to test.
 */
@SuppressWarnings("serial")
public class SelfTestPanel extends JPanel {

	private final JComboBox<String> toolTypeCombo = new JComboBox<>();
	private final JTextField toolIdField = new JTextField(16);

	public SelfTestPanel() {
		// Two rows of label and field; the add order below fills them row by row.
		super(new GridLayout(2, 2, 6, 6));
		List<PlatformToolMeta> metas = PlatformToolMetaManager.getAllTools();
		// With no tool list the combo stays empty, and SelectedToolType then returns an empty
		// string.
		if (metas != null) {
			for (PlatformToolMeta m : metas) {
				toolTypeCombo.addItem(m.getName());
			}
		}
		add(new JLabel(NbBundle.getMessage(SelfTestPanel.class, "LBL_ToolType")));
		add(toolTypeCombo);
		add(new JLabel(NbBundle.getMessage(SelfTestPanel.class, "LBL_ToolId")));
		add(toolIdField);
	}

	/**
	 * @return the ID (serial number) of the tool to test; empty for the first tool found
	 */
	public String SelectedTool() {
		// Trimmed, so an ID of only blanks reads as empty.
		return toolIdField.getText().trim();
	}

	/**
	 * @return the name of the chosen tool type, or an empty string when none is chosen
	 */
	public String SelectedToolType() {
		Object sel = toolTypeCombo.getSelectedItem();
		return sel == null ? "" : sel.toString();
	}
}
