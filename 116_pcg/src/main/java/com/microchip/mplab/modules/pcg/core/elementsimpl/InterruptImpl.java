/*
 * Represents one interrupt whose name, flag, enable and priority bit names, priority range,
 * handler, vector and IRQ are set at construction. Usage, priority, description, API name and
 * function name can change afterwards as the interrupt is configured. A description supplied at
 * construction locks it against setDescription and resetInterrupt, and resetInterrupt returns
 * usage and priority to their starting state.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.elements.Interrupt;

public class InterruptImpl implements Interrupt {

  private String apiName;
  private String description;
  private final String enableBit;
  private final String flagBit;
  private String functionName;
  private String handlerName;
  private int irq;
  private boolean isUsed;
  private boolean lockDescription;
  private String name;
  private final String priorityBit;
  private String priorityRange;
  private String setPriority;
  private int vector;

  public InterruptImpl(String name, String flag, String enable, String priority, String priorityRange,
                       String handlerName, String description, int vector, int irq) {
    this.name = name;
    this.flagBit = flag;
    this.enableBit = enable;
    this.priorityBit = priority;
    this.priorityRange = priorityRange;
    this.vector = vector;
    this.irq = irq;
    this.handlerName = handlerName;
    this.description = description;
    //description locked if not empty
    this.lockDescription = (description != null && description.length() > 0);
    // Priority starts as the string "1", the same value setPriority falls back to and
    // resetInterrupt restores.
    this.setPriority = "1";
  }

  @Override
  public String getAPIFunctionName() {
    // Joins the two names with an underscore, e.g. apiName "TMR1" and functionName "ISR" give
    // "TMR1_ISR"; an unset part appears as the text "null", so both setters need to run first.
    return this.apiName + '_' + this.functionName;
  }

  @Override
  public void setAPIName(String apiName) {
    this.apiName = apiName;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setDescription(String description) {
    // Ignored without notice once the description is locked, so getDescription may not return the
    // value passed in.
    if (!this.lockDescription) {
      this.description = description;
    }
  }

  @Override
  public String getEnableBitName() {
    return enableBit;
  }

  @Override
  public String getFlagName() {
    return flagBit;
  }

  @Override
  public String getFunctionName() {
    return functionName;
  }

  @Override
  public void setFunctionName(String functionName) {
    this.functionName = functionName;
  }

  @Override
  public String getHandlerName() {
    return handlerName;
  }

  @Override
  public int getIrq() {
    return irq;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getPriorityBitName() {
    return priorityBit;
  }

  @Override
  public String getPriorityRange() {
    return priorityRange;
  }

  @Override
  public String getPriority() {
    return setPriority;
  }

  @Override
  public void setPriority(String pri) {
    // A null argument becomes "1" rather than clearing the priority.
    this.setPriority = (pri != null) ? pri : "1";
  }

  @Override
  public int getVector() {
    return vector;
  }

  @Override
  public boolean isIsUsed() {
    return isUsed;
  }

  @Override
  public void setIsUsed(boolean isUsed) {
    this.isUsed = isUsed;
  }

  public void resetInterrupt() {
    this.isUsed = false;
    // Clears the description unless it was locked at construction.
    if (!this.lockDescription) {
      this.description = null;
    }
    this.setPriority = "1";
  }
}
