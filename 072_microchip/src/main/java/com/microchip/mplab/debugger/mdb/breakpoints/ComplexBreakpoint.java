/*
 * Groups debugger breakpoints into a complex breakpoint of one of four kinds (tuple, sequence,
 * combiner sequence, latched AND) and keeps each member's AND number, sequence number and sequence
 * position in step with the control points managed by the ControlPointMediator. Adding a member
 * takes a writable control point store from the mediator and runs validateAddComponent, which
 * picks or checks the numbers and writes them into the store or adds a combiner stage. The store
 * is then released, and only after that is the member appended, given this as parent and handed
 * its numbers through updateAndSeqPos. Numbers travel as decimal strings, and the string of
 * Integer.MAX_VALUE marks a number as unassigned; a fresh sequence or AND number is one above the
 * highest in use across every ComplexBreakpoint known to the NetBeans DebuggerManager. Each
 * instance takes an ID from a static counter shared by all instances, and compareTo orders
 * instances by that ID.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.Combiner;
import com.microchip.mplab.mdbcore.ControlPointMediator.CombinerSupport;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorException;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointQuery;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerManager;

/**
 * Because this class is itself a ComplexBreakpointComponent, one complex breakpoint can be added
 * as a member of another, and validateAddComponent turns such a member into a combiner stage when
 * the mediator reports combiner support.
 */
public class ComplexBreakpoint extends ComplexBreakpointComponent implements Comparable {

    /**
     * Next ID to hand out, shared by every instance; assignComplexBreakpointID post-increments it
     * and syncMaxParentID can push it forward.
     */
    private static int cbpCount = 0;
    private static final String STR_NULL = "";
    /**
     * Property names fired by setName and setType, each event carrying the old and the new value.
     */
    public static final String PROP_CBP_NAME = "complexBreakpointName";
    public static final String PROP_CBP_TYPE = "complexBreakpointType";
    /**
     * Display strings for the four types; getTypeString and setTypeString map between these and
     * ComplexBreakpointType.
     */
    public static final String CBP_TYPE_SEQUENCE = "Sequence";
    public static final String CBP_TYPE_TUPLE = "Tuple";
    public static final String CBP_TYPE_COMBINER_SEQUENCE = "Combiner Sequence";
    public static final String CBP_TYPE_COMBINER_LA = "Latched AND";
    /**
     * Interned by setName; the combiner lookups in validateAddComponent match a combiner whose
     * name equals this name.
     */
    private String cbpName = STR_NULL;
    /**
     * Stays null until setType is called; while it is null no is* test matches and
     * validateAddComponent returns a failed result for every member.
     */
    private ComplexBreakpointType cbpType;
    /**
     * -1 marks an unassigned ID; the constructor replaces it from cbpCount.
     */
    private int cbpID = -1;
    /**
     * Members in order; a member's index here is what removal and moves use for child IDs and
     * sequence positions, and the list size is the default position of a new sequence member.
     */
    private LinkedList<ComplexBreakpointComponent> cbComponents = new LinkedList<ComplexBreakpointComponent>();
    private MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb");
    
    /**
     * Set in the constructor, and the add and validate methods retry initControlPointMediator
     * while it is still null, so those methods return false or a failed result when no mediator is
     * available.
     */
    private ControlPointMediator cpm = null;
    /**
     * Taken once at construction; validateAddComponent asks the mediator for its capabilities
     * again instead of using this copy.
     */
    private EmulationCapabilities emulCap = null;
    
    public enum ComplexBreakpointType {
        TUPLE, SEQUENCE, COMBINER_SEQUENCE, COMBINER_LATCHED_AND
    };
    
    /**
     * Outcome of one add or remove check: isOkay, a message taken from
     * ControlPointMediatorException, and the AND number, sequence number and sequence position to
     * copy onto the member.
     */
    public class ValidationResult {
        public boolean isOkay = false;
        public String message = STR_NULL;        
        /**
         * Each number starts as the string of Integer.MAX_VALUE, the unassigned marker used
         * throughout; a failed result from validateAddComponent keeps these markers.
         */
        String and = Integer.toString(Integer.MAX_VALUE);
        String seq = Integer.toString(Integer.MAX_VALUE);
        String seqPos = Integer.toString(Integer.MAX_VALUE);
    }
    
    /**
     * A null name throws NullPointerException in setName. The ID is taken after the name is set,
     * which also sets the parent ID string to that ID.
     */
    public ComplexBreakpoint(String name) {
        cpm = BreakpointEnvironment.initControlPointMediator();
        if(cpm!=null) {
            emulCap = cpm.getEmulationCapabilities();
        } else {
            emulCap=null;
        }
        setName(name);
        assignComplexBreakpointID();            
    }

    /**
     * The type goes through setType, so passing null leaves the type unset.
     */
    public ComplexBreakpoint(String name, ComplexBreakpointType type) {
        this(name);
        setType(type);
    }

    /**
     * Leaves the type null; call setType or setTypeString before adding members, because every add
     * check fails while the type is unset.
     */
    public static ComplexBreakpoint create(String name) {
        return new ComplexBreakpoint(name);            
    }

