/*
 * Plain holder for a media path, with flags marking its kind.
 */
package com.lanrinix.taswak.bean;

public class Resource  {

	public boolean isImage;
	public boolean isVideo;
	public boolean isGallery;
	public boolean isMain;

	public String path;

}
