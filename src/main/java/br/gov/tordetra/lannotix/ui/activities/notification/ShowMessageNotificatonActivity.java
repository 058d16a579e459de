/*
 * Shows the title and HTML body of a notification, but only after a hook check reports nothing
 * found. Each onStart replaces any running HookDetector with a new one whose listener calls
 * onHookCheckResult, and onStop stops it and drops it. A clean result runs bindViews,
 * readIntentExtras and showMessage in that order, because showMessage needs both the bound views
 * and the flag and fields that readIntentExtras sets. A detected hook, or an intent without the
 * expected extra value, shows an error whose retry action finishes the activity. Links tapped in
 * the WebView go to other activities instead of loading inline.
 */
package br.gov.tordetra.lannotix.ui.activities.notification;

import app.detect.HookDetector;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import app.notification.NotificationHandler;

import util.StringLookup;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.ui.activities.BaseLannoTixActivity;

public class ShowMessageNotificatonActivity extends BaseLannoTixActivity {

    private WebView contentWebView;
    private TextView messageText;

    private String notificationId;
    private String title;
    private String subject;
    private String body;
    private String footer;
    private Intent notificationIntent;

    private NotificationHandler notificationHelper;

    private Button confirmButton;

    /**
     * Stays false until readIntentExtras copies a matching notification, and showMessage branches
     * on it.
     */
    private boolean hasMessage = false;

    private HookDetector hookDetector;

    private void dismiss() {
        finish();
    }

    /**
     * The first looked-up string is a regular expression for String.replaceFirst. Only its first
     * match is replaced, by the second looked-up string followed by the suffix, and $ or \ in that
     * replacement are read specially. A null body stays null.
     */
    private String prepareBody(String body) {
        if (body != null) {
            String replacementSuffix = StringLookup.lookup("", "");
            return body.replaceFirst(StringLookup.lookup("", ""), StringLookup.lookup("", "") + replacementSuffix);
        }
        return null;
    }

    private void onHookCheckResult(boolean detected, String message) {

        if (detected) {
            // Retry only closes the screen, and the views are never bound on this path.
            setRetryAction(this::finish);
            showError(StringLookup.lookup("", ""));

        } else {
            // Views must be bound before showMessage writes into messageText and contentWebView.
            bindViews();
            readIntentExtras();
            showMessage();
        }
    }

    private void readIntentExtras() {

        Intent i = getIntent();
        if (i != null) {
            notificationHelper = new NotificationHandler();
            // NotificationHandler rebuilds an intent from the raw extras, and a null result falls
            // through to hasMessage = false.
            notificationIntent = notificationHelper.createIntentFromBundle(this, i.getExtras());
            // Only an intent whose looked-up extra equals the expected value counts as a message;
            // any other intent leaves hasMessage false.
            if (notificationIntent != null && notificationIntent.getExtras().getString(StringLookup.lookup("", "")).equals(StringLookup.lookup("", ""))) {
                notificationHelper.saveBundleNotification(notificationIntent.getExtras());
                notificationId = notificationIntent.getExtras().getString(StringLookup.lookup("", ""));
                title = notificationIntent.getExtras().getString(StringLookup.lookup("", ""));
                subject = notificationIntent.getExtras().getString(StringLookup.lookup("", ""));
                // Body is read again from the extras on every clean check, so the rewrite in
                // showMessage always starts from the received text and never stacks across
                // restarts.
                body = notificationIntent.getExtras().getString(StringLookup.lookup("", ""));
                footer = notificationIntent.getExtras().getString(StringLookup.lookup("", ""));
                hasMessage = true;
                return;
            }
        }
        hasMessage = false;
    }

    private HookDetector.ResultListener createResultListener() {
        return (detected, message) -> onHookCheckResult(detected, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stopping the previous detector first keeps only one check running after each start.
        if (hookDetector != null) {
            hookDetector.stop();
        }
        hookDetector = new HookDetector(createResultListener());
        hookDetector.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stopped detector is dropped so the next onStart builds a fresh one.
        if (hookDetector != null) {
            hookDetector.stop();
            hookDetector = null;
        }
    }

    /**
     * Static bridge that the confirm button's anonymous listener calls to close this activity.
     */
    static void dismissFromButton(ShowMessageNotificatonActivity activity) {
        activity.dismiss();
    }

    private void bindViews() {
        messageText = (TextView)findViewById(R.id.message_text);
        contentWebView = (WebView) findViewById(R.id.content_webview);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowMessageNotificatonActivity.dismissFromButton(ShowMessageNotificatonActivity.this);
            }
        });
        configureWebView(contentWebView);
    }

    private void configureWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultFontSize(17);
        webView.setBackgroundColor(Color.WHITE);

        // Links are opened outside the WebView
        webView.setWebViewClient(new WebViewClient() {
            // Returning true from either overload stops the WebView from loading the URL itself,
            // and the URL goes into an intent whose action comes from StringLookup. One overload
            // receives a WebResourceRequest and the other a plain URL string.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                Intent i = new Intent(StringLookup.lookup("", ""), request.getUrl());
                startActivity(i);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                Intent i = new Intent(StringLookup.lookup("", ""), Uri.parse(url));
                startActivity(i);
                return true;
            }

        });
    }

    private void showMessage() {
        if (hasMessage) {
            messageText.setText(title);
            body = prepareBody(body);
            // Base URL and history URL are null, and the two looked-up arguments are the MIME type
            // and the encoding.
            contentWebView.loadDataWithBaseURL(null, body, StringLookup.lookup("", ""), StringLookup.lookup("", ""), null );
        } else {
            // No matching notification was read, so an error is shown whose retry just closes the
            // screen.
            setRetryAction(new Runnable() {
                @Override
                public void run() {
                    ShowMessageNotificatonActivity.this.finish();
                }
            });
            showError(StringLookup.lookup("", ""));
        }
    }
}
