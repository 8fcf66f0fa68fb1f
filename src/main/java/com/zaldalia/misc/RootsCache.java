package com.zaldalia.misc;

/**
 * The cache of storage roots a home activity hands out through getRoots().
 */
public class RootsCache {
}
