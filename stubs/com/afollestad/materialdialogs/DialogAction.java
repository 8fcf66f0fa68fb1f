// Stand-in for material-dialogs 0.9's DialogAction (see MaterialDialog).
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
