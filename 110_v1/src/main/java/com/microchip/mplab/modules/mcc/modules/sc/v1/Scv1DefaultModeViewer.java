/*
 * Builds a Swing panel for editing one mode: two enable checkboxes, timing and input combo boxes,
 * polarity and range radio pairs, and a reload value limited to 0x00..0x0F.
 * displayCurrentInitializerSettings copies stored strings into the widgets, and each user edit is
 * reported through the inherited fireViewerEvent as ("setting", key, value), with keys SCTSS,
 * SCINS, SCPOL, SCEN, SCMRPE, SCRNG and reloadChanged. The reload text field is normalized by
 * getNewReloadValue and compared with lastReloadValue, so an event fires only when the two-digit
 * hex form changes. highRange mirrors the range radio buttons for getSlopeRange. The current and
 * slope labels are handed out through getters so that other code can fill them in.
 */
package com.microchip.mplab.modules.mcc.modules.sc.v1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

/**
 * Widgets are built once in the constructor; afterwards the panel is driven by
 * displayCurrentInitializerSettings and setSCcontrol and reports edits upward through
 * fireViewerEvent.
 */
public class Scv1DefaultModeViewer extends ModeContainer {

	/**
	 * Holds true while the "high" range button is selected. It is resynced in the constructor and
	 * in displayCurrentInitializerSettings, and set directly by the two range action handlers.
	 */
	boolean highRange = false;
	
	/**
	 * initComponents must run first, because every later line dereferences widgets that it
	 * creates. The two boolean flags only seed the radio pairs and fire no events, because
	 * setSelected on a button does not produce an ActionEvent.
	 */
	public Scv1DefaultModeViewer(List<Initializer> initializers,
			Setting timingSelect, Setting inputSelect, boolean slopeRange,
			boolean polarityBit) {
		initComponents();
		super.relayout();
		super.setInitializers(initializers);
		// The colour is looked up under the "PCG.backgroundColor" key in the UIManager defaults
		// and applied to both this container and the inner bordered panel.
		Color c = UIManager.getDefaults().getColor("PCG.backgroundColor");
		setBackground(c);
		settings.setBackground(c);

		// Each combo takes its items from a SettingComboBoxModel wrapping the given Setting. Its
		// ItemListener is already attached at this point.
		cbxtiming.setModel(new SettingComboBoxModel(timingSelect));
		cbxinput.setModel(new SettingComboBoxModel(inputSelect));
		// true selects the button labelled "inverted" (rdbactiveLow). false selects
		// "non-inverted". This overrides the default selection made in initComponents.
		if (polarityBit)
			rdbactiveLow.setSelected(true);
		else
			rdbactiveHigh.setSelected(true);
		// This seeds the radio buttons, and highRange is set to match them.
		if (slopeRange)
			rdbrangeHigh.setSelected(true);
		else
			rdbrangeLow.setSelected(true);
		highRange = rdbrangeHigh.isSelected();
		// The verifier runs when the field loses focus and also when Enter is pressed, through
		// txtControlActionPerformed. Both paths therefore share the same parse, clamp and compare
		// logic.
		txtControl.setInputVerifier(new InputVerifier() {

			@Override
			public boolean verify(JComponent jc) {
				String newVal = getNewReloadValue();
				// Comparison is on the normalized two-digit form. With lastReloadValue "0C",
				// typing "12" yields "0C" and fires nothing, while typing "13" yields "0D" and
				// fires reloadChanged with "0D".
				if (newVal.equals(lastReloadValue) == false) {
					// this is new value of SCISET
					fireViewerEvent("setting", "reloadChanged", newVal);
				}
				// The text is rewritten even when nothing changed, so "12" is shown back as
				// "0x0C". Returning true means focus is never held in the field.
				txtControl.setText("0x" + newVal);
				return true;
			}
		});
	}

