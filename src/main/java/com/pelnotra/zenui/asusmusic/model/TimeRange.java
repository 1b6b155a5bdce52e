/*
 * Plain holder of three public long fields, each starting at zero.
 */
package com.pelnotra.zenui.asusmusic.model;

public class TimeRange {
	public long start;
	public long end;
	public long elapsed;
}
