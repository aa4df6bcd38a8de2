package com.valrelin.videolocker.videolocker;

/** One entry of a folder listing or a media album: a folder, an image, a video or a note. */
public class FileItem {

	public String path;
	public boolean isFile;
	public String name;
	public boolean isMedia;
	/** One of AppHelper.typeFolder, typeImage, typeVideo, typeNote. */
	public int type;

	public FileItem(String path, boolean isFile, String name, boolean isMedia, int type) {
		this.path = path;
		this.isFile = isFile;
		this.name = name;
		this.isMedia = isMedia;
		this.type = type;
	}
}
