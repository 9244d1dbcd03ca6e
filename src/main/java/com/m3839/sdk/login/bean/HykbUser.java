/*
 * a to d are fixed at construction; only e can change, so the access token can be filled in after
 * the user is built.
 */
package com.m3839.sdk.login.bean;

/**
 * The logged-in user handed to the game: a user id, b nick, c login type, d token; e is the
 * access token, set after construction.
 */
public final class HykbUser {
    public final String a;
    public final String b;
    public final String c;
    public final String d;
    public String e;

    public HykbUser(String a, String b, String c, String d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
