/*
 * Adds breakpoint-specific entries to the debugger's Breakpoints view context menu and
 * double-click handling by filtering the actions that the underlying provider supplies. Line,
 * data, address and complex breakpoints get a complex breakpoint submenu. It groups the selected
 * breakpoints into named sequences, tuples or latched-and combinations, moves them between groups
 * or out of a group, and reorders them. The submenu is rebuilt by getPopupPresenter each time it
 * is shown, and that call reads the capability limits from the control point mediator into static
 * fields that the menu enablement and the later click handlers read. New groups are validated,
 * filled and registered with the DebuggerManager in addNewComplexBreakpoint, while the other
 * breakpoint kinds open a modal customizer dialog whose panel is chosen by breakpoint type.
 */
package com.microchip.mplab.debugger.mdb.models;

import org.netbeans.spi.debugger.DebuggerServiceRegistration;
import com.microchip.mplab.debugger.mdb.EditorContextBridge;
import com.microchip.mplab.debugger.mdb.breakpoints.AddressBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.AddressBreakpointPanel;
import com.microchip.mplab.debugger.mdb.breakpoints.BreakpointEnvironment;
import com.microchip.mplab.debugger.mdb.breakpoints.ComplexBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.ComplexBreakpointComponent;
import com.microchip.mplab.debugger.mdb.breakpoints.DataBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.DataBreakpointPanel;
import com.microchip.mplab.debugger.mdb.breakpoints.EventBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.EventBreakpointPanel;
import com.microchip.mplab.debugger.mdb.breakpoints.FunctionBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.FunctionBreakpointPanel;
import com.microchip.mplab.debugger.mdb.breakpoints.LineBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.LineBreakpointPanel;
import com.microchip.mplab.debugger.mdb.breakpoints.MdbBreakpoint;
import com.microchip.mplab.debugger.mdb.ui.DebugPopupMsgUtils;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.CombinerSupport;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.spi.debugger.ui.Controller;
import org.netbeans.spi.viewmodel.ModelListener;
import org.netbeans.spi.viewmodel.Models;
import org.netbeans.spi.viewmodel.NodeActionsProvider;
import org.netbeans.spi.viewmodel.NodeActionsProviderFilter;
import org.netbeans.spi.viewmodel.UnknownTypeException;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.Presenter;
import org.openide.windows.TopComponent;

/**
 * Registered as a filter for the BreakpointsView, so every node action request passes through
 * getActions together with the original provider, and non-MdbBreakpoint nodes are handed back
 * unchanged.
 */
@DebuggerServiceRegistration(path = "BreakpointsView", types = NodeActionsProviderFilter.class)
public class BreakpointsActionsProvider implements NodeActionsProviderFilter {

	private static MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb");
	/**
	 * Shared state that getPopupPresenter writes each time the submenu is built and that
	 * newComplexBreakpointSequence and the enable checks read later. It therefore reflects the
	 * most recently built menu, and it is null, with every limit at 0, when no mediator is
	 * available.
	 */
	private static ControlPointMediator cpm = null;
	private static EmulationCapabilities emulCap = null;
	private static int maxSequences;
	/**
	 * maxTuples holds getMaxAnds, which is replaced by the combiner count when combiner support
	 * exists.
	 */
	private static int maxTuples;

	/**
	 * Caps how many components a sequence may hold after a grouping.
	 */
	private static int maxBPsInSequence;
	private static final String PROP_NO_CBP_WARNING = "NoCBPWarning";
	private static final String STR_NULL = "";

	/**
	 * One instance per filter, placed in the action arrays of line, data, address and complex
	 * breakpoints; its popup presenter supplies the submenu.
	 */
	private Action complexBreakpointAction = new ComplexBreakpointAction();
	
	/**
	 * Used only as the enclosing instance needed to create ValidationResult objects, which are an
	 * inner class of ComplexBreakpoint.
	 */
	private static final ComplexBreakpoint resultcbp = new ComplexBreakpoint(STR_NULL);

    /**
     * Reads a key from this class's resource bundle. The static actions below call it during class
     * initialization, so a missing key makes class loading fail with a MissingResourceException.
     */
    private static String loc (String key) {
        return NbBundle.getBundle (BreakpointsActionsProvider.class).getString (key);
    }

    /**
     * Offered only for line breakpoints by getActions, so the cast of the single selected node to
     * LineBreakpoint holds.
     */
    private static final Action GO_TO_SOURCE_ACTION = Models.createAction(
            loc("CTL_Breakpoint_GoToSource_Label"),
            new Models.ActionPerformer () {
                public boolean isEnabled(Object node) {
                    return true;
                }
                public void perform(Object[] nodes) {
                    goToSource((LineBreakpoint) nodes[0]);
                }
            },
            Models.MULTISELECTION_TYPE_EXACTLY_ONE
    );

