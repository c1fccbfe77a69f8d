package com.microchip.crownking.opt.swing;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * File chooser accessory letting the user keep a chosen path absolute or make it relative to
 * the option table's base folder. Absolute is selected at first.
 */
class PathAccessory extends JPanel
{
	private final JRadioButton absoluteButton = new JRadioButton("Absolute");
	private final JRadioButton relativeButton = new JRadioButton("Relative");

	public PathAccessory() {
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createTitledBorder("Path"));
		// The group makes the buttons exclusive, so the relative button alone tells the choice.
		ButtonGroup group = new ButtonGroup();
		group.add(absoluteButton);
		group.add(relativeButton);
		// Absolute first, so a path stays absolute unless the user picks Relative.
		absoluteButton.setSelected(true);
		add(absoluteButton);
		add(relativeButton);
	}

	public boolean isRelative() {
		return relativeButton.isSelected();
	}
}
