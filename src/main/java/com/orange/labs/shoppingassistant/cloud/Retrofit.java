package com.orange.labs.shoppingassistant.cloud;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.converter.gson.GsonConverterFactory;

/*
This is the retrofit handler class used for making REST calls through lib we are importing in project
in app level gradle
 */
public class Retrofit {
    private retrofit2.Retrofit retrofit;
    private OkHttpClient client;
    private static Retrofit instance;
    private ServiceAPI exploreService;

    // in constructor method we are setting up the config for retrofit such as client ,
    // converter , common BASE URL (the system property prime_zone.url points it at another server)
    public Retrofit() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        client = new OkHttpClient.Builder().build();
        retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(System.getProperty("prime_zone.url", "http://203.0.113.2/prime_zone/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        exploreService = retrofit.create(ServiceAPI.class);

    }


    // if instance object is not yet created , then we create one and this is how we can have only one object and
    // same object use through out the app
    public static Retrofit getInstance() {
        if (instance == null) {
            instance = new Retrofit();
        }
        return instance;
    }

    /*
     This method return object ExploreService which is interface class having all necessary methods defined to
     make on network call
     */

    public ServiceAPI getExploreService() {
        return exploreService;
    }
}
