/*
 * Translates between command objects and JSON text in both directions. Outbound, an abstract
 * command id is resolved to a wire id through the defines map, written into the matching command
 * object's command_id, and serialized with Jackson. Inbound, the same abstract id picks the
 * response class that the reply text is parsed into. Three Jackson objects are built once per
 * instance: a default writer that emits null fields, a writer that drops them, and a reader that
 * ignores unknown properties. Both switches are keyed on the same id strings, so a new command
 * needs a case in each.
 */
package com.microchip.mplab.mdbcore.pm5.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandBase;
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
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandUpdateFirmware;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandVerifyTarget;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5BlankCheckTargetReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5DeletSubsEnvReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5DeleteEnvironmentReturn;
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
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5SetSubActiveEnvReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5SwitchToolpackReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5TransferEnvironmentPm5Return;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5TransferEnvironmentReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5UpdateFirmwareReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5VerifyTargetReturn;

import java.io.IOException;
import java.util.Map;

@SuppressWarnings("ALL")
public class Pm5CommandBuilderProvider implements CommandBuilder {

    /**
     * Writer for nearly every outbound command; it keeps ObjectMapper defaults, so fields that are
     * null are still written out as JSON null.
     */
    protected final ObjectWriter ow = new ObjectMapper().writer();
    /**
     * Reader for every response type. The constructor makes it lenient, so replies carrying fields
     * that the response classes do not declare still parse.
     */
    protected final ObjectMapper or = new ObjectMapper();
    /**
     * Writer that omits null properties. It comes from its own mapper, so its inclusion setting
     * does not affect ow or or.
     */
    protected final ObjectWriter ow_non_null;
    /**
     * Maps abstract ids such as ERASE_TARGET to the command_id string actually sent. The map is
     * stored by reference, so later changes made by its owner are seen by lookups here.
     */
    protected Map<String , String> defines;

    public Pm5CommandBuilderProvider(Map<String , String> defines) {
        this.defines = defines;
        // Jackson's default is to throw on any JSON property with no matching field;
        // getReturnCommandFromString would turn that into an IOException carrying the reply text.
        or.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        ObjectMapper mapper = new ObjectMapper();
        // NON_NULL drops each property whose value is null, so an unset field is absent from the
        // text instead of appearing as null.
        mapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
        ow_non_null = mapper.writer();
    }

