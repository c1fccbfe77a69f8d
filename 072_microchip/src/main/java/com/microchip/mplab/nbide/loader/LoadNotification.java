package com.microchip.mplab.nbide.loader;

import com.microchip.mplab.util.observers.Observable;

import org.openide.util.lookup.ServiceProvider;

/**
 * The IDE-wide subject for project load events: windows attach observers to it (found in the
 * default lookup) and get a ProjectActionEvent each time an image is loaded or uploaded.
 */
@ServiceProvider(service = LoadNotification.class)
public class LoadNotification extends Observable {
}
