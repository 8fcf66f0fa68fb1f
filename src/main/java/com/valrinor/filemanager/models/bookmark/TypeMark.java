package com.valrinor.filemanager.models.bookmark;

/**
 * The type of bookmark
 */
public enum TypeMark {

    /**
     * Text type
     */
    TEXT
}
