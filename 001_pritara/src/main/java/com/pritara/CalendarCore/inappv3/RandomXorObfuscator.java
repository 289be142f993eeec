/*
 * Reversibly scrambles strings with an XOR key stream from java.util.Random seeded by the device's
 * ANDROID_ID, so the output is tied to that id; perform writes each character as a
 * comma-terminated decimal int and reverse reads them back.
 */
package com.pritara.CalendarCore.inappv3;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.util.Random;
import java.util.StringTokenizer;

public class RandomXorObfuscator
{
	private final long seed;
	private String android_id = null;
	
	public RandomXorObfuscator(Context mContext)
	{
		android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
		// The id is parsed as hex and longValue keeps its low 64 bits; a null id gives seed 0.
		seed = (android_id == null) ? 0 : new BigInteger(android_id, 16).longValue();
	}
	
	public String getID()
	{
		return android_id;
	}
	
	public String perform(String original)
	{
		if(original == null)
		{
			return null;
		}
		// A fresh Random with the same seed in each call gives perform and reverse the same
		// sequence: character i is XORed with the i-th nextInt, so 'A' (65) becomes 65 ^ r0 and
		// reverse XORs it back to 65.
		Random random = new Random(seed);
		StringBuilder result = new StringBuilder(original.length());
		
		char[] originalCharArray = original.toCharArray();
		
		// each character is written as a decimal int, comma separated
		for(int i = 0; i < originalCharArray.length; i++)
		{
			result.append(originalCharArray[i] ^ random.nextInt());
			result.append(',');
		}
		
		return result.toString();
	}
	
	public String reverse(String encrypted)
	{
		if(encrypted == null)
		{
			return null;
		}
		
		StringTokenizer stringTokenizer = new StringTokenizer(encrypted, ",");
		StringBuilder stringBuffer = new StringBuilder();
		Random random = new Random(seed);
		while(stringTokenizer.hasMoreTokens())
		{
			// StringTokenizer skips the empty text after the trailing comma, so it adds no
			// character.
			stringBuffer.append((char)(Integer.parseInt(stringTokenizer.nextToken()) ^ random.nextInt()));
		}
		
		return stringBuffer.toString();
	}
}
