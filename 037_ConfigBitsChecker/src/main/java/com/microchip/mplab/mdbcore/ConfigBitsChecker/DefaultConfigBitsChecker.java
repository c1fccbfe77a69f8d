/*
 * Checks a device's configuration bits against a per-device list of rules and reports settings
 * that would stop a debug session. Engage looks up the MessageMediator and calls Init, which binds
 * the configuration memory and the rule Data; every check afterwards rereads the config words into
 * ConfigVals before comparing. CheckConfigs walks the rules picked by the flags from
 * SetConfigChecks, builds the message text, asks the user through MessageMediator dialogs and may
 * rewrite bad fields. CheckField and GetFieldSetting answer single-field queries from the same
 * cached words. On-chip reads from getOnChipReads and setOnChipData override the memory-model
 * value for rules marked onChip.
 */
package com.microchip.mplab.mdbcore.ConfigBitsChecker;

import com.microchip.crownking.Pair;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.OnChipMemoryException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.OnChipMemory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ConfigBitsCheckerInterface.class)
public class DefaultConfigBitsChecker implements Party, ConfigBitsCheckerInterface
{
  /**
   * Configuration memory from the assembly; it stays null when the assembly offers no
   * ConfigurationBits model.
   */
  PhysicalMemory CfgMem = null;
  Data CfgCheckData;
  /**
   * Cache of config word values keyed by address; GetConfigValues rereads every entry from CfgMem,
   * so the key set is fixed by Init.
   */
  Map<Long, Long> ConfigVals;
  /**
   * Bit set passed to Data.GetConfigChecks to choose which rules CheckConfigs evaluates.
   */
  long ConfigCheckFlags = 0;
  MessageMediator MsgMed;
  Assembly CfgCheckAssembly = null;
  // Config words read from the device itself (on-chip) for checks marked onChip, by address
  Map<Long, Long> OnChipVals = new HashMap<Long, Long>();
  
  /**
   * Flag bits lie above bit 32 so they do not overlap the small flag values such as 1, 4, 16 and
   * 128 used in CheckField.
   */
  protected final static long BKBUG_EN = 0x10000000000000l;
  protected final static long CSW_EN = 0x20000000000000l;

  @Override
  public void Engage(Assembly assembly) throws PartyException
  {
    try
    {
      CfgCheckAssembly = assembly;
      // Init runs only when a MessageMediator exists, because CheckConfigs needs it to show
      // dialogs; without it CfgCheckData stays null.
      MsgMed = Lookup.getDefault().lookup(MessageMediator.class);
      if(MsgMed != null)
        Init(assembly);
      else
        MPLABLogger.mplog.fine("ConfigBitsChecker: Unable to acquire MessageMediator");
    }
    catch(Exception Ex)
    {
      // Any failure, including the generic one thrown by Init, is rethrown as a PartyException
      // carrying only the message text.
      throw (new PartyException(Ex.getMessage()));
    }
  }

  @Override
  public void Dismiss()
  {
  }
  @Override
  public void SetConfigChecks(long FieldFlags)
  {
    ConfigCheckFlags = FieldFlags;
  }
  
  @Override
  public long GetConfigChecks()
  {
    return(ConfigCheckFlags);
  }
  
