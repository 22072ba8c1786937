/*
 * Returns the default only for absent keys; a key stored with null still yields null.
 */
package com.calvotor.gamelib.extensions;

import java.util.Map;

public class MapExtensions
{
	public static <K, V> V getOrDefault( Map<K, V> map, K key, V defaultValue)
	{
		V value = map.get( key );
		
		return (value == null) && (map.containsKey(key) == false) ? defaultValue : value;  
	}
}
