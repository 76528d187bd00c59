/*
 * Copies the app's packaged assets into a directory tree on device storage, then tells native code
 * when the copy is done. unzipFilesToSdCard starts a background task that walks the asset tree
 * with copyFileOrDir. copyFileOrDir recreates each folder, recurses into it and hands each leaf to
 * copyFile. The native localAssetsCopied is then called on the main thread. While walking, every
 * new destination directory after the first has its last path segment parsed as a number into the
 * shared static filesArray. The other static helpers create directories and list asset folders.
 */
package com.obterex.familyfarm360.Native;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.obterex.familyfarm360.FamilyFarm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilesCopyManager {

	/**
	 * Shared instance; the background task builds its own instance instead, so isFirstPass and
	 * index start fresh on each copy run.
	 */
	static final FilesCopyManager manager = new FilesCopyManager();
	/**
	 * Next free slot in filesArray for this instance's copy run.
	 */
	int index = 0;
	/**
	 * Static, so entries written by different copy runs land in the same array; it has room for
	 * 200 numeric directory names.
	 */
	static int []filesArray = new int[200];
	static int index1 = 0;
	/**
	 * With the usual "/data" data directory this is
	 * "/data/data/com.obterex.familyfarm360/assets/Resources/".
	 */
	public static final String  GAME_PATH =  Environment.getDataDirectory() + "/data/com.obterex.familyfarm360/assets/Resources/";
	public static final String  GAME_PATH1 = "Resources.zip";
	static String[] filePaths = null;
	private static AsyncTask<String, Void, Boolean> newTask = null;
	boolean isFirstPass = true;

	/**
	 * Implemented in native code; called from onPostExecute once a copy run finishes.
	 */
	public static native void localAssetsCopied();

	public static void  createDirectory(String path) {
        System.out.println("Tracer:: In CreateDirectory Function");
        // Matched without regard to case, so ".PNG" counts too: "/a/b/c.png" splits into "", "a",
        // "b", "c.png" and becomes "/a/b/".
        if(path.toLowerCase().contains(".png")) {
        	// strip the file name, keep only its parent directories
        	String[] tokenizeArray = path.split("/");
        	path = "";
			for (int i = 0; i < tokenizeArray.length - 1; i++) {
				path += tokenizeArray[i] + "/";
			}
        }
		File folder = new File(path);
		boolean success = false;
		// An existing folder is left alone; a failed mkdirs is only logged.
		if (!folder.exists()) {
			success = folder.mkdirs();
			if (!success) {
				Log.i("Tracer::","Tracer:: could not create directoryyyyyy " + path);
			}
		}
	}

	/**
	 * Each call makes a new task, since an AsyncTask instance can execute only once; the copy runs
	 * off the main thread and the native callback follows when it ends.
	 */
	public static void  unzipFilesToSdCard(String fromAssets, String toPath) {
		newTask = getTask();
		newTask.execute(fromAssets, toPath);
	}

	public void 	copyFileOrDir(String source, String destination) {

        AssetManager mgr = FamilyFarm.sharedInstance().getAssets();

        try {

            // A path whose listing is empty is copied as a single file; otherwise it is a folder
            // to recreate and descend into.
            String assets[] = mgr.list(source);
            if (assets.length == 0) {
                copyFile(source, destination);
            } else {
                ////Make a Directory ///////////////////////
                File dir = new File(destination);
                if (!dir.exists()) {
                	// The first directory made in a run, normally the top destination, is not
                	// recorded; each later new directory is expected to end in digits, e.g.
                	// "Resources/12" stores 12.
                	if(isFirstPass) {
                		isFirstPass = false;
                	}
                	else {
    	            	String[] tokenizeArray = destination.split ("/"); 
    	            	filesArray[index++] = Integer.parseInt(tokenizeArray[tokenizeArray.length - 1]);
                	}
            		
                    Log.i("New Directory", "Making Directory " + destination);
                	if (!dir.mkdirs()){
                    }
                }
                /////////////////////////////////////////////
                
                for (int i = 0; i < assets.length; ++i) {
                	// Empty prefixes keep the root from gaining a leading slash: source "" with
                	// asset "Resources" gives "Resources", while source "Resources" with asset
                	// "a.png" gives "Resources/a.png".
                	String destPrefix = "";
                	if(destination.equals("")) {
                		destPrefix = "";
                	}
                	else {
                		destPrefix = destination + "/";
                	}
                	String srcPrefix = "";
                	if(source.equals("")) {
                		srcPrefix = "";
                	}
                	else {
                		srcPrefix = source + "/";
                	}
                    copyFileOrDir(srcPrefix + assets[i], destPrefix + assets[i]);
                }
            }
        } catch (IOException ex) {
            // A listing failure skips only this subtree; callers higher up carry on, since each
            // recursion level catches its own errors.
            Log.e("tag", "I/O Exception", ex);
        }
    }

	/**
	 * Same as createDirectory, but the path is used as given, with no .png trimming.
	 */
	public static void  createDirectoryInSdCard(String dirPath) {
		File folder = new File(dirPath);
		boolean success = false;
		if (!folder.exists()) {
			success = folder.mkdirs();
			if (!success) {
				Log.i("Tracer::","Tracer:: could not create directoryyyyyy " + dirPath);
			}
		}
	}

    public static void 	copyFile(String filename, String filepath) {

        AssetManager mgr = FamilyFarm.sharedInstance().getAssets();
        // Overwrites any file at filepath; try-with-resources closes both streams even when a step
        // fails.
        try (InputStream in = mgr.open(filename);
             OutputStream out = new FileOutputStream(filepath)) {
            // Copies in chunks of up to 1 MiB; read returns -1 at the end of the asset.
            byte[] buffer = new byte[1024 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // write the output file (You have now copied the file); both streams close on leaving
            out.flush();

        } catch (Exception e) {
            // Any failure, such as a missing parent folder, is logged and swallowed, so the caller
            // gets no signal.
            Log.e("tag", "Exception in copyFile() " + e.getMessage());
        }

    }

    public static void  makeDirectory(String path) {
    	createDirectoryInSdCard(path);
	}
	
    /**
     * Returns the asset names directly under folderPath, or null if the listing fails.
     */
    public static String[] fileNames(String folderPath) 
    {
    	AssetManager am = FamilyFarm.sharedInstance().getAssets();
        String[] fileNames = null;
        try
        {
        	fileNames = am.list(folderPath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return fileNames;
    }

	public static void dataReturned()
	{
	}

	private static AsyncTask<String, Void, Boolean> getTask()
	{
		return new AsyncTask<String, Void, Boolean>(){
	        @Override
	        protected Boolean doInBackground(String... params) {
	            // The task is executed with the asset source first and the destination path
	            // second.
	            String source = params[0];
	            String destination = params[1];
	            FilesCopyManager manager = new FilesCopyManager();
	     		manager.copyFileOrDir(source, destination);
	            return true;
	        }
	        @Override
	        protected void onPostExecute(Boolean result)
	        {
	            // onPostExecute runs on the main thread after doInBackground, so the native
	            // callback comes only after every file in the walk has been tried.
	            super.onPostExecute(result);
	            FilesCopyManager.localAssetsCopied();
	        }	
	    };
	}

	
}
