// Stand-in for Facebook's FacebookCallback under its letter name: a() is onCancel, a(error) onError,
// a(result) onSuccess.
package com.facebook;

public interface g<T> {

    void a();

    void a(i error);

    void a(T result);
}
