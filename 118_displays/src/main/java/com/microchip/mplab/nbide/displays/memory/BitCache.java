package com.microchip.mplab.nbide.displays.memory;

import java.util.ArrayList;

/*
 * A utility class to manage a cache of bits for a number of objects
 */ 
public class BitCache {
    
    /**
     * All counters start at zero, so the cache holds no words until Initialize is called.
     */
    BitCache() {
        m_nLeastBit = 0;  //least unknown bit in the array
        m_nMaxBit = 0;      //largest number of bits that can be in the cache
        m_nMaxWords = 0;    //number of 32 bit words corresponding to max bits
    }
    
    /**
     * Word count rounds up, e.g. 40 bits gives 1 word plus 1 for the 8 left over, so 2 words. Zero
     * or negative bits empties the cache. Always returns true.
     */
    boolean Initialize(int nMaxBits) {
        if(nMaxBits > 0) {
            boolean isMod = BitModulus(nMaxBits) > 0;
            m_nMaxWords = BitDivide(nMaxBits) + (isMod?1:0);
        } else {
            m_nMaxWords = 0;
        }
        
        CacheClear();
        // Highest bit index, so 40 bits gives 39; IsCacheFull compares the least bit against this.
        m_nMaxBit = Math.max(0, nMaxBits - 1);
        return true;
    }
    
    void CacheClear() {
        m_vecCache.clear();
        for (int i = 0; i < m_nMaxWords; i++) {
            m_vecCache.add(0);
        }
        m_nLeastBit = 0;
    }
    
    /**
     * The mask uses bit nBit mod 32, e.g. bit 37 tests mask 0x20 in word 1. A word that was never
     * added reads as not cached.
     */
    boolean IsCachedBit(int nBit) {
        int mask = (1 << BitModulus(nBit));
        
        try {
            return ((m_vecCache.get(BitDivide(nBit)) & mask ) != 0);
        }
        catch (IndexOutOfBoundsException exc) { //return false if outside of bounds
            return false;
        }
    }
    
    /**
     * Only words already in the list can change; setting a bit beyond the list end does nothing,
     * since the list is never grown here.
     */
    void AddCachedBit(int nBit) {
        int mask = (1 << BitModulus(nBit));
        int index = BitDivide(nBit);

        try {
            Integer cachedBits = m_vecCache.get(index);
            cachedBits = cachedBits | mask;
            m_vecCache.set(index, cachedBits);
        }
        catch ( IndexOutOfBoundsException exc) { //ignore outside bounds
        }
    }            
 
    /**
     * Same rule as AddCachedBit: a bit beyond the list end is left alone.
     */
    void ClearCachedBit(int nBit) {
        int mask = ~(1 << BitModulus(nBit));
        int index = BitDivide(nBit);

        try {
            Integer cachedBits = m_vecCache.get(index);
            cachedBits = cachedBits & mask;
            m_vecCache.set(index, cachedBits);
        }
        catch ( IndexOutOfBoundsException exc) { //ignore if outside bounds
        }
    }            
  
    boolean IsCacheFull() {
        return m_nLeastBit == m_nMaxBit;
    }
    
    long LeastBit() {
        return m_nLeastBit;
    }
    
    void SetLeastBit(int nBit) {
        m_nLeastBit= nBit;
    }
    
    int BitDivide(int nBit) {
        return (nBit / m_nCacheBitsSize);
    }
    
    int BitModulus(int nBit) {
        return (nBit % m_nCacheBitsSize);
    }
    
    int m_nLeastBit;
    int m_nMaxBit;
    final int m_nCacheBitsSize = 32;
    ArrayList<Integer> m_vecCache = new ArrayList<Integer>();
    int m_nMaxWords;
}
