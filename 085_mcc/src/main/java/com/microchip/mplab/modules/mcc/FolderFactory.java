/*
 * Adds a child folder to a project folder through whichever addNewFolder overload the runtime
 * Folder class declares, returning the new Folder, or null after printing the stack trace when the
 * attempts fail.
 */
package com.microchip.mplab.modules.mcc;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Folder;

import java.lang.reflect.Method;

import org.openide.util.Exceptions;

public class FolderFactory {

	/*
	 * Looks up addNewFolder reflectively, since its signature differs between
	 * platform versions.
	 */
	public static Folder addFolder(Folder folder, String name, String displayName, boolean projectFiles) {
		Folder f = null;
		try {
			// Tries the four-argument form ending in SOURCE_LOGICAL_FOLDER first;
			// getDeclaredMethod sees only methods declared on the runtime class itself, not
			// inherited ones.
			Method m = folder.getClass().getDeclaredMethod("addNewFolder", String.class, String.class, boolean.class, Folder.Kind.class);
			f = (Folder)m.invoke(folder, name, displayName, projectFiles, Folder.Kind.SOURCE_LOGICAL_FOLDER);
		} catch (NoSuchMethodException ex) {
			try {
				Method m = folder.getClass().getDeclaredMethod("addNewFolder", String.class, String.class, Boolean.class);
				f = (Folder)m.invoke(folder, name, displayName, projectFiles);
			} catch (Exception ex1) {
				Exceptions.printStackTrace(ex1);
			}
		} catch (NoClassDefFoundError ex) {
			// Reached when Folder.Kind cannot be loaded; this form uses a primitive boolean,
			// whereas the branch above tries a boxed Boolean.
			try {
				Method m = folder.getClass().getDeclaredMethod("addNewFolder", String.class, String.class, boolean.class);
				f = (Folder)m.invoke(folder, name, displayName, projectFiles);
			} catch (Exception ex1) {
				Exceptions.printStackTrace(ex1);
			}
		} catch (Exception ex) {
				Exceptions.printStackTrace(ex);
		}
		return f;
	}

	
}
