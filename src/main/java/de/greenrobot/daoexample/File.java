package de.greenrobot.daoexample;

/** Entity mapped to table FILE: a camera file already downloaded, by its upper-cased bare name. */
public class File {

	private Long id;
	private String fileName;
	private boolean isDownload;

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

	public boolean getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
}
