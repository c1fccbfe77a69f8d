/*
 * Programs an AVR debugger's hardware breakpoints and retries debug start-up after a power-toggle
 * prompt. initDebug repeats the base start-up while the failure is a please-toggle-power protocol
 * error and the user confirms the dialog. ProgramDebugInfo reads all control points and clears
 * existing breakpoints. A SlotConfiguration, chosen from the target's emulation adapter type,
 * turns the enabled hardware control points inside program memory into slotted Breakpoint objects.
 * These are enabled, appended to the inherited breakpoints list and, unless their type is NONE,
 * sent to the debugger, with controller errors routed to the data interface's exception handler.
 */
package com.microchip.mplab.mdbcore.RI4Tool.atmelice;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocolException;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorDataStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.RI4Tool.AvrDialogs;
import com.microchip.mplab.mdbcore.RI4Tool.ControlPointHandler;
import com.microchip.mplab.mdbcore.RI4Tool.DebugHandlerWithBP;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DbgToolComInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class AIceDebugHandlerWithBP extends DebugHandlerWithBP {

  /**
   * Shared instances: neither configuration changes its own state during a call, so one object
   * serves every session.
   */
  public static final SlotConfiguration slotConfigDefault = new BasicSlotConfiguration();
  /**
   * Program breakpoints may use slots 1, 2 and 3, and data breakpoints slots 2 and 3, so slots 2
   * and 3 are shared between the two kinds.
   */
  public static final SlotConfiguration slotConfigATMega = new CombinedSlotConfiguration(
      Arrays.asList((byte) 1, (byte) 2, (byte) 3), Arrays.asList((byte) 2, (byte) 3));

  public AIceDebugHandlerWithBP(RI4DebugInterfaceWithBP Debugger, RI4DataInterface RData, MemoryHandler MH,
      RI4DbgToolComInterface RCom) throws RIExceptions {
    super(Debugger, RData, MH, RCom);
  }

  @Override
  public void initDebug() throws RIExceptions {
    // as long as the user confirms the power toggle prompt, retry to init debug
    while (true) {
      try {
        super.initDebug();
        return;
      } catch (RIExceptions ex) {
        Throwable cause = ex.getCause();
        // The dialog is shown only for a protocol cause flagged as please-toggle-power, because &&
        // short-circuits; an answer of 0 loops back and retries, while any other answer or any
        // other error rethrows the original exception.
        if (cause instanceof Mk3Avr8GenericProtocolException
            && ((Mk3Avr8GenericProtocolException) cause).isPleaseTogglePowerError()
            && AvrDialogs.promptToggleTargetPowerUPDIHV(Msgs) == 0) {
          // continue by retrying
        } else {
          throw ex;
        }
      }
    }
  }

  /**
   * Program the enabled hardware breakpoints into the debugger
   *
   * @throws RIExceptions
   */
  @Override
  protected void ProgramDebugInfo(ArrayList<TransferInfo> Transfers, RI4MemoryWriteInfo[] Writes) throws RIExceptions {
    Collection<ControlPoint> controlPoints = CPHndlr.GetBPsInfo(ControlPointHandler.RI4BPType.All, Long.MAX_VALUE,
        null);
    // A null result skips programming entirely, so no breakpoints are cleared or set.
    if (controlPoints != null) {

      try {
        // Clearing happens before slots are computed, so an RIExceptions from the slot
        // configuration, such as too many breakpoints, is not caught here and propagates after the
        // clear.
        clearAllBreakpoints();
        long Start = Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_PGM);
        long End = Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_PGM);

        SlotConfiguration slotConfig = determineSlotConfiguration();

        List<Breakpoint> newBreakpoints = slotConfig.slotControlPoints(controlPoints, Start, End);
        // enable all new breakpoints
        newBreakpoints.forEach(bp -> bp.setEnabled(true));
        // Every returned breakpoint is enabled and recorded, including those whose type is NONE,
        // which the loop below does not send to the debugger.
        breakpoints.addAll(newBreakpoints);

        for (Breakpoint bp : newBreakpoints) {
          if (!RI4DebugInterfaceWithBP.HardwareBreakpointType.NONE.equals(bp.getType())) {
            debuggerWithBp.setHardwareBreakpoint(bp.getType(), bp.getHandle(),
                (int) bp.getAddress());
          }
        }

      } catch (RI4ControllerException ex) {
        Data.GetRI4ExHandler().HandleControllerException(ex);
      } catch (UnsupportedOperationException ex) {
        // Unsupported operations are reported as UninmplementedOperation controller exceptions
        // carrying the original message, so both failure kinds reach the same handler.
        RI4ControllerException RI4ex = new RI4ControllerException(
            RI4EnumExceptions.UninmplementedOperation,
            ex.getMessage());
        Data.GetRI4ExHandler().HandleControllerException(RI4ex);
      }
    }
  }

  /**
   * XMEGA adapters get sequential slots, and any other adapter type gets the ATMega layout with
   * shared slots; capabilities that are not a ControlPointMediatorDataStore fall back to
   * sequential slots.
   */
  private SlotConfiguration determineSlotConfiguration() {
    EmulationCapabilities emulationCapabilities = getCPM().getEmulationCapabilities();
    if (emulationCapabilities instanceof ControlPointMediatorDataStore) {
      ControlPointMediatorDataStore cpmDataStore = (ControlPointMediatorDataStore) emulationCapabilities;
      switch (cpmDataStore.getTargetEmulationAdapterType()) {
        case AVRNATIVE_XMEGA:
          return slotConfigDefault;
        default:
          return slotConfigATMega;
      }
    }

    return slotConfigDefault;
  }

  public static abstract class SlotConfiguration {
    public abstract List<Breakpoint> slotControlPoints(Collection<ControlPoint> cps, long Start, long End)
        throws RIExceptions;

    /**
     * Keeps enabled, non-software control points that validateAddress accepts for Start and End,
     * in the collection's iteration order.
     */
    protected List<ControlPoint> narrowToApplicableControlPoints(Collection<ControlPoint> controlPoints, long Start,
        long End) {
      return controlPoints.stream()
          .filter(ControlPoint::getEnabled)
          .filter(cp -> !cp.getIsSoftwareBreakpoint())
          .filter(cp -> AIceDebugHandlerWithBP.validateAddress(cp, Start, End))
          .collect(Collectors.toList());
    }
  }

  /**
   * The first (HW-)Breakpoints automatically get slot 0,1,2,... in the order
   * they appear.
   */
  static class BasicSlotConfiguration extends SlotConfiguration {

    @Override
    public List<Breakpoint> slotControlPoints(Collection<ControlPoint> controlPoints, long Start, long End)
        throws RIExceptions {
      List<ControlPoint> applicableControlPoints = narrowToApplicableControlPoints(controlPoints, Start, End);

      List<Breakpoint> newBreakpoints = new ArrayList<>();
      // Slots follow the filtered order: three applicable points get slots 0, 1 and 2.
      byte nextSlot = 0;
      for (ControlPoint cp : applicableControlPoints) {
        newBreakpoints.add(new Breakpoint(cp, nextSlot));
        nextSlot++;
      }

      return newBreakpoints;
    }
  }

  /**
   * Assigns program and data breakpoints to separate, partly shared slot
   * lists (e.g. for ATMega devices).
   */
  static class CombinedSlotConfiguration extends SlotConfiguration {

    private final List<Byte> defaultProgramSlots;
    private final List<Byte> defaultDataSlots;

    public CombinedSlotConfiguration(List<Byte> defaultProgramSlots, List<Byte> defaultDataSlots) {
      this.defaultProgramSlots = defaultProgramSlots;
      this.defaultDataSlots = defaultDataSlots;
    }

    @Override
    public List<Breakpoint> slotControlPoints(Collection<ControlPoint> controlPoints, long Start, long End)
        throws RIExceptions {
      List<ControlPoint> applicableControlPoints = narrowToApplicableControlPoints(controlPoints, Start, End);

      // Control points whose break type is neither PROGRAM nor DATA get no slot in this
      // configuration.
      List<ControlPoint> programControlPoints = applicableControlPoints.stream()
          .filter(cp -> ControlPoint.BreakType.PROGRAM.equals(cp.getBreakType()))
          .collect(Collectors.toList());
      List<ControlPoint> dataControlPoints = applicableControlPoints.stream()
          .filter(cp -> ControlPoint.BreakType.DATA.equals(cp.getBreakType()))
          .collect(Collectors.toList());

      // Copies are taken so the removals below leave the configured default lists unchanged for
      // later calls.
      List<Byte> programSlots = new ArrayList<>(defaultProgramSlots);
      List<Byte> dataSlots = new ArrayList<>(defaultDataSlots);
      List<Byte> usedSlots = new ArrayList<>();

      List<Breakpoint> newBreakpoints = new ArrayList<>();

      // check if applicable control points fit into slots
      if (programControlPoints.size() > programSlots.size()) {
        throw new RIExceptions(
            Bundle.TooManyProgramBreakpoints(programControlPoints.size(), programSlots.size()), RIExceptions.Type.MAJOR);
      }
      if (dataControlPoints.size() > dataSlots.size()) {
        throw new RIExceptions(Bundle.TooManyDataBreakpoints(dataControlPoints.size(), dataSlots.size()),
            RIExceptions.Type.MAJOR);
      }

      for (ControlPoint cp : programControlPoints) {
        byte slot = programSlots.remove(0);
        usedSlots.add(slot);
        newBreakpoints.add(new Breakpoint(cp, slot));
      }

      // Slots taken by program breakpoints leave the shared data list; with the ATMega layout, two
      // program breakpoints take 1 and 2, leaving only data slot 3, so a second data breakpoint
      // fails below even though the count check passed.
      dataSlots.removeAll(usedSlots);
      for (ControlPoint cp : dataControlPoints) {
        if (dataSlots.isEmpty()) {
          throw new RIExceptions(Bundle.NotEnoughSlotsForDataBreakpoints(), RIExceptions.Type.MAJOR);
        }
        byte slot = dataSlots.remove(0);
        usedSlots.add(slot);
        newBreakpoints.add(new Breakpoint(cp, slot));
      }

      return newBreakpoints;
    }
  }

}
