package com.microchip.mplab.mdbcore.program.utils;

import java.util.Collection;
import java.util.LinkedList;

//data transfer object holding results of an operation

public  final class ResultData 
{
    //number of longs returned
    private int lResults=0;
    //number of ints returned
    private int nResults=0;
    //global error/operation result
    private boolean bSuccess = true;
    //list of long return values
    LinkedList<Long>  lstLongVals = new LinkedList<>();
    //list of integer values
    LinkedList<Integer>  lstIntVals = new LinkedList<>();
    //instances of objects belongs to result
    LinkedList<Object>  objInstances = new LinkedList<>();

    public ResultData()
    {
        // Fields are freshly initialised here, so this only clears already-empty lists.
        Clean();
    }
    //remove all elements
    public  void Clean()
    {
        // Counters lResults and nResults are reset together with the lists.
        lstLongVals.clear();
        lstIntVals.clear();
        lResults = 0;
        nResults = 0;

        objInstances.clear();
    }

    //number of returned elements
    public int getLongCnt()        { return lResults; }
    public int getIntCnt()         { return nResults; }
    public int getObjCnt()         { return objInstances.size(); }

    //get one concrete object of expected class at index (idx=0 for single object returns only)
    public Object getObjectResult( Class cp, int idx)
    {
        // Only checked with assertions enabled; otherwise a bad index throws from the list.
        assert idx < objInstances.size();
        Object r = objInstances.get(idx);
        // Returns null rather than throwing when the object at idx is of another class.
        if (cp.isInstance(r))
            return r;
        return null;
    }
    //get first result of expected class inside collection
    public Object getObjectResult( Class cp)
    {
        for (Object ob : objInstances)
            if (cp.isInstance(ob))
                return ob;
        return null;
    }

    //set global status of operation
    public void setGlobalResult(boolean result)
    {
        bSuccess=result;
    }
    //global status of operation
    public boolean getResultStatus() { return bSuccess; }

    //get all objects returned, direct access to the backing list
    public Collection<Object> getObjectResults()
    {
        // Changes through the returned collection alter this result directly, and getObjCnt
        // reflects them.
        return objInstances;
    }

    //add next object to result
    public void addObjectResult(Object obj)
    {
        objInstances.add(obj);
    }

    //insert object at specified index
    public void setObjectResult(Object obj, int pos)    
    {
       // Insert shifts later elements; with assertions on, appending at the end position is
       // rejected.
       assert pos <  objInstances.size();
       objInstances.add(pos, obj);
    }

    //update value on fixed index
    public void ReplaceObjectResult(Object obj, int pos)
    {
        // With assertions on, index 0 is rejected by this check.
        assert (pos > 0) && (pos <  objInstances.size());
        objInstances.set(pos, obj);
    }

    //returns idx-th long value, 0 when out of range
    public  long getLongResult( int idx)
    {
        // Out-of-range indexes, including negatives, yield 0, so 0 cannot tell a stored zero from
        // a missing value.
        if (  (idx >= 0)   && (idx < lstLongVals.size()))
            return lstLongVals.get(idx);
        return 0;
    }

    //returns idx-th integer value, 0 when out of range
    public long getIntResult( int idx)
    {
        if (  (idx >= 0)   &&  (idx < lstIntVals.size()))
            return lstIntVals.get(idx);
        return 0;
    }


    //replace existing long result
    public  boolean ReplaceLongResult(int idx, long val)
    {
         // Returns false on the failure path and true after a successful replace.
         if ((idx < 0)   || (idx >= lstLongVals.size()))
            return false;

         lstLongVals.set(idx, val);
         lResults = lstLongVals.size();
        return true;
    }
    //append one long result value
    public  boolean setLongResult(int idx, long val)
    {
        // idx only gates the call; the value is always appended at the end, not stored at idx.
        if (idx >= 0)
        {
            lstLongVals.add(val);
            lResults = lstLongVals.size();

            return true;
        }
        return false;
    }

    //append value masked to unsigned 32 bits
    public  boolean setULongResult(int idx, long val)
    {
        if (idx >= 0)
        {
            // Keeps the low 32 bits as unsigned, e.g. -1 is stored as 4294967295.
            lstLongVals.add( 0xFFFFFFFFL & val);
            lResults = lstLongVals.size();
            return true;
        }
        return false;
    }
    //replace value on concrete index
    public boolean ReplaceIntResult(int idx, int val)
    {
        // Returns true only when the replacement happened.
        if ((idx >= 0) && (idx < lstIntVals.size()))
        {
            lstIntVals.set( idx, val);
            nResults = lstIntVals.size();
            return true;
        }
        return false;
    }
    //append one integer result value
    public  boolean setIntResult(int idx, int val)
    {
        // As with longs, idx is only checked for sign and the value is appended.
        if (idx >= 0)
        {
            lstIntVals.add(val);
            nResults = lstIntVals.size();

            return true;
        }
        return false;
    }
    

}
