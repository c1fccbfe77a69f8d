package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.nbide.displays.cell.TCellData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * TableModelALDataCache: A Data Cache class for derivatives of TModelBase To
 * use this class, all you need to do is pass in chunkSize, maxCacheSize, and an
 * instance of TModelBase. Everything else will be handled internally. Rows are
 * stored as raw Objects and cast to ArrayList when retrieved.
 *
 */
public class TableModelALDataCache {

    private final boolean DEBUG = false;
    private TModelBase tableBase = null;
    private ArrayList dataCache;  // A Java ArrayList that is used to cache row data
    /**
     * Entry -1 marks an empty slot. Its length always equals m_maxCacheSize.
     */
    private int[] rowIndexLookup = null; // Table row index held by each cache slot
    private final int MIN_CHUNK_SIZE = 1;
    private final int MAX_CACHE_SIZE = 2000;  // Internal ArrayList cache size limit, for non-full caching TableModels, if user sets a larger amt, it will be lowered to this value
    private int JJ, KK;   // Loop counters shared across methods
    private int m_maxCacheSize = -1;  // maximum number of rows kept in cache at any given time
    private int m_chunkSize = -1;
    private int m_tableIndex = -1;// Mirrors the row position that the outer table's cell is at, does not necessarily equal cached index, just displayed rows's index
    private int m_fromIndex = -1;
    private int m_toIndex = -1;
    private int m_writeIndex = 0;
    private int m_lastRowAccessed = 0; // The cache slot of the last successful lookup
    private int m_lastRetrievedIndex = 0;  // The high index of the outer table's row indicies, the last row that this class retrieved from TableModel
    private boolean m_bFullCache = false;
    private final boolean USE_ALLOCATE_FULL_CACHE = true;

    /**
     * Constructor for TableModelALDataCache, PRE-REQS: a valid reference to a
     * TModelBase must be received
     *
     * @param chunkSize
     * @param maxCacheSize
     * @param tabBase
     * @param bfullCache
     */
    public TableModelALDataCache(int chunkSize, int maxCacheSize, TModelBase tabBase, boolean bfullCache) {
        tableBase = tabBase;
        // Only logs here; reSizeCache below still needs a non-null tableBase.
        if (tableBase instanceof TModelBase == false) 
        {
            System.out.println("TModelArrayListDataCache - Null tableBase");
        }
        m_bFullCache = bfullCache;
        if (chunkSize < MIN_CHUNK_SIZE) 
        {
            chunkSize = MIN_CHUNK_SIZE;
        }
        m_chunkSize = chunkSize;
        // A full cache is exempt from the cap so it can hold every row. A non-full request for
        // 5000 becomes 2000.
        if ((m_bFullCache == false) && (maxCacheSize > MAX_CACHE_SIZE)) 
        {
            maxCacheSize = MAX_CACHE_SIZE;
        }
        m_maxCacheSize = maxCacheSize;

        // Safety check - a chunk never exceeds the cache size
        if (m_chunkSize > m_maxCacheSize) 
        {
            // A chunk larger than the cache would map rows over slots filled in the same pass.
            m_chunkSize = m_maxCacheSize;
        }

        dataCache = new ArrayList();
        // Pre-creates m_maxCacheSize rows of empty cells, so the table's columns must already
        // exist.
        reSizeCache(0, m_maxCacheSize);

        rowIndexLookup = new int[m_maxCacheSize];
        initLookup();  // Initialize array values invalid, haven't received any user inputted rows/indicies yet...

        // A full cache maps slot i to row i, so lookups for rows below m_maxCacheSize never miss.
        if (m_bFullCache) 
        {
            for (JJ = 0; JJ < m_maxCacheSize; JJ++) 
            {
                rowIndexLookup[JJ] = JJ;
            }
        }
    }

    /**
     * After a JTable is closed, the m_table reference maintains a reference to
     * the ArrayList, which would prevent the JVM from collecting it... DeInit
     * ensures this is taken care of.
     */
    public void deInit() {
        if (dataCache instanceof ArrayList) {
            ClearAll();
            dataCache.clear();
        }
        dataCache = null;
        tableBase = null;
        rowIndexLookup = null;
    }

    /**
     * An attempt at freeing up the pre-engorged memory that has been hastily
     * allocated to the ArrayLists for performance reasons, will help the JVM
     * limit the memory that this cache thrashes.
     */
    private void ClearAll() {
        ArrayList rowData;
        TCellData cell;

        try 
        {
            for (JJ = 0; JJ < dataCache.size(); JJ++) 
            {
                Object obj = dataCache.get(JJ);
                if (obj instanceof ArrayList) 
                {
                    rowData = (ArrayList) obj;
                    for (KK = 0; KK < rowData.size(); KK++) 
                    {
                        cell = (TCellData) rowData.get(KK);
                        cell = null;
                    }
                }
            }
        } 
        catch (IndexOutOfBoundsException ai) 
        {
        }
    }

