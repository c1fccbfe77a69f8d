/*
 * Keeps an ordered list of stack providers for each of the six controller interfaces. It links
 * each list into a chain and installs the list's first element into a shared compound object, and
 * that compound is what every get...Provider method hands out. Because callers always receive the
 * compound, later stack changes reach them without a new request. Insert, remove and replace each
 * copy the current list, edit the copy and pass it to setProviderStack, which relinks the whole
 * chain. Every method is keyed by an interface Class object.
 */
package com.microchip.mplab.mdbcore.RI4Tool.controllerstack;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;

import java.util.LinkedList;
import java.util.List;

public class ControllerStackManager {

    /**
     * Shared compound whose delegates are replaced each time a stack is set.
     */
    private CompoundControllerInterfaces compoundProvider;
    /**
     * Set by the first singleton request. Later singleton requests return it and ignore the
     * compound they pass.
     */
    private static ControllerStackManager theManager = null;
    /**
     * One list per interface. Index 0 is the head exposed through the compound, and the last index
     * is the level nearest the outside world.
     */
    LinkedList<ControllerStackProvider> initProviders = new LinkedList<>();
    LinkedList<ControllerStackProvider> connectProviders = new LinkedList<>();
    LinkedList<ControllerStackProvider> programProviders = new LinkedList<>();
    LinkedList<ControllerStackProvider> debugProviders = new LinkedList<>();
    LinkedList<ControllerStackProvider> ptgProviders = new LinkedList<>();
    LinkedList<ControllerStackProvider> statusProviders = new LinkedList<>();

    
    private ControllerStackManager(CompoundControllerInterfaces intProvider) {
        compoundProvider = intProvider;
    }
    
    /**
     * With singleton false, each call builds a separate manager around the given compound. With
     * true, only the first call's compound is used, and a later call passing another compound
     * still gets the first manager.
     */
    public static ControllerStackManager createControllerStackManager(CompoundControllerInterfaces intProvider, boolean singleton) {
        if(singleton) {
            if(theManager == null) {
                theManager = new ControllerStackManager(intProvider);
            }
            return theManager;
        }
        return new ControllerStackManager(intProvider);
    }
    
    /**
     * Each of these getters returns the same compound object, typed as the interface asked for.
     */
    public RI4InitInterface getRI4InitInterfaceProvider() {
       return compoundProvider;
    }

    public RI4ConnectInterface getRI4ConnectInterfaceProvider() {
        return compoundProvider;
    }

    public RI4ProgramInterface getRI4ProgramInterfaceProvider() {
        return compoundProvider;
    }

    public RI4DebugInterface getRI4DebugInterfaceProvider() {
        return compoundProvider;
    }
    
    public ProgrammerToGo getPTGInterfaceProvider() {
        return compoundProvider;
    }
    
    public Status getStatusInterfaceProvider() {
        return compoundProvider;
    }
    /** 
     * Replaces the system provider for the specified interface with a new interface provider built from a list
     * of providers. The providers are connected together by this method.
     * 
     * @param providers A list of providers. The first provider in the list is the first-level representative
     * of the new interface provider chain (the head of the linked list). The last item of the list is the level
     * closest to the outside world (the "tail" of the linked list).
     * @param interfaceType The interface type to which these providers apply.
     */
    public void setProviderStack(List<ControllerStackProvider> providers, Class interfaceType) throws IllegalArgumentException {
        // Looks up the stored list for the type. For a class other than the six handled types this
        // is null, and the clear below throws NullPointerException.
        LinkedList<ControllerStackProvider> p = getProviderList(interfaceType);
        // The stored list is emptied and refilled so it keeps the caller's order. The caller's
        // list object itself is not kept.
        p.clear();
        p.addAll(providers);
        ControllerStackProvider first = null;

        // set the next-level reference for each provider 
        
        ControllerStackProvider next = getBottomOfStack(interfaceType);
        
        // Walks from the tail back to the head. With [A, B, C], C gets null, then B gets C and A
        // gets B, so each provider points to the one after it. With a single provider the loop
        // does not run, and that provider only gets null.
        if (next != null) {
            // this is the last item in the stack. The last level up the (outward) chain is null
            next.setNextLevelProvider(null);
            for (int i = p.size() - 1; i > 0; i--) { // stop before getting to index 0
                p.get(i - 1).setNextLevelProvider(next);
                next = p.get(i - 1);
            }
        }

        // finally, set the top of the chain
        if (!p.isEmpty()) {
            // An empty list leaves first null, which clears the compound's delegate for this type.
            first = p.getFirst();
        }
        // The top reference in the stack is the one exposed to the compound, and thus the System
        updateCompoundProvider(interfaceType, first);
    }

    /**
     * @return the depth of the stack for the specified interface.
     */
    public int getCurrentStackSize(Class interfaceType) {
        // Returns 0 for a class other than the six handled types instead of throwing.
        int retVal = 0;
        LinkedList<ControllerStackProvider> p = getProviderList(interfaceType);
        if(p != null) {
            retVal = p.size();
        }
        return retVal;
    }
    
