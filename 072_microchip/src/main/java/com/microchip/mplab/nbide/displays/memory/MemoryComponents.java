/*
 * Lays out the memory view as one long list of lines: each memory segment gets a header (break)
 * line carrying its name, followed by one line per m_nBytesPerLine address units. InitComponents
 * builds the segments from the first entry table with placeholder ranges, UpdateComponent replaces
 * a segment's range with the device's real base and size, and UpdateComponentLines must then be
 * run to renumber every segment's lines. The lookup methods translate in both directions between
 * list line numbers and addresses using these numbered ranges, so they give stale results until
 * the lines are recomputed.
 */
package com.microchip.mplab.nbide.displays.memory;

import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.models.TableModelKind;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.util.Vector;

public class MemoryComponents {
        
        // data
        
        TModelBase                      m_Model = null;                 // model
        
        /**
         * Order matters: line numbers are assigned by walking this vector in index order, so each
         * segment's break line sits right after the previous segment's last line.
         */
        Vector<Component>               m_Components = new Vector();    // components (data segments), each starts with a break line
            
	// public
	public int                              m_nListItemCount = 0;           // number of list lines

	// private
	private long                            m_lWordSize = 4;                // word size in bytes
	/**
	 * Used with m_lWordSize in UpdateComponent to turn a byte size into an address span.
	 */
	private long                            m_lWordAddrInc = 2;             // word size in address increments
	
	/**
	 * Address units shown per list line; InitComponents sets it to 2, or to 8 for hex table
	 * models.
	 */
	int                                     m_nBytesPerLine = 4;
	
        /**
         * Marks the end of each entry table in cmpInit; InitComponents stops at the entry whose
         * ulLast equals it.
         */
        protected final int                   MP_INVALID = -1;
        

        public MemoryComponents( TModelBase model )
        {
            m_Model = model;
            m_Components = new Vector<Component>();
            InitComponents();
        }        


