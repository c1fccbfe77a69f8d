/*
 * Implements ServiceQueries for a PM5 unit and its adapters by filling in a command object,
 * turning it into a string with a CommandBuilder, sending it over ServiceCom and parsing the reply
 * back into a typed return object. Each operation addresses the unit by the host address from the
 * controller data's socket address when one is set, and otherwise by the serial number passed in;
 * adapter-level operations also list the sub-unit serials they target. All traffic goes through
 * sendCommandString, which parses and then validates each reply. A failed reply has its adapter
 * log blocks shown through MessageOutput before a ServiceQueryException is thrown, and a
 * successful reply's message is shown unless it came from a status poll. Operations that act on
 * several units at once throw UnsupportedOperationException, and switchToolpack polls the status
 * command until it reports completion.
 */
package com.microchip.mplab.mdbcore.pm5.service.utils;

import com.microchip.mplab.mdbcore.pa.controller.MessageOutput;
import com.microchip.mplab.mdbcore.pa.service.commands.FirmwareInfo;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;
import com.microchip.mplab.mdbcore.pm5.environments.EnvironmentInfo;
import com.microchip.mplab.mdbcore.pm5.service.CommandBuilder;
import com.microchip.mplab.mdbcore.pm5.service.CommandBuilderFactory;
import com.microchip.mplab.mdbcore.pm5.service.Pm5ServiceException;
import com.microchip.mplab.mdbcore.pm5.service.ServiceCom;
import com.microchip.mplab.mdbcore.pm5.service.commands.AdapterInfo;
import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandBlankCheckTarget;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandDeleteEnvironment;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandDeleteSubsEnv;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandEraseTarget;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetActiveEnvUniqueId;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetAuthentication;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetFWInfo;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetLog;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetPgmStats;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetStatus;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetSubsActiveEnv;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetSubsFWInfo;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandListAdapters;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandListAdaptersEnvs;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandListPm5;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandListPm5Envs;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandListToolpacks;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandProgram;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandRead;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandSetSubsActiveEnv;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandSwitchToolpack;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandTransferEnvironment;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandTransferEnvironmentPm5;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandVerifyTarget;
import com.microchip.mplab.mdbcore.pm5.service.commands.ReadInfo;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5Adapter;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5BlankCheckTargetReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5CmdGetLog;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5CmdGetPgmStats;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5CmdGetSubFWInfo;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5CmdGetSubsActiveEnv;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5CmdListAdapters;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5CmdListAdaptersEnvs;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5CmdListPm5;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5CmdListPm5Envs;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5EraseTargetReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5GetActiveEnvUniqueIdReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5GetAuthenticationReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5GetFWInfoReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5GetLogReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5GetPgmStatsReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5GetStatusReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5GetSubFWInfoReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5GetSubsActiveEnvReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5ListAdaptersEnvsReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5ListAdaptersReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5ListPm5EnvsReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5ListPm5Return;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5ListToolpacksReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5ProgramReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5ReadReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5VerifyTargetReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5Versions;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;

/**
 * Every field is set once, in the constructor or at its declaration, and the helpers are
 * protected. cData is read again on each command, so a changed socket address or partition mode
 * takes effect on the next call.
 */
public class Pm5ServiceQueriesProvider implements ServiceQueries {

    /**
     * Source of all user-visible text built here. The keys FAILED_SENDING_COMMAND,
     * FAILED_CREATING_COMMAND, COMMAND_PROTOCOL_ERROR, UNKNOWN_COMMAND_KEY and PM5_SHUTDOWM are
     * looked up by getString, which throws MissingResourceException if a key is absent.
     */
    protected ResourceBundle msgBundle =  org.openide.util.NbBundle.getBundle ("com/microchip/mplab/mdbcore/pm5/controller/bundle");;
    /**
     * Used in both directions of every exchange, keyed by the same command key string.
     * getCommandStringFromObject builds the request and getReturnCommandFromString parses the
     * reply, so both calls must receive the same key.
     */
    protected CommandBuilder cBuilder;
    /**
     * This is the same map that was handed to the command builder factory in the constructor.
     */
    protected Map<String,String> defines;
    protected ServiceCom serviceCom;
    /**
     * Supplies the socket address, the dual-partition flag and the ptg settings each time a
     * command is built.
     */
    protected Pm5ControllerData cData;
    /**
     * Receives the success messages, adapter log lines, progress updates and, in
     * getAuthentication, errors that are swallowed rather than thrown.
     */
    protected MessageOutput messages;

    public Pm5ServiceQueriesProvider(ServiceCom pCom,Pm5ControllerData data,MessageOutput mo){
        serviceCom = pCom;
        // The builder is chosen from the tool type and the defines map, so the command strings and
        // reply formats depend on the tool this data describes.
        cBuilder = CommandBuilderFactory.getCommandBuilder(data.getToolType(), data.getDefinesMap());
        defines = data.getDefinesMap();
        cData = data;
        messages = mo;
    }

