package com.zaldanix.clchat.helpers;

import android.content.Context;

import com.zaldanix.clchat.App;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the app's own files, e.g. to send them to support.
 */
public class BackupHelper 
{
	private static final String TAG = "BackupHelper";

	/**
	 * Writes a zip file holding the files asked for. Files that do not exist are left out.
	 * @param context the context to use
	 * @param sZipFile the zip file to write, replaced if it exists
	 * @param bIncludeDatabase the database file
	 * @param bIncludeAttachments the account image
	 * @param bIncludeLog the log file
	 * @param bIncludeExport the last exported topic (export.txt)
	 * @param bIncludeCache the files in the cache folder (spoken text)
	 * @return true if the zip was written
	 */
	public static boolean createBackupZip(Context context, String sZipFile, boolean bIncludeDatabase, boolean bIncludeAttachments, boolean bIncludeLog, boolean bIncludeExport, boolean bIncludeCache) 
	{
		ArrayList<File> listFiles = new ArrayList<File>();
		if (bIncludeDatabase)
			listFiles.add(new File(App.getDatabaseFile(context)));
		if (bIncludeAttachments)
			listFiles.add(new File(App.getAccountImageFile(context)));
		if (bIncludeLog)
			listFiles.add(new File(App.getLogFile(context)));
		if (bIncludeExport)
			listFiles.add(new File(App.getAppFolder(context) + "export.txt"));
		if (bIncludeCache && context.getCacheDir().listFiles() != null)
			for (File file : context.getCacheDir().listFiles())
				listFiles.add(file);

		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(sZipFile))) 
		{
			for (File file : listFiles) 
			{
				if (!file.isFile())
					continue;
				zip.putNextEntry(new ZipEntry(file.getName()));
				zip.write(Utility.fileToBinary(file.getAbsolutePath()));
				zip.closeEntry();
			}
			return true;
		} 
		catch (Exception ex) 
		{
			Log.e(TAG, "createBackupZip()", ex);
			return false;
		}
	}
}
