/*
 * Record of one tool: the service provider that found it, its list id and index there, its
 * description, host, selection strings and a shared flag.
 */
package com.microchip.mplab.comm;

    /**
     * Contain relevant information regarding the tool
     */
    class ToolInformation {
        public MPLABCommServiceProviderInterface cServiceProvider;
        public int cServiceProviderListId;
        public int cServiceProviderToolIndex;
        public String cToolDescription;
        public String cHost;
        public String cSelection;
        public String cSubselection;
        public String cAlternateMonitorFile;
        public int cShared;
    }
