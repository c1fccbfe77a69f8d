/*
 * Shows the options of one category as a two-column Swing table: the option name on the left and a
 * type-specific view or editor of its value on the right. Model.create filters out hidden options
 * and attaches a ModelListener, so every value edit refreshes the red validation label. Selecting
 * a row makes SelectionListener load that option's description and font. Edits flow from a cell
 * editor through Model.setValueAt into the Option, which then fires a table event. The parent
 * window, base directory and initial browse directory should be set before editing starts, because
 * each dialog-based editor copies them when it is built.
 */
package com.microchip.crownking.opt.swing;

import com.microchip.crownking.Pair;
import com.microchip.crownking.Stream;
import com.microchip.crownking.opt.BooleanOption;
import com.microchip.crownking.opt.EnumOption;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionCategory;
import com.microchip.crownking.opt.RangeOption;
import com.microchip.crownking.opt.StringListOption;
import com.microchip.crownking.opt.StringOption;
import com.microchip.crownking.opt.Version;
import com.microchip.crownking.opt.util.IDNamePair;
import com.microchip.crownking.opt.util.StringJoiner;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * getCellRenderer and getCellEditor build a new component on every call, so per-option settings
 * such as the font face and the enum items are applied fresh and never leak between rows.
 */
public class OptionTable extends JTable
{
	/**
	 * Owner for the list and custom editor dialogs; when non-null it takes precedence over
	 * parentFrame.
	 */
	protected Dialog parentDialog;
	protected Frame parentFrame;
	protected JLabel validationFeedbackLabel;
	protected JTextPane descriptionPane;
	/**
	 * Set as plain text, not through setDescription, when the selected row is outside the model.
	 */
	protected static final String descriptionHint = "If you select an option its description will appear here.";
	/**
	 * Static, so it is shared by every table: the first table built records its description pane's
	 * font, and later rows whose option has no font face return to it.
	 */
	protected static java.awt.Font defaultFont;
	/**
	 * Once set through setBaseDir, a non-null value always ends with the platform separator; it is
	 * handed to every dialog-based editor.
	 */
	protected String baseDir;
	protected String initialBrowseDir;
	/**
	 * When true, options that are not overridable render as disabled and Model.isCellEditable
	 * refuses to edit them.
	 */
	protected boolean isOverriding = false;

	public OptionTable() {
		super();
		// Rows are 8 pixels taller than the look-and-feel default.
		setRowHeight(getRowHeight() + 8);
		// Single selection lets SelectionListener rely on getSelectedRow for the one row it
		// describes.
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getSelectionModel().addListSelectionListener(new SelectionListener());
		validationFeedbackLabel = new JLabel(" ");
		validationFeedbackLabel.setForeground(Color.RED);
		descriptionPane = new JTextPane();
		descriptionPane.setContentType("text/html");
		descriptionPane.setEditable(false);
		// Only the first constructed table records the font, before any option's font face has
		// replaced it.
		if (defaultFont == null) {
			defaultFont = descriptionPane.getFont();
		}
		// No header row is shown; Model gives every column an empty name in any case.
		setTableHeader(null);
	}
	
	public void setParentDialog(Dialog parent) {
		this.parentDialog = parent;
	}

	public void setParentFrame(Frame parent) {
		this.parentFrame = parent;
	}

	/**
	 * For example "/work/proj" becomes "/work/proj/" on a system whose separator is '/'; a path
	 * that already ends with the separator is kept, and null stays null.
	 */
	public void setBaseDir(String dir) {
		baseDir = dir;
		if (baseDir != null && !baseDir.endsWith(File.separator)) {
			baseDir += File.separator;
		}
	}

	public void setInitialBrowseDir(String dir) {
		initialBrowseDir = dir;
	}

	public boolean isOverriding() {
		return isOverriding;
	}

	public void setOverriding(boolean isOverriding) {
		this.isOverriding = isOverriding;
	}

