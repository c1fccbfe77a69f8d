package com.microchip.mplab.logger.logqueue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.openide.util.Exceptions;

public class MplabLogQueueProvider implements LogQueue {

    protected SizedQueue queue = new SizedQueue<>();
    Path logPath;                               //path whose file name is used for the dump file
    private SizedQueue threadIds  = new SizedQueue<>(); // Thread IDs are logged in threadIds structure.
    private SizedQueue timeStamps = new SizedQueue<>(); // Timestamps are logged in timeStamps structure
   
    
    private int queueSize;

    public MplabLogQueueProvider(Path path,int size) {
        queueSize = size;
        logPath = path;
    }

    /**
     * add method
     * @param entry The Object to place into the queue.
     */
    @Override
    public void addMessage(Object entry) {  
        // The three queues are filled in step, so index i in each one refers to the same message,
        // as long as none of them skipped an add because its lock timed out.
        queue.add(entry);
        threadIds.add(Thread.currentThread().getId());
        timeStamps.add(System.currentTimeMillis());
    }

    /**
     * dumpQueue method open a fileWriter, build log path, loop through queue and write
     * @return absolute path of the written file
     * @throws LogQueueException
     */
    @Override
    public String dumpQueue() throws LogQueueException {
        File file = getLogfile();
        FileWriter fw = null;
        String entry;
        List<Object> StrQueueEntries = queue.getEntries();
        List<Object> IdEntries = threadIds.getEntries();
        List<Object> timeEntries = timeStamps.getEntries();
        try {
            if (file == null) {
                throw new LogQueueException(logPath.toString(),LogQueueException.logQueueEnums.BadFile);
            }

            fw = new FileWriter(file);  //opens fw
             
            for (int i = 0; i < StrQueueEntries.size(); i++) {
                entry = StrQueueEntries.get(i).toString();
                String idEntry = IdEntries.get(i).toString();
                if(entry.startsWith("\n")){ 
                    // Move the leading newline in front of the ID and timestamp
                    idEntry = "\n" + idEntry;
                    entry = entry.substring(1);
                }
                fw.write(idEntry + " "  + timeEntries.get(i).toString() + " " + entry + "\n");
            }
        } catch (IOException ex) {
              // The dumped entries are cleared in finally, so they are lost whether the write
              // succeeds or fails.
              throw new LogQueueException(file.getAbsolutePath(),LogQueueException.logQueueEnums.BadFile);
        } finally {
            if (null != fw) {
                try {
                    fw.close();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            queue.clear();
            threadIds.clear();
            timeStamps.clear();
        }
        return file.getAbsolutePath();
    }

    @Override
    public void setQueueSize(int size) {
        queue.setMaxSize(size);
        threadIds.setMaxSize(size);
        timeStamps.setMaxSize(size);
    }
    @Override
    public void clear() {
        queue.clear();
        threadIds.clear();
        timeStamps.clear();
    }

    //builds the log path and checks for directory
    private File getLogfile() {
       
        // The dump goes to a queuelogs folder next to logPath and keeps logPath's file name; a
        // path with no parent would make getParent return null.
        String path = logPath.getParent().toString();
        path += "/" + MplabLogQueueFactory.logFolder ;
        File f = new File(path);
        if (!f.exists()) {
            if (!f.mkdir()) {
                return null;
            }
        }
        f = new File(path + "/" + logPath.getFileName());
        return f;
    }

}
