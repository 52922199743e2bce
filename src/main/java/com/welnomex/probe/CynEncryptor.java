package com.welnomex.probe;

import com.welnomex.probe.log.ProbeLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class contains methods to encrypt and decrypt strings and to
 * read and write files holding a user ID and an encrypted password.
 * 
 * Each CynEncryptor object is associated with a magic key, used for
 * encryption, and a permit key, which callers must present to decrypt
 * or to read the files. A single CynEncryptor object works for only
 * one magic|permit key pair and additional objects should be used for
 * all other key associations.
 * 
 */
public class CynEncryptor {

    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp\n\n"
            + "5724-L62\n\n"
            + "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"
            + "@(#)36 1.6 ppe.probe/src/java/com/welnomex/probe/CynEncryptor.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:22:01\n\n";

    transient private String magicKey_ = null;
    transient private String permit_ = null;
    private static int MAX_LEN = 1000;

    /**
     * The constructor takes two parameters: the magic and permit keys.
     * 
     * @param magickey the magic key for encryption 
     * @param permit the permit key for decryption
     */
    public CynEncryptor(String magickey, String permit) {
        this.magicKey_ = magickey;
        this.permit_ = permit;
    }

    /**
     * This method produces an encrypted character sequence from the
     * given clear text.
     * 
     * @param input a clear text string which will be encrypted
     * @return the encrypted string, or null if input is null
     */
    public String encode(String input) {

        // A null input gives null, and an empty string encodes to an empty string, which decode
        // turns back into an empty string.
        if (input == null)
            return null;
        int len = input.length();
        // Each clear char becomes two chars holding its two 4-bit halves, so the encoded length is
        // 2 * len * magic key length; for example, 3 chars with a 4-char key give 24 chars.
        String halfs = makeHalves(input, len);
        int newLen = halfs.length();
        if (newLen != 2 * len)
            return null;
        String result = encrypt(halfs, newLen);
        halfs = null;
        return result;
    }

    /**
     * This method decrypts a character sequence produced by encode.
     * 
     * @param input an encrypted byte sequence to be decoded
     * @param pmt a permit key
     * @return a clear text string of the decoded data
     */
    public String decode(String input, String pmt) {
        if (input == null || pmt == null)
            return null;

        // The permit must match exactly, case included; a wrong permit gives null, not an
        // exception.
        if (!pmt.equals(permit_))
            return null;

        int len = input.length();
        String dec = decrypt(input, len);
        if (dec == null)
            return null;
        int newLen = dec.length();
        String result = joinHalves(dec, newLen);
        dec = null;
        return result;

    }

    /**
     * This method reads the user ID from the given file.
     * 
     * @param filename the parameter file for reading
     * @param pmt a permit key
     * @return the user ID stored in the file
     */
    public String getUidFromFile(String filename, String pmt)
        throws IOException {
        // A null or wrong permit returns null, the same result as a file with no data, so callers
        // cannot tell the two apart.
        if (pmt == null || pmt.equals(permit_) != true)
            return null;

        if (filename == null) {
            final String method = "getUidFromFile()";
            String logKey = "PROBE_MAIN_CYNENCRYPTOR_INVALID_PARAM";
            ProbeLogger.getInstance().writeLog(
                ProbeLogger.INFO,
                logKey,
                new Object[] { method });
            return null;
        }
        // Read the admin ID
        String ruid = readUserIdFromFile(filename, pmt);
        if (ruid != null)
            return ruid;
        else
            return null;
    }

    /**
     * This method reads the encrypted password from the given file
     * and decrypts it.
     * 
     * @param filename the parameter file for reading
     * @param pmt a permit key
     * @return the decrypted password
     */
    public String getPasswdFromFile(String filename, String pmt)
        throws IOException {

        if (pmt == null || pmt.equals(permit_) != true)
            return null;

        if (filename == null)
            return null;

        // Read the password
        String rpaswd = readPasswdFromFile(filename, pmt);
        if (rpaswd != null) {
            String tempPswd = decode(rpaswd, pmt);
            if (tempPswd != null)
                return tempPswd;
            else
                return null;
        } else
            return null;

    }

