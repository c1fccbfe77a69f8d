/*
 * Saves each MdbBreakpoint into the debugger's Properties store and rebuilds it from there, so
 * breakpoints can be restored after an IDE restart. write stores the fields shared by every
 * breakpoint, then the fields for its concrete type, chosen by the first matching instanceof
 * branch. read works the other way round: it compares typeID with each known class name to pick
 * the factory, builds that subtype, and then applies the shared fields. The two methods are a
 * matched pair, so every key name, default and encoding (ordinals, "name@uuid" strings, panel
 * words) must stay the same in both.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.netbeans.api.debugger.Properties;

/**
 * After an IDE has been restarted, this is used to recover breakpoints that
 * have been saved on the file system
 *
 */
public class BreakpointsReader implements Properties.Reader {

    /**
     * The supported class names. For this class, that'll be
     * MdbBreakpoint
     *
     * @return the supported class names
     */
    @Override
    public String[] getSupportedClassNames() {
        // Only the base class name is listed; the concrete subtype reaches read through typeID,
        // which holds either the subclass name or the name of its nested "$...Comparable" class.
        return new String[]{
                    MdbBreakpoint.class.getName()
                };
    }

    /**
     * This method does the work
     *
     * @param typeID an identifier of the type of breakpoint to read
     * @param properties the properties from which the breakpoint is read
     * @return the read breakpoint
     */
    @Override
    public Object read(String typeID, Properties properties) {

        // Each type block below assigns this. The blocks are separate ifs rather than an else
        // chain, so a later match would overwrite an earlier one.
        MdbBreakpoint b = null;

        // Both spellings of typeID are accepted for every type, the plain class name and the
        // nested Comparable class name. A missing line number defaults to 1.
        if (typeID.equals(LineBreakpoint.class.getName())
                || typeID.equals(LineBreakpoint.class.getName() + "$LineBreakpointComparable")) {
            // Recreate a line breakpoint
            LineBreakpoint lb = LineBreakpoint.create(
                    properties.getString("url", null),
                    properties.getInt("lineNumber", 1));
            b = lb;



        }
        if (typeID.equals(FunctionBreakpoint.class.getName())
                || typeID.equals(FunctionBreakpoint.class.getName() + "$FunctionBreakpointComparable")) {
            // A missing function name becomes an empty string, and breakpointType defaults to 1,
            // the same key and type that write stores.
            FunctionBreakpoint fb = FunctionBreakpoint.create(
                    properties.getString("functionName", ""));
            fb.setBreakpointType(properties.getInt("breakpointType", 1));
            b = fb;
        }

        if (typeID.equals(AddressBreakpoint.class.getName())
                || typeID.equals(AddressBreakpoint.class.getName() + "$AddressBreakpointComparable")) {
            AddressBreakpoint ab = AddressBreakpoint.create(
                    properties.getString("address", ""));

            b = ab;
            // The end address is read only when the IsRangeBP flag restored on the line before is
            // true. This matches write, which stores RangeEndAddress only for range breakpoints.
            ab.setBreaksOnType(properties.getString("breaks on", ""));
            ab.setIsRangeBP(properties.getBoolean("IsRangeBP", false));
            if (ab.isRangeBP) {
                ab.setEndAddress(properties.getString("RangeEndAddress", ""));
            }
        }
        if (typeID.equals(DataBreakpoint.class.getName())
                || typeID.equals(DataBreakpoint.class.getName() + "$DataBreakpointComparable")) {
            DataBreakpoint db = DataBreakpoint.create(
                    properties.getString("address", ""));
            b = db;
            db.setBreaksOnType(properties.getString("breaks on", ""));
            // These defaults apply only when the key is absent: a break value of 0 and a data
            // value mask of 255.
            db.setBreaksOnValue(properties.getInt("breaks value", 0));
            db.setDataValueMask(properties.getInt("data value mask", 255));
            db.setSymbol(properties.getString("dataName", ""));
            db.setIsRangeBP(properties.getBoolean("IsRangeBP", false));
            if (db.isRangeBP) {
                db.setEndAddress(properties.getString("RangeEndAddress", ""));
            }
        }
        if (typeID.equals(ComplexBreakpoint.class.getName())
                || typeID.equals(ComplexBreakpoint.class.getName() + "$ComplexBreakpointComparable")) {
            ComplexBreakpoint cbp = ComplexBreakpoint.create(
                    properties.getString("complexBreakpointName", ""));
            b = cbp;
            cbp.setTypeString(properties.getString("complexBreakpointType", ""));
        }

        if (typeID.equals(EventClockswitchBreakpoint.class.getName())
                || typeID.equals(EventClockswitchBreakpoint.class.getName() + "$EventClockswitchBreakpointComparable")) {
            // Event breakpoints need only their factory call, because write stores no
            // type-specific properties for them.
            EventClockswitchBreakpoint ebp = EventClockswitchBreakpoint.create();
            b = ebp;
        }
        if (typeID.equals(EventResetBreakpoint.class.getName())
                || typeID.equals(EventResetBreakpoint.class.getName() + "$EventResetBreakpointComparable")) {
            EventResetBreakpoint ebp = EventResetBreakpoint.create();
            b = ebp;
        }
        if (typeID.equals(EventSleepBreakpoint.class.getName())
                || typeID.equals(EventSleepBreakpoint.class.getName() + "$EventSleepBreakpointComparable")) {
            EventSleepBreakpoint ebp = EventSleepBreakpoint.create();
            b = ebp;
        }
        if (typeID.equals(EventStackBreakpoint.class.getName())
                || typeID.equals(EventStackBreakpoint.class.getName() + "$EventStackBreakpointComparable")) {
            EventStackBreakpoint ebp = EventStackBreakpoint.create();
            b = ebp;
        }
        if (typeID.equals(EventWakeupBreakpoint.class.getName())
                || typeID.equals(EventWakeupBreakpoint.class.getName() + "$EventWakeupBreakpointComparable")) {
            EventWakeupBreakpoint ebp = EventWakeupBreakpoint.create();
            b = ebp;
        }
        if (typeID.equals(EventWatchdogBreakpoint.class.getName())
                || typeID.equals(EventWatchdogBreakpoint.class.getName() + "$EventWatchdogBreakpointComparable")) {
            EventWatchdogBreakpoint ebp = EventWatchdogBreakpoint.create();
            b = ebp;
        }
        if (typeID.equals(EventMCLRResetBreakpoint.class.getName())
                || typeID.equals(EventMCLRResetBreakpoint.class.getName() + "$EventMCLRResetBreakpointComparable")) {
            EventMCLRResetBreakpoint ebp = EventMCLRResetBreakpoint.create();
            b = ebp;
        }
       if (typeID.equals(EventExecOutOfBoundsBreakpoint.class.getName())
                || typeID.equals(EventExecOutOfBoundsBreakpoint.class.getName() + "$EventExecOutOfBoundsBreakpointComparable")) {
            EventExecOutOfBoundsBreakpoint ebp = EventExecOutOfBoundsBreakpoint.create();
            b = ebp;
        }
       if (typeID.equals(EventTriggerInBreakpoint.class.getName())
                || typeID.equals(EventTriggerInBreakpoint.class.getName() + "$EventTriggerInBreakpointComparable")) {
           EventTriggerInBreakpoint ebp = EventTriggerInBreakpoint.create();
            b = ebp;
        }
       
        // From here on, the fields common to every MdbBreakpoint are applied to whichever subtype
        // was built above.
        b.setCondition(properties.getString("condition", ""));
        b.setSkipCount(properties.getInt("skipCount", 0)); // ignoreCount      // NOI18N

        b.setPassCount(properties.getInt("passCount", 0)); // passCount      // NOI18N
        b.setDelayCount(properties.getInt("delayCount", 0)); // delayCount      // NOI18N
        // write stores "either", "one" or "two". The default string used here for a missing key
        // matches none of the three, so in that case setBreakPanel is never called and the panel
        // stays as the factory set it.
        String PanelSetting = properties.getString("panelselect", "EitherPanel");
        if (PanelSetting.equals("either")) {
            b.setBreakPanel(MdbBreakpoint.PanelBreakContext.EitherPanel);
        } else {
            if (PanelSetting.equals("one")) {
                  b.setBreakPanel(MdbBreakpoint.PanelBreakContext.PanelOne);
            }
        }
        if (PanelSetting.equals("two")) {
          b.setBreakPanel(MdbBreakpoint.PanelBreakContext.PanelTwo);
        }

        b.setTriggerOut(properties.getBoolean("triggerOut", false));
       // The stored int is the ordinal that write saves, and it is used to index values().
       // Reordering or removing enum constants would therefore change or break restored settings.
       // The default 0 selects the first constant.
       b.setBreakInterruptContext(MdbBreakpoint.InterruptContextSettings.values()[properties.getInt("BreakInterruptContext", 0)]);

       // This uses the same ordinal scheme as the interrupt context, this time for
       // EventBreakpoint.BreakAction, and applies it to every breakpoint type.
       b.setBreakAction(EventBreakpoint.BreakAction.values()[properties.getInt("EventBreakpointAction", 0)]);
        b.setPrintText(properties.getString("printText", "")); //$NON-NLS-1$

        b.setGroupName(properties.getString("groupName", "")); //$NON-NLS-1$
        // The suspend mode and thread ID are restored in one call. Their defaults are 2 and "1".
        b.setSuspend(properties.getInt("suspend", 2), properties.getString("threadID", "1")); //$NON-NLS-1$

        b.setComplexBreakpointParentID(properties.getString("complexBreakpointParentID", ""));
        b.setComplexBreakpointChildID(properties.getString("complexBreakpointChildID", "-1"));
        // Missing sequence fields default to the decimal text of Integer.MAX_VALUE, which is
        // "2147483647".
        b.setComplexBreakpointComponentSequence(properties.getString("complexBreakpointComponentSequence", Integer.toString(Integer.MAX_VALUE)));
        b.setComplexBreakpointComponentSequencePos(properties.getString("complexBreakpointComponentSequencePosition", Integer.toString(Integer.MAX_VALUE)));
        b.setComplexBreakpointComponentAnd(properties.getString("complexBreakpointComponentAnd", Integer.toString(Integer.MAX_VALUE)));
        b.setComplexBreakpointComponentContainingCombiner(properties.getString("ContainingCombinerName", ""));

        // Each entry has the "name@uuid" form built by write. For example, "Node@<uuid>" splits
        // into {"Node", "<uuid>"}. A name that itself contains "@" splits into more than two parts
        // and is skipped. UUID.fromString throws IllegalArgumentException if the second part is
        // malformed.
        ArrayList<String> coluuid = (ArrayList<String>) properties.getCollection("cpmMappedUUID", null); //$NON-NLS-1$
        if (coluuid != null) {
            for (String s : coluuid) {
                String[] projID = s.split("@");  // <NodeName><@><CPMUUID>  split it back
                if (projID.length == 2) {
                    b.setProjectControlUUIDInfo(projID[0], UUID.fromString(projID[1]));
                }
            }
        }
        // enabled defaults to true. The disable message is read back only for disabled
        // breakpoints.
        if (properties.getBoolean("enabled", true)) {
            b.setEnableStatus(true, ""); // we do not save the reason for enabled.
        } else {
            b.setEnableStatus(false, properties.getString("disableStatusMsg", "")); // Restore the stored disable message.
        }
        b.setHaltOnCondition(properties.getBoolean("haltOnCondition", true));
        b.setStopwatchToggle(properties.getInt("stopwatchToggle", 2));
        
        return b;
    }

