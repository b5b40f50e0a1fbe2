/*
 * Shared string constants that name two preference keys.
 */
package com.dralera.mock.models;

public class PrefKeys {
    public static String OLD_BUTTONS_KEY = "old_buttons";
    public static String BUTTONS_CHANGED_DIALOG_SHOWN = "buttons_dialog_shown_s";
}
