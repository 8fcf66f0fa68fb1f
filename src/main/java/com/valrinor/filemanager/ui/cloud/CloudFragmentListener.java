/*
 * Callbacks for account work: a refreshed list of accounts, success with one account, failure, and
 * logging out of an account by name.
 */
package com.valrinor.filemanager.ui.cloud;

import com.valrinor.filemanager.models.UserAccount;

import java.util.List;

public interface CloudFragmentListener {
    void refreshListAccount(List<UserAccount> listAccount);

    void onSuccess(UserAccount userAccount);

    void onFail();

    void logOutAccount(String account);
}
