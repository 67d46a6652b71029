/*
 * Copies, moves and reads files given by path, catching I/O failures inside each method, so
 * callers see no error beyond logs and printed stack traces.
 */
package app.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {

	public static void copyFile(String oldPath, String newPath) {
		try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath)) {
			int byteread = 0;
			File oldfile = new File(oldPath);
			// Bytes pass through a fixed buffer until read returns -1, so files of any size are
			// copied without loading them whole.
			byte[] buffer = new byte[1444];
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError(e.getMessage(), e);

		}

	}

	public static void moveFile(String oldPath, String newPath) {
		try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath)) {
			int byteread = 0;
			File oldfile = new File(oldPath);
			byte[] buffer = new byte[1444];
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			// delete runs only after every byte has been written, so a failure while copying
			// leaves the source in place.
			oldfile.delete();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError(e.getMessage(), e);
		}

	}

	public static String readFileAsString(String filePath) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StringBuffer sb = new StringBuffer();

		String json = "";
		try (FileInputStream fin = new FileInputStream(filePath)) {
			int length = -1;
			byte[] buff = new byte[1024 * 8];
			while ((length = fin.read(buff, 0, buff.length)) != -1) {
				baos.write(buff, 0, length);
			}
			byte[] data = baos.toByteArray();
			// The whole file is held in memory and decoded as UTF-8; on any failure an empty
			// string is returned.
			json = new String(data, "UTF-8");
			sb.append(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static String readFileLines(String path) {
		StringBuilder sb = new StringBuilder();
		File file = null;
		FileInputStream in = null;
		try {
			file = new File(path);
			in = new FileInputStream(file);
			// This decodes with the platform default charset, and readLine strips line
			// terminators, so lines are joined with no separator between them.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				sb.append(tempString);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
