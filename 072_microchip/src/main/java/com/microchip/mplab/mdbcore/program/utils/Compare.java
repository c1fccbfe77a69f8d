/*
 * Predicate matching any object equal, by equals, to the one given at construction.
 */
package com.microchip.mplab.mdbcore.program.utils;

public class Compare implements IPredicate {
    Object m_obj = null;
    
    public Compare(Object obj) {
        m_obj = obj;
    }

    @Override
    public boolean Compare(Object obj) {
        return m_obj.equals(obj);
        }        
}
