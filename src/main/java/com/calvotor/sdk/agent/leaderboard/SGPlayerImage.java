/*
 * Carries a player picture's URL, pixel size and raw bytes; values come only from the
 * four-argument constructor, and the empty one leaves null and zero.
 */
package com.calvotor.sdk.agent.leaderboard;

public class SGPlayerImage
{
	private String url;
	private int width;
	private int height;
	private byte[] imgData;
	
	public SGPlayerImage()
	{
		
	}
	
	public SGPlayerImage(String url, int width, int height, byte[] data)
	{
		this.url = url;
		this.width = width;
		this.height = height;
		this.imgData = data;
	}
	
	public int getWidth()
	{
		return this.width;
	}
	
	public int getHeight()
	{
		return this.height;
	}
	
	public String getImageURL()
	{
		return this.url;
	}
	
	public byte[] getImage()
	{
		return this.imgData;
	}
	
}
