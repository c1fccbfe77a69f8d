/*
 * Runs an external command and returns its exit code, standard output and standard error as a
 * Triple. Both output streams are drained on separate threads before waitFor. Because of this, a
 * child that writes a lot to either pipe does not stall waiting for a reader.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ProcessUtil {
  /**
   * A null environment makes the child inherit this process's environment. The streams are decoded
   * with the platform default charset.
   */
  public static Triple<Integer, String, String> simpleExecute(String[] cmd, File workingDir) throws Exception {
    Process p = Runtime.getRuntime().exec(cmd, null, workingDir);
     String[] streams = readFully(new InputStreamReader(p.getInputStream()),
                                  new InputStreamReader(p.getErrorStream()));
    int retv = p.waitFor();
    return new Triple<Integer, String, String>(retv,
                                               streams[0],
                                               streams[1]);
  }
  
  /**
   * Starts one thread per reader and stores each result at that reader's index. After all threads
   * have joined, the first recorded exception is rethrown.
   */
  private static String[] readFully(final Reader ... rs) throws Exception {
    final String[] ret = new String[rs.length];
    Thread[] ts = new Thread[rs.length];
    final List<Exception> ex = new ArrayList<Exception>();
    for (int i = 0; i < rs.length; i++) {
      final int j = i;
      ts[j] = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            ret[j] = readFully(rs[j]);
          } catch (Exception e) {
            // Several threads may add to the shared list at once, so additions are synchronized on
            // it.
            synchronized (ex) {
              ex.add(e);
            }
          }
        }
      });
      ts[j].start();
    }
    
    for (Thread t : ts) {
      t.join();
    }
    
    if (!ex.isEmpty()) throw ex.get(0);
    
    return ret;
  }
  
  private static String readFully(Reader r) throws Exception {
    StringBuilder sb = new StringBuilder();
    BufferedReader in = new BufferedReader(r);
    char[] buf = new char[1000];
    int read = 0;
    // Reads in chunks of up to 1000 characters until the end of the stream.
    while (-1 != (read = in.read(buf))) {
      sb.append(buf, 0, read);
    }
    return sb.toString();
  }
}
