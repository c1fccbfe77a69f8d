/*
 * Builds the compiler toolchain branch once, at construction. It attaches itself to root and adds,
 * in order, a toolchain name leaf and then optimization level, license and reserved heap leaves
 * when the DataAssembly supplies non-empty values. Each leaf copies its text when created and
 * returns it from toString. updateNodes re-reads nothing, so later data changes do not show until
 * the branch is rebuilt.
 */
package com.microchip.mplab.nbide.projectenv.model;

import com.microchip.mplab.nbide.projectenv.data.DataAssembly;
import com.microchip.mplab.nbide.projectenv.resource.BundleStrings;

/**
 * Tree branch with the compiler toolchain's name, optimization level, license and reserved heap.
 */
public class BranchNodeLanguageTool extends BranchNodeBase
{
    private DataAssembly m_dataAssembly;
    /**
     * Gates the license leaf; while this is false, no license data is fetched.
     */
    private boolean m_bEnableLicense = false;

    private String m_LanguageLicenseSource = "";
    private String m_LanguageBestOwnedLicense = "";
    private String m_LanguagePreferredLicense = "";

    /**
     * Wraps license text that carries font tags, since Swing renders label text that begins with
     * the html tag as HTML.
     */
    private final String PrefixHTML = "<html><right><PRE><font face=\"Tahoma\" color=\"black\">";
    private final String PostfixHTML = "</font></PRE></right></html>";

    public BranchNodeLanguageTool(BranchNodeBase root, DataAssembly dataAssembly)
    {
        super(BundleStrings.getBundleString("LBL_Node_LTName", "Compiler Toolchain."), "resource/tool.png");
        // Stored before createNodes because the leaf constructors read it.
        m_dataAssembly = dataAssembly;
        createNodes(root);
    }

    private void createNodes(BranchNodeBase root)
    {
        root.add(this);

        LeafNodeBase leaf;

        // Language tool name
        leaf = new LeafLanguageTool();
        add(leaf);

        if (m_dataAssembly != null)
        {
            // Compiler optimization level
            String OptimizeLevel = m_dataAssembly.getCompilerOptimizeLevel();
            // The instanceof test also rejects null, so a null or empty level adds no leaf.
            if ( OptimizeLevel instanceof String && ! OptimizeLevel.isEmpty())
            {
                leaf = new LeafLanguageCompilerOptimizeLevel(OptimizeLevel);
                add(leaf);
            }

            // License info, only when enabled
            if ( m_bEnableLicense)
            {
                m_LanguageLicenseSource = m_dataAssembly.getLanguageLicenseSource();
                m_LanguageBestOwnedLicense = m_dataAssembly.getLanguageBestOwnedLicense();
                // The preferred license lookup and the license leaf happen only when a best owned
                // license exists. The leaf constructor reads the three m_Language fields, so they
                // are set before it runs.
                if ( m_LanguageBestOwnedLicense instanceof String && ! m_LanguageBestOwnedLicense.isEmpty())
                {
                    m_LanguagePreferredLicense = m_dataAssembly.getLanguagePreferredLicense();
                    leaf = new LeafLanguageLicenseLevel();
                    add(leaf);
                }
            }

            // Linker Reserved heap.
            String heap = m_dataAssembly.getMemoryReservedHeap();
            // The same null-or-empty rule as for the optimization level applies here.
            if ( heap instanceof String && ! heap.isEmpty())
            {
                leaf = new LeafLanguageHeap(heap);
                add(leaf);
            }
        }
    }


    /**
     * No child is refreshed, values stay as read at construction, and the result is always true.
     */
    public boolean updateNodes()
    {
        return true;
    }

    // Language tool name
    private class LeafLanguageTool extends LeafNodeBase
    {
        private String m_LanguageToolName = "";

        public LeafLanguageTool()
        {
            super(BundleStrings.getBundleString("LBL_Node_LTName", "Compiler Toolchain."), "resource/tool.png");
            // With no assembly, the name stays empty.
            if (m_dataAssembly != null)
            {
                m_LanguageToolName = m_dataAssembly.getLanguageToolName();
            }
        }

        public String toString()
        {
            return m_LanguageToolName;
        }
    }

    // Language tool license
    private class LeafLanguageLicenseLevel extends LeafNodeBase
    {
        private String m_LanguageLicense = "";

