package com.microchip.mplab.nbide.embedded.makeproject.api;

import com.microchip.mplab.util.observers.Observer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one place project actions (build, run, debug, program, ...) go through; observers register
 * here for the actions they care about, by name ("Program", "Run", "Debug", "Upload",
 * "DownloadImage", ...).
 */
public class ProjectActionSupport {

    private static final ProjectActionSupport instance = new ProjectActionSupport();

    private final Map<String, List<Observer>> projectActionEventListeners = new ConcurrentHashMap<>();

    public static ProjectActionSupport getInstance() {
        return instance;
    }

    /**
     * The observer is updated when an action of one of the names is carried out.
     */
    public void addProjectActionEventListener(Observer observer, String[] eventNames) {
        for (String name : eventNames) {
            projectActionEventListeners.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(observer);
        }
    }
}
