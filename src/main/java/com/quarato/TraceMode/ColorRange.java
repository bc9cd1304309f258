/*
 * Holds one value range for Colorer: its base and blink colors, blink flag and bounds.
 */
package com.quarato.TraceMode;

import java.awt.Color;

public class ColorRange
{
    public Color base_color= Color.blue;
    public Color blink_color = Color.red;
    public boolean need_blink = false;
    public float vmin = 0;
    public float vmax = 100;
}
