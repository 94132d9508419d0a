/*
 * Wraps the stream given to writeTo in a counting filter: each write goes to the real stream
 * first, then the running byte total for this call goes to the handler, if one was given.
 */
package com.renvevel.aiproforremote.fragment;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart body that reports to its handler how many bytes it has written so far.
 */
public class HttpPostMultipartUpload extends MultipartEntity {
	private final HttpPostProgressHandler handler;

	public HttpPostMultipartUpload(HttpMultipartMode mode, HttpPostProgressHandler handler) {
		super(mode);
		this.handler = handler;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			long written = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Writing to out rather than super.write keeps the bytes from being counted a
				// second time through write(int).
				out.write(b, off, len);
				report(len);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				report(1);
			}

			void report(int len) {
				written += len;
				if (handler != null) {
					handler.postStatusReport(written);
				}
			}
		});
	}
}