    /**
     * Only the first call assigns; for example, with cbpCount at 4 this object gets ID 4, cbpCount
     * becomes 5 and the parent ID is set to "4", and later calls just return 4.
     */
    private int assignComplexBreakpointID() {
        if (this.cbpID < 0) {
            this.cbpID = (this.cbpCount)++;
            this.setComplexBreakpointParentID(Integer.toString(this.cbpID));
        }
        return this.cbpID;
    }

    public String getName() {
        return cbpName;
    }

    /**
     * No event fires when the name is unchanged; otherwise the name is interned and PROP_CBP_NAME
     * fires with the old name and the new one.
     */
    public void setName(String newCbpName) {
        if (cbpName.equals(newCbpName)) {
            return;
        }
        String old = cbpName;
        cbpName = newCbpName.intern();
        firePropertyChange(PROP_CBP_NAME, old, newCbpName);
    }

    public ComplexBreakpointType getType() {
        return cbpType;
    }
    
    /**
     * Falls through to CBP_TYPE_COMBINER_LA both for a latched AND type and when no type has been
     * set.
     */
    public String getTypeString() {
        if (isTuple()) {
            return CBP_TYPE_TUPLE;
        } else if (isSequence()) {
            return CBP_TYPE_SEQUENCE;
        } else if (isCombinerSequence()){
            return CBP_TYPE_COMBINER_SEQUENCE;
        } else {
            return CBP_TYPE_COMBINER_LA;
        }
    }

    /**
     * Fires PROP_CBP_TYPE only on an actual change, so setting the same type twice fires once.
     */
    public void setType(ComplexBreakpointType newType) {
        if (cbpType == newType) {
            return;
        }
        ComplexBreakpointType old = cbpType;
        cbpType = newType;
        firePropertyChange(PROP_CBP_TYPE, old, newType);
    }

    /**
     * A string that matches none of the four constants is ignored and the type stays as it was; a
     * null string throws NullPointerException.
     */
    public void setTypeString(String newType) {
        if (newType.equals(CBP_TYPE_TUPLE)) {
            setType(ComplexBreakpointType.TUPLE);
        } else if (newType.equals(CBP_TYPE_SEQUENCE)) {
            setType(ComplexBreakpointType.SEQUENCE);
        } else if (newType.equals(CBP_TYPE_COMBINER_SEQUENCE)) {
            setType(ComplexBreakpointType.COMBINER_SEQUENCE);
        } else if (newType.equals(CBP_TYPE_COMBINER_LA)) {
            setType(ComplexBreakpointType.COMBINER_LATCHED_AND);
        }
    }

    public boolean isTuple() {
        return getType() == ComplexBreakpointType.TUPLE;
    }

    public boolean isSequence() {
        return getType() == ComplexBreakpointType.SEQUENCE;
    }

    public boolean isCombinerSequence() {
        return getType() == ComplexBreakpointType.COMBINER_SEQUENCE;
    }
       
    public boolean isCombinerLatchedAnd() {
        return getType() == ComplexBreakpointType.COMBINER_LATCHED_AND;
    }
    
    /**
     * True when cbp has a parent set, as it does after being added to another complex breakpoint
     * through addComponent, AddComponents or initComponents.
     */
    private boolean IsNestedComplexBP( ComplexBreakpoint cbp){
        boolean RetVal = false;
        if(cbp.getComplexBreakpointParent()!= null){
            RetVal = true;
        }        
        return RetVal;
    }
    
    /**
     * Copies all three numbers onto the member, then the AND and sequence onto cbp. A top-level
     * cbp also takes the position; a nested one instead fires
     * complexBreakpointComponentSequencePosition from this object so the outer breakpoint can be
     * updated. Every caller passes this as cbp.
     */
    private void updateAndSeqPos(ComplexBreakpoint.ValidationResult result, ComplexBreakpoint cbp, ComplexBreakpointComponent cbpc) {  

        //this cpbc instance holds the control point, it was the most recently added
        //this makes setting the sequence and/or and in the cbp easy, simply mirror /cbpc/
        cbpc.setComplexBreakpointComponentAnd(result.and);
        cbpc.setComplexBreakpointComponentSequence(result.seq);
        cbpc.setComplexBreakpointComponentSequencePos(result.seqPos);
        
        //setting cbp 
        cbp.setComplexBreakpointComponentAnd(result.and);
        cbp.setComplexBreakpointComponentSequence(result.seq);
        if(IsNestedComplexBP(cbp)){
            //flag outer complex breakpoint that quick update is needed
            firePropertyChange("complexBreakpointComponentSequencePosition", Integer.MAX_VALUE, result.seqPos);    
        } else {
            //no update to outer complex breakpoint is necessary
            cbp.setComplexBreakpointComponentSequencePos(result.seqPos);             
        }                
    }
    
