/*
 * Holds the settings for one executive record: where its file lives, its format, the memory it
 * loads into and at what address, and the regions it reserves or remaps. The mediator reads these
 * to find and open the file, picks the hex or bin loader by file type, resolves the memory name to
 * a memory-type class, and builds reserve regions and memory transfers from the two region lists.
 */
package com.microchip.mplab.mdbcore.ToolExecMediator;

import java.util.Vector;

/** Simple class - a knowledge base
 *  in terms of tokens found in the init records
 *  of the hdr files.
 *  Setter/Getters by brute force.
 */
public class ExecDesc
    {
    /**
     * Read only when jarFile is set, where they are passed to the document locator.
     */
    protected String            environ         = null;
    protected String            environPath     = null;
    protected String            execID          = null;
    /**
     * Without a jar file this is a case-insensitive regex matched against names in rootDir, and
     * the last match in sorted order wins.
     */
    protected String            filename        = null;
    protected String            fileRegExp      = null;
    protected ToolExecMediator.FileType fileType = null;
    /**
     * Non-null switches the file search from the filesystem to the document locator.
     */
    protected String            jarFile         = null;
    protected String            jarPath         = null;
    /**
     * Long.MAX_VALUE means no address was given; the default 0 counts as a given address, so
     * loaded records are shifted to start at target address 0.
     */
    protected long              loadAt          = 0;
    /**
     * Either "BUFFER" or a simple class name in the memory types package; any other name makes
     * Class.forName fail and the load throw.
     */
    protected String            memory          = null;
    /**
     * With no load address, the image sits at the end of the last component: base 0, size 0x400,
     * word size 4, increment 2 gives end 512, and 64 bytes give start 512 - 32 = 480.
     */
    protected int               numBytes        = 0;
    protected String            param           = null;
    protected Vector<RemapRegion>   remapRegions    = new Vector<RemapRegion>();
    protected Vector<ReserveRegion> reserveRegions    = new Vector<ReserveRegion>();
    /**
     * A leading $MPLAB or $USER is replaced by the retrieved install path; null fails the filename
     * lookup.
     */
    protected String            rootDir         = null;
    protected String            tool            = null;

    public void addRemapRegion(RemapRegion region)
        {
        remapRegions.add(region);
        }

    public void addReserveRegion(ReserveRegion region)
        {
        reserveRegions.add(region);
        }

    public String getEnviron()
        {
        return environ;
        }

    public String getEnvironPath()
        {
        return environPath;
        }

    public String getExecID()
        {
        return execID;
        }

    public String getFilename()
        {
        return filename;
        }

    public String getFileRegExp()
        {
        return fileRegExp;
        }

    public ToolExecMediator.FileType getFileType()
        {
        return fileType;
        }

    public String getJarFile()
        {
        return jarFile;
        }

    public String getJarPath()
        {
        return jarPath;
        }

    public long getLoadAt()
        {
        return loadAt;
        }

    public String getMemory()
        {
        return memory;
        }

    public int getNumRemapRegions()
        {
        return remapRegions.size();
        }

    public int getNumReserveRegions()
        {
        return reserveRegions.size();
        }

    public String getParam()
        {
        return param;
        }

    /**
     * Index must lie in 0..getNumRemapRegions()-1, or the Vector throws.
     */
    public RemapRegion getRemapRegion(int index)
        {
        return remapRegions.elementAt(index);
        }

    public ReserveRegion getReserveRegion(int index)
        {
        return reserveRegions.elementAt(index);
        }

    public String getRootDir()
        {
        return rootDir;
        }

    public int getNumBytes()
        {
        return(numBytes);
        }

    public String getTool()
        {
        return tool;
        }

    public void setEnviron(String environment)
        {
        environ = environment;
        }

    public void setEnvironPath(String path)
        {
        environPath = path;
        }

    public void setExecID(String id)
        {
        execID = id;
        }

    public void setFilename(String name)
        {
        filename = name;
        }

    public void setFileRegExp(String regExp)
        {
        fileRegExp = regExp;
        }

    public void setFileType(ToolExecMediator.FileType type)
        {
        fileType = type;
        }

    public void setJarFile(String file)
        {
        jarFile = file;
        }

    public void setJarPath(String path)
        {
        jarPath = path;
        }

    /**
     * The mediator stores its computed end-of-memory address here, so later loads reuse it.
     */
    public void setLoadAt(long address)
        {
        loadAt = address;
        }

    public void setMemory(String memoryName)
        {
        memory = memoryName;
        }

    public void setNumBytes(int size)
        {
        numBytes = size;
        }

    public void setParam(String value)
        {
        param = value;
        }

    public void setRootDir(String dir)
        {
        rootDir = dir;
        }

    public void setTool(String toolName)
        {
        tool = toolName;
        }
    }
