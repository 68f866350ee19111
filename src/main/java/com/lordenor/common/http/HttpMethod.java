package com.lordenor.common.http;

/**
 * Plain int codes compared against RequestEntity.getMode(). ApiCaller checks 3 as a literal.
 */
public interface HttpMethod {
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;
    public static final int HEAD  = 4;
}