    /**
     * Runs validateAddComponent for each member in array order, skipping entries that are not
     * components and stopping at the first failure; the result returned is the last one checked.
     * An array with no components returns the default, failed result. The checks still write
     * sequence, AND and combiner settings into the store, but the member list and parent links
     * stay unchanged.
     */
    public ComplexBreakpoint.ValidationResult validateAddComponents(Breakpoint[] bps){
        if(cpm==null) {
            cpm = BreakpointEnvironment.initControlPointMediator();
            if(cpm==null) {
                ValidationResult res = new ComplexBreakpoint.ValidationResult();
                res.isOkay=false;
                return res;
            }
        }
        // Released after the loop; the returns above happen before the store is taken.
        final WritableControlPointStore wcps = cpm.getWritableControlPointStore();
        if(wcps==null) {
            m_logger.logp(Level.INFO, getClass().getName(), "validateAddComponents()", "\n*** Unexpected condition!  WritableControlPoint Store object is null! ***\n");            
            ValidationResult res = new ComplexBreakpoint.ValidationResult();
            res.isOkay=false;
            return res;
        }
        ValidationResult res = new ComplexBreakpoint.ValidationResult();
        for(Breakpoint bp : bps) {
            if( bp instanceof ComplexBreakpointComponent ) {
                ComplexBreakpointComponent cbpc = (ComplexBreakpointComponent)bp;
                res = validateAddComponent( wcps, this, cbpc );
                if(!res.isOkay) {
                    break;
                }
            }
        }
        cpm.releaseWritableControlPointStore(wcps);
        return res;        
    }
    
    /**
     * ErrorBP needs at least one slot: before each check the member under test is stored in
     * ErrorBP[0], so after a false return from a failed check it names that member. Members
     * accepted before a failure stay in the list with this as parent, but their numbers are not
     * copied. An array with no components returns true.
     */
    public boolean AddComponents(Breakpoint[] BPs, ComplexBreakpointComponent[] ErrorBP){
        WritableControlPointStore wcps = null;        
        // Pairs each accepted result with its member, so the numbers are copied only after the
        // whole array has passed and the store has been released.
        Map<ValidationResult, ComplexBreakpointComponent> ResultAndBP = new HashMap<ValidationResult, ComplexBreakpointComponent>();
        try{        
            ComplexBreakpointComponent cbpc = null;
            ValidationResult result = null;
            if(cpm==null) {
                cpm = BreakpointEnvironment.initControlPointMediator();
                if(cpm==null) {
                    return false;
                }
            }
            wcps = cpm.getWritableControlPointStore();
            if(wcps==null) {
                m_logger.logp(Level.INFO, getClass().getName(), "addComponents()", "\n*** Unexpected condition!  WritableControlPoint Store object is null! ***\n");
                return false;
            }
            for(Breakpoint BP : BPs) {
                //check as soon as possible if issues with complex breakpoint arise exit and let main function produce warning and handle as it pleases.
                if( BP instanceof ComplexBreakpointComponent ){
                    cbpc = (ComplexBreakpointComponent)BP;
                    ErrorBP[0] = cbpc;
                    result = validateAddComponent( wcps, this, cbpc );
                    if(!result.isOkay){
                        return false;
                    } else {
                        ResultAndBP.put(result, cbpc);
                        cbComponents.add(cbpc);
                        cbpc.setComplexBreakpointParent( this );                    
                    }
                }
            }
            // Released here and set to null so the finally block does not release it a second
            // time; that block only acts after the early return inside the loop or an exception.
            if (wcps != null) {
                cpm.releaseWritableControlPointStore(wcps);
                wcps = null;
            }            
                                
            //final update to and, sequence and position is necessary
            if(!ResultAndBP.isEmpty()){
                // HashMap iteration order is undefined, so members are updated in no particular
                // order; each entry writes its own result onto its member, and this breakpoint
                // keeps the AND and sequence of whichever entry comes last.
                Iterator It = ResultAndBP.entrySet().iterator();

                while(It.hasNext()){
                    Map.Entry pairs = (Map.Entry)It.next();
                    ValidationResult res = (ValidationResult)pairs.getKey();
                    ComplexBreakpointComponent component = (ComplexBreakpointComponent)pairs.getValue();
                    updateAndSeqPos( res, this, component);
                }                            
            }
        } finally {
            if (wcps != null) {
                cpm.releaseWritableControlPointStore(wcps);
            }
        }
            return true;
    }
    
    /**
     * Single-member form of AddComponents: the store is held only during validation, and on
     * success the member is appended at the end, parented and given its numbers at once. On
     * failure, or when no mediator or store is available, the list is unchanged and false is
     * returned.
     */
    public boolean addComponent(ComplexBreakpointComponent cbpc) {
        ValidationResult result;
        if(cpm==null) {
            cpm = BreakpointEnvironment.initControlPointMediator();
            if(cpm==null) {
                return false;
            }
        }
        WritableControlPointStore wcps = cpm.getWritableControlPointStore();
        if(wcps==null) {
            m_logger.logp(Level.INFO, getClass().getName(), "addComponents()", "\n*** Unexpected condition!  WritableControlPoint Store object is null! ***\n");            
            return false;
        }
        result = validateAddComponent( wcps, this, cbpc );
        cpm.releaseWritableControlPointStore(wcps);
        if (result.isOkay) {
            cbComponents.add(cbpc);
            cbpc.setComplexBreakpointParent(this);            
            
            //setting cbp instance and stage
            updateAndSeqPos( result, this, cbpc);   
            return true;
        }
        return false;
    }

