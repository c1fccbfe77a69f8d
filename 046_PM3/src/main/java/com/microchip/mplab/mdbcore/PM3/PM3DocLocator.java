/*
 * Loads a named file into memory, up to 2,000,000 bytes, and hands it back as a byte stream, or
 * null if the file is empty or cannot be read. setFileName prefixes the environment path, so
 * setEnvironmentPath must be called first for the prefix to apply.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class PM3DocLocator extends MPLABDocumentLocator
{
    
    @Override
    public InputStream locateDoc()
     {
	 InputStream RetStream = null;
	 byte[] FirstBuf = new byte[2000000];  // At most this many bytes of the file are read
	 int Len = 0;
	 byte[] FinalBuf = null;
	 
	 try
	 {
	     RandomAccessFile file = new RandomAccessFile(fileName, "r");
		 
	     if (file != null)
	     {
		 try
		 {
		     Len = file.read(FirstBuf);
		 }
		 finally
		 {
		     file.close();
		 }
		 
		 if (Len > 0)
		 {
		     FinalBuf = new byte[Len];
		     System.arraycopy(FirstBuf, 0, FinalBuf, 0, Len);
		     RetStream = new ByteArrayInputStream(FinalBuf);
		 }
	     }
	 }
	 catch(Exception e)
	 {
	     RetStream = null;
	 }
	 
	 return(RetStream); 
     }
     
    @Override
     public void setFileName(String fileName)
     {
	 this.fileName = fileName;
	 
	 // A null or empty path leaves the name unchanged; otherwise "dir" and "a.txt" give
	 // "dir/a.txt".
	 if (environmentPath != null && !environmentPath.isEmpty())
	 {
	     this.fileName = environmentPath + "/" + fileName;
	 }
     }
     
    @Override
     public void setEnvironmentPath(String environmentPath)
     {
	 this.environmentPath = environmentPath;
     }
     
}
