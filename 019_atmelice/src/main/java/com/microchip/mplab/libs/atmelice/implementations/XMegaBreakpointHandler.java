/*
 * Keeps a table of numbered hardware breakpoints for an XMEGA target and pushes the whole table to
 * the debugger after every change. set and clear edit the map and then call updateBreakpoints,
 * which drops entries of type NONE and builds an XMegaBreakpointConfiguation from the remaining
 * ones. That configuration maps zero, one or two breakpoints onto the A/B compare values, enable,
 * access-type and mode bits, and rejects any other count or an execute breakpoint mixed with a
 * memory one. It then packs those bits into one control word and sends them in a single
 * Mk3Avr8GenericProtocol call.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocol;
import com.microchip.mplab.libs.atmelice.interfaces.HardwareBreakpointHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class XMegaBreakpointHandler implements HardwareBreakpointHandler {

   private final Mk3Avr8GenericProtocol   avr8generic;
   /**
    * Keyed by breakpoint number, so setting a number again replaces its earlier entry; entries of
    * type NONE stay in the map but are filtered out before the registers are built.
    */
   Map<Byte, Breakpoint> breakpoints = new HashMap<>();

   XMegaBreakpointHandler(Mk3Avr8GenericProtocol avr8generic) {
      this.avr8generic = avr8generic;
   }

   @Override
   public void set(RI4DebugInterfaceWithBP.HardwareBreakpointType type, byte number, int address) throws RI4ControllerException {
      // The map is changed before the hardware write, so the old entry is kept here to put back if
      // the write fails.
      Breakpoint previous = breakpoints.put(number, new Breakpoint(type, address));
      try {
         updateBreakpoints();
      } catch (RuntimeException e) {
         // If updateBreakpoints throws a RuntimeException, the map is restored to its state before
         // this call: a new number is removed and a replaced one gets its old entry back before
         // the exception is rethrown.
         if (previous == null) {
            breakpoints.remove(number);
         } else {
            breakpoints.put(number, previous);
         }
         throw e;
      }
   }

   @Override
   public void clear(byte number) throws RI4ControllerException {
      breakpoints.remove(number);
      updateBreakpoints();
   }

   /**
    * Rebuilds the configuration from every stored breakpoint each time, so each set or clear
    * re-sends the full register set, not just the changed breakpoint.
    */
   public void updateBreakpoints() throws RI4ControllerException {
      List<Breakpoint> releventBreakpoints = breakpoints.values().stream()
              .filter(bp -> !(RI4DebugInterfaceWithBP.HardwareBreakpointType.NONE.equals(bp.type))).collect(Collectors.toList());
      // More than two relevant breakpoints make this constructor throw, and the hardware then
      // keeps its previous setting; set() then puts the previous map entry back.
      XMegaBreakpointConfiguation config = new XMegaBreakpointConfiguation(releventBreakpoints);
      config.hardwareBreakpointXmegaSet(avr8generic);
   }

   /**
    * Immutable pair of breakpoint type and target address.
    */
   public static class Breakpoint {

      final RI4DebugInterfaceWithBP.HardwareBreakpointType type;
      final int                      address;

      public Breakpoint(RI4DebugInterfaceWithBP.HardwareBreakpointType type, int address) {
         this.type = type;
         this.address = address;
      }

      @Override
      public String toString() {
         // %X prints the address in uppercase hex without padding, so an address of 255 appears as
         // 0xFF.
         return String.format("Breakpoint(%s, 0x%X)", type.toString(), address);
      }
   }

   /**
    * Holds shadow copies of the XMEGA breakpoint registers, filled once by the constructor and
    * written to the device by hardwareBreakpointXmegaSet.
    */
   static public class XMegaBreakpointConfiguation {

      /** Bit masks for BPAB0E */
      private static final short AB0E_ENABLE_MASK   = (short) 0x0700; //!< A,B BP enable mask
      /**
       * The enable values occupy bits 8 to 10 of the packed control word, above the access-type
       * and mode bits.
       */
      private static final short AB0E_ENABLE_NONE   = (short) 0x0000; //!< All BPs disabled
      private static final short AB0E_ENABLE_A_ONLY = (short) 0x0100; //!< BPA enabled
      private static final short AB0E_ENABLE_BOTH   = (short) 0x0200; //!< A and B BP enabled

      /** Bit masks for BPA0AM */
      private static final short A0AM_ATYPE_MASK  = (short) 0x00c0; //!< BPA access type mask
      private static final short A0AM_ATYPE_READ  = (short) 0x0040; //!< BPA read access
      private static final short A0AM_ATYPE_WRITE = (short) 0x0080; //!< BPA write access
      private static final short A0AM_ATYPE_ACCESS = (short) 0x00c0; //!< BPA read or write access

      /** Bit masks for BPB0AM */
      private static final short B0AM_BTYPE_MASK  = (short) 0x0030; //!< BPB access type mask
      private static final short B0AM_BTYPE_READ  = (short) 0x0010; //!< BPB read access
      private static final short B0AM_BTYPE_WRITE = (short) 0x0020; //!< BPB write access
      private static final short B0AM_BTYPE_ACCESS = (short) 0x0030; //!< BPB read or write access

      /** Bit masks for BPAB0M */
      private static final short AB0M_MODE_MASK    = (short) 0x0007; //!< BPA,B mode mask
      private static final short AB0M_MODE_PROGRAM = (short) 0x0000; //!< Program breakpoints are used
      private static final short AB0M_MODE_IO      = (short) 0x0001; //!< IO breakpoints are used
      private static final short AB0M_MODE_IRAM    = (short) 0x0002; //!< Internal RAM breakpoints are used
      private static final short AB0M_MODE_XRAM    = (short) 0x0003; //!< RAMPZ is used for extended addressing

      /** ICE Xmega Hardware Breakpoint Variables */
      /** Breakpoint A Compare Value                              */
      private int BPCVA           = 0;
      /** Breakpoint B Compare Value                              */
      private int BPCVB           = 0;
      /** BPA,BPB Enable                                          */
      private short  BPAB0E         = 0;
      /** BPA  Access Mask                                        */
      private short  BPA0AM         = 0;
      /** BPB  Access Mask                                        */
      private short  BPB0AM         = 0;
      /** BPA,BPB Mode                                            */
      private short  BPAB0M         = 0;
      /** Breakpoint C Compare Value                              */
      private byte  BPCVC         = 0;
      /** Breakpoint C Extended Comapre Value                     */
      private byte  BPCVD         = 0;
      /** BPC Config Register                                     */
      private byte  BPCRCD        = 0;

      public XMegaBreakpointConfiguation(List<Breakpoint> releventBreakpoints) {
         // With two breakpoints, the first in the list becomes breakpoint A and the second B; the
         // list follows the map's value iteration order.
         switch (releventBreakpoints.size()) {
            case 0:
               setDisabled();
               break;
            case 1:
               Breakpoint bp = releventBreakpoints.get(0);
               setSingle(bp);
               break;
            case 2:
               Breakpoint bp0 = releventBreakpoints.get(0);
               Breakpoint bp1 = releventBreakpoints.get(1);
               setDual(bp0, bp1);
               break;
            default:
               throw new UnsupportedOperationException(Bundle.TooManyBreakpoints(releventBreakpoints.size(), 2));
         }
      }

      private void hardwareBreakpointXmegaSet(Mk3Avr8GenericProtocol avr8generic) throws RI4ControllerException {
         // Each shadow register is masked to its own bit field and ORed into one word; a single
         // READ breakpoint gives 0x0100 | 0x0040 | 0 | 0x0002 = 0x0142, and two execute
         // breakpoints give just 0x0200.
         short BPCRAB = (short) ((BPAB0E & AB0E_ENABLE_MASK) | (BPA0AM & A0AM_ATYPE_ACCESS) | (BPB0AM & B0AM_BTYPE_ACCESS) | (BPAB0M & AB0M_MODE_MASK));
         avr8generic.hardwareBreakpointXmega(BPCVA, BPCVB, BPCVC, BPCVD, BPCRAB, BPCRCD);
      }

      private void setDisabled() {
         // Everything else was cleared in the initializer.
         BPAB0E = AB0E_ENABLE_NONE;
      }

      private void setSingle(Breakpoint bp) {
         BPAB0E = AB0E_ENABLE_A_ONLY;
         BPCVA  = bp.address;

         switch (bp.type) {
            // An execute breakpoint uses program mode and leaves the access mask at zero, since
            // access type applies only to data breakpoints.
            case EXECUTE:
               BPAB0M = AB0M_MODE_PROGRAM;
               break;
            // Read, write and access breakpoints all compare against internal RAM and differ only
            // in the access-type bits.
            case READ:
               BPAB0M = AB0M_MODE_IRAM;
               BPA0AM = A0AM_ATYPE_READ;
               break;
            case WRITE:
               BPAB0M = AB0M_MODE_IRAM;
               BPA0AM = A0AM_ATYPE_WRITE;
               break;
            case ACCESS:
               BPAB0M = AB0M_MODE_IRAM;
               BPA0AM = A0AM_ATYPE_ACCESS;
               break;
            // Any other type fails here, before anything is sent to the device.
            default:
               throw new UnsupportedOperationException(Bundle.UnknownBreakpointType(bp.type.toString()));
         }
      }

      private void setDual(Breakpoint bp0, Breakpoint bp1) {
         // Two execute breakpoints share program mode; a mix of one execute and one memory type
         // cannot be expressed because the mode field is shared by A and B.
         if (RI4DebugInterfaceWithBP.HardwareBreakpointType.EXECUTE.equals(bp0.type) && RI4DebugInterfaceWithBP.HardwareBreakpointType.EXECUTE.equals(bp1.type)) {
            setDualBothExecute(bp0.address, bp1.address);
         } else if (RI4DebugInterfaceWithBP.HardwareBreakpointType.EXECUTE.equals(bp0.type) || RI4DebugInterfaceWithBP.HardwareBreakpointType.EXECUTE.equals(bp1.type)) {
            throw new UnsupportedOperationException(Bundle.BreakpointCombinationUnsupported2(bp0.type.toString(), bp1.type.toString()));
         } else {
            setDualBothMemory(bp0, bp1);
         }
      }

      private void setDualBothExecute(int addressA, int addressB) {
         BPAB0E = AB0E_ENABLE_BOTH;
         BPCVA = addressA;
         BPCVB = addressB;
         BPAB0M = AB0M_MODE_PROGRAM;
      }

      /**
       * Both breakpoints share internal-RAM mode and get separate access types, for example READ
       * on A and WRITE on B packs to 0x0200 | 0x0040 | 0x0020 | 0x0002 = 0x0262.
       */
      private void setDualBothMemory(Breakpoint bpA, Breakpoint bpB) {
         BPAB0E = AB0E_ENABLE_BOTH;
         BPCVA = bpA.address;
         BPCVB = bpB.address;
         BPAB0M = AB0M_MODE_IRAM;
         switch (bpA.type) {
            case READ:
               BPA0AM = A0AM_ATYPE_READ;
               break;
            case WRITE:
               BPA0AM = A0AM_ATYPE_WRITE;
               break;
            case ACCESS:
               BPA0AM = A0AM_ATYPE_ACCESS;
               break;
            default:
               throw new UnsupportedOperationException(Bundle.UnknownBreakpointType(bpA.type.toString()));
         }
         switch (bpB.type) {
            case READ:
               BPB0AM = B0AM_BTYPE_READ;
               break;
            case WRITE:
               BPB0AM = B0AM_BTYPE_WRITE;
               break;
            case ACCESS:
               BPB0AM = B0AM_BTYPE_ACCESS;
               break;
            default:
               throw new UnsupportedOperationException(Bundle.UnknownBreakpointType(bpB.type.toString()));
         }
      }
   }
}
