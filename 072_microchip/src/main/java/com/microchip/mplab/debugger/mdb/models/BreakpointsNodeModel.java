/*
 * Supplies the label, tooltip and icon path that the debugger's breakpoints view shows for each
 * breakpoint node, choosing each by a chain of instanceof tests on the node's concrete breakpoint
 * type. getDisplayName builds a label from a localized bundle message plus a status suffix, and
 * shows the current breakpoint in HTML bold form; getShortDescription builds a tooltip that can
 * include pass or delay counts; getIconBase picks an icon from the current, enabled, conditional,
 * halt and validity state. The only mutable state is the current breakpoint and the listener list.
 * setCurrentBreakpoint updates the former and then fires node-changed events for the old and new
 * nodes. Breakpoint nodes of types these methods do not match raise UnknownTypeException.
 */
package com.microchip.mplab.debugger.mdb.models;

import org.netbeans.spi.debugger.DebuggerServiceRegistration;
import com.microchip.mplab.debugger.mdb.EditorContextBridge;
import com.microchip.mplab.debugger.mdb.breakpoints.AddressBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.ComplexBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.ComplexBreakpointComponent;
import com.microchip.mplab.debugger.mdb.breakpoints.DataBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.EventBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.EventClockswitchBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.EventExecOutOfBoundsBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.EventMCLRResetBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.EventResetBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.EventSleepBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.EventStackBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.EventTriggerInBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.EventWakeupBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.EventWatchdogBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.FunctionBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.LineBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.MdbBreakpoint;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.spi.viewmodel.ModelEvent;
import org.netbeans.spi.viewmodel.ModelListener;
import org.netbeans.spi.viewmodel.NodeModel;
import org.netbeans.spi.viewmodel.UnknownTypeException;
import org.openide.util.NbBundle;

/**
 * Registered as a NodeModel under the BreakpointsView path. Each public String constant below is
 * an icon resource path without a file extension, which getIconBase returns as is or with _broken
 * appended; some point into the NetBeans debugger resources and the rest into this module's own
 * resources.
 */
@DebuggerServiceRegistration(path = "BreakpointsView", types = NodeModel.class)
public class BreakpointsNodeModel implements NodeModel {
	/**
	 * Non-line icons, used for function breakpoints and for halting address breakpoints without a
	 * condition.
	 */
	public static final String BREAKPOINT =
		"org/netbeans/modules/debugger/resources/breakpointsView/NonLineBreakpoint"; // NOI18N
	public static final String DISABLED_BREAKPOINT =
		"org/netbeans/modules/debugger/resources/breakpointsView/DisabledNonLineBreakpoint"; // NOI18N

	/**
	 * Line icons, used by line breakpoints and, when a condition is set, also by address
	 * breakpoints.
	 */
	public static final String LINE_BREAKPOINT =
		"org/netbeans/modules/debugger/resources/breakpointsView/Breakpoint"; // NOI18N
	public static final String DISABLED_LINE_BREAKPOINT =
		"org/netbeans/modules/debugger/resources/breakpointsView/DisabledBreakpoint"; // NOI18N
	public static final String LINE_CONDITIONAL_BREAKPOINT =
		"org/netbeans/modules/debugger/resources/breakpointsView/ConditionalBreakpoint"; // NOI18N
	public static final String DISABLED_LINE_CONDITIONAL_BREAKPOINT =
		"org/netbeans/modules/debugger/resources/breakpointsView/DisabledConditionalBreakpoint"; // NOI18N

	/**
	 * Hit variants, chosen when the node is the currentBreakpoint.
	 */
	public static final String DISABLED_CURRENT_LINE_BREAKPOINT =
		"org/netbeans/modules/debugger/resources/breakpointsView/DisabledBreakpointHit"; // NOI18N
	public static final String CURRENT_LINE_CONDITIONAL_BREAKPOINT =
		"org/netbeans/modules/debugger/resources/breakpointsView/ConditionalBreakpointHit"; // NOI18N
	public static final String CURRENT_LINE_BREAKPOINT =
		"org/netbeans/modules/debugger/resources/breakpointsView/BreakpointHit"; // NOI18N

	public static final String CURRENT_BREAKPOINT =
		"org/netbeans/modules/debugger/resources/breakpointsView/NonLineBreakpointHit"; // NOI18N
	public static final String DISABLED_CURRENT_BREAKPOINT =
		"org/netbeans/modules/debugger/resources/breakpointsView/DisabledNonLineBreakpointHit"; // NOI18N
	/**
	 * Data breakpoint icons in plain, current, disabled and disabled-current forms.
	 */
	public static final String DISABLED_CURRENT_DATA_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/DisabledDataBreakpointHit"; // NOI18N
	public static final String CURRENT_DATA_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/DataBreakpointHit"; // NOI18N
	public static final String DATA_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/DataBreakpoint"; // NOI18N
	public static final String DISABLED_DATA_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/DisabledDataBreakpoint"; // NOI18N

