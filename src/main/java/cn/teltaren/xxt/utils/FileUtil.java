/*
 * File helpers that work on plain paths and on the app's private files directory. They copy and
 * delete by path, and store one Java-serialized object per file name, which objectFromFilePath
 * reads back. Saving and loading must use the same file name, and each save overwrites the
 * previous file.
 */
package cn.teltaren.xxt.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 复制文件，目标目录不存在时创建
	 */
	public static void copyFile(String fromPath, String toPath) throws IOException {
		File toFile = new File(toPath);
		File parent = toFile.getParentFile();
		// Missing directories are created before the source is opened, so they may remain even
		// when the source path does not exist.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileInputStream in = new FileInputStream(fromPath);
		FileOutputStream out = null;
		try {
			// Opening the output truncates any existing target file before copying starts.
			out = new FileOutputStream(toFile);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 删除文件，文件不存在时不做任何事
	 */
	public static void deleteFile(String path) throws IOException {
		File file = new File(path);
		// File.delete also returns false for a directory that still has entries, and that case
		// ends up here as an IOException.
		if (file.exists() && !file.delete()) {
			throw new IOException("删除文件失败：" + path);
		}
	}

	/**
	 * 把对象序列化保存到应用私有文件
	 * 
	 * @param fileName 文件名（不含路径）
	 */
	public static boolean saveFileByPath(Context context, String fileName, Object object) {
		ObjectOutputStream out = null;
		try {
			// The object must be Serializable. Otherwise writeObject throws
			// NotSerializableException, which is an IOException, and the method returns false.
			out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			out.writeObject(object);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					// Closing the object stream also closes the file stream from openFileOutput.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取saveFileByPath保存的对象，文件不存在或读取失败时返回null
	 */
	public static Object objectFromFilePath(Context context, String fileName) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(fileName));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
