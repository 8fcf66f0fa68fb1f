/*
 * A screen drives cloud accounts through this: login and logout by cloud-type string, plus resume,
 * login results and permission results.
 */
package com.valrinor.filemanager.controller;

import android.content.Intent;

public interface CloudCenter {
    void login(String cloudType);
    void logout(String cloudType, CloudApiCenter.LogoutListener logoutListener);
    void onResume();
    void processLogin(String cloudType, Intent data);
    void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
