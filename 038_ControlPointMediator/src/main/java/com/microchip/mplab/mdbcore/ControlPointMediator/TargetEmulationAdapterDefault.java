/*
 * Checks proposed control point settings against the device limits held in a
 * ControlPointMediatorDataStore, and repairs points whose current settings no longer pass. init
 * must run first, because most methods read the data store field. Each validateX method judges one
 * property value and returns a FailType. Many of them briefly apply the proposed value with a
 * NoValidate setter, ask whether the control point store still has room, and restore the old value
 * in a finally block. Each resolveX method passes a point's current value to its validateX; on
 * failure it disables the point and sends CP_CHANGED. resolveControlPoint and validateControlPoint
 * run these per-property steps in a fixed order.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.AccessType;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.BreakType;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.DMABP;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.DataBus;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.DataWidth;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.InterruptMatch;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.TBLXXBP;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.Toggle;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorException.FailType;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver.ControlPointEvent;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities.AccessTypesSupported;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities.BreakTypesSupported;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Every method is public or protected and can be overridden, so a device-specific adapter can
 * replace single checks and reuse the capacity helpers. Many branches cast the ControlPoint
 * argument to DefaultControlPoint, so any point that reaches such a branch must be of that class,
 * or a ClassCastException is thrown.
 */
public class TargetEmulationAdapterDefault implements TargetEmulationAdapter {
  
  /**
   * Null until init is called. Most methods dereference it without a check, so calling them
   * earlier throws NullPointerException. It supplies the capability flags, the numeric limits and
   * the live control point store that the resolve methods validate against.
   */
  protected ControlPointMediatorDataStore dataStore = null;

  /**
   * Only enabled points with break type DATA are examined. Program and OTHER points keep whatever
   * access type they hold, and a disabled point is never touched, because there is nothing to
   * switch off.
   */
  @Override
  public void resolveAccessType(final ControlPoint cp) {

    if (cp.getEnabled()) {
      if (cp.getBreakType() == BreakType.DATA) {
        final AccessType aType = cp.getAccessType();
        FailType f = FailType.NO_FAIL;
        // The live store from the data store is passed in, so the capacity part of
        // validateAccessType counts the point as it stands now, enabled.
        f = this.validateAccessType(cp, aType, this.dataStore.getControlPointStore());
        if (f != FailType.NO_FAIL) {
          final DefaultControlPoint dcp = (DefaultControlPoint) cp;
          // The pair setEnabled(false) then notifyObservers(CP_CHANGED) closes every resolver in
          // this class. Observers learn that the point was switched off instead of seeing a
          // failure code.
          dcp.setEnabled(false);
          dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
        }
      }
    }

  }

  /**
   * Gets its result in two stages. A switch on the requested access type compares it with the
   * device's AccessTypesSupported. If that passes and the point may need a hardware slot, the
   * requested type is applied for a moment and the store is asked for room. A failure in the first
   * stage skips the capacity stage, because conversionToHWBPPossiblyNeeded returns false for any
   * FailType other than NO_FAIL.
   */
  @Override
  public FailType validateAccessType(final ControlPoint controlPoint, final AccessType accessType,
                                     final ControlPointStore controlPointStore) {

    // Read before the switch because only the NEITHER case uses it. A point that is not a match
    // breakpoint may have no access type at all.
    boolean matchBP = controlPoint.getMatchBP();

    FailType retVal = FailType.NO_FAIL;
    // Validate the access type.
    final AccessTypesSupported ats = this.dataStore.getAccessTypesSupported();
    // The switch has no default branch, so values it does not list leave retVal as NO_FAIL. A null
    // accessType makes the switch throw NullPointerException.
    switch (accessType) {
      case EITHER :
        // EITHER is accepted only on a device reporting READ_OR_WRITE_OR_EITHER. A device that
        // supports reads and writes but not the combined form rejects it.
        if (ats != AccessTypesSupported.READ_OR_WRITE_OR_EITHER) {
          retVal = FailType.ACCESS_TYPE_NOT_SUPPORTED;
        }
        break;

      case NEITHER :
        // Example: on a device with AccessTypesSupported.NONE, NEITHER always passes. On any other
        // device, NEITHER passes when matchBP is false and fails with CP_MUST_HAVE_ACCESS_TYPE
        // when matchBP is true.
        if (ats != AccessTypesSupported.NONE && matchBP) {
          retVal = FailType.CP_MUST_HAVE_ACCESS_TYPE;
        }
        break;

      case READ :
      case WRITE :
        // READ and WRITE fail only on a device with no access-type support at all. Every other
        // capability level accepts them.
        if (ats == AccessTypesSupported.NONE) {
          retVal = FailType.ACCESS_TYPE_NOT_SUPPORTED;
        }
        break;
    }

    // Does it fit in the control point store?
    if (conversionToHWBPPossiblyNeeded(controlPoint, retVal)) {
      // Reached only when the access type itself is acceptable and the point is software, or is
      // simple on a device with simple breakpoints. Only then can the new value change which
      // hardware pool the point is counted in.
      DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final AccessType oldAccessType = dcp.getAccessType();
      try {
        // The NoValidate setter changes the field without validating again, which would otherwise
        // recurse into this method. The finally block restores the old type even if the room query
        // throws, so the caller's point is never left changed.
        dcp.setAccessTypeNoValidate(accessType);
        if (dcp.getEnabled()) {
          // A disabled point takes no slot, so its access type cannot overflow the store and the
          // room test is skipped.
          if (!this.controlPointStoreHasRoom(controlPointStore, dcp)) {
            retVal = FailType.OUT_OF_CPS;
          }
        }
      } finally {
        dcp.setAccessTypeNoValidate(oldAccessType);
      }
    }

    return retVal;
  }

