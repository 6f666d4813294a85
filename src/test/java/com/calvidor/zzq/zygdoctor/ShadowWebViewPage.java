/*
 * Replaces WebView.loadUrl so the app's web pages run in tests. For an http or https URL it
 * downloads the page and passes the first title to the chrome client. It then runs each bridge
 * call found in the page by reflection on the registered object and reports the page as finished.
 * Last, it follows the first location.href assignment. Other URLs only reach the base shadow. The
 * order matters: bridge calls run before onPageFinished, and a redirect is loaded only after the
 * current page finished.
 */
package com.calvidor.zzq.zygdoctor;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the browser for the app's WebViews: loadUrl fetches the page over HTTP, makes each call
 * its script makes on a bridge the app registered (name.Method('arg', ...)), follows a
 * location.href='...' through the WebViewClient, and tells the client that the page finished.
 */
@Implements(WebView.class)
public class ShadowWebViewPage extends ShadowWebView {
    /**
     * Matches name.Method(...) whose arguments are only single-quoted strings. For example,
     * "app.show('a', 'b')" gives "app", "show" and "'a', 'b'". A call with a number or a quote
     * inside an argument is not matched.
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\(((?:\\s*'[^']*'\\s*,?)*)\\)");
    private static final Pattern ARG = Pattern.compile("'([^']*)'");
    private static final Pattern LOCATION = Pattern.compile("location\\.href\\s*=\\s*'([^']*)'");
    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>");
    @RealObject
    private WebView realWebView;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url == null || !url.startsWith("http")) {
            return;
        }
        String page;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A status of 400 or more reads the error stream so error pages are still parsed. A
            // null stream leaves the page empty through the loop's null check.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            page = out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            // Any failure is reported with code -2 and ends the load, with no title, calls or
            // onPageFinished.
            if (getWebViewClient() != null) getWebViewClient().onReceivedError(realWebView, -2, e.toString(), url);
            return;
        }
        Matcher title = TITLE.matcher(page);
        if (title.find() && getWebChromeClient() != null) {
            getWebChromeClient().onReceivedTitle(realWebView, title.group(1));
        }
        Matcher call = CALL.matcher(page);
        while (call.find()) {
            // Names with no object registered through addJavascriptInterface are skipped.
            Object bridge = getJavascriptInterface(call.group(1));
            if (bridge != null) {
                invoke(bridge, call.group(2), call.group(3));
            }
        }
        if (getWebViewClient() != null) {
            getWebViewClient().onPageFinished(realWebView, url);
        }
        Matcher location = LOCATION.matcher(page);
        if (location.find()) {
            String next = location.group(1);
            // Unless the client takes the URL, realWebView.loadUrl comes back into this method, so
            // redirect chains are followed one page at a time.
            if (getWebViewClient() == null || !getWebViewClient().shouldOverrideUrlLoading(realWebView, next)) {
                realWebView.loadUrl(next);
            }
        }
    }

    /**
     * Runs the first public method with this name and as many parameters as quoted arguments,
     * passing every argument as a String. With no match, nothing runs. An exception thrown by the
     * method comes back wrapped in a RuntimeException.
     */
    private static void invoke(Object bridge, String name, String argText) {
        List<String> args = new ArrayList<String>();
        Matcher arg = ARG.matcher(argText);
        while (arg.find()) {
            args.add(arg.group(1));
        }
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.size()) {
                try {
                    method.invoke(bridge, args.toArray());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }
}
