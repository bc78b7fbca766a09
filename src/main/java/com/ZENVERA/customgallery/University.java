/*
 * A holder for one display name, which the adapter reads as each item's text.
 */
package com.ZENVERA.customgallery;

/**
 * One value of a picker, shown as its name.
 */
public class University {
	
	private String name;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
