/*
 * Pairs a name with an int array. getIds returns the stored array itself, so a caller that changes
 * its contents changes this object.
 */
package com.quavetec.client.model;

public final class NamedIntArray {

	private String name;

	private int[] ids;

	public NamedIntArray(String name, int[] ids) {
		this.name = name;
		this.ids = ids;
	}

	public final String getName() {
		return name;
	}

	public final int[] getIds() {
		return ids;
	}

}
