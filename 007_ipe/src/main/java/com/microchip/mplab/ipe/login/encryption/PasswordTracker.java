/*
 * Stores a login password and a hint answer in a key file, each encrypted with a DesEncrypter.
 * EncryptStrings and Save write the file as the encrypted password, a comma, then the encrypted
 * answer, while setNewPassWord writes the password alone. getCurrentPass and CompareAnswers read
 * the whole file back, split it on the comma and decrypt the first or the second part.
 * getCurrentKey creates the file with the encrypted default password when none exists. Errors from
 * file access and encryption are caught and printed, so failures show up as null or false results.
 */
package com.microchip.mplab.ipe.login.encryption;

import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.common.SharedData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PasswordTracker {

    /**
     * Shared handle: each method opens a fresh RandomAccessFile into it and closes it after its
     * read or write.
     */
    RandomAccessFile pkey = null;
    DesEncrypter encrypter;
    String encrypted = "";
    public final String defaultPass = "microchip"; // default password
    /**
     * Public hint question; its answer is the second comma-separated part of the key file, which
     * CompareAnswers checks.
     */
    public String HintQuestion = "In what city or town was your first job?";
    private SharedData sharedData = SharedData.getSingletonObject();

    /**
     * Returns the decrypted stored password. If the key file is missing, it first creates the file
     * holding the encrypted default password. Returns null if the file cannot be created or read.
     */
    public String getCurrentKey() {
        String psw = null;
        File temp = new File(getWD() + "/ipe.key");
        try {
        encrypter = new DesEncrypter("DES_PASSPHRASE_PLACEHOLDER");
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!temp.exists()) { //check if file exists
            try {
                pkey = new RandomAccessFile(getWD() + "/ipe.key", "rw"); //create new file
                pkey.seek(0);
                String defaultPass = "microchip"; //default password
                try {
                    encrypted = encrypter.encrypt(defaultPass); //encrypt
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                pkey = new RandomAccessFile(getWD() + "/ipe.key", "rw"); 
                pkey.seek(0);
                // Only the encrypted password is written, with no comma, so a fresh file has no
                // hint answer until EncryptStrings runs.
                pkey.write(encrypted.toString().getBytes()); //write the encrypted default password to the file
                pkey.close();
                psw = getCurrentPass();
            } 
            catch (IOException ex) {
                ex.printStackTrace();
            }
        } else
            psw = getCurrentPass(); //decrypt the stored password
        return psw; // return decrypted password
    }

    /**
     * Chooses the key file's folder: the user home directory, or on Windows the folder named by
     * the netbeans.user property.
     */
    private String getWD() {
        BundleMessages.getBundleMessage("Application.version", "v1.XX");
        String wd = System.getProperty("user.home");
        if (System.getProperty("os.name").contains("Windows")) {
            wd = System.getProperty("netbeans.user");
        }
        return wd;
    }

    public boolean isPWDfileOnDisk() {
        File temp = new File(getWD() + "/ipe.key");
        return temp.exists();
    }

    /**
     * Reads the whole file as text, splits it on commas and decrypts the first part. Content "P,H"
     * yields P decrypted, and so does "P" alone. If decryption throws, ps keeps the raw file text.
     */
    public String getCurrentPass() {
        String ps = null;
        try {
            encrypter = new DesEncrypter("DES_PASSPHRASE_PLACEHOLDER");
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            pkey = new RandomAccessFile(getWD() + "/ipe.key", "rw");
            pkey.seek(0);
            byte[] b = new byte[(int) pkey.length()];
            pkey.read(b, 0, (int) pkey.length());
            ps = new String(b);
            pkey.close();
            String[] stringList = ps.split(",");
            try {
                ps = encrypter.decrypt(stringList[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return ps;
    }

    public void setNewPassWord(String text) {
        try {
            encrypter = new DesEncrypter("DES_PASSPHRASE_PLACEHOLDER");
            text = encrypter.encrypt(text); //encrypt the new password
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            pkey = new RandomAccessFile(getWD() + "/ipe.key", "rw"); //save it to the file
            pkey.seek(0);
            // Setting the length first cuts off the tail of any longer earlier content, including
            // a stored hint answer, so the file then holds the password only.
            pkey.setLength(text.length());
            pkey.write(text.getBytes());
            pkey.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Encrypts the password and the answer separately and joins them with a comma, the layout that
     * getCurrentPass and CompareAnswers split on.
     */
    public void EncryptStrings(String key, String hint) {
        try {
            StringBuilder sb = new StringBuilder();
            encrypter = new DesEncrypter("DES_PASSPHRASE_PLACEHOLDER");
            sb.append(encrypter.encrypt(key)); //encrypt the key
            sb.append(",");
            sb.append(encrypter.encrypt(hint)); //encrypt the password hint
            Save(sb.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Truncating to the new byte length removes any leftover tail of older, longer content before
     * the write.
     */
    public void Save(String value) {
        try {
            pkey = new RandomAccessFile(getWD() + "/ipe.key", "rw");
            pkey.seek(0);
            pkey.setLength(value.getBytes().length);
            pkey.write(value.getBytes()); // save the encrypted key, a comma, then the encrypted hint
            pkey.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public String GetDecryptedPassword() {
    String psw = null;
        try {
            psw = getCurrentPass();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return psw;
    }

    /**
     * Returns true only when the decrypted second part equals map exactly. A file written by
     * setNewPassWord has no comma, so split gives one element, index 1 throws, and the silent
     * catch yields false.
     */
    public boolean CompareAnswers(String map) throws Exception {
        boolean result = false;
        try {
        encrypter = new DesEncrypter("DES_PASSPHRASE_PLACEHOLDER");
        }
        catch (Exception e) {}

        try {
            String ps = null;
            pkey = new RandomAccessFile(getWD() + "/ipe.key", "rw");
            pkey.seek(0);
            byte[] b = new byte[(int) pkey.length()];
            pkey.read(b, 0, (int) pkey.length());
            ps = new String(b);
            pkey.close();
            String[] stringList = ps.split(",");
            ps = encrypter.decrypt(stringList[1]);
            result = ps.equals(map);
        }
        catch (Exception e) {}
        return result;
    }
}
