/*
 * Static helpers that create a directory path and copy one file to another.
 */
package jp.co.torrevia.android.libs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
* ファイル処理クラス
*
*
*/
public class FileUtils {

	public static void makeDir(String path) {
		File file = new File(path);
		// Also creates missing parent directories; the boolean result is ignored, so a failure
		// goes unreported.
		file.mkdirs();
	}


	public static void copyFile(String fromPathName, String toPathName) {

		BufferedReader buff = null;
		FileReader from = null;
		FileWriter to = null;
		try {
			from = new FileReader(fromPathName);
			buff = new BufferedReader(from);
			to = new FileWriter(toPathName);
			int data;
			// Copies one character at a time through FileReader and FileWriter, which use the
			// platform default charset; an existing target is overwritten, and errors are printed
			// rather than rethrown.
			while ((data = buff.read()) != -1) {
				to.write(data);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != buff)
					buff.close();
			} catch (IOException e) {
			}
			try {
				if (null != to)
					to.close();
			} catch (IOException e) {
			}
		}
	}

}
