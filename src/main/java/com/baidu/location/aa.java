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
 * Background POST of a.cT to the URL from G.for_(), retried up to a.c0 times, reporting the
 * outcome through a.do_.
 */
class aa extends Thread {
    final Y a;

    aa(Y y) {
        super();
        this.a = y;
    }

    @Override
    public void run() {
        this.a.cR = G.for_();
        this.a.T();
        int i = this.a.c0;
        Y.access$2500(this.a);
        HttpPost httppost = null;
        // i counts remaining attempts; with c0 = 3 it runs i = 3, 2, 1 and stops early on the
        // first HTTP 200.
        for (; i > 0; i--) {
            try {
                httppost = new HttpPost(this.a.cR);
                UrlEncodedFormEntity stringentity = new UrlEncodedFormEntity(this.a.cT, "utf-8");
                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                httppost.setHeader("Accept-Charset", "UTF-8;");
                httppost.setEntity(stringentity);
                HttpClient defaulthttpclient = new DefaultHttpClient();
                defaulthttpclient.getParams().setParameter("http.connection.timeout", Integer.valueOf(12000));
                defaulthttpclient.getParams().setParameter("http.socket.timeout", Integer.valueOf(12000));
                HttpProtocolParams.setUseExpectContinue(defaulthttpclient.getParams(), false);
                // in proxy modes every other attempt goes through the proxy
                if ((Y.R_2 == 1 || Y.R_2 == 4) && (this.a.c0 - i) % 2 == 0) {
                    HttpHost httphost = new HttpHost(Y.S, Y.T, "http");
                    defaulthttpclient.getParams().setParameter("http.route.default-proxy", httphost);
                }
                HttpResponse httpresponse = defaulthttpclient.execute(httppost);
                if (httpresponse.getStatusLine().getStatusCode() == 200) {
                    this.a.cS = httpresponse.getEntity();
                    this.a.do_(true);
                    break;
                }
                httppost.abort();
            } catch (Exception exception) {
                httppost.abort();
                Log.d("baidu_location_service", "NetworkCommunicationException!");
            }
        }
        // i reaches 0 only when all attempts failed; a success breaks with i still positive.
        if (i <= 0) {
            // W_2 counts consecutive failed rounds and is reset after any success.
            Y.W_2++;
            this.a.cS = null;
            this.a.do_(false);
        } else {
            Y.W_2 = 0;
        }
        // Cleared last, after the result is delivered, so the flag stays set for the whole
        // request.
        this.a.a_3 = false;
    }

}
