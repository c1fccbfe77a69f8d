/*
 * Holds one status entry as three strings: a group name, a node name and the info text for that
 * node. Values come from the package-private constructor and can be replaced later through
 * setters. Nulls are stored as given.
 */
package com.microchip.mplab.nbide.projectenv;

public class ProjectStatusInfo {

    /**
     * These empty strings are always overwritten, because the only constructor assigns all three
     * fields.
     */
    private String m_groupName = new String();
    private String m_nodeName = new String();
    private String m_nodeInfo = new String();

    ProjectStatusInfo(String groupName, String nodeName, String info) {
        m_groupName = groupName;
        m_nodeName = nodeName;
        m_nodeInfo = info;
    }

    public String getGroupName() {
        return m_groupName;
    }

    public void setGroupName(String groupName) {
        m_groupName = groupName;

    }

    public String getNodeName() {
        return m_nodeName;
    }

    public void setNodeName(String nodeName) {
        m_nodeName = nodeName;
    }

    public String getNodeInfo() {
        return m_nodeInfo;
    }

    public void setNodeInfo(String info) {
        m_nodeInfo = info;
    }

}
