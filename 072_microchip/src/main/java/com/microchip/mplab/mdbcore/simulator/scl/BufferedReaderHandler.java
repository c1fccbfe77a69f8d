/*
 * Supplies hexadecimal numbers one at a time from a text reader, reading a new line only when no
 * values are buffered. Tokens after the first on a line are queued and handed out before the next
 * line is read.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class BufferedReaderHandler {
    
    private BufferedReader reader;
    /**
     * Values parsed from the current line but not yet returned, oldest first.
     */
    private ArrayList<Long> values = new ArrayList<Long>();
    
    public BufferedReaderHandler(BufferedReader reader) {
        this.reader = reader;
    }
    
    /**
     * Counts only queued values, not those still unread in the reader.
     */
    public int getNumValues() {
        int retVal = 0;
        if (values != null) {
            retVal = values.size();
        }
        return retVal;
    }
    
    /**
     * Tokens are split on whitespace and parsed in base 16; e.g. the line "1A ff 3" returns 26 and
     * queues 255 and 3. End of input, an IOException or a null reader returns Long.MAX_VALUE.
     */
    public long getNextValue() {
        long nextVal = Long.MAX_VALUE;
        
        if (!values.isEmpty()) {
            nextVal = values.get(0);
            values.remove(0);
        } else if (reader != null) {
            boolean nextValFound = false;
            
            // Blank lines give no token, so reading continues until a value, end of file or an
            // error.
            while (!nextValFound) {
                try {   
                    String nextLine = reader.readLine();
                    if (nextLine != null) {
                        nextLine = nextLine.trim();
                        StringTokenizer tokenizer = new StringTokenizer(nextLine);
                        while (tokenizer.hasMoreTokens()) {
                            String data = tokenizer.nextToken();
                            if (data != null) {
                                // A token that is not hexadecimal makes parseLong throw
                                // NumberFormatException, which this method does not catch.
                                long tempVal = Long.parseLong(data, 16);
                                if (!nextValFound) {
                                    nextVal = tempVal;
                                    nextValFound = true;
                                } else {
                                    values.add(tempVal);
                                }
                            }
                        }
                    } else {
                        // end of file
                        nextValFound = true;
                    }
                } catch (IOException exc) {
                    nextValFound = true;
                }
            }
        }
        return nextVal;
    }
}
