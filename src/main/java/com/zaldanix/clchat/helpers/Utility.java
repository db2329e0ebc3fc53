package com.zaldanix.clchat.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zaldanix.clchat.R;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Utility {
	private final static String TAG = "Utility";
	
	/**
	 * Write the string to the filename.
	 * @param sFilename		File to write to.
	 * @param sString		String to write.
	 * @return True if successful, false if failed.
	 */
	public static boolean stringToFile(String sFilename, String sString) {
		return stringToFile(sFilename, sString, true);
	}

	/**
	 * Write the string to the filename.
	 * @param sFilename		File to write to.
	 * @param sString		String to write.
	 * @param bWriteBom		True to write a BOM to the file.
	 * @return True if successful, false if failed.
	 */
	public static boolean stringToFile(String sFilename, String sString, boolean bWriteBom) {
		boolean bReturn = false;
		try {
			File fileOut = new File(sFilename);
			boolean bAppend = false;
			
			// Write out OxEFOxBBOxBF that is a BOM for UTF-8
			if (bWriteBom) {
				// binaryToFile truncates the file and writes the BOM, so the text writer must
				// append after it; without a BOM the writer truncates the file itself.
				bAppend = true;
				byte[] yBytes =  new byte[3];
				yBytes[0] = (byte) 0xEF;
				yBytes[1] = (byte) 0xBB;
				yBytes[2] = (byte) 0xBF;
				// binaryToFile logs its own errors and does not throw, so a failed BOM write does
				// not stop the text write.
				binaryToFile(sFilename, yBytes);
			}

			try (BufferedWriter bw = new BufferedWriter(new FileWriter(fileOut, bAppend))) {
				bw.write(sString);
			}
			bReturn = true;
		}
		catch (Exception ex) {
			Log.e(TAG, "stringToFile()", ex);
		}
		return bReturn;
	}

	/**
	 * Given a filename, this returns the String contained in the file.
	 * @param sFilename	Filename to load.
	 * @return File as a string.
	 */
	public static String fileToString(String sFilename) {
		String sReturn = null;
		byte[] yData = fileToBinary(sFilename);
		if (yData != null) {
			int nStart = 0;
			int nCount = yData.length;
			// A leading UTF-8 BOM is skipped; the remaining bytes are decoded with the platform
			// default charset. A missing file returns null.
			if (yData.length >= 3 && yData[0] == (byte) 0xEF && yData[1] == (byte) 0xBB && yData[2] == (byte) 0xBF) {
				nStart = 3;
				nCount = yData.length - 3;
			}
			sReturn = new String(yData, nStart, nCount);
		}
		return sReturn;
	}	

	/**
	 * Write the binary data to the filename.
	 * @param sFilename		File to write to.
	 * @param yData			Data to write.
	 */
	public static void binaryToFile(String sFilename, byte[] yData) {
		binaryToFile(sFilename, yData, 0, yData.length);
	}

	/**
	 * Write the binary data to the filename.
	 * @param sFilename		File to write to.
	 * @param yData			Data to write.
	 * @param nStart		Start writing from this position.
	 * @param nCount		Number of bytes to write.
	 */
	public static void binaryToFile(String sFilename, byte[] yData, int nStart, int nCount) {
		try {
			File    fileOut        = new File(sFilename);
			boolean bAppend        = false;
			// An existing file is always overwritten. Errors are logged only, so the caller gets
			// no failure signal.
			try (FileOutputStream fOutS = new FileOutputStream(fileOut, bAppend)) {
				fOutS.write(yData, nStart, nCount);
				fOutS.flush();
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "binaryToFile()", ex);
		}
	}

	/**
	 * Given a filename, this returns the binary data contained in the file.
	 * @param sFilename		File to load.
	 * @return File as a byte array.
	 */
	public static byte[] fileToBinary(String sFilename) {
		int nLength      = 1024;
		int nBytesRead	 = 0;
		byte[] yTarget   = new byte[nLength];
		byte[] yReturn   = null;
		
		try {
			File file = new File(sFilename);
			// Returns null when the file does not exist or reading fails; an empty file gives an
			// empty array.
			if (file.exists()) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try (FileInputStream fileInpuStream = new FileInputStream(file)) {
					do {
						nBytesRead   = fileInpuStream.read(yTarget);
						if (nBytesRead > 0) {
							baos.write(yTarget, 0, nBytesRead);
						}
					} while (nBytesRead > 0);
				}
				yReturn = baos.toByteArray();
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "fileToBinary()", ex);
		}
		
		return yReturn;
	}

	/**
	 * Turns a String with delimiters into an array list of the tokens, or an empty list if either parameter is null or empty.
	 * @param sTokens
	 * @param sDelim
	 * @return ArrayList of the tokens or empty array list.
	 */
	public static ArrayList<String> splitStringArrayList(String sTokens, String sDelim) {
		ArrayList<String> arrayListReturn = new ArrayList<String>();
		
		if (sTokens != null && sTokens.length() > 0 && sDelim != null && sDelim.length() > 0) {
			// StringTokenizer treats each character of sDelim as a separate delimiter and skips
			// empty runs, so "a,,b" with "," gives [a, b].
			StringTokenizer st = new StringTokenizer(sTokens, sDelim);
			while (st.hasMoreTokens()) {
				String sToken = st.nextToken();
				if (sToken != null && sToken.length() > 0) {
					arrayListReturn.add(sToken);
				}
			}
		}
		
		return arrayListReturn;
	}

	/**
	 * Returns the text after the first sToken, for example "b=c" from ("a=b=c", "="). If sToken is
	 * absent the result is "", and null or empty inputs come back unchanged.
	 */
	public static String removeFirstToken(String theString, String sToken) {
		String sReturn = theString;
		
		if (!isNullOrEmpty(theString) && !isNullOrEmpty(sToken)) {
			int nIndex = theString.indexOf(sToken);
			if (nIndex >= 0) {
				sReturn = theString.substring(nIndex + sToken.length());
			}
			else {
				sReturn = "";
			}
		}
		
		return sReturn;
	}

	/**
	 * Returns the text before the first sToken, for example "a" from ("a=b", "="), or the whole
	 * string if sToken is empty or absent; a null or empty string gives null.
	 */
	public static String firstToken(String theString, String sToken) {
		String sReturn = null;
		
		if (!isNullOrEmpty(theString)) {
			if (isNullOrEmpty(sToken)) {
				sReturn = theString;
			}
			else {
				int nIndex = theString.indexOf(sToken);
				if (nIndex >= 0) {
					sReturn = theString.substring(0, nIndex);
				}
				else {
					sReturn = theString;
				}
			}
		}
		
		return sReturn;
	}

	/**
	 * Returns true if the String is null or has a length of 0.
	 * @param sString
	 * @return True if the string is null or has a length of 0, else false.
	 */
	public static boolean isNullOrEmpty(String sString) {
		return (sString == null || sString.length() == 0);
	}

	/**
	 * Returns true if the String is null or trimmed String has a length of 0.
	 * @param sString
	 * @return True if the string is null or trimmed String has a length of 0, else false.
	 */
	public static boolean isNullOrWhiteSpace(String sString) {
		return (sString == null || sString.trim().length() == 0);
	}

	/**
	 * Return the file extension. Returns null if one was not found.
	 * @param sFilename	Filename to return the extension of.
	 * @return	The extension from the filename or null if there was not one.
	 */
	public static String getFileExtension(String sFilename) {
		String sReturn = null;
		if (sFilename != null && sFilename.length() != 0) {
			// The last dot wins, so "archive.tar.gz" gives "gz" and "name." gives "".
			int nLastIndex   = sFilename.lastIndexOf(".");
			if (nLastIndex >= 0) {
				sReturn = sFilename.substring(nLastIndex + 1);
			}
		}
		return sReturn;
	}
	
	/**
	 * Replace the file extension with the new param. If the string is null then null will be returned.
	 * @param sFilename	Filename to replace the extension for.
	 * @param sNewExt	Extension to use without ".", can be null to remove extension.
	 * @return String
	 */
	public static String replaceFileExtension(String sFilename, String sNewExt) {
		String sReturn = null;
		if (sFilename != null && sFilename.length() != 0) {
			if (sNewExt == null) {
				sNewExt = "";
			}
			int nLastIndex   = sFilename.lastIndexOf(".");
			if (nLastIndex >= 0) {
				// The dot is kept, so a null extension turns "a.txt" into "a." and a name with no
				// dot becomes "a." plus the new extension.
				sReturn = sFilename.substring(0, nLastIndex + 1) + sNewExt;
			}
			else {
				sReturn = sFilename + "." + sNewExt;
			}
		}
		return sReturn;
	}
	
	/**
	 * Copy the source file to the target. This will overwrite file contents if specified but it will not delete or replace an existing folder with the target name.
	 * This function does not support recursive folder logic, only file operations. Returns true if the file was copied successfully, false if not.
	 * @param sSourceFilename
	 * @param sTargetFilename
	 * @param bOverwriteExisting	True if the file should be overwritten. False if the file should not be copied if it exists.
	 * @return True if the file was copied successfully, false if not.
	 */
	public static boolean copyFile(String sSourceFilename, String sTargetFilename, boolean bOverwriteExisting) {
		File fileIn  = new File(sSourceFilename);
		File fileOut = new File(sTargetFilename);
		
		try {
			// Copies only when the source exists and the target is either absent or allowed to be
			// overwritten.
			if (fileIn.exists() && !(fileOut.exists() && !bOverwriteExisting)) {
				if (fileOut.exists()) {
					fileOut.delete();  // Does not work if target is a folder. Does not care about failure.
				}
				
				File parentFile = fileOut.getParentFile();
				if (parentFile != null && !parentFile.exists()) {
					// mkdir creates only the last directory level; deeper missing folders are not
					// created.
					parentFile.mkdir();
				}
					
				try (FileInputStream  fInpuStream  = new FileInputStream(fileIn);				// Use binary input streams
					FileOutputStream fOutpuStream = new FileOutputStream(fileOut)) {

					byte buffer[] = new byte[1024];
					int nBytesRead = fInpuStream.read(buffer);
					
					while (nBytesRead > 0) {																// Write all the out put to the new file
						fOutpuStream.write(buffer, 0, nBytesRead);
						nBytesRead = fInpuStream.read(buffer);
					}
				}
				
				if (fileOut.exists()) {
					Log.d(TAG, "copyFile() successful, " + fileOut.getPath() + ", " + fileOut.length() + " bytes");
					return true;
				}
				else {
					Log.d(TAG, "copyFile() failed, did not save correctly");
				}
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "copyFile()", ex);
		}

		return false;
	}

	/**
	 * For a given InputStream all the bytes will be returned in a byte[].
	 * @param inputStream
	 * @return Byte array of the stream's bytes, or the bytes read so far if there was an error.
	 */
	public static byte[] getBytesFromInputStream(InputStream inputStream) {
		byte[] yBuffer = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int nBytesRead = 0;
		
		try {	
			nBytesRead = inputStream.read(yBuffer, 0, yBuffer.length);
			
			while (nBytesRead > 0) {
				baos.write(yBuffer, 0, nBytesRead);				
				
				// Reads on until the end of the stream (-1); a short read, even with nothing
				// available yet, is not the end.
				nBytesRead = inputStream.read(yBuffer, 0, yBuffer.length);	
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "getBytesFromInputStream()", ex);
		}
		
		return baos.toByteArray();
	}

	/*
	 * Returns true if sRawText contains a space and, after removing whitespace and punctuation,
	 * contains sRawTextToTest (case-insensitive). Two null strings are the same.
	 */
	public static boolean isTextPartialSame(String sRawText, String sRawTextToTest) {
		if (sRawText == null && sRawTextToTest != null) return false;
		if (sRawText != null && sRawTextToTest == null) return false;
		if (sRawText == null && sRawTextToTest == null) return true;
		
		// Text with no space always returns false here, even when both strings are equal, because
		// this check runs before any comparison.
		if (sRawText.indexOf(" ") < 0) return false;
		
		// Construct tokens
		if (sRawTextToTest == null) sRawTextToTest = "";
		if (sRawText       == null) sRawText       = "";

		// Create text
		String sText    = partialTextReplace(sRawText);
		// Example: "Hello, world!" becomes "Helloworld" and "hello world" becomes "helloworld", so
		// after upper-casing the test matches.
		String sTestput = partialTextReplace(sRawTextToTest);
		
		// Compare complete strings
		String sTextToCompare   = sText   .toUpperCase();
		String sTestputToCompare = sTestput.toUpperCase();
		if (sTextToCompare.equalsIgnoreCase(sTestputToCompare))     return true;
		if (sTextToCompare.indexOf(sTestputToCompare) >= 0) return true;
		
		return false;
	}

	private static String partialTextReplace(String sRawText) {
		if (sRawText == null) return sRawText;
		
		String sText = sRawText;     // NOTE: remove all alone special chars like ':' ';'
		
		sText = sText.replace(" ", "");
		sText = sText.replace("\r", "");
		sText = sText.replace("\n", "");
		sText = sText.replace(".", "");
		sText = sText.replace("!", "");
		sText = sText.replace("?", "");
		sText = sText.replace(",", "");
		sText = sText.replace(":", "");
		sText = sText.replace(";", "");
		sText = sText.replace("-", "");
		sText = sText.replace("\u2014", ""); // &mdash;
		sText = sText.replace("\u2013", ""); // &ndash;
		sText = sText.replace("/", "");
		sText = sText.replace("'", "");

		return sText;
	}
	
	/**
	 * Replaces "%1", "%2" and so on with the array entries in order; a null entry leaves its
	 * placeholder in place.
	 */
	public static String getString(String theString, String[] aStrings) {
		String sReturn = theString;
		
		for (int nIndex = 0; nIndex < aStrings.length; nIndex++) {
			String sSub = aStrings[nIndex];
			if (sSub != null) {
		        sReturn = sReturn.replace("%" + (nIndex + 1), sSub);
			}
		}
		
		return sReturn;
	}
	
	public static String getString(String theString, String sString1, String sString2, String sString3, String sString4, String sString5, String sString6, String sString7) {
		if (sString1 != null) {
			// Only the first argument falls back to "%d", and only when the template has no "%1";
			// a null argument leaves its placeholder in the text.
			if (theString.indexOf("%1") < 0 && theString.indexOf("%d") >= 0) {
				theString = theString.replace("%d", sString1);
			}
			else {
				theString = theString.replace("%1", sString1);
			}
		}
		if (sString2 != null) {
			theString = theString.replace("%2", sString2);
		}
		if (sString3 != null) {
			theString = theString.replace("%3", sString3);
		}
		if (sString4 != null) {
			theString = theString.replace("%4", sString4);
		}
		if (sString5 != null) {
			theString = theString.replace("%5", sString5);
		}
		if (sString6 != null) {
			theString = theString.replace("%6", sString6);
		}
		if (sString7 != null) {
			theString = theString.replace("%7", sString7);
		}
		return theString;
	}

	public static String getString(String theString, String sString1, String sString2, String sString3, String sString4, String sString5, String sString6) {
		return getString(theString, sString1, sString2, sString3, sString4, sString5, sString6, null);
	}

	public static String getString(String theString, String sString1, String sString2, String sString3, String sString4, String sString5) {
		return getString(theString, sString1, sString2, sString3, sString4, sString5, null, null);
	}

	public static String getString(String theString, String sString1, String sString2, String sString3, String sString4) {
		return getString(theString, sString1, sString2, sString3, sString4, null, null, null);
	}
	
	public static String getString(String theString, String sString1, String sString2, String sString3) {
		return getString(theString, sString1, sString2, sString3, null, null, null, null);
	}

	public static String getString(String theString, String sString1, String sString2) {
		return getString(theString, sString1, sString2, null, null, null, null, null);
	}

	public static String getString(String theString, String sString1) {
		return getString(theString, sString1, null, null, null, null, null, null);
	}
	
	public static String getDurationSeconds(Context context, int duration) {
		// Sixty seconds or more is shown in whole minutes with the remainder dropped, so 90
		// seconds is passed on as 1 minute.
		if (duration >= 60)        return getDuration(context, duration / 60);
		
		switch(duration) {
			case 15:  return context.getString(R.string.time_second_15);
			case 30:  return context.getString(R.string.time_second_30);
			case 45:  return context.getString(R.string.time_second_45);
			case 60:  return context.getString(R.string.time_second_60);
			default:  return context.getString(R.string.time_second_x).replace("%d", Integer.toString(duration));
		}
	}

	public static String getDuration(Context context, int duration) {
		return getDuration(context, duration, false);
	}
	
	public static String getDuration(Context context, int duration, boolean bShortText) {
		String sReturn = null;
		int nMinutesPerHour= 60;
		
		// Short text is used only under an hour or for whole hours; 90 minutes takes the full-text
		// branch even when bShortText is true.
		if (bShortText && (duration < nMinutesPerHour || duration % nMinutesPerHour  == 0)) {
			if (duration > 0 && duration % nMinutesPerHour == 0) {
				int hours = duration / nMinutesPerHour;
				switch (hours) {
					case 0:  return context.getString(R.string.time0HoursAbbreviated);
					case 1:  return context.getString(R.string.time1HourAbbreviated);
					default: return getString(context.getString(R.string.timeXHoursAbbreviated), Integer.toString(hours));
				}
			}
			else {
				int minutes = duration;
				switch (minutes) {
					case 0:  return context.getString(R.string.time0MinutesAbbreviated);
					case 1:  return context.getString(R.string.time1MinuteAbbreviated);
					default: return getString(context.getString(R.string.timeXMinutesAbbreviated), Integer.toString(minutes));
				}
			}
		}
		else {
			switch(duration) {
				case 0:      return context.getString(R.string.time_minute_0);
				case 5:      return context.getString(R.string.time_minute_5);
				case 10:     return context.getString(R.string.time_minute_10);
				case 15:     return context.getString(R.string.time_minute_15);
				case 20:     return context.getString(R.string.time_minute_20);
				case 30:     return context.getString(R.string.time_minute_30);
				case 45:     return context.getString(R.string.time_minute_45);
				case 60:     return context.getString(R.string.time_hour_1);
				case 120:    return context.getString(R.string.time_hour_2);
	    		case 180:    return context.getString(R.string.time_hour_3);
	    		case 720:    return context.getString(R.string.time_hour_12);
	    		case 1440: 	 return context.getString(R.string.time_day_1);
	    	    case 2880:   return context.getString(R.string.time_day_2);
	    	    case 10080:  return context.getString(R.string.time_week_1);
	    	    default:
					// Weeks are tested before days and days before hours, so 20160 shows as 2
					// weeks rather than 14 days, and 4320 shows as 3 days.
					if (duration % 10080 == 0) {    	  // Weeks: 10080
						sReturn = context.getString(R.string.time_week_x).replace("%d", Integer.toString(duration / 10080));
					}
					else if (duration % 1440 == 0) {    	  // Days: 1440
						sReturn = context.getString(R.string.time_day_x).replace("%d", Integer.toString(duration / 1440));
					}
					else if (duration % nMinutesPerHour == 0) {        	  // Hours: 60
						sReturn = context.getString(R.string.time_hour_x).replace("%d", Integer.toString(duration / nMinutesPerHour));
					}
					else if (duration >= 0) {
						sReturn = context.getString(R.string.time_minute_x).replace("%d", Integer.toString(duration));
					}
			}
		}
		
		return sReturn;
	}
	
	public static String[] splitString(String sTokens, String sDelim) {
		ArrayList<String> arrayList = splitStringArrayList(sTokens, sDelim); 
		
		// Returns an empty array for null or empty input, since the list is never null.
		return arrayList == null ? null : arrayList.toArray(new String[arrayList.size()]);
	}
	
	public static String getAssetAsString(Context context, String sAssetName) {
		String s = null;
		try {
			AssetManager am = context.getResources().getAssets();
			InputStream is = am.open(sAssetName);
			s = getStringFromInputStream(is);
			is.close();
		}
		catch (Exception ex) {
			Log.e(TAG, "getAssetAsString()", ex);
		}
	    
	    return s;
	}
	
	public static String getStringFromInputStream(InputStream inputStream) {
		return getStringFromInputStream(inputStream, null);
	}
	
	public static String getStringFromInputStream(InputStream inputStream, String sCharSet) {
		String sReturn = null;
		
		try {
			byte[] yData = getBytesFromInputStream(inputStream);	
			int offset  = 0;
			int nLength = yData.length;
			// A BOM selects UTF8 only when no charset was given; an explicit charset still applies
			// after the BOM is skipped.
			if (nLength >= 3 && yData[0] == (byte) 0xEF && yData[1] == (byte) 0xBB && yData[2] == (byte) 0xBF) {
				offset = 3;

				// Always write UTF8 with a BOM, no need to specify charset if strings could be unicode
				if (sCharSet == null) {
					sCharSet = "UTF8";
				}
			}
			// Without a BOM and without a charset, the platform default charset is used.
			sReturn = sCharSet == null ? new String(yData, offset, yData.length - offset) : new String(yData, offset, yData.length - offset, sCharSet);
		}
		catch (Exception ex) {
			Log.e(TAG, "getStringFromInputStream()", ex);
		}
		return sReturn;
	}

	/**
	 * Example: ["a", "b"] with "," gives "a,b". A null list, a null delimiter or an empty list
	 * gives null.
	 */
	public static String arrayListToString(ArrayList<String> array, String sDelim) {
		String sReturn = null;
		if (array != null && sDelim != null) {
			for (int nIndex = 0; nIndex < array.size(); nIndex++) {
				if (sReturn == null) {
					sReturn = array.get(nIndex);
				}
				else {
					sReturn = sReturn + sDelim + array.get(nIndex);
				}
			}
		}
		return sReturn;
	}
	
	/**
	 * sText becomes the href and sTextLink the visible text; each falls back to the other, and
	 * when both are empty the result is an empty span. Both are inserted into the markup
	 * unescaped.
	 */
	public static Spanned htmlText(String sText, String sTextLink) {
		if (sTextLink == null || sTextLink.length() == 0) sTextLink = sText;
		if (sText == null || sText.length() == 0) sText = sTextLink;
		
		if (sTextLink == null || sTextLink.length() == 0) {
			return new SpannableString("");
		}
		return Html.fromHtml("<a href=\"" + sText + "\">" + sTextLink + "</a>", 0);		
	}
	
	public static void makeURL(TextView textView, String sURL) {
		if (textView == null) return;
		
		if (sURL != null && sURL.length() != 0) {
			// The view's current text becomes the link label and the URL becomes its target; an
			// empty URL leaves the view unchanged.
			textView.setText(Utility.htmlText(sURL, textView.getText().toString()));
			textView.setVisibility(View.VISIBLE);
			// The movement method is what makes the link respond to taps.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