	/**
	 * The Option is always read from column 1, so the name cell in column 0 can still use the
	 * option's font. Checks run in a fixed order: unsupported in the model's version, then
	 * suppressed, then not overridable while overriding, then the value type. A list option is
	 * tested before a plain string option so it never reaches the text-field branch. If the model
	 * is not a Model, the version stays null.
	 */
	public TableCellRenderer getCellRenderer(int row, int col) {
		Option option = (Option)getModel().getValueAt(row, 1);
		Version version = null;
		if (getModel() instanceof Model) {
			version = ((Model)getModel()).getVersion();
		}
		if (col == 1) {
			if (!option.isSupported(version)) {
				Pair<Version, Version> support = option.getUnsupportedInterval(version);
				return new UnsupportedCellRenderer (support.first, support.second);
			} else if (option.isSuppressed()) {
				return new SuppressedCellRenderer();
			} else if (isOverriding && !option.isOverridable()) {
				return new NotOverridableCellRenderer();
			} else if (option instanceof BooleanOption) {
				return new CheckBoxCellRenderer();
			} else if (option instanceof EnumOption) {
				return new ComboBoxCellRenderer(option);
			} else if (option instanceof RangeOption) {
				return new SliderCellRenderer((RangeOption)option);
			} else if (option instanceof StringListOption) {
				return new DialogCellRenderer();
			} else if (option instanceof StringOption) {
				if (((StringOption)option).isBrowsable()) {
					return new DialogCellRenderer();
				} else {
					return new TextFieldCellRenderer();
				}
			}
		}
		return new LabelCellRenderer(option);
	}

	/**
	 * Only column 1 is editable, so the value read here is the Option itself. A custom dialog
	 * editor takes priority over the file chooser for string options, and anything not matched
	 * gets a plain text field.
	 */
	public TableCellEditor getCellEditor(int row, int col) {
		Option option = (Option)getModel().getValueAt(row, col);
		if (option instanceof BooleanOption) {
			// Moves the selection to the clicked checkbox row so the description and validation
			// label follow the edit.
			changeSelection(row, col, false, false);
			return new StockCellEditor(option, new JCheckBox());
		} else if (option instanceof EnumOption) {
			return new StockCellEditor(option, new JComboBox());
		} else if (option instanceof RangeOption) {
			return new SliderCellEditor((RangeOption)option);
		} else if (option instanceof StringListOption) {
			return new StringListCellEditor((StringListOption)option);
		} else if (option instanceof StringOption) {
			StringOption stringOption = (StringOption)option;
			if (stringOption.hasDialogBasedEditor()) {
				return new CustomDialogBasedCellEditor(stringOption);
			} else if (stringOption.isBrowsable()) {
				// Clicking on the "..." button area at the right edge opens the file chooser
				Point point = getMousePosition(false);
				// The 20 pixels match the width of the "..." button drawn by DialogCellRenderer.
				// When the pointer is elsewhere, or getMousePosition returns null (for example an
				// edit started from the keyboard), the path is edited as plain text instead.
				if (point != null && point.getX() >= getWidth()-20) {
					return new FileChooserCellEditor((StringOption)option);
				}
			}
		}
		return new StockCellEditor(option, new JTextField());
	}

	public JLabel getValidationFeedbackLabel() {
		return validationFeedbackLabel;
	}

	public JTextComponent getDescriptionComponent() {
		return descriptionPane;
	}

	/**
	 * Wraps the text in a font tag that uses the pane's current font name at one size step
	 * smaller. The description is inserted as HTML unchanged. Resetting the caret to 0 scrolls the
	 * pane back to the top.
	 */
	public void setDescription(String description) {
		descriptionPane.setText("<font face=\"" + descriptionPane.getFont().getFontName() + "\" size=\"-1\">" + description + "</font>");
		descriptionPane.setCaretPosition(0);
	}

	/**
	 * Blanks the label to a single space rather than an empty string so it keeps its height. Only
	 * string options are validated, so any other type leaves it blank.
	 */
	protected void updateValidationFeedbackLabel(Option option) {
		validationFeedbackLabel.setText(" ");
		if (option instanceof StringOption) {
			Pair<Boolean,String> pair = ((StringOption)option).validate();
			boolean isValid = pair.first;
			String whyInvalid = pair.second;
			if (!isValid) {
				// An invalid result with an empty reason still shows a space, keeping the label
				// height steady.
				if (whyInvalid.length() == 0) {
					whyInvalid = " ";
				}
				validationFeedbackLabel.setText(whyInvalid);
			}
		}
	}

