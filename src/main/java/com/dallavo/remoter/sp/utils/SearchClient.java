/*
 * Sends a JSON string as a UTF-8 POST body to a fixed search endpoint and returns the response
 * text. The call runs synchronously on the caller's thread, and a non-2xx status closes the
 * response and surfaces as an IOException.
 */
package com.dallavo.remoter.sp.utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SearchClient {

    public SearchClient() {
    }

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    
    /**
     * Each SearchClient instance owns its own client.
     */
    OkHttpClient client = new OkHttpClient();

    public String search(String json) throws IOException {
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        Request request = new Request.Builder()
                .url("http://api.search.example/search-api/search.dat")
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
    }
}
