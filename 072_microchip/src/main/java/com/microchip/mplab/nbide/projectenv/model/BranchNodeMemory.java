/*
 * Builds the Memory branch of the tree from a DataAssembly. It attaches itself to root and adds a
 * RAM middle node and a Flash middle node, each labelled with its total size and holding a
 * percentage-used leaf followed by a used/free leaf. RAM figures come from the eMTFileReg memory
 * type and Flash figures from eMTProgram. Every value is read once, in the leaf constructors, so
 * the branch shows a snapshot.
 */
package com.microchip.mplab.nbide.projectenv.model;

import com.microchip.mplab.nbide.projectenv.data.DataAssembly;
import com.microchip.mplab.nbide.projectenv.data.DataMemoryStats;
import com.microchip.mplab.nbide.projectenv.resource.BundleStrings;

public class BranchNodeMemory extends BranchNodeBase
{

    private DataAssembly m_dataAssembly;

    public BranchNodeMemory(BranchNodeBase root, DataAssembly dataAssembly)
    {
        super(BundleStrings.getBundleString("LBL_BranchNode_Memory", "Memory."), "resource/memory_chip.png");

        m_dataAssembly = dataAssembly;
        createNodes(root);
    }

    private void createNodes(BranchNodeBase root)
    {

        // With no assembly, the method returns before root.add, so the branch is never attached
        // and stays empty.
        if (m_dataAssembly == null)
        {
            return;
        }
        //1st tier branch nodes
        root.add(this);

        //second tier branch nodes
        BranchNodeBase middleNode = this;

        //3rd tier leaf nodes
        LeafNodeBase node = null;
        LeafNodeBase perCent = null;
        String sz = "";
        String strNode = "";

// RAM
        sz = m_dataAssembly.getTotalMemory(DataMemoryStats.eMemoryType.eMTFileReg);
        strNode = BundleStrings.getBundleString("LBL_Node_RAM", "RAM.");
        // The total is appended with no separator, so a label "RAM." and a total "4 KB" give
        // "RAM.4 KB"; any spacing must come from one of the two strings.
        strNode += sz;
        // middleNode is replaced for each memory type; MiddleNodeTools receives this branch and is
        // then added to it.
        middleNode = new MiddleNodeTools(this, strNode, "resource/memory_chip.png");
        add(middleNode);

        //RAM Used
        node = new RAMUsed();

        //Percentage of RAM used
        perCent = new RAMUsedPerCent();

        // Adding the percentage leaf first makes it the first child, above the used/free leaf.
        middleNode.add(perCent);
        middleNode.add(node);

// Flash
        sz = m_dataAssembly.getTotalMemory(DataMemoryStats.eMemoryType.eMTProgram);
        strNode = BundleStrings.getBundleString("LBL_Node_Flash", "Flash.");
        strNode += sz;
        middleNode = new MiddleNodeTools(this, strNode, "resource/memory_chip.png");
        add(middleNode);

        //FLASH Used
        node = new FlashUsed();
        
        //Percentage of Flash used
        perCent = new FlashUsedPerCent();

        middleNode.add(perCent);
        middleNode.add(node);

    }

    //P: RAM Used
    private class RAMUsed extends LeafNodeBase
    {

        public String strUsed;

        public RAMUsed()
        {
            super(BundleStrings.getBundleString("LBL_Node_RAM", "RAM."), "resource/memory_card.png");
            // createNodes returns before any leaf is built when the assembly is null, so this test
            // always passes here.
            if (m_dataAssembly != null)
            {
                strUsed = m_dataAssembly.getUsedFreeMemory(DataMemoryStats.eMemoryType.eMTFileReg);
            }
        }

        public String toString()
        {
            return nodeName + " " + strUsed;
        }
    }

    //P: RAM Used PerCent
    private class RAMUsedPerCent extends LeafNodeBase
    {
        public float percentUsed;

        public RAMUsedPerCent()
        {
            super(BundleStrings.getBundleString("LBL_Node_RAM_MemoryUsed", "RAM."), "resource/memory_card.png");
            if (m_dataAssembly != null){
               percentUsed = m_dataAssembly.getMemoryPercentUsed(DataMemoryStats.eMemoryType.eMTFileReg);
            }
        }

        public String toString()
        {
            // Formats with one decimal and a percent sign: a nodeName N and 42.37 give "N: 42.4%",
            // and a value never read shows "0.0%".
            return String.format("%s: %3.1f%%", nodeName, percentUsed);
        }
        
        public float getPercentUsed()
        {
            return percentUsed;
        }
    }
    
    //P: Flash Used
    private class FlashUsed extends LeafNodeBase
    {

        public String strUsed;

        public FlashUsed()
        {
            super(BundleStrings.getBundleString("LBL_Node_Flash", "Flash."), "resource/memory_card.png");
            if (m_dataAssembly != null)
            {
                strUsed = m_dataAssembly.getUsedFreeMemory(DataMemoryStats.eMemoryType.eMTProgram);
            }
        }

        public String toString()
        {
            // The label and the used/free text are joined by one space.
            return nodeName + " " + strUsed;
        }
    }

    //P: flash Used PerCent
    private class FlashUsedPerCent extends LeafNodeBase
    {
        public float percentUsed;

        public FlashUsedPerCent()
        {
            super(BundleStrings.getBundleString("LBL_Node_Flash_MemoryUsed", "Flash."), "resource/memory_card.png");
            if (m_dataAssembly != null){
               percentUsed = m_dataAssembly.getMemoryPercentUsed(DataMemoryStats.eMemoryType.eMTProgram);
            }
        }

        public String toString()
        {
            // The same format as the RAM percentage; for example, 100.0 gives "100.0%", because
            // the width of 3 is a minimum and never truncates.
            return String.format("%s: %3.1f%%", nodeName, percentUsed);
        }
        
        public float getPercentUsed()
        {
            return percentUsed;
        }
    }
}
