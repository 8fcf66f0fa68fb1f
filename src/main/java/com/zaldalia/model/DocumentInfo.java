package com.zaldalia.model;

/**
 * A file or folder under a storage root.
 */
public class DocumentInfo {
}
