package com.lormetro.playground;

/**
 * Implemented by activities that can remove their splash screen.
 */
public interface SplashDestroyer {
    /**
     * Called to dismiss any splash screen the activity is showing.
     */
    public void removeSplashScreen();
}