        public LeafLanguageLicenseLevel()
        {
            super(BundleStrings.getBundleString("LBL_Node_LTLicense", "License."), "resource/tool.png");

            // Set only when best owned and preferred licenses both exist and differ. It decides
            // below whether the source text joins the colored markup.
            boolean bWarning = false;
            //There's a best owned license found.
            if ( m_LanguageBestOwnedLicense instanceof String && ! m_LanguageBestOwnedLicense.isEmpty())
            {
                String boPrefix = BundleStrings.getBundleString("LBL_Node_LTLicenseBestOwned", "Best.");
                //There's a preferred license found
                if ( m_LanguagePreferredLicense instanceof String && ! m_LanguagePreferredLicense.isEmpty())
                {
                    String PrefPrefix = BundleStrings.getBundleString("LBL_Node_LTLicensePrefer", "Using.");

                    //Best owned and preferred licenses differ
                    if(0 != m_LanguageBestOwnedLicense.compareToIgnoreCase(m_LanguagePreferredLicense))
                    {
                        bWarning = true;

                        // output the best owned licence in green text.
                        m_LanguageLicense = "<font color=#46C30F>";
                        m_LanguageLicense += String.format("%s: %s ", boPrefix, m_LanguageBestOwnedLicense);
                        m_LanguageLicense += "</font>";

                        // output the preferred in red text, it's actually a license mismatch.
                        // red text
                        m_LanguageLicense += "<font color=#ff0080>";
                        m_LanguageLicense += String.format(" - %s: ", PrefPrefix);
                        m_LanguageLicense += m_LanguagePreferredLicense;
                        m_LanguageLicense += "</font>";
                    }
                    else
                    {   // regular output of Best and Preferred
                        m_LanguageLicense = String.format("%s: %s ", boPrefix, m_LanguageBestOwnedLicense);
                        m_LanguageLicense += String.format(" - %s: ", PrefPrefix);
                        m_LanguageLicense += m_LanguagePreferredLicense;
                    }
                }
                else { //No preferred License found, just show owned
                    // With no preferred license, only the best owned license appears, without the
                    // trailing space the other branches leave.
                    m_LanguageLicense = String.format("%s: %s", boPrefix, m_LanguageBestOwnedLicense);
                }
            }

            // Example: best owned X, preferred Y and source S give "S - " followed by X in green
            // and " - U: Y" in red, all wrapped in PrefixHTML and PostfixHTML. With equal licenses
            // the result is the plain text "S - B: X  - U: X", where B and U are the bundle
            // labels.
            if ( m_LanguageLicenseSource instanceof String && ! m_LanguageLicenseSource.isEmpty())
            {
                // check for a mismatch to display.
                if (bWarning)
                {   // if there's a license mismatch, the string contains formatting tags and must be treated differently.
                    // The source goes in front of the colored text, inside the HTML wrapper added
                    // next, so the font tags are interpreted.
                    m_LanguageLicense = String.format("%s - %s", m_LanguageLicenseSource, m_LanguageLicense);
                    // generate the HTML content.
                    m_LanguageLicense = PrefixHTML + m_LanguageLicense;
                    m_LanguageLicense += PostfixHTML;
                }
                else
                {   // no license mismatch, regular output of license source with Best and preferred
                    m_LanguageLicense = String.format("%s - %s", m_LanguageLicenseSource, m_LanguageLicense);
                }
            }
            else
            {   // no license source found
                String licenseNA;
                // Without a source, the text is wrapped in HTML even when there is no mismatch. An
                // empty license string leaves just the NA label followed by " - ".
                licenseNA = BundleStrings.getBundleString("LBL_Node_LTLicenseSourceNA", "License: NA.");
                m_LanguageLicense = String.format("%s - %s", licenseNA, m_LanguageLicense);
                // generate the HTML content.
                m_LanguageLicense = PrefixHTML + m_LanguageLicense;
                m_LanguageLicense += PostfixHTML;
            }
        }

        public String toString()
        {
            return m_LanguageLicense;
        }
    }

    // Language tool compiler optimization
    private class LeafLanguageCompilerOptimizeLevel extends LeafNodeBase
    {
        private String m_CompilerOptimizeLevel = "";

        public LeafLanguageCompilerOptimizeLevel(String OptimizeLevel)
        {
            super(BundleStrings.getBundleString("LBL_Node_LT_CompilerOptimization", "Optimization."), "resource/tool.png");
            m_CompilerOptimizeLevel = OptimizeLevel;
        }

        public String toString()
        {
             return  nodeName + ": " + m_CompilerOptimizeLevel;
        }
    }

    // Linker Reserved Heap
    private class LeafLanguageHeap extends LeafNodeBase
    {
        private String m_ReservedHeap = "";

        public LeafLanguageHeap(String heap)
        {
            super(BundleStrings.getBundleString("LBL_Node_LT_ReservedHeap", "Linker Reserved Heap."), "resource/memory_card.png");
            // The heap text is stored as given, because createNodes has already ruled out null and
            // empty.
            m_ReservedHeap = heap;
        }

        public String toString()
        {
             return  nodeName + ": " + m_ReservedHeap;
        }
    }
}