	/**
	 * The range and polarity strings are matched against "low" and "high", and the enable strings
	 * against "enabled". Setting a combo's selected item makes Swing fire item events when the
	 * selection actually changes, so this method can emit SCTSS or SCINS events. The checkbox and
	 * radio updates fire no action events.
	 */
	public void displayCurrentInitializerSettings(int selectedInitializer,
			Initializer initializer, String timing, String input,
			String control, String scen, String minimumen, String polarity,String range) {
		super.setSelectedInitializer(selectedInitializer);

		// Anything other than exactly "enabled", including null, unchecks the box.
		if ("enabled".equals(scen))
			chbEnableSC.setSelected(true);
		else
			chbEnableSC.setSelected(false);
		if ("enabled".equals(minimumen))
			chbEnableMinimum.setSelected(true);
		else
			chbEnableMinimum.setSelected(false);

		cbxinput.setSelectedItem(input);
		cbxtiming.setSelectedItem(timing);
		// Text with the "0x" prefix is parsed in base 16 and other text, the decimal form the mode
		// stores, in base 10. For example, "12" and "0x0C" both become 12 and are kept as "0C".
		String tempString = initializer.getOptionByAlias("SCISET");
		int radix = 10;
		if (tempString.contains("0x")) {
			tempString = tempString.replace("0x", "");
			radix = 16;
		}
		// Values other than "low" or "high" leave the current polarity selection as it is. The
		// range pair below follows the same rule.
		if ("low".equals(polarity))
			rdbactiveLow.setSelected(true);
		else if ("high".equals(polarity))
			rdbactiveHigh.setSelected(true);
		
		if ("low".equals(range))
			rdbrangeLow.setSelected(true);
		else if ("high".equals(range))
			rdbrangeHigh.setSelected(true);
		// highRange is recomputed because the range selection may have just changed without any
		// action handler running.
		highRange = rdbrangeHigh.isSelected();

		// If the SCISET text is not a number in the chosen radix, Integer.parseInt throws
		// NumberFormatException here. By then the checkboxes, combos and radios have already been
		// updated.
		int temp = Integer.parseInt(tempString, radix);

		// Uppercase hex padded to at least two digits, not clamped: 12 gives "0C" and 255 gives
		// "FF". This becomes the baseline that the verifier compares against.
		lastReloadValue = String.format("%02X", temp);

	}

	/**
	 * Last committed reload value, held as uppercase hex without a prefix, for example "0C". It is
	 * set only by displayCurrentInitializerSettings and is null until that method first runs.
	 * getNewReloadValue falls back to it on unparsable input.
	 */
	String lastReloadValue;

	@Override
	protected void cleanUp() {
		super.cleanUp();
		this.removeAll();
	}

	/**
	 * Reads the field, strips minus signs, picks base 16 or base 10 from the "0x" prefix, clamps
	 * to 0..15 and formats as two uppercase hex digits. If parsing fails, it returns
	 * lastReloadValue unchanged.
	 */
	private String getNewReloadValue() {
		String newValue = txtControl.getText();
		// Every '-' is removed, so "-5" is read as 5 rather than rejected.
		newValue = newValue.replaceAll("-", "");
		int radix;

		// Only the lowercase "0x" prefix switches to base 16. "0X0C" stays base 10, fails to parse
		// and keeps the previous value.
		if (newValue.contains("0x")) {
			newValue = newValue.replace("0x", "");
			radix = 16;
		} else {
			radix = 10;
		}
		// The fallback result is the last committed value, so bad text leaves the verifier with
		// nothing to report.
		String retVal = lastReloadValue;

		try {
			int temporary = Integer.parseInt(newValue, radix);
			// The bounds match the 0x0 and 0x0F labels beside the field. "20" parses to 20 and is
			// clamped to 15, giving "0F". "0x1A" parses to 26 and also gives "0F".
			if (temporary < 0) {
				temporary = 0;
			} else if (temporary > 0xF) {
				temporary = 0xF;
			}
			retVal = String.format("%02X", temporary);
		} catch (NumberFormatException e) {
		}
		return retVal;
	}

	/**
	 * Only the field text and tooltip change. lastReloadValue is not updated and no event fires.
	 * Text that cannot be parsed makes Integer.parseInt throw NumberFormatException. For example,
	 * "12" and "0x0C" both display as "0x0C".
	 */
	public void setSCcontrol(String value) {
		int number = value.contains("0x") ? Integer.parseInt(value.replace("0x", ""), 16)
				: Integer.parseInt(value);
		txtControl.setText(String.format("0x%02X", number));
		// The tooltip shows the value as four hex digits and as decimal, so 12 reads "0x000C/12".
		txtControl.setToolTipText(String.format("<html>Current value: 0x%04X/%d <br>"
						+ "Enter the desired reload value as a hex number (ex. for 1 0x01) or " +
						"as an integer</html>", number, number));
	}

	/**
	 * Returns the label itself so callers can set its text; it starts as "2".
	 */
	public JLabel getCurrentValue() {
		return lbCurrentValue;
	}

	/**
	 * Returns the label itself so callers can set its text; it starts as "0.2".
	 */
	public JLabel getSlopeValue() {
		return lbSlopeValue;
	}
	