  @Override
  public ConfigChecksResult CheckConfigs()
  {
    boolean Ok = true;
    ConfigChecksResult CFR = new ConfigChecksResult(true, "");
    ArrayList<String> DlgMsgs = new ArrayList<String>();
    ArrayList<String> DlgMsgsCanContinue = new ArrayList<String> ();
    ResourceBundle bundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/ConfigBitsChecker/Bundle"); //NOI18N
    String OutputString = bundle.getString("CANNOT_CONTINUE") + "\n";  //NOI18N
    ConfigCheck Dependent = null;
    String DisplayString = "";  //NOI18N
    String TempStr = null;
    // The rule list is chosen from the flags once, before the config words are reread.
    ArrayList<ConfigCheck> ConfigChecks = CfgCheckData.GetConfigChecks(ConfigCheckFlags);
    ArrayList<ConfigCheck> BadConfigChecks = new ArrayList<ConfigCheck>();
    boolean ChangeConfigs = false;
    
    if(bundle != null)
    {
      GetConfigValues();
      for(int i = 0; i < ConfigChecks.size(); i++)
      {
        ConfigCheck CC = ConfigChecks.get(i);
        // A rule may chain to a Dependent rule; the inner loop follows the chain and treats it as
        // one finding.
        TempStr = null; // text held back by an earlier check's chain is not carried over
        do
        {
          if(Dependent != null)
            CC = Dependent;
          if(CheckConfigField(CC))
          {
            if(CC.Message != null)
            {
              if(!CC.UserResponse)
                Ok = false;
              // A parent's text held in TempStr is emitted only once a dependent also matches. For
              // example, A matches with message X and chains to B: TempStr holds "\n - X" and
              // DisplayString restarts as "\n". If B matches with message Y, the result is "\n\n -
              // X\n - Y". If B does not match, both strings are dropped.
              if(TempStr != null)
              {
                DisplayString += TempStr;
                TempStr = null;
              }
              if(!CC.UserResponse)
                DisplayString += "\n - "; //NOI18N
              DisplayString += CC.Message;
            }
            Dependent = CC.Dependent;
            if(Dependent != null)
            {
              TempStr = DisplayString;
              DisplayString = "\n"; //NOI18N
            }
            // ChangeConfigs latches to true once any matching rule asks for it, and never resets
            // within this call.
            if(!ChangeConfigs)
              ChangeConfigs = CC.ChangeConfigs;
          }
          else
          {
            // A non-matching rule ends the chain and discards any text built for it.
            Dependent = null;
            DisplayString = "";  //NOI18N
          }
        } while (Dependent != null);
        // CC is now the last rule reached in the chain, so its UserResponse and CanContinue flags
        // decide where the whole chain's text goes.
        if(CC.UserResponse && !DisplayString.isEmpty())
        {
          BadConfigChecks.add(CC);
          if (CC.CanContinue)
            DlgMsgsCanContinue.add(DisplayString);
          else
            DlgMsgs.add(DisplayString);
          OutputString += DisplayString;
        }
        else
          OutputString += DisplayString;
        DisplayString = "";  //NOI18N
      } // for
      // All blocking messages are merged into one dialog headed by CANNOT_CONTINUE, so the loop
      // below shows at most one dialog. OutputString gets the merged text without the
      // CHANGE_AND_CONTINUE line.
      if (!DlgMsgs.isEmpty())
      {
        String DialogStr = bundle.getString("CANNOT_CONTINUE") + "\n\n";  //NOI18N
        for(String S : DlgMsgs)
          DialogStr += S + "\n";  //NOI18N
        OutputString = DialogStr;
        if(ChangeConfigs) // If we need to change to continue, let's tell the user
          DialogStr += "\n" + bundle.getString("CHANGE_AND_CONTINUE"); //NOI18N
        DlgMsgs.clear();
        DlgMsgs.add(DialogStr);
      }
      for(String S : DlgMsgs)
      {
        // A reply of 1 from the mediator means the user declined; any other reply lets the bad
        // fields be rewritten when ChangeConfigs was set.
        int Continue = MsgMed.handleMessage(new Message(S, "", "", 12), 12); //NOI18N
        if(Continue == 1)
        {
          Ok = false;
          break;
        }
        if(ChangeConfigs)
          ChangeConfigBits(BadConfigChecks);
      }
      if(!Ok)
      {
        OutputString += "\n" + bundle.getString("PLEASE_CHANGE");  //NOI18N
        CFR.Continue = false;
      }
      else  // for Some serious considerations, we can continue, and also display these
      {
        // On success the blocking text is no longer reported. Only the can-continue messages, if
        // any, become the result text, and they are shown in one dialog whose reply 1 still stops
        // the session.
        OutputString = "";  //NOI18N
        if (!DlgMsgsCanContinue.isEmpty())
        {
          String DialogStr = "";  //NOI18N
          for(String S : DlgMsgsCanContinue)
            DialogStr += S + "\n";  //NOI18N
          OutputString = DialogStr;
          DlgMsgsCanContinue.clear();
          DlgMsgsCanContinue.add(DialogStr);
          int Continue = MsgMed.handleMessage(new Message(DialogStr, "", "", 12), 12); //NOI18N
          if(Continue == 1)
            CFR.Continue = false;
        }
      }
      CFR.Message = OutputString;
      return(CFR);
    }
    else
      return(CFR);
  }
  
