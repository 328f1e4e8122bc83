/*
 * Stand-in for PopupDialog of the com.dialogs.popups library, which no registry serves: a plain
 * dialog that shows one short text and a button that closes it.
 */
package com.dialogs.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PopupDialog extends AlertDialog {
  public PopupDialog(Context context) {
    super(context);
    setMessage("Welcome! Swipe through the games and tap one to play.");
    setButton(BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
  }
}
