// Stand-in for Facebook's FacebookCallback.
package com.facebook;

public interface FacebookCallback<T> {

    void onCancel();

    void onError(FacebookException error);

    void onSuccess(T result);
}
