/*
 * Mutable record of an integer x, y point together with a float value v.
 */
package com.quarato.TraceMode;

public class MoverNode
	{
	public int	x = 0;
	public int	y = 0;
	public float v = 0;
	}
