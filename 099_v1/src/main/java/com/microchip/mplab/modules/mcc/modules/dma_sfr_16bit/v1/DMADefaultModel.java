/*
 * Holds the DMA configuration model, a DefaultModuleModel extended with a list of Channel records.
 * Each record carries a channel number, an enable flag, a trigger source and an upper-case name
 * built from the number. The mode class fills the list when it is constructed and changes the
 * enable flags as the viewer reports changes.
 */
package com.microchip.mplab.modules.mcc.modules.dma_sfr_16bit.v1;

import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import java.util.ArrayList;

public class DMADefaultModel extends DefaultModuleModel {

    private ArrayList<Channel> channelList;

    public DMADefaultModel(String modeName) {
        super(modeName);
        channelList = new ArrayList<>();
    }

    public ArrayList<Channel> getChannels() {
        return channelList;
    }

    /**
     * Appends without looking for an existing entry with the same number, so a list index equals
     * its channel number only while channels are added in order from zero; the null check rebuilds
     * the list if it is missing.
     */
    public void addChannel(Integer numchannels, boolean isEnabled, String triggerSource) {
        if (channelList == null) {
            channelList = new ArrayList<>();
        }
        channelList.add(new Channel(numchannels, isEnabled, triggerSource));
    }

    public static class Channel {

        private final int number;
        boolean isEnabled;
        private String triggerSource;
        private final String name;

        public Channel(int number, boolean isEnabled, String triggerSource) {
            this.number = number;
            this.isEnabled = isEnabled;
            this.triggerSource = triggerSource;
            // For number 3 the name becomes "CHANNEL3".
            String channelName = "Channel" + this.number;
            this.name = channelName.toUpperCase();
        }

        public boolean getEnabled() {
            return this.isEnabled;
        }

        public int getNumber() {
            return this.number;
        }

        public void setEnable(boolean enabled) {
            this.isEnabled = enabled;

        }

        /**
         * Any option other than "enabled" (case ignored), including "disabled", clears the flag.
         */
        public void setEnable(String option) {
            if (option.equalsIgnoreCase("enabled")) {
                setEnable(true);
            } else {
                setEnable(false);
            }
        }

        public String getName() {
            return name;
        }

        public void setTriggerSource(String source) {
            this.triggerSource = source;
        }
    }

}
