package de.greenrobot.daoexample;

/** Entity mapped to table FILE_UPLOAD: a local file queued for upload to the cloud. */
public class FileUpload {

	private Long id;
	private String fileName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