     private static final Action GO_TO_DIS_ACTION = Models.createAction(
            loc("CTL_Breakpoint_GoToSource_Label"), // name
            new Models.ActionPerformer () {
                public boolean isEnabled(Object node) {
                    return true;
                }
                public void perform(Object[] nodes) {                    
                }
            },
            Models.MULTISELECTION_TYPE_EXACTLY_ONE
    );

    /**
     * Added for every MdbBreakpoint except complex ones, which have no customizer panel;
     * getCustomizerComponent would throw for them.
     */
    private static final Action CUSTOMIZE_ACTION = Models.createAction(
            loc("CTL_Breakpoint_Customize_Label"),
            new Models.ActionPerformer () {
                public boolean isEnabled(Object node) {
                    return true;
                }
                public void perform(Object[] nodes) {
                    customize((Breakpoint) nodes[0]);
                }
            },
            Models.MULTISELECTION_TYPE_EXACTLY_ONE
    );

    /**
     * Offered only on complex breakpoint nodes.
     */
    private static final Action RENAME_COMPLEX_BREAKPOINT_ACTION = Models.createAction(
            loc("CTL_Breakpoint_SetComplexBreakpointName_Label"),
            new Models.ActionPerformer () {
                public boolean isEnabled(Object node) {
                    return true;
                }
                public void perform(Object[] nodes) {
                    renameComplexBreakpoint(nodes);
                }
            },
            Models.MULTISELECTION_TYPE_EXACTLY_ONE
    );

    /**
     * Builds the menu by wrapping the original actions, and a null entry is shown as a separator.
     * For a line breakpoint with 5 original actions the array has 9 slots: go-to-source, the
     * complex submenu, a separator, the 5 originals at indexes 3 to 7, and customize at index 8.
     */
    public Action[] getActions(NodeActionsProvider original, Object node) throws UnknownTypeException {
        if (!(node instanceof MdbBreakpoint)) {
            return original.getActions(node);
        }
        Action[] oas = original.getActions(node);
        if (node instanceof LineBreakpoint) {
            Action[] as = new Action[oas.length + 4];
            as[0] = GO_TO_SOURCE_ACTION;
			as[1] = complexBreakpointAction;
            as[2] = null;
            System.arraycopy(oas, 0, as, 3, oas.length);
            as[as.length - 1] = CUSTOMIZE_ACTION;
            return as;
        }
        else if (node instanceof DataBreakpoint || node instanceof AddressBreakpoint) {
            // Data and address breakpoints get the submenu and a separator first, then the
            // originals, then customize last; with 5 originals the array has 8 slots.
            Action[] as = new Action[oas.length + 3];
             as[0] =  complexBreakpointAction;
            as[1] = null;
            System.arraycopy(oas, 0, as, 2, oas.length);
            as[as.length - 1] = CUSTOMIZE_ACTION;
            return as;
        } else if(node instanceof ComplexBreakpoint){
            // Complex breakpoints get rename, the submenu and a separator before the originals,
            // and no customize entry.
            Action[] as = new Action[oas.length + 3];
            as[0] = RENAME_COMPLEX_BREAKPOINT_ACTION;
			as[1] = complexBreakpointAction;
            as[2] = null;
            System.arraycopy(oas, 0, as, 3, oas.length);
            return as;
        }
         else {
            // Any other MdbBreakpoint keeps the original actions with customize appended.
            Action[] as = new Action[oas.length + 1];
            System.arraycopy(oas, 0, as, 0, oas.length);
            as[as.length - 1] = CUSTOMIZE_ACTION;
            return as;
        }
    }

    /**
     * A double click on a line breakpoint opens its source. A complex breakpoint does nothing,
     * any other MdbBreakpoint opens the customizer, and everything else goes to the original
     * provider.
     */
    public void performDefaultAction(NodeActionsProvider original, Object node) throws UnknownTypeException {
        if (node instanceof LineBreakpoint) {
            goToSource((LineBreakpoint) node);
        }
        else if (node instanceof ComplexBreakpoint) {
            // Complex breakpoints have no customizer panel.
        }
        else if (node instanceof MdbBreakpoint) {
            customize((Breakpoint) node);
        }
        else {
            original.performDefaultAction(node);
        }
    }

    /**
     * The filter never changes the model itself, so listeners are neither stored nor notified.
     */
    public void addModelListener(ModelListener l) {
    }

    public void removeModelListener(ModelListener l) {
    }

