package com.dorterix.apps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a stream to its end: a file, a download or a page. */
final class Streams {

	private Streams() {
	}

	/** Copies the input to its end into the output, and closes the input. */
	static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			// Reads 8 KB at a time, and a short read writes only the n bytes it got.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// The input is closed even when a read or write fails. The output is left to the
			// caller.
			in.close();
		}
	}

	/** The input to its end as UTF-8 text; closes it. */
	static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}
}
