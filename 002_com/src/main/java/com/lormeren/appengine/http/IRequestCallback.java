package com.lormeren.appengine.http;

/**
 * The Java callers' name for a Response.Caller.
 */
public interface IRequestCallback extends Response.Caller {
}
