/*
 * Stand-in for com.afollestad.materialdialogs.DialogAction of the material-dialogs library, which
 * no registry here serves (see README.md). It names the button of a MaterialDialog that was pressed.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