  /**
   * For each rule that asks for a change, writes the inverse of its bad value into the field. For
   * example, with Mask 0x30 and SetValue 1, the value is shifted up 4 bits to 0x10, and ~0x10 &
   * 0x30 gives 0x20. That is ORed into the word after bits 4 and 5 are cleared. The Mask must have
   * at least one set bit, or the shift loop never ends.
   */
  protected void ChangeConfigBits(Collection<ConfigCheck> Checks)
  {
    long CfgVal = 0, SettingVal = 0;
    
    for (ConfigCheck CC : Checks)
      if (CC.ChangeConfigs)
      {
        SettingVal = CC.SetValue;
        long TempMask = CC.Mask;
        CfgVal = CfgMem.ReadWord(CC.Addr);
        
        // First, clear the value of the config word
        CfgVal &= ~CC.Mask;
        // Adjust all the bits of the value to the correct place
        while ((TempMask & 1) == 0)
        {
          SettingVal <<= 1;
          TempMask >>= 1;
        }
        // make sure that we only change the bits we are addressing
        SettingVal =  ~SettingVal & CC.Mask;
        // Add in the good value now
        if (CC.GoodValue == Long.MAX_VALUE) // If no good value is given, use the inverted setting within the mask
          CfgVal |= SettingVal;
        else
          CfgVal |= CC.GoodValue;
        CfgMem.WriteWord(CC.Addr, CfgVal);  // write the setting
        ((Subject)CfgMem).Notify(new MemoryEvent (MemoryEvent.EVENTS.MEMORY_CHANGED)); // tell anyone who should know
      }          
  }
  
