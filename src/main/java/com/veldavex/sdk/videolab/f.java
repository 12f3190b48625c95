package com.veldavex.sdk.videolab;

public interface f {

    /**
     * Three states. Callers of a(a_2) pass one of these, not the a_2 type used by the
     * seven-argument overload.
     */
    public enum a_2 {
        visible,
        unvisible,
        demi
    }

    public void a(a_2 state);
    /**
     * Six a_2 values from this package plus a d. This a_2 is a different type from the nested enum
     * above.
     */
    public void a(com.veldavex.sdk.videolab.a_2 header, com.veldavex.sdk.videolab.a_2 body, com.veldavex.sdk.videolab.a_2 banner, com.veldavex.sdk.videolab.a_2 banner_left, com.veldavex.sdk.videolab.a_2 banner_right, com.veldavex.sdk.videolab.a_2 closer, d appearance);
    public void a();
    public void b();
    public void c();
    public void d();
    public void a(h stat);

}