    /**
     * Clears the changed-color flag of every cached cell.
     */
    public void clearAllChanges() {
        ArrayList rowData;
        TCellData cell;

        try 
        {
            for (JJ = 0; JJ < dataCache.size(); JJ++) 
            {
                Object obj = dataCache.get(JJ);
                if (obj instanceof ArrayList) 
                {
                    rowData = (ArrayList) obj;
                    for (KK = 0; KK < rowData.size(); KK++) 
                    {
                        cell = (TCellData) rowData.get(KK);
                        if (cell instanceof TCellData) 
                        {
                            cell.clearCellColorChanged();
                        }
                    }
                }
            }
        } 
        catch (IndexOutOfBoundsException ai) 
        {
        }
    }

    /**
     * Clear the cache
     */
    public void clearCache() {
        // A full cache keeps its fixed mapping. A partial cache only forgets the mapping; cell
        // objects stay and are refilled on the next miss.
        if (m_bFullCache == false) {
            initLookup();
        }
    }

    /**
     * Returns the Object at the specified row position of the indexed cache
     * array
     *
     * @param row
     * @return
     */
    public ArrayList getRow(int row) {
        // Indexed by cache slot, not table row; out-of-range throws.
        return (ArrayList) dataCache.get(row);
    }

    /**
     * Replaces a row of the indexed cache array
     *
     * @param updatedRow ArrayList holds data we want to store in the indexed cache array
     * @param row int position in the indexed cache array
     * @throws IndexOutOfBoundsException
     */
    public void setRow(ArrayList<TCellData> updatedRow, int row) {
        // A null row is ignored.
        if (updatedRow instanceof ArrayList) 
        {
            dataCache.set(row, updatedRow);
        }
    }

    /**
     *
     * @param newrow
     */
    public void insertRow(ArrayList newrow) {
        // Changes the list size without touching rowIndexLookup, so slots after the change no
        // longer line up with their recorded rows.
        dataCache.add(newrow);
    }

    /**
     *
     * @param row
     * @return
     */
    public Object deleteRow(int row) {
        return dataCache.remove(row);
    }

    /**
     *
     * @param cell
     * @param row
     * @param col
     * @return
     */
    public boolean setCellValue(TCellData cell, int row, int col) {
        Object obj;

        ArrayList rowData;

        try 
        {
            // Indexed by cache slot; an out-of-range slot or column is ignored and true is still
            // returned.
            obj = dataCache.get(row);
            if (obj instanceof ArrayList == false) 
            {
                return true;
            }
            rowData = (ArrayList) obj;
            rowData.set(col, cell);
        } 
        catch (IndexOutOfBoundsException ai) 
        {

        }

        return true;
    }

    /**
     *
     * @param row
     * @param col
     * @return
     */
    public TCellData getCellValue(int row, int col) {
        ArrayList rowData;
        Object obj;
        TCellData cellData = null;

        try 
        {
            // Maps the table row to a slot, fetching on a miss; a column past the row's end yields
            // null.
            obj = getCachedRow(row);
            if (obj instanceof ArrayList) 
            {
                rowData = (ArrayList) obj;
                if (col < rowData.size()) 
                {
                    cellData = (TCellData) rowData.get(col);
                }
            }
            return cellData;
        } 
        catch (IndexOutOfBoundsException iob) 
        {
            return null;
        }
    }

    /**
     *
     * @param row
     * @param col
     * @return
     */
    public TCellData getFullCacheCellValue(int row, int col) {
        ArrayList rowData;
        Object obj;
        TCellData cellData = null;

        try 
        {
            // Treats the row as the slot directly, which matches the fixed mapping of a full
            // cache.
            obj = dataCache.get(row);
            if (obj instanceof ArrayList) 
            {
                rowData = (ArrayList) obj;
                if (col < rowData.size()) 
                {
                    cellData = (TCellData) rowData.get(col);
                }
            }
            return cellData;
        } 
        catch (IndexOutOfBoundsException iob) 
        {
            return null;
        }
    }

    /**
     *
     * @param row
     * @return
     */
    public ArrayList<TCellData> getCachedRow(int row) 
    {
        ArrayList rowData;
        Object obj;

        // Never -1; on a miss this is the slot just refilled.
        int index = verifyRowIsCached(row);  // Verify row is in cache and grab the index
        obj = dataCache.get(index);
        rowData = (ArrayList) obj;

        return (ArrayList<TCellData>) rowData;
    }

    /**
     * Check if the specified index of the outer JTable model is in the internal
     * ArrayList cache
     *
     * @param row
     * @return
     */
    public int isRowCached(int row) {
        return getIndexOfRowInCache(row);
    }

