/*
 * Immutable holder of one card's title, drawable resource id and URL, all fixed by the
 * constructor; the adapter reads the title and drawable to fill a card.
 */
package com.gallavo.lucky.club.modules.games.model;

/**
 * One card of the carousel: its title, its picture (a drawable resource) and the game's URL.
 */
public final class GameCard {
  private final String title;
  private final int drawable;
  private final String url;

  public GameCard(String title, int drawable, String url) {
    this.title = title;
    this.drawable = drawable;
    this.url = url;
  }

  public final String getTitle() {
    return title;
  }

  public final int getDrawable() {
    return drawable;
  }

  public final String getUrl() {
    return url;
  }
}