  @Override
  public boolean CheckField(int Field, boolean Set) throws NoSuchFieldException
  {
    boolean RetVal = false;
    ArrayList<ConfigCheck> ConfigChecks = null;
    boolean Opposite = false;
    
    // Each field code maps to a flag set. Codes 100, 102 and 103 ask whether the field is set;
    // with Set false the answer is inverted. Code 101 picks a different flag set for each polarity
    // instead.
    switch(Field)
    {
      case 100:
        ConfigChecks = CfgCheckData.GetConfigChecks(1L);
        if (!Set)
          Opposite = true;
        break;
      case 101:
        if(Set)
          ConfigChecks = CfgCheckData.GetConfigChecks(CSW_EN);
        else
          ConfigChecks = CfgCheckData.GetConfigChecks(16L);
        break;
      case 102:
        ConfigChecks = CfgCheckData.GetConfigChecks(128L);
        if (!Set)
          Opposite = true;
        break;
      case 103:
        ConfigChecks = CfgCheckData.GetConfigChecks(4L);
        if (!Set)
          Opposite = true;
        break;
      default:
        throw new NoSuchFieldException();
    }
    
    GetConfigValues();
    // Without Opposite, the result is true if any rule matches. With Opposite, it is true only if
    // at least one rule exists and none match. An empty list gives false either way.
    for(ConfigCheck CC: ConfigChecks)
    {
      if(CheckConfigField(CC))
      {
        if(Opposite)
          RetVal = false;
        else
          RetVal = true;
        break;
      }
      else if (Opposite)
        RetVal = true;
    }
    
    return(RetVal);
  }
  @Override
  public boolean HasField(int Field)
  {
    boolean RetVal = false;
    
    // Whether a field exists is decided by the rule Data alone, not by reading memory.
    if(CfgCheckData.ContainsField(Field))
      RetVal = true;
    
    return(RetVal);
  }
  @Override
  public ConfigFieldInfo GetBackbugInfo()
  {
    ConfigFieldInfo CFI = null;
    
    // Always returns null.
    return(CFI);
  }
  @Override
  public FieldSetting GetFieldSetting(int Field)
  {
    FieldSetting FS = null;
    long Addr = Long.MAX_VALUE;
    long Mask = Long.MAX_VALUE;
    int Size = CfgCheckData.GetWordSize();
    byte[] Data = new byte[Size];
    int Val = Integer.MAX_VALUE;
    Converters Con = new Converters();
    
    try
    {
      // Only field 105 is supported, and only when the device data defines FBoot. Any other field
      // leaves Addr at Long.MAX_VALUE and yields null.
      switch(Field)
      {
        case 105:
          if(CfgCheckData.FBoot != null)
          {
            Addr = CfgCheckData.FBoot.Addr;
            Mask = CfgCheckData.FBoot.Mask;
          }
          break;
        default:
          break;
      } // switch
      if(Addr != Long.MAX_VALUE)
      {
        CfgMem.Read(Addr, Data.length, Data);
        // Words of 2 or 4 bytes are converted and then byte-flipped; other sizes leave Val at
        // Integer.MAX_VALUE, so no setting is returned.
        switch(Size)
        {
          case 1:
            Val = (int)(Data[0]);
            break;
          case 2:
            Val = Con.ShortFlipEndian(Con.BufToShort(Data));
            break;
          case 4:
            Val = Con.IntFlipEndian(Con.BufToInt(Data));
            break;
          default:
            break;
        } // switch size //
        if(Val != Integer.MAX_VALUE)
        {
          // The field is masked and shifted down to bit 0. For example, Mask 0x0C with word 0x08
          // gives 2, which FBoot maps to its named setting.
          Val &= Mask;
          while((Mask & 0x1) != 1)
          {
            Mask >>= 1;
            Val >>= 1;
          }
          FS = CfgCheckData.FBoot.GetCurrentSetting(Val);
        }
      }
    }
    catch(Exception Ex)
    {
      FS = null;
    }
    return(FS);
  }
  
  /**
   * A rule matches when its field, shifted down to bit 0, equals SetValue. For example, Mask
   * 0x0300 with stored 0x0200 gives 2. The words are reread on every call, so each result reflects
   * current memory. Field.Addr must be a key of ConfigVals or OnChipVals, otherwise unboxing
   * Stored throws a NullPointerException.
   */
  protected boolean CheckConfigField(ConfigCheck Field)
  {
    boolean RetVal = false;
    
    GetConfigValues();
    long Mask = Field.Mask;
    Long Stored = ConfigVals.get(Field.Addr);
    // Rules marked onChip prefer the value read from the device; without such a value they fall
    // back to the memory-model word.
    if(Field.onChip && OnChipVals.containsKey(Field.Addr))
      Stored = OnChipVals.get(Field.Addr);
    long CfgVal = Stored & Mask;
    while((Mask & 1) == 0)
    {
      Mask >>= 1;
      CfgVal >>= 1;
    }
    
    if(CfgVal == Field.SetValue)
      RetVal = true;
    
    return(RetVal);
  }
  
  protected void Init(Assembly assembly) throws Exception
  {
    try
    {
      // The ConfigurationBits entry in the assembly lookup is used as a MemoryModel to reach its
      // physical memory.
      MemoryModel Mem = (MemoryModel)assembly.getLookup().lookup(ConfigurationBits.class);
      if(Mem != null)
        CfgMem = Mem.GetPhysicalMemory();
      String DevName = assembly.GetDeviceName();
      // Rule data and the config word list are built only when a device name is known; otherwise
      // CfgCheckData and ConfigVals stay null.
      if (DevName != null)
      {
        CfgCheckData = new Data(CfgCheckAssembly.GetDevice(), CfgMem);
        ConfigVals = CfgCheckData.GetConfigWords();
      }
    }
    catch(Exception Ex)
    {
      // The original cause is replaced by a fixed message.
      throw (new Exception("Unable to create ConfigChecker"));
    }
  }
  
