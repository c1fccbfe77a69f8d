/*
 * Finds combiner control points in a store and orders them by nesting. A point counts as a
 * combiner when its break type is COMBINER and getCombiner is non-null, and such points are cast
 * to WritableControlPoint. Nesting is read one level at a time from each stage's event and reset
 * event; the hierarchy sort and the recursive walk both build on that.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import java.util.ArrayList;

public class CombinerUtils {

    protected ArrayList<WritableControlPoint>  getAllCombiners(ControlPointStore CPS) {

	ArrayList<WritableControlPoint> AllCombiners = new ArrayList<WritableControlPoint>();
	ControlPoint wcp;

	for (int c = 0; c < CPS.getNumberControlPoints(); ++c) {
	    wcp = CPS.getControlPoint(c);
	    if ((wcp.getCombiner() != null) && (wcp.getBreakType() == ControlPoint.BreakType.COMBINER)) { 
		AllCombiners.add((WritableControlPoint) wcp);
	    }
	}

	return(AllCombiners);
    }

    /**
     * Returns the first combiner whose name equals Name, or null when none matches.
     */
    protected WritableControlPoint getCombiner(WritableControlPointStore CPS, String Name) {
	ArrayList<WritableControlPoint> Points = this.getAllCombiners(CPS);
	WritableControlPoint RetVal = null;
                
	for (WritableControlPoint C : Points) {
	    if ((C.getCombiner() != null) && (C.getCombiner().getCombinerName().equals(Name))) {
		RetVal = C;
		break;
	    }
	}
		
	return RetVal;        
    }   

    /**
     * Takes the first combiner whose adapter reports start address Addr and returns its direct
     * children; an unmatched address gives an empty list.
     */
    public ArrayList<WritableControlPoint> getNestedCombiners(ControlPointStore CPS, long Addr)
    {
	ArrayList<WritableControlPoint> Combiners = new ArrayList<WritableControlPoint>();

	for (WritableControlPoint wp : this.getAllCombiners(CPS)) {
	    if (wp.getCombiner().GetHardwareStartAddr() == Addr) {
		Combiners = this.getNestedCombiners(wp);
		break;
	    }
	}

	return Combiners;
    }    
    
    /**
     * Returns direct children only, with no recursion; a child used in several stages, or as both
     * event and reset event, appears once per use.
     */
    public ArrayList<WritableControlPoint> getNestedCombiners(WritableControlPoint CP) {
	ArrayList<WritableControlPoint> CPs = new ArrayList<WritableControlPoint>();

	for (CombinerStage CS : CP.getCombiner().getStages()) {
	    if ((CS.event.getBreakType() == ControlPoint.BreakType.COMBINER) && (CS.event.getCombiner() != null)) {
		CPs.add((WritableControlPoint) CS.event);
	    }

	    if ((CS.resetEvent != null) && (CS.resetEvent.getBreakType() == ControlPoint.BreakType.COMBINER) && (CS.resetEvent.getCombiner() != null)) {
		CPs.add((WritableControlPoint) CS.resetEvent);
	    }	    
	}

	return CPs;
    }


    /**
     * Orders combiners leaves first: each pass adds a point once every nested combiner, matched by
     * name, is already in the result, so A nesting B gives B then A after two passes. The caller's
     * list is emptied as points are placed. More than 50 passes, as when nesting never resolves,
     * throws IndexOutOfBoundsException.
     */
    protected ArrayList<WritableControlPoint> getHirearchicalCombinerList(ArrayList<WritableControlPoint> Points) throws IndexOutOfBoundsException{
	ArrayList<WritableControlPoint> SortedCombiners = new ArrayList<WritableControlPoint>();
	ArrayList<WritableControlPoint> Temp = new ArrayList<WritableControlPoint>();
	ArrayList<WritableControlPoint> RemoveList = new ArrayList<WritableControlPoint>();

	int Count = 0;	

	while (Points.size() > 0) {
	    if (++Count > 50) {
		throw new IndexOutOfBoundsException();
	    }
	    for (WritableControlPoint C: Points) {
		Temp.clear();
		boolean Add = true;
		Temp = getNestedCombiners(C);
		if (Temp.isEmpty()) {
		    RemoveList.add(C);
		    SortedCombiners.add(C);
		    continue;
		}
		    
		for (WritableControlPoint NestedC : Temp) {
		    boolean Found = false;
		    for (WritableControlPoint Sorted : SortedCombiners) {
			if (Sorted.getCombiner().getCombinerName().equals(NestedC.getCombiner().getCombinerName())) {
			    Found = true;
			    break;
			}
		    }
		    if (!Found) {
			Add = false;
			break;
		    }
		}
		if (Add) {
		    RemoveList.add(C);
		    SortedCombiners.add(C);
		}
	    }
	    // Points are removed after the pass, since removing inside the for-each would throw
	    // ConcurrentModificationException.
	    for (WritableControlPoint C: RemoveList) {
		Points.remove(C);
	    }
	}
	return SortedCombiners;
    }

    /**
     * Depth-first walk that appends to AL every enabled nested combiner reached through stage
     * events and reset events, at all depths; the top combiner is added only when
     * IncludeTopCombiner is true.
     */
    protected void GetNumNestedCombiners(Combiner C, boolean IncludeTopCombiner, ArrayList<Combiner> AL) {
	Combiner.CombinerType Type = C.Type;
	Combiner NestedCombiner = null;
	int jeff = 0;

	if (IncludeTopCombiner) { 
	    AL.add(C);
	}

	for (CombinerStage CS : C.getStages()) {
	    if (CS.getEvent().getEnabled() && (NestedCombiner = CS.getEvent().getCombiner()) != null && (CS.getEvent().getBreakType() == ControlPoint.BreakType.COMBINER)) {
		GetNumNestedCombiners(NestedCombiner, true, AL);
	    } 
	    ControlPoint CP = CS.getResetEvent();
	    if (CP != null && CP.getEnabled() && (NestedCombiner = CS.getResetEvent().getCombiner()) != null && (CS.getResetEvent().getBreakType() == ControlPoint.BreakType.COMBINER)) {
		GetNumNestedCombiners(NestedCombiner, true, AL);
	    }
	}
    }
}
