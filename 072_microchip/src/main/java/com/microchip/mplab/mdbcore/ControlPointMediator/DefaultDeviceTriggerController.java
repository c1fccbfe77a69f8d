/*
 * Keeps in memory the settings of one output trigger and one input trigger, both numbered 0, and
 * lets observers ask to be told of changes. Each setter writes a field only for the direction and
 * number it supports and ignores any other call. Each getter returns that field or a fixed
 * fallback. Setters never call Notify, so a caller that changes settings must call Notify itself
 * before registered observers run updateTriggers.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultDeviceTriggerController implements DeviceTriggerController {

    /**
     * Output 0 and input 0 are the only stored state, and these initial values are what the
     * getters return before any set.
     */
    TriggerPolarity TriggerOut0Pol = TriggerPolarity.Pos;
    TriggerPolarity TriggerIn0Pol = TriggerPolarity.Pos;
    boolean TriggerOut0SlewRate = true;
    boolean TriggerOut0OneShot = true;
    boolean TriggerIn0NoiseReductionFilter = true;
    /**
     * Force is stored for output 0 only; its getter and setter are not
     * synchronized.
     */
    boolean TriggerOut0Force = false;
    /**
     * Starts false, so GetTriggerTrace(In, 0) reads false until set, while any other direction or
     * number reads the fallback true.
     */
    boolean TriggerIn0TriggerTrace = false;
    /**
     * The copy-on-write list lets Notify iterate without taking the lock that AddObserver and
     * RemoveObserver hold.
     */
    CopyOnWriteArrayList<DeviceTriggerObserver> TriggerObservers = new CopyOnWriteArrayList<>();

    @Override
    public synchronized void SetTriggerPolarity(TriggerDirection Direction, int TriggerNum, TriggerPolarity Polarity) {
        // Polarity is the only setting stored for both directions; a null Direction matches
        // neither branch, so the call does nothing.
        if (Direction == TriggerDirection.Out) {
            switch (TriggerNum) {
                case 0:
                    TriggerOut0Pol = Polarity;
                    break;
                default:
                    break;
            }
        }
        if (Direction == TriggerDirection.In) {
            switch (TriggerNum) {
                case 0:
                    TriggerIn0Pol = Polarity;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public synchronized TriggerPolarity GetTriggerPolarity(TriggerDirection Direction, int TriggerNum) {
        // Pos comes back for any number other than 0, e.g. GetTriggerPolarity(Out, 1) gives Pos
        // even after SetTriggerPolarity(Out, 1, Neg).
        TriggerPolarity RetVal = TriggerPolarity.Pos;
        if (Direction == TriggerDirection.Out) {
            switch (TriggerNum) {
                case 0:
                    RetVal = TriggerOut0Pol;
                    break;
                default:
                    break;
            }
        }
        if (Direction == TriggerDirection.In) {
            switch (TriggerNum) {
                case 0:
                    RetVal = TriggerIn0Pol;
                    break;
                default:
                    break;
            }
        }
        return RetVal;
    }

    @Override
    public synchronized void SetSlewRateLimiting(TriggerDirection Direction, int TriggerNum, boolean Enabled) {
        // Slew rate is stored for output 0 only; In calls are ignored.
        if (Direction == TriggerDirection.Out) {
            switch (TriggerNum) {
                case 0:
                    TriggerOut0SlewRate = Enabled;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public synchronized boolean GetSlewRateLimiting(TriggerDirection Direction, int TriggerNum) {
        // The fallback true is returned for In or any number other than 0.
        boolean RetVal = true;
        if (Direction == TriggerDirection.Out) {
            switch (TriggerNum) {
                case 0:
                    RetVal = TriggerOut0SlewRate;
                    break;
                default:
                    break;
            }
        }
        return RetVal;
    }

    @Override
    public synchronized void SetOneShot(TriggerDirection Direction, int TriggerNum, boolean Enabled) {
        // Like slew rate, one-shot is stored for output 0 only.
        if (Direction == TriggerDirection.Out) {
            switch (TriggerNum) {
                case 0:
                    TriggerOut0OneShot = Enabled;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public synchronized boolean GetOneShot(TriggerDirection Direction, int TriggerNum) {
        // The fallback true is returned for any unsupported direction or number.
        boolean RetVal = true;
        if (Direction == TriggerDirection.Out) {
            switch (TriggerNum) {
                case 0:
                    RetVal = TriggerOut0OneShot;
                    break;
                default:
                    break;
            }
        }
        return RetVal;
    }

    @Override
    public synchronized void SetNoiseReductionFilter(TriggerDirection Direction, int TriggerNum, boolean Enabled) {
        // The noise filter is stored for input 0 only; Out calls are ignored.
        if (Direction == TriggerDirection.In) {
            switch (TriggerNum) {
                case 0:
                    TriggerIn0NoiseReductionFilter = Enabled;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public synchronized boolean GetNoiseReductionFilter(TriggerDirection Direction, int TriggerNum) {
        // The fallback true is returned for Out or any number other than 0.
        boolean RetVal = true;
        if (Direction == TriggerDirection.In) {
            switch (TriggerNum) {
                case 0:
                    RetVal = TriggerIn0NoiseReductionFilter;
                    break;
                default:
                    break;
            }
        }
        return RetVal;
    }

    @Override
    public void SetTriggerOutForce(int TriggerNum, boolean Enabled) {
        // Only output 0 is stored; other trigger numbers are ignored.
        if (TriggerNum == 0) {
            TriggerOut0Force = Enabled;
        }
    }

    @Override
    public boolean GetTriggerOutForce(int TriggerNum) {
        // The short-circuit yields false for any number but 0, so output 1 always reads false
        // whatever was set.
        return TriggerNum == 0 && TriggerOut0Force;
    }

    @Override
    public synchronized void SetTriggerTrace(TriggerDirection Direction, int TriggerNum, boolean Enabled) {
        // Trigger trace is stored for input 0 only; Out calls are ignored.
        if (Direction == TriggerDirection.In) {
            switch (TriggerNum) {
                case 0:
                    TriggerIn0TriggerTrace = Enabled;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public synchronized boolean GetTriggerTrace(TriggerDirection Direction, int TriggerNum) {
        boolean RetVal = true;
        if (Direction == TriggerDirection.In) {
            switch (TriggerNum) {
                case 0:
                    RetVal = TriggerIn0TriggerTrace;
                    break;
                default:
                    break;
            }
        }
        return RetVal;
    }

    @Override
    public synchronized void AddObserver(DeviceTriggerObserver Observer) {
        // The contains check under the lock makes a repeat registration a no-op, so each observer
        // is called at most once per Notify.
        if (!TriggerObservers.contains(Observer)) {
            TriggerObservers.add(Observer);
        }
    }

    @Override
    public synchronized void RemoveObserver(DeviceTriggerObserver Observer) {
        // Removing an observer that was never registered leaves the list unchanged.
        TriggerObservers.remove(Observer);
    }

    @Override
    public void Notify() {
        // Iterates a snapshot of the list, so observers added or removed during a pass take effect
        // on the next Notify; an exception from one observer stops the rest.
        for (DeviceTriggerObserver D : TriggerObservers) {
            D.updateTriggers();
        }
    }
}
