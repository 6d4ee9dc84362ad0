/*
 * Mutable string holder for a URL: path appends text in place and returns the same builder, while
 * clone gives a separate copy to extend.
 */
package com.lanrinix.taswak.api;

public class UriBuilder {
	private String storedURI = "";

	private UriBuilder(String basePath) {
		storedURI = basePath;
	}

	public static UriBuilder fromPath(String basePath) {
		return new UriBuilder(basePath);
	}

	public UriBuilder path(String extraPath) {
		storedURI = storedURI.concat(extraPath);
		return this;
	}

	@Override
	public UriBuilder clone() {
		return new UriBuilder(this.storedURI);
	}

	@Override
	public String toString() {
		return this.storedURI;
	}
}
