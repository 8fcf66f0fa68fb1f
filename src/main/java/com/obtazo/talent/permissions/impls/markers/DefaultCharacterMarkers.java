/*
 * Adds the accurate-compat flag for special devices below Android M, so that LowApiScheduler
 * checks permissions through ExecPermissionChecker on them. Flags that already carry the bit, and
 * all other devices, pass through unchanged.
 */
package com.obtazo.talent.permissions.impls.markers;

import android.content.Context;
import android.os.Build;

import com.obtazo.talent.permissions.Request;
import com.obtazo.talent.permissions.SystemProperties;
import com.obtazo.talent.permissions.proto.CharacteristicsMarker;

/**
 * Describe: 针对特殊设备, 在M以下追加兼容标记
 */
public class DefaultCharacterMarkers implements CharacteristicsMarker {

    @Override
    public int compatCharacteristics(final Context context, String[] permissions, int flag) {
        // 0x4: 兼容模式标记
        boolean hasCompatCheck = (flag & Request.FLAG_ACCURATE_COMPAT) != 0;
        if (hasCompatCheck) {
            return flag;
        }
        // e.g. a special device on API 22 gets the flag back with FLAG_ACCURATE_COMPAT added,
        // while the same device on API 23 gets it back as is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && SystemProperties.isSpecialApplyDevice()) {
            return flag | Request.FLAG_ACCURATE_COMPAT; //append
        }
        return flag;
    }
}
