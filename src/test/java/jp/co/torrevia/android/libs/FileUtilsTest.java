/*
 * Checks that FileUtils.copyFile keeps a multi-line Japanese text, its last newline included,
 * unchanged.
 */
package jp.co.torrevia.android.libs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void copyFileKeepsTheTextWhole() throws Exception {
		String dir = folder.getRoot().getPath();
		File from = new File(dir, "from.txt");
		Files.write(from.toPath(), "一行目\n二行目\n".getBytes(Charset.defaultCharset()));
		FileUtils.copyFile(from.getPath(), dir + "/to.txt");
		// Both sides use the default charset, so any changed byte fails the comparison.
		assertEquals("一行目\n二行目\n", new String(Files.readAllBytes(new File(dir, "to.txt").toPath()), Charset.defaultCharset()));
	}
}
