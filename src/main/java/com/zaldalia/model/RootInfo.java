package com.zaldalia.model;

/**
 * A storage root a home activity can show.
 */
public class RootInfo {
}