  /**
   * validateAddressMask returns NO_FAIL in this class, so this resolver disables a point only when
   * an overriding validateAddressMask reports a failure.
   */
  @Override
  public void resolveAddressMask(final ControlPoint cp) {

    if (cp.getEnabled()) {
      // Like every resolver, it checks against the data store's live store rather than a sandbox
      // passed in by a caller.
      final FailType f = this.validateAddressMask(cp, cp.getAddressMask(), this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /** The address mask is not checked by the default adapter, so return NO_FAIL.
   */
  @Override
  public FailType validateAddressMask(final ControlPoint controlPoint,
                                      final long addressMask,
                                      final ControlPointStore controlPointStore) {
    return FailType.NO_FAIL;
  }

  @Override
  public void resolveBreakAddress(final ControlPoint cp) {

    // Disabled points are skipped, so an address outside memory is tolerated until the point is
    // enabled and resolved again.
    if (cp.getEnabled()) {
      FailType f = this.validateBreakAddress(cp, cp.getBreakAddress(), this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /**
   * Chooses one of three outcomes. OTHER points have no address and pass. A point whose file name,
   * line and symbol all equal the data store defaults is checked against memory segments. Any
   * point set by file, line or symbol passes. fileName and symbolName must be non-null, because
   * equalsIgnoreCase is called on them. For the segment check the increment from the data store
   * must be nonzero, or the % operation throws ArithmeticException.
   */
  @Override
  public FailType validateBreakAddress(final ControlPoint controlPoint, final long breakAddress,
                                       final ControlPointStore controlPointStore) {


    // Stays zero only on paths that never reach the alignment test.
    int addressInc = 0;
    BreakType breakType = controlPoint.getBreakType();

    // Every break type other than PROGRAM is checked against the data segments.
    FailType retVal = FailType.INVALID_ADDRESS;
    // Stays null only on paths that never iterate it. The segment branch always assigns it before
    // the loop.
    ArrayList<Pair<Long, Long>> segments = null;

    // OTHER points are event breaks with no address, so they pass whatever breakAddress holds.
    if (breakType == BreakType.OTHER) {
      retVal = FailType.NO_FAIL;
    } else if (controlPoint.getFileName().equalsIgnoreCase(this.dataStore.getDefaultFileName()) &&
               controlPoint.getFileLine() == this.dataStore.getDefaultFileLine() &&
               controlPoint.getSymbolName().equalsIgnoreCase(this.dataStore.getDefaultSymbolName())) {

      // Addresses on PIC32 parts are not checked.
      if (this.dataStore.getAssembly().GetDeviceName().startsWith("PIC32")) {
        // This early return skips both the alignment and the segment checks for every break type
        // on devices whose name has this prefix.
        return FailType.NO_FAIL;
      }

      // PROGRAM addresses are checked against code segments with the program increment. Every
      // other non-OTHER type uses the data segments and the data increment.
      if (controlPoint.getBreakType() == BreakType.PROGRAM) {
        addressInc = this.dataStore.getProgramAddressInc();
        segments = this.dataStore.getCodeSegs();
      } else {
        addressInc = this.dataStore.getDataAddressInc();
        segments = this.dataStore.getDataSegs();
      }

      // The address must be aligned and lie in one of the segments.
      if (breakAddress % addressInc == 0) {
        for (Pair<Long, Long> p : segments) {
          // Both ends are inclusive: p.first is the lowest address accepted and p.second the
          // highest. An empty segment list leaves INVALID_ADDRESS, and the first matching segment
          // ends the search.
          if (breakAddress >= p.first && breakAddress <= p.second) {
            retVal = FailType.NO_FAIL;
            break;
          }
        }
      }

    } else {
      // Control points set by file, line or symbol are not checked here.
      retVal = FailType.NO_FAIL;
    }

    return retVal;
  }

  @Override
  public void resolveBreakType(final ControlPoint cp) {

    // Runs validateBreakType on the point's current type, so a device whose capabilities changed
    // after the point was made can turn off a DATA or OTHER point here.
    if (cp.getEnabled()) {
      final FailType ret = this.validateBreakType(cp, cp.getBreakType(), this.dataStore.getControlPointStore());
      if (ret != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /**
   * Checks that the device can break on the requested kind. PROGRAM always passes the first two
   * tests. DATA needs PROGRAM_AND_DATA support, and OTHER needs at least one break-on event the
   * device supports. It then measures capacity with the new type in place, because the type
   * decides which pool controlPointStoreHasRoom counts against.
   */
  @Override
  public FailType validateBreakType(final ControlPoint controlPoint, final BreakType breakType,
                                    final ControlPointStore controlPointStore) {

    FailType retVal = FailType.NO_FAIL;
    // Check if data breakpoints cannot be set.
    if (breakType == BreakType.DATA) {
      // Any level below PROGRAM_AND_DATA, program-only for example, rejects a DATA point.
      if (this.dataStore.getBreakTypesSupported() != BreakTypesSupported.PROGRAM_AND_DATA) {
        retVal = FailType.DATA_BPS_NOT_SUPPORTED;
      }
    }

    // Check if "other" breaks are allowed.
    if (breakType == BreakType.OTHER) {
      // The four event flags are ORed by requiring them all false before failing. Example: a
      // device that supports only break on sleep still accepts an OTHER point.
      if (!this.dataStore.getBreakOnClockswitchSupported() &&
          !this.dataStore.getBreakOnSleepSupported() &&
          !this.dataStore.getBreakOnStackSupported() &&
          !this.dataStore.getBreakOnWatchdogSupported()) {
        retVal = FailType.OTHER_BREAK_TYPES_NOT_ALLOWED;
      }
    }

    // Does it fit in the control point store?
    if (this.conversionToHWBPPossiblyNeeded(controlPoint, retVal)) {
      final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final BreakType oldBreakType = dcp.getBreakType();
      try {
        // The type is swapped for the capacity check only. validateConversionToHWBP reads it
        // through controlPointStoreHasRoom, and the finally block puts the old type back.
        dcp.setBreakTypeNoValidate(breakType);
        // Assigning here cannot hide an earlier failure, because this branch runs only when retVal
        // was NO_FAIL.
        retVal = this.validateConversionToHWBP(dcp, controlPointStore);
      } finally {
        dcp.setBreakTypeNoValidate(oldBreakType);
      }
    }

    return retVal;
  }

  /**
   * Shared capacity step for validators that have just applied a proposed value. A disabled point,
   * or one validateMustBeHWBP says can stay software, passes at once. Otherwise the point must fit
   * in its hardware pool, or the result is OUT_OF_CPS. Because the point is enabled here,
   * controlPointStoreHasRoom uses its count-less-or-equal test.
   */
  protected FailType validateConversionToHWBP(final DefaultControlPoint dcp,
                                              final ControlPointStore cps) {

    FailType retVal = FailType.NO_FAIL;
    if (dcp.getEnabled()) {
      if (this.validateMustBeHWBP(dcp, cps)) {
        if (!this.controlPointStoreHasRoom(cps, dcp)) {
          retVal = FailType.OUT_OF_CPS;
        }
      }
    }
    return retVal;
  }

  /** Returns whether a control point conversion into hardware breakpoint may be NEEDED.
   * This is a little different from whether a conversion is POSSIBLE.
   * 
   * If a CP will require it, the object must be a DefaultControlPoint.
   * 
   * @return true if a hardware breakpoint may be NEEDED
   */
  protected boolean conversionToHWBPPossiblyNeeded(final ControlPoint cp, final FailType ft) {
    // && binds tighter than ||, so the test reads: no earlier failure, and (software point, or
    // simple point on a device with at least one simple slot). Example: an enabled hardware
    // non-simple point gives false and the validators skip the capacity check. A software point
    // with NO_FAIL gives true.
    return ft == FailType.NO_FAIL && (cp.getIsSoftwareBreakpoint() ||
                                      this.dataStore.getMaxSimpleBPs() > 0 && cp.isSimple());
  }

  /**
   * Resolvers run in a fixed order, and each starts by checking getEnabled. Once one resolver
   * disables the point, every later one returns without validating, so the first failing property
   * decides the outcome. The reset, wakeup, invisible and software-breakpoint opcode and status
   * resolvers are not called from here.
   */
  @Override
  public void resolveControlPoint(final ControlPoint controlPoint) {

    // Access type runs first. It acts only on DATA points, using the break type as stored before
    // resolveBreakType later checks that type.
    this.resolveAccessType(controlPoint);
    this.resolveAddressMask(controlPoint);
    this.resolveBreakAddress(controlPoint);
    this.resolveBreakOnClockswitch(controlPoint);
    this.resolveBreakOnSleep(controlPoint);
    this.resolveBreakOnStack(controlPoint);
    this.resolveBreakOnWatchdog(controlPoint);
    // Break type is resolved after the four break-on event resolvers, so an OTHER point with an
    // unsupported event flag is already disabled when this runs.
    this.resolveBreakType(controlPoint);
    this.resolveDataBus(controlPoint);
    this.resolveDataWidth(controlPoint);
    this.resolveDelayCount(controlPoint);
    this.resolveDMABP(controlPoint);
    // resolveEnabled calls validateControlPoint, which checks every property again at once.
    // Running it after the single-property resolvers means it sees only points that passed all of
    // them.
    this.resolveEnabled(controlPoint);
    this.resolveFileNameAndLine(controlPoint);
    this.resolveHaltOnCondition(controlPoint);
    this.resolveDataCapture(controlPoint);
    this.resolveInSequence(controlPoint);
    // The software-breakpoint resolver may report SIMPLE_BP_SHOULD_BE_SW_BP for a hardware point
    // that could be software. It disables such a point rather than converting it.
    this.resolveIsSoftwareBreakpoint(controlPoint);
    this.resolveStopwatchToggle(controlPoint);
    this.resolveTraceToggle(controlPoint);
    this.resolveInAnd(controlPoint);
    this.resolveMatch(controlPoint);
    this.resolveMatchBP(controlPoint);
    this.resolvePassCount(controlPoint);
    this.resolveSequencePosition(controlPoint);
    this.resolveSymbolName(controlPoint);
    this.resolveTBLXXBP(controlPoint);

  }

  /**
   * Calls the validators one after another on the point's own current values and returns the first
   * failure. The order of the calls therefore decides which FailType a point with several problems
   * reports. Reaching the end means every check returned NO_FAIL or the tolerated
   * INVALID_FILE_AND_LINE. The same store is handed to every validator, so each capacity check
   * counts the same set of points.
   */
  @Override
  public FailType validateControlPoint(final ControlPoint ncp, final ControlPointStore cpStore) {

    FailType retVal = FailType.NO_FAIL;

    // Access type is checked for every break type here, unlike resolveAccessType, which looks only
    // at DATA points.
    retVal = this.validateAccessType(ncp, ncp.getAccessType(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateAddressMask(ncp, ncp.getAddressMask(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    // An address outside memory stops the chain before any event, type or capacity rule is
    // checked.
    retVal = this.validateBreakAddress(ncp, ncp.getBreakAddress(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateBreakOnClockswitch(ncp, ncp.getBreakOnClockswitch(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateBreakOnSleep(ncp, ncp.getBreakOnSleep(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateBreakOnClockswitch(ncp, ncp.getBreakOnClockswitch(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateBreakOnStack(ncp, ncp.getBreakOnStack(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateBreakOnWatchdog(ncp, ncp.getBreakOnWatchdog(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    // Break type comes after the break-on event checks. An OTHER point with an event flag that is
    // set but not supported therefore fails with the event's own FailType rather than
    // OTHER_BREAK_TYPES_NOT_ALLOWED.
    retVal = this.validateBreakType(ncp, ncp.getBreakType(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateDMABP(ncp, ncp.getDMABP(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateDataBus(ncp, ncp.getDataBus(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateDataCapture(ncp, ncp.getDataCapture(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateDataWidth(ncp, ncp.getDataWidth(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateDelayCount(ncp, ncp.getDelayCount(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateFileNameAndLine(ncp, ncp.getFileName(), ncp.getFileLine(), cpStore);
    // INVALID_FILE_AND_LINE does not stop validation. retVal is simply overwritten by the next
    // validator, so such a point can still be reported as valid overall.
    if (retVal != FailType.NO_FAIL &&
        retVal != FailType.INVALID_FILE_AND_LINE) {
      return retVal;
    }

    // Halt-on-condition adds a capacity check whenever the flag is set, even for a point that
    // conversionToHWBPPossiblyNeeded would skip.
    retVal = this.validateHaltOnCondition(ncp, ncp.getHaltOnCondition(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateInAnd(ncp, ncp.getInAnd(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateInSequence(ncp, ncp.getInSequence(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    // A point that could be software but is marked hardware while software breakpoints are enabled
    // fails here with SIMPLE_BP_SHOULD_BE_SW_BP, unless the tool is running on a device with
    // runtime breakpoints.
    retVal = this.validateIsSoftwareBreakpoint(ncp, ncp.getIsSoftwareBreakpoint(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateMatch(ncp, ncp.getMatch(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateMatchBP(ncp, ncp.getMatchBP(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validatePassCount(ncp, ncp.getPassCount(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateSequencePosition(ncp, ncp.getSequencePosition(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateStopwatchToggle(ncp, ncp.getStopwatchToggle(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    // This validate function does not verify the symbol.
    retVal = this.validateSymbolName(ncp, ncp.getSymbolName(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateTBLXXBP(ncp, ncp.getTblXXBP(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    retVal = this.validateTraceToggle(ncp, ncp.getTraceToggle(), cpStore);
    if (retVal != FailType.NO_FAIL) {
      return retVal;
    }

    // Only reached when the last validator returned NO_FAIL, so this is always NO_FAIL.
    return retVal;
  }

  /**
   * validateDataBus returns NO_FAIL in this class, so the point is disabled only when an
   * overriding validator reports a failure.
   */
  @Override
  public void resolveDataBus(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final DataBus dbus = cp.getDataBus();
      FailType f = FailType.NO_FAIL;
      f = this.validateDataBus(cp, dbus, this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /** The data bus is not checked by the default adapter, so return NO_FAIL.
   */
  @Override
  public FailType validateDataBus(final ControlPoint controlPoint, final DataBus dataBus,
                                  final ControlPointStore controlPointStore) {

    return FailType.NO_FAIL;

  }

  /**
   * Follows the same pattern as resolveDataBus. Any failure comes only from an overriding
   * validateDataWidth.
   */
  @Override
  public void resolveDataWidth(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final DataWidth dw = cp.getDataWidth();
      FailType f = FailType.NO_FAIL;
      f = this.validateDataWidth(cp, dw, this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /** The data width is not checked by the default adapter, so return NO_FAIL.
   */
  @Override
  public FailType validateDataWidth(final ControlPoint controlPoint, final DataWidth dataWidth,
                                    final ControlPointStore controlPointStore) {

    return FailType.NO_FAIL;

  }

  /**
   * Disables the point when its current delay count exceeds the device maximum, or when the count
   * would push an enabled software point into a full hardware pool.
   */
  @Override
  public void resolveDelayCount(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final int dc = cp.getDelayCount();
      final FailType f = this.validateDelayCount(cp, dc, this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /**
   * Only an upper bound is enforced. Example: with a maximum of 255, a delay count of 255 passes
   * and 256 gives DELAY_COUNT_TOO_LARGE. Unlike the other capacity checks, this one is gated only
   * on the point being software, not on conversionToHWBPPossiblyNeeded. It calls
   * validateMustBeHWBP directly instead of validateConversionToHWBP.
   */
  @Override
  public FailType validateDelayCount(final ControlPoint controlPoint, final int delayCount,
                                     final ControlPointStore controlPointStore) {

    FailType retVal = FailType.NO_FAIL;

    if (delayCount > this.dataStore.getMaxDelayCount()) {
      retVal = FailType.DELAY_COUNT_TOO_LARGE;
    }

    // Does it fit in the control point store?
    if (retVal == FailType.NO_FAIL) {
      // Hardware points are not re-counted. A different delay count on a point that already holds
      // a hardware slot does not change the pool it uses.
      if (controlPoint.getIsSoftwareBreakpoint()) {
        final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
        final int oldDelayCount = dcp.getDelayCount();
        try {
          // The delay count is applied so that validateMustBeHWBP and the room query see it, and
          // the finally block restores the old value even on an exception.
          dcp.setDelayCountNoValidate(delayCount);
          if (dcp.getEnabled()) {
            if (this.validateMustBeHWBP(controlPoint, controlPointStore)) {
              if (!this.controlPointStoreHasRoom(controlPointStore, dcp)) {
                retVal = FailType.OUT_OF_CPS;
              }
            }
          }
        } finally {
          dcp.setDelayCountNoValidate(oldDelayCount);
        }
      }
    }

    return retVal;
  }

  /**
   * validateDMABP returns NO_FAIL in this class, so the point is disabled only by an overriding
   * validator.
   */
  @Override
  public void resolveDMABP(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final DMABP dmaBP = cp.getDMABP();
      final FailType f = this.validateDMABP(cp, dmaBP, this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /** DMABP is not checked by the default adapter, so return NO_FAIL.
   */
  @Override
  public FailType validateDMABP(final ControlPoint controlPoint, final DMABP dmaBP,
                                final ControlPointStore controlPointStore) {
    return FailType.NO_FAIL;
  }

  @Override
  public void resolveEnabled(final ControlPoint controlPoint) {

    // Only enabled control points are checked; an invalid one is disabled.
    if (controlPoint.getEnabled()) {
      // Passes true because the point is known to be enabled here. validateEnabled then checks the
      // whole point, including capacity.
      final FailType f = this.validateEnabled(controlPoint, controlPoint.getEnabled(), this.dataStore.getControlPointStore());

      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }

    }

  }

  /**
   * Returns NO_FAIL for enabled == false without any checks, because disabling never needs room.
   * For true, the point is marked enabled while validateControlPoint runs, so every capacity check
   * inside counts it as taking a slot. After that, a further room test applies to a point that is
   * being switched on.
   */
  @Override
  public FailType validateEnabled(final ControlPoint controlPoint, final boolean enabled,
                                  final ControlPointStore controlPointStore) {

    FailType retVal = FailType.NO_FAIL;
    if (enabled) {
      // Temporarily enable the control point to validate it.
      final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final boolean oldEnabled = dcp.getEnabled();
      try {
        // The NoValidate setter keeps this temporary change from re-entering the validation chain.
        dcp.setEnabledNoValidate(true);
        retVal = this.validateControlPoint(controlPoint, controlPointStore);
        // The enabled state is restored before the room test, because controlPointStoreHasRoom
        // picks its comparison from getEnabled. A point that was disabled gets the strict
        // count-less-than-max test, which asks for a free slot.
        dcp.setEnabledNoValidate(oldEnabled);
        // Check if there is space in the control point store.
        if (retVal == FailType.NO_FAIL) {
          // Example: 4 slots, 4 other enabled points, and this point disabled: 4 < 4 is false, so
          // the result is OUT_OF_CPS. If the point was already enabled, a room shortfall is not
          // reported here.
          if (!this.controlPointStoreHasRoom(controlPointStore, controlPoint)) {
            if (enabled && !controlPoint.getEnabled()) {
              retVal = FailType.OUT_OF_CPS;
            }
          }
        }
      } finally {
        // Runs again in finally so that an exception from a validator cannot leave the point
        // marked enabled.
        dcp.setEnabledNoValidate(oldEnabled);
      }

    }
    return retVal;
  }

  /**
   * Chooses a count and a limit for the point's pool, then compares them. OTHER points always fit,
   * because they use no breakpoint slot. With separate instruction and data limits, PROGRAM and
   * DATA points count against their own pools. With combined limits and simple-breakpoint support,
   * simple program points share the simple plus advanced total, and others use the advanced pool.
   * Without that support, program and data points share the instruction limit.
   */
  @Override
  public boolean controlPointStoreHasRoom(final ControlPointStore controlPointStore, final ControlPoint controlPoint) {

    final BreakType breakType = controlPoint.getBreakType();
    boolean retVal = true;
    if (breakType != BreakType.OTHER) {
      // Both counts come from the store's query helpers and are computed for every non-OTHER
      // point, even when the branch taken uses neither.
      final int numProgBPs = controlPointStore.query(new EnabledNonSWProgBPs()).size();
      final int numDataBPs = controlPointStore.query(new EnabledDataBPs()).size();
      final int maxProgBPs = this.dataStore.getMaxInstructionBPs();
      final int maxDataBPs = this.dataStore.getMaxDataBPs();

      final boolean progAndDataSeparate = this.dataStore.getInstructionAndDataBPsSeparate();

      // "Simple" breakpoints are hardware PC breakpoints;
      // everything else counts as an "advanced" breakpoint.
      final int maxAdvancedBPs = this.dataStore.getMaxAdvancedBPs();
      final int maxSimpleBPs = this.dataStore.getMaxSimpleBPs();

      int numBPs = 0;
      int maxBPs = 0;

      // If the break type is neither PROGRAM nor DATA here, numBPs and maxBPs both stay 0. An
      // enabled point then passes, since 0 <= 0, and a disabled one fails, since 0 < 0 is false.
      if (progAndDataSeparate) {
        if (breakType == BreakType.PROGRAM) {
          numBPs = numProgBPs;
          maxBPs = maxProgBPs;
        } else if (breakType == BreakType.DATA) {
          numBPs = numDataBPs;
          maxBPs = maxDataBPs;
        }
      } else {
        // do we have simple breakpoints?
        if (this.dataStore.getSimpleBreakpointsSupported()) {
          // if this is a program break...
          if (breakType == BreakType.PROGRAM) {
            // A simple program point may use either kind of slot, so it is measured against the
            // sum of both limits, with the count from the matching query.
            if (controlPoint.isSimple()) {
              maxBPs = maxSimpleBPs + maxAdvancedBPs;
              final int numSimpleBPs = controlPointStore.query(new EnabledAdvancedAndSimpleBPs()).size();
              numBPs = numSimpleBPs;
            } else {
              // A non-simple program point may use only advanced slots. Example: 2 advanced slots
              // with 2 enabled advanced points: an enabled candidate passes, since 2 <= 2, and a
              // disabled one fails.
              maxBPs = this.dataStore.getMaxAdvancedBPs();
              numBPs = controlPointStore.query(new EnabledAdvancedBPs()).size();
            }
          } else if (breakType == BreakType.DATA) {
            // If this is a "data" breakpoint, it is always an advanced breakpoint.
            numBPs = numDataBPs;
            // Data points use the data count and data limit, even though the instruction and data
            // pools are not configured as separate.
            maxBPs = maxDataBPs;
          }
        } else {
          // No simple breakpoints and no distinction between
          // instruction and data breaks, so use the totals.
          numBPs = numProgBPs + numDataBPs;

          // The max program BPs is the combined maximum here.
          maxBPs = maxProgBPs;
        }
      }
      // A disabled candidate is not yet in the count, so it needs a free slot: count < max. An
      // enabled candidate is compared with count <= max. Example: max 3 and count 3 gives false
      // for a disabled point and true for an enabled one.
      if (controlPoint.getEnabled() == false) {
        retVal = numBPs < maxBPs;
      } else {
        retVal = numBPs <= maxBPs;
      }
    }
    return retVal;
  }

  /**
   * Reports a pool as overflowed when it is full, not only when it is over its limit, because each
   * test is >=. Example: 4 instruction slots and 4 enabled non-software program points gives true.
   * Simple and advanced pools are not consulted here, only the instruction and data limits.
   */
  @Override
  public boolean controlPointStoreOverflowed(final ControlPointStore controlPointStore) {
    boolean retVal = false;
    final int numProgBPs = controlPointStore.query(new EnabledNonSWProgBPs()).size();
    final int numDataBPs = controlPointStore.query(new EnabledDataBPs()).size();
    final int maxProgBPs = this.dataStore.getMaxInstructionBPs();
    final int maxDataBPs = this.dataStore.getMaxDataBPs();

    final boolean progAndDataSeparate = this.dataStore.getInstructionAndDataBPsSeparate();
    if (progAndDataSeparate) {
      // With separate pools, the data pool is examined only when the program pool is not full, and
      // either one being full returns true.
      retVal = numProgBPs >= maxProgBPs;
      if (!retVal) {
        retVal = numDataBPs >= maxDataBPs;
      }
    } else {
      // Not separate, so sum counts and use max program BPs
      // as the combined max for data and instruction BPs.
      retVal = numProgBPs + numDataBPs >= maxProgBPs;
    }
    return retVal;
  }

  @Override
  public void resolveFileNameAndLine(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final ControlPointMediatorException.FailType errRet = this.validateFileNameAndLine(cp, cp.getFileName(),
                                                                                         cp.getFileLine(),
                                                                                         this.dataStore.getControlPointStore());

      // INVALID_FILE_AND_LINE leaves the point enabled, matching its tolerance in
      // validateControlPoint. In this class validateFileNameAndLine returns NO_FAIL, so only an
      // overriding validator can disable the point here.
      if (errRet != ControlPointMediatorException.FailType.NO_FAIL &&
          errRet != ControlPointMediatorException.FailType.INVALID_FILE_AND_LINE) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }
  }

  /** File name and line are not checked at this level, so return NO_FAIL.
   */
  @Override
  public FailType validateFileNameAndLine(final ControlPoint controlPoint,
                                          final String fileName,
                                          final int fileLine,
                                          final ControlPointStore controlPointStore) {
    return FailType.NO_FAIL;
  }

  @Override
  public void resolveHaltOnCondition(final ControlPoint cp) {

    if (cp.getEnabled()) {
      // Disables the point when setting halt-on-condition would push an enabled point past its
      // pool limit.
      if (this.validateHaltOnCondition(cp, cp.getHaltOnCondition(), this.dataStore.getControlPointStore()) != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }

    }

  }

  /**
   * Clearing the flag always passes. Setting it triggers a room check for enabled points, without
   * the software-or-simple gate that most other validators use. A disabled point passes, because
   * it takes no slot.
   */
  @Override
  public FailType validateHaltOnCondition(final ControlPoint controlPoint,
                                          final boolean haltOnCondition,
                                          final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;
    if (haltOnCondition) {
      // Does it fit in the control point store?
      final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final boolean oldHOC = dcp.getHaltOnCondition();
      try {
        // The flag is applied before the room query, so that anything in the store that looks at
        // this point sees the new value. The finally block restores it.
        dcp.setHaltOnConditionNoValidate(haltOnCondition);
        // Check if there is space in the control point store.
        if (dcp.getEnabled()) {
          if (!this.controlPointStoreHasRoom(controlPointStore, dcp)) {
            retVal = FailType.OUT_OF_CPS;
          }
        }
      } finally {
        dcp.setHaltOnConditionNoValidate(oldHOC);
      }
    }
    return retVal;
  }

  @Override
  public void resolveDataCapture(final ControlPoint cp) {

    // A point with data capture set is disabled here when the device lacks data capture, or when
    // the point is not a DATA breakpoint.
    if (cp.getEnabled()) {
      final boolean dc = cp.getDataCapture();
      final FailType f = this.validateDataCapture(cp, dc, this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /**
   * Device support is checked before the break type. A PROGRAM point with data capture on an
   * unsupporting device therefore reports DATA_CAPTURE_NOT_SUPPORTED, not DATA_BP_REQUIRED. A
   * false flag always passes.
   */
  @Override
  public FailType validateDataCapture(final ControlPoint controlPoint, final boolean dataCapture,
                                      final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;
    if (dataCapture) {
      if (!this.dataStore.getDataCaptureSupported()) {
        retVal = FailType.DATA_CAPTURE_NOT_SUPPORTED;
      } else {
        final BreakType bt = controlPoint.getBreakType();
        if (bt != BreakType.DATA) {
          retVal = FailType.DATA_BP_REQUIRED;
        }
      }
    }
    return retVal;
  }

  @Override
  public void resolveInSequence(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final int seq = cp.getInSequence();
      final FailType fail = this.validateInSequence(cp, seq, this.dataStore.getControlPointStore());
      // SEQUENCE_FULL leaves every point enabled. Any other failure disables the whole sequence,
      // because a sequence cannot fire with one member missing. The query uses the seq value read
      // from the point. When that value is Integer.MAX_VALUE, which the validators treat as no
      // sequence, it matches every point holding that value.
      if (fail != FailType.NO_FAIL && fail != FailType.SEQUENCE_FULL) {
        // Disable every control point in this sequence.
        final Collection<ControlPoint> c = this.dataStore.getControlPointStore().query(new QueryInSeq(seq));

        // Iterates the query result, so points from the data store's store are disabled even when
        // the failure was found through another path. Each one gets its own CP_CHANGED.
        for (final ControlPoint inSeq : c) {
          final DefaultControlPoint dcp = (DefaultControlPoint) inSeq;
          dcp.setEnabled(false);
          dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
        }

      }
    }

  }

  /**
   * The invisible flag is never checked or repaired by this adapter.
   */
  @Override
  public void resolveInvisible(final ControlPoint cp) {
  }

  @Override
  public FailType validateInvisible(final ControlPoint controlPoint, final boolean invisible,
                                    final ControlPointStore controlPointStore) {
    return FailType.NO_FAIL;
  }

  /**
   * Integer.MAX_VALUE means the point is in no sequence, and it skips every sequence rule. A null
   * store gives NO_SANDBOX. A later branch may replace CP_MUST_BE_IN_STORE: a stopwatch toggle, an
   * out-of-range ID, or a full sequence each overwrite it. After the sequence checks, a point that
   * may need a hardware slot is measured with the new sequence number applied.
   */
  @Override
  public FailType validateInSequence(final ControlPoint controlPoint, final int inSequence,
                                     final ControlPointStore controlPointStore) {

    FailType retVal = FailType.NO_FAIL;

    if (controlPointStore == null) {
      retVal = FailType.NO_SANDBOX;
    } else {

      // It has to be in the store.
      if (inSequence != Integer.MAX_VALUE) {
        // The lookup is by UUID, while the member count below compares entries by object identity.
        final ControlPoint thisCP = controlPointStore.getControlPoint(controlPoint.getUUID());
        if (thisCP == null) {
          retVal = FailType.CP_MUST_BE_IN_STORE;
        }

        // A stopwatch control point cannot be in a sequence.
        if (controlPoint.getStopwatchToggle() != ControlPoint.Toggle.NEITHER) {
          // The stopwatch check runs before the sequence ID check. A stopwatch point with an
          // invalid ID reports the stopwatch failure.
          retVal = FailType.STOPWATCH_CP_CANNOT_BE_SEQUENCE_OR_AND;
        }

        // Verify that the specified sequence number is allowable for the device.
        else if (inSequence < this.dataStore.getMaxSequences()) {
          // And that there aren't already too many in that sequence.
          final int maxNumberCPs = controlPointStore.getNumberControlPoints();
          final int maxBPsInSequence = this.dataStore.getMaxBPsInSequence();
          int numberLinked = 0;

          // Walks the store by index, from 0 to getNumberControlPoints() minus 1. The int overload
          // of getControlPoint is used here, not the UUID one.
          for (int i = 0; i < maxNumberCPs; i++) {
            final ControlPoint listEntryCP = controlPointStore.getControlPoint(i);
            // The point's own entry is skipped by identity, so validating a point already in its
            // sequence does not count it against the limit.
            if (listEntryCP == controlPoint) {
              continue;
            }

            // Only count control points in this sequence.
            if (listEntryCP.getInSequence() != inSequence) {
              continue;
            }

            // Pre-increment: the limit is reached when the number of other members equals
            // maxBPsInSequence. Example: with a limit of 4, three other members give 3 and pass,
            // while four others reach 4 and give SEQUENCE_FULL. The loop then stops.
            if (++numberLinked >= maxBPsInSequence) {
              retVal = FailType.SEQUENCE_FULL;
              break;
            }
          }
        } else {
          retVal = FailType.INVALID_SEQUENCE_ID;
        }
      }
    }
    // Does it fit in the control point store?
    if (this.conversionToHWBPPossiblyNeeded(controlPoint, retVal)) {
      final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final int oldInSequence = dcp.getInSequence();
      try {
        dcp.setInSequenceNoValidate(inSequence);
        retVal = this.validateConversionToHWBP(dcp, controlPointStore);
      } finally {
        dcp.setInSequenceNoValidate(oldInSequence);
      }
    }

    return retVal;
  }

  @Override
  public void resolveIsSoftwareBreakpoint(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final boolean swb = cp.getIsSoftwareBreakpoint();
      // Asks whether the current software or hardware choice is allowed. A hardware point that
      // should have been software is disabled rather than converted.
      final FailType f = this.validateIsSoftwareBreakpoint(cp, swb, this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /**
   * For a software request, the device must support software breakpoints, the store must have them
   * enabled, and the point must not be forced into hardware. For a hardware request, a point that
   * could be software is refused while software breakpoints are enabled, unless the tool is
   * running on a device with runtime breakpoints. A software point moving to hardware must then
   * find a free hardware slot.
   */
  @Override
  public FailType validateIsSoftwareBreakpoint(final ControlPoint controlPoint, final boolean isSoftwareBreakpoint,
                                               final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;

    if (isSoftwareBreakpoint) {
      // Is the user trying to make it a software breakpoint when software breakpoints are never allowed on this processor?
      if (!this.dataStore.getSoftwareBreakpointsSupported()) {
        retVal = FailType.SOFTWARE_BPS_NOT_ALLOWED;
      } else {
        // If it is a software breakpoint but software breakpoints are
        // not enabled, then something is wrong.
        if (!controlPointStore.getSoftwareBreakpointsEnabled()) {
          retVal = FailType.SOFTWARE_BPS_NOT_ENABLED;
        } else {
          // If this breakpoint must be a hardware breakpoint, generate an error.
          if (this.validateMustBeHWBP(controlPoint, controlPointStore)) {
            retVal = FailType.COMPLEX_BP_CANT_BE_SW_BP;
          }
        }
      }
    } else {
      // Arriving here, the user wants the control point to be a hardware breakpoint.

      // This breakpoint might not really have to be a Hardware breakpoint:
      final boolean canBeSoftware = !this.validateMustBeHWBP(controlPoint, controlPointStore);
      final boolean swBpsEnabled = controlPointStore.getSoftwareBreakpointsEnabled();
      final boolean runtimeBpsSupported = this.dataStore.getRuntimeBreakpointsSupported();
      // Any tool state other than RUNNING counts as not running.
      final boolean notRunning = this.dataStore.getToolState() != ControlPointMediator.ToolState.RUNNING;

      if (canBeSoftware && swBpsEnabled) {
        // Example: the point can be software and software breakpoints are enabled. If the device
        // lacks runtime breakpoints, the result is SIMPLE_BP_SHOULD_BE_SW_BP whatever the tool
        // state. If the device has them, the hardware choice is accepted only while the tool state
        // is RUNNING.
        if (!runtimeBpsSupported || notRunning) {
          retVal = FailType.SIMPLE_BP_SHOULD_BE_SW_BP;
        }
      }
      // Moving from software to hardware: the control point is marked disabled so that
      // controlPointStoreHasRoom uses the strict test and asks for a free slot. It is set back to
      // its previous enabled state afterwards.
      if (controlPoint.getIsSoftwareBreakpoint()) {
        // Going from software to hardware: does the target have space?
        if (retVal == FailType.NO_FAIL) {
          final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
          final boolean oldEnabled = dcp.getEnabled();
          try {
            // Marking the point disabled makes controlPointStoreHasRoom demand count < max. A
            // software point is not counted in the hardware pools, so it needs a free slot.
            dcp.setEnabledNoValidate(false);
            if (!this.controlPointStoreHasRoom(controlPointStore, controlPoint)) {
              retVal = FailType.OUT_OF_CPS;
            }
          } finally {
            dcp.setEnabledNoValidate(oldEnabled);
          }
        }
      }
    }
    return retVal;
  }

  /**
   * Precedence reads: (software supported on the device and enabled in the store and the point
   * cannot be software) or (simple breakpoints supported and the point is not simple). Example: on
   * a device with simple support, any non-simple point gives true whatever the software settings.
   * A simple point that can be software gives false.
   */
  @Override
  public boolean validateMustBeHWBP(final ControlPoint cp, final ControlPointStore cps) {

    final boolean swaBps = this.dataStore.getSoftwareBreakpointsSupported();
    final boolean swcBps = cps.getSoftwareBreakpointsEnabled();
    final boolean cpCan = cp.canBeSoftware();
    final boolean simpSupported = this.dataStore.getSimpleBreakpointsSupported();
    final boolean cpSimp = cp.isSimple();

    return swaBps && swcBps && !cpCan || simpSupported && !cpSimp;

  }

  @Override
  public void resolveStopwatchToggle(final ControlPoint cp) {

    // Disables a point whose stopwatch toggle the device cannot handle, or that clashes with
    // another point's toggle, or that no longer fits.
    if (cp.getEnabled()) {
      final Toggle tog = cp.getStopwatchToggle();
      FailType f = FailType.NO_FAIL;
      f = this.validateStopwatchToggle(cp, tog, this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /**
   * With a non-null store and a toggle other than NEITHER, conditions are tried in order: device
   * stopwatch support, control-point-controlled stopwatch, not being in a sequence or AND,
   * instruction-only, simple-only, and uniqueness of the toggle. Only the first failing condition
   * is reported. NEITHER skips them all and goes straight to the capacity step.
   */
  @Override
  public FailType validateStopwatchToggle(final ControlPoint controlPoint, final Toggle stopwatchToggle,
                                          final ControlPointStore controlPointStore) {

    final ControlPointMediator mediator = this.dataStore.getControlPointMediator();
    mediator.getSandbox();

    FailType retVal = FailType.NO_FAIL;

    if (controlPointStore == null) {
      retVal = FailType.NO_SANDBOX;
    } else {

      if (stopwatchToggle != Toggle.NEITHER) {
        // Can we do stopwatches at all?
        if (!this.dataStore.getStopwatchSupported()) {
          retVal = FailType.STOPWATCH_NOT_SUPPORTED;
        }
        // Can CPs control it?
        else if (!this.dataStore.getStopwatchCPControlledSupported()) {
          retVal = FailType.CP_CONTROLLED_STOPWATCH_NOT_SUPPORTED;
        }

        // A stopwatch control point cannot be in a sequence or an AND.
        else if (controlPoint.getInSequence() != Integer.MAX_VALUE || controlPoint.getInAnd() != Integer.MAX_VALUE) {
          retVal = FailType.STOPWATCH_CP_CANNOT_BE_SEQUENCE_OR_AND;
        } else if (this.dataStore.getStopwatchCPsMustBeInstruction() &&
                   controlPoint.getBreakType() != ControlPoint.BreakType.PROGRAM) {
          retVal = FailType.STOPWATCH_CP_MUST_BE_INSTRUCTION;
        } else if (this.dataStore.getStopwatchCPsMustBeSimple() && !controlPoint.isSimple()) {
          retVal = FailType.STOPWATCH_CP_MUST_BE_SIMPLE;
        } else {

          // Only one control point may use a given stopwatch toggle.
          final int maxNumberCPs = controlPointStore.getNumberControlPoints();
          this.dataStore.getMaxBPsInSequence();

          // Every other point in the store counts, enabled or not. Example: a disabled point
          // already holding the same toggle still makes this one fail with
          // STOPWATCH_TOGGLE_EXISTS.
          for (int i = 0; i < maxNumberCPs; i++) {
            final ControlPoint listEntryCP = controlPointStore.getControlPoint(i);
            if (listEntryCP == controlPoint) {
              continue;
            }

            if (listEntryCP.getStopwatchToggle() != stopwatchToggle) {
              continue;
            }

            retVal = FailType.STOPWATCH_TOGGLE_EXISTS;

          }

        }
      }
    }

    // Does it fit in the control point store?
    if (this.conversionToHWBPPossiblyNeeded(controlPoint, retVal)) {
      // Reached only when the toggle checks passed. The new toggle is applied, the point is
      // measured against its pool, and the old toggle is restored in finally.
      final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final Toggle oldStopwatchToggle = dcp.getStopwatchToggle();
      try {
        dcp.setStopwatchToggleNoValidate(stopwatchToggle);
        retVal = this.validateConversionToHWBP(dcp, controlPointStore);
      } finally {
        dcp.setStopwatchToggleNoValidate(oldStopwatchToggle);
      }
    }

    return retVal;
  }

  @Override
  public void resolveTraceToggle(final ControlPoint cp) {

    // Disables a point whose trace toggle the device cannot honor or that would overflow its pool.
    if (cp.getEnabled()) {
      final Toggle tog = cp.getTraceToggle();
      FailType f = FailType.NO_FAIL;
      f = this.validateTraceToggle(cp, tog, this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /**
   * A toggle other than NEITHER needs device trace support. NEITHER passes that test on any
   * device. Either way, a point that may need a hardware slot is then measured with the new toggle
   * applied.
   */
  @Override
  public FailType validateTraceToggle(final ControlPoint controlPoint, final Toggle traceToggle,
                                      final ControlPointStore controlPointStore) {

    FailType retVal = FailType.NO_FAIL;

    if (traceToggle != Toggle.NEITHER && !this.dataStore.getTraceSupported()) {
      retVal = FailType.TRACE_TOGGLE_NOT_SUPPORTED;
    }

    // Does it fit in the control point store?
    if (this.conversionToHWBPPossiblyNeeded(controlPoint, retVal)) {
      final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final Toggle oldTraceToggle = dcp.getTraceToggle();
      try {
        dcp.setTraceToggleNoValidate(traceToggle);
        retVal = this.validateConversionToHWBP(dcp, controlPointStore);
      } finally {
        dcp.setTraceToggleNoValidate(oldTraceToggle);
      }
    }

    return retVal;
  }

  @Override
  public void resolveInAnd(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final int and = cp.getInAnd();
      final FailType fail = this.validateInAnd(cp, and, this.dataStore.getControlPointStore());
      // AND_FULL keeps the points enabled. Any other failure disables every point sharing the AND
      // number, so that a partial AND is never left active. When the number is Integer.MAX_VALUE,
      // the query matches every point holding that value.
      if (fail != FailType.NO_FAIL && fail != FailType.AND_FULL) {
        // Disable every control point in this AND.
        final Collection<ControlPoint> c = this.dataStore.getControlPointStore().query(new QueryInAnd(and));

        for (final ControlPoint inAnd : c) {
          final DefaultControlPoint dcp = (DefaultControlPoint) inAnd;
          dcp.setEnabled(false);
          dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
        }

      }
    }

  }

  /**
   * Integer.MAX_VALUE means the point is in no AND, and it skips the AND rules. A null store gives
   * NO_SANDBOX. Stopwatch points and points with a file line cannot join an AND, and the AND ID
   * must be below the device's AND limit. Two members of an AND conflict only when they share a
   * break type. The capacity step follows, as in the other validators.
   */
  @Override
  public FailType validateInAnd(final ControlPoint controlPoint, final int inAnd, final ControlPointStore controlPointStore) {

    final ControlPointMediator mediator = this.dataStore.getControlPointMediator();
    mediator.getSandbox();

    FailType retVal = FailType.NO_FAIL;

    if (controlPointStore == null) {
      retVal = FailType.NO_SANDBOX;
    } else {

      // It has to be in the store.
      if (inAnd != Integer.MAX_VALUE) {
        final ControlPoint thisCP = controlPointStore.getControlPoint(controlPoint.getUUID());
        if (thisCP == null) {
          retVal = FailType.CP_MUST_BE_IN_STORE;
        }

        // Stopwatch and line control points cannot be in an AND.
        if (controlPoint.getStopwatchToggle() != ControlPoint.Toggle.NEITHER) {
          retVal = FailType.STOPWATCH_CP_CANNOT_BE_SEQUENCE_OR_AND;
        } else if (controlPoint.getFileLine() != Integer.MAX_VALUE) {
          retVal = FailType.LINE_CP_CANNOT_BE_IN_AND;
        }

        // Verify that the specified and number is allowable for the device.
        else if (inAnd < this.dataStore.getMaxAnds()) {
          // And that there isn't already one in that AND.
          final int maxNumberCPs = controlPointStore.getNumberControlPoints();

          // Walks every other point in the store by index. The loop does not stop early, so retVal
          // keeps AND_FULL once it is set.
          for (int i = 0; i < maxNumberCPs; i++) {
            final ControlPoint listEntryCP = controlPointStore.getControlPoint(i);
            if (listEntryCP == controlPoint) {
              continue;
            }

            // Skip control points that do not have this AND ID.
            if (listEntryCP.getInAnd() != inAnd) {
              continue;
            }

            // Example: a PROGRAM point joining AND 0, which already holds a DATA point, passes.
            // Joining when AND 0 holds another PROGRAM point gives AND_FULL.
            if (listEntryCP.getBreakType() == controlPoint.getBreakType()) {
              retVal = FailType.AND_FULL;
            }
          }

        } else {
          retVal = FailType.INVALID_AND_ID;
        }
      }
    }
    // Does it fit in the control point store?
    if (this.conversionToHWBPPossiblyNeeded(controlPoint, retVal)) {
      final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final int oldInAnd = dcp.getInAnd();
      try {
        dcp.setInAndNoValidate(inAnd);
        retVal = this.validateConversionToHWBP(dcp, controlPointStore);
      } finally {
        dcp.setInAndNoValidate(oldInAnd);
      }
    }

    return retVal;
  }

  @Override
  public void resolveMatch(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final long m = cp.getMatch();
      final FailType f = this.validateMatch(cp, m, this.dataStore.getControlPointStore());
      // validateMatch returns NO_FAIL in this class, so only an overriding validator can make this
      // resolver disable the point.
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /** Match is not checked by the default adapter, so return NO_FAIL.
   */
  @Override
  public FailType validateMatch(final ControlPoint controlPoint, final long match,
                                final ControlPointStore controlPointStore) {
    return FailType.NO_FAIL;
  }

  @Override
  public void resolveMatchBP(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final boolean mbp = cp.getMatchBP();
      // Disables a match breakpoint on a device without match support, or one whose break type is
      // not DATA.
      final FailType f = this.validateMatchBP(cp, mbp, this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /**
   * Clearing the flag always passes. Setting it needs device support first, and then a DATA break
   * type. A PROGRAM point on an unsupporting device therefore reports MATCH_BPS_NOT_SUPPORTED.
   */
  @Override
  public FailType validateMatchBP(final ControlPoint controlPoint, final boolean matchBP,
                                  final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;
    if (matchBP) {
      // If it is not supported ...
      if (!this.dataStore.getMatchBPsSupported()) {
        retVal = FailType.MATCH_BPS_NOT_SUPPORTED;
      } else {
        final BreakType bt = controlPoint.getBreakType();
        if (bt != BreakType.DATA) {
          retVal = FailType.DATA_BP_REQUIRED;
        }
      }
    }
    return retVal;
  }

  @Override
  public void resolvePassCount(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final int pc = cp.getPassCount();
      // Disables the point when its pass count is negative, above the device maximum, or would
      // overflow its pool.
      final FailType f = this.validatePassCount(cp, pc, this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /**
   * Example: with a maximum of 10, a pass count of 10 passes, 11 gives PASSCOUNT_TOO_LARGE and -1
   * gives NEGATIVE_PASSCOUNT. The negative check comes first, so the maximum is never compared
   * with a negative value. A valid count then runs the capacity step with the new count applied.
   */
  @Override
  public FailType validatePassCount(final ControlPoint controlPoint, final int passCount,
                                    final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;
    if (passCount < 0) {
      retVal = FailType.NEGATIVE_PASSCOUNT;
    }
    // Did the user exceed the Max Passcount?
    else if (passCount > this.dataStore.getMaxPasscount()) {
      retVal = FailType.PASSCOUNT_TOO_LARGE;
    }

    // Does it fit in the control point store?
    if (this.conversionToHWBPPossiblyNeeded(controlPoint, retVal)) {
      final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final int oldPassCount = dcp.getPassCount();
      try {
        dcp.setPassCountNoValidate(passCount);
        retVal = this.validateConversionToHWBP(dcp, controlPointStore);
      } finally {
        dcp.setPassCountNoValidate(oldPassCount);
      }
    }

    return retVal;
  }

  @Override
  public void resolveSequencePosition(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final int seq = cp.getSequencePosition();
      final FailType fail = this.validateSequencePosition(cp, seq, this.dataStore.getControlPointStore());
      // Like resolveInSequence, this tolerates SEQUENCE_FULL. The points it disables are selected
      // by the point's sequence number, not by the position being checked.
      if (fail != FailType.NO_FAIL && fail != FailType.SEQUENCE_FULL) {
        // Disable every control point in this sequence.
        final Collection<ControlPoint> c = this.dataStore.getControlPointStore().query(new QueryInSeq(cp.getInSequence()));

        for (final ControlPoint inSeq : c) {
          final DefaultControlPoint dcp = (DefaultControlPoint) inSeq;
          dcp.setEnabled(false);
          dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
        }

      }
    }

  }

  /**
   * Integer.MAX_VALUE means no position and always passes. Otherwise the store is used without a
   * null check, unlike validateInSequence, so the caller must pass a non-null store. There is no
   * capacity step here. Example: with 2 sequences of 4 members each, sequence 1 position 3 passes,
   * position 4 gives INVALID_SEQUENCE_POSITION, and sequence 2 gives INVALID_SEQUENCE_ID.
   */
  @Override
  public FailType validateSequencePosition(final ControlPoint controlPoint, final int sequencePosition,
                                           final ControlPointStore controlPointStore) {

    FailType retVal = FailType.NO_FAIL;
    if (sequencePosition != Integer.MAX_VALUE) {

      // Different devices have different maximum numbers of BPs in a sequence.
      final int maxBPsInSequence = this.dataStore.getMaxBPsInSequence();
      final int maxSequences = this.dataStore.getMaxSequences();
      final int seqNum = controlPoint.getInSequence();

      final ControlPoint thisCP = controlPointStore.getControlPoint(controlPoint.getUUID());
      if (thisCP == null) {
        retVal = FailType.CP_MUST_BE_IN_STORE;
      }

      // Make sure that the Sequence ID is valid and sequence position is valid.
      if (seqNum < 0 || seqNum >= maxSequences) {
        retVal = FailType.INVALID_SEQUENCE_ID;
      } else if (sequencePosition >= maxBPsInSequence || sequencePosition < 0) {
        retVal = FailType.INVALID_SEQUENCE_POSITION;
      } else {

        // Now we need to verify that there are not too many control points
        // in this sequence.

        final int maxNumberCPs = controlPointStore.getNumberControlPoints();
        int numberLinked = 0;

        // Counts the other members of the sequence, skipping the point itself by identity. The
        // loop does not stop early, so SEQUENCE_FULL stays set once any member pushes the count to
        // the limit.
        for (int i = 0; i < maxNumberCPs; i++) {
          final ControlPoint listEntryCP = controlPointStore.getControlPoint(i);
          if (listEntryCP == controlPoint) {
            continue;
          }

          // Skip control points that do not have this Sequence ID.
          if (listEntryCP.getInSequence() != seqNum) {
            continue;
          }

          // Pre-increment: with a limit of 4, the fourth other member makes the count 4 and marks
          // the sequence full.
          if (++numberLinked >= maxBPsInSequence) {
            retVal = FailType.SEQUENCE_FULL;
          }
        }
      }
    }
    return retVal;
  }

  @Override
  public void resolveSoftwareBreakpointOpCode(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final long opc = cp.getSoftwareBreakpointOpCode();
      // validateSoftwareBreakpointOpCode returns NO_FAIL in this class, so the point is disabled
      // only by an overriding validator.
      final FailType f = this.validateSoftwareBreakpointOpCode(cp, opc, this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  @Override
  public FailType validateSoftwareBreakpointOpCode(final ControlPoint controlPoint, final long opcode,
                                                   final ControlPointStore controlPointStore) {
    return FailType.NO_FAIL;
  }

  @Override
  public void resolveSoftwareBreakpointStatus(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final long opc = cp.getSoftwareBreakpointStatus();
      // The check called here returns NO_FAIL in this class, so this resolver changes nothing
      // unless that method is overridden.
      final FailType f = this.validateSoftwareBreakpointOpCode(cp, opc, this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  @Override
  public FailType validateSoftwareBreakpointStatus(final ControlPoint controlPoint, final int status,
                                                   final ControlPointStore controlPointStore) {
    return FailType.NO_FAIL;
  }

  @Override
  public void resolveSymbolName(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final String smb = cp.getSymbolName();
      // validateSymbolName passes every name here, so this resolver disables a point only when
      // that method is overridden.
      final FailType f = this.validateSymbolName(cp, smb, this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  @Override
  public FailType validateSymbolName(final ControlPoint controlPoint, final String symbolName,
                                     final ControlPointStore controlPointStore) {

    // The symbol name is not checked at this level.
    return FailType.NO_FAIL;
  }

  @Override
  public void toTarget() {
    // Any call on this class throws. Sending points to real hardware needs an overriding adapter.
    throw new UnsupportedOperationException("Default target emulation adapter does NOT support toTarget");
  }

  @Override
  public void resolveTBLXXBP(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final TBLXXBP tbl = cp.getTblXXBP();
      // Disables a point that uses a table read or write break on a device without that support.
      final FailType f = this.validateTBLXXBP(cp, tbl, this.dataStore.getControlPointStore());
      if (f != FailType.NO_FAIL) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  @Override
  public FailType validateTBLXXBP(final ControlPoint controlPoint, final TBLXXBP tblXXBP,
                                  final ControlPointStore controlPointStore) {

    FailType retVal = FailType.NO_FAIL;

    // NEITHER passes on every device. Any other TBLXXBP value needs device support.
    if (tblXXBP != TBLXXBP.NEITHER && !this.dataStore.getTBLXXBPSupported()) {
      retVal = FailType.TBLXXBP_NOT_SUPPORTED;
    }

    return retVal;
  }

  @Override
  public void init(final ControlPointMediatorDataStore DS) {
    // Keeps the reference it is given, with no copy. Changes made to the data store afterwards are
    // visible to every later check. Calling init again replaces the store for all later calls.
    this.dataStore = DS;
  }

  /**
   * Checks a point that is about to be added, so the point is not yet counted in the store. The
   * test is count >= limit, where controlPointStoreHasRoom would use count <= limit for an enabled
   * point. Example: 4 slots with 4 enabled points gives OUT_OF_CPS, and 3 enabled points gives
   * NO_FAIL. The store must be a DefaultControlPointStore, or the cast throws ClassCastException.
   */
  @Override
  public FailType validateAddControlPoint(final ControlPoint controlPoint, final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;


    // Is this breakpoint already in the database?
    // If so, error.
    if (((DefaultControlPointStore) controlPointStore).contains(controlPoint)) {
      // A point already in the store is rejected before any capacity counting.
      retVal = FailType.CP_ALREADY_IN_STORE;
    }
    // We must check for room in the breakpoint store
    // To know how much room, we have to see if the CP is an instruction
    // or a data breakpoint.

    // Software breakpoints and OTHER break types are not counted.
    else if (controlPoint.getEnabled() && !controlPoint.getIsSoftwareBreakpoint() &&
             (controlPoint.getBreakType() != BreakType.OTHER)) {

      int numAllowedBPs = 0;
      int numEnabledBPs = 0;

      if (this.dataStore.getInstructionAndDataBPsSeparate()) {
        // With separate pools, every non-PROGRAM point that reaches here is counted against the
        // data limit. Such a point is a DATA point, because OTHER was excluded above.
        if (controlPoint.getBreakType() == BreakType.PROGRAM) {
          numAllowedBPs = this.dataStore.getMaxInstructionBPs();
          numEnabledBPs = controlPointStore.query(new EnabledNonSWProgBPs()).size();
        } else {
          numAllowedBPs = this.dataStore.getMaxDataBPs();
          numEnabledBPs = controlPointStore.query(new EnabledNonSWDataBPs()).size();
        }
      } else if (this.dataStore.getSimpleBreakpointsSupported()) {
        // With combined pools and simple-breakpoint support, the simple/advanced choice depends
        // only on isSimple, so a non-simple data point is counted in the advanced pool.
        if (controlPoint.isSimple()) {
          numAllowedBPs = this.dataStore.getMaxSimpleBPs() + this.dataStore.getMaxAdvancedBPs();
          numEnabledBPs = controlPointStore.query(new EnabledAdvancedAndSimpleBPs()).size();
        } else {
          numAllowedBPs = this.dataStore.getMaxAdvancedBPs();
          numEnabledBPs = controlPointStore.query(new EnabledAdvancedBPs()).size();

        }
      } else {
        // Without simple support, all enabled non-software points share the instruction limit.
        numAllowedBPs = this.dataStore.getMaxInstructionBPs();
        numEnabledBPs = controlPointStore.query(new EnabledNonSWBPs()).size();
      }

      if (numEnabledBPs >= numAllowedBPs) {
        retVal = FailType.OUT_OF_CPS;
      }
    }
    return retVal;
  }

  @Override
  public void resolveBreakOnClockswitch(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final boolean sw = cp.getBreakOnClockswitch();
      final FailType fail = this.validateBreakOnClockswitch(cp, sw, this.dataStore.getControlPointStore());
      // CLOCKSWITCH_ALREADY_ENABLED leaves the point enabled. A second clockswitch point found
      // during resolve is tolerated here, while validateControlPoint reports it.
      if (fail != FailType.NO_FAIL &&
          fail != FailType.CLOCKSWITCH_ALREADY_ENABLED) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }
  }

  /**
   * Setting the flag requires break type OTHER, device support, and no other enabled point with
   * the same flag. Clearing the flag skips all three checks. The capacity step then runs if no
   * failure was found. The same shape is used by the reset, sleep, stack, wakeup and watchdog
   * validators below.
   */
  @Override
  public FailType validateBreakOnClockswitch(final ControlPoint controlPoint, final boolean brk,
                                             final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;
    if (brk) {
      // It has to be OTHER break type
      if (controlPoint.getBreakType() != ControlPoint.BreakType.OTHER) {
        retVal = FailType.CP_BREAKTYPE_MUST_BE_OTHER;
      } else {
        // Can we perform breaks on clockswitch at all?
        if (!this.dataStore.getBreakOnClockswitchSupported()) {
          retVal = FailType.CLOCKSWITCH_BPS_NOT_ALLOWED;
        } else {
          // It is not already enabled.
          for (int i = 0; i < controlPointStore.getNumberControlPoints(); i++) {
            final ControlPoint cp = controlPointStore.getControlPoint(i);
            if (cp == controlPoint) {
              continue;
            }

            // Only enabled control points count.
            if (cp.getBreakOnClockswitch() && cp.getEnabled()) {
              retVal = FailType.CLOCKSWITCH_ALREADY_ENABLED;
              break;
            }

          }
        }
      }
    }
    // Does it fit in the control point store?
    if (this.conversionToHWBPPossiblyNeeded(controlPoint, retVal)) {
      final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final boolean oldBrk = dcp.getBreakOnClockswitch();
      try {
        // An OTHER point always fits in controlPointStoreHasRoom, so this step can fail only for a
        // point whose break type is not OTHER.
        dcp.setBreakOnClockswitchNoValidate(brk);
        retVal = this.validateConversionToHWBP(dcp, controlPointStore);
      } finally {
        dcp.setBreakOnClockswitchNoValidate(oldBrk);
      }
    }

    return retVal;
  }

  @Override
  public void resolveBreakOnReset(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final boolean rst = cp.getBreakOnReset();
      final FailType fail = this.validateBreakOnReset(cp, rst, this.dataStore.getControlPointStore());
      // RESET_ALREADY_ENABLED keeps the point enabled. This resolver is not called from
      // resolveControlPoint.
      if (fail != FailType.NO_FAIL &&
          fail != FailType.RESET_ALREADY_ENABLED) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }
  }

  /**
   * Follows the clockswitch pattern: OTHER break type, device reset support, and no other enabled
   * point already breaking on reset. The order of these checks decides which failure is reported.
   */
  @Override
  public FailType validateBreakOnReset(final ControlPoint controlPoint, final boolean brk,
                                       final ControlPointStore controlPointStore) {

    FailType retVal = FailType.NO_FAIL;
    if (brk) {
      if (controlPoint.getBreakType() != ControlPoint.BreakType.OTHER) {
        retVal = FailType.CP_BREAKTYPE_MUST_BE_OTHER;
      } else {
        if (!this.dataStore.getBreakOnResetSupported()) {
          retVal = FailType.RESET_BPS_NOT_ALLOWED;
        } else {
          // It is not already enabled.
          for (int i = 0; i < controlPointStore.getNumberControlPoints(); i++) {
            final ControlPoint cp = controlPointStore.getControlPoint(i);
            if (cp == controlPoint) {
              continue;
            }

            // Only enabled control points count.
            if (cp.getBreakOnReset() && (cp.getEnabled())) {
              retVal = FailType.RESET_ALREADY_ENABLED;
              break;
            }

          }
        }
      }
    }
    // Does it fit in the control point store?
    if (this.conversionToHWBPPossiblyNeeded(controlPoint, retVal)) {
      final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final boolean oldBrk = dcp.getBreakOnReset();
      try {
        dcp.setBreakOnResetNoValidate(brk);
        retVal = this.validateConversionToHWBP(dcp, controlPointStore);
      } finally {
        dcp.setBreakOnResetNoValidate(oldBrk);
      }
    }

    return retVal;
  }

  @Override
  public void resolveBreakOnSleep(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final boolean slp = cp.getBreakOnSleep();
      final FailType fail = this.validateBreakOnSleep(cp, slp, this.dataStore.getControlPointStore());
      // A second enabled sleep point does not disable this one during resolve.
      if (fail != FailType.NO_FAIL &&
          fail != FailType.SLEEP_ALREADY_ENABLED) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /**
   * Setting the sleep flag needs break type OTHER, device support, and no other enabled sleep
   * point. Each failure has its own FailType, so the caller can tell a wrong type from a missing
   * capability.
   */
  @Override
  public FailType validateBreakOnSleep(final ControlPoint controlPoint, final boolean brk,
                                       final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;
    if (brk) {
      if (controlPoint.getBreakType() != ControlPoint.BreakType.OTHER) {
        retVal = FailType.CP_BREAKTYPE_MUST_BE_OTHER;
      } else {
        if (!this.dataStore.getBreakOnSleepSupported()) {
          retVal = FailType.SLEEP_BPS_NOT_ALLOWED;
        } else {

          // It is not already enabled.
          for (int i = 0; i < controlPointStore.getNumberControlPoints(); i++) {
            final ControlPoint cp = controlPointStore.getControlPoint(i);
            if (cp == controlPoint) {
              continue;
            }

            // Only enabled control points count.
            if (cp.getBreakOnSleep() && (cp.getEnabled())) {
              retVal = FailType.SLEEP_ALREADY_ENABLED;
              break;
            }

          }
        }
      }
    }
    // Does it fit in the control point store?
    if (this.conversionToHWBPPossiblyNeeded(controlPoint, retVal)) {
      final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final boolean oldBrk = dcp.getBreakOnSleep();
      try {
        dcp.setBreakOnSleepNoValidate(brk);
        retVal = this.validateConversionToHWBP(dcp, controlPointStore);
      } finally {
        dcp.setBreakOnSleepNoValidate(oldBrk);
      }
    }

    return retVal;
  }

  @Override
  public void resolveBreakOnStack(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final boolean stk = cp.getBreakOnStack();
      final FailType fail = this.validateBreakOnStack(cp, stk, this.dataStore.getControlPointStore());
      // A duplicate stack point found here is tolerated, and any other failure disables the point.
      if (fail != FailType.NO_FAIL &&
          fail != FailType.STACK_ALREADY_ENABLED) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /**
   * Setting the stack flag needs break type OTHER, device support for stack breaks, and no other
   * enabled point with the flag.
   */
  @Override
  public FailType validateBreakOnStack(final ControlPoint controlPoint, final boolean brk,
                                       final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;
    if (brk) {
      // It has to be OTHER break type
      if (controlPoint.getBreakType() != ControlPoint.BreakType.OTHER) {
        retVal = FailType.CP_BREAKTYPE_MUST_BE_OTHER;
      } else {
        // Can we perform breaks on stack events at all?
        if (!this.dataStore.getBreakOnStackSupported()) {
          retVal = FailType.STACK_BPS_NOT_ALLOWED;
        } else {
          // It is not already enabled.
          for (int i = 0; i < controlPointStore.getNumberControlPoints(); i++) {
            final ControlPoint cp = controlPointStore.getControlPoint(i);
            if (cp == controlPoint) {
              continue;
            }

            // Only enabled control points count.
            if (cp.getBreakOnStack() && (cp.getEnabled())) {
              retVal = FailType.STACK_ALREADY_ENABLED;
              break;
            }

          }
        }
      }
    }
    // Does it fit in the control point store?
    if (this.conversionToHWBPPossiblyNeeded(controlPoint, retVal)) {
      final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final boolean oldBrk = dcp.getBreakOnStack();
      try {
        // The flag is applied for the capacity measure only, and the finally block restores it.
        dcp.setBreakOnStackNoValidate(brk);
        retVal = this.validateConversionToHWBP(dcp, controlPointStore);
      } finally {
        dcp.setBreakOnStackNoValidate(oldBrk);
      }
    }

    return retVal;
  }

  @Override
  public void resolveBreakOnWakeup(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final boolean wak = cp.getBreakOnWakeup();
      final FailType fail = this.validateBreakOnWakeup(cp, wak, this.dataStore.getControlPointStore());
      // WAKEUP_ALREADY_ENABLED is tolerated. This resolver is not among those run by
      // resolveControlPoint.
      if (fail != FailType.NO_FAIL &&
          fail != FailType.WAKEUP_ALREADY_ENABLED) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }
  }

  /**
   * Setting the wakeup flag needs break type OTHER, device wakeup support, and no other enabled
   * wakeup point. Clearing it always passes the flag checks.
   */
  @Override
  public FailType validateBreakOnWakeup(final ControlPoint controlPoint, final boolean brk,
                                        final ControlPointStore controlPointStore) {

    FailType retVal = FailType.NO_FAIL;
    if (brk) {
      if (controlPoint.getBreakType() != ControlPoint.BreakType.OTHER) {
        retVal = FailType.CP_BREAKTYPE_MUST_BE_OTHER;
      } else {
        if (!this.dataStore.getBreakOnWakeupSupported()) {
          retVal = FailType.WAKEUP_BPS_NOT_ALLOWED;
        } else {
          // It is not already enabled.
          for (int i = 0; i < controlPointStore.getNumberControlPoints(); i++) {
            final ControlPoint cp = controlPointStore.getControlPoint(i);
            if (cp == controlPoint) {
              continue;
            }

            // Only enabled control points count.
            if (cp.getBreakOnWakeup() && (cp.getEnabled())) {
              retVal = FailType.WAKEUP_ALREADY_ENABLED;
              break;
            }

          }
        }
      }
    }
    // Does it fit in the control point store?
    if (this.conversionToHWBPPossiblyNeeded(controlPoint, retVal)) {
      final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final boolean oldBrk = dcp.getBreakOnWakeup();
      try {
        dcp.setBreakOnWakeupNoValidate(brk);
        retVal = this.validateConversionToHWBP(dcp, controlPointStore);
      } finally {
        dcp.setBreakOnWakeupNoValidate(oldBrk);
      }
    }

    return retVal;
  }

  @Override
  public void resolveBreakOnWatchdog(final ControlPoint cp) {

    if (cp.getEnabled()) {
      final boolean wdg = cp.getBreakOnWatchdog();
      // Disables an enabled point whose watchdog break is not allowed, except when the only
      // problem is that another point already breaks on watchdog.
      final FailType fail = this.validateBreakOnWatchdog(cp, wdg, this.dataStore.getControlPointStore());
      if (fail != FailType.NO_FAIL &&
          fail != FailType.WATCHDOG_ALREADY_ENABLED) {
        final DefaultControlPoint dcp = (DefaultControlPoint) cp;
        dcp.setEnabled(false);
        dcp.notifyObservers(ControlPointEvent.CP_CHANGED);
      }
    }

  }

  /**
   * Setting the watchdog flag needs break type OTHER, device support, and no other enabled point
   * with the flag. The capacity step follows when nothing failed.
   */
  @Override
  public FailType validateBreakOnWatchdog(final ControlPoint controlPoint, final boolean brk,
                                          final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;
    if (brk) {
      if (controlPoint.getBreakType() != ControlPoint.BreakType.OTHER) {
        retVal = FailType.CP_BREAKTYPE_MUST_BE_OTHER;
      } else {
        if (!this.dataStore.getBreakOnWatchdogSupported()) {
          retVal = FailType.WATCHDOG_BPS_NOT_ALLOWED;
        } else {
          // It is not already enabled.
          for (int i = 0; i < controlPointStore.getNumberControlPoints(); i++) {
            final ControlPoint cp = controlPointStore.getControlPoint(i);
            if (cp == controlPoint) {
              continue;
            }

            // Only enabled control points count.
            if (cp.getBreakOnWatchdog() && (cp.getEnabled())) {
              retVal = FailType.WATCHDOG_ALREADY_ENABLED;
              break;
            }

          }
        }
      }
    }
    // Does it fit in the control point store?
    if (this.conversionToHWBPPossiblyNeeded(controlPoint, retVal)) {
      final DefaultControlPoint dcp = (DefaultControlPoint) controlPoint;
      final boolean oldBrk = dcp.getBreakOnWatchdog();
      try {
        dcp.setBreakOnWatchdogNoValidate(brk);
        retVal = this.validateConversionToHWBP(dcp, controlPointStore);
      } finally {
        dcp.setBreakOnWatchdogNoValidate(oldBrk);
      }
    }

    return retVal;
  }

  /**
   * The result depends only on the device capability flag; neither brk nor the point is read. This
   * validator is not part of validateControlPoint.
   */
  @Override
  public FailType validateBreakOnRange(final ControlPoint controlPoint, final boolean brk,
                                       final ControlPointStore controlPointStore) {

    FailType retVal = FailType.NO_FAIL;

    if (!this.dataStore.getBreakOnRangeSupported()) {
      retVal = FailType.BREAK_ON_RANGE_NOT_SUPPORTED;
    }
    return retVal;
  }

  /**
   * Depends only on whether the device supports interrupt matching; the InterruptMatch value is
   * not read.
   */
  @Override
  public FailType validateInterruptMatch(final ControlPoint controlPoint, final InterruptMatch im,
                                         final ControlPointStore controlpointStore) {
    FailType retVal = FailType.NO_FAIL;

    if (!this.dataStore.getInterruptMatchSupported()) {
      retVal = FailType.INTERRUPT_MATCH_NOT_SUPPORTED;
    }
    return retVal;
  }

  /**
   * Depends only on the device trigger-out flag. The same one-flag shape is repeated for each
   * trigger-on validator below.
   */
  @Override
  public FailType validateTriggerOut(final ControlPoint controlPoint, final boolean brk,
                                     final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;

    if (!this.dataStore.getTriggerOutSupported()) {
      retVal = FailType.TRIGGER_OUT_NOT_SUPPORTED;
    }

    return retVal;
  }

  /**
   * Returns TRIGGER_ON_WATCHDOG_NOT_SUPPORTED whenever the device flag is false, without reading
   * brk.
   */
  @Override
  public FailType validateTriggerOnWatchdog(final ControlPoint controlPoint, final boolean brk,
                                            final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;

    if (!this.dataStore.getTriggerOnWatchdogSupported()) {
      retVal = FailType.TRIGGER_ON_WATCHDOG_NOT_SUPPORTED;
    }

    return retVal;
  }

  /**
   * Fails on any device without trigger-on-reset support, whatever brk holds.
   */
  @Override
  public FailType validateTriggerOnReset(final ControlPoint controlPoint, final boolean brk,
                                         final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;

    if (!this.dataStore.getTriggerOnResetSupported()) {
      retVal = FailType.TRIGGER_ON_RESET_NOT_SUPPORTED;
    }

    return retVal;
  }

  /**
   * Result comes from the device's trigger-on-wakeup flag alone.
   */
  @Override
  public FailType validateTriggerOnWakeup(final ControlPoint controlPoint, final boolean brk,
                                          final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;

    if (!this.dataStore.getTriggerOnWakeupSupported()) {
      retVal = FailType.TRIGGER_ON_WAKEUP_NOT_SUPPORTED;
    }

    return retVal;
  }

  /**
   * Result comes from the device's trigger-on-stack flag alone.
   */
  @Override
  public FailType validateTriggerOnStack(final ControlPoint controlPoint, final boolean brk,
                                         final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;

    if (!this.dataStore.getTriggerOnStackSupported()) {
      retVal = FailType.TRIGGER_ON_STACK_NOT_SUPPORTED;
    }

    return retVal;
  }

  /**
   * Result comes from the device's trigger-on-sleep flag alone.
   */
  @Override
  public FailType validateTriggerOnSleep(final ControlPoint controlPoint, final boolean brk,
                                         final ControlPointStore controlPointStore) {
    FailType retVal = FailType.NO_FAIL;

    if (!this.dataStore.getTriggerOnSleepSupported()) {
      retVal = FailType.TRIGGER_ON_SLEEP_NOT_SUPPORTED;
    }

    return retVal;
  }

  /**
   * Selects points whose sequence number equals the one given. The resolvers use it to disable
   * every member of a failed sequence. It is an inner class, so each instance holds a reference to
   * its adapter.
   */
  class QueryInSeq implements ControlPointQuery {
    public QueryInSeq(final int seq) {
      this.seqNo = seq;
    }

    @Override
    public boolean filter(final ControlPoint cp) {
      // Exact int equality. A query built with Integer.MAX_VALUE matches every point that is in no
      // sequence.
      return cp.getInSequence() == this.seqNo;
    }

    /**
     * The initializer runs before the constructor body, which then overwrites the value, so
     * Integer.MAX_VALUE is never the value filter uses.
     */
    private int seqNo = Integer.MAX_VALUE;
  }

  /**
   * Selects points whose AND number equals the one given, so resolveInAnd can disable the whole
   * group.
   */
  class QueryInAnd implements ControlPointQuery {
    public QueryInAnd(final int and) {
      this.andNo = and;
    }

    @Override
    public boolean filter(final ControlPoint cp) {
      // Exact int equality. Integer.MAX_VALUE matches every point that is in no AND.
      return cp.getInAnd() == this.andNo;
    }

    private int andNo = Integer.MAX_VALUE;
  }


  /**
   * This adapter drives no combiner hardware, so no combiner has a hardware address.
   */
  @Override
  public long getCombinerHardwareStartAddress(Combiner C) {
    // The Combiner argument is not read, so every call gives the same value.
    return Long.MAX_VALUE;
  }
}
