package com.zentenia.core;

/**
 * A processed picture handed to ProcessingCallback.onBitmapCreated(Image2); ImageProcessing
 * renders in Java and hands on none.
 */
public class Image2 {
}
