package cn.com.lannotro.commons.stream;

import cn.com.lannotro.commons.IORuntimeException;
import cn.com.lannotro.commons.file.InvalidPathException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * stream op util
 * 
 * 
 */
public class StreamUtil {

	/**
	 * the buffer size of byte used by saving stream.
	 */
	public static final int BYTE_BUFFER_SIZE = 4096;

	/**
	 * read a stream to a String
	 * 
	 * @param is
	 *            the inputstream need to read
	 * @return
	 * @throws IORuntimeException
	 */
	public static String streamToString(InputStream is) throws IORuntimeException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[BYTE_BUFFER_SIZE];
			int len;
			// Reads until end of stream; the stream is closed in finally, even when reading fails.
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			// Decodes the bytes with the platform default charset.
			return new String(baos.toByteArray());
		} catch (IOException e) {
			throw new IORuntimeException(e);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * 保存stream到指定的文件中。 <br />
	 * 如果文件所在目录不存在，则创建文件所在的文件夹。
	 *
	 * @param is 输入流
	 * @param file 创建的文件
     * @throws InvalidPathException 非法路径异常
     * @throws IORuntimeException IO异常
     */
	public static void saveStream(InputStream is, File file) throws InvalidPathException, IORuntimeException {
		// 如果文件所在的路径不存在，创建文件所在的文件夹。
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			// A parent folder that cannot be created fails before any file is opened.
			boolean success = file.getParentFile().mkdirs();
			if (!success) {
				throw new InvalidPathException();
			}
		}
		byte[] buffer = new byte[BYTE_BUFFER_SIZE];
		int len;
		BufferedOutputStream out = null;
		try {
			// An existing file is overwritten. Both streams are closed quietly in finally, so
			// close errors are not reported.
			out = new BufferedOutputStream(new FileOutputStream(file));
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			throw new IORuntimeException(e);
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(out);
		}
	}


}
