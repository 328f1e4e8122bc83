/*
 * Copies six generated R.id values into constants of ViewIds, through which the tests find the
 * page, spinner, reload button, error message, card list and its indicator.
 */
package com.gallavo.lucky.club;

/**
 * Ids of the views that the activities look up, as their layouts declare them.
 */
public final class AppIds {
  /**
   * Both constructors are private, so neither class can be instantiated; they only carry
   * constants.
   */
  private AppIds() {}

  public static final class ViewIds {
    private ViewIds() {}

    public static final int web_view = R.id.web_view;
    public static final int reload_button = R.id.reload_button;
    public static final int progressBar = R.id.progressBar;
    public static final int error_message_view = R.id.error_message_view;
    public static final int recycler_view = R.id.recycler_view;
    public static final int recycler_view_indicator = R.id.recycler_view_indicator;
  }
}
