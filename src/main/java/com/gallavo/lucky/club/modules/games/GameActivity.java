/*
 * Shows one web page in a WebView, taking its URL as a string intent extra under the key the
 * companion exposes, and wraps each load with a progress bar, an error message and a reload
 * button. onCreate configures the WebView settings and client, then cookies, then loads the URL
 * only on a fresh start, since a recreated activity gets its page back through saveState and
 * restoreState. The inner client shares the loading and errorOccurred flags with the activity.
 * Page start sets loading, an error sets errorOccurred, and page finish reveals the page only when
 * a load ran without error, then clears both. Navigating to the bare games home address closes the
 * activity.
 */
package com.gallavo.lucky.club.modules.games;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.gallavo.lucky.club.AppIds.ViewIds;
import com.gallavo.lucky.club.R;

import java.util.HashMap;

public final class GameActivity extends AppCompatActivity {

  /**
   * Set when the WebView reports an error. onPageFinished reads it to keep the page hidden, then
   * resets it to false for the next load.
   */
  private boolean errorOccurred;
  /**
   * True from onPageStarted until onPageFinished. The page is made visible only when this is set
   * at finish time.
   */
  private boolean loading;


  /**
   * Single instance through which other screens read the extra key, as GamesListActivity does when
   * it builds the launch intent.
   */
  public static final Companion companion = new Companion();
  /**
   * Name of the intent extra that carries the URL to open. onCreate reads it with getStringExtra.
   */
  private static final String extraUrlKey = "EXTRA_URL";

  /**
   * Built lazily by findCachedViewById, mapping each view id to the view found for it.
   */
  private HashMap viewCache;

  public static final class Companion {
    private Companion() {}

    public final String getExtraUrlKey() {
      return GameActivity.getExtraUrlKey();
    }
  }

  /**
   * These static accessors for the two flags are how the inner GameWebViewClient reads and writes
   * them on the enclosing instance.
   */
  public static final void setLoading(GameActivity instance, boolean value) {
    instance.loading = value;
  }

  public static final boolean isLoading(GameActivity instance) {
    return instance.loading;
  }

  public static final void setErrorOccurred(GameActivity instance, boolean value) {
    instance.errorOccurred = value;
  }

  public static final boolean isErrorOccurred(GameActivity instance) {
    return instance.errorOccurred;
  }

  public static final String getExtraUrlKey() {
    return extraUrlKey;
  }

  /**
   * Applies the settings first, then installs the page-event client and a default WebChromeClient.
   * It ends by dropping the cache and the history, so the first page loaded in onCreate starts
   * with an empty back stack.
   */
  private final void setupWebView() {
    this.configureWebSettings();
    WebView webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    webView.setWebViewClient(this.createWebViewClient());
    webView.setWebChromeClient(new WebChromeClient() {
    });
    ((WebView)this.findCachedViewById(ViewIds.web_view)).clearCache(true);
    ((WebView)this.findCachedViewById(ViewIds.web_view)).clearHistory();
  }

  /**
   * Sets each WebSettings flag in turn. Each step looks the view up again through the cache, which
   * returns the same instance, so order matters only where a flag is set twice. App cache is
   * switched off and later on, and the later call is the one left in effect.
   */
  private final void configureWebSettings() {
    WebView webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    WebSettings settings = webView.getSettings();
    settings.setAllowContentAccess(true);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    settings.setAllowFileAccess(true);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    settings.setAllowFileAccessFromFileURLs(true);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    settings.setAllowUniversalAccessFromFileURLs(false);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    webView.getSettings().setAppCacheEnabled(false);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    settings.setBlockNetworkImage(false);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    settings.setBlockNetworkLoads(false);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    // LOAD_DEFAULT uses the cache by normal HTTP rules.
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    settings.setDatabaseEnabled(false);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    webView.getSettings().setGeolocationEnabled(true);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    // Pages may open windows from script, but with multiple windows unsupported such a request
    // loads into this same WebView.
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    settings.setLoadsImagesAutomatically(true);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    webView.getSettings().setNeedInitialFocus(false);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    settings.setSaveFormData(true);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    webView.getSettings().setSupportMultipleWindows(false);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    webView.getSettings().setSupportZoom(true);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    settings.setDomStorageEnabled(true);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    webView.getSettings().setAppCacheEnabled(true);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    // The game pages rely on script, so JavaScript must stay on for them to run.
    settings.setJavaScriptEnabled(true);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    settings.setDisplayZoomControls(false);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    // Wide viewport with overview mode lays the page out at its own width and zooms out to fit the
    // screen. Pinch zoom works because built-in controls are on, while their on-screen buttons are
    // hidden.
    settings.setLoadWithOverviewMode(true);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    settings.setUseWideViewPort(true);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    settings.setBuiltInZoomControls(true);
    webView = (WebView)this.findCachedViewById(ViewIds.web_view);
    settings = webView.getSettings();
    // Lets game audio and video start without a tap.
    settings.setMediaPlaybackRequiresUserGesture(false);
  }

