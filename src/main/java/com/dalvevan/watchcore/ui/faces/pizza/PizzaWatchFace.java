package com.dalvevan.watchcore.ui.faces.pizza;

/**
 * The watch face that the watch's settings screens name by its canonical name.
 */
public class PizzaWatchFace {
}
