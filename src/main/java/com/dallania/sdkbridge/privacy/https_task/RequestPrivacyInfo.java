/*
 * Fetches one privacy document off the main thread. startRequestPrivacyTask records the PDns
 * choice and runs the task, doInBackground connects through open and reads the whole body, and the
 * subclass's onPostExecute receives that text, or null, on the main thread.
 */
package com.dallania.sdkbridge.privacy.https_task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.chillyroom.sdk.agent.HttpDnsHelperUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * GETs one URL in the background and hands the body to onPostExecute, or null on any failure or
 * a status other than 200. Callers override onPostExecute.
 */
public class RequestPrivacyInfo extends AsyncTask<String, Void, String> {

    private boolean usePDns;

    public void startRequestPrivacyTask(String url, boolean usePDns) {
        // Stored before execute so the background thread sees it; AsyncTask lets each object
        // execute only once, so every request needs a new task.
        this.usePDns = usePDns;
        execute(url);
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = open(new URL(params[0]));
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1; the body is always decoded as
            // UTF-8, whatever charset the server declares.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * With PDns, connects to the address that HttpDnsHelperUtil finds, naming the original host in
     * the Host header and checking an https certificate against it. Without an address, the URL
     * is used as given.
     */
    private HttpURLConnection open(URL url) throws IOException {
        final String host = url.getHost();
        String ip = usePDns ? HttpDnsHelperUtil.getIpByHost(host) : null;
        if (TextUtils.isEmpty(ip)) {
            return (HttpURLConnection) url.openConnection();
        }
        // Only the host changes: protocol, port and path stay, so a URL without a port keeps -1
        // and uses the protocol's default.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.getProtocol(), ip, url.getPort(), url.getFile()).openConnection();
        connection.setRequestProperty("Host", host);
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier((hostname, session) ->
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session));
        }
        return connection;
    }
}