    /**
     * This method reads the user ID, the part before the first ':',
     * from the given file.
     * 
     * @param filename the parameter file for reading
     * @param pmt a permit key
     * @return the user ID stored in the file
     */
    public String readUserIdFromFile(String filename, String pmt)
        throws IOException {

        if (pmt == null || pmt.equals(permit_) != true)
            return null;

        if (filename == null)
            return null;

        File file = new File(filename);
        // File.length() is 0 both for an empty file and for one that does not exist, so both
        // return null rather than throwing FileNotFoundException.
        long length = file.length();
        if (length == 0)
            return null;

        byte[] byte_buffer = new byte[(int) length];
        FileInputStream file_is = null;

        try {

            file_is = new FileInputStream(file);
            int n = file_is.read(byte_buffer);

            if (n == -1)
                throw new IOException(filename + " is empty");

        } catch (IOException e) {

            // The exception is rethrown unchanged; the finally block still closes the stream
            // first.
            throw e;

        } finally {
            // Errors from close are swallowed so they do not replace the outcome of the read.
            try {
                if (file_is != null) {
                    file_is.close();
                }
            } catch (IOException ignore) {
            }
        }
        // Bytes are decoded with the platform default charset, as writeToFile encoded them, so the
        // file reads back correctly only under the same default charset.
        String buffer = new String(byte_buffer);
        // Only the first ':' splits the record, so a user ID must not contain ':', while the
        // encrypted part may.
        int index = buffer.indexOf(':');
        String user = buffer.substring(0, index);

        return user;
    }

    /**
     * This method reads the encrypted password, the part after the first
     * ':', from the given file.
     * 
     * @param filename the parameter file for reading
     * @param pmt a permit key
     * @return the encrypted password string
     */
    public String readPasswdFromFile(String filename, String pmt)
        throws IOException {

        if (pmt == null || pmt.equals(permit_) != true)
            return null;

        if (filename == null)
            return null;

        File file = new File(filename);
        long length = file.length();
        if (length == 0)
            return null;

        byte[] byte_buffer = new byte[(int) length];
        FileInputStream file_is = null;

        try {

            file_is = new FileInputStream(file);
            int n = file_is.read(byte_buffer);

            if (n == -1)
                throw new IOException(filename + " is empty");

        } catch (IOException e) {

            throw e;

        } finally {
            try {
                if (file_is != null) {
                    file_is.close();
                }
            } catch (IOException ignore) {
            }
        }
        String buffer = new String(byte_buffer);
        int index = buffer.indexOf(':');
        // Everything after the first ':' is returned, including any trailing text such as a line
        // end; decode rejects it unless the length and block checks still hold.
        String pswd = buffer.substring(index + 1, buffer.length());

        return pswd;
    }

