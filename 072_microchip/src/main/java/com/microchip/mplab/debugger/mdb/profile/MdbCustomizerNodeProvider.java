package com.microchip.mplab.debugger.mdb.profile;

import com.microchip.mplab.debugger.mdb.actions.MdbActionHandler;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionHandler;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionHandlerFactory;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.CustomizerNodeProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui.CustomizerNode;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui.PrioritizedCustomizerNode;

import org.netbeans.api.project.Project;
import org.openide.nodes.Sheet;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Creates the MDB customizer panel that augments the base project properties
 * dialog.
 * 
 */
public class MdbCustomizerNodeProvider implements CustomizerNodeProvider {
	/**
	 * Ordering value reported by getPriority; other prioritized customizer nodes are placed
	 * relative to it.
	 */
	public static final int	MDB_PRIORITY = 200;
	private CustomizerNode	customizerNode = null;
	
	/**
	 * Create the debugger configuration panel 
	 * @return the single instance of setup panel associated with the prj properties
	 */
	@Override
	public CustomizerNode factoryCreate() {
		// Created lazily on the first call; every later call returns the same node, so all callers
		// share one instance.
		if (customizerNode == null) {
			customizerNode = new MdbCustomizerNode("Debug", NbBundle.getMessage(MdbCustomizerNodeProvider.class, "DebugDisplayName"));
		}
		return customizerNode;
	}
	
	/** MdbCustomizerNode utilizes the classes in the makeproject API to create panels to display
	 * the description elements associated with this debugger and install those panels into the 
	 * base customizer dialog.
	 */
	static class MdbCustomizerNode extends CustomizerNode implements PrioritizedCustomizerNode, ProjectActionHandlerFactory {
		public MdbCustomizerNode(String name, String displayName) {
			super(name, displayName, null);
		}

		@Override
		public Sheet getSheet(Project project, ConfigurationBook configurationDescriptor, Configuration configuration) {
			// Returns null when the configuration holds no aux object under MDB_PROFILE_ID. The
			// cast assumes whatever is stored under that id is an MdbProfile.
			MdbProfile profile = (MdbProfile) configuration.getAuxObject(MdbProfile.MDB_PROFILE_ID);
			return profile == null ? null : profile.getSheet();
		}

		@Override
		public HelpCtx getHelpCtx() {
			return new HelpCtx("ProjectPropsDebugging"); // NOI18N
		}

		@Override
		public int getPriority() {
			return MdbCustomizerNodeProvider.MDB_PRIORITY;
		}

		@Override
		public boolean canHandle(ProjectActionEvent.Type type, Configuration conf) {
			// Only DEBUG and DEBUG_STEPINTO are claimed; every other action type is left to other
			// factories. The configuration argument does not affect the answer.
			if ((type == ProjectActionEvent.PredefinedType.DEBUG) || 
				(type == ProjectActionEvent.PredefinedType.DEBUG_STEPINTO)) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public ProjectActionHandler createHandler() {
			// A fresh handler is returned on each call, so no handler state carries over between
			// debug actions.
			return new MdbActionHandler();
		}

	}

}   // MdbCustomizerNodeProvider
