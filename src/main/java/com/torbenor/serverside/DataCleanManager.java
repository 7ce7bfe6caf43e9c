/*
 * Deletes everything inside the app's cache directory and inside each given directory, but keeps
 * those top directories themselves.
 */
package com.torbenor.serverside;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存：缓存目录和给出的各个目录里的文件
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context, String... filepath) {
		deleteFilesByDirectory(context.getCacheDir());
		for (String filePath : filepath) {
			deleteFilesByDirectory(new File(filePath));
		}
	}

	private static void deleteFilesByDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File item : files) {
				// Children go first because File.delete fails on a directory that is not empty.
				deleteFilesByDirectory(item);
				item.delete();
			}
		}
	}
}