    /**
     * building method from abstract class to object
     *
     * @param AbstractCommandId
     * @param param is the command to be send to service
     * @return transmitted command of the string
     *
     * Notes: The command is sent by converting it from object to the expected string
     */
    @Override
    public String getCommandStringFromObject(String AbstractCommandId, Object param) throws IOException {

        // Resolves the wire id first, then writes it into the command and serializes it. The
        // caller's object keeps the new command_id afterwards, because the field is set on it
        // directly and not on a copy.
        Pm5CommandBase c;
        String retVal = "";
        String commandId = "";

        // endTransmission skips the defines map and always uses the literal end-transmission. No
        // switch case matches it, so it ends in the default branch and param is ignored.
        if(AbstractCommandId.equals("endTransmission"))
            commandId = "end-transmission";
        else
            commandId = defines.get(AbstractCommandId);

        // An id missing from defines fails here with an IOException that has an empty message,
        // before any cast, even when the switch has a case for it. For example, READ absent from
        // the map throws instead of reaching the READ case.
        if(commandId == null)
            throw new IOException("");

        // Each typed case casts param to its command class. A param of another type throws
        // ClassCastException; a null param passes the cast but throws NullPointerException on the
        // command_id assignment.
        switch(AbstractCommandId) {
            case "ERASE_TARGET":
                c = (Pm5CommandEraseTarget)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "BLANK_CHECK_TARGET":
                c = (Pm5CommandBlankCheckTarget)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "VERIFY_TARGET":
                c = (Pm5CommandVerifyTarget)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            // Example: if defines maps READ to s, param is cast to Pm5CommandRead, its command_id
            // becomes s, and the whole object, null fields included, is written by ow.
            case "READ":
                c = (Pm5CommandRead) param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "DELETE_ENVIRONMENTS_PM5":
                c = (Pm5CommandDeleteEnvironment)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "PROGRAM_ENVIRONMENT":
                c = (Pm5CommandProgram)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "LIST_ADAPTERS":
                c = (Pm5CommandListAdapters)param;
                c.command_id = commandId;
                // LIST_ADAPTERS is the only case written through ow_non_null, so its null fields
                // are left out of the request rather than sent as null.
                retVal = convertCommandToStringNonNullOnly(c);
                break;
            case "LIST_PM5":
                c = (Pm5CommandListPm5)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "LIST_ENVIRONMENTS_PM5":
                c = (Pm5CommandListPm5Envs)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            // The labels here and in getReturnCommandFromString must pair the same types. For
            // example, LIST_ENVIRONMENTS uses Pm5CommandListAdaptersEnvs out and
            // Pm5ListAdaptersEnvsReturn back, while LIST_ENVIRONMENTS_PM5 uses the Pm5 env types.
            case "LIST_ENVIRONMENTS":
                c = (Pm5CommandListAdaptersEnvs)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "LIST_TOOLPACKS":
                c = (Pm5CommandListToolpacks)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "GET_PM5_FIRMWARE_INFO":
                c = (Pm5CommandGetFWInfo)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "UPDATE_FIRMWARE":
                c = (Pm5CommandUpdateFirmware)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "GET_STATUS":
                c = (Pm5CommandGetStatus)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "TRANSFER_ENVIRONMENT":
                c = (Pm5CommandTransferEnvironment)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "TRANSFER_ENVIRONMENT_PM5":
                c = (Pm5CommandTransferEnvironmentPm5)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "GET_LOG":
                c = (Pm5CommandGetLog)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "SWITCH_TOOLPACK":
                c = (Pm5CommandSwitchToolpack)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "GET_ASYMMETRIC_AUTH":
                c = (Pm5CommandGetAuthentication)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "GET_FIRMWARE_INFO":
                c = (Pm5CommandGetSubsFWInfo)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "DELETE_ENVIRONMENTS":
                c = (Pm5CommandDeleteSubsEnv)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "GET_PROGRAM_STATS":
                c = (Pm5CommandGetPgmStats)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "GET_ACTIVE_ENVIRONMENT_UNIQUE_ID_PM5":
                c = (Pm5CommandGetActiveEnvUniqueId)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "GET_ACTIVE_ENVIRONMENT":
                c = (Pm5CommandGetSubsActiveEnv)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            case "SET_ACTIVE_ENVIRONMENT":
                c = (Pm5CommandSetSubsActiveEnv)param;
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
            // Reached by endTransmission and by any id that has an entry in defines but no case
            // here. A fresh Pm5CommandBase with the resolved command_id is serialized; param is
            // never read, so it may be null.
            default:
                c = new Pm5CommandBase();
                c.command_id = commandId;
                retVal = convertCommandToString(c);
                break;
        }

        return retVal;
    }

