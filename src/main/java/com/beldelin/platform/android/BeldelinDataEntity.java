package com.beldelin.platform.android;

/**
 * The data object of a server reply, as JSON text.
 */
public class BeldelinDataEntity {
	private final String data;

	BeldelinDataEntity(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