	/**
	 * Has one row per visible option: column 0 returns the name and column 1 returns the Option
	 * object, which the renderers and editors cast by type.
	 */
	public static class Model extends AbstractTableModel
	{
		protected List<Option> options;
		protected OptionTable table;
		protected Version version;

		/**
		 * Returns null when the category is hidden or none of its options is visible, so callers
		 * must handle a null model.
		 */
		public static Model create(OptionCategory category, OptionTable table, Version version) {
			if (category.isHidden()) {
				return null;
			}
			List<Option> visibleOptions = new ArrayList<Option>();
			for (Option option : category.getOptions()) {
				if (!option.isHidden()) {
					visibleOptions.add(option);
				}
			}
			if (visibleOptions.isEmpty()) {
				return null;
			}
			Model m = new Model(visibleOptions, table, version);
			if (m == null) {
				return null;
			}
			// The listener holds the table so that UPDATE events can refresh its validation label.
			m.addTableModelListener(new ModelListener(table));
			return m;
		}

		public static Model create(OptionCategory category, OptionTable table) {
			return create(category, table, null);
		}

		public Version getVersion() {
			return version;
		}

		public Model(List<Option> options, OptionTable table, Version version) {
			super();
			// Copies the list so later changes to the caller's list do not change the rows.
			this.options = new ArrayList<Option>(options);
			this.table = table;
			this.version = version;
		}

		public String getColumnName(int col) {
			return "";
		}

		public int getRowCount() {
			return options.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int col) {
			// Out-of-range rows and any column other than 0 or 1 return null instead of throwing.
			if (row < 0 || row >= options.size()) {
				return null;
			}
			switch (col) {
			case 0 : return options.get(row).getName();
			case 1 : return options.get(row);
			}
			return null;
		}

		/**
		 * Editors hand in a Boolean, an Integer, a String or a combo item, and each is routed to
		 * the matching assign overload. Writes to column 0 are ignored.
		 */
		public void setValueAt(Object value, int row, int col) {
			if (col != 1) {
				return;
			}

			if (value instanceof IDNamePair) {
				// Combo box items carry the selection's ID
				value = new String(((IDNamePair)value).getID());
			}
			Option option = options.get(row);
			// The option is soft-reset and then given each non-empty token. For example, " a;;b "
			// trims to "a;;b", splits into "a", "" and "b", and assigns "a" then "b". Only the
			// whole string is trimmed, so spaces inside a token are kept.
			if (option instanceof StringListOption) {
				// The list is edited as a single semicolon-separated string
				option.softReset();
				String nativeFlowValue = (String)value;
				String tokens[] = nativeFlowValue.trim().split(";");
				for (String token : tokens) {
					if (token.length() > 0) {
						option.assign(token);
					}
				}
			} else if (value instanceof Boolean) {
				option.assign(((Boolean)value).booleanValue());
			} else if (value instanceof Integer) {
				option.assign(((Integer)value).intValue());
			} else if (value instanceof String) {
				option.assign((String)value);
			}
			// An option with modifiers may change other rows, so the whole structure is reported
			// as changed.
			if (option.hasModifiers()) {
				fireTableStructureChanged();
			} else {
				// The event starts at the edited row, which the validation label reads; running to
				// the last row still refreshes the whole table's data.
				fireTableChanged(new TableModelEvent(this, row, Integer.MAX_VALUE));
			}
		}

		/**
		 * Repeats the renderer's checks (supported in the model's version, and overridable while
		 * overriding), so a cell drawn as disabled is also one that cannot be edited.
		 */
		public boolean isCellEditable(int row, int col) {
			Option option = options.get(row);
			return (col == 1) && (option.isMutable()) && option.isSupported(version) && 
			                     (!table.isOverriding() || option.isOverridable());
		}
	}

	/**
	 * Reacts only to UPDATE events. It reads the option at the event's first row, which setValueAt
	 * sets to the edited row, and re-runs its validation into the label.
	 */
	protected static class ModelListener implements TableModelListener
	{
		protected OptionTable table;

