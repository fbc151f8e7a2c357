/*
 * Static helpers for file I/O: serialized objects and UTF-8 text under the private path, plus
 * listing the image files in any directory. Readers return null instead of throwing when a file is
 * missing or unreadable. Writers print errors and swallow them, so callers must check for null and
 * cannot tell a failed write from a good one. Streams are closed through close, which also
 * swallows errors.
 */
package com.raltelio.ck3bao.tv.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 应用私有目录（UtilConstants.SAVE_PRIVATE_PATH）里的文件读写
 */

public class FileOperate {

	/**
	 * Suffixes are lower case and matched against the lower-cased file name, so ".PNG" also
	 * counts.
	 */
	private static final List<String> IMAGE_TYPES = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");

	/**
	 * 用Java序列化把对象保存到私有目录
	 */
	public static void writeObjectToFile(Object pObject, String pName) {
		File _dir = new File(UtilConstants.SAVE_PRIVATE_PATH);
		_dir.mkdirs();
		ObjectOutputStream _out = null;
		try {
			// FileOutputStream replaces any existing file of the same name.
			_out = new ObjectOutputStream(new FileOutputStream(new File(_dir, pName)));
			_out.writeObject(pObject);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(_out);
		}
	}

	/**
	 * 读取保存的对象，文件不存在或无法读取时返回null
	 */
	public static Object readObjectFromFile(String pName) {
		File _file = new File(UtilConstants.SAVE_PRIVATE_PATH, pName);
		// isFile is false for a directory, so a directory with this name also gives null.
		if (!_file.isFile()) {
			return null;
		}
		ObjectInputStream _in = null;
		try {
			_in = new ObjectInputStream(new FileInputStream(_file));
			return _in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(_in);
		}
	}

	/**
	 * 私有目录里文件的内容，文件不存在时返回null
	 */
	public static String getStringFromPrivateDir(String pName) {
		return readText(new File(UtilConstants.SAVE_PRIVATE_PATH, pName));
	}

	public static void delete(File pFile) {
		if (pFile != null && pFile.exists()) {
			pFile.delete();
		}
	}

	/**
	 * 目录里图片文件的路径（按文件名排序），目录不存在时返回null
	 */
	public static List<String> getImageFileList(String pDir) {
		File[] _files = new File(pDir).listFiles();
		if (_files == null) {
			return null;
		}
		// File ordering compares path names as text, so "b10.png" sorts before "b2.png".
		Arrays.sort(_files);
		List<String> _list = new ArrayList<String>();
		for (File _file : _files) {
			String _name = _file.getName().toLowerCase(Locale.US);
			// lastIndexOf takes the last dot, so "a.b.png" gives ".png"; names without a dot are
			// skipped.
			int _dot = _name.lastIndexOf('.');
			if (_file.isFile() && _dot >= 0 && IMAGE_TYPES.contains(_name.substring(_dot))) {
				_list.add(_file.getAbsolutePath());
			}
		}
		return _list;
	}

	static String readText(File pFile) {
		if (!pFile.isFile()) {
			return null;
		}
		InputStream _in = null;
		try {
			_in = new FileInputStream(pFile);
			ByteArrayOutputStream _bytes = new ByteArrayOutputStream();
			byte[] _buf = new byte[4096];
			int _n;
			while ((_n = _in.read(_buf)) != -1) {
				_bytes.write(_buf, 0, _n);
			}
			// Decoding happens only after all bytes are read, so multi-byte characters split
			// across 4096-byte reads stay whole.
			return _bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(_in);
		}
	}

	static void writeText(File pFile, String pText) {
		// Creates any missing parent directories before the file is opened and overwritten.
		pFile.getParentFile().mkdirs();
		OutputStream _out = null;
		try {
			_out = new FileOutputStream(pFile);
			_out.write(pText.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(_out);
		}
	}

	private static void close(java.io.Closeable pStream) {
		try {
			if (pStream != null) {
				pStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