	/**
	 * Reports the cached range flag rather than querying the buttons.
	 */
	public boolean getSlopeRange() {
		return highRange;
	}

	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// Creates every widget, sets texts and listeners, and then builds three nested
		// GroupLayouts: the inner jPanel1, the bordered settings panel, and the outer container
		// returned by getIt().
		buttonGroup1 = new ButtonGroup();
		jLabel13 = new JLabel();
		buttonGroup2 = new ButtonGroup();
		settings = new JPanel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		cbxtiming = new JComboBox<String>();
		cbxinput = new JComboBox<String>();
		chbEnableSC = new JCheckBox();
		chbEnableMinimum = new JCheckBox();
		jLabel1 = new JLabel();
		rdbactiveHigh = new JRadioButton();
		rdbactiveLow = new JRadioButton();
		jPanel1 = new JPanel();
		jLabel6 = new JLabel();
		lbSlopeMin = new JLabel();
		jLabel11 = new JLabel();
		txtControl = new JTextField();
		jLabel14 = new JLabel();
		lbSlopeMax = new JLabel();
		jLabel8 = new JLabel();
		jLabel2 = new JLabel();
		rdbrangeHigh = new JRadioButton();
		rdbrangeLow = new JRadioButton();
		jLabel5 = new JLabel();
		lbCurrentValue = new JLabel();
		jLabel9 = new JLabel();
		Slope = new JLabel();
		lbSlopeValue = new JLabel();

		jLabel13.setText("\u2264");

