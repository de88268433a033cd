/*
 * Lets the holder run one deferred action without passing any data.
 */
package com.lanvivia.callback;

/**
 * Single no-argument callback; AlipayPayer keeps one next to its activity.
 */
public interface Callback {
    void execute();
}
