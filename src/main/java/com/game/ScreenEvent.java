package com.game;

/**
 * An event handed to a screen by handleScreenEvent.
 */
public class ScreenEvent {
}
