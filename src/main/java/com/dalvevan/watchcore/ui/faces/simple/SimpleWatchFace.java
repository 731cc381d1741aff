package com.dalvevan.watchcore.ui.faces.simple;

/**
 * The watch face that the watch's settings screens name by its canonical name.
 */
public class SimpleWatchFace {
}
