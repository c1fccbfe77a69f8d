/*
 * Provides static helpers that apply an IPredicate to the elements of a collection. remove drops
 * matching elements and retain drops non-matching ones, both changing the collection in place
 * through its iterator, so the collection must support Iterator.remove. collect copies the matches
 * into a new list in iteration order.
 */
package com.microchip.mplab.mdbcore.program.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Predicates {

	private Predicates() {}
	
	public static void remove(Collection<Object> coll, IPredicate pred) {

		Iterator<Object> iter = coll.iterator();
		
		while( iter.hasNext() ) {
			
			Object item = iter.next();
			
			if( pred.Compare (item) ) {
				
				iter.remove();
			}
		}
	}
	
	public static void retain(Collection<Object> coll, IPredicate pred) {

		Iterator<Object> iter = coll.iterator();
		
		while( iter.hasNext()){
			
			Object item = iter.next();
			
			if( !pred.Compare(item) ) {
				
				iter.remove();
			}
		}
	}
	
	public static List<Object> collect(Collection<Object> coll, IPredicate pred) {

		List< Object > list = new ArrayList<>();
		Iterator<?> iter = coll.iterator();
				
		while( iter.hasNext() ) {
			
			Object item = iter.next();
		
			if( pred.Compare(item) ) {
				
				list.add(item);
			}
		}
		return list;
	}
	
	/**
	 * Scans from index 0 and returns the first matching index, or -1 when the list is empty or
	 * nothing matches.
	 */
	public static int find( ArrayList<Object> list, IPredicate pred ) {
		
		for( int i=0; i<list.size(); i++ ) {
			
			Object item = list.get(i);
			
			if( pred.Compare(item) ) 
				
				return i;
		}
		
		return -1;
	}
}
