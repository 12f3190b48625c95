package com.veldavex.sdk.videolab;

public interface h {

    public void c();
    public void a(int value);
    /**
     * The a overloads differ only by parameter types: int, int with String, or String.
     */
    public void a(int code, String msg);
    public void a(String msg);
    public void b(int value);
    public void d();

}