	/**
	 * Each complex breakpoint kind has four icons: plain, disabled, current and disabled current.
	 * Sequences and combiner sequences share the sequence set.
	 */
	public static final String COMPLEX_SEQUENCE_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/ComplexSequenceBreakpoint"; // NOI18N
	public static final String DISABLED_COMPLEX_SEQUENCE_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/DisabledComplexSequenceBreakpoint"; // NOI18N
	public static final String CURRENT_COMPLEX_SEQUENCE_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/ComplexSequenceBreakpointHit"; // NOI18N
	public static final String DISABLED_CURRENT_COMPLEX_SEQUENCE_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/DisabledComplexSequenceBreakpointHit"; // NOI18N

	public static final String COMPLEX_TUPLE_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/ComplexTupleBreakpoint"; // NOI18N
	public static final String DISABLED_COMPLEX_TUPLE_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/DisabledComplexTupleBreakpoint"; // NOI18N
	public static final String CURRENT_COMPLEX_TUPLE_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/ComplexTupleBreakpointHit"; // NOI18N
	public static final String DISABLED_CURRENT_COMPLEX_TUPLE_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/DisabledComplexTupleBreakpointHit"; // NOI18N

	public static final String COMPLEX_LATCHED_AND_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/ComplexLatchedAndBreakpoint"; // NOI18N
	public static final String DISABLED_COMPLEX_LATCHED_AND_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/DisabledComplexLatchedAndBreakpoint"; // NOI18N
	public static final String CURRENT_COMPLEX_LATCHED_AND_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/ComplexLatchedAndBreakpointHit"; // NOI18N
	public static final String DISABLED_CURRENT_COMPLEX_LATCHED_AND_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/DisabledComplexLatchedAndBreakpointHit"; // NOI18N

	/**
	 * Event breakpoints only distinguish enabled from disabled; they have no current or broken
	 * form.
	 */
	public static final String EVENT_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/EventBreakpoint"; // NOI18N
	public static final String DISABLED_EVENT_BREAKPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/DisabledEventBreakpoint"; // NOI18N

	/**
	 * Triggerpoint icons replace breakpoint icons when getHaltOnCondition returns false, for line,
	 * address, function and data breakpoints. There is no disabled triggerpoint form, so a
	 * disabled one gets the disabled breakpoint icon, because the halt flag is not read on the
	 * disabled branches.
	 */
	public static final String TRIGGERPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/NonLineTriggerpoint"; // NOI18N
	public static final String CURRENT_TRIGGERPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/NonLineTriggerpointHit"; // NOI18N
	public static final String CURRENT_LINE_CONDITIONAL_TRIGGERPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/ConditionalTriggerpointHit"; // NOI18N
	public static final String CURRENT_LINE_TRIGGERPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/TriggerpointHit"; // NOI18N
	public static final String LINE_CONDITIONAL_TRIGGERPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/ConditionalTriggerpoint"; // NOI18N
	public static final String LINE_TRIGGERPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/Triggerpoint"; // NOI18N
	public static final String CURRENT_DATA_TRIGGERPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/DataTriggerpointHit"; // NOI18N
	public static final String DATA_TRIGGERPOINT =
		"com/microchip/mplab/debugger/mdb/resources/breakpointsView/DataTriggerpoint"; // NOI18N

	/**
	 * Listeners registered through addModelListener. A CopyOnWriteArrayList lets fireNodeChanged
	 * iterate over a snapshot while listeners are added or removed, without
	 * ConcurrentModificationException.
	 */
	private Collection<ModelListener> listeners = new CopyOnWriteArrayList<>();
	/**
	 * The breakpoint that is currently hit, or null. getIconBase and bold compare it by identity,
	 * so it must be the same object the view passes in as the node. It is set only through
	 * setCurrentBreakpoint.
	 */
	private MdbBreakpoint currentBreakpoint;

