package com.dorritia.lib;

/** One advertised app: its package and the address of its image. */
public class AdInfo {

	public String packageName;
	public String imageUrl;
}