    @Override
    public List<String> listUnits(String ipv4_address) throws ServiceQueryException {
        // One key names the request, selects the parser for the reply and appears in any error
        // message, so it must match an entry the command builder knows.
        String commandKey = "LIST_PM5";
        List<String> pm5s = new ArrayList<>();
        try {
            Pm5CommandListPm5 lpm5 = new Pm5CommandListPm5();

            // With a socket address the unit is reached by its host address. This query has no
            // serial fallback, so without an address no target field is set by this method.
            InetSocketAddress socketAddr = cData.getSocketAddress();
            if(socketAddr != null)
                lpm5.ipv4_address = socketAddr.getAddress().getHostAddress();
            // The reply object is cast to the return type that belongs to this key; a different
            // key would need a different cast.
            Pm5ListPm5Return command = (Pm5ListPm5Return)sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey,lpm5));

            // Entries whose unit serial is empty are skipped. For example, replies with serials
            // "A1" and "" give the list ["A1"].
            for(Pm5CmdListPm5 pm5cmd : command.pm5cmd)
            {
                if(!pm5cmd.pm5_main.pm5_serial_number.isEmpty())
                    pm5s.add(pm5cmd.pm5_main.pm5_serial_number);
            }

            return pm5s;

        } catch(IOException ioEx)
        {
            // An IOException that reaches this handler is reported as a failure to create the
            // command string, not as a protocol error, because sendCommandString already turns its
            // own I/O failures into ServiceQueryException.
            throw getCreateCmdStrFailMsg(commandKey);
        }
    }
    @Override
    public List<String> listSubUnits(String serialNum) throws ServiceQueryException {
        // Lists adapter serials across every entry of the reply, keeping their order. Unlike
        // listUnits, empty serials are not filtered out.
        String commandKey = "LIST_ADAPTERS";
        List<String> pas= new ArrayList<>();
        try{

            Pm5CommandListAdapters la = new Pm5CommandListAdapters();

            // The serial number is only used when no socket address is set; with an address the
            // serial argument is ignored.
            InetSocketAddress socketAddr = cData.getSocketAddress();
            if(socketAddr != null)
                la.ipv4_address = socketAddr.getAddress().getHostAddress();
            else
                la.pm5_serial_number = serialNum;

            Pm5ListAdaptersReturn command = (Pm5ListAdaptersReturn)sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey,la));

            for(Pm5CmdListAdapters pm5cmd : command.pm5cmd)
            {
                // All adapters from all entries go into one flat list, so adapters reported under
                // several entries appear once per entry.
                for(Pm5Adapter pa : pm5cmd.pm5_main.adapters)
                    pas.add(pa.serial_number);
            }

            return pas;
        } catch(IOException ioEx)
        {
            throw getCreateCmdStrFailMsg(commandKey);
        }
    }
    @Override
    public List<String> listEnvironments(String serialNum) throws ServiceQueryException {
        // Lists the environments stored on the unit itself, as opposed to LIST_ENVIRONMENTS, which
        // asks about adapters.
        String commandKey = "LIST_ENVIRONMENTS_PM5";
        List<String> results =  new ArrayList<>();

        Pm5CommandListPm5Envs listImages = new Pm5CommandListPm5Envs();

        InetSocketAddress socketAddr = cData.getSocketAddress();
        if(socketAddr != null)
            listImages.ipv4_address = socketAddr.getAddress().getHostAddress();
        else
            listImages.pm5_serial_number = serialNum;

        try {

            Pm5ListPm5EnvsReturn returnVal = (Pm5ListPm5EnvsReturn) sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey, listImages));

            // Each entry with a non-empty unit serial replaces the whole result. If two entries
            // qualify, only the later one's environments are returned. If none qualify, the empty
            // list created above is returned.
            for(Pm5CmdListPm5Envs pm5cmd : returnVal.pm5cmd)
            {
                if(!pm5cmd.pm5_main.pm5_serial_number.isEmpty())
                     results = Arrays.stream(pm5cmd.pm5_main.environments).collect(Collectors.toList());
            }

            return results;

        } catch(IOException ioEx)
        {
            throw getCreateCmdStrFailMsg(commandKey);
        }
    }

    @Override
    public Map<String, List<String>> listEnvironments(List<String> serialNumbers) throws ServiceQueryException {
        // Variants that take several unit serials are not implemented in this class and always
        // throw this runtime exception.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public Map<String, List<String>> listSubEnvironments(String serialNum,List<String> subSerialNumbers) throws ServiceQueryException {
        // Returns a map from adapter serial to the environment names that adapter reports.
        String commandKey = "LIST_ENVIRONMENTS";
        Map<String, List<String>> results =  new HashMap<>();

            Pm5CommandListAdaptersEnvs listImages = new Pm5CommandListAdaptersEnvs();

            InetSocketAddress socketAddr = cData.getSocketAddress();
            if(socketAddr != null)
                listImages.ipv4_address = socketAddr.getAddress().getHostAddress();
            else
                listImages.pm5_serial_number = serialNum;

            // The sub-unit serials are copied into the command array in list order; an empty list
            // sends an empty array.
            listImages.serial_numbers = new String[subSerialNumbers.size()];
            for(int i = 0; i < subSerialNumbers.size();i++)
                listImages.serial_numbers[i] = subSerialNumbers.get(i);

        try {

            Pm5ListAdaptersEnvsReturn returnVal = (Pm5ListAdaptersEnvsReturn) sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey, listImages));

            // Entries with an empty unit serial are skipped entirely, and adapters with an empty
            // serial are left out. A serial that appears twice keeps the environments from its
            // last occurrence.
            for(Pm5CmdListAdaptersEnvs pm5cmd : returnVal.pm5cmd)
            {
                if(!pm5cmd.pm5_main.pm5_serial_number.isEmpty())
                {
                    for(Pm5Adapter pa : pm5cmd.pm5_main.adapters)
                    {
                        // A fresh list per adapter keeps the map values independent of each other.
                        ArrayList<String> envs = new ArrayList<>();
                        if(!pa.serial_number.isEmpty())
                        {
                            for(String s : pa.environments)
                                envs.add(s);

                            results.put(pa.serial_number, envs);
                        }
                    }
                }
            }
           return results;

        } catch(IOException ioEx)
        {
            throw getCreateCmdStrFailMsg(commandKey);
        }
    }

    @Override
    public Map<String, String> getActiveEnvironments(List<String> serialNumbers) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Map<String, String> getSubsActiveEnvironments(String serialNum,List<String> subSerialNumbers) throws ServiceQueryException {
        // Maps each adapter serial to its active environment.
        String commandKey = "GET_ACTIVE_ENVIRONMENT";
        Map<String,String> results = new HashMap<>();

        Pm5CommandGetSubsActiveEnv getSubsEnv = new Pm5CommandGetSubsActiveEnv();

        InetSocketAddress socketAddr = cData.getSocketAddress();
        if(socketAddr != null)
            getSubsEnv.ipv4_address = socketAddr.getAddress().getHostAddress();
        else
            getSubsEnv.pm5_serial_number = serialNum;

        // Same addressing and serial copying as the other adapter commands, so the reply only
        // covers the listed sub-units.
        getSubsEnv.serial_numbers = new String[subSerialNumbers.size()];
        for(int i = 0; i < subSerialNumbers.size();i++)
            getSubsEnv.serial_numbers[i] = subSerialNumbers.get(i);

        try {
             Pm5GetSubsActiveEnvReturn returnVal = (Pm5GetSubsActiveEnvReturn) sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey, getSubsEnv));

            // Only the first element of each adapter's environments array is taken, so the reply
            // is expected to list at least one environment per adapter with a non-empty serial.
            for(Pm5CmdGetSubsActiveEnv pm5cmd : returnVal.pm5cmd)
            {
                if(!pm5cmd.pm5_main.pm5_serial_number.isEmpty())
                {
                    for(Pm5Adapter pa : pm5cmd.pm5_main.adapters)
                    {
                        if(!pa.serial_number.isEmpty())
                            results.put(pa.serial_number, pa.environments[0]);
                    }
                }
            }
           return results;

        } catch(IOException ioEx)
        {
            throw getCreateCmdStrFailMsg(commandKey);
        }

    }

    @Override
    public void setActiveEnvironments(List<String> serialNum, String environment) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setSubsActiveEnvironments(String serialNum,List<String> subSerialNums, String environment) throws ServiceQueryException {
         // Applies one environment name to every listed sub-unit. Nothing is returned; the reply
         // message is shown by validateCommandResponse, and a failed reply throws.
         String commandKey = "SET_ACTIVE_ENVIRONMENT";

         Pm5CommandSetSubsActiveEnv activeEnv = new Pm5CommandSetSubsActiveEnv();

         InetSocketAddress socketAddr = cData.getSocketAddress();
         if(socketAddr != null)
             activeEnv.ipv4_address = socketAddr.getAddress().getHostAddress();
         else
             activeEnv.pm5_serial_number = serialNum;

         // The array is sized from the list before the loop fills it; an empty list sends an empty
         // array.
         activeEnv.serial_numbers = new String[subSerialNums.size()];
         activeEnv.environment = environment;
         for(int i = 0; i < subSerialNums.size();i++)
             activeEnv.serial_numbers[i] = subSerialNums.get(i);

         try {
             sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey, activeEnv));

         } catch(IOException ioEx)
         {
             throw getCreateCmdStrFailMsg(commandKey);
         }
      }

    @Override
    public void deleteEnvironments(String environment, List<String> serialNums) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public void deleteEnvironment(String environment, String serialNum) throws ServiceQueryException {
        // Deletes an environment from the unit itself. deleteSubEnvironments below uses the
        // adapter-level key and also carries sub-unit serials.
        String commandKey = "DELETE_ENVIRONMENTS_PM5";
        Pm5CommandDeleteEnvironment  deleteEnv = new Pm5CommandDeleteEnvironment();
        InetSocketAddress socketAddr = cData.getSocketAddress();
        if(socketAddr != null)
            deleteEnv.ipv4_address = socketAddr.getAddress().getHostAddress();
        else
            deleteEnv.pm5_serial_number = serialNum;

        deleteEnv.environment = environment;

        try {
            sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey,deleteEnv));

        } catch(IOException ioEx)
        {
            throw getCreateCmdStrFailMsg(commandKey);
        }
    }

    @Override
    public void deleteSubEnvironments(String environment, String serialNum,List<String> subSerialNums) throws ServiceQueryException {
        // Removes the named environment from each listed adapter in a single command.
        String commandKey = "DELETE_ENVIRONMENTS";
        Pm5CommandDeleteSubsEnv  delSubEnv = new Pm5CommandDeleteSubsEnv();
        InetSocketAddress socketAddr = cData.getSocketAddress();
        if(socketAddr != null)
            delSubEnv.ipv4_address = socketAddr.getAddress().getHostAddress();
        else
            delSubEnv.pm5_serial_number = serialNum;

        delSubEnv.serial_numbers = new String[subSerialNums.size()];
        delSubEnv.environment = environment;
        for(int i = 0; i < subSerialNums.size();i++)
            delSubEnv.serial_numbers[i] = subSerialNums.get(i);

         try {
            sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey,delSubEnv));

          } catch(IOException ioEx)
          {
            throw getCreateCmdStrFailMsg(commandKey);
          }
     }
    @Override
    public Pm5Versions getFirmwareInfo(String serialNum) throws ServiceQueryException {
        // Only the first reply entry is read; an empty reply array would fail on the index.
        String commandKey = "GET_PM5_FIRMWARE_INFO";
        Pm5CommandGetFWInfo fwInfo = new Pm5CommandGetFWInfo();

        InetSocketAddress socketAddr = cData.getSocketAddress();
        if(socketAddr != null)
            fwInfo.ipv4_address = socketAddr.getAddress().getHostAddress();
        else
            fwInfo.pm5_serial_number = serialNum;

        try {
            Pm5GetFWInfoReturn returnVal = (Pm5GetFWInfoReturn) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, fwInfo));
            // The command version reported in the reply is copied into the versions object, so the
            // caller gets the service version together with the firmware versions.
            returnVal.pm5cmd[0].pm5_main.versions.setServiceVersion(returnVal.pm5cmd[0].pm5cmd_version);
            return returnVal.pm5cmd[0].pm5_main.versions;

        } catch(IOException ioEx)
        {
            throw getCreateCmdStrFailMsg(commandKey);
        }

    }
    @Override
    public Map<String, FirmwareInfo> getSubFirmwareInfo(String serialNum,List<String> subSerialNums) throws ServiceQueryException {
        // Collects firmware info keyed by adapter serial across every reply entry. No entries are
        // skipped for empty serials, and a repeated serial keeps its last value.
        String commandKey = "GET_FIRMWARE_INFO";
        Map<String,FirmwareInfo> results = new HashMap<>();

        Pm5CommandGetSubsFWInfo getSubsFWInfo = new Pm5CommandGetSubsFWInfo();

        InetSocketAddress socketAddr = cData.getSocketAddress();
        if(socketAddr != null)
            getSubsFWInfo.ipv4_address = socketAddr.getAddress().getHostAddress();
        else
            getSubsFWInfo.pm5_serial_number = serialNum;

        getSubsFWInfo.serial_numbers = new String[subSerialNums.size()];
        for(int i = 0; i < subSerialNums.size();i++)
            getSubsFWInfo.serial_numbers[i] = subSerialNums.get(i);

        try {

            Pm5GetSubFWInfoReturn returnVal = (Pm5GetSubFWInfoReturn)sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey, getSubsFWInfo));

            for(Pm5CmdGetSubFWInfo cmd : returnVal.pm5cmd)
                    for(Pm5Adapter adapter : cmd.pm5_main.adapters )
                        results.put(adapter.serial_number, adapter.info );

            return results;

        } catch(IOException ioEx)
        {
            throw getCreateCmdStrFailMsg(commandKey);
        }
    }

    @Override
    public Map<String, FirmwareInfo> getFirmwareInfo(List<String> serialNums) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
   @Override
   public void transferEnvironment(String environment, List<String> serialNums) throws ServiceQueryException {
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void transferEnvironment(String environment, String serialNum) throws ServiceQueryException {
          // Transfers an environment to the unit itself; the adapter variant below uses its own
          // key and a sub-unit serial list.
          String commandKey = "TRANSFER_ENVIRONMENT_PM5";
          Pm5CommandTransferEnvironmentPm5  transferEnv = new Pm5CommandTransferEnvironmentPm5();
          InetSocketAddress socketAddr = cData.getSocketAddress();
          if(socketAddr != null)
              transferEnv.ipv4_address = socketAddr.getAddress().getHostAddress();
          else
              transferEnv.pm5_serial_number = serialNum;

          transferEnv.environment = environment;

         try {
              sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey,transferEnv));

         } catch(IOException ioEx)
         {
               throw getCreateCmdStrFailMsg(commandKey);
          }
     }

    @Override
    public void transferEnvironmentToSubs(String environment,String serialNum, List<String> subSerialNums) throws ServiceQueryException {
            // Sends one environment name to all listed adapters in a single command.
            String commandKey = "TRANSFER_ENVIRONMENT";
            Pm5CommandTransferEnvironment transferEnv = new Pm5CommandTransferEnvironment();
            InetSocketAddress socketAddr = cData.getSocketAddress();
            if(socketAddr != null)
                transferEnv.ipv4_address = socketAddr.getAddress().getHostAddress();
            else
                transferEnv.pm5_serial_number = serialNum;

            transferEnv.serial_numbers = new String[subSerialNums.size()];
            transferEnv.environment = environment;
            for(int i = 0; i < subSerialNums.size();i++)
                transferEnv.serial_numbers[i] = subSerialNums.get(i);

            try {
               sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey, transferEnv));

            } catch(IOException ioEx)
            {
               throw getCreateCmdStrFailMsg(commandKey);
            }
     }

     @Override
     public Map<String, String> listSubPgmStats(String environment, String serialNum,List<String> subSerialNumbers) throws ServiceQueryException {
            // Builds one comma-joined stats string per adapter serial for the given environment.
            String commandKey = "GET_PROGRAM_STATS";
            Map<String,String> results = new HashMap<>();
            Pm5CommandGetPgmStats pgmStats = new Pm5CommandGetPgmStats();

            InetSocketAddress socketAddr = cData.getSocketAddress();
            if(socketAddr != null)
                pgmStats.ipv4_address = socketAddr.getAddress().getHostAddress();
            else
                pgmStats.pm5_serial_number = serialNum;

            pgmStats.serial_numbers = new String[subSerialNumbers.size()];
            pgmStats.environment = environment;
            for(int i = 0; i < subSerialNumbers.size();i++)
                pgmStats.serial_numbers[i] = subSerialNumbers.get(i);

            try {
                Pm5GetPgmStatsReturn returnVal = (Pm5GetPgmStatsReturn)sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, pgmStats));

                for(Pm5CmdGetPgmStats cmd : returnVal.pm5cmd)
                {
                    for(Pm5Adapter adapter : cmd.pm5_main.adapters )
                    {
                        // Empty stat strings are dropped and every kept one is followed by a
                        // comma. For example, stats ["12","","3"] give "12,3,", and an adapter
                        // with no non-empty stats maps to an empty string.
                        String statsResult = "";
                        for(String s : adapter.stats)
                        {
                            if(!s.isEmpty())
                                statsResult += (s + ",");
                        }

                        results.put(adapter.serial_number, statsResult);
                    }
                }

                return results;

            } catch(IOException ioEx)
            {
                throw getCreateCmdStrFailMsg(commandKey);
            }
     }

    @Override
    public void eraseTarget(String toolPackPath,List<SubUnitInfo> subInfo) throws ServiceQueryException {
                throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public void eraseSubUnitTargets(String serialNum, String toolPackPath,List<SubUnitInfo> subInfo) throws ServiceQueryException {
        // Blank check and erase both build their adapter list with getPackAdapterInfo, so each
        // adapter also carries the ptg settings and the dual-partition flag from cData.
        String commandKey = "ERASE_TARGET";
        try {
            Pm5EraseTargetReturn pm5Ret;
            Pm5CommandEraseTarget sendCmd = new Pm5CommandEraseTarget();
            sendCmd.adapters = getPackAdapterInfo(subInfo);

            InetSocketAddress socketAddr = cData.getSocketAddress();
            if(socketAddr != null)
                sendCmd.ipv4_address = socketAddr.getAddress().getHostAddress();
            else
                sendCmd.pm5_serial_number = serialNum;

            // The tool pack path is passed through exactly as given.
            sendCmd.toolpack_path = toolPackPath;
            pm5Ret = (Pm5EraseTargetReturn) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, sendCmd));

            // Only the adapters in the first reply entry are handed to displayAdapterResults.
            displayAdapterResults(pm5Ret.pm5cmd[0].pm5_main.adapters);
        } catch (IOException ioEx) {
            throw getCreateCmdStrFailMsg(commandKey);
        }

    }

    @Override
    public void programUnits(String environmentPath, List<String> serialNums) throws ServiceQueryException {
                throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public void programSubUnitTargets(String environmentPath, String serialNum, List<String> subSerialNums) throws ServiceQueryException {
        // Programs the listed adapters from an environment that is identified by name only.
        String commandKey = "PROGRAM_ENVIRONMENT";
         try {
            Pm5ProgramReturn pm5Ret;
            Pm5CommandProgram sendCmd = new Pm5CommandProgram();

            InetSocketAddress socketAddr = cData.getSocketAddress();
            if(socketAddr != null)
                sendCmd.ipv4_address = socketAddr.getAddress().getHostAddress();
            else
                sendCmd.pm5_serial_number = serialNum;

            sendCmd.serial_numbers = subSerialNums.toArray(new String[0]);
            // Only the final path component is sent. For example, "/work/envs/MyEnv" sends
            // "MyEnv", so any directories above it are not part of the command.
            Path origainal_dir = Paths.get(environmentPath);
            String lastDirName = origainal_dir.getFileName().toString();
            sendCmd.environment = lastDirName;
            pm5Ret = (Pm5ProgramReturn)sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey,sendCmd));

            displayAdapterResults(pm5Ret.pm5cmd[0].pm5_main.adapters);
         } catch(IOException ioEx)
         {
           throw getCreateCmdStrFailMsg(commandKey);
         }
    }

    @Override
    public void verifySubUnitTargets(String environmentPath, String serialNum,List<String> subSerialNums) throws ServiceQueryException {
         // Unlike programming, verification sends a full path, built inside the environment
         // directory.
         String commandKey = "VERIFY_TARGET";
         try {
            Pm5VerifyTargetReturn pm5Ret;
            Pm5CommandVerifyTarget sendCmd = new Pm5CommandVerifyTarget();

            InetSocketAddress socketAddr = cData.getSocketAddress();
            if(socketAddr != null)
                sendCmd.ipv4_address = socketAddr.getAddress().getHostAddress();
            else
                sendCmd.pm5_serial_number = serialNum;

            sendCmd.serial_numbers = subSerialNums.toArray(new String[0]);
            // The ptg directory is a child named after the last component. For example,
            // "/work/envs/MyEnv" becomes "/work/envs/MyEnv/MyEnv_ptg", which is sent as the
            // environment.
            Path origainal_dir = Paths.get(environmentPath);
            String lastDirName = origainal_dir.getFileName().toString();
            String newDirName = lastDirName + "_ptg";
            Path ptg_dir = origainal_dir.resolve(newDirName);
            sendCmd.environment =  ptg_dir.toString();
            pm5Ret = (Pm5VerifyTargetReturn)sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey,sendCmd));

            displayAdapterResults(pm5Ret.pm5cmd[0].pm5_main.adapters);
          } catch(IOException ioEx)
          {
            throw getCreateCmdStrFailMsg(commandKey);
          }
    }

    @Override
    public void blankCheckSubUnitTargets(String serialNum,String toolPackPath,List<SubUnitInfo> subInfo) throws ServiceQueryException {
            // Follows the same steps as eraseSubUnitTargets but uses the blank-check key and
            // return type.
            String commandKey = "BLANK_CHECK_TARGET";
            try {
                Pm5BlankCheckTargetReturn pm5Ret;
                Pm5CommandBlankCheckTarget sendCmd = new Pm5CommandBlankCheckTarget();
                sendCmd.adapters = getPackAdapterInfo(subInfo);

                InetSocketAddress socketAddr = cData.getSocketAddress();
                if(socketAddr != null)
                    sendCmd.ipv4_address = socketAddr.getAddress().getHostAddress();
                else
                    sendCmd.pm5_serial_number = serialNum;

                sendCmd.toolpack_path = toolPackPath;
                pm5Ret = (Pm5BlankCheckTargetReturn)sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey,sendCmd));

                displayAdapterResults(pm5Ret.pm5cmd[0].pm5_main.adapters);

            } catch(IOException ioEx)
            {
                throw getCreateCmdStrFailMsg(commandKey);
            }
    }
    @Override
    public Map<String, String> getSubsActiveEnvironmentUniqueId(List<String> subSerialNums) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported");
    }

     @Override
     public String getActiveEnvironmentUniqueId(String serialNum) throws ServiceQueryException {
        // Reads the unique id of the unit's active environment from the first reply entry.
        String commandKey = "GET_ACTIVE_ENVIRONMENT_UNIQUE_ID_PM5";
        try {
            Pm5CommandGetActiveEnvUniqueId sendCmd = new Pm5CommandGetActiveEnvUniqueId();

            InetSocketAddress socketAddr = cData.getSocketAddress();
            if(socketAddr != null)
                sendCmd.ipv4_address = socketAddr.getAddress().getHostAddress();
            else
                sendCmd.pm5_serial_number = serialNum;

             Pm5GetActiveEnvUniqueIdReturn pm5Ret = (Pm5GetActiveEnvUniqueIdReturn) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, sendCmd));

             return pm5Ret.pm5cmd[0].pm5_main.unique_id;

         } catch(IOException ioEx)
         {
             throw getCreateCmdStrFailMsg(commandKey);
         }

     }
    @Override
    public Map<String, EnvironmentInfo> getActiveEnvironmentInfo(List<String> subSerialNums) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public List<String> getToolPackList(String serialNum)  throws ServiceQueryException{
        // Lists the tool packs reported by the first reply entry.
        String commandKey = "LIST_TOOLPACKS";
        List<String> tpVersions = new ArrayList<>();
        Pm5ListToolpacksReturn pm5Ret;
        try
        {
             Pm5CommandListToolpacks sendCmd = new Pm5CommandListToolpacks();
             InetSocketAddress socketAddr = cData.getSocketAddress();
             if(socketAddr != null)
                  sendCmd.ipv4_address = socketAddr.getAddress().getHostAddress();
             else
                  sendCmd.pm5_serial_number = serialNum;

             pm5Ret = (Pm5ListToolpacksReturn) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, sendCmd));
             // Arrays.asList returns a fixed-size list backed by the reply's array, so callers
             // cannot add or remove items.
             tpVersions = Arrays.asList(pm5Ret.pm5cmd[0].pm5_main.toolpacks);

             return tpVersions;

        } catch(IOException ioEx)
        {
             throw getCreateCmdStrFailMsg(commandKey);
        }
    }

    @Override
    public String getPM5Logs(String serialNum) throws ServiceQueryException {
        // The last entry's message wins when the reply holds several. With no entries, the initial
        // empty string is returned.
        String commandKey = "GET_LOG";
        String results = "";

        try {
            Pm5CommandGetLog gl = new Pm5CommandGetLog();

            InetSocketAddress socketAddr = cData.getSocketAddress();
            if(socketAddr != null)
                gl.ipv4_address = socketAddr.getAddress().getHostAddress();
            else
                gl.pm5_serial_number = serialNum;

            Pm5GetLogReturn command = (Pm5GetLogReturn)sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey,gl));

            for(Pm5CmdGetLog pm5cmd : command.pm5cmd)
               results = pm5cmd.message;

            return results;

        } catch(IOException ioEx)
        {
            throw getCreateCmdStrFailMsg(commandKey);
        }
    }

   @Override
   public void switchToolpack(String serialNum, String toolpackVersion) throws ServiceQueryException {
        // After sending the switch command, the method polls status every 100 ms until it reports
        // completion.
        String commandKey = "SWITCH_TOOLPACK";
        try
        {
            Pm5CommandSwitchToolpack st = new Pm5CommandSwitchToolpack();
            InetSocketAddress socketAddr = cData.getSocketAddress();
            if(socketAddr != null)
                st.ipv4_address = socketAddr.getAddress().getHostAddress();
            else
                st.pm5_serial_number = serialNum;

            st.toolpack = toolpackVersion;
            sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, st));

            getCommandStatus(100,serialNum);

            // Reaching this line means the switch and the polling finished without error, yet the
            // method still throws a ServiceQueryException with the PM5_SHUTDOWM message. Callers
            // therefore receive that exception on the normal path.
            throw  new ServiceQueryException(msgBundle.getString("PM5_SHUTDOWM"));

       }catch(IOException ioEx) {
           throw getCreateCmdStrFailMsg(commandKey);
       }
   }

   @Override
   public void readSubUnitTargets(String serialNum,String toolPackPath, List<SubUnitInfo> subInfo) throws ServiceQueryException {
        // Reads target memory from each listed adapter into the file path given in its
        // SubUnitInfo.
        String commandKey = "READ";

        try {
            Pm5CommandRead r = new Pm5CommandRead();

            InetSocketAddress socketAddr = cData.getSocketAddress();
            if(socketAddr != null)
                r.ipv4_address = socketAddr.getAddress().getHostAddress();
            else
                r.pm5_serial_number = serialNum;

            r.toolpack_path = toolPackPath;

            // One ReadInfo per sub-unit, in list order. The index i is advanced only on the last
            // assignment, so all five fields land in the same slot; the dual-partition flag comes
            // from cData and is the same for all entries.
            r.adapters = new ReadInfo[subInfo.size()];
            int i = 0;
            for(SubUnitInfo s : subInfo)
            {
                r.adapters[i] = new ReadInfo();
                r.adapters[i].serial_number = s.serialNumber;
                r.adapters[i].device = s.deviceName;
                r.adapters[i].in_dual_partition_mode = cData.getIsInDualParitionMode();
                r.adapters[i++].output_path = s.filePath;
            }

            Pm5ReadReturn pm5Ret = (Pm5ReadReturn) sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey,r));

            displayAdapterResults(pm5Ret.pm5cmd[0].pm5_main.adapters);

        }catch(IOException ioEx) {
            throw getCreateCmdStrFailMsg(commandKey);
        }
   }
    @Override
    public void getAuthentication(String serialNum) throws ServiceQueryException {
            // Requests authentication from the unit. The parsed reply is not read any further in
            // this method.
            String commandKey = "GET_ASYMMETRIC_AUTH";
            try {
                Pm5CommandGetAuthentication ga = new Pm5CommandGetAuthentication();

                InetSocketAddress socketAddr = cData.getSocketAddress();
                if(socketAddr != null)
                    ga.ipv4_address = socketAddr.getAddress().getHostAddress();
                else
                    ga.pm5_serial_number = serialNum;

                Pm5GetAuthenticationReturn pgar = (Pm5GetAuthenticationReturn)sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, ga));

            } catch(ServiceQueryException sqex)
            {
                messages.displayMessage(sqex.getErrorMessage(),true);

            }catch(IOException ioEx)
            {
                throw getCreateCmdStrFailMsg(commandKey);
            }

    }

    /**
     * Polls GET_STATUS with no limit on the number of attempts, sleeping pollInterval milliseconds
     * between requests, until the unit reports "none" or "done". A failed status reply throws out
     * of the loop through validateCommandResponse.
     */
    protected void getCommandStatus(int pollInterval,String serialNum) throws ServiceQueryException
    {
        String commandKey  =  "GET_STATUS";

        try {
            Pm5CommandGetStatus gs = new Pm5CommandGetStatus();

            InetSocketAddress socketAddr = cData.getSocketAddress();
            if(socketAddr != null)
                gs.ipv4_address = socketAddr.getAddress().getHostAddress();
            else
                gs.pm5_serial_number = serialNum;

            boolean firstTime = true;

            while(true)
            {
                // validateCommandResponse does not print GET_STATUS messages, so this loop alone
                // decides what status text is shown.
                Pm5GetStatusReturn retCmd = (Pm5GetStatusReturn) sendCommandString(commandKey,cBuilder.getCommandStringFromObject(commandKey,gs));

                // "none" ends polling silently, while "done" first prints a newline to end any
                // progress line left by the percentage updates.
                if(retCmd.message.equals("none")) {
                    return;
                }
                else if(retCmd.message.equals("done")) {
                    messages.displayMessage("\n", false);
                    return;
                }
                else if(!retCmd.message.equals("working")) {
                    // Messages containing "%" are written directly, preceded by a backspace and
                    // ending in a carriage return, so a following update such as "45%" after "40%"
                    // overwrites the same console line instead of adding a new one.
                    if(retCmd.message.contains("%")) {
                        messages.displayMessageDirect("\b");
                        messages.displayMessageDirect(retCmd.message + '\r');
                    }
                    else {
                        messages.displayMessage("\n" + retCmd.message, false);
                    }
                }
                firstTime = false;

               try {
                    Thread.sleep(pollInterval);

                } catch(java.lang.InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }

        }catch(java.io.IOException ex) {
            throw getCreateCmdStrFailMsg(commandKey);
        }

    }

    /**
     * Builds one AdapterInfo per SubUnitInfo, in list order, copying device and serial. The ptg
     * settings and dual-partition flag are read from cData for each entry at call time. An empty
     * list gives an empty array.
     */
    protected AdapterInfo[] getPackAdapterInfo(List<SubUnitInfo> sInfos){
        AdapterInfo[] ais = new AdapterInfo[sInfos.size()];
        int i = 0;
        for(SubUnitInfo s : sInfos)
        {
            AdapterInfo ai = new AdapterInfo();
            ai.device = s.deviceName;
            ai.serial_number = s.serialNumber;
            ai.settings = cData.getPtgSettings();
            ai.in_dual_partition_mode = cData.getIsInDualParitionMode();
            ais[i++] = ai;
        }
        return ais;
    }


    /**
     * Has an empty body in this class, so erase, program, verify, blank check and read show no
     * per-adapter results here unless a subclass overrides it.
     */
    protected void displayAdapterResults(Pm5Adapter[] adapters){
    }

    /**
     * The formatted FAILED_SENDING_COMMAND text is followed directly by failMsg with no separator
     * added.
     */
    protected ServiceQueryException getFailedCommandMsg(String command,String failMsg){
        String msg = String.format(msgBundle.getString("FAILED_SENDING_COMMAND"), command);
        msg += failMsg;
        return new ServiceQueryException(msg);
    }
    /**
     * Combines the formatted FAILED_SENDING_COMMAND text, a single space and the
     * FAILED_CREATING_COMMAND text into one exception message.
     */
    protected  ServiceQueryException getCreateCmdStrFailMsg(String command){
        String msg = String.format(msgBundle.getString("FAILED_SENDING_COMMAND"), command);
        msg += " " + msgBundle.getString("FAILED_CREATING_COMMAND");
        return new ServiceQueryException(msg);
    }

    /**
     * Sends the string, parses the reply with the parser for the same key, then validates it;
     * validation may throw or print the success message. The result is returned as Object, and
     * each caller casts it to the return type that belongs to its key.
     */
    protected  Object sendCommandString(String commandKey, String commandStr ) throws ServiceQueryException
    {
        Object retCmd = null;

        try {
            retCmd =  cBuilder.getReturnCommandFromString(commandKey, serviceCom.sendAndReceiveData(commandStr, 0));
            validateCommandResponse(commandKey, retCmd);
            return retCmd;

        } catch (Pm5ServiceException ex)        //PM5 Command Error
        {
            String error = ex.getLocalizedMessage();
            throw new ServiceQueryException(error);     //Return the command error
        }

        catch (java.io.IOException ioEx)
        {
            String msg = String.format(msgBundle.getString("COMMAND_PROTOCOL_ERROR"), commandKey, ioEx.getLocalizedMessage());
            throw new ServiceQueryException(msg);
        }
    }

    /**
     * Three outcomes: no parsed reply, a reply flagged as failed, or success. Any non-null reply
     * must implement CommandResult, because it is cast to that type.
     */
    protected void validateCommandResponse(String sentCommandKey, Object response) throws ServiceQueryException
    {
        // A null reply means the builder produced nothing for this key, which is reported through
        // the UNKNOWN_COMMAND_KEY message.
        if(response == null)
        {
            String message = String.format(msgBundle.getString("UNKNOWN_COMMAND_KEY"), sentCommandKey);
            throw new ServiceQueryException(message);
        }
        else
        {
            String message = ((CommandResult)response).getResultMessage();
            if(((CommandResult)response).getFailed())
            {
                // On failure, the adapter log blocks are shown first; only the remaining text
                // becomes the exception message.
                message = handleAdapterMessages(message);
                throw new ServiceQueryException(message);
            }
            else if(!sentCommandKey.equals("GET_STATUS")) {
                messages.displayMessage(message, false);
            }
        }
    }
    //Get all the adapter message log results and create formatted entries
    protected String handleAdapterMessages(String msg){
        // Displayed lines are collected in their order of discovery: an "Adapters" header first if
        // present, then each serial-number block.
        List<String> extracted = new ArrayList<>();
        //Clean up clutter from JSon parsing
        Pattern adaptersPattern = Pattern.compile("(?i)\\bAdapters\\b\\s*", Pattern.MULTILINE);
        Matcher adaptersMatcher = adaptersPattern.matcher(msg);
        if (adaptersMatcher.find()) {
            extracted.add("Adapters");
            msg = adaptersMatcher.replaceFirst("");
        }
        //Handle adapter log messages
        Pattern serialPattern = Pattern.compile( "Serial Number\\s+\\S+.*?(?=(?:\\s+Serial Number|\\z))", Pattern.DOTALL);
        Matcher serialMatcher = serialPattern.matcher(msg);
        StringBuffer sb = new StringBuffer();
        // For example, "Adapters Serial Number 11 ok Serial Number 22 fail erase" yields the
        // header, then "Serial Number 11 ok" and "Serial Number 22 fail erase", and leaves no
        // other text.
        while (serialMatcher.find()) {
            extracted.add(serialMatcher.group().trim());
            // Replacing each match with nothing removes the block from the remaining text, and
            // appendTail then adds whatever follows the last block.
            serialMatcher.appendReplacement(sb, "");
        }
        serialMatcher.appendTail(sb);
        //Display each message with format separation
        for (String s : extracted) {
            messages.displayMessage("\n", false);
            // A case-insensitive "fail" anywhere in a line shows it as an error; every other line
            // is shown normally, each preceded by a newline.
            if(s.toLowerCase().contains("fail")) {
                messages.displayMessage(s, true);
            }
            else {
                messages.displayMessage(s,false);
            }
        }
        // The closing newline is printed only when at least one line was shown.
        if(!extracted.isEmpty()) {
            messages.displayMessage("\n", false);
        }

        // The text outside the header and the blocks, trimmed, becomes the exception message in
        // validateCommandResponse.
        return sb.toString().trim();
    }

}
