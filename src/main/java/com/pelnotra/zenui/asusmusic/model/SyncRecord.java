/*
 * Plain public-field record; details starts empty and status at zero.
 */
package com.pelnotra.zenui.asusmusic.model;

public class SyncRecord {
	public String label;
	public String details = "";
	public long timestamp;
	public int status = 0;
	public int count;
	public long duration;
}
