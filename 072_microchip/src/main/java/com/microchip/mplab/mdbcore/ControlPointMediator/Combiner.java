/*
 * Models a hardware event combiner as an ordered list of stages, each holding a control point
 * event and an optional reset event, plus a type, a name and an output action. Stages are edited
 * by position under LinkedList index rules, so a bad index throws IndexOutOfBoundsException.
 * getStages and Clone hand out copied stage objects that still refer to the same ControlPoint
 * instances. equals compares stages, type, output and name by value but not the emulation adapter,
 * which GetHardwareStartAddr needs to have been set.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.ListIterator;

public class Combiner {

    /**
     * Output action values stored by setOutputAction; CO_BREAK is the default.
     */
    public static final int CO_BREAK = 1;
    public static final int CO_TRIGGER_OUT = 2;

    public enum CombinerType {
	Sequence,
	LatchAnd
    }

    /**
     * The stage's sequential flag comes from the combiner type at insertion time; a later
     * setCombinerType leaves stages already added unchanged. Pos may run from 0 to the current
     * stage count.
     */
    public void addStage(int Pos, ControlPoint Event) {
	boolean Sequential = false;
	if (Type == CombinerType.Sequence) {
	    Sequential = true;
	}		
	Stages.add(Pos, new CombinerStage(Event, null, false, Sequential));
    }

    public void addStage(int Pos, ControlPoint Event, ControlPoint ResetEvent, boolean EnableResetChaining) {
	boolean Sequential = false;
	if (Type == CombinerType.Sequence) {
	    Sequential = true;
	}		

	Stages.add(Pos, new CombinerStage(Event, ResetEvent, EnableResetChaining, Sequential));		    
    }

    public CombinerStage getStage (int pos) throws IndexOutOfBoundsException {
	return Stages.get(pos);		
    }

    public void removeStage(int Pos) throws IndexOutOfBoundsException {
	Stages.remove(Pos);
    }

    public void removeStages () {
	Stages.clear();		
    }

    /**
     * Removes the stage and reinserts it one place earlier, e.g. stages A,B,C with position 2
     * become A,C,B; position 0 is left as is.
     */
    public void MoveStagePositionUp(int CurrentPosition) throws IndexOutOfBoundsException {
	if (CurrentPosition == 0) {
	    return;
	}
	CombinerStage CS = Stages.remove(CurrentPosition);
	Stages.add(CurrentPosition-1, CS);
    }

    public void MoveStagePositionDown(int CurrentPosition) throws IndexOutOfBoundsException {
	// Positions at or past the last index are ignored, which also makes this a no-op on an empty
	// list, since size()-1 is -1.
	if (CurrentPosition >= (Stages.size()-1)) {
	    return;
	}
	CombinerStage CS = Stages.remove(CurrentPosition);
	Stages.add(CurrentPosition+1, CS);
    }
    
    public void SetStageResetEvent(int Pos, ControlPoint Event) throws  IndexOutOfBoundsException {
		CombinerStage CS = Stages.get(Pos);
		CS.resetEvent = Event;
    }
    
    public void RemoveStageResetEvent(int Pos) throws IndexOutOfBoundsException{
	CombinerStage CS = Stages.get(Pos);
	CS.setResetEvent(null);		
    }
    
    public void SetPositionResetChaining(int Pos, boolean Enabled) throws IndexOutOfBoundsException {
	CombinerStage CS = Stages.get(Pos);
	CS.resetChainingEnabled = Enabled;		
    }

    public void setCombinerType (CombinerType type) {
	Type = type;
    }

    /**
     * Returns a new list of cloned stages, so editing or reordering it does not touch this
     * combiner, though the clones share the ControlPoint objects.
     */
    public LinkedList<CombinerStage> getStages() {
	LinkedList<CombinerStage> Events = new LinkedList();

	for (CombinerStage CS : Stages) {
	    Events.add(CS.Clone());
	}

	return Events;
    }

    public CombinerType getCombinerType() {
	return Type;
    }

    public void setCombinerName(String Name) {
	name = Name;
    }
	
    public String getCombinerName() {
	return name;
    }

    public void setOutputAction(int Output) {
	output = Output;
    }

    public int getOutputAction () {
	return output;
    }
    
    @Override
    public boolean equals (Object O) {
	boolean RetVal = false;
	
	if (O instanceof Combiner) {
	    RetVal = isEqual((Combiner) O);
	}
	
	return RetVal;
    }
	
    /**
     * Stages whose event matches C are dropped whole, while stages that only use C as reset event
     * keep their event and lose the reset; because of the else-if, a dropped stage's reset event
     * is not checked.
     */
    public int removeCombinerFromStages(WritableControlPoint C) {
	int RetVal = Integer.MAX_VALUE;
	Collection<CombinerStage> ToRemove = new ArrayList<CombinerStage>();
		
	//go through all stages and remove the nested combiner, clearing it where it is a reset event
	//must iterate all to catch ALL instances of the combo in the combiner
	for (CombinerStage CS : Stages) {
	    if ((CS.event != null) && ((DefaultControlPoint) CS.event).isEqual(C)) {
		ToRemove.add(CS);
	    } else if ((CS.resetEvent != null) && ((DefaultControlPoint) CS.resetEvent).isEqual(C)) {
		CS.resetEvent = null;
	    }
	}
	
	// Removal waits until after the loop because removing from Stages inside the for-each would
	// throw ConcurrentModificationException.
	if (!ToRemove.isEmpty()) {
	    Stages.removeAll(ToRemove);
	}

	return RetVal;
    }

    /**
     * Two null names count as equal, one null and one non-null differ. Stage comparison uses
     * CombinerStage.isEqual, which ignores each stage's sequential flag.
     */
    public boolean isEqual(Combiner C) {
	LinkedList<CombinerStage> NewStages = C.getStages();
		
	if (NewStages.size() != Stages.size()) {
	    return false;
	}
		
	for (int i = 0 ; i < Stages.size() ; ++i) {
	    CombinerStage S1 = Stages.get(i), S2 = NewStages.get(i);
	    if ((S1 != null) && (S2 != null)) {
		if (! S1.isEqual(S2)) {
		    return false;
		}
	    } else if ((S1 == null) && (S2 != null)) {
		return false;
	    } else if ((S1 != null) && (S2 == null)) {
		return false;
	    }
	}
		
	if (Type != C.getCombinerType()) {
	    return false;
	}
		
	if (output != C.getOutputAction()) {
	    return false;
	}
		
	if ((name == null) || (C.getCombinerName() == null)) {
	    if (name != null) {
		return false;
	    } else if (C.getCombinerName() != null) {
		return false;
	    }
	} else if (! name.equals(C.getCombinerName())) {
	    return false;
	}
		
	return true;
    }

    /**
     * Copies name, type, output and the same adapter reference, then appends a clone of each stage
     * in order.
     */
    public Combiner Clone() {
	int i = 0;
	Combiner RetC = new Combiner();
		
	RetC.setCombinerName(name);
	RetC.setCombinerType(Type);
	RetC.setOutputAction(output);
	RetC.SetTargetEmualtionAdapter(EmulAdapter);
	ListIterator Itr = Stages.listIterator();
		
	while (Itr.hasNext()) {
	    RetC.Stages.add(i++, ((CombinerStage) Itr.next()).Clone());
	}
		
	return RetC;
    }
    
    public void SetTargetEmualtionAdapter (TargetEmulationAdapter TEA) {
	EmulAdapter = TEA;
    }
    
//  hardware resource addresses
    public long GetHardwareStartAddr () {
	// Throws NullPointerException until SetTargetEmualtionAdapter supplies an adapter, since
	// EmulAdapter starts null.
	return EmulAdapter.getCombinerHardwareStartAddress(this);
    }
    
    protected CombinerType Type = CombinerType.Sequence;
    protected LinkedList<CombinerStage> Stages = new LinkedList<CombinerStage>();
    protected String name = null;
    protected int output = CO_BREAK;
    protected TargetEmulationAdapter EmulAdapter = null;
}
