package com.dalvevan.watchcore.ui.faces.heartbeat;

/**
 * The watch face that the watch's settings screens name by its canonical name.
 */
public class HeartWatchFace {
}
