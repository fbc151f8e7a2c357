package com.avos.avoscloud;

/** Stand-in for the cloud SDK's FunctionCallback: receives a cloud function's result or error. */
public abstract class FunctionCallback<T> {
	public abstract void done(T result, AVException e);
}
