package com.microchip.mplab.mdbcore.MessageMediator;

/**
 * String constants naming IDE windows, used where a window has to be found or opened by its id.
 */
public class TopComponentList
{

	/** chip memory view instances */
	public static final String CHIPMEMORYVIEW1 = "chipMemoryView1";
	/**
	 * The four memory view ids differ only in their trailing number.
	 */
	public static final String CHIPMEMORYVIEW2 = "chipMemoryView2";
	public static final String CHIPMEMORYVIEW3 = "chipMemoryView3";
	public static final String CHIPMEMORYVIEW4 = "chipMemoryView4";
	
    /** the standard project tab */
    public static final String PROJECTS = "projectTab_tc";
    
    /** file navigator in IDE. */
    public static final String NAVIGATOR = "navigatorTC";
	
    /** favorites view with bookmarks */
    public static final String FAVORITES = "favorites";
    
    /** the output window */
    public static final String OUTPUTWINDOW = "output";
    
    /** the class view */
    public static final String CLASSVIEW = "classview";
    
    /** the welcome page */
    public static final String WELCOME = "Welcome";

    /** the services window */
    public static final String SERVICES = "services";
    
    /** the tasks window */
    public static final String TASKS = "TaskListTopComponent";
    
    /** the logical tab project window */
    public static final String LOGICAL = "projectTabLogical_tc";

	
}
