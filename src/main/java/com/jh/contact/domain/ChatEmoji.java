/*
 * Bean for one face. FaceAdapter leaves a cell blank when id is 0, and faceName can be set but not
 * read here.
 */
package com.jh.contact.domain;

/**
 * 表情对象：图片资源id、表情代码（如"[OK]"）和名称
 */
public class ChatEmoji {
	private int id;
	private String character;
	private String faceName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
}
