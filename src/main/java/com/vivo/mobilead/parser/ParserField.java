/*
 * Holds the media source code constant, whose value is 1.
 */
package com.vivo.mobilead.parser;

public class ParserField {
	public static class MediaSource {
		public static final int VIVO = 1;
	}
}
