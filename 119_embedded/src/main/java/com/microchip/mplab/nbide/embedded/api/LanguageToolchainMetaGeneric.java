/*
 * Resolves per-toolchain overrides for a generic language toolchain: each ForConfiguration method
 * looks up the third-party compiler record cached for the given toolchain location and uses its
 * value when one is present. If there is no record, or the value is null or empty, the default
 * inherited from LanguageToolchainMeta is returned. Tool customizer node names are merged item by
 * item, not replaced as a whole list.
 */
package com.microchip.mplab.nbide.embedded.api;

import com.microchip.crownking.mplabinfo.MakefileXMLException;
import com.microchip.crownking.mplabinfo.ThirdPartyCompilersCache;
import com.microchip.crownking.mplabinfo.mpThirdPartyCompiler;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class LanguageToolchainMetaGeneric extends LanguageToolchainMeta {
    
    public LanguageToolchainMetaGeneric(Node node, ClassLoader classloader) throws MakefileXMLException {
        super(node, classloader);
    }

    public Map<String, String> getMakefileWriterIOExtensionMapForConfiguration(String toolchainLocation) {
        mpThirdPartyCompiler dynamicRules = ThirdPartyCompilersCache.getThirdPartyCompiler(toolchainLocation);
        Map<String, String> defaultMap = getMakefileWriterInfo().getMapInputToOutputExtensions();
        // Null when there is no record or the record has no makefile writer info, so both cases
        // fall through to the default map below.
        Map<String, String> customMap = (dynamicRules == null ? null : (dynamicRules.getMakefileWriterInfo() == null ? null : dynamicRules.getMakefileWriterInfo().getMapInputToOutputExtensions()));

        // An empty custom map counts as absent, so a record with no extension rules keeps the
        // default input-to-output extension mapping.
        if(dynamicRules != null && (customMap != null && !customMap.isEmpty())) {
            return customMap;
        }
        return defaultMap;
    }
    
    public String getToolchainCustomizerNodeNameForConfiguration(String toolchainLocation) {
        mpThirdPartyCompiler dynamicRules = ThirdPartyCompilersCache.getThirdPartyCompiler(toolchainLocation);
        String defaultName = getToolchainCustomizerNodeName();
        String customName = (dynamicRules == null) ? null : dynamicRules.getToolchainCustomizerNodeName();

        // An empty name is treated like a missing one, so the default customizer node name is
        // used.
        if(dynamicRules != null && (customName != null && !customName.isEmpty())) {
            return customName;
        }
        return defaultName;
    }
    
    public List<String> getToolCustomizerNodeNamesForConfiguration(String toolchainLocation) {
        mpThirdPartyCompiler dynamicRules = ThirdPartyCompilersCache.getThirdPartyCompiler(toolchainLocation);
        List<String> defaultNodeNames = getToolCustomizerNodeNames();
        List<String> customNodeNames = (dynamicRules == null) ? null : dynamicRules.getToolCustomizerNodeNames();

        // Items, which are left empty (null or empty), use the default value
        if(dynamicRules != null && customNodeNames != null) {
            String temp = null;
            for(int i = 0; i < customNodeNames.size(); i++) {
                temp = customNodeNames.get(i);
                if(temp == null || temp.isEmpty()) {
                    customNodeNames.set(i, defaultNodeNames.get(i));
                }
            }
            return customNodeNames;
        }
        return defaultNodeNames;
    }

    /**
     * The record's name, when non-empty, replaces the name from getName() for this toolchain
     * location.
     */
    public String getLanguageToolNameForConfiguration(String toolchainLocation) {
        mpThirdPartyCompiler dynamicRules = ThirdPartyCompilersCache.getThirdPartyCompiler(toolchainLocation);
        String defaultName = getName();
        String customName = (dynamicRules == null) ? null : dynamicRules.getName();

        if(dynamicRules != null && (customName != null && !customName.isEmpty())) {
            return customName;
        }
        return defaultName;
    }

    @Override
    public List<Node> getLanguageTools() {
        return super.getLanguageTools();
    }

}
