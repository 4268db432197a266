/*
 * Reply wrapper whose data field holds the object, such as relogin's User.
 */
package com.belmetra.app.api;

public class DetailResponse<T> {
    public T data;
}
