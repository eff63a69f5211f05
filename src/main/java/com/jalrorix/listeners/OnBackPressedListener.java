/*
 * Declares a one-method callback, doBack, taking no arguments and returning nothing.
 */
package com.jalrorix.listeners;

public interface OnBackPressedListener {

    public void doBack();

}
