package com.obtazo.talent.permissions.proto;

import android.content.Context;

/**
 * 标记不同rom的具备，例如，修正checkSelfPermission对应的回调通知时机
 *
 */
public interface CharacteristicsMarker {

    /**
     * @return 1:兼容的checkSelfPermission对应的requestPermission回调的时机
     * 2:兼容的checkSelfPermission对应{@link Activity#shouldShowRequestPermissionRationale} 默认是返回false的
     */
    int compatCharacteristics(Context target, String[] permissions, int requestCode);
}
