/*
 * Declares the operations a caller runs against the programming service for tool units, identified
 * by token strings, and for their sub-units: listing units and environments, reading and setting
 * active environments, deleting and transferring environments, reading firmware and toolpack
 * information, and erasing, programming, verifying, blank-checking and reading targets.
 * ServiceQueriesFactory picks the implementation from the tool type, returning
 * PaServiceQueriesProvider for the pa type and Pm5ServiceQueriesProvider otherwise. Every method
 * declares the checked ServiceQueryException, so callers must handle failure for each query.
 */
package com.microchip.mplab.mdbcore.pm5.service.utils;

import com.microchip.mplab.mdbcore.pa.service.commands.FirmwareInfo;
import com.microchip.mplab.mdbcore.pm5.environments.EnvironmentInfo;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5Versions;

import java.util.List;
import java.util.Map;

public interface ServiceQueries {

    List<String> listUnits(String stage) throws ServiceQueryException;
    List<String> listSubUnits(String toolToken) throws ServiceQueryException;
    /**
     * Overloaded: the list form returns a map of string lists, and the single-token form returns
     * one list.
     */
    Map<String, List<String>> listEnvironments(List<String> toolTokenList) throws ServiceQueryException;
    List<String> listEnvironments(String toolToken) throws ServiceQueryException;
    Map<String, List<String>> listSubEnvironments(String toolToken, List<String> subToolTokenList) throws ServiceQueryException;
    Map<String, String> getActiveEnvironments(List<String> toolToken) throws ServiceQueryException;
    Map<String, String> getSubsActiveEnvironments(String toolToken, List<String> subToolTokenList) throws ServiceQueryException;
    void setActiveEnvironments(List<String> toolToken, String envName) throws ServiceQueryException;
    void setSubsActiveEnvironments(String toolToken, List<String> subToolTokenList, String envName) throws ServiceQueryException;
    void deleteEnvironments(String toolToken, List<String> envName) throws ServiceQueryException;
    void deleteEnvironment(String toolToken, String envName) throws ServiceQueryException;
    void deleteSubEnvironments(String toolToken, String subToolToken, List<String> envName) throws ServiceQueryException;
    /**
     * The list form returns FirmwareInfo values, while the single-token form returns the
     * Pm5Versions object.
     */
    Map<String, FirmwareInfo> getFirmwareInfo(List<String> toolTokenList) throws ServiceQueryException;
    Pm5Versions getFirmwareInfo(String toolToken) throws ServiceQueryException;
    Map<String, FirmwareInfo> getSubFirmwareInfo(String toolToken, List<String> subToolTokenList) throws ServiceQueryException;
    /**
     * The list form takes several environments; the single-string form takes one.
     */
    void transferEnvironment(String toolToken, List<String> environmentList) throws ServiceQueryException;
    void transferEnvironment(String toolToken, String environment) throws ServiceQueryException;
    void transferEnvironmentToSubs(String toolToken, String environment, List<String> subToolTokenList) throws ServiceQueryException;
    Map<String, String> listSubPgmStats(String toolToken, String subToolTokenList, List<String> environment) throws ServiceQueryException;
    /**
     * SubUnitInfo carries the serial number, device name and file path for each target.
     */
    void eraseTarget(String toolToken, List<SubUnitInfo> subUnitInfoList) throws ServiceQueryException;
    void eraseSubUnitTargets(String toolToken, String subToolToken, List<SubUnitInfo> subUnitInfoList) throws ServiceQueryException;
    void programUnits(String toolToken, List<String> environmentList) throws ServiceQueryException;
    void programSubUnitTargets(String toolToken, String subToolToken, List<String> environmentList) throws ServiceQueryException;
    void verifySubUnitTargets(String toolToken, String subToolToken, List<String> environmentList) throws ServiceQueryException;
    void blankCheckSubUnitTargets(String toolToken, String subToolToken, List<SubUnitInfo> subUnitInfoList) throws ServiceQueryException;
    Map<String, String> getSubsActiveEnvironmentUniqueId(List<String> toolTokenList) throws ServiceQueryException;
    String getActiveEnvironmentUniqueId(String toolToken) throws ServiceQueryException;
    Map<String, EnvironmentInfo> getActiveEnvironmentInfo(List<String> toolTokenList) throws ServiceQueryException;
    List<String> getToolPackList(String toolToken) throws ServiceQueryException;
    void switchToolpack(String toolToken, String toolpack) throws ServiceQueryException;
    String getPM5Logs(String location) throws ServiceQueryException;
    void readSubUnitTargets(String toolToken, String subToolToken, List<SubUnitInfo> subUnitInfoList) throws ServiceQueryException;
    /**
     * Returns nothing, so failure shows up as a ServiceQueryException.
     */
    void getAuthentication(String toolToken) throws ServiceQueryException;
}
