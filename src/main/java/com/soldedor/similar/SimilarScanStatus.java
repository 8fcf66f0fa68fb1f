/*
 * Static, shared text naming the picture a similar-picture scan is on; cleared when one starts.
 */
package com.soldedor.similar;

/**
 * 当前扫描到的图片
 * 
 *
 */
public class SimilarScanStatus {
	public static  String scanNow="";
}
