/*
 * Holds the event type code LOADED, with value 1.
 */
package com.vivo.mobilead.model;

public class Constants {
	public static class AdEventType {
		public static final int LOADED = 1;
	}
}
