/*
 * Wraps one shared OkHttp client in static helpers that send blocking GET, PUT, DELETE and POST
 * requests and return the response body as a string. Each helper copies the optional header map
 * onto a request builder, attaches the method and any JSON body, then runs the call on the calling
 * thread. init builds the single client, and only executeRequest also creates it on demand, so the
 * PUT, DELETE and POST helpers need init or an earlier GET to have run first. Only the POST helper
 * checks the status code.
 */
package com.dralera.mock.util;

import java.util.HashMap;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpHelper {

    OkHttpClient client;
    /**
     * Media type for every PUT and POST body, so the JSON string is sent as UTF-8.
     */
    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    private OkHttpHelper(){

        client = new OkHttpClient();

    }

    /**
     * Held statically so every helper reuses one client and its connection pool.
     */
    static OkHttpHelper instance;

    public static void init(){

        instance = new OkHttpHelper();

    }

    public interface OkHttpWrapperResponseListener<T>{

        void onResponse(T response);
        void onError();

    }

    public static String executeRequest(String url, HashMap<String,String> headers) throws Exception{


        Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        if(headers != null){

            // Each map entry becomes one header on the request; a null map sends none.
            Iterator<String> keys = headers.keySet().iterator();

            while(keys.hasNext()){

                String key = keys.next();

                requestBuilder.addHeader(key, headers.get(key));

            }

        }

        Request request = requestBuilder.get().build();

        // Creates the client on the first GET, so GET callers need not call init beforehand.
        if(instance == null){

            init();

        }

        Response response = instance.client.newCall(request).execute();

        // Returns the body for any status, error responses included; reading the body as a string
        // also closes the response.
        return response.body().string();


    }

    public static String executeRequest(String url) throws Exception{

        return executeRequest(url, null);

    }

    public static String executePutRequest(String url, HashMap<String,String> headers, String body) throws Exception{


        Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        if(headers != null){

            Iterator<String> keys = headers.keySet().iterator();

            while(keys.hasNext()){

                String key = keys.next();

                requestBuilder.addHeader(key, headers.get(key));

            }

        }

        Request request = requestBuilder.put(RequestBody.create(JSON, body)).build();

        Response response = instance.client.newCall(request).execute();

        return response.body().string();


    }

    public static String executeDeleteRequest(String url, HashMap<String,String> headers) throws Exception{


        Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        if(headers != null){

            Iterator<String> keys = headers.keySet().iterator();

            while(keys.hasNext()){

                String key = keys.next();

                requestBuilder.addHeader(key, headers.get(key));

            }

        }

        Request request = requestBuilder.delete().build();

        Response response = instance.client.newCall(request).execute();

        return response.body().string();


    }




    public static String executePostRequest(String url, HashMap<String,String> headers, String jsonBody) throws Exception{


        Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        if(headers != null){

            Iterator<String> keys = headers.keySet().iterator();

            while(keys.hasNext()){

                String key = keys.next();
                requestBuilder.addHeader(key, headers.get(key));
            }

        }

        Request request = requestBuilder.post(RequestBody.create(JSON, jsonBody)).build();

        Response response = instance.client.newCall(request).execute();

        // A non-2xx response is closed to release its connection, then reported as a generic
        // exception with the body discarded.
        if(response.isSuccessful()){
            return response.body().string();
        }

        else{

            response.close();
            throw new Exception("error making request");


        }




    }



}
