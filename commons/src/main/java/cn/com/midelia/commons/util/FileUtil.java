package cn.com.midelia.commons.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @ClassName: FileUtil 
 * @Description:文件类,实现文件与文件夹的复制删除移动等操作
 */
public class FileUtil {
	/**
	 * These are the roots of the first copyFiles call. For example, with copyFiles("/a/src",
	 * "/b/dst"), "/a/src/x/y.txt" is written to "/b/dst/x/y.txt". The input root is kept absolute,
	 * and a single file's root is its folder, so copyFiles("/a/one.txt", "/b") writes "/b/one.txt".
	 */
	private String defaultInputPath = null;
	private String defaultOutputPath = null;
	boolean first = true;/**首次递归标志,使defaultPath只记录第一层入口*/

	/**
	 * @Title:copy
	 * @Description:实现文件的复制功能
	 * @param src
	 * @param dst void
	 */
	public static void copy(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(src), 16384);
			out = new BufferedOutputStream(new FileOutputStream(dst), 16384);
			byte[] buffer = new byte[16384];
			int len = 0;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @Title:copyFiles
	 * @Description:pathIn,源文件或文件夹路径,pathOut目标文件夹路径
	 * @param pathIn
	 * @param pathOut
	 * @throws Exception void
	 */
	public void copyFiles(String pathIn, String pathOut) throws Exception {
		File f = new File(pathIn);
		if (!f.exists()) {
			throw new Exception("要复制的文件不存在!");
		}
		// first is never reset, so a second copy on the same instance reuses the first call's
		// roots. Use one instance per copy.
		if (first) {
			first = false;
			defaultInputPath = f.isFile() ? f.getAbsoluteFile().getParent() : f.getAbsolutePath();
			defaultOutputPath = pathOut;
			File fo = new File(defaultOutputPath);
			if (!fo.exists()) {
				fo.mkdirs();
			}
		}
		if (f.isFile()) {
			try {
				copyFile(f, pathOut);
			} catch (IOException e) {
				throw new Exception("文件复制出错!", e);
			}
		} else {
			try {
				copyDir(f, pathOut);
			} catch (IOException e) {
				throw new Exception("文件夹复制出错!", e);
			}
		}
	}

	/**
	 * @Title:copyDir
	 * @Description:文件夹递归复制私有方法
	 * @param f
	 * @param pathOut
	 * @throws Exception void
	 */
	private void copyDir(File f, String pathOut) throws Exception {
		File dir = new File(pathOut);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File[] temp = f.listFiles();//递归
		for (int i = 0; i < temp.length; i++) {
			// subPathOut only decides which directories get created. Files are placed by root
			// mapping in copyFile.
			String subPathOut = pathOut;
			if (temp[i].isDirectory()) {
				subPathOut = pathOut + File.separatorChar
						+ temp[i].getAbsolutePath().substring(
								temp[i].getAbsolutePath().lastIndexOf(File.separator) + 1);
			}
			copyFiles(temp[i].toString(), subPathOut);
		}
	}

