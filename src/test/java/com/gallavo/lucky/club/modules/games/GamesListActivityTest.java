/*
 * Robolectric tests of the launcher list screen. launch() starts whatever activity the manifest
 * marks as launcher, cardAt() forces a layout so the holder at a position exists, and marks()
 * rasterizes the indicator to read one colour per dot. The tests check card order, pictures,
 * snapping and the indicator, the intents that taps and openGame send, and the delayed popup.
 */
package com.gallavo.lucky.club.modules.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dialogs.popups.PopupDialog;
import com.gallavo.lucky.club.R;
import com.gallavo.lucky.club.AppIds.ViewIds;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesListActivityTest {
  /**
   * Expected title and picture for each adapter position, in order.
   */
  private static final String[] TITLES = {"Bananas go Bahamas", "Book of Ra", "Creazy Monkey",
      "Fruit Cocktail", "Gnome", "Keks", "Lucky Haunter", "Resident", "Rock Climber", "The Money Game"};
  private static final int[] IMAGES = {R.drawable.img_bananas_go_bahamas, R.drawable.img_book_of_ra,
      R.drawable.img_creazy_monkey, R.drawable.img_fruit, R.drawable.img_gnome, R.drawable.img_keks,
      R.drawable.img_lucky_haunter, R.drawable.img_resident, R.drawable.img_rock_climber,
      R.drawable.img_the_money_game};

  /** Starts the activity that the manifest names as the launcher, as Android does. */
  private static GamesListActivity launch() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Resolves the MAIN/LAUNCHER activity from the manifest; the cast below fails if that is not
    // GamesListActivity.
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return (GamesListActivity) Robolectric.buildActivity(launcher, intent).setup().get();
  }

  private static View cardAt(RecyclerView list, int position) {
    // scrollToPosition only requests a layout; measuring and laying out at a fixed 480 by 640
    // makes the holder for that position exist before it is looked up.
    list.scrollToPosition(position);
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 640);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /** The colours of the marks that the indicator draws, left to right along its middle row. */
  private static List<Integer> marks(View indicator) {
    Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
    indicator.draw(new Canvas(bitmap));
    List<Integer> colours = new ArrayList<>();
    int previous = 0;
    for (int x = 0; x < bitmap.getWidth(); x++) {
      int pixel = bitmap.getPixel(x, bitmap.getHeight() / 2);
      // A non-transparent pixel after a transparent one starts a new mark, and only that first
      // pixel's colour is kept; dots spanning x 10 to 20 and 30 to 40 give two entries.
      if (pixel != 0 && previous == 0) {
        colours.add(pixel);
      }
      previous = pixel;
    }
    return colours;
  }

  private static void assertCurrentMark(View indicator, int current) {
    List<Integer> colours = marks(indicator);
    assertEquals(TITLES.length, colours.size());
    for (int i = 0; i < colours.size(); i++) {
      // The reference is mark 0, or mark 1 when mark 0 is current; a mark must differ from it
      // exactly when it is current, so for current 3 only mark 3 differs.
      assertEquals(i == current, !colours.get(i).equals(colours.get(current == 0 ? 1 : 0)));
    }
  }

  @Test
  public void launcherShowsTheTenCardsInOrderWithSnapAndIndicator() throws Exception {
    GamesListActivity activity = launch();
    RecyclerView list = activity.findViewById(ViewIds.recycler_view);
    LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
    assertEquals(LinearLayoutManager.HORIZONTAL, layout.getOrientation());
    assertFalse(layout.getReverseLayout());
    // LinearSnapHelper installs itself as the fling listener when attached, so this shows a snap
    // helper is attached.
    assertTrue(list.getOnFlingListener() instanceof LinearSnapHelper);
    assertEquals(TITLES.length, list.getAdapter().getItemCount());
    for (int i = 0; i < TITLES.length; i++) {
      View card = cardAt(list, i);
      assertEquals(TITLES[i], ((TextView) card.findViewById(R.id.game_title)).getText().toString());
      Drawable image = ((ImageView) card.findViewById(R.id.game_image)).getDrawable();
      assertEquals(IMAGES[i], shadowOf(image).getCreatedFromResId());
      // Scrolling to card i must move the indicator's current dot to i.
      assertCurrentMark(activity.findViewById(ViewIds.recycler_view_indicator), i);
    }
  }

  @Test
  public void tappingACardOrOpenGameStartsGameActivityWithThatUrl() throws Exception {
    GamesListActivity activity = launch();
    RecyclerView list = activity.findViewById(ViewIds.recycler_view);
    cardAt(list, 0).performClick();
    // getNextStartedActivity hands out started intents in order and removes them, so each call
    // pairs with the action before it.
    Intent first = shadowOf(activity).getNextStartedActivity();
    cardAt(list, 9).performClick();
    Intent last = shadowOf(activity).getNextStartedActivity();
    GamesListActivity.openGame(activity, "https://games.example/keks");
    Intent opened = shadowOf(activity).getNextStartedActivity();

    String key = GameActivity.companion.getExtraUrlKey();
    assertEquals(GameActivity.class.getName(), first.getComponent().getClassName());
    assertEquals("https://games.example/bananas-go-bahamas", first.getStringExtra(key));
    assertEquals("https://games.example/the-money-game", last.getStringExtra(key));
    assertEquals(GameActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("https://games.example/keks", opened.getStringExtra(key));

    // Feeding the first intent to GameActivity checks the whole path: the URL extra becomes the
    // page the WebView loads.
    GameActivity game = Robolectric.buildActivity(GameActivity.class, first).setup().get();
    assertEquals("https://games.example/bananas-go-bahamas",
        shadowOf((WebView) game.findViewById(ViewIds.web_view)).getLastLoadedUrl());
  }

  @Test
  public void popupShowsOneAndAHalfSecondsAfterCreateUnlessTheListIsClosedFirst() {
    // Robolectric's paused main looper runs delayed tasks when idleFor moves its clock forward.
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // Destroyed straight after create, the screen must never show the popup, even after the full
    // delay.
    Robolectric.buildActivity(GamesListActivity.class).create().destroy();
    looper.idleFor(Duration.ofMillis(1500));
    assertNull(ShadowDialog.getLatestDialog());

    Robolectric.buildActivity(GamesListActivity.class).create();
    // One millisecond short of the delay shows nothing and the next shows the popup, which pins
    // the delay to 1500 ms after create.
    looper.idleFor(Duration.ofMillis(1499));
    assertNull(ShadowDialog.getLatestDialog());
    looper.idleFor(Duration.ofMillis(1));
    Dialog popup = ShadowDialog.getLatestDialog();
    assertTrue(popup instanceof PopupDialog);
    assertTrue(popup.isShowing());
  }
}
