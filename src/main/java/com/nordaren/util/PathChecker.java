/*
 * Checks a save path: whether its disk still has enough usable space, and whether it names a
 * writable directory or a file that can be created in one.
 */
package com.nordaren.util;

import java.io.File;

/**
 * 保存路径检查.
 */
public class PathChecker {
	/** 路径所在磁盘是否还有至少 mb 兆空间 */
	public static boolean hasFreeSpace(String path, int mb) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		// A path that does not exist yet is measured on its nearest existing ancestor; with no
		// existing ancestor the answer is false.
		while (f != null && !f.exists()) {
			f = f.getParentFile();
		}
		if (f == null) {
			return false;
		}
		// The long cast keeps large sizes from int overflow: 4096 MB is 4294967296 bytes.
		return f.getUsableSpace() >= (long) mb * 1024 * 1024;
	}

	/** isFile 为 true 时路径须是(可建的)文件, 否则须是可写的目录 */
	public static boolean isValidPath(String path, boolean isFile) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File f = new File(path);
		if (isFile) {
			// The path is made absolute first, so a bare name such as a.txt still has a parent
			// directory.
			File parent = f.getAbsoluteFile().getParentFile();
			return parent != null && parent.isDirectory() && parent.canWrite() && !f.isDirectory();
		}
		return f.isDirectory() && f.canWrite();
	}
}