		// The matte border has zero width on top, so the panel is outlined on the left, right and
		// bottom only.
		settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1,
				new java.awt.Color(0, 0, 0)));
		settings.setMaximumSize(new java.awt.Dimension(370, 376));

		jLabel3.setText("Timing select");

		jLabel4.setText("Input select");

		// The combo registers both an ItemListener, which reports SCTSS, and an ActionListener.
		cbxtiming.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				cbxtimingItemStateChanged(evt);
			}
		});
		cbxtiming.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cbxtimingActionPerformed(evt);
			}
		});

		cbxinput.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				cbxinputItemStateChanged(evt);
			}
		});

		chbEnableSC.setText("Enable slope compensator");
		chbEnableSC.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				chbEnableSCActionPerformed(evt);
			}
		});

		chbEnableMinimum.setText("Enable minimum reset pulse");
		chbEnableMinimum.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				chbEnableMinimumActionPerformed(evt);
			}
		});

		jLabel1.setText("Input polarity bit");

		// buttonGroup1 makes the two polarity buttons mutually exclusive.
		buttonGroup1.add(rdbactiveHigh);
		rdbactiveHigh.setText("non-inverted");
		rdbactiveHigh.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				rdbactiveHighActionPerformed(evt);
			}
		});

		buttonGroup1.add(rdbactiveLow);
		// This default selection is always overridden in the constructor from polarityBit.
		rdbactiveLow.setSelected(true);
		rdbactiveLow.setText("inverted");
		rdbactiveLow.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				rdbactiveLowActionPerformed(evt);
			}
		});

		jPanel1.setBorder(BorderFactory.createEtchedBorder());

		jLabel6.setText("SC control");

		// Together with lbSlopeMax these labels show the 0x0..0x0F range that getNewReloadValue
		// clamps to.
		lbSlopeMin.setText("0x0");

		jLabel11.setText("\u2264");

		txtControl.setHorizontalAlignment(javax.swing.JTextField.CENTER);
		// This initial text is replaced by setSCcontrol or by the verifier before any real value
		// is shown.
		txtControl.setText("0x00");
		txtControl.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				txtControlActionPerformed(evt);
			}
		});

		jLabel14.setText("\u2264");

		lbSlopeMax.setText("0x0F");

		jLabel8.setText("V/us");

		jLabel2.setText("SC range");

		// buttonGroup2 makes the range pair exclusive. Neither button is selected until the
		// constructor applies slopeRange.
		buttonGroup2.add(rdbrangeHigh);
		rdbrangeHigh.setText("high");
		rdbrangeHigh.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				rdbrangeHighActionPerformed(evt);
			}
		});

		buttonGroup2.add(rdbrangeLow);
		rdbrangeLow.setText("low");
		rdbrangeLow.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				rdbrangeLowActionPerformed(evt);
			}
		});

		jLabel5.setText("Current");

		lbCurrentValue.setText("2");

		jLabel9.setText("uA");

		Slope.setText("Slope value");

		lbSlopeValue.setText("0.2");

		// Lays out the inner etched panel as a label column (SC control, Current, SC range), then
		// value columns holding the range buttons, the bounds and text field, the current value
		// with its unit, and the slope value.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout
				.setHorizontalGroup(jPanel1Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel1Layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												jPanel1Layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addGroup(
																jPanel1Layout
																		.createSequentialGroup()
																		.addGroup(
																				jPanel1Layout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING)
																						.addComponent(
																								jLabel6)
																						.addComponent(
																								jLabel5)
																						.addComponent(
																								jLabel2))
																		.addGap(18,
																				18,
																				18)
																		.addGroup(
																				jPanel1Layout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING)
																						.addComponent(
																								rdbrangeHigh)
																						.addGroup(
																								jPanel1Layout
																										.createSequentialGroup()
																										.addGap(10,
																												10,
																												10)
																										.addComponent(
																												lbCurrentValue))
																						.addGroup(
																								jPanel1Layout
																										.createSequentialGroup()
																										.addComponent(
																												lbSlopeMin)
																										.addPreferredGap(
																												LayoutStyle.ComponentPlacement.UNRELATED)
																										.addComponent(
																												jLabel11,
																												GroupLayout.PREFERRED_SIZE,
																												10,
																												GroupLayout.PREFERRED_SIZE))))
														.addGroup(
																jPanel1Layout
																		.createSequentialGroup()
																		.addComponent(
																				Slope)
																		.addGap(18,
																				18,
																				18)
																		.addComponent(
																				lbSlopeValue)))
										.addGroup(
												jPanel1Layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addGroup(
																jPanel1Layout
																		.createSequentialGroup()
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				rdbrangeLow)
																		.addGap(95,
																				95,
																				95))
														.addGroup(
																jPanel1Layout
																		.createSequentialGroup()
																		.addGroup(
																				jPanel1Layout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING)
																						.addGroup(
																								jPanel1Layout
																										.createSequentialGroup()
																										.addGap(19,
																												19,
																												19)
																										.addGroup(
																												jPanel1Layout
																														.createParallelGroup(
																																GroupLayout.Alignment.LEADING)
																														.addComponent(
																																jLabel8)
																														.addComponent(
																																jLabel9)))
																						.addGroup(
																								jPanel1Layout
																										.createSequentialGroup()
																										.addGap(2,
																												2,
																												2)
																										.addComponent(
																												txtControl,
																												GroupLayout.PREFERRED_SIZE,
																												51,
																												GroupLayout.PREFERRED_SIZE)
																										.addPreferredGap(
																												LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(
																												jLabel14,
																												GroupLayout.PREFERRED_SIZE,
																												10,
																												GroupLayout.PREFERRED_SIZE)))
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				lbSlopeMax)
																		.addGap(0,
																				0,
																				Short.MAX_VALUE)))));
		// The rows stack top to bottom as range, control field with its bounds, current value and
		// slope value. Each row is baseline-aligned.
		jPanel1Layout
				.setVerticalGroup(jPanel1Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel1Layout
										.createSequentialGroup()
										.addGap(5, 5, 5)
										.addGroup(
												jPanel1Layout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel2)
														.addComponent(rdbrangeHigh)
														.addComponent(rdbrangeLow))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												jPanel1Layout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel6)
														.addComponent(
																lbSlopeMin)
														.addComponent(jLabel11)
														.addComponent(
																txtControl,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(jLabel14)
														.addComponent(lbSlopeMax))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												jPanel1Layout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel5)
														.addComponent(
																lbCurrentValue)
														.addComponent(jLabel9))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												jPanel1Layout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel8)
														.addComponent(Slope)
														.addComponent(
																lbSlopeValue))
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		// In the settings panel the checkboxes sit on the top row. Below them, the left column
		// holds the timing and input combos (153 pixels wide) and the polarity pair, and jPanel1
		// (271 pixels wide) sits to the right.
		GroupLayout settingsLayout = new GroupLayout(settings);
		settings.setLayout(settingsLayout);
		settingsLayout
				.setHorizontalGroup(settingsLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								settingsLayout
										.createSequentialGroup()
										.addGroup(
												settingsLayout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addGroup(
																settingsLayout
																		.createSequentialGroup()
																		.addContainerGap()
																		.addComponent(
																				jLabel1)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addGroup(
																				settingsLayout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING)
																						.addGroup(
																								settingsLayout
																										.createSequentialGroup()
																										.addComponent(
																												rdbactiveHigh)
																										.addPreferredGap(
																												LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(
																												rdbactiveLow))
																						.addComponent(
																								cbxinput,
																								GroupLayout.PREFERRED_SIZE,
																								153,
																								GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								cbxtiming,
																								GroupLayout.PREFERRED_SIZE,
																								153,
																								GroupLayout.PREFERRED_SIZE))
																		.addGap(10,
																				10,
																				10)
																		.addComponent(
																				jPanel1,
																				GroupLayout.PREFERRED_SIZE,
																				271,
																				GroupLayout.PREFERRED_SIZE))
														.addGroup(
																settingsLayout
																		.createSequentialGroup()
																		.addGap(10,
																				10,
																				10)
																		.addGroup(
																				settingsLayout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING)
																						.addGroup(
																								settingsLayout
																										.createSequentialGroup()
																										.addComponent(
																												chbEnableSC)
																										.addGap(59,
																												59,
																												59))
																						.addGroup(
																								GroupLayout.Alignment.TRAILING,
																								settingsLayout
																										.createParallelGroup(
																												GroupLayout.Alignment.LEADING)
																										.addGroup(
																												GroupLayout.Alignment.TRAILING,
																												settingsLayout
																														.createSequentialGroup()
																														.addComponent(
																																jLabel3)
																														.addGap(162,
																																162,
																																162))
																										.addGroup(
																												settingsLayout
																														.createSequentialGroup()
																														.addComponent(
																																jLabel4)
																														.addGap(165,
																																165,
																																165))))
																		.addGap(36,
																				36,
																				36)
																		.addComponent(
																				chbEnableMinimum)))
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));
		settingsLayout
				.setVerticalGroup(settingsLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								settingsLayout
										.createSequentialGroup()
										.addGap(10, 10, 10)
										.addGroup(
												settingsLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(
																chbEnableSC)
														.addComponent(
																chbEnableMinimum))
										.addGroup(
												settingsLayout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addGroup(
																settingsLayout
																		.createSequentialGroup()
																		.addGap(10,
																				10,
																				10)
																		.addGroup(
																				settingsLayout
																						.createParallelGroup(
																								GroupLayout.Alignment.BASELINE)
																						.addComponent(
																								jLabel3)
																						.addComponent(
																								cbxtiming,
																								GroupLayout.PREFERRED_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.PREFERRED_SIZE))
																		.addGap(10,
																				10,
																				10)
																		.addGroup(
																				settingsLayout
																						.createParallelGroup(
																								GroupLayout.Alignment.BASELINE)
																						.addComponent(
																								jLabel4)
																						.addComponent(
																								cbxinput,
																								GroupLayout.PREFERRED_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.PREFERRED_SIZE))
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				settingsLayout
																						.createParallelGroup(
																								GroupLayout.Alignment.BASELINE)
																						.addComponent(
																								jLabel1)
																						.addComponent(
																								rdbactiveHigh)
																						.addComponent(
																								rdbactiveLow)))
														.addGroup(
																settingsLayout
																		.createSequentialGroup()
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				jPanel1,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)))
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		// The settings panel stretches to the container's width but keeps its preferred height. A
		// trailing elastic gap absorbs any extra vertical space.
		GroupLayout layout = new GroupLayout(getIt());
		getIt().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(settings, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addComponent(settings,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addGap(0, 0, Short.MAX_VALUE)));
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Updates the cached flag before notifying, so getSlopeRange is already "high" when listeners
	 * react.
	 */
	private void rdbrangeHighActionPerformed(ActionEvent evt) {// GEN-FIRST:event_rdbrangeHighActionPerformed
		highRange = true;
		fireViewerEvent("setting", "SCRNG", "high");
		
	}// GEN-LAST:event_rdbrangeHighActionPerformed

	/**
	 * Swing fires DESELECTED for the old item and then SELECTED for the new one. Reacting only to
	 * SELECTED sends one SCTSS event per change.
	 */
	private void cbxtimingItemStateChanged(ItemEvent evt) {// GEN-FIRST:event_cbxtimingItemStateChanged
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			fireViewerEvent("setting", "SCTSS", cbxtiming.getSelectedItem());
		}
	}// GEN-LAST:event_cbxtimingItemStateChanged

	/**
	 * Same SELECTED-only filtering as the timing combo, reported under SCINS.
	 */
	private void cbxinputItemStateChanged(ItemEvent evt) {// GEN-FIRST:event_cbxinputItemStateChanged
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			fireViewerEvent("setting", "SCINS", cbxinput.getSelectedItem());
		}
	}// GEN-LAST:event_cbxinputItemStateChanged

	/**
	 * The button labelled "non-inverted" reports polarity "high".
	 */
	private void rdbactiveHighActionPerformed(ActionEvent evt) {// GEN-FIRST:event_rdbactiveHighActionPerformed
		fireViewerEvent("setting", "SCPOL", "high");
	}// GEN-LAST:event_rdbactiveHighActionPerformed

	/**
	 * The button labelled "inverted" reports polarity "low".
	 */
	private void rdbactiveLowActionPerformed(ActionEvent evt) {// GEN-FIRST:event_rdbactiveLowActionPerformed
		fireViewerEvent("setting", "SCPOL", "low");
	}// GEN-LAST:event_rdbactiveLowActionPerformed

	/**
	 * Sends the checkbox's state after the click as "enabled" or "disabled".
	 */
	private void chbEnableSCActionPerformed(ActionEvent evt) {// GEN-FIRST:event_chbEnableSCActionPerformed
		fireViewerEvent("setting", "SCEN", chbEnableSC.isSelected() ? "enabled"
				: "disabled");
	}// GEN-LAST:event_chbEnableSCActionPerformed

	/**
	 * Sends the minimum reset pulse checkbox state after the click as "enabled" or "disabled"
	 * under SCMRPE.
	 */
	private void chbEnableMinimumActionPerformed(ActionEvent evt) {// GEN-FIRST:event_chbEnableMinimumActionPerformed
		fireViewerEvent("setting", "SCMRPE", chbEnableMinimum.isSelected() ? "enabled"
				: "disabled");
	}// GEN-LAST:event_chbEnableMinimumActionPerformed

	/**
	 * Clears the cached flag before notifying, mirroring the high handler.
	 */
	private void rdbrangeLowActionPerformed(ActionEvent evt) {// GEN-FIRST:event_rdbrangeLowActionPerformed
		highRange = false;
		fireViewerEvent("setting", "SCRNG", "low");
	}// GEN-LAST:event_rdbrangeLowActionPerformed

	private void cbxtimingActionPerformed(ActionEvent evt) {// GEN-FIRST:event_cbxtimingActionPerformed
	}// GEN-LAST:event_cbxtimingActionPerformed

	/**
	 * Pressing Enter runs the same verifier used on focus loss, so the value is normalized and
	 * reported without leaving the field. The verifier's result is ignored.
	 */
	private void txtControlActionPerformed(ActionEvent evt) {// GEN-FIRST:event_txtControlActionPerformed
		txtControl.getInputVerifier().verify(txtControl);
	}// GEN-LAST:event_txtControlActionPerformed

	/**
	 * Uses the same minus stripping and radix choice as getNewReloadValue, but without clamping or
	 * a fallback. "0x1F" returns 31, and empty or non-numeric text makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int getCurrentInput() {
		String newValue = txtControl.getText();
		newValue = newValue.replaceAll("-", "");
		int radix;

		if (newValue.contains("0x")) {
			newValue = newValue.replace("0x", "");
			radix = 16;
		} else {
			radix = 10;
		}
		
		return Integer.parseInt(newValue, radix);
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JLabel Slope;
	/**
	 * Groups the polarity buttons so that only one is selected.
	 */
	private ButtonGroup buttonGroup1;
	/**
	 * Groups the range buttons so that only one is selected.
	 */
	private ButtonGroup buttonGroup2;
	private JComboBox cbxinput;
	private JComboBox cbxtiming;
	private JCheckBox chbEnableMinimum;
	private JCheckBox chbEnableSC;
	private JLabel jLabel1;
	private JLabel jLabel11;
	private JLabel jLabel13;
	private JLabel jLabel14;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel8;
	private JLabel jLabel9;
	private JPanel jPanel1;
	private JLabel lbCurrentValue;
	private JLabel lbSlopeMax;
	private JLabel lbSlopeMin;
	private JLabel lbSlopeValue;
	private JRadioButton rdbactiveHigh;
	private JRadioButton rdbactiveLow;
	private JRadioButton rdbrangeHigh;
	private JRadioButton rdbrangeLow;
	/**
	 * Outer bordered panel holding every control. The constructor gives it the same background
	 * colour as this container.
	 */
	private JPanel settings;
	/**
	 * Reload value field. After each verification its text is "0x" followed by two uppercase hex
	 * digits.
	 */
	private JTextField txtControl;
	// End of variables declaration//GEN-END:variables
}
