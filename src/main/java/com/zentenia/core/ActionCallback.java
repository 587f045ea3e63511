/*
 * One-method callback that passes a value, such as JPEG bytes, to a listener.
 */
package com.zentenia.core;

/**
 * Hands a result on to whoever asked for it.
 */
public interface ActionCallback<T> {
	void onAction(T value);
}
