/*
 * Exercises FileUtil in a JUnit temporary folder: copying, moving, renaming and deleting files and
 * trees, saving whole streams, and saving a file in fixed-size blocks that can resume a partly
 * written block and refuse one that would leave a gap.
 */
package cn.com.midelia.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private File write(File f, String text) throws Exception {
		// Parent folders are created first so nested test files can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void copiesMovesRenamesAndDeletesTrees() throws Exception {
		File root = tmp.getRoot();
		File src = new File(root, "src");
		write(new File(src, "a.txt"), "A");
		write(new File(src, "x/y/b.txt"), "B");

		// new/dir does not exist yet; the copy must create it.
		FileUtil.copy(new File(src, "a.txt").getPath(), new File(root, "new/dir/a.txt").getPath());
		assertEquals("A", read(new File(root, "new/dir/a.txt")));

		new FileUtil().copyFiles(src.getPath(), new File(root, "copy").getPath());
		assertEquals("A", read(new File(root, "copy/a.txt")));
		assertEquals("B", read(new File(root, "copy/x/y/b.txt")));

		new FileUtil().moveFiles(new File(root, "copy").getPath(), new File(root, "moved").getPath());
		// A move leaves no source folder behind.
		assertFalse(new File(root, "copy").exists());
		assertEquals("B", read(new File(root, "moved/x/y/b.txt")));

		new FileUtil().renameDirectory(new File(root, "moved").getPath(), new File(root, "renamed").getPath());
		assertFalse(new File(root, "moved").exists());
		assertEquals("A", read(new File(root, "renamed/a.txt")));

		// a single file lands in the output folder; a relative source keeps the paths below it
		new FileUtil().copyFiles(new File(src, "a.txt").getPath(), new File(root, "single").getPath());
		assertEquals("A", read(new File(root, "single/a.txt")));
		// Path of src relative to the working folder, so copyFiles gets a relative source.
		String relative = new File("").getAbsoluteFile().toPath().relativize(src.toPath()).toString();
		new FileUtil().copyFiles(relative, new File(root, "fromRelative").getPath());
		assertEquals("B", read(new File(root, "fromRelative/x/y/b.txt")));

		new FileUtil().deleteFiles(new File(root, "renamed").getPath());
		assertFalse(new File(root, "renamed").exists());
		try {
			new FileUtil().copyFiles(new File(root, "absent").getPath(), new File(root, "out").getPath());
			fail();
		} catch (Exception e) {
			// A missing source is refused with this message rather than copying nothing.
			assertEquals("要复制的文件不存在!", e.getMessage());
		}
	}

	@Test
	public void savesWholeStreams() throws Exception {
		String path = new File(tmp.getRoot(), "up/whole.bin").getPath();
		// saveFile returns the byte count written: 3, then 2 more appended with the append flag
		// set.
		assertEquals(3, FileUtil.saveFile(path, false, new ByteArrayInputStream("abc".getBytes())));
		assertEquals(2, FileUtil.saveFile(path, true, new ByteArrayInputStream("de".getBytes())));
		assertEquals("abcde", read(new File(path)));
	}

	@Test
	public void savesBlocksResumingAndRefusingGaps() throws Exception {
		String path = new File(tmp.getRoot(), "up/blocks.bin").getPath();
		// Block n of size 4 starts at byte (n-1)*4: block 1 at 0, block 2 at 4.
		FileUtil.saveFile(path, true, 1L, 4L, 3L, new ByteArrayInputStream("abcd".getBytes()));
		FileUtil.saveFile(path, true, 2L, 4L, 3L, new ByteArrayInputStream("efgh".getBytes()));
		assertEquals("abcdefgh", read(new File(path)));
		// block 3 already half written: only its rest is appended
		write(new File(path), "abcdefghij");
		// Block 3 starts at byte 8 and the file holds 10, so the stream's first two bytes are
		// skipped and kl appended.
		FileUtil.saveFile(path, true, 3L, 4L, 3L, new ByteArrayInputStream("ijkl".getBytes()));
		assertEquals("abcdefghijkl", read(new File(path)));
		// a stream may skip fewer bytes than asked
		write(new File(path), "abcdefghij");
		// skip() here moves at most one byte per call, yet the result matches, so both bytes
		// already present are still skipped.
		FileUtil.saveFile(path, true, 3L, 4L, 3L, new FilterInputStream(new ByteArrayInputStream("ijkl".getBytes())) {
			public long skip(long n) throws IOException {
				return super.skip(1);
			}
		});
		assertEquals("abcdefghijkl", read(new File(path)));
		try {
			// Block 5 would start at byte 16 in a 12-byte file, leaving a gap, so it is refused.
			FileUtil.saveFile(path, true, 5L, 4L, 6L, new ByteArrayInputStream("qrst".getBytes()));
			fail();
		} catch (Exception e) {
			assertEquals("块索引错误!", e.getMessage());
		}
		// The refused call leaves the file's length at 12.
		assertTrue(new File(path).length() == 12);
	}
}