  /**
   * From Lollipop, third-party cookies are accepted for this WebView; older versions only get the
   * global accept flag. On Lollipop and later, all stored cookies are then removed and the store
   * is flushed, before onCreate loads the first page.
   */
  private final void setupCookies() {
    CookieManager cookieManager = CookieManager.getInstance();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      cookieManager.setAcceptThirdPartyCookies((WebView)this.findCachedViewById(ViewIds.web_view), true);
    } else {
      cookieManager.setAcceptCookie(true);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      CookieManager.getInstance().removeAllCookies(null);
      CookieManager.getInstance().flush();
    }

  }

  private final GameActivity.GameWebViewClient createWebViewClient() {
    return new GameActivity.GameWebViewClient();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_web);
    this.setupWebView();
    this.setupCookies();
    ((Button)this.findCachedViewById(ViewIds.reload_button)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        ((WebView)GameActivity.this.findCachedViewById(ViewIds.web_view)).reload();
      }
    });
    // Loads only on a fresh start, because after recreation onRestoreInstanceState refills the
    // WebView from the bundle. With no intent, the URL argument is null.
    if (savedInstanceState == null) {
      WebView webView = (WebView)this.findCachedViewById(ViewIds.web_view);
      Intent intent = this.getIntent();
      webView.loadUrl(intent != null ? intent.getStringExtra(extraUrlKey) : null);
    }

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // WebView history and page state go into the same bundle that onCreate checks for null.
    super.onSaveInstanceState(outState);
    ((WebView)this.findCachedViewById(ViewIds.web_view)).saveState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    ((WebView)this.findCachedViewById(ViewIds.web_view)).restoreState(savedInstanceState);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onBackPressed() {
    // Back first steps through the WebView history. The activity closes only when there is no
    // earlier page.
    if (((WebView)this.findCachedViewById(ViewIds.web_view)).canGoBack()) {
      ((WebView)this.findCachedViewById(ViewIds.web_view)).goBack();
    } else {
      super.onBackPressed();
    }

  }

  /**
   * Looks a view up once with findViewById and returns the stored result after that, using the
   * boxed int id as the key. A null result is stored too, but because the check is for null, the
   * lookup is retried on the next call.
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
   * Drives the loading UI from page events and routes every navigation through handleUrl.
   */
  final class GameWebViewClient extends WebViewClient {

    // Closes the activity when navigating back to the games home page, otherwise leaves the
    // navigation to this WebView.
    private boolean handleUrl(String url) {
      // Matching is exact. Any path, query or fragment after the host fails to match, and that URL
      // goes on as the page asked.
      if (Intrinsics.areEqual(url, "https://games.example/")
              || Intrinsics.areEqual(url, "http://games.example/")
              || Intrinsics.areEqual(url, "https://games.example")
              || Intrinsics.areEqual(url, "http://games.example")) {
        GameActivity.this.finish();
        return true;
      }
      // False lets the WebView navigate by itself, so frames, form posts, redirects and other
      // schemes keep their own handling.
      return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      ProgressBar progressBar = (ProgressBar)GameActivity.this.findCachedViewById(ViewIds.progressBar);

      progressBar.setVisibility(View.INVISIBLE);
      // The spinner always hides, but the page, reload button and message change only when a load
      // started and no error came in. Example: start sets loading true, an error sets
      // errorOccurred true, and the finish leaves the page hidden. A reload that then finishes
      // cleanly shows it.
      if (GameActivity.isLoading(GameActivity.this) && !GameActivity.isErrorOccurred(GameActivity.this)) {
        view = (WebView)GameActivity.this.findCachedViewById(ViewIds.web_view);

        view.setVisibility(View.VISIBLE);
        Button reloadButton = (Button)GameActivity.this.findCachedViewById(ViewIds.reload_button);

        reloadButton.setVisibility(View.INVISIBLE);
        TextView errorMessageView = (TextView)GameActivity.this.findCachedViewById(ViewIds.error_message_view);

        errorMessageView.setVisibility(View.INVISIBLE);
      }

      // Both flags reset on each finish, so the next load is judged on its own.
      GameActivity.setErrorOccurred(GameActivity.this, false);
      GameActivity.setLoading(GameActivity.this, false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      Button reloadButton = (Button)GameActivity.this.findCachedViewById(ViewIds.reload_button);
      reloadButton.setVisibility(View.INVISIBLE);
      TextView errorMessageView = (TextView)GameActivity.this.findCachedViewById(ViewIds.error_message_view);

      errorMessageView.setVisibility(View.INVISIBLE);
      view = (WebView)GameActivity.this.findCachedViewById(ViewIds.web_view);

      // The spinner shows only while the page is hidden, as on the first load or after an error. A
      // navigation from a visible page keeps the old content on screen with no spinner.
      if (view.getVisibility() != View.VISIBLE) {
        ProgressBar progressBar = (ProgressBar)GameActivity.this.findCachedViewById(ViewIds.progressBar);

        progressBar.setVisibility(View.VISIBLE);
      }

      GameActivity.setLoading(GameActivity.this, true);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);

      ProgressBar progressBar = (ProgressBar)GameActivity.this.findCachedViewById(ViewIds.progressBar);
      // The page is hidden, and the reload button and
      // message are shown until a later load finishes cleanly.
      progressBar.setVisibility(View.INVISIBLE);
      WebView webView = (WebView)GameActivity.this.findCachedViewById(ViewIds.web_view);

      webView.setVisibility(View.INVISIBLE);
      Button reloadButton = (Button)GameActivity.this.findCachedViewById(ViewIds.reload_button);

      reloadButton.setVisibility(View.VISIBLE);
      TextView errorMessageView = (TextView)GameActivity.this.findCachedViewById(ViewIds.error_message_view);

      errorMessageView.setVisibility(View.VISIBLE);
      // Read by the next onPageFinished, which keeps the page hidden because of it.
      GameActivity.setErrorOccurred(GameActivity.this, true);
    }

    /**
     * Callback used from API level 24. A null request or URL becomes an empty string, which
     * matches none of the home addresses, so the WebView keeps its own handling.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      Uri uri;
      if (request != null) {
        uri = request.getUrl();
      } else {
          uri = null;
      }

      String url;
      if (uri != null) {
        url = uri.toString();
      } else {
          url = null;
      }

      if (url == null) {
        url = "";
      }

      return this.handleUrl(url);
    }

    /**
     * Older-API form of the same check, passing the URL to handleUrl as given.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return this.handleUrl(url);
    }
  }
}
