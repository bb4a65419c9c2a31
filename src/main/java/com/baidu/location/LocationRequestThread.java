/*
 * Sends a location request as a form-encoded HTTP POST on a background thread and reports the
 * result to the request object. run() refreshes the request URL, builds the form, clears any old
 * reply and then tries the POST up to request.attempts times. Each attempt uses a new client with
 * 12-second timeouts, and in network modes 1 and 4 some attempts go through the configured proxy.
 * The first HTTP 200 response is stored and passed to handleReply(true). If every attempt fails,
 * handleReply(false) is called and the shared static failure counter goes up. The running flag is
 * cleared when the thread ends.
 */
package com.baidu.location;

import android.util.Log;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * Background POST of request.form to the URL from LocationEndpoint.url(), retried up to
 * request.attempts times, reporting the outcome through request.handleReply.
 */
class LocationRequestThread extends Thread {
    /**
     * This request object is shared with the code that started the thread, and the thread writes
     * its url, reply and running fields.
     */
    final LocationRequest request;

    LocationRequestThread(LocationRequest request) {
        super();
        this.request = request;
    }

    @Override
    public void run() {
        // The URL is read again on every run, so a change to the endpoint applies to the next
        // request.
        this.request.url = LocationEndpoint.url();
        this.request.buildForm();
        int i = this.request.attempts;
        // Clearing the old reply first means a failed round never leaves a stale reply from an
        // earlier run.
        this.request.clearReply();
        HttpPost httppost = null;
        // i counts remaining attempts; with attempts = 3 it runs i = 3, 2, 1 and stops early on the
        // first HTTP 200.
        for (; i > 0; i--) {
            try {
                httppost = new HttpPost(this.request.url);
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(this.request.form, "utf-8");
                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                httppost.setHeader("Accept-Charset", "UTF-8;");
                httppost.setEntity(entity);
                // A new client is created for each attempt, so a proxy set on one attempt does not
                // carry over to the next.
                HttpClient defaulthttpclient = new DefaultHttpClient();
                defaulthttpclient.getParams().setParameter("http.connection.timeout", 12000);
                defaulthttpclient.getParams().setParameter("http.socket.timeout", 12000);
                // Turning off Expect: 100-continue sends the body at once instead of waiting for
                // an interim server reply.
                HttpProtocolParams.setUseExpectContinue(defaulthttpclient.getParams(), false);
                // in proxy modes every other attempt goes through the proxy
                if ((LocationRequest.networkMode == 1 || LocationRequest.networkMode == 4) && (this.request.attempts - i) % 2 == 0) {
                    // attempts - i is 0 on the first try, so with attempts = 3 the tries with i =
                    // 3 and i = 1 use the proxy and i = 2 goes direct.
                    HttpHost httphost = new HttpHost(LocationRequest.proxyHost, LocationRequest.proxyPort, "http");
                    defaulthttpclient.getParams().setParameter("http.route.default-proxy", httphost);
                }
                HttpResponse httpresponse = defaulthttpclient.execute(httppost);
                // Only status 200 counts as success. Any other status aborts this attempt and
                // moves on to the next one.
                if (httpresponse.getStatusLine().getStatusCode() == 200) {
                    this.request.reply = httpresponse.getEntity();
                    this.request.handleReply(true);
                    break;
                }
                // Aborting releases the connection before the next attempt opens a new client.
                httppost.abort();
            } catch (Exception exception) {
                httppost.abort();
                Log.d("baidu_location_service", "NetworkCommunicationException!");
            }
        }
        // i reaches 0 only when the loop ran out without a break, which means no attempt got a
        // 200.
        if (i <= 0) {
            // failedRounds counts consecutive failed rounds and is reset after any success.
            LocationRequest.failedRounds++;
            this.request.reply = null;
            this.request.handleReply(false);
        } else {
            LocationRequest.failedRounds = 0;
        }
        // The flag is cleared on both paths, so the caller can start a new thread once this one
        // finishes.
        this.request.running = false;
    }

}
