package com.branelor.modules.baidumap.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String Utility Class.  The class provides static methods to check if string is null, empty
 * or blank, and to compute the MD5 hex digest of a string.
 * @class StringUtil
 */

public class StringUtil {
    /*  
     * Checks a string is null or empty.
     * @param  	str		string to compare
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }
    
    /**
     * Checks whether the specified string is null or consists only of 
     * white-space characters.
     * 
     * @param str		string to be checked
     */
    public static boolean isBlank(String str){
    	return str == null || TextUtils.getTrimmedLength(str) == 0;
    }
    
    /**
     * Returns 32 lowercase hex chars for the 16-byte digest. The input is encoded with the
     * platform default charset, and a null input throws NullPointerException.
     */
    public static String md5(String input) {

    	try {
    		MessageDigest md = MessageDigest.getInstance("MD5");
    		md.reset();
    		md.update(input.getBytes());

    		byte[] digest = md.digest();

    		int len = digest.length;
    		StringBuilder sb = new StringBuilder(len << 1);
    		for (int i = 0; i < len; i++) {
    			// Masking removes sign extension from the signed byte. For example, 0xA5 (-91)
    			// gives high nibble 10 ('a') and low nibble 5, so "a5".
    			sb.append(Character.forDigit((digest[i] & 0xf0) >> 4, 16));
    			sb.append(Character.forDigit(digest[i] & 0x0f, 16));
    		}

    		return sb.toString();

    	} catch (NoSuchAlgorithmException e) {
    		e.printStackTrace();
    	}

    	// Reached only when MD5 is unavailable, in which case the input comes back unhashed.
    	return input;
    }
}