    /**
     * This method writes the user ID and the encrypted password,
     * separated by ':', into the given file.
     * 
     * @param filename a file to write
     * @param admin a Probe security admin ID
     * @param pswd an encrypted password string
     * @param pswdLen the length of the encrypted string
     */
    public void writeToFile(
        String filename,
        String admin,
        String pswd,
        int pswdLen)
        throws IOException {

        // A null argument writes nothing and reports nothing.
        if (filename == null || admin == null || pswd == null)
            return;

        File file = new File(filename);
        String buffer = new String(admin + ":" + pswd);
        byte[] byte_buffer = buffer.getBytes();

        FileOutputStream ots = null;

        try {

            // FileOutputStream truncates an existing file, so any earlier record is replaced.
            ots = new FileOutputStream(file);
            ots.write(byte_buffer);

        } catch (IOException e) {

            throw e;

        } finally {
            try {
                if (ots != null) {
                    ots.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * This method generates a password file holding a user ID and an
     * encrypted password.
     * 
     * @param uid a Probe security admin ID
     * @param inputPswd is a clear text password to be encrypted
     * @param filename a file to write
     */
    public void generatePasswordFile(
        String uid,
        String inputPswd,
        String filename)
        throws IOException {

        // If no parameters passed, do nothing
        if ((uid == null) || (inputPswd == null) || (filename == null)) {
            return;
        }

        // Passwords longer than MAX_LEN chars are ignored without writing a file.
        if (inputPswd.length() > MAX_LEN)
            return;

        String enpaswd = encode(inputPswd);

        // recreate password - very simple check to make sure that the
        // encoded password will be retrieved the same
        String actpaswd = decode(enpaswd, permit_);
        if (inputPswd.compareTo(actpaswd) != 0)
            return;

        //create a password file
        writeToFile(filename, uid, enpaswd, enpaswd.length());

        // read admin from file
        String user = readUserIdFromFile(filename, permit_);

        // read password from file and decode it
        String paswd = readPasswdFromFile(filename, permit_);
        String decodedPaswd = decode(paswd, permit_);

        // do some steps to make sure that the password creation is correct
        if (uid.compareTo(user) != 0) {
            return;
        }
        if (inputPswd.compareTo(decodedPaswd) != 0) {
            return;
        }

        return;
    }

    /**
     * Keeps bits 4-7 and 0-3 of each char, so 'A' (0x41) becomes chars 0x4 and 0x1; bits above the
     * low byte are lost and such chars do not survive a round trip.
     */
    private String makeHalves(String input, int len) {
        if (input == null)
            return null;

        int reslen = 2 * len;
        int k = 0;
        char[] result = new char[reslen];

        char inputchar[] = input.toCharArray();

        // divide each char in the input String in two halves
        // and make a new string out of these pieces
        for (int i = 0; i < len; i++) {
            int fhalf = (inputchar[i] >> 4) & 0x0F;
            int shalf = inputchar[i] & 0x0F;

            result[k++] = (char) fhalf;
            result[k++] = (char) shalf;
        }

        String res = new String(result);
        return res;
    }

    /**
     * Reverses makeHalves in pairs: 0x4 and 0x1 give 0x41. len must be even.
     */
    private String joinHalves(String input, int len) {
        if (input == null)
            return null;

        int reslen = len / 2;
        char[] result = new char[reslen];

        int k = 0;
        char inputchar[] = input.toCharArray();
        for (int i = 0; i < len; i = i + 2) {
            // Masking keeps only the low 4 bits of each half, whatever the char held.
            int fhalf = (inputchar[i] << 4) & 0xF0;
            int shalf = inputchar[i + 1] & 0xF;

            result[k++] = (char) (fhalf | shalf);

        }

        String res = new String(result);
        return res;
    }

    /**
     * Each input char is written magLen times, XORed once with each key char in order. The magic
     * key must be non-null and non-empty, since decrypt divides by its length.
     */
    private String encrypt(String input, int len) {
        if (input == null)
            return null;

        int magLen = magicKey_.length();
        int reslen = len * magLen;
        char[] result = new char[reslen];
        int enChar;
        int k = 0;
        char inputchar[] = input.toCharArray();
        char magicKeychar[] = magicKey_.toCharArray();
        // XOR each char of the input String with every char
        // of the magicKey
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < magLen; j++) {

                enChar = inputchar[i] ^ magicKeychar[j];

                result[k++] = (char) enChar;

            }
        }

        String res = new String(result);
        return res;

    }

    /**
     * Reverses encrypt: a block of magLen chars must all XOR back to one value, otherwise null is
     * returned; with a 4-char key, 24 chars give 6 halves.
     */
    private String decrypt(String input, int len) {
        if (input == null)
            return null;

        // Holds the value decoded from the first char of the current block.
        char prevChar = 0;
        int deChar;

        int magLen = magicKey_.length();
        int reslen = len / magLen;
        int k = 0;
        char[] result = new char[reslen];
        // XOR each block of the input String with the magicKey;
        // all chars of a block must decode to the same value
        for (int i = 0; i < len; i = i + magLen) {

            for (int j = 0; j < magLen; j++) {
                // An input length that is not a multiple of the key length leaves an incomplete
                // last block, which is rejected.
                if (i + j >= len)
                    return null;

                char inputchar[] = input.toCharArray();
                char magicKeychar[] = magicKey_.toCharArray();
                deChar = inputchar[i + j] ^ magicKeychar[j];

                if (j > 0) {
                    // Already decoded something
                    if (prevChar != (char) deChar) {
                        result = null;
                        return null;
                    }
                } else {
                    prevChar = (char) deChar;
                    // we deal with first char here
                    result[k++] = (char) deChar;
                }
            }
        }

        String res = new String(result);
        return new String(res);
    }

}
