/*
 * Mutable holder for a name and two longs, start and offset, whose public fields are filled by a
 * package-private constructor.
 */
package com.lormetro.playground;

public class ApkFileInfo
{
	public String name;
	public long start;
	public long offset;
	
	ApkFileInfo(String _name, long _start, long _offset)
	{
		name = _name;
		start = _start;
		offset = _offset;
	}
}
