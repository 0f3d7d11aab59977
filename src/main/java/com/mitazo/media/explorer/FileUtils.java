package com.mitazo.media.explorer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Copies all the bytes of source into destination, and returns true when the copy is whole.
	 */
	public static boolean copyFile(File source, File destination) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[8192];
				int read;
				// Each pass writes only the count that read returned, so a short final read never
				// adds stale bytes from the buffer.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// Lengths are compared only after both streams are closed. A copy counts as whole when the
		// sizes match.
		return destination.length() == source.length();
	}
}
