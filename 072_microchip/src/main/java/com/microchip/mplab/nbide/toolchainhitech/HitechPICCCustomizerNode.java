/*
 * Builds the option-language context properties for a HI-TECH customizer node by choosing the
 * HitechRuntimeProperties subclass that matches the configuration's toolchain meta ID. It reads
 * the project and conf fields it inherits and looks up the configuration book through the project
 * lookup. It returns null, after a SEVERE log, when the provider or the descriptor is missing or
 * the ID is not one of the five known values.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui.CustomizerNode;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui.LanguageToolchainCustomizerNode;

import java.util.Properties;
import java.util.logging.Level;

public class HitechPICCCustomizerNode extends LanguageToolchainCustomizerNode {

    public HitechPICCCustomizerNode(String id, String name, CustomizerNode[] children, OptionLanguage.Signature sig) {
        super(id, name, children, sig);
    }

    @Override
    public Properties getOptionLanguageContextProperties() {
        Properties res = null;
        ConfigurationBookProvider descProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
        if (descProvider == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "HitechPICCCustomizerNode::getOptionLanguageContextProperties, Couldn't get ConfigurationDescriptorProvider!");
        } else {
            MakeConfigurationBook desc = descProvider.getConfigurationDescriptor();
            if (desc == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "HitechPICCCustomizerNode::getOptionLanguageContextProperties, Couldn't access MakeConfigurationDescriptor!");
            } else {
                HitechRuntimeProperties rtp = null;
                
                // IDs compare case-insensitively, so "HI-TECH-PICC18" also selects the PICC18
                // variant; every branch passes the same descriptor and configuration.
                if("hi-tech-picc".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue()))
                    rtp = new PICCHitechRuntimeProperties(desc, conf);
                else if("hi-tech-picc18".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue()))
                    rtp = new PICC18HitechRuntimeProperties(desc, conf);
                else if("hi-tech-picc18-std".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue()))
                    rtp = new PICC18STDHitechRuntimeProperties(desc, conf);
                else if("hi-tech-picc32".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue()))
                    rtp = new PICC32HitechRuntimeProperties(desc, conf);
                else if("hi-tech-dspicc".equalsIgnoreCase(conf.getLanguageToolchain().getMetaID().getValue()))
                    rtp = new DSPICCHitechRuntimeProperties(desc, conf);
                
                // The assignment relies on HitechRuntimeProperties being a Properties, so the
                // flags it set while being constructed become the returned context.
                if (rtp == null)
                    MPLABLogger.mplog.log(Level.SEVERE, "HitechPICCCustomizerNode::getOptionLanguageContextProperties, Couldn't create HitechRuntimeProperties!");
                else
                    res = rtp;
            }
        }
        
        // Null here stands for any of the three failures; they can be told apart only by the log
        // message.
        return res;
    }
}
