/*
 * Stand-in for the gopush push client's com.ks.gopush.cli.PushMessage, which no registry serves
 * here: one pushed message, its text and its id.
 */
package com.ks.gopush.cli;

public class PushMessage {

	private final String msg;
	private final long mid;

	public PushMessage(String msg, long mid) {
		this.msg = msg;
		this.mid = mid;
	}

	public String getMsg() {
		return msg;
	}

	public long getMid() {
		return mid;
	}
}
