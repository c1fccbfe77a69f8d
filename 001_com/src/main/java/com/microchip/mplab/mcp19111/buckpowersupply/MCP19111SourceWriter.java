/*
 * Keeps register values in sync between the MCP19111 model and a generated include file of #define
 * lines, either assembler or C, and manages .cfg profile files. initWithPathAndLangage must be
 * called first: it selects the include path, the regex for a two-digit hex literal, the literal's
 * prefix and suffix, the substring offsets and the name prefix. lineByLineProcess then reads the
 * file one line at a time. In read mode each matching line's value is parsed into the model. In
 * write mode each matching line's literal is replaced with the model's value, and the whole file
 * is rewritten. A line matches a register when it contains both "#define" and the name prefix
 * joined to the register name. The profile helpers list, copy and delete files in the profile
 * folder below a given path.
 */
package com.microchip.mplab.mcp19111.buckpowersupply;

import com.microchip.mplab.mcp19111.buckpowersupply.type.UsedType;
import com.microchip.mplab.mcp19111.buckpowersupply.utils.FileUtils;
import com.microchip.mplab.mcp19111.buckpowersupply.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class MCP19111SourceWriter
{
    MCP19111 m_MCP1911X;
    String m_sourcePath;
   
    /**
     * Matches a two-digit assembler hex literal such as H'A5', five characters in all.
     */
    private static final String STRICT_REG_REGX_ASM    = "[H|h]'[0-9a-fA-F][0-9a-fA-F]\'";
    private static final String INC_FILE_PATH_ASM      = "\\src\\V_DEF_MCP19111.INC";
    /**
     * Matches a two-digit C hex literal such as 0x3C or 0X3C, four characters in all.
     */
    private static final String STRICT_REG_REGX_HTC    = "0[x|X][0-9a-fA-F][0-9a-fA-F]";
    private static final String INC_FILE_PATH_HTC      = "\\src\\V_DEF_MCP19111.h";
    public static String DEFINE                        = "#define";  
    public static String PROFILE_EXTENSION             = ".cfg";     
    public static String PROFILE_FOLDER                = "\\profile\\";
    
    /**
     * These messages are static and are rebuilt by setLangage, so they name the include path that
     * was selected last.
     */
    private static String ERR_FILE_MALFORMED           = "";
    private static String ERR_FILE_EXIST               = "";
    private static String ERR_FILE_READ                = "";
    private static String ERR_FILE_WRITE               = "";
    
    private static String VALUE_PREFIX_ASM             = "H'";
    private static String VALUE_PREFIX_HTC             = "0x";
    private static String VALUE_PREFIX2_ASM            = "'";
    private static String VALUE_PREFIX2_HTC            = "";
    
    public static String VAR_PREFIX                    = "V_"; 
    public static String DEF_PREFIX                    = "DEF_"; 
    
    private UsedType.UsedLangage m_usedLangage;
    private String m_incFilePath                       = new String();
    private String m_strictRegRegX                     = new String();
    private String m_valuePrefix                       = new String();
    private String m_valuePrefix2                      = new String();
    /**
     * Offset from the start of the regex match to the first hex digit; it skips H' or 0x.
     */
    private int m_posOnRegex                           = 2;
    /**
     * Offset from the end of the match to just past the last digit: -1 drops the closing quote in
     * assembler, 0 in C.
     */
    private int m_posOnRegex2                          = -1;
    /**
     * Name prefix placed before each register name. It must be set before any read or write,
     * because updateLine and readCheckLine call concat on it.
     */
    private String m_defVarPrefix;

    public MCP19111SourceWriter(MCP19111 mcp1911X)
    {
        m_MCP1911X = mcp1911X;
    }

    public void setVarMode(String defPrefix)
    {
        m_defVarPrefix = defPrefix;
    }
    
    /**
     * Both supported languages use start offset 2. They differ only in the end offset, because
     * only the assembler literal has a closing quote.
     */
    private void setLangage(UsedType.UsedLangage usedLangage)
    {
        m_usedLangage = usedLangage;
        switch (m_usedLangage)
        {
            case  HTC:
                m_incFilePath = INC_FILE_PATH_HTC;
                m_strictRegRegX = STRICT_REG_REGX_HTC;
                m_valuePrefix = VALUE_PREFIX_HTC;
                m_valuePrefix2 = VALUE_PREFIX2_HTC;
                m_posOnRegex = 2;
                m_posOnRegex2 = 0;
                break;
            case ASM:
                m_incFilePath = INC_FILE_PATH_ASM;
                m_strictRegRegX = STRICT_REG_REGX_ASM;
                m_valuePrefix = VALUE_PREFIX_ASM;
                m_valuePrefix2 = VALUE_PREFIX2_ASM;
                m_posOnRegex = 2;
                m_posOnRegex2 = -1;
                break;
        }
        
        ERR_FILE_MALFORMED = "The file " + m_incFilePath + " is malformed. Only one variable assignation per line is allowed and only 8bit length value are allowed for register";
        ERR_FILE_EXIST     = "The file " + m_incFilePath + " does not exist";
        ERR_FILE_READ      = "The file " + m_incFilePath + " cannot be read";
        ERR_FILE_WRITE     = "The file " + m_incFilePath + " cannot be written";        
    }
    
    /**
     * A null register name rewrites every writable register; otherwise only the named one is
     * rewritten.
     */
    public void writeSource(String registerStr)
    {
        lineByLineProcess(false, registerStr);
    }
    
    public void setFullPath(String path)
    {
        m_sourcePath = path.replaceAll("/", "\\\\");
        m_sourcePath = Utils.isNotWindowsPath(m_sourcePath);
    }
    
    void readSource(String registerStr)
    {
        lineByLineProcess(true, registerStr);
    }
   
    /**
     * With a null name, every register except the read-only ones is applied to the same line in
     * turn. A single named register is applied without the read-only check.
     */
    private String writeCheckLine(String textinLine, String registerStr)
    {
        if (registerStr == null )
        {
            for(String pattern : m_MCP1911X.getRegNameList())
            {
                // Skip read-only registers
                boolean readOnly = false;
                for(String readOnlyReg : m_MCP1911X.getReadOnlyRegisterNameList())
                if (pattern.compareTo(readOnlyReg) == 0)
                    readOnly = true;
                if (!readOnly)
                    textinLine = updateLine(pattern, textinLine);
            }
        }
        else
            textinLine = updateLine(registerStr, textinLine);
        
        return textinLine;
    }
    
    /**
     * Rewrites only #define lines that contain the prefixed name, and leaves the line unchanged if
     * the model returns a negative value. Example: the value 5 becomes "05", then "0x05" in C,
     * then "0X05" after the upper-case step, which the C regex still matches; in assembler it
     * becomes "H'05'".
     */
    private String updateLine(String regStr, String textinLine)
    {
        int regValue;
        String newValue;
        String patternTmp = m_defVarPrefix.concat(regStr);
        if (( textinLine.indexOf(patternTmp) > -1 ) && ( textinLine.indexOf(DEFINE) > -1 ))
        {
            regValue = m_MCP1911X.get(regStr);
            if (regValue < 0)
                return textinLine;
            newValue = Integer.toHexString(regValue);
            if (newValue.length() == 1)
                newValue = "0" + newValue;

            newValue  = m_valuePrefix + newValue + m_valuePrefix2;
            newValue  = newValue.toUpperCase();
            // replaceAll replaces every two-digit hex literal on the line, not only the first.
            textinLine = textinLine.replaceAll(m_strictRegRegX, newValue);
        }
        return textinLine;
    }   
    
    /**
     * Unlike the write path, a null name here reads every register, read-only ones included. A
     * register is set only when a value was parsed from the line.
     */
    private void readCheckLine(String textinLine, String registerStr)
    {
        if (registerStr == null )
        {
            for(String pattern : m_MCP1911X.getRegNameList())
            {
                if ( getLineValue(m_defVarPrefix.concat(pattern), textinLine) != -1)
                    m_MCP1911X.set (pattern, getLineValue(m_defVarPrefix.concat(pattern), textinLine));
            }
        }
        else
        {
            if ( getLineValue(m_defVarPrefix.concat(registerStr), textinLine) != -1)
                m_MCP1911X.set (registerStr, getLineValue(m_defVarPrefix.concat(registerStr), textinLine));            
        }
    }
    
    /**
     * Returns the first hex literal on a #define line that contains the name, or -1. Example, in C
     * with prefix V_: "#define V_OVCCON 0x3C" gives a match at s, substring(s+2, end) gives "3C",
     * and the result is 60.
     */
    private int getLineValue(String regStr, String textinLine)
    {
        if (( textinLine.indexOf(regStr) > -1 ) && ( textinLine.indexOf(DEFINE) > -1 ))
        {                   
            try
            {
                String regex = m_strictRegRegX;
                Pattern p = Pattern.compile(regex);
                Matcher matcher = p.matcher(textinLine);
                // When nothing matches, find() returns false and start() throws
                // IllegalStateException; the catch turns that into -1.
                matcher.find();
                int subStrValPos = matcher.start() + m_posOnRegex;
                int subStrValPos2 = matcher.end() + m_posOnRegex2;
                textinLine = textinLine.substring(subStrValPos, subStrValPos2);
                return Integer.parseInt(textinLine, 16);
            }
            catch(Exception e)
            {
                // Ok in case where there is no variable.
                e.printStackTrace();	            	
            }
        }       
        return -1;  
    }   
    
    /**
     * Sets up the language first, because it fills m_incFilePath, and that path is appended to the
     * project path here.
     */
    void initWithPathAndLangage(String path, UsedType.UsedLangage langage, String varDefPrefix)
    {
        setLangage(langage);
        setVarMode(varDefPrefix);
        m_sourcePath =  Utils.fixPath(path);
        m_sourcePath = m_sourcePath + m_incFilePath;
        m_sourcePath = Utils.isNotWindowsPath(m_sourcePath);        
    }
    
    /**
     * Does nothing if no path has been set. RnW true reads values into the model; false rewrites
     * the file.
     */
    void lineByLineProcess(boolean RnW, String registerStr)
    {	
        if (m_sourcePath == null)
            return;
        File f = new File(m_sourcePath);
        FileInputStream  fs         = null;
        InputStreamReader in        = null;
        BufferedReader br           = null;
        String textinLine;
        StringBuilder sb = new StringBuilder(); 

        try
        {
            fs = new FileInputStream(f);
            in = new InputStreamReader(fs);
            br = new BufferedReader(in);
            
            while(true)
            {
                textinLine = br.readLine();
                if (textinLine == null)
                    break;
                if (RnW)
                {   
                    readCheckLine(textinLine, registerStr);                  
                }
                else
                {   
                    textinLine = writeCheckLine(textinLine, registerStr);               
                    // Every line is rejoined with "\n", whatever line endings the file had before.
                    sb.append(textinLine);
                    sb.append("\n");
                }
            }
            fs.close();
            in.close();
            br.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, ERR_FILE_EXIST);
            // A failed open or read returns before the write step, so the file is left untouched.
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, ERR_FILE_READ);
            return;
        }
        // The file is written back only after the whole file has been read.
        if (!RnW)
        {
            try
            {
                // Opening the stream truncates the file, which is why this step waits until all
                // lines are held in memory.
                FileOutputStream erasor = new FileOutputStream(m_sourcePath);
                erasor.write(sb.toString().getBytes());
                erasor.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, ERR_FILE_WRITE);
            }
        }
    }
    
    /**
     * Returns the names ending in .cfg in the profile folder below profilePath. dir.list returns
     * null when that folder is missing or is not a directory.
     */
    String[] checkAvailableProfile(String profilePath)
    {
        String path = profilePath.concat(PROFILE_FOLDER);
        path = Utils.fixPath(path);
        path = Utils.isNotWindowsPath(path);
        File dir = new File(path);
        String[] children = dir.list();
        if (children == null)
        {
            // Either dir does not exist or is not a directory
            JOptionPane.showMessageDialog(null, "Error: No profile can be found.");
        }
        FilenameFilter filter = new FilenameFilter() 
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.endsWith(PROFILE_EXTENSION);
            }
        };
        return dir.list(filter);
    }
    
    /**
     * Creates a profile by copying the file "def" in the profile folder to the given name with the
     * .cfg extension. Returns false if the copy throws.
     */
    boolean createProfile(String profilePath, String inputString)
    {
        String path = profilePath.concat(PROFILE_FOLDER).concat("def");
        String newPath = profilePath.concat(PROFILE_FOLDER).concat(inputString).concat(PROFILE_EXTENSION);
        File file = new File(path);
        File newFile = new File(newPath);
        try
        {
            FileUtils.copyFile(file, newFile);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    /**
     * Deletes the profile file with the given name and the .cfg extension from the profile folder.
     */
    void deleteProfile(String profilePath, String name)
    {
        String path = profilePath.concat(PROFILE_FOLDER).concat(name).concat(PROFILE_EXTENSION);
        File file = new File(path);
        file.delete();
    }
}
