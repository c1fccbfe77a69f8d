/*
 * Last-in-first-out stack of Flow objects backed by java.util.Stack; pop and peek throw
 * EmptyStackException when it is empty.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.Stack;

public class FlowStack {
  protected Stack<Flow> stack = new Stack<Flow>();

  public boolean empty() {
    return(stack.empty());
  }

  public Flow peek() {
    return(stack.peek());
  }

  public Flow pop() {
    return(stack.pop());
  }

  public void push( Flow flow ) {
    stack.push( flow );
  }
}