    /**
     * Always proceeds, because validateRemoveComponent always succeeds. The member's numbers are
     * reset, its parent is cleared, and every later member moves down one place in child ID and
     * sequence position. No control point store is consulted.
     */
    public boolean removeComponent(ComplexBreakpointComponent cbpc) {
        ValidationResult result = validateRemoveComponent(this, cbpc);
        if (result.isOkay) {
            cbpc.setComplexBreakpointComponentAnd(result.and);
            cbpc.setComplexBreakpointComponentSequence(result.seq);
            cbpc.setComplexBreakpointComponentSequencePos(result.seqPos);
            cbpc.setComplexBreakpointParent(null);
            // The first loop consumes the iterator up to and including cbpc, so pos ends as its
            // index; removing B from [A,B,C,D] leaves pos at 1, then C is renumbered 1 and D 2. If
            // cbpc is absent the iterator runs out, nothing is renumbered, the remove below does
            // nothing, and true is still returned.
            Iterator<ComplexBreakpointComponent> iter = cbComponents.iterator();
            int pos = 0;
            while (iter.hasNext() && !iter.next().equals(cbpc)) {
                pos++;
            }            
            while (iter.hasNext()) {
                ComplexBreakpointComponent c = iter.next();
                c.setComplexBreakpointChildID(Integer.toString(pos));
                c.setComplexBreakpointComponentSequencePos(Integer.toString(pos));
                pos++;
            }
            // After removal, updateAndSeqPos writes the reset numbers onto the removed member
            // again and onto this breakpoint: a top-level breakpoint gets the marker in all three,
            // while a nested one keeps its AND, has its sequence reset to the marker and signals
            // its position.
            cbComponents.remove(cbpc);
            //Following call is necessary after removal to ensure the integrity of the data
            updateAndSeqPos(result, this, cbpc);
            
            return true;
        }
        return false;            
    }
    
    /**
     * Always succeeds. The numbers default to the marker, and when cbp itself has a parent the
     * position and AND come from cbp, so the removed member inherits those of the nested
     * breakpoint. The instanceof test holds for every ComplexBreakpoint.
     */
    private ValidationResult validateRemoveComponent(ComplexBreakpoint cbp, ComplexBreakpointComponent cbpc) {
        ValidationResult result = new ValidationResult();
        result.isOkay = true;
        result.and = Integer.toString(Integer.MAX_VALUE);
        result.seq = Integer.toString(Integer.MAX_VALUE);
        result.seqPos = Integer.toString(Integer.MAX_VALUE);        
        if(cbp instanceof ComplexBreakpointComponent){
            if(((ComplexBreakpointComponent)cbp).getComplexBreakpointParent() != null){
                //take information from cbp (the parent) upon successful removal and update all of the components in this parent and parent itself.
                //set seqPos and and to the seqPos and and of the parent
                result.seqPos = cbp.cbpcSequencePos;
                result.and = cbp.cbpcAnd;
            }
        }            
        return result;
    }
    
    /**
     * Largest sequence number in use among all ComplexBreakpoints registered with the
     * DebuggerManager, ignoring the marker; it returns -1 when none is in use, so callers adding 1
     * start at 0. Sequences {marker, 2, 0} give 2, so the next candidate is 3. Each value must
     * parse as an int, or Integer.valueOf throws NumberFormatException.
     */
    private int getHighestSequenceNum(){
        int highestSeqInUse = -1;
        final Breakpoint[] bs = DebuggerManager.getDebuggerManager().getBreakpoints();
        for(int i = 0, k = bs.length; i <k; i++){
            if(bs[i] instanceof ComplexBreakpoint){
                ComplexBreakpoint cbp =(ComplexBreakpoint)bs[i];
                int inSeq = Integer.valueOf(cbp.getComplexBreakpointComponentSequence());
                if( inSeq != Integer.MAX_VALUE){
                    highestSeqInUse = Math.max(highestSeqInUse, inSeq);
                }
            }
        }
        return highestSeqInUse;
    }    

    /**
     * Same scan as getHighestSequenceNum, over the AND numbers; it returns -1 when none is in use.
     */
    private int getHighestAndNum(){
        int highestAndInUse = -1;
        final Breakpoint[] bs = DebuggerManager.getDebuggerManager().getBreakpoints();
        for(int i = 0, k = bs.length; i <k; i++){
            if(bs[i] instanceof ComplexBreakpoint){
                ComplexBreakpoint cbp =(ComplexBreakpoint)bs[i];
                int inSeq = Integer.valueOf(cbp.getComplexBreakpointComponentAnd());
                if( inSeq != Integer.MAX_VALUE){
                    highestAndInUse = Math.max(highestAndInUse, inSeq);
                }
            }
        }
    return highestAndInUse;
    }
    
