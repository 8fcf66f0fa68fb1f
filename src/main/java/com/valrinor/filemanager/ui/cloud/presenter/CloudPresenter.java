package com.valrinor.filemanager.ui.cloud.presenter;

import android.content.Context;

import com.valrinor.filemanager.database.AccountHelper;
import com.valrinor.filemanager.models.UserAccount;
import com.valrinor.filemanager.ui.base.BasePresenter;
import com.valrinor.filemanager.ui.cloud.CloudMvp;

import java.util.ArrayList;
import java.util.List;

/**
 * The linked cloud accounts of CloudActivity, kept in AccountHelper's table. Each change hands the
 * new list to the view.
 */
public class CloudPresenter extends BasePresenter<CloudMvp> {
    private final AccountHelper mAccountHelper;
    private List<UserAccount> mListAccount = new ArrayList<>();

    public CloudPresenter(Context context) {
        super(null);
        mAccountHelper = new AccountHelper(context);
    }

    public void initData() {
        refreshListAccount();
    }

    public void refreshListAccount() {
        mListAccount = mAccountHelper.getAllUserAccount();
        if (getMvpView() != null) {
            getMvpView().refreshListAccount(mListAccount);
        }
    }

    public boolean isAccountTypeExist(String type) {
        return mAccountHelper.isAccountTypeExist(type);
    }

    public void saveAccount(UserAccount account) {
        mAccountHelper.addUserAccount(account);
    }

    /**
     * Deletes the account at this position of the list last handed to the view.
     */
    public void deleteAccount(int position) {
        if (position >= 0 && position < mListAccount.size()) {
            mAccountHelper.delete(mListAccount.get(position));
        }
        refreshListAccount();
    }

    /**
     * Deletes every stored account of this type.
     */
    public void deleteAccount(String type) {
        for (UserAccount account : mAccountHelper.getAllUserAccount()) {
            if (account.type.equals(type)) {
                mAccountHelper.delete(account);
            }
        }
        refreshListAccount();
    }
}