    /**
     * This method stores a breakpoint
     *
     * @param object the breakpoint to store
     * @param properties the properties in which the breakpoint must be stored
     */
    @Override
    public void write(Object object, Properties properties) {
        // The cast assumes the object is an MdbBreakpoint and throws ClassCastException for
        // anything else.
        MdbBreakpoint b = (MdbBreakpoint) object;

        properties.setString("printText", b.getPrintText()); //$NON-NLS-1$
        properties.setString("groupName", b.getGroupName()); //$NON-NLS-1$
        properties.setInt("suspend", b.getSuspend()); //$NON-NLS-1$
        properties.setString("threadID", b.getThreadID()); //$NON-NLS-1$
        properties.setBoolean("enabled", b.isEnabled());
        properties.setString("condition", b.getCondition());
        properties.setInt("skipCount", b.getSkipCount());   //ignoreCount
        // One panelselect word is written for each of the three panel contexts. Any other context
        // writes no key, and read then leaves the panel unchanged.
        if (b.getBreakPanel() == MdbBreakpoint.PanelBreakContext.EitherPanel) {
           properties.setString("panelselect", "either");
        }
        else {
            if (b.getBreakPanel() == MdbBreakpoint.PanelBreakContext.PanelOne) {
                properties.setString("panelselect", "one");
            }
        } 
        if (b.getBreakPanel() == MdbBreakpoint.PanelBreakContext.PanelTwo) {
            properties.setString("panelselect", "two");
        }
        properties.setInt("passCount", b.getPassCount());
        properties.setInt("delayCount", b.getDelayCount());

        properties.setBoolean("triggerOut", b.getTriggerOut());
        properties.setInt("BreakInterruptContext", b.getBreakInterruptContext().ordinal());
        properties.setInt("EventBreakpointAction", b.getBreakAction().ordinal());

        // Save complex breakpoint relationships.
        properties.setString("complexBreakpointParentID", b.getComplexBreakpointParentID());
        properties.setString("complexBreakpointChildID", b.getComplexBreakpointChildID());
        properties.setString("complexBreakpointComponentSequence", b.getComplexBreakpointComponentSequence());
        properties.setString("complexBreakpointComponentSequencePosition", b.getComplexBreakpointComponentSequencePos());
        properties.setString("complexBreakpointComponentAnd", b.getComplexBreakpointComponentAnd());
        properties.setString("ContainingCombinerName", b.getComplexBreakpointComponentContainingCombiner());
      
        
         // Save cpm UUID mapping (Map<String,UUID>)
        if (!b.getProjectToControlPointMap().isEmpty()) {
            ArrayList<String> col = new ArrayList<String>();
            // We have one or more cpm referenced so iterate through and record the project name UUIDs
            for (Map.Entry<String,UUID> s : b.getProjectToControlPointMap().entrySet()) {  
                if (s.getValue() != null) {
                    col.add(s.getKey() + "@" + s.getValue().toString());  // <NodeName><@><CPMUUID>
                } else { // We have not been given a UUID (yet) so record an empty UUID in the list instead   
                    // An entry with no UUID still gets the two-part "key@uuid" form, so read's
                    // split keeps it rather than dropping it.
                    UUID uid = new UUID(0L, 0L);
                    col.add(s.getKey()+ "@" + uid.toString() );
                }
            }
            properties.setCollection("cpmMappedUUID", col); 
        }
        // The message is written for every breakpoint, whether enabled or not; read applies it
        // only when enabled is false.
        properties.setString("disableStatusMsg", b.getDisabledStatusMessage()); //We will save off the disable message.
       
        properties.setBoolean("haltOnCondition", b.getHaltOnCondition());
        properties.setInt("stopwatchToggle", b.getStopwatchToggle());
        
        // Type-specific fields come last. Only the first matching instanceof branch runs, so a
        // class that matched several branches would get just the first branch's fields.
        if (object instanceof LineBreakpoint) {
            LineBreakpoint lb = (LineBreakpoint) object;
            // The URL comes from the base-type getter, while the line number comes from the
            // LineBreakpoint view. read restores them through LineBreakpoint.create.
            properties.setString("url", b.getURL()); // NOI18N
            properties.setInt("lineNumber", lb.getLineNumber());
        } else if (object instanceof FunctionBreakpoint) {
            FunctionBreakpoint fb = (FunctionBreakpoint) object;
            properties.setString("functionName", fb.getFunctionName());
            // read restores this with setBreakpointType and falls back to 1 when the key is
            // missing.
            properties.setInt("breakpointType", fb.getBreakpointType());
        } else if (object instanceof AddressBreakpoint) {
            AddressBreakpoint ab = (AddressBreakpoint) object;
            properties.setString("address", ab.getAddress());
            properties.setBoolean("IsRangeBP", ab.getIsRangeBP());
            // RangeEndAddress is written only for range breakpoints, and read looks for it only
            // when IsRangeBP is true, so the two checks must stay in step.
            if (ab.isRangeBP) {
                properties.setString("RangeEndAddress", ab.getEndAddress());
            }

            properties.setString("breaks on", ab.getBreaksOnType());
        } else if (object instanceof DataBreakpoint) {
            DataBreakpoint db = (DataBreakpoint) object;
            // The address and "breaks on" keys have the same names as in the address branch, and
            // read uses them the same way for both types.
            properties.setString("address", db.getAddress());
            properties.setString("breaks on", db.getBreaksOnType());
            properties.setInt("breaks value", db.getBreaksOnValue());
            properties.setInt("data value mask", db.getDataValueMask());
            properties.setString("dataName", db.getSymbol());
            properties.setBoolean("IsRangeBP", db.getIsRangeBP());
            if (db.isRangeBP) {
                properties.setString("RangeEndAddress", db.getEndAddress());
            }



        } else if (object instanceof ComplexBreakpoint) {
            ComplexBreakpoint cbp = (ComplexBreakpoint) object;
            // On read, the name is passed back to ComplexBreakpoint.create and the type string is
            // restored with setTypeString.
            properties.setString("complexBreakpointName", cbp.getName());
            properties.setString("complexBreakpointType", cbp.getTypeString());

        } else if (object instanceof EventBreakpoint) {  // Event breakpoints have no extra properties to save.
          
        }
    }
}
