/*
 * A mutable per-request record holding a name, an untyped value, start and end times, request
 * info, a response filter, a label, a width and height, and a done flag. It only stores what
 * callers set. Nothing here derives durations or checks how the fields relate to each other.
 */
package com.elderix.sdk.model;

import com.elderix.sdk.listener.AdFilter;
import com.torrobex.sdk.InternalRequestInfo;

public class RequestContext {

	private String name = null;
	/**
	 * Untyped, so readers must cast it to whatever the setter stored.
	 */
	private Object value = null;
	/**
	 * Both times stay 0 until they are set, so a zero end time can mean the request has not
	 * finished.
	 */
	private long startTime = 0L;
	private long endTime = 0L;
	private InternalRequestInfo requestInfo = null;
	private AdFilter response = null;
	private String label = null;
	/**
	 * Width and height default to 0 when no size has been given.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * Stays false until a caller explicitly marks the request done.
	 */
	private boolean done = false;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return this.value;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public void setRequestInfo(InternalRequestInfo requestInfo) {
		this.requestInfo = requestInfo;
	}

	public InternalRequestInfo getRequestInfo() {
		return this.requestInfo;
	}

	public void setResponse(AdFilter response) {
		this.response = response;
	}

	public AdFilter getResponse() {
		return this.response;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return this.width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return this.height;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public boolean isDone() {
		return this.done;
	}
}
