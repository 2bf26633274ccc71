package com.orange.labs.shoppingassistant.error;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.util.TextUtils;

import org.json.JSONObject;

import java.io.IOException;

import io.reactivex.Observable;

/**
 * Turns every failure of a REST call into an AppException with a message to show.
 */
public class ErrorManager {

    public static <T> Observable<T> wrap(Observable<T> observable) {
        return observable.onErrorResumeNext(
                (Throwable e) -> Observable.<T>error(new AppException(messageOf(e), e)));
    }

    /**
     * An answer with an error code shows the server's message when it sends one; no answer at all
     * is a connection problem.
     */
    private static String messageOf(Throwable e) {
        if (e instanceof HttpException) {
            try {
                String message = new JSONObject(((HttpException) e).response().errorBody().string())
                        .optString("message");
                if (!message.isEmpty()) {
                    return message;
                }
            } catch (Exception ignored) {
                // no readable message in the answer
            }
            return TextUtils.getString(R.string.server_error);
        }
        if (e instanceof IOException) {
            return TextUtils.getString(R.string.no_internet_connection);
        }
        return TextUtils.getString(R.string.some_thing_went_wrong);
    }
}