    /**
     * Maps each supported breakpoint type to its customizer panel, and the order of the instanceof
     * checks decides the panel for a breakpoint that matches more than one type. Complex
     * breakpoints and any other type end in IllegalStateException, and a null breakpoint reaches
     * b.toString() and throws NullPointerException.
     */
    public static JComponent getCustomizerComponent(Breakpoint b) {
        JComponent c = null;
        if (b instanceof LineBreakpoint) {
            c = new LineBreakpointPanel((LineBreakpoint) b, true);
        }
        else if (b instanceof FunctionBreakpoint) {
            c = new FunctionBreakpointPanel((FunctionBreakpoint) b);
        }
        else if (b instanceof AddressBreakpoint) {
            c = new AddressBreakpointPanel((AddressBreakpoint) b, true);
        }
        else if (b instanceof DataBreakpoint) {
            c = new DataBreakpointPanel((DataBreakpoint) b, true, false);
        }
        else if (b instanceof EventBreakpoint) {
            c = new EventBreakpointPanel(true);
        }
        else {
            throw new IllegalStateException(b.toString());
        }
        c.getAccessibleContext().setAccessibleDescription(NbBundle.getMessage(
                BreakpointsActionsProvider.class,
                "ACSD_Breakpoint_Customizer_Dialog")); // NOI18N
        return c;
    }

