package com.microchip.crownking.opt.swing;

import com.microchip.crownking.opt.StringOption;
import com.microchip.crownking.opt.util.PathRelativizer;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Browses for the file or folder of a string option with a file chooser opened over the given
 * component. With a base folder set, the user may keep the chosen path relative to it.
 */
public class FileChooserDialog implements DialogBasedOptionEditor
{
	protected Component owner;
	protected StringOption option;
	protected JFileChooser fileChooser;
	protected String baseDir;
	protected String value;
	protected boolean commitChanges = false;

	public FileChooserDialog(Component owner, StringOption option) {
		this.owner = owner;
		this.option = option;
		// Starting from the option's value means a cancelled dialog leaves getValue returning it
		// unchanged.
		this.value = option.getValue();
		fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(option.getName());
		// Files only unless the option asks for folders too, or only for folders.
		if (option.isFile() && option.isDirectory()) {
			// Neither branch runs for a plain file option; files only is the chooser's default
			// mode.
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		} else if (option.isDirectory()) {
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
		if (baseDir != null) {
			fileChooser.setAccessory(new PathAccessory());
		}
	}

	public void setInitialDir(String initialDir) {
		fileChooser.setCurrentDirectory(initialDir == null ? null : new File(initialDir));
	}

	public void display() {
		// Cleared first, so a cancelled showing never reports an earlier showing's commit.
		commitChanges = false;
		// A current value opens the chooser on it (resolved against the base folder if relative).
		if (value != null && value.length() > 0) {
			File current = new File(value);
			if (!current.isAbsolute() && baseDir != null) {
				current = new File(baseDir, value);
			}
			fileChooser.setSelectedFile(current);
		}
		// A new accessory each showing starts at Absolute again, and lets the cast below rely on a
		// PathAccessory whenever baseDir is set.
		if (baseDir != null) {
			fileChooser.setAccessory(new PathAccessory());
		}
		if (fileChooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
			String path = fileChooser.getSelectedFile().getPath();
			if (baseDir != null && ((PathAccessory)fileChooser.getAccessory()).isRelative()) {
				// E.g. base "/work/proj" and "/work/proj/src/a.c" give "src/a.c".
				path = PathRelativizer.convert(baseDir, path, File.separator);
			}
			value = path;
			commitChanges = true;
		}
	}

	public boolean commitChanges() {
		return commitChanges;
	}

	public String getValue() {
		return value;
	}
}
