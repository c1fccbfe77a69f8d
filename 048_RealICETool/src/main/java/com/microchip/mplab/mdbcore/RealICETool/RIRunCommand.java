package com.microchip.mplab.mdbcore.RealICETool;

/*
 * class RIRunCommand
 * simple wrapper class to define commands
 * sent on a regular basis to the tool
 */

public class RIRunCommand
{
   /**
    * Leaves WaitForResponseTimeout at 0 and NumResponses at 1.
    */
   public RIRunCommand(int Interval, boolean Wait4Response, boolean Read,
                        boolean DoesRecur, short CommandCode)
   {
      PollInterval      = Interval;
      WaitForResponse   = Wait4Response;
      AlwaysRead        = Read;
      Recurring         = DoesRecur;
      Command           = CommandCode;
   }
   
   /**
    * Leaves NumResponses at 1.
    */
   public RIRunCommand(int Interval, boolean Wait4Response, int ResponseTimeout,
                        boolean Read, boolean DoesRecur, short CommandCode)
   {
      PollInterval           = Interval;
      WaitForResponse        = Wait4Response;
      AlwaysRead             = Read;
      Recurring              = DoesRecur;
      Command                = CommandCode;
      WaitForResponseTimeout = ResponseTimeout;
   }
   
   /**
    * Leaves WaitForResponseTimeout at 0.
    */
   public RIRunCommand(int Interval, boolean Wait4Response, boolean Read,
                        boolean DoesRecur, short CommandCode,
                        int Responses)
   {
      PollInterval      = Interval;
      WaitForResponse   = Wait4Response;
      AlwaysRead        = Read;
      Recurring         = DoesRecur;
      Command           = CommandCode;
      NumResponses      = Responses;
   }
   
   // number of milliseconds between sends of this command
   public long PollInterval = 0;
   // whether this command requires a response from the tool
   public boolean WaitForResponse = false;
   // whether we should always read after sending.
   // If 'true', we'll read even if there was no response
   // from the tool to indicate a response was expected, but
   // not received
   public boolean AlwaysRead = false;
   // whether this command should requeue after being sent
   public boolean Recurring = false;
   /**
    * Responses expected per send. GetNextCommand copies it into the run loop's receive counter
    * when this command is picked.
    */
   public int NumResponses = 1;
   
   // the last time this command was sent, in MS since the epoch
   public long LastSendTime;
   
   // the tool command
   public short Command;
   
   // how long to wait for a response before deeming timeout has expired(ms)
   public int WaitForResponseTimeout = 0;
   
}