    /**
     * Checks a member against cbp's type, writes the outcome into the store, and returns the
     * numbers to copy onto the member. A member that is itself a ComplexBreakpoint becomes a new
     * combiner stage when combiner support exists; any other member goes through its own writable
     * control point and the branch for cbp's type. A null store, a member without a control point
     * or an unset type gives the failed default.
     */
    private ValidationResult validateAddComponent( WritableControlPointStore wcps, final ComplexBreakpoint cbp, final ComplexBreakpointComponent cbpc ) {
        ValidationResult result = new ComplexBreakpoint.ValidationResult();
        result.message = STR_NULL;
        result.isOkay = false;
        if(wcps == null) {
            return result;
        }
        // Combiner support is read from the mediator on each call; when it is null, nested complex
        // breakpoints also take the control point route below.
        CombinerSupport Cs = cpm.getEmulationCapabilities().getCombinerSupport();
        if (cbpc instanceof ComplexBreakpoint && Cs != null) {
            
            // Finds the control point whose combiner carries cbp's name; if several match, the
            // first one from the collection's iterator is used.
            Collection<ControlPoint> CPs = wcps.query( new ControlPointQuery() {
                public boolean filter(ControlPoint cp) { 
                    return ((cp.getCombiner() != null) && cp.getCombiner().getCombinerName().equals(cbp.getName())); 
                } } );
            WritableControlPoint CP1; Combiner Comb;
            if (CPs == null || CPs.isEmpty()) {
                //Create a new managed ControlPoint, Combiner pair
                CP1 = wcps.getNewControlPoint();
                // Without a matching combiner a new control point is created, and every type other
                // than combiner sequence, tuple and sequence included, gets a latched AND
                // combiner.
                if(cbp.isCombinerSequence()){
                    Comb = CP1.getNewSequenceCombiner(cbp.cbpName);                
                } else { //(cbp.isCombinerLatchedAnd())
                    Comb = CP1.getNewLatchAndCombiner(cbp.cbpName);
                }
            } else {
                CP1 = ((WritableControlPoint)(CPs.iterator().next()));
                Comb = CP1.getCombiner();
            }
            
            // Stages is the index of the next stage; with 2 stages and maxStages 4 the member
            // lands at index 2. A full combiner, or a parent that is neither combiner type, leaves
            // the result failed and adds no stage.
            if (Comb != null) {
                int Stages = Comb.getStages().size();
                if (Stages < Cs.maxStages) {
                    // These type tests use this rather than cbp; every caller passes this, so they
                    // agree. The sequence copied into the result is the nested member's own.
                    if (isCombinerSequence()) {
                        result.isOkay = true;
                        result.seqPos = Integer.toString(Stages);
                        result.seq = ((ComplexBreakpoint)cbpc).getComplexBreakpointComponentSequence();
                    } else if (isCombinerLatchedAnd()) {
                        result.isOkay = true;
                        result.and = Integer.toString(Stages);
                        result.seq = ((ComplexBreakpoint)cbpc).getComplexBreakpointComponentSequence();
                    }
                }
                // The stage is added only when validation succeeded.
                if (result.isOkay) {
                    // The new stage gets a fresh control point from the store rather than one
                    // belonging to the nested member; setCombiner is called with true here and
                    // with false on the control point route.
                    Comb.addStage( Stages, wcps.getNewControlPoint() );
                    CP1.setCombiner(Comb, true);
                }
            }
        } else {
            // The member's control point is looked up by the info the member returns for the
            // initialized project UUID; if none is found the result stays failed.
            WritableControlPoint wcp = wcps.getWritableControlPoint( cbpc.getProjectControlUUIDInfo(BreakpointEnvironment.getInitializedProjectUUID()) );
            if( wcp != null ) {
                // Sequence: reuse cbp's sequence number if it has one, otherwise propose one above
                // the highest in use anywhere; the control point must accept it.
                if( cbp.isSequence()) {
                    int cbpSeq = Integer.valueOf(cbp.getComplexBreakpointComponentSequence());
                    if(cbpSeq != Integer.MAX_VALUE){
                        ControlPointMediatorException.FailType ret = wcp.validateNewInSequence(cbpSeq);
                        ControlPointMediatorException e = new ControlPointMediatorException(ret);
                        result.message = e.getMessage();
                        //assume it's not okay unless...
                        result.isOkay = ( ret == ControlPointMediatorException.FailType.NO_FAIL );
                    } else {
                        // If the highest sequence in use is 2, the member is proposed for sequence
                        // 3, and on acceptance that number is kept in cbpSeq.
                        int seq = 1 + getHighestSequenceNum();
                        ControlPointMediatorException.FailType ret = wcp.validateNewInSequence(seq);
                        ControlPointMediatorException e = new ControlPointMediatorException(ret);
                        result.message = e.getMessage();
                        //assume it's not okay unless...
                        if(ret == ControlPointMediatorException.FailType.NO_FAIL){
                            cbpSeq = seq;
                            result.isOkay =true;
                        }
                    }
                    // Once the sequence is accepted it is written to the control point, and isOkay
                    // is cleared so that only a valid position can make the result succeed.
                    if(result.isOkay) {
                        wcp.setInSequence(cbpSeq);
                        result.isOkay = false;
                        //valid sequence determined
                        //get sequence position of the cbp component.
                        int cbpSeqPos = Integer.valueOf(cbpc.getComplexBreakpointComponentSequencePos());
                        //checking sequence position only.  Sequence position was not previously set effort must be made to find proper val
                        if(cbpSeqPos == Integer.MAX_VALUE){
                            // An unset position defaults to the current member count, which is the
                            // index the member gets when appended; with 3 members it takes
                            // position 3.
                            cbpSeqPos = cbp.getNumComponents();
                        }
                        ControlPointMediatorException.FailType ret = wcp.validateNewSequencePosition(cbpSeqPos);
                        ControlPointMediatorException e = new ControlPointMediatorException(ret);
                        // message is overwritten by the position check, so it always reflects the
                        // last check that ran.
                        result.message = e.getMessage();
                        //assume it's not okay unless...
                        result.isOkay = (ret == ControlPointMediatorException.FailType.NO_FAIL);
                        //check sequence position
                        if(result.isOkay) {
                            // On success the AND number is set to the marker, because a sequence
                            // member carries only a sequence and a position.
                            wcp.setSequencePosition( cbpSeqPos );    
                            result.and = Integer.toString(Integer.MAX_VALUE);
                            result.seq = Integer.toString(cbpSeq);
                            result.seqPos = Integer.toString(cbpSeqPos);
                            result.isOkay = true;
                        }
                    }
                } else if( cbp.isTuple()) {
                    int cbpAnd = Integer.valueOf(cbp.getComplexBreakpointComponentAnd());
                    if(cbpAnd != Integer.MAX_VALUE){
                        ControlPointMediatorException.FailType ret = wcp.validateNewInAnd(cbpAnd);
                        ControlPointMediatorException e = new ControlPointMediatorException(ret);
                        result.message = e.getMessage();
                        //assume it's not okay unless...
                        result.isOkay = ControlPointMediatorException.FailType.NO_FAIL.equals(ret);
                    } else {
                        // With 0 as the highest AND in use, the candidate is 1.
                        int and = 1 + getHighestAndNum();
                        ControlPointMediatorException.FailType ret = wcp.validateNewInAnd(and);
                        ControlPointMediatorException e = new ControlPointMediatorException(ret);
                        result.message = e.getMessage();
                        //assume it's not okay unless...
                        if(ControlPointMediatorException.FailType.NO_FAIL.equals(ret)){
                            cbpAnd = and;
                            result.isOkay =true;
                        }
                    }
                    if(result.isOkay) {
                        wcp.setInAnd(cbpAnd);
                        result.and = Integer.toString(cbpAnd);
                        result.seq = Integer.toString(Integer.MAX_VALUE);
                        result.seqPos = Integer.toString(Integer.MAX_VALUE);
                        result.isOkay = true;
                    }
                } else if( cbp.isCombinerSequence()){
                    //Check whether the control point has a sequence value defined; this value should be defined
                    //through the use of nested complex breakpoints
                    int cbpSeq = Integer.valueOf(cbp.getComplexBreakpointComponentSequence());
                    // Combiner sequence: the sequence number is chosen and checked as for a plain
                    // sequence, but instead of setting a position the member's control point is
                    // appended as the next stage of this breakpoint's combiner.
                    if(cbpSeq != Integer.MAX_VALUE){
                        ControlPointMediatorException.FailType ret = wcp.validateNewInSequence(cbpSeq);
                        ControlPointMediatorException e = new ControlPointMediatorException(ret);
                        result.message = e.getMessage();
                        //assume it's not okay unless...
                        result.isOkay = ( ret == ControlPointMediatorException.FailType.NO_FAIL );
                    } else {
                        int seq = 1 + getHighestSequenceNum();
                        ControlPointMediatorException.FailType ret = wcp.validateNewInSequence(seq);
                        ControlPointMediatorException e = new ControlPointMediatorException(ret);
                        result.message = e.getMessage();
                        //assume it's not okay unless...
                        if(ret == ControlPointMediatorException.FailType.NO_FAIL){
                            cbpSeq = seq;
                            result.isOkay =true;
                        }
                    }
                    // The combiner is looked up by cbp's name but created under cbpName, the name
                    // of this object; the two match because cbp is this in every call.
                    if(result.isOkay) {
                        //could use a map between control point and it's combiner.
                        Collection<ControlPoint> CPs = wcps.query(new ControlPointQuery() {
                            public boolean filter(ControlPoint cp) { 
                                return ((cp.getCombiner() != null) && cp.getCombiner().getCombinerName().equals(cbp.getName())); } } );
                        WritableControlPoint CP1; Combiner Comb;
                        if (CPs == null || CPs.isEmpty()) {
                            //Create a new managed ControlPoint, Combiner pair
                            CP1 = wcps.getNewControlPoint();
                            Comb = CP1.getNewSequenceCombiner(cbpName);
                        } else {
                            CP1 = ((WritableControlPoint)(CPs.iterator().next()));
                            Comb = CP1.getCombiner();
                        }
                        try {
                            // The stage index becomes the member's sequence position, so a
                            // combiner with 1 stage puts this member at position 1. addStage may
                            // throw ControlPointMediatorException, which turns into a failed
                            // result with the exception's message.
                            int Pos = Comb.getStages().size();
                            Comb.addStage(Pos,wcp);
                            CP1.setCombiner(Comb, false);
                            result.isOkay = true;
                            result.seqPos = Integer.toString(Pos);
                            result.seq = Integer.toString(cbpSeq);
                        } catch (ControlPointMediatorException Ex) {
                            result.isOkay = false;
                            result.message = Ex.getMessage();
                        }
                    }
                } else if( cbp.isCombinerLatchedAnd() ){
                    //Check whether the control point has an and value defined; this value should be defined
                    //through the use of nested complex breakpoints
                    int cbpAnd = Integer.valueOf(cbp.getComplexBreakpointComponentAnd());
                    // Latched AND: the AND number is chosen and checked as for a tuple but is not
                    // written to the control point; the member is appended as a stage of the
                    // latched AND combiner instead.
                    if(cbpAnd != Integer.MAX_VALUE){
                        ControlPointMediatorException.FailType ret = wcp.validateNewInAnd(cbpAnd);
                        ControlPointMediatorException e = new ControlPointMediatorException(ret);
                        result.message = e.getMessage();
                        //assume it's not okay unless...
                        result.isOkay = ( ret == ControlPointMediatorException.FailType.NO_FAIL );
                    } else {
                        int and = 1 + getHighestAndNum();
                        ControlPointMediatorException.FailType ret = wcp.validateNewInAnd(and);
                        ControlPointMediatorException e = new ControlPointMediatorException(ret);
                        result.message = e.getMessage();
                        //assume it's not okay unless...
                        if(ret == ControlPointMediatorException.FailType.NO_FAIL){
                            cbpAnd = and;
                            result.isOkay =true;
                        }
                    }
                    if(result.isOkay) {
                        //could use a map between control point and it's combiner.
                        Collection<ControlPoint> CPs = wcps.query(new ControlPointQuery() {
                            public boolean filter(ControlPoint cp) { 
                                return ((cp.getCombiner() != null) && cp.getCombiner().getCombinerName().equals(cbp.getName())); } } );
                        WritableControlPoint CP1; Combiner Comb;
                        if (CPs == null || CPs.isEmpty()) {
                            //Create a new managed ControlPoint, Combiner pair
                            CP1 = wcps.getNewControlPoint();
                            Comb = CP1.getNewLatchAndCombiner(cbpName);
                        } else {
                            CP1 = ((WritableControlPoint)(CPs.iterator().next()));
                            Comb = CP1.getCombiner();
                        }
                        try {
                            int Pos = Comb.getStages().size();
                            Comb.addStage(Pos,wcp);
                            CP1.setCombiner(Comb, false);
                            result.isOkay = true;
                            // The result carries the stage index as both the AND and the sequence,
                            // not the validated AND number; the third stage gets "2" for both, and
                            // the position stays at the marker.
                            result.and = Integer.toString(Pos);
                            result.seq = result.and;                            
                            result.seqPos = Integer.toString(Integer.MAX_VALUE);                            
                        } catch (ControlPointMediatorException Ex) {
                            result.isOkay = false;
                            result.message = Ex.getMessage();
                        }
                    }                    
                }                    
            }
        }
        return result;
    }