	/**
	 * @Title:copyFile
	 * @Description:文件复制私有方法
	 * @param f
	 * @param pathOut
	 * @throws IOException void
	 */
	private void copyFile(File f, String pathOut) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f.getPath())));
		DataOutputStream out = null;
		try {
			byte[] data = new byte[in.available()];
			in.read(data);
			String plusPath = f.getAbsolutePath().substring(defaultInputPath.length());
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(defaultOutputPath
					+ plusPath)));
			out.write(data);
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * @Title:moveFiles
	 * @Description:文件移动功能的实现,其实就是copy后del的结果
	 * @param pathIn
	 * @param pathOut
	 * @throws Exception void
	 */
	public void moveFiles(String pathIn, String pathOut) throws Exception {
		// The source is deleted only if the copy returned without throwing.
		copyFiles(pathIn, pathOut);
		deleteFiles(pathIn);
	}

	/**
	 * @Title:deleteFiles
	 * @Description:文件夹删除,实际是几层递归的使用file.delete()方法
	 * @param pathIn void
	 */
	public void deleteFiles(String pathIn) {
		File f = new File(pathIn);
		if (f.exists()) {
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				// Children go first because File.delete fails on a non-empty directory.
				for (int i = 0; i < files.length; i++) {
					deleteFiles(files[i].getPath());
				}
				f.delete();
			} else {
				f.delete();
			}
		}
	}

	public void renameDirectory(String path, String newPath) throws Exception {
		moveFiles(path, newPath);
	}

	/**
	 * @Description: 文件按块写入，根据已写入的文件长度与块索引计算写入位置
	 * @param absolutePath
	 *            文件的绝对路径
	 * @param append
	 *            是否追加写入
	 * @param blockIndex
	 *            文件块索引，从1开始
	 * @param blockSize
	 *            块大小
	 * @param blockCount
	 *            块总数
	 * @param in
	 *            流对象
	 * @throws Exception
	 */
	public static void saveFile(String absolutePath, boolean append, Long blockIndex, Long blockSize, Long blockCount,
			InputStream in) throws Exception {
		byte[] buffer = new byte[4096];
		// 建立父目录
		String absolutePathDir = absolutePath.substring(0, absolutePath.lastIndexOf(File.separatorChar));
		File ftemp = new File(absolutePathDir);
		if (!ftemp.exists()) {
			ftemp.mkdirs();
		}
		File f = new File(absolutePath);
		long fLength = 0;
		if (f.exists()) {
			fLength = f.length();
		}
		// This is the start offset of the block, with blockIndex counting from 1. For example,
		// index 3 with size 1024 gives 2048.
		long writedLength = (blockIndex - 1) * blockSize;
		int len = 0;
		// 如果已写入的文件长度大于当前块的起始位置，跳过已写入的部分
		if (fLength > writedLength) {
			long span = fLength - writedLength;
			// skip may skip fewer bytes than asked, so it is repeated; a read tells whether the stream ended
			while (span > 0) {
				long skipped = in.skip(span);
				if (skipped > 0) {
					span -= skipped;
				} else if (in.read() != -1) {
					span--;
				} else {
					break;
				}
			}
			DataOutputStream o = null;
			try {
				o = new DataOutputStream(new FileOutputStream(f, append));
				while ((len = in.read(buffer)) != -1) {
					o.write(buffer, 0, len);
					o.flush();
				}
			} finally {
				if (o != null) {
					o.close();
				}
				in.close();
			}
		} else if (fLength == writedLength) {
			// 顺序上传思想。
			DataOutputStream o = null;
			try {
				o = new DataOutputStream(new FileOutputStream(f, append));
				while ((len = in.read(buffer)) != -1) {
					o.write(buffer, 0, len);
					o.flush();
				}
			} finally {
				if (o != null) {
					o.close();
				}
				in.close();
			}
		} else {
			in.close();
			throw new Exception("块索引错误!");
		}

	}

	public static long saveFile(String absolutePath, boolean append, InputStream in) throws IOException {
		byte[] buffer = new byte[4096];
		String absolutePathDir = absolutePath.substring(0, absolutePath.lastIndexOf(File.separatorChar));
		File ftemp = new File(absolutePathDir);
		if (!ftemp.exists()) {
			ftemp.mkdirs();
		}
		File f = new File(absolutePath);
		int len = 0;
		long totalSize = 0;
		DataOutputStream o = null;
		try {
			o = new DataOutputStream(new FileOutputStream(f, append));
			while ((len = in.read(buffer)) != -1) {
				o.write(buffer, 0, len);
				o.flush();
			}
			// This counts only the bytes written by this call, not the file length when appending.
			totalSize = o.size();
		} finally {
			if (o != null) {
				o.close();
			}
			in.close();
		}
		return totalSize;
	}

	public static void copy(String src, String dst) {
		File f1 = new File(src);
		File f2 = new File(dst);
		// dst must have a parent path.
		if (!f2.getParentFile().exists()) {
			f2.getParentFile().mkdirs();
		}
		FileUtil.copy(f1, f2);
	}
}
