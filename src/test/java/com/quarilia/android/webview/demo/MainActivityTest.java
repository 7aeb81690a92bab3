/*
 * Robolectric tests for MainActivity. Each test drives the WebViewClient and WebChromeClient that
 * the activity registered on its WebView, then checks loaded URLs, shown dialogs, started intents
 * and the values passed back to file chooser callbacks. The shared helper takes the next activity
 * started for a result, so each call checks one new chooser launch.
 */
package com.quarilia.android.webview.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fixed content URI used as the picked file, so callbacks can be compared against it.
     */
    private static final Uri PICKED = Uri.parse("content://media/images/1");

    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private ShadowActivity shadowActivity;
    /**
     * Written by the lambda callbacks; tests preset or inspect it to see what the chooser
     * delivered.
     */
    private Object[] received;

    @Before
    public void setUp() {
        // setup() runs the full start-up, so the initial load and the client registration are done
        // before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        shadowWebView = shadowOf(webView);
        shadowActivity = shadowOf(activity);
    }

    @Test
    public void startsAndLoadsWebUrl() {
        assertEquals(activity.getString(R.string.web_url), shadowWebView.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_welcome).getVisibility());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void pageLoadShowsOneProgressDialogAndClosesIt() {
        WebViewClient client = shadowWebView.getWebViewClient();
        client.onPageStarted(webView, "https://a/", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A second page start while the first dialog still shows must not open another, so the
        // shown count stays at 1.
        client.onPageStarted(webView, "https://b/", null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Finishing the page closes that same dialog and hides the welcome image.
        client.onPageFinished(webView, "https://b/");
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_welcome).getVisibility());
    }

    @Test
    public void linksOpenOutsideOrInTheSameView() {
        WebViewClient client = shadowWebView.getWebViewClient();
        // The newtab prefix is stripped and the rest is opened through an ACTION_VIEW intent; the
        // call reports the URL as handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, "newtab:https://x.test/a"));
        Intent view = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://x.test/a"), view.getData());
        // Other URLs load in the same WebView and start no activity, as checked just after.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://y.test/b"));
        assertEquals("https://y.test/b", shadowWebView.getLastLoadedUrl());
        assertNull(shadowActivity.getNextStartedActivity());
        // From here Robolectric throws when no activity resolves an intent; the next assertion
        // shows the call still returns true without letting that exception out.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "newtab:nohandler:x"));
    }

    @Test
    public void fileChooserAnswersTheCurrentCallback() {
        WebChromeClient chrome = shadowWebView.getWebChromeClient();
        assertTrue(chrome.onShowFileChooser(webView, value -> received = value, null));
        Intent chooser = assertChooserStarted();
        // A result under request code 1 delivers nothing, so only the chooser's own request code
        // answers the callback.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertNull(received);
        // receiveResult replays the result with the chooser's request code, which yields a
        // one-element array.
        shadowActivity.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertArrayEquals(new Uri[]{PICKED}, received);

        // A non-null preset makes the later null check prove that a cancel calls back with null.
        received = new Uri[0];
        chrome.onShowFileChooser(webView, value -> received = value, null);
        shadowActivity.receiveResult(assertChooserStarted(), Activity.RESULT_CANCELED, null);
        assertNull(received);
    }

    @Test
    public void fileChooserAnswersTheOlderCallback() throws Exception {
        WebChromeClient chrome = shadowWebView.getWebChromeClient();
        Uri[] picked = new Uri[1];
        ValueCallback<Uri> callback = value -> picked[0] = value;
        // Reflection is used because this single-argument openFileChooser is not part of
        // WebChromeClient; getMethod only finds it if it is public.
        chrome.getClass().getMethod("openFileChooser", ValueCallback.class).invoke(chrome, callback);
        shadowActivity.receiveResult(assertChooserStarted(), Activity.RESULT_OK, new Intent().setData(PICKED));
        // The older callback gets the single Uri, not an array.
        assertEquals(PICKED, picked[0]);
    }

    @Test
    public void pageCallsTheRegisteredActivity() {
        // The object the page reaches under the name android is the activity itself.
        MainActivity page = (MainActivity) shadowWebView.getJavascriptInterface("android");
        assertSame(activity, page);
        // After the page calls setSelectImgMax with 0 and 1, the chooser must still open with the
        // same image intent.
        page.setSelectImgMax(0, 1);
        assertTrue(shadowWebView.getWebChromeClient().onShowFileChooser(webView, value -> { }, null));
        assertChooserStarted();
        // The WebView database path must sit directly in the app cache directory.
        File db = new File(webView.getSettings().getDatabasePath());
        assertEquals(activity.getCacheDir(), db.getParentFile());
    }

    private Intent assertChooserStarted() {
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(MainActivity.FILECHOOSER_RESULTCODE, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        return started.intent;
    }
}
