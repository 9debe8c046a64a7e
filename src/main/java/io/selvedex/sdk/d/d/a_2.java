package io.selvedex.sdk.d.d;

public class a_2 {
    public static class a {
        /** The most user properties kept. */
        public static final int b_3 = 100;
    }
}
