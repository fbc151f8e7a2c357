package com.avos.avoscloud;

/** Stand-in for the cloud SDK's AVException: an error code and the server's message. */
public class AVException extends Exception {
	public AVException(int code, String message) {
		super(message);
	}
}
