package com.zaldanix.clchat.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Builds ACTION_SEND intents for files exposed through FileProvider from files/shared_files.
 */
public class SharedFileHelper
{
	private static final String TAG = "SharedFileHelper";
	
	
	public static Intent getSharedFileIntent(Context context, File inputFile, String mimeType)
	{
		return getSharedFileIntent(context, inputFile, mimeType, null);
	}

	/**
	 * Returns null when the file is null or missing. A null or empty intentName falls back to
	 * EXTRA_STREAM.
	 */
	public static Intent getSharedFileIntent(Context context, File inputFile, String mimeType, String intentName)
	{
		if(inputFile == null)
		{
			Log.d(TAG, "getSharedFileIntent() failed, invalid file");
			return null;
		}
		if(inputFile.exists() == false)
		{
			Log.d(TAG, "getSharedFileIntent() failed, file does not exist");
			return null;
		}

		if(intentName == null || intentName.length() == 0)
			intentName = Intent.EXTRA_STREAM;

        // Will be something like "/data/data/<package>/files/shared_files/"
        File sharedDirectory = new File(context.getFilesDir(), "shared_files");
        
        // Our output file we share
        File outputFile = new File(sharedDirectory, inputFile.getName());

        // Prepare an intent to share our file
        Intent intent = new Intent();
        
        String extension = Utility.getFileExtension(outputFile.getPath());
        // The shared copy gets a lower-case extension, e.g. "Report.PDF" is sent as "Report.pdf".
        if(extension != null && extension.equalsIgnoreCase("PDF"))
        {
        	// Use a lower case extension for PDF files
        	outputFile = new File(Utility.replaceFileExtension(outputFile.getPath(), extension.toLowerCase()));
        	Log.d(TAG, "Using lower case extension: " + outputFile.getName());
        }

        intent.setAction(Intent.ACTION_SEND);
        
        // To be extra careful check the path's to see if we need to copy or not
        boolean checkContains = inputFile.getPath().contains(sharedDirectory.getPath());
        
        // Create our shared directory if it doesn't exist yet
        if(sharedDirectory.exists() == false)
        	sharedDirectory.mkdir();
        
    	// If the file is already in the shared directory under the shared name then skip this
        if(checkContains == false || outputFile.getPath().equals(inputFile.getPath()) == false)
        {
            // Copy the original file to our shared directory, from here on out we just
            // send around our copied file
        	if(Utility.copyFile(inputFile.getPath(), outputFile.getPath(), true) == false)
        		Log.d(TAG, "Copy failed");
        }

        // Verify the file exists
        Log.d(TAG, "getSharedFileIntent() File.exists(): " + outputFile.exists());
        // The authority is the package name plus ".fileprovider" and has to match the FileProvider
        // declared for this app.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outputFile);
        
        if(mimeType != null && mimeType.length() > 0)
            intent.setType(mimeType);

        intent.putExtra(intentName, uri);
        // Without this grant the receiving app cannot open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        return intent;
	}

	/**
	 * Creates an empty file of that name in shared_files if it is missing, then builds the intent
	 * for it.
	 */
	public static Intent getSharedFileIntent(Context context, String inputFileName, String mimeType, String intentName)
	{
		File file = getSharedFile(context, inputFileName);
		return getSharedFileIntent(context, file, mimeType, intentName);
	}

	/**
	 * Never returns null. If creation fails it is only logged, and the returned File may not
	 * exist.
	 */
	public static File getSharedFile(Context context, String inputFileName)
	{
        // Will be something like "/data/data/<package>/files/shared_files/"
        File sharedDirectory = new File(context.getFilesDir(), "shared_files");

        // Our output file we share
        if(sharedDirectory.exists() == false)
        	sharedDirectory.mkdir();
        
        File file = new File(sharedDirectory, inputFileName);
        if(file.exists() == false)
        {
        	try {
				file.createNewFile();
			}
        	catch (IOException e) 
        	{
				Log.e(TAG, "getSharedFile() failed to create file", e);
			}
        }

        return file;
	}
}
