/*
 * Creates the save directory named in UtilConstants when constructed, and copies an input stream
 * into a file under a given directory. write2SDFromInput chains createSDDir, createSDFile and a
 * buffered copy loop, and closes only the output stream it opens.
 */
package com.raltelio.ck3bao.tv.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本类用于文件IO操作
 */

public class FileUtils {

	private  String SD_PATH = UtilConstants.SAVE_FILE_DIRECTORY;

	public String getSD_PATH() {
		return SD_PATH;
	}


	public FileUtils() {
		File f_dir = new File(SD_PATH);
		// mkdir makes only the last level of the path, and its result is not checked.
		f_dir.mkdir();

	}

	public File createSDFile(String fileName) throws IOException {

		Log.e("FileUtils","createFile："+fileName);
		File file = new File(fileName);
		// If the file already exists createNewFile leaves it, and the FileOutputStream opened
		// later truncates it.
		file.createNewFile();
		return file;
	}

	public File createSDDir(String dirName) {
		File dir = new File(dirName);
		dir.mkdir();
		return  dir;
	}

	public boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * path and fileName are joined directly, so path must end with a separator. On any exception
	 * null is returned.
	 */
	public File write2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;

		OutputStream output = null;
		
		try {
			createSDDir(path);
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;

			// read returns -1 at end of stream; only len bytes are written each pass, since a read
			// may fill part of the buffer.
			while ((len = input.read(buffer)) != -1) {

				Log.i("write2SDFromInput", "  input:" + input.available());
				output.write(buffer, 0, len);
			}

			Log.e("write2SDFromInput", "写入本地文件中" + path + fileName + "  "
					+ buffer.length+"  input:"+input.available());
			
			output.flush();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("write2SDFromInput", e.getMessage());
			file = null;

		} finally {
			// The input stream stays open here; the caller owns it and must close it.
			try {

				if (output!=null)
				{
					output.close();
				}
				
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("write2SDFromInput", e.getMessage());
			}

		}
		return file;
	}


}
