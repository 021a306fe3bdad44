/*
 * Finds a usable storage root and builds the app's working directories beneath it.
 * getStorageDirectory supplies the root: it uses hidden Environment phone-storage methods, looked
 * up once by reflection in the static initializer, when primary external storage reports removed;
 * without those methods, mount points scanned from /proc/mounts stand in when primary storage is
 * unmounted. getBasePath and getUmeBasePath cache the root and the DCIM/umeweb folder on first
 * success. The path getters then append one subfolder, some nested under bookmarkbackup, and
 * create it. Separate helpers parse vold.fstab and /proc/mounts into a path set and measure
 * directory sizes and free space.
 */
package com.braranor.commontools.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StorageUtils {
    /**
     * Permission name that hasExternalStoragePermission compares against the caller's grants.
     */
    private static final String EXTERNAL_STORAGE_PERMISSION =
            "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Folder, relative to the storage root, under which all app directories are created.
     */
    private static final String UME_DIR = "DCIM/umeweb";
    
    /**
     * Absolute storage root cached by getBasePath; it stays null until storage is mounted and
     * writable.
     */
    private static String sBasePath;
    /**
     * Root plus UME_DIR, cached by getUmeBasePath only after the folder exists.
     */
    private static String sMyBasePath;
    private static final String TAG = StorageUtils.class.getSimpleName();
    
    /**
     * Reflective handles filled once in the static block and used only when phoneStorageFuncEnable
     * is true.
     */
    private static  Method getPhoneStorageDirectoryFunc = null;
    private static  Method getPhoneStorageStateFunc = null;
    /**
     * True only if both lookups succeeded, so an invoke never meets a null handle.
     */
    private static final boolean phoneStorageFuncEnable;

    
    static class VolumeParam {
    	String mDescription;
    	String mPath;
        boolean mEmulated;
        boolean mRemovable;
    }

	static {
        // A failure in either lookup, such as NoSuchMethodException on platforms that lack these
        // methods, turns the whole phone-storage path off.
        boolean success = true;

        try {
            getPhoneStorageDirectoryFunc = Environment.class
                    .getDeclaredMethod("getPhoneStorageDirectory");
            // setAccessible lets invoke reach the methods even if they are not public.
            getPhoneStorageDirectoryFunc.setAccessible(true);

            getPhoneStorageStateFunc = Environment.class
                    .getDeclaredMethod("getPhoneStorageState");
            getPhoneStorageStateFunc.setAccessible(true);
        } catch (Exception e) {
            success = false;
        }

        phoneStorageFuncEnable = success; // store result in a final static field
    }
    
    /**
     * Returns the free bytes available to the app at path. The cast to long before multiplying
     * keeps large volumes from overflowing int: 3,000,000 blocks of 4096 bytes give
     * 12,288,000,000.
     */
    static  long computeSize(String path){
    	final StatFs stats = new StatFs(path);
		final long available = (long) stats.getAvailableBlocks()
				* stats.getBlockSize();
		return available;    	
    }
    
    /**
     * Reports the state of whichever volume getStorageDirectory would pick, so the two methods
     * must branch the same way.
     */
    public static String getStorageState() {
    	
    	if (phoneStorageFuncEnable) {
    		// Phone storage is consulted only when the primary volume reports removed; any other
    		// state, including unmounted, is passed through unchanged.
    		if ("removed".equals(getExternalStorageState_Org())) {
    			return getPhoneStorageState();
    		} else {
    			return Environment.getExternalStorageState();
    		}
    	} else {
    		// Without the hidden methods, the state reads as mounted whenever the mount scan finds
    		// a candidate volume.
    		return getExternalStorageState_wrap();
    	}
    }
    

	public static File getStorageDirectory(){
		if (phoneStorageFuncEnable) {
    		// Same choice as in getStorageState: phone storage is used only when the primary
    		// volume reports removed.
    		if ("removed".equals(getExternalStorageState_Org())) {
    			return  getPhoneStorageDirectory();
    		} else{
    			return Environment.getExternalStorageDirectory();
    		}
    	}else{
    		// Falls back to a scanned mount point when the primary volume is not mounted.
    		return getAvilableExtStorage();
    	}
	}
    
    
    public static boolean storageMounted() {
        return Environment.MEDIA_MOUNTED.equals(getStorageState());
    }
    
    private static String getExternalStorageState_Org(){
    	return  Environment.getExternalStorageState();
    }
    
    private static boolean externalStorageMounted_Org(){
    	return Environment.MEDIA_MOUNTED.equals(getExternalStorageState_Org());
    }
    
    private static String getPhoneStorageState(){
    	// MEDIA_REMOVED is the default, returned when the hidden method is unavailable or its
    	// invoke throws.
    	String phoneStorageState = Environment.MEDIA_REMOVED;
		if (phoneStorageFuncEnable) {
			try {
				phoneStorageState = (String) getPhoneStorageStateFunc.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
				return phoneStorageState;
			}
 		}
		return phoneStorageState;
    }
    
     private static File getPhoneStorageDirectory(){
		// Null when the hidden method is unavailable or throws, so getStorageDirectory can return
		// null on this path.
		File PhoneStorageDirectory = null;
		if (phoneStorageFuncEnable) {
			try {
				PhoneStorageDirectory = (File) getPhoneStorageDirectoryFunc.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
				return PhoneStorageDirectory;
			}
 		}
		return PhoneStorageDirectory;
    }
     
     private static String getExternalStorageState_wrap(){
    	 String state = getExternalStorageState_Org();
    	 // The state is overridden only when primary storage is not mounted; a null or empty scan
    	 // keeps the original state.
    	 if (!externalStorageMounted_Org()){
    		 File[] files = getAllExtFile();
    		 if (files != null && files.length > 0){
    			 state = Environment.MEDIA_MOUNTED;
    		 }
    	 } 
    	 return state;
     }
    
	/**
	 * Sums file lengths recursively through subdirectories. A plain file or an unreadable
	 * directory, for which listFiles returns null, contributes 0.
	 */
	public static long getFileSize(File file){
		long size = 0;
	    File[] flist = file.listFiles();
	    if (flist != null){
		    for(int i =0; i< flist.length; i ++){
		        if(!flist[i].isDirectory()){
		            size +=flist[i].length();
		        }else{
		            size+=getFileSize(flist[i]);
		        }
		    }
	    }
		return size;
	}

	private static File getAvilableExtStorage(){
		File file = Environment.getExternalStorageDirectory();
		if (!externalStorageMounted_Org()){
			File[] files = getAllExtFile();
	    	// getAllExtFile can return null when /proc/mounts can't be read; the default
	    	// directory is kept then.
	    	if (files == null) {
	    		return file;
	    	}
	    	// First pass: a writable candidate with more than 1024*1024 = 1,048,576 free bytes
	    	// wins.
	    	for (int i = 0; i< files.length; i ++){
	    		file = files[i];
	    		if (file.canWrite() && computeSize(file.getPath())>1024*1024){
	    			return file;
	    		}
	    	}
			
	    	// Second pass: any writable candidate, whatever its free space.
	    	for (int i = 0; i< files.length; i ++){
	    		file = files[i];
	    		if (file.canWrite()){
	    			return file;
	    		}
	    	}
	    	
	    	// With no writable candidate the first one is returned. With an empty list the loops
	    	// never run, and the default directory set at the start is returned below.
	    	if (files != null && files.length > 0){
	    		return files[0];
	    	}	    	
	    	
		} 
		return file;
	}
	
    /**
     * Wraps each scanned mount path in a File. Null means /proc/mounts could not be read or
     * parsed; an empty array means no line matched.
     */
    public static File[] getAllExtFile(){
    	String[] paths = getAllExtPath();
    	if (paths == null){
    		return null;
    	} else {
    		File[] files = new File[paths.length];
    		for (int i =0; i<files.length; i++){
    			files[i] = new File(paths[i]);
    		}
             return files;
     	}
    }

	
	/**
	 * Scans /proc/mounts for storage mount points. The primary external path is kept whenever it
	 * appears. Other points are kept only if they come from a vold block device and are not
	 * secure, asec, obb, device-mapper or tmpfs mounts.
	 */
	private static String[] getAllExtPath(){
		String[] paths = null;
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
            ArrayList<String> tempList = new ArrayList<String>();
            String line = null;
            String primaryPath = Environment.getExternalStorageDirectory().getPath();
            while ((line = bufferedReader.readLine()) != null) {
            	Log.i(TAG, line);
            	// Only non-comment lines that mention vfat or /mnt are tokenized. For example,
            	// '/dev/block/vold/x /mnt/ext vfat rw 0 0' yields /mnt/ext, which is kept because
            	// the line names a vold device.
            	if(line.length() != 0 && !line.startsWith("#") && (line.contains("vfat") || line.contains("/mnt"))) {
            		StringTokenizer tokens = new StringTokenizer(line, " ");
            		// The first field is the device and the second the mount point; a matching
            		// line with fewer than two fields throws, and the catch then leaves paths
            		// null.
            		String unused = tokens.nextToken();
            		String mount_point = tokens.nextToken();
            		if (mount_point.equals(primaryPath)) {
            			tempList.add(mount_point);
            		} else if((line.contains("/dev/block/vold")) && !line.contains("/mnt/secure") && !line.contains("/mnt/asec")
                                   && !line.contains("/mnt/obb") && !line.contains("/dev/mapper") && !line.contains("tmpfs")) {
                        tempList.add(mount_point);
                        Log.d(TAG, mount_point);
                    }
            	}
            }
            paths = new String[tempList.size()];
            for (int i = 0; i < tempList.size(); i ++) {
            	paths[i] = tempList.get(i);
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the file even when the scan throws partway.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return paths;
	}
	
	/**
	 * Builds a fixed-name folder under bookmarkbackup/cloud in the app folder; the nested getters
	 * create each level on the way.
	 */
	public static String getBackupSD(){
		String bookmarkPath = getUmeCloudBookMarkBackupPath() + File.separator + "ZTEBrowser";
		createIfNotExist(bookmarkPath);
		return bookmarkPath;
	}
	
	/**
	 * Builds bookmarkbackup/Unzip under the app folder and creates it.
	 */
	public static String getServerToSD(){
		String mUmeBookMarkBackupPath = getUmeBookMarkBackupPath()+File.separator + "Unzip";
		createIfNotExist(mUmeBookMarkBackupPath);
		return mUmeBookMarkBackupPath;
	}
	
	
	/**
	 * Union of mount points parsed from vold.fstab and /proc/mounts. When neither yields any, the
	 * default external directory is the only entry.
	 */
	public static HashSet<String> getStorageSet() {
		HashSet<String> stoList = getStorageSet(new File("/system/etc/vold.fstab"), true);
		stoList.addAll(getStorageSet(new File("/proc/mounts"), false));
		if (stoList == null || stoList.isEmpty()) {
			stoList = new HashSet<String>();
			
			stoList.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		return stoList;
	}
	
	/**
	 * Reads mountFile line by line through the parser chosen by voldFile. A missing or unreadable
	 * file keeps whatever was collected before the failure, which may be an empty set.
	 */
	private static HashSet<String> getStorageSet(File mountFile, boolean voldFile) {
		HashSet<String> result = new HashSet<String>();
		BufferedReader bufferedReader = null;
		
		try {
			bufferedReader = new BufferedReader(new FileReader(mountFile));
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				Log.i(TAG, line);
				HashSet<String> resultSD;
				if (voldFile) {
					resultSD = parseVoldFile(line);
				} else {
					resultSD = parseMountsFile(line);
				}
				// Parsers return null for blank or comment lines, so those lines add nothing.
				if (resultSD != null) {
					result.addAll(resultSD);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * Returns null for blank or comment lines; otherwise returns a set holding at most one path.
	 */
	private static HashSet<String> parseMountsFile(String line){
		HashSet<String> resultSDCard =  null;
		if (line != null && line.length() != 0 && !line.startsWith("#")) {
			resultSDCard = new HashSet<String>();
    		
    		// Captures a /mnt/ path followed by ' vfat ' on a vold device line; '/dev/block/vold/x
    		// /mnt/sdcard vfat rw' gives /mnt/sdcard.
    		String regex = "/dev/block/vold.*?(/mnt/.+?) vfat .*";
    		String temrStr = null;

            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(line);
            
            if (matcher.find()) {
            	temrStr = matcher.group(1);
            	Log.d(TAG, "parseMountsFile " + temrStr);
           	 	resultSDCard.add(temrStr);
            }
		}
		return resultSDCard;
	}
	
	/**
	 * Tries three patterns in order and keeps only the first that matches, so the set holds at
	 * most one path. Returns null for blank or comment lines.
	 */
	private static HashSet<String> parseVoldFile(String line) {
		HashSet<String> resultSDCard = null;
		if (line != null && line.length() != 0 && !line.startsWith("#")) {
			resultSDCard = new HashSet<String>();
    		
    		// Matches a /mnt/ path followed by spaces and then either 'auto' or a number and a
    		// space; 'dev_mount sdcard /mnt/sdcard auto /devices/x' gives /mnt/sdcard.
    		String regex = "(/mnt/[^ ]+?)((?=[ ]+auto[ ]+)|(?=[ ]+(\\d*[ ]+)))"; 
    		String temrStr = null;

            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(line);
            
            boolean found = matcher.find();
            
            if (found) {
            	temrStr = matcher.group(1);
            	Log.d(TAG, "parseVoldFile 1 " + temrStr);
            	resultSDCard.add(temrStr);
            }
            
            // Looser second try, used only if the first pattern failed: any /mnt/ text up to the
            // next space.
            regex = "(/mnt/.+?)[ ]+";
            pattern = Pattern.compile(regex);
            matcher = pattern.matcher(line);
            boolean foundTemp = matcher.find();
            if (!found && foundTemp) {
            	found = foundTemp;
            	temrStr = matcher.group(1);
            	Log.d(TAG, "parseVoldFile 2 " + temrStr);
            	resultSDCard.add(temrStr);
            }
            
            // fallback: first path-like token followed by a space
            regex = "/.+?(?= )";
            pattern = Pattern.compile(regex);
            matcher = pattern.matcher(line);
            foundTemp = matcher.find();
            if (!found && foundTemp) {
            	found = foundTemp;
            	// group() is the whole match because this pattern has no capture group; 'x
            	// /devices/a b' gives /devices/a.
            	temrStr = matcher.group();
            	Log.d(TAG, "parseVoldFile 3 " + temrStr);
            	resultSDCard.add(temrStr);
            }
		}
		
		return resultSDCard;
	}
	
	/**
	 * Adds only the lengths of direct children, without descending into subdirectories, and stops
	 * once the running sum passes maxSize. With maxSize 100 and files of 60 and 50 bytes it stops
	 * at 110 and returns true; a sum equal to maxSize returns false.
	 */
	public static boolean isDirSizeLargerThan(File file, long maxSize) {
		boolean isLarger = false;
		long sum = 0;
		File[] flist = file.listFiles();
	    if (flist != null){
	    	for (int i = 0; i < flist.length; i++) {
	    		sum += flist[i].length();
	    		if (sum > maxSize) {
	    			break;
	    		}
	    	}
	    }
	    if (sum > maxSize) {
	    	isLarger = true;
	    }
	    return isLarger;
	}
	
	
	/**
	 * Synchronized so concurrent first calls set the cache once. A null result is not cached, so
	 * later calls try again once storage is mounted and writable.
	 */
	private static synchronized String getBasePath() {
		if (sBasePath == null) {
			if (storageMounted()) {
				File extFile = getStorageDirectory();
				if (extFile.canWrite()){
					sBasePath = extFile.getAbsolutePath();
				}
			}
		}
		return (sBasePath != null) ? sBasePath : null;
	}
	
	/**
	 * Appends dirUse and creates that folder, making a second attempt if the first fails. Returns
	 * null when basePath is null or both attempts fail.
	 */
	private static String checkPermission(String basePath, String dirUse) {
        String myBase = null;
		if (basePath != null) {
			myBase = basePath + File.separator + dirUse;
			if (!createIfNotExist(myBase)) {
				if (!createIfNotExist(myBase)) {
					myBase = null;
				}
			}
		}
		return myBase;
	}
	
	/**
	 * Only a successful result is cached, so a failure is retried on each call.
	 */
	private static String getUmeBasePath() {
		String myBasePath;
		if (sMyBasePath != null) {
			myBasePath = sMyBasePath;
		} else {
			myBasePath = checkPermission(getBasePath(), UME_DIR);
			if (myBasePath != null) {
				sMyBasePath = myBasePath;
			}
		}
		return myBasePath;
	}
	
	/**
	 * Returns true if the path already existed or mkdirs created it; an existing plain file at the
	 * path also yields true.
	 */
	private static synchronized boolean createIfNotExist(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			return dir.mkdirs();
		}

		return true;
	}
   
    /**
     * Checks the write-storage permission held by the calling process or this app.
     */
    private static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }
    
    public static String getUmeImgCachePath() {
    	String downloadDir = null;
    	// With no usable base path this returns null.
    	if (getUmeBasePath() != null) {
    		// getUmeBasePath is called a second time here; its cache makes this call return the
    		// same path that was just tested.
    		downloadDir = getUmeBasePath() + File.separator + "cache";
    		File file = new File(downloadDir);
    		if (!file.exists()) {
    			file.mkdirs();
				try {
    				// .nomedia is written only when the cache folder is first created, and it
    				// keeps Android's media scanner from indexing the cached images. A failure is
    				// only logged.
    				new File(file, ".nomedia").createNewFile();
				} catch (IOException e) {
					Log.i(TAG, "Can't create \".nomedia\" file in application external cache directory");
				}
    		}
    	}

        return downloadDir;
    }

    /**
     * This getter and those below append one subfolder and call createIfNotExist on each call; a
     * failed creation is not reported to the caller.
     */
    public static String getUmeSelfDownloadPath() {
    	String downloadDir = getUmeBasePath() + File.separator + "myDownload";
    	createIfNotExist(downloadDir);
        return downloadDir;
    }
    
    public static String getUmeErrorLogPath() {
    	String downloadDir = getUmeBasePath() + File.separator + "error";
    	createIfNotExist(downloadDir);
        return downloadDir;
    }
    
    public static String getUmeLogPath() {
    	String downloadDir = getUmeBasePath() + File.separator + "log";
    	createIfNotExist(downloadDir);
        return downloadDir;
    }
    
    public static String getUmePluginPath() {
    	String pluginDir = getUmeBasePath()+File.separator + "plugins";
    	createIfNotExist(pluginDir);
        return pluginDir;
    }
    
    public static String getUmeWallPaperPath() {
    	String mUmeWallPaperPath = getUmeBasePath()+File.separator + "wallpaper";
    	createIfNotExist(mUmeWallPaperPath);
        return mUmeWallPaperPath;
    }
    
    public static String getUmeHomeDataPath() {
    	String mUmeHomeDataPaths = getUmeBasePath()+File.separator + "homedata";
    	createIfNotExist(mUmeHomeDataPaths);
        return mUmeHomeDataPaths;
    }

    public static String getUmeScreenshotsPath() {
    	String mUmeScreenshots = getUmeBasePath()+File.separator + "screenshots";
    	createIfNotExist(mUmeScreenshots);
        return mUmeScreenshots;
    }
    
    public static String getScreenCapturePath() {
    	// Unlike the other getters, this path ends with a trailing separator.
    	String pluginDir = getUmeBasePath()+File.separator + "screenPic/";
    	createIfNotExist(pluginDir);
        return pluginDir;
    }

    
    public static String getUmeSavedPagePath() {
    	String mUmeSavedPagePath = getUmeBasePath()+File.separator + "savedpage";
    	createIfNotExist(mUmeSavedPagePath);
        return mUmeSavedPagePath;
    }
    
    /**
     * Parent of the location and cloud backup folders, and of the Unzip path and the cloud backup
     * path built above.
     */
    public static String getUmeBookMarkBackupPath() {
    	String mUmeBookMarkPagePath = getUmeBasePath()+File.separator + "bookmarkbackup";
    	createIfNotExist(mUmeBookMarkPagePath);
        return mUmeBookMarkPagePath;
    }
    
    public static String getUmeLocationBookMarkBackupPath() {
    	// Nested one level down, under bookmarkbackup.
    	String mBookMarkPagePath =getUmeBookMarkBackupPath()+File.separator + "location";
    	createIfNotExist(mBookMarkPagePath);
        return mBookMarkPagePath;
    }
    
    public static String getUmeLocalDataPath() {
    	String mUmeLocalDataPath = getUmeBasePath()+File.separator + "data";
    	createIfNotExist(mUmeLocalDataPath);
        return mUmeLocalDataPath;
    }
    
    public static String getUmeCloudBookMarkBackupPath() {
    	String mCloudBookMarkPagePath =getUmeBookMarkBackupPath()+File.separator + "cloud";
    	createIfNotExist(mCloudBookMarkPagePath);
        return mCloudBookMarkPagePath;
    }

}
