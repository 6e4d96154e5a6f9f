/*
 * Makes skip keep going until n bytes are skipped or the stream ends, falling back to a one-byte
 * read whenever the wrapped stream skips nothing.
 */
package com.lannotro.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream whose skip really skips n bytes, unless the stream ends first. A plain network
 * stream may skip fewer bytes than asked, which breaks BitmapFactory.decodeStream.
 */
public class OAFlushedInputStream extends FilterInputStream {

	public OAFlushedInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		// With n of zero or less, the loop never runs and 0 is returned.
		long total_skipped = 0L;
		while (total_skipped < n) {
			long skipped = in.skip(n - total_skipped);
			if (skipped == 0L) {
				// skip may return 0 before the end: read one byte to tell the end from a pause.
				if (read() < 0) {
					break;
				}
				// The byte just read counts as one skipped byte.
				skipped = 1L;
			}
			total_skipped += skipped;
		}
		return total_skipped;
	}
}