    /**
     * building method from string data (query result) to returnCommand derived class of pm5commandbase
     * @param AbstractCommandId
     * @param str is the result from service polled
     * @return returnCommand to the caller
     *
     * Notes: The result from service is converted to object
     */
    @Override
    public Object getReturnCommandFromString(String AbstractCommandId, String str) throws IOException {
        // The abstract id picks the response class directly, without consulting defines, so
        // callers must pass the abstract id and not the wire id.
        try {
        switch(AbstractCommandId) {
            case "ERASE_TARGET":
                return or.readValue(str, Pm5EraseTargetReturn.class);
            case "BLANK_CHECK_TARGET":
                return or.readValue(str, Pm5BlankCheckTargetReturn.class);
            case "VERIFY_TARGET":
                return or.readValue(str, Pm5VerifyTargetReturn.class);
            case "READ":
                return or.readValue(str, Pm5ReadReturn.class);
            case "DELETE_ENVIRONMENTS_PM5":
                return or.readValue(str, Pm5DeleteEnvironmentReturn.class);
            case "PROGRAM_ENVIRONMENT":
                return or.readValue(str, Pm5ProgramReturn.class);
            case "LIST_ADAPTERS":
                return or.readValue(str, Pm5ListAdaptersReturn.class);
            case "LIST_PM5":
                return or.readValue(str, Pm5ListPm5Return.class);
            case "LIST_ENVIRONMENTS_PM5":
                return or.readValue(str, Pm5ListPm5EnvsReturn.class);
            case "LIST_ENVIRONMENTS":
                return or.readValue(str, Pm5ListAdaptersEnvsReturn.class);
            case "LIST_TOOLPACKS":
                return or.readValue(str, Pm5ListToolpacksReturn.class);
            case "GET_PM5_FIRMWARE_INFO":
                return or.readValue(str, Pm5GetFWInfoReturn.class);
            case "UPDATE_FIRMWARE":
                return or.readValue(str, Pm5UpdateFirmwareReturn.class);
            case "GET_STATUS":
                return or.readValue(str, Pm5GetStatusReturn.class);
            case "TRANSFER_ENVIRONMENT":
                return or.readValue(str, Pm5TransferEnvironmentReturn.class);
            case "TRANSFER_ENVIRONMENT_PM5":
                return or.readValue(str, Pm5TransferEnvironmentPm5Return.class);
            case "GET_LOG":
                return or.readValue(str, Pm5GetLogReturn.class);
            case "SWITCH_TOOLPACK":
                return or.readValue(str, Pm5SwitchToolpackReturn.class);
            case "GET_ASYMMETRIC_AUTH":
                return or.readValue(str, Pm5GetAuthenticationReturn.class);
            case "GET_FIRMWARE_INFO":
                return or.readValue(str, Pm5GetSubFWInfoReturn.class);
            case "DELETE_ENVIRONMENTS":
                return or.readValue(str, Pm5DeletSubsEnvReturn.class);
            case "GET_PROGRAM_STATS":
                return or.readValue(str, Pm5GetPgmStatsReturn.class);
            case "GET_ACTIVE_ENVIRONMENT_UNIQUE_ID_PM5":
                return or.readValue(str, Pm5GetActiveEnvUniqueIdReturn.class);
            case "GET_ACTIVE_ENVIRONMENT":
                return or.readValue(str, Pm5GetSubsActiveEnvReturn.class);
            case "SET_ACTIVE_ENVIRONMENT":
                return or.readValue(str, Pm5SetSubActiveEnvReturn.class);
            // The empty id, endTransmission and any unrecognised id parse nothing and fall through
            // to the null return; str is not examined in these cases.
            case "":
                break;
            default:
                break;

            }
        } catch (IOException ioEx) {
            // A parse failure, including JSON that does not fit the chosen class, is rethrown as a
            // new IOException whose message is the raw reply text; the parser's own message is not
            // kept.
            throw new IOException(str);
        }

        // Reached only after a break, that is, for ids with no response type; callers must handle
        // null.
        return null;
    }

    /**
     * Serializes with ow, so every property including nulls is emitted. Jackson writes the
     * properties of the runtime subclass, not only those declared on Pm5CommandBase.
     */
    protected String convertCommandToString(Pm5CommandBase command)
            throws IOException {
        return ow.writeValueAsString(command);
    }

    /**
     * Works like convertCommandToString but goes through ow_non_null, so properties whose value is
     * null are dropped.
     */
    protected String convertCommandToStringNonNullOnly(Pm5CommandBase command)
            throws IOException {
        return ow_non_null.writeValueAsString(command);
    }
}
