/*
 * Compresses data into GZIP format and opens GZIP data for reading, using the JDK's GZIP streams.
 * Byte-array and String inputs all lead to compressAsBytes(byte[]), and the compressAsStream
 * variants wrap its result in an in-memory stream, while compress copies from one stream to
 * another. Checked IOExceptions and unsupported encodings are rethrown as IORuntimeException.
 */
package cn.com.lannotro.commons.compress;

import cn.com.lannotro.commons.IORuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 内容压缩类
 * 
 */
public class GZIPCompressor {

	/**
	 * 压缩数据字节组
	 * 
	 * @param content
	 * @return
	 * @throws IORuntimeException
	 */
	public static byte[] compressAsBytes(byte content[])
			throws IORuntimeException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzipOS = null;
		try {
			gzipOS = new GZIPOutputStream(bos);
			gzipOS.write(content);
			// finish() writes the last deflated data and the GZIP trailer into bos; reading bos
			// before this gives a truncated archive.
			gzipOS.finish();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IORuntimeException(e);
		} finally {
			IOUtils.closeQuietly(gzipOS);
			IOUtils.closeQuietly(bos);
		}
	}

	/**
	 * 压缩输入流
	 * 
	 * @param inputStream
	 * @param outputStream
	 * @throws IORuntimeException
	 */
	public static void compress(InputStream inputStream,
			OutputStream outputStream) throws IORuntimeException {
		GZIPOutputStream gzipOS = null;
		try {
			gzipOS = new GZIPOutputStream(outputStream);
			IOUtils.copy(inputStream, gzipOS);
			// The trailer is written here; closing gzipOS in the finally block also closes the
			// caller's outputStream, so it can't be written to afterwards.
			gzipOS.finish();
		} catch (IOException e) {
			throw new IORuntimeException(e);
		} finally {
			IOUtils.closeQuietly(gzipOS);
			// The input stream is closed here too, even when the copy fails.
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * 压缩字节数据
	 * 
	 * @param content
	 * @param encoding
	 * @return
	 * @throws IORuntimeException
	 */
	public static byte[] compressAsBytes(String content, String encoding)
			throws IORuntimeException {
		try {
			return compressAsBytes(content.getBytes(encoding));
		} catch (UnsupportedEncodingException e) {
			throw new IORuntimeException(e);
		}
	}

	/**
	 * 压缩字节数据
	 * 
	 * @param content
	 * @return
	 * @throws IORuntimeException
	 */
	public static byte[] compressAsBytes(String content)
			throws IORuntimeException {
		// Uses the platform default charset, so the result can differ between machines; the
		// overload taking an encoding fixes it.
		return compressAsBytes(content.getBytes());
	}

	/**
	 * 压缩，返回压缩流
	 * 
	 * @param content
	 * @return
	 * @throws IORuntimeException
	 */
	public static InputStream compressAsStream(byte content[])
			throws IORuntimeException {
		byte buf[] = compressAsBytes(content);
		return new ByteArrayInputStream(buf);
	}

	/**
	 * 压缩，返回压缩流
	 * 
	 * @param content
	 * @param encoding
	 * @return
	 * @throws IORuntimeException
	 */
	public static InputStream compressAsStream(String content, String encoding)
			throws IORuntimeException {
		byte buf[] = compressAsBytes(content, encoding);
		return new ByteArrayInputStream(buf);
	}

	/**
	 * 解压，返回解压流
	 * 
	 * @param inputStream
	 * @throws IORuntimeException
	 */
	public static InputStream decompressAsBytes(InputStream inputStream)
			throws IORuntimeException {
		try {
			// The constructor reads the GZIP header at once, so non-GZIP input fails here; the
			// body is inflated only as the caller reads, and the caller must close the returned
			// stream.
			return new GZIPInputStream(inputStream);
		} catch (IOException e) {
			throw new IORuntimeException(e);
		}
	}

	/**
	 * 解压字节数据
	 * 
	 * @param content
	 * @return
	 * @throws IORuntimeException
	 */
	public static InputStream decompressAsBytes(byte content[])
			throws IORuntimeException {
		ByteArrayInputStream input = new ByteArrayInputStream(content);
		try {
			return new GZIPInputStream(input);
		} catch (IOException e) {
			throw new IORuntimeException(e);
		} finally {
			// Closing a ByteArrayInputStream has no effect, so the returned stream is still
			// readable.
			IOUtils.closeQuietly(input);
		}
	}
}
