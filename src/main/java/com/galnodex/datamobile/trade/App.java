/*
 * Application subclass that, in onCreate, stores the application context in a static field. It
 * also creates the tracking service and the two web-service clients in static fields, so any code
 * can reach them without a Context. Finally it installs the app's handler for uncaught exceptions.
 * All these fields stay null until onCreate has run.
 */
package com.galnodex.datamobile.trade;

import android.app.Application;
import android.content.Context;

import com.galnodex.datamobile.trade.common.atol_online.AtolOnlineWebservice;
import com.galnodex.datamobile.trade.common.exception.DMUncaughtExceptionHandler;
import com.galnodex.datamobile.trade.common.services.TrackService;
import com.galnodex.datamobile.trade.common.web_service.Webservice;

/**
 * Класс приложения.
 * Хранит контекст приложения, управление сервисом трекинга и веб-сервисы.
 */
public class App extends Application {

    public static Context context;

    public static TrackService trackService;

    public static Webservice webservice;

    public static AtolOnlineWebservice atolOnlineWebservice;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context goes first: TrackService's fields read it through Core.context.
        context = getApplicationContext();
        // Set before the three services are built, so a crash while building them already goes to
        // this handler.
        Thread.setDefaultUncaughtExceptionHandler(new DMUncaughtExceptionHandler());
        trackService = new TrackService();
        webservice = Webservice.Companion.newInstance();
        atolOnlineWebservice = AtolOnlineWebservice.Companion.newInstance();
    }

    public static Context getContext() {
        return context;
    }

    public static TrackService getTrackService() {
        return trackService;
    }
}
