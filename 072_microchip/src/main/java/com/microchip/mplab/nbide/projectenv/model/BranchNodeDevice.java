/*
 * Builds the Device branch of the tree. On construction it attaches itself to the given root and
 * adds a device name leaf and a checksum leaf, both read from the DataAssembly. The name is read
 * once, while the checksum can be re-read later through updateNodes.
 */
package com.microchip.mplab.nbide.projectenv.model;

import com.microchip.mplab.nbide.projectenv.data.DataAssembly;
import com.microchip.mplab.nbide.projectenv.resource.BundleStrings;

public class BranchNodeDevice extends BranchNodeBase
{

    LeafChecksum m_LeafChecksum;
    private DataAssembly m_dataAssembly;

    public BranchNodeDevice(BranchNodeBase root, DataAssembly dataAssembly)
    {
        super(BundleStrings.getBundleString("LBL_BranchNode_Device", "Device."), "resource/chip.png");

        // The assembly must be stored before createNodes, because the inner leaf constructors read
        // m_dataAssembly while they are being created.
        m_dataAssembly = dataAssembly;
        createNodes(root);
    }

    private void createNodes(BranchNodeBase root)
    {

        // The branch is attached to root before its own leaves are added.
        root.add(this);

        LeafNodeBase leaf;

        //Device Name
        leaf = new LeafDeviceName();
        add(leaf);

        //Device CheckSum
        m_LeafChecksum = new LeafChecksum();
        add(m_LeafChecksum);
    }

    public boolean updateNodes()
    {
        // Only the checksum leaf is refreshed, and the result is true in every case.
        if (m_LeafChecksum instanceof LeafChecksum)
        {
            m_LeafChecksum.updateLeafNode();
        }
        return true;
    }

    //P: Device Name
    private class LeafDeviceName extends LeafNodeBase
    {

        private String deviceName;

        public LeafDeviceName()
        {
            super(BundleStrings.getBundleString("LBL_Node_DeviceName", "Device Name."), "resource/chip.png");
            // Without an assembly, deviceName stays null and so does toString.
            if (m_dataAssembly != null)
            {
                deviceName = m_dataAssembly.getDeviceName();
            }
        }

        public String toString()
        {
            return deviceName;
        }
    }

    //P: Checksum
    public final class LeafChecksum extends LeafNodeBase
    {

        public String strChecksum;

        public LeafChecksum()
        {
            super(BundleStrings.getBundleString("LBL_Node_Checksum", "Checksum."), "resource/checksum.png");
            updateLeafNode();
        }

        public String updateLeafNode()
        {
            if (m_dataAssembly != null)
            {
                strChecksum = m_dataAssembly.getChecksum();
            }
            return toString();
        }

        @Override
        public String toString()
        {
            // Before any read, or without an assembly, strChecksum is null and the text ends in
            // "null", since string concatenation prints null that way.
            return nodeName + ": " + strChecksum;
        }

        public String getChecksumTooltip()
        {
            // The result is an empty string when there is no assembly.
            String checksum = "";
            if (m_LeafChecksum instanceof LeafChecksum && m_dataAssembly != null)
            {
                checksum = m_dataAssembly.getChecksumTooltip();
            }
            return checksum;
        }
    }

    //P: Status Flags.
    private final class LeafStatusFlags extends LeafNodeBase
    {

        private String strStatusFlags = "";

        public LeafStatusFlags()
        {
            super(BundleStrings.getBundleString("LBL_Node_StatusFlags", "Status Flags."), "resource/warning.gif");
            updateLeafNode();
        }

        public String updateLeafNode()
        {
            if (m_dataAssembly != null)
            {
                strStatusFlags = m_dataAssembly.getStatusFlags();
            }
            return toString();
        }

        @Override
        public String toString()
        {
            return nodeName + ": " + strStatusFlags;
        }
    }
}