  protected void GetConfigValues()
  {
    Long Addr;
    Long Val = 0l;
    Iterator it = ConfigVals.entrySet().iterator();
    int NumBytes = CfgCheckData.GetWordSize();
    byte[] Buf = new byte[NumBytes];
    Converters Con = new Converters();
    
    // Replacing the value of an existing key is not a structural change, so put inside this
    // iteration does not break the iterator.
    while (it.hasNext())
    {
      Map.Entry pairs = (Map.Entry)it.next();
      Addr = (Long)pairs.getKey();
      CfgMem.Read(Addr, NumBytes, Buf);
      
      switch (NumBytes)
      {
        case 1: 
          // Casting the byte, short or int to long sign-extends it. Later masks only keep bits
          // inside the word, so the extra high bits do not affect comparisons.
          Val = (long)Buf[0];
          break;
        case 2: 
          Val = (long)Con.ShortFlipEndian(Con.BufToShort(Buf));
          break;
        case 4: 
          Val = (long)Con.IntFlipEndian(Con.BufToInt(Buf));
          break;
        default: 
          break;
      }
      ConfigVals.put(Addr, Val);
    }
  }

  @Override
  public ConfigFieldInfo GetLVPInfo()
  {
    // Each accessor below returns null when Init did not build the rule data.
    if(CfgCheckData == null)
      return(null);
    return(CfgCheckData.GetLVPInfo());
  }

  @Override
  public ArrayList<ConfigFieldInfo> GetSlaveDebugBitInfo()
  {
    if(CfgCheckData == null)
      return(null);
    return(CfgCheckData.GetSlaveDebugInfo());
  }

  @Override
  public ArrayList<Long> GetARMLockBitWords()
  {
    if(CfgCheckData == null)
      return(null);
    return(CfgCheckData.GetARMLockBitWordInfo());
  }

  @Override
  public ArrayList<Long> GetARMGPNVMBitWords()
  {
    if(CfgCheckData == null)
      return(null);
    return(CfgCheckData.GetARMBPNVMBitWordInfo());
  }

  @Override
  public boolean getHasOTPConfig()
  {
    return(CfgCheckData != null && CfgCheckData.doesDeviceHaveOTPConfigs());
  }

  /**
   * Asks the tool to read, from the device itself, the config words of the checks marked onChip
   * (such as SAFLOCK), keyed by the configuration memory type.
   */
  @Override
  public void getOnChipReads(OnChipMemory memory)
  {
    if(CfgCheckData == null)
      return;
    List<Pair<Long, Long>> Ranges = CfgCheckData.getOnChipReadRanges();
    // Ranges are registered with the word size and the ConfigurationBits key that setOnChipData
    // uses later to fetch them.
    if(!Ranges.isEmpty())
      memory.addReadRanges(Ranges, CfgCheckData.GetWordSize(), ConfigurationBits.class);
  }

  /**
   * Keeps the words read from the device so that onChip checks compare against them instead of
   * the config memory model.
   */
  @Override
  public void setOnChipData(OnChipMemory memory, Object COMPONENT_KEY) throws OnChipMemoryException
  {
    // Old values are dropped first, so a failed or empty read leaves onChip rules using the
    // memory-model words.
    OnChipVals.clear();
    if(CfgCheckData == null)
      return;
    for(Pair<Long, Long> Range : CfgCheckData.getOnChipReadRanges())
    {
      // Only the first address of each range is fetched, as a single word.
      Long Val = memory.getMemoryWord(Range.first, CfgCheckData.GetWordSize(), ConfigurationBits.class);
      if(Val != null)
        OnChipVals.put(Range.first, Val);
    }
  }
}
