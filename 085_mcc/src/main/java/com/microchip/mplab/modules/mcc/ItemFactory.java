/*
 * Builds an Item by reflection, trying the public (FileObject, String) constructor first and the
 * path-only one only if that constructor is absent; any other failure prints the stack trace and
 * returns null.
 */
package com.microchip.mplab.modules.mcc;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;

import java.lang.reflect.Constructor;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;

public class ItemFactory {

	public static Item createItem(FileObject baseDirFileObject, String path) {
		Item newitem = null;
		try {
			Class[] parameterTypes = new Class[]
			{
				FileObject.class, String.class
			};
			// getConstructor finds public constructors only.
			Constructor constructor = Item.class.getConstructor(parameterTypes);
			Object initArgs[] = {baseDirFileObject, path};
			newitem = (Item) constructor.newInstance(initArgs);
		} catch (NoSuchMethodException e) {
			try {
				// fall back to the constructor taking only the path
				Class[] parameterTypes = new Class[]
				{
					String.class
				};
				Constructor constructor = Item.class.getConstructor(parameterTypes);
				Object initArgs[] = {path};
				newitem = (Item) constructor.newInstance(initArgs);
			} catch (Exception ex) {
				Exceptions.printStackTrace(ex);
			}
		} catch (Exception ex) {
				Exceptions.printStackTrace(ex);
		}
		return newitem;
	}
	
}