		public ModelListener(OptionTable table) {
			this.table = table;
		}

		public void tableChanged(TableModelEvent e) {
			if (e.getType() == TableModelEvent.UPDATE) {
				int row = e.getFirstRow();
				Option option = (Option)table.getValueAt(row, 1);
				table.updateValidationFeedbackLabel(option);
			}
		}
	}

	protected class SelectionListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e) {
			// Skips the intermediate events of a drag and events with no valid index, so the pane
			// updates once per settled selection.
			if (e.getValueIsAdjusting()) return;
			if (e.getFirstIndex() < 0) return;
			int row = getSelectedRow();
			if (row < 0 || row >= getRowCount()) {
				descriptionPane.setText(descriptionHint);
			} else {
				Option option = (Option)getValueAt(row, 1);
				// The font is changed before setDescription because setDescription puts the
				// current font name into the HTML.
				if (option.getFontFace() != null && option.getFontFace().length() > 0) {
					descriptionPane.setFont(new Font(option.getFontFace(), descriptionPane.getFont().getStyle(), descriptionPane.getFont().getSize()));
				} else {
					descriptionPane.setFont(defaultFont);
				}
				setDescription(option.getDesc());
				updateValidationFeedbackLabel(option);
			}
		}
	}

	/**
	 * Shows a BooleanOption's value as a checkbox. It uses the table's selection colours only for
	 * the selected row, and it is enabled only when the table is enabled and the cell is editable.
	 */
	protected class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			if (hasFocus) {
				Border b = null;
				if (isSelected) {
				}
				if (b == null) {
					// A focused cell gets a one-pixel blue line border; the same colour is used by
					// the other renderers.
					b = new LineBorder(new Color(99, 130, 191));
				}
				setBorder(b);
			}
			setSelected(((BooleanOption)value).getValue());
			setEnabled(table.isEnabled() && table.getModel().isCellEditable(row, col));
			return this;
		}
	}

	/**
	 * Shows a Boolean cell value as a checkbox; the value must be a non-null Boolean for the
	 * unboxing to succeed.
	 */
	protected class IsOverridingCellRenderer extends JCheckBox implements TableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			boolean isOverriding = (Boolean)value;
			setSelected(isOverriding);
			return this;
		}
	}

	/**
	 * A null font makes the component use its parent's font, so options without a font face get
	 * the table's font.
	 */
	protected class ComboBoxCellRenderer extends JComboBox implements TableCellRenderer
	{
		public ComboBoxCellRenderer(Option option) {
			super();
			if (option.getFontFace() != null && option.getFontFace().length() > 0) {
				setFont(new Font(option.getFontFace(), getFont().getStyle(), getFont().getSize()));
			} else {
				setFont(null);
			}
		}

		/**
		 * The combo is new for each render, so adding every visible selection here does not
		 * duplicate items. Each item pairs the selection's text, used as the ID that setValueAt
		 * stores, with a display name. An unsupported selection is prefixed with its interval
		 * message, for example "(N/A since v2.0) - Fast" when the since-version prints as 2.0, and
		 * a suppressed one with "(N/A)".
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			if (hasFocus) {
				Border b = null;
				if (isSelected) {
				}
				if (b == null) {
					b = new LineBorder(new Color(99, 130, 191));
				}
				setBorder(b);
			}
			Version version = null;
			if (table.getModel() instanceof Model) {
				version = ((Model)table.getModel()).getVersion();
			}
			EnumOption enumOption = (EnumOption)value;
			for (EnumOption.Selection sel : enumOption.getVisibleSelections()) {
				String displayName = sel.getName();
				if (!sel.isSupported(version)) {
					Pair<Version, Version> unsupport = sel.getUnsupportedInterval(version);
					displayName = getUnsupportedMessage(unsupport.first, unsupport.second) + " - " + displayName;
				} else if (sel.isSuppressed()) {
					displayName = "(N/A) - " + displayName;
				}
				addItem(new IDNamePair(sel.getText(), displayName));
			}
			// The index refers to visible selections, matching the order in which the items were
			// added.
			setSelectedIndex(enumOption.getIndexOfVisibleSelection());
			setEnabled(table.isEnabled() && table.getModel().isCellEditable(row, col));
			return this;
		}
	}

	/**
	 * Puts a slider next to a 24-pixel label on the right, with a 4-pixel gap between them. The
	 * label shows the slider's current value and is updated through stateChanged as the slider
	 * moves.
	 */
	private class SliderPanel extends JPanel implements ChangeListener
	{
		private JSlider slider;
		private JLabel label;

		public SliderPanel(int min, int max, int initialValue) {
			super();

			slider = new JSlider(min, max, initialValue);
			add(slider);

			label = new JLabel(String.format("%d", initialValue), JLabel.CENTER);
			label.setFont(defaultFont);
			add(label);

			SpringLayout layout = new SpringLayout();
			setLayout(layout);
			layout.putConstraint(SpringLayout.EAST,  label,  0, SpringLayout.EAST,  this);
			layout.putConstraint(SpringLayout.SOUTH, label,  0, SpringLayout.SOUTH, this);
			layout.putConstraint(SpringLayout.WEST,  label,-24, SpringLayout.EAST,  this);
			layout.putConstraint(SpringLayout.NORTH, label,  0, SpringLayout.NORTH, this);

			layout.putConstraint(SpringLayout.EAST,  slider, -4, SpringLayout.WEST, label);
			layout.putConstraint(SpringLayout.SOUTH, slider,  0, SpringLayout.SOUTH, this);
			layout.putConstraint(SpringLayout.WEST,  slider,  0, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.NORTH, slider,  0, SpringLayout.NORTH, this);

			slider.addChangeListener(this);
		}

		public JSlider getSlider() {
			return slider;
		}

		public JLabel getLabel() {
			return label;
		}

		// The following method implements ChangeListener
		public void stateChanged(ChangeEvent e) {
			label.setText(String.format("%d", slider.getValue()));
		}
	}

	protected class SliderCellRenderer extends SliderPanel implements TableCellRenderer
	{
		public SliderCellRenderer(RangeOption rangeOption) {
			// The slider's maximum is the to-value minus one step. For example from=0, to=10,
			// step=1 gives a slider range of 0 to 9, and the editor uses the same bounds.
			super(rangeOption.getFromValue(), rangeOption.getToValue()-rangeOption.getStepValue(), rangeOption.getValue());
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			return this;
		}
	}

	/**
	 * Handles both list and single string options. A list is shown joined with ';', the same form
	 * setValueAt splits back. If any element, or the string itself, is invalid, the field turns
	 * red and the text gets a "!!! " prefix. The tooltip is set only for non-empty text.
	 */
	protected class TextFieldCellRenderer extends JTextField implements TableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			if (hasFocus) {
				Border b = null;
				if (isSelected) {
				}
				if (b == null) {
					b = new LineBorder(new Color(99, 130, 191));
				}
				setBorder(b);
			}
			if (value instanceof StringListOption) {
				StringListOption option = (StringListOption)value;
				String joinedText = StringJoiner.join(option.getValues(), ";");
				List<Boolean> validationResults = option.isValid();
				if (validationResults.contains(false)) {
					setBackground(Color.RED);
					setText("!!! " + joinedText);
				} else {
					setText(joinedText);
				}
			} else {
				StringOption option = (StringOption)value;
				if (!option.isValid()) {
					setBackground(Color.RED);
					setText("!!! " + option.getValue());
				} else {
					setText(option.getValue());
				}
			}
			if (getText().length() > 0) {
				setToolTipText(getText());
			}
			setEnabled(table.isEnabled() && table.getModel().isCellEditable(row, col));
			return this;
		}
	}

	/**
	 * The panel is new for each render, so add() does not pile up children. It lays out a text
	 * field with a 20-pixel "..." button at the right edge, the same strip that getCellEditor
	 * tests to open the file chooser. The tooltip goes on the panel.
	 */
	protected class DialogCellRenderer extends JPanel implements TableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			String value1 = "";
			boolean isValid = true;
			if (value instanceof StringListOption) {
				StringListOption option = (StringListOption)value;
				value1 = StringJoiner.join(option.getValues(), ";");
				List<Boolean> validationResults = option.isValid();
				isValid = !validationResults.contains(false);
			} else if (value instanceof StringOption) {
				StringOption option = (StringOption)value;
				value1 = option.getValue();
				isValid = option.isValid();
			}

			// Display a text field
			JTextField textField = new JTextField(value1);
			if (isSelected) {
				textField.setForeground(table.getSelectionForeground());
				textField.setBackground(table.getSelectionBackground());
			}
			if (!isValid) {
				textField.setBackground(Color.RED);
				textField.setText("!!! " + value1);
			}
			if (textField.getText().length() > 0) {
				setToolTipText(textField.getText());
			}
			textField.setEnabled(table.isEnabled() && table.getModel().isCellEditable(row, col));
			add(textField);

			// And a button labeled '...'
			JButton button = new JButton("...");
			button.setEnabled(table.isEnabled() && table.getModel().isCellEditable(row, col));
			add(button);

			SpringLayout layout = new SpringLayout();
			setLayout(layout);
			layout.putConstraint(SpringLayout.EAST,  button,  0, SpringLayout.EAST,  this);
			layout.putConstraint(SpringLayout.SOUTH, button,  0, SpringLayout.SOUTH, this);
			layout.putConstraint(SpringLayout.WEST,  button,-20, SpringLayout.EAST,  this);
			layout.putConstraint(SpringLayout.NORTH, button,  0, SpringLayout.NORTH, this);

			layout.putConstraint(SpringLayout.EAST,  textField,  0, SpringLayout.WEST,  button);
			layout.putConstraint(SpringLayout.SOUTH, textField,  0, SpringLayout.SOUTH, this);
			layout.putConstraint(SpringLayout.WEST,  textField,  0, SpringLayout.WEST,  this);
			layout.putConstraint(SpringLayout.NORTH, textField,  0, SpringLayout.NORTH, this);

			return this;
		}
	}

	/**
	 * Always disabled and shows "(N/A)" whatever the option's value.
	 */
	protected class SuppressedCellRenderer extends JTextField implements TableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			if (hasFocus) {
				Border b = null;
				if (isSelected) {
				}
				if (b == null) {
					b = new LineBorder(new Color(99, 130, 191));
				}
				setBorder(b);
			}
			setText("(N/A)");
			setToolTipText(getText());
			setEnabled(false);
			return this;
		}
	}

	/**
	 * Picks one of four texts depending on which bounds are set. For example since=1.2 with no
	 * until gives "(N/A since v1.2)"; with neither bound set the generic text is returned.
	 */
	private static String getUnsupportedMessage(Version since, Version until) {
		if (since != null && until == null) {
			return String.format("(N/A since v%s)", since);
		} else if (since == null && until != null) {
			return String.format("(N/A until v%s)", until);
		} else if (since != null && until != null) {
			return String.format("(N/A since v%s and until v%s)", since, until);
		}
		return "(N/A in this version)";
	}

	/**
	 * The interval is fixed when getCellRenderer creates the renderer from the option's
	 * unsupported interval, and the cell is always disabled.
	 */
	protected class UnsupportedCellRenderer extends JTextField implements TableCellRenderer
	{
		private Version sinceVersion;
		private Version untilVersion;

		public UnsupportedCellRenderer(Version since, Version until) {
			super();
			sinceVersion = since;
			untilVersion = until;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			setText(getUnsupportedMessage(sinceVersion, untilVersion));
			setToolTipText(getText());
			setEnabled(false);
			return this;
		}
	}

	/**
	 * Always disabled, and shown only while the table is overriding and the option cannot be
	 * overridden.
	 */
	protected class NotOverridableCellRenderer extends JTextField implements TableCellRenderer
	{
		public NotOverridableCellRenderer() {
			super();
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			if (hasFocus) {
				Border b = null;
				if (isSelected) {
				}
				if (b == null) {
					b = new LineBorder(new Color(99, 130, 191));
				}
				setBorder(b);
			}
			setText("(Option is not overridable)");
			setToolTipText(getText());
			setEnabled(false);
			return this;
		}
	}

	/**
	 * Draws the name column in the option's font face. The value must be the name String from
	 * column 0, and the label is enabled whenever the table is.
	 */
	protected class LabelCellRenderer extends JLabel implements TableCellRenderer
	{
		public LabelCellRenderer(Option option) {
			super();
			if (option.getFontFace() != null && option.getFontFace().length() > 0) {
				setFont(new Font(option.getFontFace(), getFont().getStyle(), getFont().getSize()));
			} else {
				setFont(null);
			}
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			if (hasFocus) {
				Border b = null;
				if (isSelected) {
				}
				if (b == null) {
					b = new LineBorder(new Color(99, 130, 191));
				}
				setBorder(b);
			}
			setText((String)value);
			setToolTipText(getText());
			setEnabled(table.isEnabled());
			return this;
		}
	}

	/**
	 * Wraps a checkbox, combo box or text field in DefaultCellEditor. Only the combo constructor
	 * uses the option, to apply its font face. What the editor returns (a Boolean, the selected
	 * IDNamePair, or a String) is what Model.setValueAt receives.
	 */
	protected class StockCellEditor extends DefaultCellEditor
	{
		public StockCellEditor(Option option, JCheckBox checkBox) {
			super(checkBox);
		}

		public StockCellEditor(Option option, JComboBox comboBox) {
			super(comboBox);
			if (option.getFontFace() != null && option.getFontFace().length() > 0) {
				comboBox.setFont(new Font(option.getFontFace(), comboBox.getFont().getStyle(), comboBox.getFont().getSize()));
			} else {
				comboBox.setFont(null);
			}
		}

		public StockCellEditor(Option option, JTextField textField) {
			super(textField);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col)
		{
			// Loads the component from the option each time editing starts. A list option appears
			// as one ';'-joined string, which setValueAt splits back into elements.
			if (value instanceof BooleanOption) {
				BooleanOption option = (BooleanOption)value;
				((JCheckBox)getComponent()).setSelected(option.getValue());
			} else if (value instanceof EnumOption) {
				Version version = null;
				if (table.getModel() instanceof Model) {
					version = ((Model)table.getModel()).getVersion();
				}
				EnumOption enumOption = (EnumOption)value;
				JComboBox comboBox = (JComboBox)getComponent();
				for (EnumOption.Selection sel : enumOption.getVisibleSelections()) {
					String displayName = sel.getName();
					if (!sel.isSupported(version)) {
						Pair<Version, Version> unsupport = sel.getUnsupportedInterval(version);
						displayName = getUnsupportedMessage(unsupport.first, unsupport.second) + " - " + displayName;
					} else if (sel.isSuppressed()) {
						displayName = "(N/A) - " + displayName;
					}
					comboBox.addItem(new IDNamePair(sel.getText(), displayName));
				}
				comboBox.setSelectedIndex(enumOption.getIndexOfVisibleSelection());
			} else if (value instanceof StringListOption) {
				StringListOption option = (StringListOption)value;
				((JTextField)getComponent()).setText(StringJoiner.join(option.getValues(), ";"));
			} else if (value instanceof StringOption) {
				StringOption option = (StringOption)value;
				((JTextField)getComponent()).setText(option.getValue());
			}
			return getComponent();
		}
	}

	/**
	 * Returns the slider panel as the editor. It reports the slider position as an Integer, which
	 * setValueAt assigns as an int. Editing stops on mouse release, so a drag commits only when
	 * the button is let go.
	 */
	protected class SliderCellEditor extends AbstractCellEditor implements TableCellEditor
	{
		RangeOption option;
		SliderPanel panel;

		public SliderCellEditor(RangeOption rangeOption) {
			super();

			option = rangeOption;
			panel = new SliderPanel(option.getFromValue(), option.getToValue()-option.getStepValue(), option.getValue());
			panel.getSlider().addMouseListener(new SliderMouseListener());
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col)
		{
			return panel;
		}

		public Object getCellEditorValue()
		{
			return new Integer(panel.getSlider().getValue());
		}

		protected class SliderMouseListener extends MouseAdapter
		{
			public void mouseReleased(MouseEvent e)
			{
				fireEditingStopped();
			}
		}
	}

	/**
	 * Shows a borderless button that opens the dialog. Each subclass must create the dialog in its
	 * constructor and preload value in getTableCellEditorComponent.
	 */
	protected abstract class DialogBasedCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
	{
		protected JButton button;
		protected String value;

		protected DialogBasedOptionEditor dialog;

		public DialogBasedCellEditor() {
			super();

			button = new JButton();
			button.setActionCommand("edit");
			button.addActionListener(this);
			button.setBorderPainted(false);
		}

		public void actionPerformed(ActionEvent e)
		{
			// commitChanges is checked after display returns. Without a commit, value keeps the
			// preloaded text. Editing stops either way, so setValueAt always receives either the
			// committed value or the original one.
			if (e.getActionCommand().equals("edit")) {
				dialog.display();
				if (dialog.commitChanges()) {
					value = dialog.getValue();
				}
				fireEditingStopped();
			}
		}

		public Object getCellEditorValue()
		{
			return value;
		}
	}

	/**
	 * The dialog is owned by parentDialog if set, otherwise by parentFrame. The starting value is
	 * the ';'-joined list, in the same form that setValueAt splits.
	 */
	protected class StringListCellEditor extends DialogBasedCellEditor implements TableCellEditor, ActionListener
	{
		public StringListCellEditor(StringListOption option) {
			super();

			if (parentDialog != null) {
				dialog = new StringListEditorDialog(parentDialog, option);
			} else {
				dialog = new StringListEditorDialog(parentFrame, option);
			}
			dialog.setBaseDir(baseDir);
			dialog.setInitialDir(initialBrowseDir);
		}

		public Component getTableCellEditorComponent(JTable table, Object selection, boolean isSelected, int row, int col)
		{
			StringListOption option = (StringListOption)selection;
			value = StringJoiner.join(option.getValues(), ";");
			return button;
		}
	}

	protected class FileChooserCellEditor extends DialogBasedCellEditor implements TableCellEditor, ActionListener
	{
		public FileChooserCellEditor(StringOption option) {
			super();

			// The file chooser is anchored to the editor's own button, not to a parent window.
			dialog = new FileChooserDialog(button, option);
			dialog.setBaseDir(baseDir);
			dialog.setInitialDir(initialBrowseDir);
		}

		public Component getTableCellEditorComponent(JTable table, Object selection, boolean isSelected, int row, int col)
		{
			StringOption option = (StringOption)selection;
			value = option.getValue();
			return button;
		}
	}

	/**
	 * Creates the option's editor factory class with its no-argument constructor. If that fails it
	 * prints a message and returns early, without creating a dialog or applying the directories.
	 */
	protected class CustomDialogBasedCellEditor extends DialogBasedCellEditor implements TableCellEditor, ActionListener
	{
		public CustomDialogBasedCellEditor(StringOption option) {
			super();

			Class klass = option.getDialogBasedEditorFactoryClass();
			DialogBasedOptionEditor.Factory factory = null;
			try {
				factory = (DialogBasedOptionEditor.Factory)klass.newInstance();
			} catch (java.lang.InstantiationException x) {
				Stream.out.println("Failed to instantiate extension class '" + klass.getName() + "'.  Reason: " + x + ".");
				return;
			} catch (java.lang.IllegalAccessException x) {
				Stream.err.println("Failed to instantite extension class '" + klass.getName() + "'.  Reason: " + x + ".");
				return;
			}
			// As with the list editor, parentDialog is preferred as the owner and parentFrame is
			// used when it is null.
			if (parentDialog != null) {
				dialog = factory.create(parentDialog, option);
			} else {
				dialog = factory.create(parentFrame, option);
			}
			dialog.setBaseDir(baseDir);
			dialog.setInitialDir(initialBrowseDir);
		}

		public Component getTableCellEditorComponent(JTable table, Object selection, boolean isSelected, int row, int col)
		{
			StringOption option = (StringOption)selection;
			value = option.getValue();
			return button;
		}
	}
}
