package com.bralerix.menu.view.theme;

/**
 * The look of the keyboard menu, as MenuLayout.setTheme takes it.
 */
public class MenuTheme {
}
