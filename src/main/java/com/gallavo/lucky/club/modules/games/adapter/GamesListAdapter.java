/*
 * Feeds a list of GameCard into a RecyclerView. onCreateViewHolder inflates one item_game_card
 * view per holder, and CardHolder finds its picture and title once. onBindViewHolder then fills
 * them from the card at that position and wires a tap to OnGameClickListener. The adapter keeps
 * the caller's list itself, not a copy, and getItemCount reads its current size.
 */
package com.gallavo.lucky.club.modules.games.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavo.lucky.club.R;
import com.gallavo.lucky.club.modules.games.model.GameCard;

import java.util.List;

/**
 * Shows each game card's picture and title. A tap on a card hands that card to the listener.
 */
public final class GamesListAdapter extends RecyclerView.Adapter<GamesListAdapter.CardHolder> {
  private final Context context;
  private final List<GameCard> gameCards;
  private final OnGameClickListener listener;

  public interface OnGameClickListener {
    void onGameClick(GameCard gameCard);
  }

  public GamesListAdapter(Context context, List<GameCard> gameCards, OnGameClickListener listener) {
    this.context = context;
    this.gameCards = gameCards;
    this.listener = listener;
  }

  @Override
  public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView adds the item view itself; the parent is passed
    // so the layout's own layout parameters apply.
    return new CardHolder(LayoutInflater.from(context).inflate(R.layout.item_game_card, parent, false));
  }

  @Override
  public void onBindViewHolder(CardHolder holder, int position) {
    final GameCard gameCard = gameCards.get(position);
    holder.image.setImageResource(gameCard.getDrawable());
    holder.title.setText(gameCard.getTitle());
    // The listener is replaced on every bind because holders are recycled; it captures this
    // position's card, so a reused view reports the card it shows now.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onGameClick(gameCard);
      }
    });
  }

  @Override
  public int getItemCount() {
    return gameCards.size();
  }

  static final class CardHolder extends RecyclerView.ViewHolder {
    final ImageView image;
    final TextView title;

    CardHolder(View itemView) {
      super(itemView);
      // Found once per holder, so a bind does not search the item's view tree again.
      image = (ImageView) itemView.findViewById(R.id.game_image);
      title = (TextView) itemView.findViewById(R.id.game_title);
    }
  }
}
