/*
 * Ten coarse URL categories; UrlCategory and UrlInfo pick one by ordinal.
 */
package com.zalrovex.urlscan;

public enum CatType {
    Unknown, Malware, Adult, Abortion, Storage, Weapon, Game, Proxy, Spam, Social
}