    /**
     * Moves the shared counter past this ID so that later constructions do not repeat it; ID 7
     * with cbpCount 3 sets cbpCount to 8, while a cbpCount of 9 is left alone.
     */
    public void syncMaxParentID () {

        if (this.cbpCount <= this.cbpID) {
            this.cbpCount = this.cbpID + 1;
        }
    }

    public int getComplexBreakpointID() {
        return this.cbpID;
    }

    /**
     * Syncs the counter first, then returns the parent ID held in the superclass field.
     */
    public String getComplexBreakpointParentIDAndSync() {
        this.syncMaxParentID();

        return this.cbpParentID;
    }

    /**
     * Returns a new list, so callers can change it without affecting the list held here; the
     * member objects themselves are shared.
     */
    public ArrayList<ComplexBreakpointComponent> getComponents() {
        return new ArrayList<ComplexBreakpointComponent>(cbComponents);
    }

    public int getNumComponents () {
        return cbComponents.size();
    }

    /**
     * Replaces the list and re-adds each non-null member through addComponent, so each one is
     * validated against the store and given fresh numbers; members that fail are left out without
     * notice. Previous members keep their parent link.
     */
    public void setComponents(ComplexBreakpointComponent[] cbpcs) {
        cbComponents = new LinkedList<ComplexBreakpointComponent>();
        for (int i = 0; i < cbpcs.length; ++i) {
            ComplexBreakpointComponent cbpc = cbpcs[i];
            if (cbpc != null) {
                addComponent(cbpc);
            }
        }
    }

