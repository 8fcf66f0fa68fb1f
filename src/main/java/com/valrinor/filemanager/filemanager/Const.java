package com.valrinor.filemanager.filemanager;

import com.valrinor.filemanager.filemanager.listener.PublishChangeView;

/**
 * App-wide objects: the publisher that tells open screens to switch between grid and list, and the
 * collation table for names (digits, then the Vietnamese alphabet, each capital before its small
 * letter).
 */
public class Const {
    public static PublishChangeView publisherChangeView = new PublishChangeView();

    public static String[] arrUtf8 = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "a", "À", "à", "Á", "á", "Ả", "ả", "Ã",
            "ã", "Ạ", "ạ", "Ă", "ă", "Ằ", "ằ", "Ắ", "ắ", "Ẳ", "ẳ", "Ẵ", "ẵ", "Ặ", "ặ", "Â", "â", "Ầ", "ầ",
            "Ấ", "ấ", "Ẩ", "ẩ", "Ẫ", "ẫ", "Ậ", "ậ", "B", "b", "C", "c", "D", "d", "Đ", "đ", "E", "e", "È",
            "è", "É", "é", "Ẻ", "ẻ", "Ẽ", "ẽ", "Ẹ", "ẹ", "Ê", "ê", "Ề", "ề", "Ế", "ế", "Ể", "ể", "Ễ", "ễ",
            "Ệ", "ệ", "F", "f", "G", "g", "H", "h", "I", "i", "Ì", "ì", "Í", "í", "Ỉ", "ỉ", "Ĩ", "ĩ", "Ị",
            "ị", "J", "j", "K", "k", "L", "l", "M", "m", "N", "n", "O", "o", "Ò", "ò", "Ó", "ó", "Ỏ", "ỏ",
            "Õ", "õ", "Ọ", "ọ", "Ô", "ô", "Ồ", "ồ", "Ố", "ố", "Ổ", "ổ", "Ỗ", "ỗ", "Ộ", "ộ", "Ơ", "ơ", "Ờ",
            "ờ", "Ớ", "ớ", "Ở", "ở", "Ỡ", "ỡ", "Ợ", "ợ", "P", "p", "Q", "q", "R", "r", "S", "s", "T", "t",
            "U", "u", "Ù", "ù", "Ú", "ú", "Ủ", "ủ", "Ũ", "ũ", "Ụ", "ụ", "Ư", "ư", "Ừ", "ừ", "Ứ", "ứ", "Ử",
            "ử", "Ữ", "ữ", "Ự", "ự", "V", "v", "W", "w", "X", "x", "Y", "y", "Ỳ", "ỳ", "Ý", "ý", "Ỷ", "ỷ",
            "Ỹ", "ỹ", "Ỵ", "ỵ", "Z", "z"
    };
}
