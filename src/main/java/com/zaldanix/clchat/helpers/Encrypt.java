/*
 * Turns a string into a marked hex string and back with a byte-wise stream cipher whose keystream
 * comes from a fixed key string. encrypt XORs the text's bytes with the keystream, writes two hex
 * digits per byte and prefixes FLAG_ENCRYPTED. decrypt strips the prefix, reads the hex back into
 * bytes and runs the same XOR, which undoes it. process serves both directions and rebuilds its
 * permutation table on every call, so a result never depends on earlier calls.
 */
package com.zaldanix.clchat.helpers;

import java.io.ByteArrayOutputStream;
import java.util.Formatter;

public class Encrypt 
{
    /**
     * decrypt only touches strings starting with this marker.
     */
    public static final String FLAG_ENCRYPTED = "98a1";

    /**
     * Null and empty strings come back unchanged, without the marker.
     */
    public static String encrypt(String strData)
    {
        String strRetVal = strData;
        
        if (strRetVal != null && strRetVal.length() != 0)
            strRetVal = FLAG_ENCRYPTED + process(strData, false);
        
        return strRetVal;
    }

    /**
     * Input without the marker is returned unchanged.
     */
    public static String decrypt(String strData)
    {
        String strRetVal = strData;
        
        if (strRetVal != null && strRetVal.startsWith(FLAG_ENCRYPTED) == true)
            strRetVal = process(strRetVal.substring(FLAG_ENCRYPTED.length()), true);
        
        return strRetVal;
    }
    
    /**
     * Follows the RC4 key schedule and keystream steps over a 256-entry table.
     */
    protected static String process(String strData, boolean bDecrypt)
    {
        String strRetVal = "";
        
        int nLen = 256;
        char[] key = new char[nLen];
        char[] S = new char[nLen];
        
        int i, j, t, x;
        char k;
        String strKey = "ENCRYPTION_KEY_PLACEHOLDER";
        
        ByteArrayOutputStream ciphertext = new ByteArrayOutputStream();
        int cLen = 0;
        
        byte[] message = null;
        
        if (bDecrypt == true)
        {
            // Input is hex encoded, two characters per byte
            for (int m = 0; m < strData.length(); m = m + 2)
            {
                // Odd-length input throws at charAt(m + 1), and non-hex pairs throw
                // NumberFormatException.
                strRetVal = "" + strData.charAt(m);
                strRetVal = strRetVal + strData.charAt(m + 1);

                ciphertext.write(Integer.parseInt(strRetVal, 16));
            }
            message = ciphertext.toByteArray();
        }
        else
        {
            // Uses the platform default charset, as does the new String on the decrypt side.
            message = strData.getBytes();
        }
        
        strRetVal = "";
        cLen = message.length;
        
        //Initialize key and matrix permutation
        for (i = 0; i < nLen; i++)
        {
            k = strKey.charAt(i % strKey.length());
            key[i] = k;
            S[i] = (char) i;
        }
        
        j = 0;
        for (i = 0; i < nLen; i++)
        {
            j = (j + key[i] + S[i]) % nLen;
            x = S[i];
            S[i] = S[j];
            S[j] = (char) x;
        }
        
        // Output goes to an empty stream
        ciphertext.reset();
        
        char c;
        t = 0;
        j = 0;
        for (i = 0; i < cLen; i++)
        {
               t = (t + 1) % nLen;
               x = S[t];
               j = (j + x) % nLen;
               S[t] = (char) S[j];
               S[j] = (char) x;
               // message[i] is a signed byte and may sign-extend, but write keeps only the low
               // eight bits, so the stored value is the plain byte XOR.
               c = (char) (S[(S[t] + x) % nLen] ^ message[i]);
               ciphertext.write(c);
        }
        
        message = ciphertext.toByteArray();

        if (bDecrypt == false)
        {
            for (i = 0; i < message.length; i++)
            {
                // Two digits per byte, so the encrypted text is twice the byte length plus the
                // four-character marker.
                strRetVal = strRetVal + Encrypt.toHex((byte) message[i]);
            }
        }
        else
        {
            strRetVal = new String (message);
        }
        
        return strRetVal;
    }
    
    /**
     * %02x on a byte prints negative values in unsigned form, e.g. (byte) -1 as ff.
     */
    public static String toHex(byte b) 
    {
        Formatter info = new Formatter();
        String strRetVal = info.format("%02x",  b).toString();
        info.close();
        return strRetVal;
    }
}