    public void insertStackLevel(ControllerStackProvider provider, int index, Class interfaceType) throws IllegalArgumentException {
        LinkedList<ControllerStackProvider> p = getProviderList(interfaceType);
        
        // index may equal the size, which appends at the bottom of the stack. With [A, B], index 2
        // gives [A, B, X].
        if((p == null) || (index < 0) || (index > p.size())) {
            throw new IllegalArgumentException();
        }
        
        LinkedList<ControllerStackProvider> newStack = new LinkedList<>();
        newStack.addAll(p);
        newStack.add(index, provider);
        setProviderStack(newStack, interfaceType);
    }
    
    public ControllerStackProvider removeStackLevel(int index, Class interfaceType) throws IllegalArgumentException {
        ControllerStackProvider retVal = null;

        LinkedList<ControllerStackProvider> p = getProviderList(interfaceType);
        
        // Unlike insert, index must name an existing level, so it runs from 0 to size minus one.
        if((p == null) || (index < 0) || (index >= p.size())) {
            throw new IllegalArgumentException();
        }
        
        LinkedList<ControllerStackProvider> newStack = new LinkedList<>();
        newStack.addAll(p);
        // Removing index 0 makes the next provider the head installed in the compound. Removing
        // the only provider clears the compound's delegate.
        retVal = newStack.remove(index);
        setProviderStack(newStack, interfaceType);
        
        return retVal;
    }
    
    public ControllerStackProvider replaceStackLevel(ControllerStackProvider provider, int index, Class interfaceType) throws IllegalArgumentException {
        ControllerStackProvider retVal = null;
        LinkedList<ControllerStackProvider> p = getProviderList(interfaceType);
        if((p == null) || (index < 0) || (index >= p.size())) {
            throw new IllegalArgumentException();
        }
        
        LinkedList<ControllerStackProvider> newStack = new LinkedList<>();
        newStack.addAll(p);
        // Removing and then adding at the same index keeps every other level in place. For
        // example, [A, B, C] with index 1 becomes [A, X, C].
        retVal = newStack.remove(index);
        newStack.add(index, provider);
        setProviderStack(newStack, interfaceType);
        
        return retVal;
    }
    
    public LinkedList<ControllerStackProvider> getStackCopy(Class interfaceType) throws IllegalArgumentException {
        LinkedList<ControllerStackProvider> p = getProviderList(interfaceType);
        
        if(p == null) {
            throw new IllegalArgumentException();
        }
        
        // Returns a new list, so editing it leaves the stack as it is until the list is passed
        // back to setProviderStack.
        LinkedList<ControllerStackProvider> newStack = new LinkedList<>();
        newStack.addAll(p);
        return newStack;
    }

    /**
     * The provider is cast to the interface being set, so the head of each stack must implement
     * that interface or the cast throws ClassCastException. A null provider passes the cast and
     * clears the delegate.
     */
    private void updateCompoundProvider(Class interfaceType, Object provider) {
        if (interfaceType.equals(RI4InitInterface.class)) {
            compoundProvider.setInit((RI4InitInterface) provider);
        }
        if (interfaceType.equals(RI4ConnectInterface.class)) {
            compoundProvider.setConnect((RI4ConnectInterface) provider);
        }
        if (interfaceType.equals(RI4ProgramInterface.class)) {
            compoundProvider.setProgram((RI4ProgramInterface) provider);
        }
        if (interfaceType.equals(RI4DebugInterface.class)) {
            compoundProvider.setDebug((RI4DebugInterface) provider);
        }
        if(interfaceType.equals(ProgrammerToGo.class)) {
            compoundProvider.setPTG((ProgrammerToGo) provider);
        }
        if(interfaceType.equals(Status.class)) {
            compoundProvider.setStatus((Status) provider);
        }
    }
    
    /**
     * Matching uses equals on the Class object, so a subinterface such as the custom-breakpoint
     * debug interface finds no list and gives null.
     */
    private LinkedList<ControllerStackProvider> getProviderList(Class interfaceType) {
        LinkedList<ControllerStackProvider> retVal = null;
        
        if (interfaceType.equals(RI4InitInterface.class)) {
           retVal = initProviders;
        }
        if (interfaceType.equals(RI4ConnectInterface.class)) {
           retVal = connectProviders;
        }
        if (interfaceType.equals(RI4ProgramInterface.class)) {
           retVal = programProviders;
        }
        if (interfaceType.equals(RI4DebugInterface.class)) {
           retVal = debugProviders;
        }
        if(interfaceType.equals(ProgrammerToGo.class)) {
            retVal = ptgProviders;
        }
        if(interfaceType.equals(Status.class)) {
            retVal = statusProviders;
        }
        return retVal;
    }
    
    /**
     * Returns the last list element, the level nearest the outside world, or null when the list is
     * empty.
     */
    private ControllerStackProvider getBottomOfStack(Class interfaceType) {
        ControllerStackProvider retVal = null;
        LinkedList<ControllerStackProvider> provider = getProviderList(interfaceType);
        if(provider.size() > 0) {
            retVal = getProviderList(interfaceType).getLast();
        }
        return retVal;
    }
}
