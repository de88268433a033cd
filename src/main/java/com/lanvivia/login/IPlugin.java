package com.lanvivia.login;

/**
 * Base plugin interface: callers can ask by method name whether an implementation supports it.
 */
public interface IPlugin {

	boolean isSupportMethod(String method);
}