	/**
	 * The name of a node representing a breakpoint.
	 * @param node the node
	 * @return the node name
	 * @exception UnknownTypeException if the node is not supported
	 */
	@Override
	public String getDisplayName(Object node) throws UnknownTypeException {
		// Status suffix such as " - message", or empty. Line, function, address, data and complex
		// labels append it to the formatted message, while event labels pass it in as a message
		// argument.
		String statusMsg = getStatusMessageText(node);
		// Child ID shown for a component of a sequence complex breakpoint. It stays empty for
		// stand-alone breakpoints and for components of non-sequence parents, which then get the
		// plain label.
		String cbpcSeq = "";
		if (node instanceof ComplexBreakpointComponent) {
			ComplexBreakpointComponent cbpc = (ComplexBreakpointComponent)
					node;
			ComplexBreakpoint cbp = cbpc.getComplexBreakpointParent();
			// Only a sequence parent makes its children show their child ID; a null parent leaves
			// the ID empty.
			if (cbp != null && cbp.isSequence()) {
				cbpcSeq = cbpc.getComplexBreakpointChildID();
			}
		}
		// Type tests run in this order and the first match wins.
		if (node instanceof LineBreakpoint) {
			LineBreakpoint b = (LineBreakpoint) node;
			int lineNum = b.getLineNumber();
			String line = Integer.toString (lineNum);
			// MAX_LINES maps a breakpoint to a line count kept by BreakpointsTreeModelFilter. When
			// an entry exists, the line number is left-padded so that numbers of different lengths
			// line up.
			Integer maxInt = BreakpointsTreeModelFilter.MAX_LINES.get(b);
			if (maxInt != null) {
				int max = maxInt.intValue();
				int num0 = log10(max) - log10(lineNum);
				if (num0 > 0) {
					line = zeros(num0) + line;
				}
			}
			// Components of a sequence use the _Component message, which takes the child ID as its
			// first argument, before the file path and the line.
			if (cbpcSeq.length() > 0) {
				return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Line_Breakpoint_Component",
					cbpcSeq,
					EditorContextBridge.getFilePath(b),
					line)+statusMsg);
			} else {
				return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Line_Breakpoint", EditorContextBridge.getFilePath(b),
					line)+statusMsg);
			}
		} else if (node instanceof FunctionBreakpoint) {
			FunctionBreakpoint b = (FunctionBreakpoint) node;
			String className = "";
			// An empty function name selects the all-functions message. Otherwise the function
			// name is shown, with the shortened class name only when that is not empty.
			if (cbpcSeq.length() > 0) {
				if (b.getFunctionName().equals("")) {
					return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
						"CTL_All_Functions_Breakpoint_Component", cbpcSeq,
						getShort(className))+statusMsg);
				} else {
					String clazz = getShort(className);
					if (clazz != null && clazz.length() > 0) {
						return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
							"CTL_Function_Breakpoint_With_Class_Component", cbpcSeq,
							getShort(className), b.getFunctionName())+statusMsg);
					} else {
						return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
							"CTL_Function_Breakpoint_Component", cbpcSeq,
							b.getFunctionName())+statusMsg);
					}
				}
			} else {
				if (b.getFunctionName().equals("")) {
					return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
						"CTL_All_Functions_Breakpoint", getShort(className))+statusMsg);
				} else {
					String clazz = getShort(className);
					if (clazz != null && clazz.length() > 0) {
						return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
							"CTL_Function_Breakpoint_With_Class",
							getShort(className),
							b.getFunctionName())+statusMsg);
					} else {
						return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
							"CTL_Function_Breakpoint",
							b.getFunctionName())+statusMsg);
					}
				}
			}
		} else if (node instanceof AddressBreakpoint) {
			AddressBreakpoint b = (AddressBreakpoint) node;
			if (cbpcSeq.length() > 0) {
				// getAddress holds a decimal string. Long.parseLong reads it and the label shows
				// it as upper-case hex; for example "4096" becomes 1000 and "255" becomes FF. A
				// string that is not decimal throws NumberFormatException out of this method.
				return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Address_Breakpoint_Component", cbpcSeq, Long.
						toHexString(Long.parseLong(b.getAddress())).
						toUpperCase())+statusMsg);

			} else {
				return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Address_Breakpoint",
					Long.toHexString(Long.parseLong(b.getAddress())).toUpperCase())+statusMsg);
			}
		} else if (node instanceof DataBreakpoint) {
			DataBreakpoint b = (DataBreakpoint) node;
			if (cbpcSeq.length() > 0) {
				// With a specific value set, the label shows the brief type and the value in hex;
				// otherwise it shows the full break-on type text. The address is converted to hex
				// in the same way as for address breakpoints.
				if (b.isBreaksOnSpecificValue()) {
					return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
						"CTL_Data_Breakpoint_Value_Component", cbpcSeq, b.getSymbol(), Long.
							toHexString(Long.parseLong(b.getAddress())).toUpperCase(),
						b.getBreaksOnTypeBrief(), new Object[]{b
							.getBreaksOnValueHex()})+statusMsg);
				} else {
					return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
						"CTL_Data_Breakpoint_Component", cbpcSeq, b.getSymbol(), Long.
							toHexString(Long.parseLong(b.getAddress())).toUpperCase(),
						b.getBreaksOnType(), new Object[]{})+statusMsg);
				}
			} else {
				if (b.isBreaksOnSpecificValue()) {
					return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
						"CTL_Data_Breakpoint_Value", b.getSymbol(), Long.toHexString(Long.
							parseLong(b.getAddress())).toUpperCase(),
						b.getBreaksOnTypeBrief(), b.getBreaksOnValueHex(), new Object[]{})
						+statusMsg);
				} else {
					return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
						"CTL_Data_Breakpoint", b.getSymbol(), Long.toHexString(Long.
							parseLong(b.getAddress())).toUpperCase(),
						b.getBreaksOnType())+statusMsg);
				}
			}
		} else if (node instanceof ComplexBreakpoint) {
			ComplexBreakpoint b = (ComplexBreakpoint) node;
			// Sequences and combiner sequences share one label. A complex breakpoint that is none
			// of the three known kinds is rejected as unknown.
			if (b.isSequence() || b.isCombinerSequence()) {
				return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Complex_Sequence_Breakpoint",
					b.getName())+statusMsg);
			} else if (b.isTuple()) {
				return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Complex_Tuple_Breakpoint",
					b.getName())+statusMsg);
			} else if (b.isCombinerLatchedAnd()) {
				return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Complex_Latched_And_Breakpoint",
					b.getName())+statusMsg);
			} else {
				throw new UnknownTypeException(node);
			}
		} else if (node instanceof EventClockswitchBreakpoint) {
			EventClockswitchBreakpoint b = (EventClockswitchBreakpoint) node;
			// Event labels take the status suffix as a message argument rather than by
			// concatenation, so where the suffix appears depends on the bundle text.
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_Clockswitch", statusMsg));
		} else if (node instanceof EventResetBreakpoint) {
			EventResetBreakpoint b = (EventResetBreakpoint) node;
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_Reset", statusMsg));
		} else if (node instanceof EventSleepBreakpoint) {
			EventSleepBreakpoint b = (EventSleepBreakpoint) node;
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_Sleep", statusMsg));
		} else if (node instanceof EventStackBreakpoint) {
			EventStackBreakpoint b = (EventStackBreakpoint) node;
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_Stack", statusMsg));
		} else if (node instanceof EventWakeupBreakpoint) {
			EventWakeupBreakpoint b = (EventWakeupBreakpoint) node;
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_Wakeup", statusMsg));
		} else if (node instanceof EventWatchdogBreakpoint) {
			EventWatchdogBreakpoint b = (EventWatchdogBreakpoint) node;
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_Watchdog", statusMsg));
		} else if (node instanceof EventMCLRResetBreakpoint) {
			EventMCLRResetBreakpoint b = (EventMCLRResetBreakpoint) node;
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_MCRLReset", statusMsg));
		} else if (node instanceof EventExecOutOfBoundsBreakpoint) {
			EventExecOutOfBoundsBreakpoint b = (EventExecOutOfBoundsBreakpoint) node;
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_ExecOutOfBounds", statusMsg));
		} else if (node instanceof EventTriggerInBreakpoint) {
			EventTriggerInBreakpoint b = (EventTriggerInBreakpoint) node;
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_TriggerIn", statusMsg));
		} else {
			throw new UnknownTypeException(node);
		}
	}

	/**
	 * The description of a node representing the breakpoint.
	 * @param node the node
	 * @return the node description
	 * @exception UnknownTypeException if the node is not supported
	 */
	@Override
	public String getShortDescription (Object node) throws UnknownTypeException {
		String cbpcSeq = "";
		if (node instanceof ComplexBreakpointComponent) {
			ComplexBreakpointComponent cbpc = (ComplexBreakpointComponent)
					node;
			ComplexBreakpoint cbp = cbpc.getComplexBreakpointParent();
			if (cbp != null && cbp.isSequence()) {
				cbpcSeq = cbpc.getComplexBreakpointChildID();
			}
		}
		if (node instanceof LineBreakpoint) {
			LineBreakpoint b = (LineBreakpoint) node;
			// Pass count is checked before delay count, so a breakpoint with both shows only the
			// pass count; with neither, the plain line message is used. The tooltip uses getPath
			// instead of EditorContextBridge.getFilePath and does not pad the line number.
			if (b.getPassCount() > 0) {
				return NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Line_Breakpoint_Pass",
					b.getPath(),
					b.getLineNumber(),
					b.getPassCount());
			} else if (b.getDelayCount() > 0) {
				return NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Line_Breakpoint_Delay",
					b.getPath(),
					b.getLineNumber(),
					b.getDelayCount());
			} else {
				return NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Line_Breakpoint",
					((LineBreakpoint) node).getPath(),
					((LineBreakpoint) node).getLineNumber());
			}
		} else if (node instanceof FunctionBreakpoint) {
			FunctionBreakpoint b = ((FunctionBreakpoint) node);
			String className = "";
			// Function tooltips have no component or class form. An empty name gives the
			// all-functions message, and any other name gives the function-name message.
			if (b.getFunctionName().equals("")) {
				return NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_All_Functions_Breakpoint",
					className);
			} else {
				return NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Function_Breakpoint",
					b.getFunctionName());
			}
		} else if (node instanceof AddressBreakpoint) {
			AddressBreakpoint b = ((AddressBreakpoint) node);
			// Uses the same pass-before-delay order as line breakpoints, with the decimal address
			// string shown as upper-case hex.
			if (b.getPassCount() > 0) {
				return NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Address_Breakpoint_Pass",
					Long.toHexString(Long.parseLong(((AddressBreakpoint) node).getAddress())).toUpperCase(),
					b.getPassCount());
			} else if (b.getDelayCount() > 0) {
				return NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Address_Breakpoint_Delay",
					Long.toHexString(Long.parseLong(((AddressBreakpoint) node).getAddress())).toUpperCase(),
					b.getDelayCount());
			} else {
				return NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Address_Breakpoint",
					Long.toHexString(Long.parseLong(((AddressBreakpoint) node).getAddress())).toUpperCase());
			}
		} else if (node instanceof DataBreakpoint) {
			DataBreakpoint b = ((DataBreakpoint) node);
			// Four-way choice: a specific value or not, then pass count, delay count, or neither.
			// Only the neither case includes the symbol.
			if (b.isBreaksOnSpecificValue()) {
				if (b.getPassCount() > 0) {
					return NbBundle.getMessage(BreakpointsNodeModel.class,
						"CTL_Data_Breakpoint_Value_Pass",
						Long.toHexString(Long.parseLong(b.getAddress())).toUpperCase(),
						b.getBreaksOnTypeBrief(),
						b.getBreaksOnValueHex(),
						b.getPassCount(),
						new Object[]{});
				} else if (b.getDelayCount() > 0) {
					return NbBundle.getMessage(BreakpointsNodeModel.class,
						"CTL_Data_Breakpoint_Value_Delay",
						Long.toHexString(Long.parseLong(b.getAddress())).toUpperCase(),
						b.getBreaksOnTypeBrief(),
						b.getBreaksOnValueHex(),
						b.getDelayCount(),
						new Object[]{});
				} else {
					return NbBundle.getMessage(BreakpointsNodeModel.class,
						"CTL_Data_Breakpoint_Value", b.getSymbol(),
						Long.toHexString(Long.parseLong(b.getAddress())).toUpperCase(),
						b.getBreaksOnTypeBrief(),
						b.getBreaksOnValueHex());
				}
			} else {
				if (b.getPassCount() > 0) {
					return NbBundle.getMessage(BreakpointsNodeModel.class,
						"CTL_Data_Breakpoint_Pass",
						Long.toHexString(Long.parseLong(b.getAddress())).toUpperCase(),
						b.getBreaksOnType(),
						b.getPassCount());
				} else if (b.getDelayCount() > 0) {
					return NbBundle.getMessage(BreakpointsNodeModel.class,
						"CTL_Data_Breakpoint_Delay",
						Long.toHexString(Long.parseLong(b.getAddress())).toUpperCase(),
						b.getBreaksOnType(),
						b.getDelayCount());
				} else {
					return NbBundle.getMessage(BreakpointsNodeModel.class,
						"CTL_Data_Breakpoint", b.getSymbol(),
						Long.toHexString(Long.parseLong(b.getAddress())).toUpperCase(),
						b.getBreaksOnType());
				}
			}
		} else if (node instanceof ComplexBreakpoint) {
			ComplexBreakpoint b = ((ComplexBreakpoint) node);
			if (b.getType() == ComplexBreakpoint.ComplexBreakpointType.SEQUENCE ||
					b.getType() == ComplexBreakpoint.ComplexBreakpointType.COMBINER_SEQUENCE) {
				// The sequence tooltip counts the components after the first: a sequence with 3
				// components shows 2, and one with 0 or 1 component uses the single form.
				int nComponents = b.getNumComponents();
				if (nComponents > 1) {
					return NbBundle.getMessage(BreakpointsNodeModel.class,
						"CTL_Complex_Sequence_Breakpoint_Multi", // NOI18N
						b.getName(), Integer.toString(nComponents - 1));
				} else {
					return NbBundle.getMessage(BreakpointsNodeModel.class,
						"CTL_Complex_Sequence_Breakpoint", // NOI18N
						b.getName());
				}
			} else if (b.getType() == ComplexBreakpoint.ComplexBreakpointType.TUPLE) {
				// Tuples get a bolded tooltip. Any other complex type, latched-and included,
				// throws UnknownTypeException here, even though getDisplayName accepts
				// latched-and.
				return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
					"CTL_Complex_Tuple_Breakpoint", b.getName()));
			} else {
				throw new UnknownTypeException(node);
			}
		} else if (node instanceof EventClockswitchBreakpoint) {
			EventClockswitchBreakpoint b = ((EventClockswitchBreakpoint) node);
			// Event tooltips reuse the label messages with an empty status argument, and are
			// bolded when the event breakpoint is current.
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_Clockswitch", ""));
		} else if (node instanceof EventResetBreakpoint) {
			EventResetBreakpoint b = ((EventResetBreakpoint) node);
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_Reset", ""));
		} else if (node instanceof EventSleepBreakpoint) {
			EventSleepBreakpoint b = ((EventSleepBreakpoint) node);
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_Sleep", ""));
		} else if (node instanceof EventStackBreakpoint) {
			EventStackBreakpoint b = ((EventStackBreakpoint) node);
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_Stack", ""));
		} else if (node instanceof EventWakeupBreakpoint) {
			EventWakeupBreakpoint b = ((EventWakeupBreakpoint) node);
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_Wakeup", ""));
		} else if (node instanceof EventWatchdogBreakpoint) {
			EventWatchdogBreakpoint b = ((EventWatchdogBreakpoint) node);
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_Watchdog", ""));
		} else if (node instanceof EventMCLRResetBreakpoint) {
			EventMCLRResetBreakpoint b = ((EventMCLRResetBreakpoint) node);
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_MCRLReset", ""));
		} else if (node instanceof EventExecOutOfBoundsBreakpoint) {
			EventExecOutOfBoundsBreakpoint b = ((EventExecOutOfBoundsBreakpoint) node);
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_ExecOutOfBounds", ""));
		} else if (node instanceof EventTriggerInBreakpoint) {
			EventTriggerInBreakpoint b = ((EventTriggerInBreakpoint) node);
			return bold(b, NbBundle.getMessage(BreakpointsNodeModel.class,
				"CTL_Event_Breakpoint_TriggerIn", ""));
		} else {
			throw new UnknownTypeException(node);
		}
	}

	/**
	 * The path to an icon used for the node representing the breakpoint.
	 * @param node the node
	 * @return the icon
	 * @exception UnknownTypeException if the node is not supported
	 */
	@Override
	public String getIconBase(Object node) throws UnknownTypeException {
		// Tests by identity against the hit breakpoint. The two casts below run before any type
		// test, so the node must already be a Breakpoint.
		boolean current = (currentBreakpoint == node);
		boolean disabled = !((Breakpoint) node).isEnabled();
		boolean invalid = ((Breakpoint) node).getValidity() ==
			Breakpoint.VALIDITY.INVALID;
		// Line and address breakpoints choose by current, disabled, conditional and halt state. A
		// condition counts only if it has non-whitespace text.
		if ((node instanceof LineBreakpoint) || (node instanceof AddressBreakpoint)) {

			String condition = ((MdbBreakpoint) node).getCondition();
			boolean conditional = condition != null && condition.trim().
				length() > 0;
			String iconBase;
			boolean haltOnCondition = ((MdbBreakpoint)node).getHaltOnCondition();

			// Decisions run in this order: current, then disabled, then conditional, then halt.
			// Example: enabled, not current, condition "x > 1" and halt false give
			// LINE_CONDITIONAL_TRIGGERPOINT.
			if (current) {
				if (disabled) {
					if (conditional) {
						iconBase =
							DISABLED_LINE_CONDITIONAL_BREAKPOINT;
					} else {
						iconBase =
							DISABLED_CURRENT_LINE_BREAKPOINT;
					}
				} else { // !disabled
					if (conditional) {
						if (haltOnCondition) 
						{
							iconBase =
								CURRENT_LINE_CONDITIONAL_BREAKPOINT;
						}
						else 
						{
							iconBase =
								CURRENT_LINE_CONDITIONAL_TRIGGERPOINT;
						}
					} else { // !conditional
						if (haltOnCondition)
						{
							// Without a condition, a halting address breakpoint gets the non-line
							// icon, while a line breakpoint gets the line icon.
							if (node instanceof AddressBreakpoint) {
								iconBase =
									CURRENT_BREAKPOINT;
							}
							else {
								iconBase =
									CURRENT_LINE_BREAKPOINT;
							}
						}
						else 
						{
							iconBase = CURRENT_LINE_TRIGGERPOINT;
						}						
					}
				}
			} else { // !current
				if (disabled) {
					if (conditional) {
						iconBase =
							DISABLED_LINE_CONDITIONAL_BREAKPOINT;
					} else {
						iconBase =
							DISABLED_LINE_BREAKPOINT;
					}
				} else { // !disabled
					if (conditional) {
						if (haltOnCondition)
						{
							iconBase =
								LINE_CONDITIONAL_BREAKPOINT;
						}
						else {
							iconBase =
								LINE_CONDITIONAL_TRIGGERPOINT;
						}
					} else { // !conditional
						if (haltOnCondition)
						{
							if (node instanceof AddressBreakpoint) {
							iconBase =
								BREAKPOINT;
							}
							else {
								iconBase = LINE_BREAKPOINT;
							}
						}
						else 
						{
							iconBase = LINE_TRIGGERPOINT;
						}						
					}
				}
			}
			// An invalid breakpoint gets the _broken variant unless it is disabled, and on this
			// branch that holds in the current state too. Example: an invalid, enabled,
			// not-current, unconditional, halting line breakpoint yields the Breakpoint path plus
			// _broken.
			if (invalid && !disabled) {
				iconBase += "_broken";
			}
			return iconBase;
		} else if (node instanceof FunctionBreakpoint) {
			// Function breakpoints ignore conditions and choose only by current, disabled and halt
			// state.
			boolean haltOnCondition = ((MdbBreakpoint)node).getHaltOnCondition();

			String iconBase;
			if (current) {
				if (disabled) {
					iconBase = DISABLED_CURRENT_BREAKPOINT;
				} else {
					if (haltOnCondition) {
						iconBase = CURRENT_BREAKPOINT;
					}
					else {
						iconBase = CURRENT_TRIGGERPOINT;
					}
				}
			} else {
				if (disabled) {
					iconBase = DISABLED_BREAKPOINT;
				} else {
					if (haltOnCondition)
					{
						iconBase = BREAKPOINT;
					}
					else 
					{
						iconBase = TRIGGERPOINT;
					}
					// For function breakpoints, only the enabled, not-current case gets _broken.
					if (invalid) {
						iconBase += "_broken";
					}
				}
			}
			return iconBase;
		} else if (node instanceof DataBreakpoint) {
			String iconBase;
			boolean haltOnCondition = ((MdbBreakpoint)node).getHaltOnCondition();
			// Data breakpoints follow the same decision tree as function breakpoints, using
			// data-specific icons, and also add _broken only when enabled and not current.
			if (current) {
				if (disabled) {
					iconBase = DISABLED_CURRENT_DATA_BREAKPOINT;
				} else {
					if (haltOnCondition) {
						iconBase = CURRENT_DATA_BREAKPOINT;
					}
					else {
						iconBase = CURRENT_DATA_TRIGGERPOINT;						
					}
				}
			} else {
				if (disabled) {
					iconBase = DISABLED_DATA_BREAKPOINT;
				} else {
					if (haltOnCondition)
					{
						iconBase = DATA_BREAKPOINT;
					}
					else 
					{
						iconBase = DATA_TRIGGERPOINT;
					}
					if (invalid) {
						iconBase += "_broken";
					}
				}
			}
			return iconBase;
		} else if (node instanceof ComplexBreakpoint) {
			String iconBase;
			ComplexBreakpoint cbp = (ComplexBreakpoint) node;
			// Each complex kind selects from its own four icons, and only the enabled, not-current
			// icon gets _broken. A complex breakpoint of no known kind throws
			// UnknownTypeException.
			if (cbp.isSequence() || cbp.isCombinerSequence()) {
				if (current) {
					if (disabled) {
						iconBase = DISABLED_CURRENT_COMPLEX_SEQUENCE_BREAKPOINT;
					} else {
						iconBase = CURRENT_COMPLEX_SEQUENCE_BREAKPOINT;
					}
				} else {
					if (disabled) {
						iconBase = DISABLED_COMPLEX_SEQUENCE_BREAKPOINT;
					} else {
						iconBase = COMPLEX_SEQUENCE_BREAKPOINT;
						if (invalid) {
							iconBase += "_broken";
						}
					}
				}
			} else if (cbp.isTuple()) {
				if (current) {
					if (disabled) {
						iconBase = DISABLED_CURRENT_COMPLEX_TUPLE_BREAKPOINT;
					} else {
						iconBase = CURRENT_COMPLEX_TUPLE_BREAKPOINT;
					}
				} else {
					if (disabled) {
						iconBase = DISABLED_COMPLEX_TUPLE_BREAKPOINT;
					} else {
						iconBase = COMPLEX_TUPLE_BREAKPOINT;
						if (invalid) {
							iconBase += "_broken";
						}
					}
				}
			} else if (cbp.isCombinerLatchedAnd()) {
				if (current) {
					if (disabled) {
						iconBase = DISABLED_CURRENT_COMPLEX_LATCHED_AND_BREAKPOINT;
					} else {
						iconBase = CURRENT_COMPLEX_LATCHED_AND_BREAKPOINT;
					}
				} else {
					if (disabled) {
						iconBase = DISABLED_COMPLEX_LATCHED_AND_BREAKPOINT;
					} else {
						iconBase = COMPLEX_LATCHED_AND_BREAKPOINT;
						if (invalid) {
							iconBase += "_broken";
						}
					}
				}
			} else {
				throw new UnknownTypeException(node);
			}
			return iconBase;
		} else if (node instanceof EventBreakpoint) {
			// Event breakpoints ignore current and validity state.
			String iconBase;
			if (disabled) {
				iconBase = DISABLED_EVENT_BREAKPOINT;
			} else {
				iconBase = EVENT_BREAKPOINT;
			}
			return iconBase;
		} else {
			throw new UnknownTypeException(node);
		}
	}

	/**
	 * Registers passed listener.
	 * @param l the listener
	 */
	@Override
	public void addModelListener (ModelListener l) {
		// Duplicates are not filtered, so a listener added twice receives each event twice.
		listeners.add (l);
	}

	/**
	 * Unregisters passed listener.
	 * @param l the listener
	 */
	@Override
	public void removeModelListener (ModelListener l) {
		// Removes one occurrence; removing a listener that is not present has no effect.
		listeners.remove (l);
	}

	/**
	 * Sends every registered listener its own new NodeChanged event for b, so the view can ask
	 * this model again for that node's label, tooltip and icon.
	 */
	public void fireNodeChanged (MdbBreakpoint b) {
		for (ModelListener listener : listeners) {
			listener.modelChanged (new ModelEvent.NodeChanged(this, b));
		}
	}

	/**
	 * Returns the part after the last dot; for example "a.b.C" gives "C". A name with no dot is
	 * returned whole, and a null name throws NullPointerException.
	 */
	static String getShort (String s) {
		// names containing '*' are not shortened
		if (s.indexOf ('*') >= 0) return s;

		int i = s.lastIndexOf ('.');
		if (i < 0) return s;
		return s.substring (i + 1);
	}

	/**
	 * Builds the suffix appended to labels. The first non-empty of the validity message, the
	 * disabled status message and the general status info wins, prefixed with " - "; for example,
	 * an empty validity message and a disabled message "off" give " - off". Non-Breakpoint nodes,
	 * and plain Breakpoints without a validity message, give an empty string.
	 */
	private String getStatusMessageText (Object node) {
		String statusMsg = "";
		//decide statusMsg
		if (!(node instanceof Breakpoint)) {
			return statusMsg;
		}
		statusMsg = ((Breakpoint)node).getValidityMessage();
		if (statusMsg == null || statusMsg.isEmpty()) {
			if (node instanceof MdbBreakpoint) {
				statusMsg = ((MdbBreakpoint)node).getDisabledStatusMessage();
				if (statusMsg == null || statusMsg.isEmpty()) {
					// getGeneralStatusInfo must return a non-null string here, because isEmpty is
					// called on it without a null test.
					statusMsg = ((MdbBreakpoint)node).getGeneralStatusInfo();
					if (!statusMsg.isEmpty()) {
						statusMsg = " - " + statusMsg;
					}
				} else if (statusMsg.length() != 0) {
					statusMsg = " - "+statusMsg;
				}
			} else {
				statusMsg = "";
			}
		} else {
			statusMsg = " - "+statusMsg;
		}
		return statusMsg;
	}

	/**
	 * Only the current breakpoint, matched by identity, has its text passed through toHTML; every
	 * other label is returned unchanged.
	 */
	private String bold(MdbBreakpoint b, String name) {
		return b == currentBreakpoint
			? BoldVariablesTableModelFilterFirst.toHTML(name, true, false, null)
			: name;
	}

	/**
	 * The field is updated before any event fires, so listeners that query the model see the new
	 * current breakpoint. The old node is refreshed so it loses its hit icon and bold label, and
	 * the new one so it gains them. A null on either side skips that event, and passing the same
	 * breakpoint again fires for it twice.
	 */
	public void setCurrentBreakpoint(MdbBreakpoint currentBreakpoint) {
		MdbBreakpoint oldCurrentBreakpoint = this.currentBreakpoint;
		this.currentBreakpoint = currentBreakpoint;
		if (oldCurrentBreakpoint != null) {
			fireNodeChanged(oldCurrentBreakpoint);
		}
		if (currentBreakpoint != null) {
			fireNodeChanged(currentBreakpoint);
		}
	}

	/**
	 * Counts decimal digits rather than taking a logarithm: 1 to 9 give 1, 10 to 99 give 2, and
	 * 1200 gives 4. Zero and negative inputs also give 1, because the first division does not
	 * leave a positive value.
	 */
	private static int log10(int n) {
		int l = 1;
		while ((n /= 10) > 0) {
			l++;
		}
		return l;
	}

	/**
	 * Twelve spaces; zeros cuts pad strings from it.
	 */
	private static final String ZEROS = "            ";

	/**
	 * Returns n spaces. Counts 1 and 2 return literals, counts below 12 take a prefix of ZEROS
	 * (for example, 5 gives five spaces), and larger counts grow a copy one space at a time. The
	 * only caller passes n > 0, since a negative n would reach substring and throw.
	 */
	private static String zeros(int n) {
		switch (n) {
			case 1:
				return " ";
			case 2:
				return "  ";
			default:
				String z = ZEROS;
				if (n < z.length()) {
					return z.substring(0, n);
				} else {
					while (z.length() < n) {
						z = z + " ";
					}
					return z;
				}
		}
	}
}
