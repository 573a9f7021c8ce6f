package com.game;

/**
 * Marks the classes that receive the pack's screen and module events.
 */
public interface EventListener {
}
