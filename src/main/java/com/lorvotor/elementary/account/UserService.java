/*
 * Saves a User to the local database on a background thread and submits login details to the
 * account API. The User returned by the API, or a classified error, goes to an ApiCallback on the
 * main thread.
 */
package com.lorvotor.elementary.account;

import com.activeandroid.ActiveAndroid;
import com.lorvotor.elementary.ApiManager.ApiBase.ApiCallback;
import com.lorvotor.elementary.ApiManager.ApiObservables;
import com.lorvotor.elementary.model.User;

import retrofit.RetrofitError;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class UserService {


    /**
     * userObj must be a User; the cast happens inside the thread, so a wrong type fails there and
     * not in the caller. The method returns before the write finishes.
     */
    public static void updateUser(final Object userObj) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                User user = (User) userObj;

                // The single update is wrapped in a transaction that setTransactionSuccessful and
                // then endTransaction commit.
                ActiveAndroid.beginTransaction();
                user.update();
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();
            }
        }).start();
    }

    /**
     * Sends the account, validation code and user to updateAccount; onSuccess receives the User
     * emitted by the stream, not the user argument.
     */
    public static void login(final String userAccount, final String validationCode, final User user, final ApiCallback callback) {
        ApiObservables.updateAccount(userAccount, validationCode, user)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleUser((User) o);
                    }

                    // This parameter shadows the outer user argument, so the emitted value is what
                    // gets passed on.
                    public void handleUser(User user) {
                        callback.onSuccess(user);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable error) {
                        // Retrofit errors are split into network and HTTP failures; anything else is a general failure.
                        if (error != null && error.getClass().getName().indexOf("RetrofitError") != -1) {
                            RetrofitError retrofitError = (RetrofitError) error;
                            if (retrofitError.isNetworkError())
                                callback.onNetworkError();
                            else if (retrofitError.getResponse() != null)
                                callback.onHttpError(retrofitError.getResponse().getStatus());
                            else
                                callback.onComplete();
                        } else
                            callback.onComplete();
                    }
                });
    }
}
