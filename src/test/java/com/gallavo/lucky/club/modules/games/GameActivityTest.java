/*
 * Robolectric tests of GameActivity, the screen that shows a game in a WebView. Each test builds
 * the activity through start() with START as its URL extra. It then calls the WebViewClient that
 * the activity installed, or taps and presses back, and checks what the shadow WebView recorded,
 * which views show and whether the activity is finishing.
 */
package com.gallavo.lucky.club.modules.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallavo.lucky.club.AppIds.ViewIds;

import java.util.Map;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
  private static final String START = "https://games.example/keks";

  /** Robolectric's cookie manager forgets third-party acceptance; this one keeps it per view. */
  private static final class ThirdPartyCookieManager extends RoboCookieManager {
    /**
     * Weak keys keep views of finished activities from being held across tests; a view never
     * passed to the setter maps to null, which acceptThirdPartyCookies reads as false.
     */
    final Map<WebView, Boolean> thirdParty = new WeakHashMap<>();

    @Override
    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
      thirdParty.put(webView, accept);
    }

    @Override
    public boolean acceptThirdPartyCookies(WebView webView) {
      return Boolean.TRUE.equals(thirdParty.get(webView));
    }
  }

  private static ActivityController<GameActivity> start() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
        .putExtra(GameActivity.companion.getExtraUrlKey(), START);
    // setup() runs create, start, postCreate, resume and visible, so the WebView is configured and
    // has loaded START before any test reads it.
    return Robolectric.buildActivity(GameActivity.class, intent).setup();
  }

  private static WebView webView(GameActivity activity) {
    return activity.findViewById(ViewIds.web_view);
  }

  /** The history that the WebView keeps as it shows the start page and then a second page. */
  private static void visitSecondPage(GameActivity activity) {
    // The second page ends up current with START behind it, so canGoBack is true and one back
    // press stays inside the WebView.
    shadowOf(webView(activity)).pushEntryToHistory(START);
    shadowOf(webView(activity)).pushEntryToHistory("https://games.example/gnome");
  }

  private static WebViewClient client(GameActivity activity) {
    return shadowOf(webView(activity)).getWebViewClient();
  }

  private static WebResourceRequest request(final String url) {
    // A top-level GET with a user gesture, so the request overload of shouldOverrideUrlLoading can
    // be called with any URL; it supplies no headers.
    return new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return true; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return true; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return null; }
    };
  }

  /** Visibility of the page, the spinner, the reload button and the error message, in that order. */
  private static String states(GameActivity activity) {
    String states = "";
    for (int id : new int[] {ViewIds.web_view, ViewIds.progressBar, ViewIds.reload_button,
        ViewIds.error_message_view}) {
      // Example: only the spinner showing gives "-V--"; a load error, with reload button and
      // message shown, gives "--VV".
      states += activity.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-";
    }
    return states;
  }

  @Test
  public void setUpConfiguresWebViewCookiesAndLoadsStartUrl() {
    ThirdPartyCookieManager cookies = new ThirdPartyCookieManager();
    // Puts this manager in the static field the shadow returns from CookieManager.getInstance(),
    // so the activity configures this instance.
    ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", cookies);
    // A cookie that exists before launch; the null from getCookie below shows the activity removed
    // stored cookies.
    CookieManager.getInstance().setCookie(START, "old=1");
    GameActivity activity = start().get();
    WebView webView = webView(activity);
    WebSettings settings = webView.getSettings();

    assertTrue(settings.getJavaScriptEnabled());
    assertTrue(settings.getDomStorageEnabled());
    assertTrue(((RoboWebSettings) settings).getAppCacheEnabled());
    assertTrue(settings.supportZoom());
    assertTrue(settings.getBuiltInZoomControls());
    assertFalse(settings.getDisplayZoomControls());
    assertTrue(settings.getUseWideViewPort());
    assertFalse(settings.getMediaPlaybackRequiresUserGesture());
    assertFalse(settings.getDatabaseEnabled());
    assertFalse(settings.supportMultipleWindows());
    assertTrue(cookies.acceptThirdPartyCookies(webView));
    assertNull(cookies.getCookie(START));
    assertTrue(shadowOf(webView).wasClearCacheCalled());
    assertTrue(shadowOf(webView).wasClearHistoryCalled());
    assertEquals(START, shadowOf(webView).getLastLoadedUrl());
  }

  @Test
  public void pageLoadStatesShowSpinnerPageOrError() {
    GameActivity activity = start().get();
    WebView webView = webView(activity);
    WebViewClient client = client(activity);
    // A finish with no start before it changes nothing: all four views stay hidden.
    client.onPageFinished(webView, START);
    assertEquals("----", states(activity));
    client.onPageStarted(webView, START, null);
    assertEquals("-V--", states(activity));
    client.onPageFinished(webView, START);
    assertEquals("V---", states(activity));
    // Once a page has been shown, a later start keeps the page up and shows no spinner.
    client.onPageStarted(webView, START, null);
    assertEquals("V---", states(activity));
    client.onReceivedError(webView, -2, "offline", START);
    assertEquals("--VV", states(activity));
    // The error stays through the finish that follows it; only the next start hides it and brings
    // the spinner back.
    client.onPageFinished(webView, START);
    assertEquals("--VV", states(activity));
    client.onPageStarted(webView, START, null);
    assertEquals("-V--", states(activity));
    client.onPageFinished(webView, START);
    assertEquals("V---", states(activity));
  }

  @Test
  public void reloadButtonReloadsTheWebView() {
    GameActivity activity = start().get();
    activity.findViewById(ViewIds.reload_button).performClick();
    assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
  }

  @Test
  public void homeUrlClosesTheScreenInBothOverloads() {
    // Both schemes, with and without the trailing slash, count as home; the message argument names
    // the URL that failed.
    for (String home : new String[] {"https://games.example/", "http://games.example/",
        "https://games.example", "http://games.example"}) {
      GameActivity byString = start().get();
      assertTrue(client(byString).shouldOverrideUrlLoading(webView(byString), home));
      assertTrue(home, byString.isFinishing());
      GameActivity byRequest = start().get();
      assertTrue(client(byRequest).shouldOverrideUrlLoading(webView(byRequest), request(home)));
      assertTrue(home, byRequest.isFinishing());
    }
  }

  @Test
  public void otherUrlsAreLeftToTheSameWebViewWithoutReloading() {
    GameActivity activity = start().get();
    WebView webView = webView(activity);
    WebViewClient client = client(activity);
    assertFalse(client.shouldOverrideUrlLoading(webView, "https://games.example/gnome"));
    assertFalse(client.shouldOverrideUrlLoading(webView, request("https://games.example/?page=2")));
    assertFalse(client.shouldOverrideUrlLoading(webView, (WebResourceRequest) null));
    // START is still the last loaded URL: returning false lets the WebView follow the link itself,
    // with no loadUrl from the activity.
    assertEquals(START, shadowOf(webView).getLastLoadedUrl());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void backWalksWebViewHistoryThenClosesTheScreen() {
    GameActivity activity = start().get();
    // Not the task root, so the last back press is expected to finish; a task root may instead be
    // moved to the back.
    shadowOf(activity).setIsTaskRoot(false);
    visitSecondPage(activity);
    activity.onBackPressed();
    // The first back press steps back in the WebView's history; the second, with nothing left
    // behind, finishes the screen.
    assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void recreationRestoresWebViewStateWithoutReloadingStartUrl() {
    ActivityController<GameActivity> controller = start();
    visitSecondPage(controller.get());
    Bundle saved = new Bundle();
    controller.pause().saveInstanceState(saved).stop().destroy();

    ActivityController<GameActivity> recreated =
        Robolectric.buildActivity(GameActivity.class, controller.getIntent()).create(saved);
    // Created from saved state, the activity loads nothing, so the start URL is not loaded again.
    assertNull(shadowOf(webView(recreated.get())).getLastLoadedUrl());
    GameActivity second = recreated.start().restoreInstanceState(saved).get();
    // restoreInstanceState brings back the second page as current, with the start page behind it.
    assertEquals("https://games.example/gnome", webView(second).getUrl());
    assertTrue(webView(second).canGoBack());
  }
}
