/*
 * A width and height pair, both set through the only constructor.
 */
package com.lordenor.video.entity;

public class PreviewSize {
    public int width;
    public int height;

    public PreviewSize(int w, int h)
    {
        width=w;
        height=h;
    }
}
