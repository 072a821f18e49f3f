/*
 * Holds, unchanged after construction, what one multipart part needs: the form field name, the
 * file name to send, the file that supplies the bytes, and the content type.
 */
package com.veldetro.andriod.daily.net;

import java.io.File;

/**
 * A file to send as one part of a multipart/form-data request.
 */
public class FormFile {

	private String filname;
	private File file;
	private String parameterName;
	private String contentType;

	public FormFile(String filname, File file, String parameterName, String contentType) {
		this.filname = filname;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFilname() {
		return filname;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