    /**
     * Rebuilds the list and parent links exactly as given, with no validation, no store access and
     * no number updates; members keep whatever numbers they already carry.
     */
    public void initComponents(ComplexBreakpointComponent[] cbpcs) {
        cbComponents = new LinkedList<ComplexBreakpointComponent>();
        for (int i = 0; i < cbpcs.length; ++i) {
            ComplexBreakpointComponent cbpc = cbpcs[i];
            if (cbpc != null) {
                cbComponents.add(cbpc);
                cbpc.setComplexBreakpointParent(this);
            }
        }
    }

    /**
     * Index found by equals in a copy of the list; -1 when the member is absent.
     */
    public int getComponentPos (ComplexBreakpointComponent c) {
        return getComponents().indexOf(c);
    }
    
    /**
     * For a sequence breakpoint this writes the swapped positions onto the two members before the
     * list itself changes; other types, and i of 0, return true without writing. The null checks
     * only catch null entries, and an i past the end throws IndexOutOfBoundsException from get.
     */
    private boolean validateMoveComponentUp(int i) {
        boolean isOkay = true;
        if( i>0 && isSequence() ) {
            ComplexBreakpointComponent cbpc = cbComponents.get(i);
            if(cbpc == null) {
                isOkay = false;
            } else {
                cbpc.setComplexBreakpointComponentSequencePos(Integer.toString(i-1));
            }
            cbpc = cbComponents.get(i-1);
            if(cbpc == null) {
                isOkay = false;
            } else {
                cbpc.setComplexBreakpointComponentSequencePos(Integer.toString(i));
            }
        }
        return isOkay;
        
    }
    
