/*
 * Static helpers for the io package. fitKeyToAlgorithm pads or cuts a key string to the length
 * named by an AES algorithm string. Two path builders place a file under an iES folder on external
 * storage, inside a subfolder named from the encoded source path. The other two helpers split a
 * path at its last separator. The path splitters throw IESException 9501 on empty or
 * separator-less input, and key fitting throws 9502.
 */
package com.dravaria.link.io;

import android.os.Environment;
import android.text.TextUtils;

import com.dravaria.link.IESException;
import com.dravaria.link.crypto.Encoder;

import java.io.File;

public class FileUtil {
	/**
	 * 如果目标算法位数与密钥匹配，直接返回。<br/>
	 * 如果密钥长度大于算法位数，做截断处理。<br/>
	 * 如果密钥长度小于算法位数，做补0处理。
	 */
	static String fitKeyToAlgorithm(final String key, final String algorithm)
			throws IESException {
		// 只支持AES算法。
		if (!algorithm.startsWith("AES")) {
			throw new IESException(9502,
					"not support algorithm : " + algorithm);
		}

		// A null key makes toCharArray throw inside this try, so it also ends as error 9502.
		try {
			// 获取到算法支持字节长度
			int algorithmLength = Integer
					.valueOf(algorithm.substring(3)).intValue() / 8;

			char[] keyChars = key.toCharArray();
			char[] returnKeyChars = new char[algorithmLength];
			// 用零初始化数组
			for (int i = 0; i < algorithmLength; i++) {
				returnKeyChars[i] = 0;
			}
			// The copy takes min(key length, target length) chars: a 3-char key with AES128 keeps
			// 3 chars plus 13 zero chars, and a 20-char key keeps its first 16.
			System.arraycopy(keyChars, 0, returnKeyChars, 0,
					algorithmLength > keyChars.length ? keyChars.length
							: algorithmLength);
			return new String(returnKeyChars);
		} catch (Exception e) {
			throw new IESException(9502,
					"not support algorithm : " + algorithm);
		}
	}

	static String getTempFilePath(String filePath, String fileName) {
		String sdpath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (!sdpath.endsWith(File.separator)) {
			sdpath += File.separator;
		}

		// Matches getFilePath except for the extra tmp folder, so a temp copy and its file share
		// the same encoded subfolder and file name.
		return sdpath + "iES" + File.separator + "file" + File.separator
				+ "tmp" + File.separator + "com.dravaria" + File.separator
				+ new String(Encoder.encode(filePath.getBytes()))
				+ File.separator + fileName;
	}

	static String getFilePath(String filePath, String fileName) {
		String sdpath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (!sdpath.endsWith(File.separator)) {
			sdpath += File.separator;
		}

		return sdpath + "iES" + File.separator + "file" + File.separator
				+ "com.dravaria" + File.separator
				+ new String(Encoder.encode(filePath.getBytes()))
				+ File.separator + fileName;
	}

	static String getParentPath(String filePath) throws IESException {
		if (TextUtils.isEmpty(filePath)) {
			throw new IESException(9501);
		}
		// For "/a/b.txt" both helpers split here, giving parent "/a" and name "b.txt"; "/x" gives
		// parent "" and a trailing separator gives name "".
		int index = filePath.lastIndexOf(File.separatorChar);
		if (index == -1)
			throw new IESException(9501);

		return filePath.substring(0, index);
	}

	static String getFileName(String filePath) throws IESException {
		if (TextUtils.isEmpty(filePath)) {
			throw new IESException(9501);
		}
		int index = filePath.lastIndexOf(File.separatorChar);
		if (index == -1)
			throw new IESException(9501);

		return filePath.substring(index + 1);
	}
}