    /**
     * Fills the local list of indicies with invalid values
     *
     */
    private void initLookup() {
        try 
        {
            // Table rows are never negative, so -1 never matches a lookup.
            Arrays.fill(rowIndexLookup, -1);
        } 
        catch (ArrayIndexOutOfBoundsException ai) 
        {
        }
    }

    /**
     * Creates ArrayList entries for the amount of columns specified by
     * TModelBase.getColumnCount()
     *
     * @param rowIndex - Position in the cache where rows are inserted
     * @param rowCount - Number of rows to introduce into the Cache
     */
    private void reSizeCache(int rowIndex, int rowCount) {
        ArrayList RowCells;
        TCellData cell;

        int colCount = tableBase.getColumnCount();
        int rowsToAdd = rowIndex + rowCount;
        int cacheSize = dataCache.size();
        if (cacheSize < rowCount + m_maxCacheSize) 
        {
            for (JJ = rowIndex; JJ < rowsToAdd; JJ++) 
            {
                RowCells = new ArrayList(colCount);
                for (KK = 0; KK < colCount; KK++) 
                {
                    cell = new TCellData();
                    RowCells.add(cell);
                }
                // Each new row is inserted at rowIndex, so rows created later end up ahead of
                // earlier ones.
                dataCache.add(rowIndex, (Object) RowCells);  // Insert into the cache
            }
        }
    }

    /**
     * Finds and returns the ArrayList data-cache index position that corresponds
     * with a particular table row index
     *
     * @param rowIndex
     * @return j or -1 (if not found)
     */
    private int getIndexOfRowInCache(int rowIndex) {
        int j = 0;

        // Searches from the last hit to the end, then wraps, so sequential scrolling usually finds
        // the row quickly.
        for (j = m_lastRowAccessed; j < m_maxCacheSize; j++) 
        {
            if (rowIndexLookup[j] == rowIndex) 
            {
                m_lastRowAccessed = j;
                return j;
            }
        }
        for (j = 0; j < m_lastRowAccessed; j++) 
        {
            if (rowIndexLookup[j] == rowIndex) 
            {
                m_lastRowAccessed = j;
                return j;
            }
        }

        return -1;
    }

    /**
     * Checks the cache for the matching row, if it is not found, it will be
     * retrieved and stored
     *
     * @param rowIndex
     * @return
     */
    private int verifyRowIsCached(int rowIndex) {
        int visibleRows;
        int rowsToCache;
        int cachedRow = getIndexOfRowInCache(rowIndex);

        if (cachedRow == -1) {  // Not found
            // Save the retrieved row to this index, even if it means over-writing
            cachedRow = m_writeIndex;

            visibleRows = tableBase.getVisibleRowsPerScreen();
            // Prefetch is capped by chunk and two screens. Chunk 100 and 30 visible rows give 60,
            // so 61 rows are mapped inclusive.
            rowsToCache = Math.min((m_chunkSize - 1), (visibleRows * 2));
            // When the table is shorter than a screen, every row is fetched.
            if (tableBase.m_nRowCount < visibleRows) 
            {
                m_fromIndex = 0;
                rowsToCache = (tableBase.m_nRowCount - 1);
            }

            // Scrolling forward fetches from the requested row. Scrolling back starts one screen
            // above it, so row 50 with 30 visible starts at 20.
            if (rowIndex > m_lastRetrievedIndex) 
            {
                m_fromIndex = rowIndex;
                m_toIndex = m_fromIndex + rowsToCache;
            } 
            else 
            {
                m_fromIndex = rowIndex - visibleRows;
                if (m_fromIndex < 0) 
                {
                    m_fromIndex = 0;
                }
                m_toIndex = m_fromIndex + rowsToCache;
            }
            if (m_toIndex >= tableBase.getRowCount()) 
            {
                m_toIndex = tableBase.getRowCount() - 1;
            }

            // Retrieve the visible rows as well as n neighboring rows
            for (JJ = m_fromIndex; JJ<=m_toIndex ; JJ++)
            {
                m_tableIndex = JJ;
                rowIndexLookup[m_writeIndex] = m_tableIndex;
                if (m_tableIndex == rowIndex) 
                {
                    cachedRow = m_writeIndex;
                }
                // Ring buffer: wrapping overwrites the oldest mappings.
                if (m_writeIndex == m_maxCacheSize - 1) 
                {
                    m_writeIndex = 0;
                } 
                else 
                {
                    m_writeIndex += 1;
                }
            }
            // The high mark decides the scroll direction on the next miss.
            m_lastRetrievedIndex = m_toIndex;

            // Fill the newly mapped rows
            tableBase.updateRows(m_fromIndex, m_toIndex, false);
        }

        return cachedRow;
    }
}
