/*
 * Implements the backtrace CLI command. It reads an optional frame count and the word full,
 * fetches the call stack from the debugger, picks the range of frames to print, and writes one
 * line per frame. printframe builds each line from the frame's function, address, arguments and
 * source position, and printval renders each value, recursing into members. Argument and local
 * values are resolved through a SymbolViewProvider. run looks it up from the debugger's assembly
 * on first use and keeps it in symper, so run must come before printframe.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.interfaces.CallStackSupport;

import java.util.List;
import java.util.ListIterator;

public class Backtrace extends GDBMICommandBase {
   public Backtrace(){
      cmdName = "Backtrace";
      cmdClass = GDBMICommand.ECommandClass.stack;

      onlineHelp = "backtrace [full] [{n, -n}]\n";
      onlineHelp += "Print a backtrace of the entire stack: one line per frame for all frames in the stack.\n";
      onlineHelp += "full 	prints the values of local variables\n";
      onlineHelp += "n 	prints the innermost n frames\n";
      onlineHelp += "-n 	prints the outermost n frames";
   }

   @Override
   public boolean run() 
   {
      boolean bRet = false;
      int n = 0;
      int l = 0;
      
      // remove reports whether "full" was present, so the flag is taken out wherever it appears
      // and only the count may remain.
      boolean full = cmdArguments.remove("full");
      if(symper == null)
         symper = cmdDebugger.getAssembly().getLookup().lookup(SymbolViewProvider.class);
      
      if(cmdArguments.size() == 1)
      {
         try
         {
            // A non-numeric argument leaves n at 0 and stays in the list, so the size check below
            // reports an invalid parameter.
            n = Integer.valueOf(cmdArguments.getFirst());
            cmdArguments.removeFirst();
         }
         catch(Exception e){}
      }
      
      if(cmdArguments.size() != 0)
         setInvalidParamterError();
      else
      {
         List<CallStackSupport.Frame> frames = cmdDebugger.getCallStack(n, full);
         if(frames != null)
         {
            // Range example with 5 frames: n = 3 prints levels 0 to 2; n = -2 gives l = 3 and n =
            // 5, printing levels 3 and 4; n = 0 or n = 9 prints all five.
            if(n == 0 || n > frames.size())
               n = frames.size();
            else if(n < 0) 
            {
               l = Math.max(0, frames.size() + n);
               n = frames.size();
            }
               
            // The iterator starts at l so that each next() returns the frame whose level is being
            // printed.
            ListIterator <CallStackSupport.Frame> i = frames.listIterator(l);
            while(l < n)
            {
               printframe(l, i.next(), full);
               l++;
            }
            bRet = true;
         }
      }
      return bRet;
   }

   private void printframe(int level, CallStackSupport.Frame frame, boolean full)
   {
      StringBuilder str = new StringBuilder();
      str.append('#'); str.append(level); str.append("  ");
      // The innermost frame (level 0) omits the program counter; outer frames show it in hex, e.g.
      // #1  0x1A4 in f (...).
      if(level > 0)
         str.append(String.format("0x%X in ", frame.pcAddr));
      str.append(frame.func); str.append(" (");
      for(ISymbol p : frame.args)
      {
         try
         {
            str.append(p.Name());
            str.append('=');
            SymbolInfo sym = symper.resolve(p.Name(), frame.pcAddr, false);
            symper.readValueInformation(sym);
            printval(sym, str);
            str.append(", ");
         }
         catch(Exception e){}
      }
      // Removes the trailing ", " left after the last argument.
      if(frame.args.size() > 0)
         str.delete(str.length() - 2, str.length());
      str.append(") at ");
      str.append(frame.file);
      str.append(':');
      str.append(frame.lineNo);
      
      if(full)
      {
         for(ISymbol v : frame.locals)
         {
            try
            {
               str.append("\n    ");
               str.append(v.Name());
               str.append(" = ");

               SymbolInfo sym = symper.resolveLocalSymbol(v, frame.pcAddr, frame.cfAddr, false);
               symper.readValueInformation(sym);
               printval(sym, str);
            }
            catch(Exception e){}
         }
      }
      
      outputStream.println(str.toString());
   }
   
   private void printval(SymbolInfo sym, StringBuilder str)
   {
      // Aggregates print as space-separated members in braces, nested as deep as the members go,
      // e.g. {1 {2 3}}; leaves print their formatted integral value.
      if(sym.getMemberCount() > 0)
      {
         str.append('{');
         int cnt = 1;
         for(SymbolInfo m : sym.getMembers())
         {
            printval(m, str);
            if(cnt < sym.getMemberCount())
               str.append(' ');
            cnt++;
         }
         str.append('}'); 
      }
      else      
         str.append(sym.getFormattedIntegralValue());
   }
   
   private SymbolViewProvider symper = null;
}