    /**
     * Shows the panel in a modal OK/Cancel dialog. The panel must implement Controller, otherwise
     * the cast throws ClassCastException before any dialog appears.
     */
    public static void customize(Breakpoint b) {
        JComponent c = getCustomizerComponent(b);
        HelpCtx helpCtx = HelpCtx.findHelp(c);
        // Falls back to a fixed help ID when no help context is found for the panel.
        if (helpCtx == null) {
            helpCtx = new HelpCtx("debug.add.breakpoint");
        }
        // One-element arrays let the anonymous listener reach the descriptor and the dialog, which
        // are created after the listener and assigned only just before the dialog is shown.
        final Controller[] cPtr = new Controller[] { (Controller) c };
        final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
        final Dialog[] dialogPtr = new Dialog[1];
        ActionListener buttonsActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // OK hides the dialog only when the controller's ok() accepts the input, so
                // invalid values keep it open; any other button closes it without applying
                // anything.
                if (descriptorPtr[0].getValue() == DialogDescriptor.OK_OPTION) {
                    boolean ok = cPtr[0].ok();
                    if (ok) {
                        dialogPtr[0].setVisible(false);
                    }
                } else {
                    dialogPtr[0].setVisible(false);
                }
            }
        };
        DialogDescriptor descriptor = new DialogDescriptor(
                c,
                NbBundle.getMessage(BreakpointsActionsProvider.class, "CTL_Breakpoint_Customizer_Title"),
                true,
                DialogDescriptor.OK_CANCEL_OPTION,
                DialogDescriptor.OK_OPTION,
                0,
                helpCtx,
                buttonsActionListener
        );
        // An empty set of closing options stops the buttons from closing the dialog on their own
        // and leaves that decision to the listener above.
        descriptor.setClosingOptions (new Object [0]);
        Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
        d.pack();
        // These must be set before setVisible, which blocks for a modal dialog until it is hidden.
        descriptorPtr[0] = descriptor;
        dialogPtr[0] = d;
        d.setVisible(true);
    }

    private static void goToSource(MdbBreakpoint b) {
        EditorContextBridge.showSource(b, null);
    }
    
    /**
     * The entered text is applied as it stands, empty text included, to every complex breakpoint
     * among the nodes, and Cancel changes nothing. Under the single-selection rule of the rename
     * action, nodes holds one element.
     */
    private static void renameComplexBreakpoint(Object[] nodes){
        NotifyDescriptor.InputLine descriptor = new NotifyDescriptor.InputLine(
				NbBundle.getBundle(BreakpointsActionsProvider.class).getString("CTL_Breakpoint_RenameComplexBreakpointDialog_NameLabel"),
				NbBundle.getBundle(BreakpointsActionsProvider.class).getString("CTL_Breakpoint_RenameComplexBreakpointDialog_Title"));
		if ( DialogDisplayer.getDefault().notify(descriptor) == NotifyDescriptor.OK_OPTION ) {
			String newName = descriptor.getInputText();
			int k = nodes.length;
			for (int i = 0; i < k; i++) {
				if(nodes[i] instanceof ComplexBreakpoint)
					((ComplexBreakpoint)nodes[i]).setName(newName);
			}
					
		}
    }
    
    
	/**
	 * Asks for a name, builds a sequence from the selected breakpoints and warns on failure. It
	 * reads emulCap, which getPopupPresenter sets. The menu item is enabled only if
	 * getNumSequences() is below maxSequences, and that limit is 0 without a mediator, so emulCap
	 * has come from a mediator whenever the item can be clicked.
	 */
	private static void newComplexBreakpointSequence(Object[] nodes) {
		NotifyDescriptor.InputLine descriptor = new NotifyDescriptor.InputLine(
				NbBundle.getBundle(BreakpointsActionsProvider.class).getString("CTL_Breakpoint_ComplexBreakpointSequenceDialog_NameLabel"),
				NbBundle.getBundle(BreakpointsActionsProvider.class).getString("CTL_Breakpoint_ComplexBreakpointSequenceDialog_Title"));
		if ( DialogDisplayer.getDefault().notify(descriptor) == NotifyDescriptor.OK_OPTION ) {
			String newName = descriptor.getInputText();
			ComplexBreakpoint.ValidationResult res = resultcbp.new ValidationResult();
			// With combiner support the sequence is created as COMBINER_SEQUENCE, otherwise as a
			// plain SEQUENCE.
			if(emulCap.getCombinerSupport() != null)
				addNewComplexBreakpoint(newName, ComplexBreakpoint.ComplexBreakpointType.COMBINER_SEQUENCE, nodes, res);
			else
				addNewComplexBreakpoint(newName, ComplexBreakpoint.ComplexBreakpointType.SEQUENCE, nodes, res);
			// A failed validation shows its own message, or a generic sequence message when the
			// validation message is empty. If a group of the same name and type already exists,
			// addNewComplexBreakpoint returns before writing res, so res keeps whatever values
			// ValidationResult starts with.
			if(!res.isOkay) {
				String title = NbBundle.getMessage(BreakpointsActionsProvider.class,	"CTL_Breakpoint_ComplexBreakpointDialog_Title");
				String msg = res.message;
				if(res.message.isEmpty()){
					msg = NbBundle.getMessage(BreakpointsActionsProvider.class,	"FORMATTED_Failed_Create_ComplexedBreakpoint_Sequence_Message");				
				}
				DebugPopupMsgUtils.WarningDlg(
						title, msg, PROP_NO_CBP_WARNING);
			}
		}
    }
    
		/**
		 * Follows the same flow as the sequence case but creates a TUPLE group; this path is used
		 * when the mediator reports no combiner support.
		 */
		private static void newComplexBreakpointTuple(Object[] nodes) {
		NotifyDescriptor.InputLine descriptor = new NotifyDescriptor.InputLine(
				NbBundle.getBundle(BreakpointsActionsProvider.class).getString("CTL_Breakpoint_ComplexBreakpointTupleDialog_NameLabel"),
				NbBundle.getBundle(BreakpointsActionsProvider.class).getString("CTL_Breakpoint_ComplexBreakpointTupleDialog_Title"));
		if ( DialogDisplayer.getDefault().notify(descriptor) == NotifyDescriptor.OK_OPTION ) {
			String newName = descriptor.getInputText();
			ComplexBreakpoint.ValidationResult res = resultcbp.new ValidationResult();
			addNewComplexBreakpoint(newName, ComplexBreakpoint.ComplexBreakpointType.TUPLE,nodes, res);
			if(!res.isOkay){
				String title = NbBundle.getMessage(BreakpointsActionsProvider.class,	"CTL_Breakpoint_ComplexBreakpointDialog_Title");
				String msg = res.message;
				if(res.message.isEmpty()){
					msg = NbBundle.getMessage(BreakpointsActionsProvider.class,	"FORMATTED_Failed_Create_ComplexedBreakpoint_Tuple_Message");
				}
				DebugPopupMsgUtils.WarningDlg(
						title, msg, PROP_NO_CBP_WARNING);
			}
		}
    }
		
	/**
	 * Follows the same flow for a COMBINER_LATCHED_AND group, offered when combiner support
	 * exists; an empty validation message falls back to the tuple failure text.
	 */
	private static void newComplexBreakpointLatchedAnd(Object[] nodes) {
		NotifyDescriptor.InputLine descriptor = new NotifyDescriptor.InputLine(
				NbBundle.getBundle(BreakpointsActionsProvider.class).getString("CTL_Breakpoint_ComplexBreakpointLatchedAndDialog_NameLabel"),
				NbBundle.getBundle(BreakpointsActionsProvider.class).getString("CTL_Breakpoint_ComplexBreakpointLatchedAndDialog_Title"));
		if ( DialogDisplayer.getDefault().notify(descriptor) == NotifyDescriptor.OK_OPTION ) {
			String newName = descriptor.getInputText();
			ComplexBreakpoint.ValidationResult res = resultcbp.new ValidationResult();
			addNewComplexBreakpoint(newName, ComplexBreakpoint.ComplexBreakpointType.COMBINER_LATCHED_AND,nodes, res);
			if(!res.isOkay){
				String title = NbBundle.getMessage(BreakpointsActionsProvider.class,	"CTL_Breakpoint_ComplexBreakpointDialog_Title");
				String msg = res.message;
				if(res.message.isEmpty()){
					msg = NbBundle.getMessage(BreakpointsActionsProvider.class,	"FORMATTED_Failed_Create_ComplexedBreakpoint_Tuple_Message");
				}
				DebugPopupMsgUtils.WarningDlg(
						title, msg, PROP_NO_CBP_WARNING);
			}
		}
    }
	
	/**
	 * Creates and registers a named group from the given breakpoints and returns it, or returns
	 * null when nothing new was registered. nodes must be a Breakpoint[] at runtime for the casts
	 * below; the callers pass the Breakpoint[] built by getCurrentBreakpoints.
	 */
	private static ComplexBreakpoint addNewComplexBreakpoint(String name, ComplexBreakpoint.ComplexBreakpointType type, Object[] nodes, ComplexBreakpoint.ValidationResult res) {
		ComplexBreakpoint newCbp = new ComplexBreakpoint(name, type);
		ComplexBreakpointComponent[] Error = new ComplexBreakpointComponent[1];
		DebuggerManager dm = DebuggerManager.getDebuggerManager();
		Breakpoint[] bs = dm.getBreakpoints();
		boolean Success = false;
		int k = bs.length;
		// A group with the same name and type that is already registered is re-enabled if needed
		// and reused, and null is returned without validating or adding anything.
		for (int i = 0; i < k; i++) {
			if(bs[i] instanceof ComplexBreakpoint){
				ComplexBreakpoint cbp = (ComplexBreakpoint)bs[i];
				if(cbp.getName().equals(newCbp.getName()) && (cbp.getType() == newCbp.getType())){
					if(!cbp.isEnabled())
						bs[i].enable();
					return null;
				}
			}
		}
		if(newCbp != null) {
			// Validation runs before any component is added, so a rejected selection leaves the
			// new group empty and unregistered; res carries the outcome back to the caller's
			// warning.
			ComplexBreakpoint.ValidationResult re = newCbp.validateAddComponents((Breakpoint[]) nodes);			
			res.isOkay = re.isOkay;
			res.message =  re.message;
			if(!res.isOkay)
				return null;
			// If adding fails, the warning names the component reported in Error[0], and the group
			// is dropped.
			if(!newCbp.AddComponents((Breakpoint[]) nodes, Error)){
				String title = NbBundle.getMessage(BreakpointsActionsProvider.class,	"CTL_Breakpoint_ComplexBreakpointDialog_Title");
				DebugPopupMsgUtils.WarningDlg(
						title, String.format(NbBundle.getMessage(BreakpointsActionsProvider.class,	"FORMATTED_Failed_Add_To_ComplexedBreakpoint_Message"), Error[0], newCbp.getName(), STR_NULL), PROP_NO_CBP_WARNING);
			} else {
				Success = true;
			}
		}
		if(Success){
			// The project ID is attached only when one is initialized and non-empty, and the group
			// is then registered with the DebuggerManager.
			String projID = BreakpointEnvironment.getInitializedProjectUUID();
			if(projID != null && !projID.isEmpty())
				((MdbBreakpoint)newCbp).setProjectControlUUIDInfo(projID, null);
			dm.addBreakpoint(newCbp);
		}
		else 
			newCbp = null;
		return newCbp;
	}
	
	/**
	 * Works only through its popup presenter; selecting the action itself does nothing.
	 */
	private static class ComplexBreakpointAction extends AbstractAction implements Presenter.Popup {
		public ComplexBreakpointAction(){
		}
		public void actionPerformed(ActionEvent e) {
		}
		/**
		 * Collects the breakpoints behind the globally activated nodes and skips nodes whose
		 * lookup does not yield a Breakpoint; an empty selection gives an empty array.
		 */
		private Breakpoint[] getCurrentBreakpoints() { 
			Node[] ns = TopComponent.getRegistry().getActivatedNodes();
			int k = ns.length;
			List<Breakpoint> bps = new ArrayList<Breakpoint>();
			for (int i = 0; i < k; i++) {
				Object node = ns[i].getLookup().lookup(Object.class);
				if(node instanceof Breakpoint){
					bps.add((Breakpoint)node);
				}
			}
			return bps.toArray(new Breakpoint[0]);
		}
		
		/**
		 * Finds the group that all selected components share, compared by name, and ignores
		 * breakpoints that are not components. The candidate comes from the first component seen
		 * while none is held; after that, a component with no parent or with a parent of another
		 * name gives null. Two members of group A give A, while one member of A and one of B give
		 * null.
		 */
		private ComplexBreakpoint findCommonComplexBreakpoint(Breakpoint[] bps) {
			ComplexBreakpoint cbp = null;
			for (Breakpoint bp : bps) {
				if (bp instanceof ComplexBreakpointComponent) {
					ComplexBreakpointComponent cbpComponent = (ComplexBreakpointComponent)bp;
					ComplexBreakpoint currentCbp = cbpComponent.getComplexBreakpointParent();
					if (cbp == null) {
						cbp = currentCbp;
					} else if (currentCbp == null) {
						return null;
					} else if (!cbp.getName().equals(currentCbp.getName())) {
						return null;
					}
				}
			}

			return cbp;
		}
		
		/**
		 * Rebuilds the whole submenu each time it is shown, so limits, existing groups and the
		 * selection are read fresh. The handlers attached here capture this selection and this
		 * group, not the ones current when they are clicked.
		 */
		public JMenuItem getPopupPresenter() {
			final Breakpoint[] selectedBreakpoints = getCurrentBreakpoints();
			final ComplexBreakpoint currentComplexBreakpoint = findCommonComplexBreakpoint(selectedBreakpoints);
			// Refreshes the shared capability fields; without a mediator every limit drops to 0.
			cpm = BreakpointEnvironment.initControlPointMediator();  
			if(cpm != null){
				emulCap =  cpm.getEmulationCapabilities();
				maxSequences = emulCap.getMaxSequences();
				maxTuples =  emulCap.getMaxAnds();				
				maxBPsInSequence = emulCap.getMaxBPsInSequence();
				CombinerSupport CS = emulCap.getCombinerSupport();
				if(CS != null){
					maxTuples = CS.maxCombiners;
				}
			}
			else {
				emulCap = null;
				maxSequences = 0;
				maxTuples =  0; 
				maxBPsInSequence = 0;
			}
			
			final JMenu complexBreakpointGroupMenu = new JMenu(NbBundle.getMessage(BreakpointsActionsProvider.class, "CTL_Breakpoint_ComplexBreakpoint_Label"));
			// With no sequence or tuple capacity the submenu is disabled, but its items are still
			// built.
			if(maxTuples == 0 && maxSequences == 0)
				complexBreakpointGroupMenu.setEnabled(false);
			String strGroupToComplexBreakpoint = NbBundle.getMessage(BreakpointsActionsProvider.class, "CTL_Breakpoint_GroupIntoComplexBreakpoint");
			// A TreeSet lists the groups in the natural ordering of ComplexBreakpoint.
			Set<ComplexBreakpoint> cbpSet = new TreeSet<ComplexBreakpoint>();
			Breakpoint[] bs = DebuggerManager.getDebuggerManager().getBreakpoints();
			for(int i = 0; i < bs.length; i++){
				if(bs[i] instanceof ComplexBreakpoint){
					ComplexBreakpoint cbp = (ComplexBreakpoint)bs[i];
					cbpSet.add(cbp);
				}
			}
			// The group that already holds the selection is not offered as a target; it gets the
			// move-out item further down instead.
			if(currentComplexBreakpoint != null && currentComplexBreakpoint.getName().length() > 0)
				cbpSet.remove(currentComplexBreakpoint);
						
			for (final ComplexBreakpoint cbp : cbpSet) {				
				boolean Add = true;
				// Unnamed groups are skipped, and a sequence is offered only if its components
				// plus the selection fit maxBPsInSequence. For example, a sequence of 3 with 2
				// selected and a limit of 4 gives 5 > 4, so it is left out. Non-sequence groups
				// have no size check here.
				if (cbp.getName().length() > 0 && ((!cbp.isSequence()) || cbp.getNumComponents() + selectedBreakpoints.length <= maxBPsInSequence)) {
					// A target is hidden when a selected group has its name or directly contains a
					// group with its name, which stops a group from being placed into itself or
					// into its own child.
					for(Breakpoint Bp : selectedBreakpoints) {
						if(Bp instanceof ComplexBreakpoint) {
							ComplexBreakpoint ComplexBP = (ComplexBreakpoint) Bp;
							if(ComplexBP.getName().equals(cbp.getName()))
								Add = false;
							else {
								ArrayList<ComplexBreakpointComponent> Components = ComplexBP.getComponents();
								for (ComplexBreakpointComponent Comp : Components){
									if((Comp instanceof ComplexBreakpoint) && ((ComplexBreakpoint)Comp).getName().equals(cbp.getName())){
										Add = false;
									}
								}
							}
						}
						
					}					
					final JMenuItem cbpMenuItem = new JMenuItem(strGroupToComplexBreakpoint+" "+cbp.getName());
					if(Add)
						complexBreakpointGroupMenu.add(cbpMenuItem);
					// Each selected component is handled in turn. An empty selected group is first
					// detached from the target, and the component then leaves its old parent; an
					// old parent left empty is removed from its own parent and from the
					// DebuggerManager. Finally the component is added to the target, with a
					// warning if that fails.
					cbpMenuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							for (Breakpoint bp : selectedBreakpoints) {
								if (bp instanceof ComplexBreakpointComponent) {
									ComplexBreakpointComponent cbpc = (ComplexBreakpointComponent)bp;
									if(cbpc instanceof ComplexBreakpoint){
										ComplexBreakpoint CBP = (ComplexBreakpoint)cbpc;
										if(CBP.getComponents().size() <= 0)
											cbp.removeComponent(cbpc);
									}
									ComplexBreakpoint oldParent = cbpc.getComplexBreakpointParent();  
									if(oldParent != null){
										oldParent.removeComponent(cbpc);
										if(oldParent.getComponents().size() <= 0){
											ComplexBreakpoint Parent = oldParent.getComplexBreakpointParent();
											if(Parent != null)
												Parent.removeComponent(oldParent);
											DebuggerManager.getDebuggerManager().removeBreakpoint(oldParent);
										}
									}
									if (!cbp.addComponent(cbpc)) {
										String title = NbBundle.getMessage(BreakpointsActionsProvider.class,	"CTL_Breakpoint_ComplexBreakpointDialog_Title");
										DebugPopupMsgUtils.WarningDlg(
												title, String.format(NbBundle.getMessage(BreakpointsActionsProvider.class,	"FORMATTED_Failed_Add_To_ComplexedBreakpoint_Message"), cbpc, cbp.getName(), STR_NULL), PROP_NO_CBP_WARNING);
									}
								}
							}
						}
					});
				}
			}
			
			// A move-out item naming the group is added only when the selection shares a named
			// group.
			if (currentComplexBreakpoint != null && currentComplexBreakpoint.getName().length() > 0) {
				final JMenuItem cbpMenuItem = new JMenuItem(
						NbBundle.getMessage(BreakpointsActionsProvider.class, "CTL_Breakpoint_MoveOutOfComplexBreakpoint_Label") + 
						" " + currentComplexBreakpoint.getName()
						);
				// Removes each selected component and warns on failure. Once the group is empty it
				// is detached from its parent, but only when
				// getComplexBreakpointComponentContainingCombiner is non-empty, and it is then
				// unregistered. The check runs after each removal, so it triggers as soon as the
				// last component leaves.
				cbpMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						for (Breakpoint bp : selectedBreakpoints) {
							if (bp instanceof ComplexBreakpointComponent) {
								ComplexBreakpointComponent cbpc = (ComplexBreakpointComponent)bp;
								if (!currentComplexBreakpoint.removeComponent(cbpc)) {
									String title = NbBundle.getMessage(BreakpointsActionsProvider.class,	"CTL_Breakpoint_ComplexBreakpointDialog_Title");
									DebugPopupMsgUtils.WarningDlg(
											title, String.format(NbBundle.getMessage(BreakpointsActionsProvider.class,	"FORMATTED_Failed_Remove_From_ComplexedBreakpoint_Message"), cbpc, currentComplexBreakpoint.getName()), "addComponent()");
								}
								if(currentComplexBreakpoint.getComponents().size() <= 0){									
									if(!currentComplexBreakpoint.getComplexBreakpointComponentContainingCombiner().isEmpty()){
										ComplexBreakpoint Parent = currentComplexBreakpoint.getComplexBreakpointParent();  
										if(Parent != null)
											Parent.removeComponent(currentComplexBreakpoint);
									}
									DebuggerManager.getDebuggerManager().removeBreakpoint(currentComplexBreakpoint);
								}
							}
						}
					}
				});
				complexBreakpointGroupMenu.add(cbpMenuItem);
			}			
			
			// Add the extra items to the submenu
			if (complexBreakpointGroupMenu.getItemCount() > 0) {
				complexBreakpointGroupMenu.addSeparator();
			}
			final JMenuItem addToNewSequenceGroup = new JMenuItem(NbBundle.getMessage(BreakpointsActionsProvider.class, "CTL_Breakpoint_NewComplexBreakpointSequence_Label"));
			addToNewSequenceGroup.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {

						newComplexBreakpointSequence(selectedBreakpoints);

					}
				});
			complexBreakpointGroupMenu.add(addToNewSequenceGroup);

			// A new sequence is possible only for a selection that is not already in a group and
			// only while fewer sequences exist than allowed; with a limit of 2 and 2 sequences
			// registered, the item is disabled.
			if (currentComplexBreakpoint == null && getNumSequences() < maxSequences) {
				addToNewSequenceGroup.setEnabled(true);
			} else {
				addToNewSequenceGroup.setEnabled(false);
			}
			// With combiner support the second creation item makes latched-and groups, otherwise
			// it makes tuples; both are limited by comparing getNumTuples() against maxTuples.
			if (cpm != null && (cpm.getEmulationCapabilities().getCombinerSupport() != null)){
				final JMenuItem addToNewLatchedAndGroup = new JMenuItem(NbBundle.getMessage(BreakpointsActionsProvider.class, "CTL_Breakpoint_NewComplexBreakpointLatchedAnd_Label"));
				addToNewLatchedAndGroup.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							newComplexBreakpointLatchedAnd(selectedBreakpoints);
						}
					});
				complexBreakpointGroupMenu.add(addToNewLatchedAndGroup);
				if (currentComplexBreakpoint == null && getNumTuples() < maxTuples) {
					addToNewLatchedAndGroup.setEnabled(true);
				} else {
					addToNewLatchedAndGroup.setEnabled(false);
				}
			}else{
				final JMenuItem addToNewTupleGroup = new JMenuItem(NbBundle.getMessage(BreakpointsActionsProvider.class, "CTL_Breakpoint_NewComplexBreakpointTuple_Label"));
				addToNewTupleGroup.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
								newComplexBreakpointTuple(selectedBreakpoints);
						}
					});
				complexBreakpointGroupMenu.add(addToNewTupleGroup);
				if (currentComplexBreakpoint == null && getNumTuples() < maxTuples) {
					addToNewTupleGroup.setEnabled(true);
				} else {
					addToNewTupleGroup.setEnabled(false);
				}
			}
			
			complexBreakpointGroupMenu.addSeparator();
			final JMenuItem moveUp = new JMenuItem(NbBundle.getMessage(BreakpointsActionsProvider.class, "CTL_Breakpoint_ComplexBreakpointItemMoveUp_Label"));

			// Reordering applies only to a single selected component inside a group that is not
			// latched-and. Otherwise the item is still added but disabled, which keeps the menu
			// layout the same.
			if (selectedBreakpoints.length == 1 && selectedBreakpoints[0] instanceof ComplexBreakpointComponent && currentComplexBreakpoint != null &&  !currentComplexBreakpoint.isCombinerLatchedAnd()) {
				moveUp.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							currentComplexBreakpoint.moveComponentUp((ComplexBreakpointComponent)selectedBreakpoints[0]);
						}
					});
				complexBreakpointGroupMenu.add(moveUp);

				moveUp.setEnabled(currentComplexBreakpoint.canComponentMoveUp((ComplexBreakpointComponent)selectedBreakpoints[0]));
			} else {
				complexBreakpointGroupMenu.add(moveUp);
				moveUp.setEnabled(false);
			}

			
			final JMenuItem moveDown = new JMenuItem(NbBundle.getMessage(BreakpointsActionsProvider.class, "CTL_Breakpoint_ComplexBreakpointItemMoveDown_Label"));

			// Follows the same rule as move up, with enablement taken from canComponentMoveDown.
			if (selectedBreakpoints.length == 1 && selectedBreakpoints[0] instanceof ComplexBreakpointComponent && currentComplexBreakpoint != null &&  !currentComplexBreakpoint.isCombinerLatchedAnd()){
				moveDown.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {												
							currentComplexBreakpoint.moveComponentDown((ComplexBreakpointComponent)selectedBreakpoints[0]);
						}
					});
				complexBreakpointGroupMenu.add(moveDown);
				moveDown.setEnabled(currentComplexBreakpoint.canComponentMoveDown((ComplexBreakpointComponent) selectedBreakpoints[0]));
			} else {
				complexBreakpointGroupMenu.add(moveDown);
				moveDown.setEnabled(false);
			}
			
			return complexBreakpointGroupMenu;
		}
	}
	
	/**
	 * Counts registered sequences by scanning every breakpoint in the DebuggerManager on each
	 * call; the count is compared against maxSequences when the menu is built.
	 */
	private static int getNumSequences() {		
		DebuggerManager dm = DebuggerManager.getDebuggerManager();
		Breakpoint[] bs = dm.getBreakpoints();
		int num = 0;
		int k = bs.length;
		for (int i = 0; i < k; i++) {
			if(bs[i] instanceof ComplexBreakpoint){
				ComplexBreakpoint cbp = (ComplexBreakpoint)bs[i];
				if(cbp.isSequence())
						num++;
			}
		}
		return num;
	}
	
	/**
	 * Counts registered tuples the same way for comparison against maxTuples; this count gates
	 * both the tuple item and the latched-and item.
	 */
	private static int getNumTuples() {		
		DebuggerManager dm = DebuggerManager.getDebuggerManager();
		Breakpoint[] bs = dm.getBreakpoints();
		int num = 0;
		int k = bs.length;
		for (int i = 0; i < k; i++) {
			if(bs[i] instanceof ComplexBreakpoint){
				ComplexBreakpoint cbp = (ComplexBreakpoint)bs[i];
				if(cbp.isTuple())
						num++;
			}
		}
		return num;
	}
}