        class CMPInit {
            CMPInit(int first, int last, int index, String bundleID, String defaultName){
                ulFirst = first;
                ulLast = last;
                nMemoryIndex = index;
	        szSegName = BundleMessages.getBundleMessage(bundleID, defaultName);
            }
	    int                 ulFirst;                // first address
            int                 ulLast;                 // last address
	    int                 nMemoryIndex = 0;       // memory index
	    String              szSegName;        
        };
        
        
        /**
         * Three tables of starting segments; InitComponents only reads the first, and every table
         * must end with the MP_INVALID entry or that loop runs past the end of the array.
         */
        private final CMPInit cmpInit[][] = {
            {   // for any microcontroller 
                // memory ranges are adjusted later by UpdateComponent
                new CMPInit(0x00000000, 0x000557FE, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Component_Name_FLASH", "Program Memory"),
                new CMPInit(0x007FC004, 0x00800000, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Component_Name_AUX", "Aux Memory"),
                new CMPInit(MP_INVALID, MP_INVALID, 0, "", "")  // end of table
            },
            
            {   // for microcontroller with external memory
                // memory ranges are adjusted later by UpdateComponent
                new CMPInit(0x00000000, 0x000557FE, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Component_Name_FLASH", "Program Memory"),
                new CMPInit(0x007FC004, 0x00800000, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Component_Name_EXTERNAL", "External Memory"),
                
                new CMPInit(MP_INVALID, MP_INVALID, 0, "", "")  // end of table
            },


            {   // for microcontroller with partitions
                // memory ranges are adjusted later by UpdateComponent
                new CMPInit(0x00000000, 0x000557FE, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Component_Name_PART_1", "Partition 1"),
                
                new CMPInit(0x007FC004, 0x00800000, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Component_Name_PART_2", "Partition 2"),
                
                new CMPInit(MP_INVALID, MP_INVALID, 0, "", "")  // end of table
            }
        };
        
        
        private boolean InitComponents() {
            
  	    int			J;              // loop index
	    Component           pSeg;           // new segment

	    Clear();

	    m_nBytesPerLine = 2; // words
	    
                
            // instanceof is also false for a null model, which leaves the 2-unit line width in
            // place.
            if( m_Model instanceof TModelBase ){ 
		TableModelKind kind = m_Model.getTableKind();
                if (kind.isModelKindHex()) {
                    m_nBytesPerLine = 8;
                }            
            }

	    // the first table is always used
	    CMPInit rngSegInit[] = cmpInit[0];
            
                      
	    J = 0;
	    m_nListItemCount = 0;   // number of lines
	    String strTemp = "  ";
	    while( rngSegInit[J].ulLast != MP_INVALID ) {
		pSeg = new Component ();
		pSeg.m_ulFirstAddr = rngSegInit[J].ulFirst;     // first address
		pSeg.m_ulLastAddr = rngSegInit[J].ulLast;       // last address
		pSeg.m_nMemoryIndex = rngSegInit[J].nMemoryIndex;   // memory index
		pSeg.m_strComponentName = strTemp + rngSegInit[J].szSegName;        // indented component name
		
		pSeg.m_nBreakLine = m_nListItemCount;   // break line
		pSeg.m_nFirstLine = ++m_nListItemCount; // first line follows the break line
		// Integer division drops any remainder, and since the last line is first line plus nLines,
		// the segment spans nLines + 1 lines.
		int nLines = (int)((pSeg.m_ulLastAddr - pSeg.m_ulFirstAddr) / m_nBytesPerLine);   // number of lines
		pSeg.m_nLastLine = m_nListItemCount + nLines;       // last line
		m_nListItemCount = pSeg.m_nLastLine +1;             // number of all list lines
	        m_Components.add(pSeg);                     // add new segment
		J++;
	    }
	    
	    return true;
        }


        // update MemoryComponents for selected uC 
	public boolean UpdateComponent( int componentIndex, com.microchip.mplab.mdbcore.memory.ComponentMemory mem, long word_size, long word_addr_inc){
            
            // The int cast truncates the word size before it is stored back as a long.
            m_lWordSize = (int)word_size;
            m_lWordAddrInc = word_addr_inc;
            
            // Address units per target address, at least 1; for example a word size of 4 with an
            // increment of 2 gives 2. word_addr_inc must not be 0, since it is a divisor here.
            long lTargetAddressFactor = Math.max(1, GetWordSize()/GetWordIncr());
            
            // An out-of-range index leaves every segment unchanged, yet the method still returns
            // true.
            if( componentIndex >= 0 && componentIndex < m_Components.size() ) {
                Component component = m_Components.get( componentIndex );
                if( component instanceof com.microchip.mplab.nbide.displays.memory.Component && mem instanceof com.microchip.mplab.mdbcore.memory.ComponentMemory )
                {
                    component.m_ulFirstAddr = mem.BaseAddress();
                    long size = mem.Size();
                    // Inclusive last address of the final word: base 0, size 256, word size 4 and
                    // factor 2 give (256 - 4) / 2 = 126. Line numbers are not touched here;
                    // UpdateComponentLines must run afterwards.
                    component.m_ulLastAddr = component.m_ulFirstAddr + (size - word_size) / lTargetAddressFactor;

                    m_Components.setElementAt(component, componentIndex);
                }
            }
            return true;            
        }
        
        
        public boolean UpdateComponentLines()
        {
            m_nListItemCount = 0;
            
            for( int J = 0; J < m_Components.size(); J++ ){
                Component pSeg = m_Components.get(J);

                pSeg.m_nBreakLine = m_nListItemCount;               // break line
                pSeg.m_nFirstLine = ++m_nListItemCount;             // first line follows the break line
                int nLines = (int)((pSeg.m_ulLastAddr - pSeg.m_ulFirstAddr) / m_nBytesPerLine);   // number of lines
                pSeg.m_nLastLine = m_nListItemCount + nLines;
                m_nListItemCount = pSeg.m_nLastLine + 1;
                
                m_Components.setElementAt(pSeg, J);
            }

            // For hex models the total is one line shorter than the numbering above produces.
            if( m_Model instanceof TModelBase ){ 
                TableModelKind kind = m_Model.getTableKind();
                if (kind.isModelKindHex()) {
                    m_nListItemCount -= 1;
                }            
            }

            return true;
        }
            
	
        public boolean deInit(){
            m_Components.clear();
            return true;
        }
	
        public int getComponentsSize()
        {
            return m_Components.size();
        }

        /**
         * Returns the last address of the first segment whose range contains the given address, or
         * the address itself when no segment contains it.
         */
        public long getComponentLastAddressForFirstAddress( long firstAddress )
        {
            long lAddress = firstAddress;
            for( int J = 0; J < m_Components.size(); J++ ){
                Component pSeg = m_Components.get(J);
                if( firstAddress >= pSeg.m_ulFirstAddr && firstAddress <= pSeg.m_ulLastAddr ) {
                    lAddress = pSeg.m_ulLastAddr;
                    break;
                }
            }
            return lAddress;
        }
        
        public long getComponentFirstAddressAtIndex( int index )
        {
            long lAddress = 0;

            if( index >= 0 && index < m_Components.size() ) {
                Component pSeg = m_Components.get( index );
                lAddress = pSeg.m_ulFirstAddr;
            }

            return lAddress;
        }
        
        public String getComponentNameAtIndex( int index )
        {
            String segName = "";
            
            if( index >= 0 && index < m_Components.size() ) {
                Component pSeg = m_Components.get( index );
                segName = pSeg.m_strComponentName;
            }

            return segName;
        }


        /**
         * Matches only break lines, so any data line gives an empty string; if several segments
         * share that break line, the last one's name is returned.
         */
        public String getComponentName( int nListLine )
        {
            String segName = "";
            for( int J = 0; J < m_Components.size(); J++ ){
                Component pSeg = m_Components.get(J);
                if( nListLine == pSeg.m_nBreakLine ) {
                    segName = pSeg.m_strComponentName;
                }
            }
            return segName;
        }

        
	void Clear() {
                
        }

	long GetWordSize() {
            return m_lWordSize;
        }
    
	final long GetWordIncr() {
            return m_lWordAddrInc;
        }

	boolean IsMemoryLocked() {
            return false;
        }

	public int LookupListLineFromAddress( int nSeg, long lAddress )
        {
            Component pSeg;                             
            int nListLine = -1;
            
            for( int J = 0; J < m_Components.size(); J++ ){
                nSeg = J;
                pSeg = m_Components.get(J);
                if( lAddress >= pSeg.m_ulFirstAddr && lAddress <= pSeg.m_ulLastAddr ) {
                    nListLine = (int)(pSeg.m_nFirstLine + (lAddress - pSeg.m_ulFirstAddr)/m_nBytesPerLine) ;
                }
            }

	    return nListLine;                                               // list line for the address
        }
	
	public long LookupAddressFromListLine( int nSeg, int nListLine )
        {
            Component   pSeg;                                                           // segment descriptor
            long        lAddress = -1;

            for( int J = 0; J < m_Components.size(); J++ ){
                nSeg = J;
                pSeg = m_Components.get(J);

                if( nListLine >= pSeg.m_nFirstLine && nListLine <= pSeg.m_nLastLine ) {
                    lAddress = pSeg.m_ulFirstAddr + (nListLine - pSeg.m_nFirstLine) * m_nBytesPerLine;
                    break;
                }
                else if( nListLine == pSeg.m_nBreakLine ) {
                    break;
                }
            }

            return lAddress;                                                            // address for the list line
        }
	
        /**
         * nSeg is set before each test, so a line past every segment returns the last index, and
         * an empty vector returns -1.
         */
        public int LookupComponentFromListLine( int nListLine )
	{
            Component pSeg = null;
            int nSeg = -1;

            for( int J = 0; J < m_Components.size(); J++ ){
                nSeg = J;
                pSeg = m_Components.get(J);

                if( nListLine >= pSeg.m_nFirstLine && nListLine <= pSeg.m_nLastLine ) {
                    break;
                }
                else if( nListLine == pSeg.m_nBreakLine ) {
                    break;
                }
            }

            return nSeg;
        }

	/**
	 * Walks the visible rows from nFirstRow to nLastRow segment by segment, giving for each one
	 * the start address, the clipped last address and the span in address units.
	 */
	boolean     GetDisplayedAddressRange( int nFirstRow, int nLastRow ) {
            Component pSeg = null;
            int nLastSegLine = 0;
            long lAddress = 0;
            long lLastAddress = 0;
            int ulSize = 0;
            
            for( int J = 0; J < m_Components.size(); J++ ){
                pSeg = m_Components.get(J);

                // A row on a header line is moved to the first data line below it.
                if( nFirstRow == pSeg.m_nBreakLine ) {
                    nFirstRow += 1;
                }

                if( nFirstRow >= pSeg.m_nFirstLine && nFirstRow <= pSeg.m_nLastLine ) {
                    lAddress = pSeg.m_ulFirstAddr + (nFirstRow - pSeg.m_nFirstLine)* m_nBytesPerLine;

                    nLastSegLine = nLastRow;

                    if( nLastSegLine > pSeg.m_nLastLine ) {
                        nLastSegLine = pSeg.m_nLastLine;
                        // Jumps past this segment's last line and the next segment's break line,
                        // so the next pass begins at that segment's first data line.
                        nFirstRow = pSeg.m_nLastLine + 2; // continue after the next break line
                    }

                    lLastAddress = pSeg.m_ulFirstAddr + (nLastSegLine - pSeg.m_nFirstLine)* m_nBytesPerLine;
                    // Inclusive span: rows 1 to 3 at 2 units per line cover addresses 0 to 4, a
                    // size of 4 - 0 + 2 = 6.
                    ulSize = (int)((lLastAddress - lAddress) + m_nBytesPerLine);
                }
            }

            return true;
        }

}
