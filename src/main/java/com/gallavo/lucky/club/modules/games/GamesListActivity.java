/*
 * Shows a fixed list of game cards in a horizontal, snapping carousel with a page indicator, and
 * opens GameActivity with the tapped card's URL as an intent extra. onCreate builds the carousel,
 * then schedules a popup dialog on a Handler, and onDestroy cancels that post if it has not run
 * yet.
 */
package com.gallavo.lucky.club.modules.games;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import kotlin.collections.CollectionsKt;

import com.dialogs.popups.PopupDialog;
import com.kingfisher.easyviewindicator.RecyclerViewIndicator;
import com.gallavo.lucky.club.AppIds.ViewIds;
import com.gallavo.lucky.club.R;
import com.gallavo.lucky.club.modules.games.model.GameCard;
import com.gallavo.lucky.club.modules.games.adapter.GamesListAdapter;

import java.util.HashMap;
import java.util.List;

public final class GamesListActivity extends AppCompatActivity {
  /**
   * Built in setupRecyclerView from gameCards and a listener that launches the tapped game.
   */
  private GamesListAdapter adapter;
  private HashMap viewCache;
  /**
   * Created in onCreate on the main thread, so the popup runs there. onDestroy uses it to cancel
   * pending posts.
   */
  private Handler handler;

  /**
   * Passes the URL under GameActivity's extra key, the same key its onCreate reads.
   */
  private final void launchGame(String url) {
    Intent intent = new Intent(this, GameActivity.class);
    intent.putExtra(GameActivity.companion.getExtraUrlKey(), url);
    this.startActivity(intent);
  }
  

  private final void setupRecyclerView() {
    RecyclerView recyclerView = (RecyclerView)this.findCachedViewById(ViewIds.recycler_view);
    // false keeps cards in list order from left to right.
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    // gameCards is a field initializer, so it is already set by the time onCreate calls this
    // method.
    this.adapter = new GamesListAdapter(this, gameCards, new GamesListAdapter.OnGameClickListener() {
      @Override
      public void onGameClick(GameCard gameCard) {
          GamesListActivity.this.launchGame(gameCard.getUrl());
      }
    });

    // The indicator is bound only after the adapter is set, and is then told to recount so that it
    // reads the adapter's item count.
    recyclerView.setAdapter(this.adapter);
    (new LinearSnapHelper()).attachToRecyclerView((RecyclerView)this.findCachedViewById(ViewIds.recycler_view));
    ((RecyclerViewIndicator)this.findCachedViewById(ViewIds.recycler_view_indicator)).setRecyclerView((RecyclerView)this.findCachedViewById(ViewIds.recycler_view));
    ((RecyclerViewIndicator)this.findCachedViewById(ViewIds.recycler_view_indicator)).forceUpdateItemCount();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_games);
    this.setupRecyclerView();
    this.handler = new Handler();
    // The popup appears 1.5 s after creation, posted to this thread's Looper. onDestroy drops it
    // if the screen closes first.
    handler.postDelayed(new Runnable() {
      @Override
      public final void run() {
        new PopupDialog(GamesListActivity.this).show();
      }
    }, 1500L);

  }

  @Override
  protected void onDestroy() {
    // A null token matches every runnable and message posted to this handler.
    this.handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * Same caching lookup as in GameActivity: the first non-null findViewById result for each id is
   * kept in viewCache.
   */
  public View findCachedViewById(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  /**
   * Static entry point that launches a game through the given activity instance.
   */
  public static final void openGame(GamesListActivity activity, String url) {
    activity.launchGame(url);
  }
    /**
     * Ten cards, each a title, an image resource and a game URL, shown in this order.
     */
    final private List<GameCard> gameCards = CollectionsKt.listOf(
            new GameCard[]{
            new GameCard("Bananas go Bahamas", R.drawable.img_bananas_go_bahamas,
                    "https://games.example/bananas-go-bahamas"),
            new GameCard("Book of Ra", R.drawable.img_book_of_ra,
                    "https://games.example/book-of-ra"),
            new GameCard("Creazy Monkey", R.drawable.img_creazy_monkey,
                    "https://games.example/crazy-monkey"),
            new GameCard("Fruit Cocktail", R.drawable.img_fruit,
                    "https://games.example/fruit-cocktail"),
            new GameCard("Gnome", R.drawable.img_gnome,
                    "https://games.example/gnome"),
            new GameCard("Keks", R.drawable.img_keks,
                    "https://games.example/keks"),
            new GameCard("Lucky Haunter", R.drawable.img_lucky_haunter,
                    "https://games.example/lucky-haunter"),
            new GameCard("Resident", R.drawable.img_resident,
                    "https://games.example/resident"),
            new GameCard("Rock Climber", R.drawable.img_rock_climber,
                    "https://games.example/rock-climber"),
            new GameCard( "The Money Game", R.drawable.img_the_money_game,
                    "https://games.example/the-money-game")
    });
}
