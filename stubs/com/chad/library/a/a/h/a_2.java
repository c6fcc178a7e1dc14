// Stand-in for the recycler adapter helper library's provider exception, which is not served.
package com.chad.library.a.a.h;

public class a_2 extends RuntimeException {
    public a_2(String message) {
        super(message);
    }
}