    /**
     * Swaps the member at i with the one above it: [A,B,C] with i of 2 becomes [A,C,B], C gets
     * child ID and position 1 and B gets 2. Positions are written through updateAndSeqPos for
     * every type, and because that also writes onto this breakpoint, it ends with the AND and
     * sequence of the member moved down.
     */
    public void moveComponentUp(int i) {
        if(i>0 && validateMoveComponentUp(i)){
            ComplexBreakpointComponent cbpcUp = cbComponents.remove(i);
            ComplexBreakpointComponent cbpcDown = cbComponents.get(i-1);
            cbComponents.add(i-1, cbpcUp);
            cbpcUp.setComplexBreakpointChildID(Integer.toString(i-1));
            cbComponents.get(i).setComplexBreakpointChildID(Integer.toString(i));            
            ComplexBreakpoint.ValidationResult result = new ComplexBreakpoint.ValidationResult();
            result.and = cbpcUp.getComplexBreakpointComponentAnd();
            result.isOkay = true;
            result.seq = cbpcUp.getComplexBreakpointComponentSequence();
            result.seqPos = Integer.toString(i-1);
            updateAndSeqPos(result, this, cbpcUp);
            result.and = cbpcDown.getComplexBreakpointComponentAnd();
            result.isOkay = true;
            result.seq = cbpcDown.getComplexBreakpointComponentSequence();
            result.seqPos = Integer.toString(i);
            updateAndSeqPos(result, this, cbpcDown);
        }
    }

    /**
     * Members not in the list are ignored, and the first member stays in place because of the i>0
     * test.
     */
    public void moveComponentUp(ComplexBreakpointComponent cbpc) {
        int pos = getComponentPos(cbpc);
        if (pos != -1) {
            moveComponentUp(pos);            
        }
    }

    /**
     * False for the first member and for a member not in the list.
     */
    public boolean canComponentMoveUp (ComplexBreakpointComponent cbpc) {
        return getComponentPos(cbpc) > 0;
    }

    /**
     * Mirror of validateMoveComponentUp for the member at i and the one below it; the last index
     * and non-sequence types return true without writing.
     */
    private boolean validateMoveComponentDown(int i) {
        boolean isOkay = true;
        if( isSequence() && i < cbComponents.size()-1 ) {
            ComplexBreakpointComponent cbpc = cbComponents.get(i);
            if(cbpc == null) {
                isOkay = false;
            } else {
                cbpc.setComplexBreakpointComponentSequencePos(Integer.toString(i+1));
            }
            cbpc = cbComponents.get(i+1);
            if(cbpc == null) {
                isOkay = false;
            } else {
                cbpc.setComplexBreakpointComponentSequencePos(Integer.toString(i));
            }
        }
        return isOkay;
        
    }    
    
    /**
     * Only the upper bound is checked, so on a non-empty list a negative i reaches get or remove
     * and throws; pass an index from getComponentPos. [A,B,C] with i of 0 becomes [B,A,C]; A gets
     * child ID and position 1 and B gets 0.
     */
    public void moveComponentDown(int i) {
        int size = cbComponents.size();
        if(i< size-1){
            if(validateMoveComponentDown(i)){            
                ComplexBreakpointComponent cbpcDown = cbComponents.remove(i);
                ComplexBreakpointComponent cbpcUp = cbComponents.get(i);
                cbComponents.add(i+1, cbpcDown);        
                cbpcDown.setComplexBreakpointChildID(Integer.toString(i+1));
                cbComponents.get(i).setComplexBreakpointChildID(Integer.toString(i));
                ComplexBreakpoint.ValidationResult result = new ComplexBreakpoint.ValidationResult();
                result.and = cbpcDown.getComplexBreakpointComponentAnd();
                result.isOkay = true;
                result.seq = cbpcDown.getComplexBreakpointComponentSequence();
                result.seqPos = Integer.toString(i+1);
                updateAndSeqPos(result, this, cbpcDown);
                result.and = cbpcUp.getComplexBreakpointComponentAnd();
                result.isOkay = true;
                result.seq = cbpcUp.getComplexBreakpointComponentSequence();
                result.seqPos = Integer.toString(i);
                updateAndSeqPos(result, this, cbpcUp);
            }
        }
    }

    /**
     * Members not in the list are ignored, and the last member stays in place because of the
     * upper-bound test.
     */
    public void moveComponentDown(ComplexBreakpointComponent cbpc) {
        int pos = getComponentPos(cbpc);
        if (pos != -1) {
            moveComponentDown(pos);            
        }
    }

    /**
     * True only for a member that is present and not last.
     */
    public boolean canComponentMoveDown (ComplexBreakpointComponent cbpc) {
        int pos = getComponentPos(cbpc);
        if (pos != -1 && pos < cbComponents.size()-1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getLineNumber() {
        return 1;
    }

    @Override
    public String toString() {
        return "ComplexBreakpoint " + cbpName;
    }

    /**
     * Orders complex breakpoints by creation ID: IDs 3 and 5 give -2, so the one created first
     * sorts first. For any other object, null included, the result is -1.
     */
    @Override
    public int compareTo( Object o ) {
        if( o instanceof ComplexBreakpoint) {
            return this.getComplexBreakpointID() - ((ComplexBreakpoint)o).getComplexBreakpointID();
        } else {
            return -1;
        }
    }
}
