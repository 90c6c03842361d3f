/*
 * Holds one mail attachment as a plain value object: its file name, its size and its content, each
 * with a getter and a setter.
 */
package com.elnetia;

/**
 * One attachment of a mail: file name, size and content.
 */
public class CAttach {

	private String filename = "";
	/**
	 * Size is stored as given and is never checked against the content's length.
	 */
	private int size = 0;
	private String content = "";

	public String getFileName() {
		return filename;
	}

	public void setFileName(String name) {
		filename = name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int sz) {
		size = sz;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String c) {
		content = c;
	}
}
