package com.apps.tetanggamu;

import app.network.ApiCallback;
import app.network.ApiError;
import model.ApiResponse;
import model.UserInfo;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Test helper: users made through ApiClient against the backend stand-in, logged in as the app keeps them. */
public final class Users {
    /** A village of the stand-in's data file (Cihapit). */
    public static final String VILLAGE = "3273101";

    private Users() {
    }

    /** Runs one ApiClient call and waits for its answer; fails on an error answer. */
    public static ApiResponse call(Consumer<ApiCallback> request) throws InterruptedException {
        AtomicReference<Object> out = new AtomicReference<>();
        request.accept(new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                out.set(response);
            }

            @Override
            public void onError(ApiError error) {
                out.set(error);
            }
        });
        Object r = Ui.waitFor(out::get);
        if (r instanceof ApiError) throw new AssertionError(((ApiError) r).getMessage());
        return (ApiResponse) r;
    }

    /** Registers a new user with this name in the village and leaves them logged in (MyApplication.userSettings). */
    public static UserInfo signUp(String name, String villageId) throws InterruptedException {
        MyApplication app = MyApplication.getInstance();
        String login = name + System.nanoTime() % 100000000;
        call(cb -> app.apiClient.register(login, login + "@example.id", "rahasia1", cb));
        call(cb -> app.apiClient.saveAddress("", villageId, "Jl. Cihapit 1", "RT 2", "", "", "", cb));
        return app.userSettings;
    }

    /** Logs this user in again, as the app keeps a session. */
    public static void use(UserInfo user) {
        MyApplication.getInstance().apiClient.cacheUser(user);
    }
}
