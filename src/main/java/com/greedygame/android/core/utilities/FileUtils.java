/*
 * Static file helpers for unit storage. getPath makes sure the folder exists and builds a path,
 * checkFileExists accepts null, and delete removes a tree depth first.
 */
package com.greedygame.android.core.utilities;

import android.text.TextUtils;

import java.io.File;

/**
 * File helpers for the downloaded units.
 */
public class FileUtils {

	private FileUtils() {
	}

	/**
	 * Makes the folder and gives the absolute path of the file in it
	 * 
	 * @return The path, or null when the name is empty or the folder can't be made
	 */
	public static String getPath(File dir, String fileName) {
		// isDirectory is tried first so an existing folder skips mkdirs, which returns false for a
		// folder that is already there.
		if (TextUtils.isEmpty(fileName) || !(dir.isDirectory() || dir.mkdirs()))
			return null;
		return new File(dir, fileName).getAbsolutePath();
	}

	public static boolean checkFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Deletes a file, or a folder with all it holds
	 */
	public static boolean delete(File file) {
		File[] children = file.listFiles();
		// listFiles is null for a plain file, which ends the recursion.
		if (children != null) {
			for (File child : children)
				delete(child);
		}
		return file.delete();
	}
}
