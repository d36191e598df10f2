// Stands in for the memory cache that the code names com.b.a.a.b.a.c
// (com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache, no-argument).
package com.b.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

public class c extends WeakMemoryCache {
}
