package com.lorvotor.elementary.db.dao;

import com.lorvotor.elementary.entity.AccountInfoModel;

/**
 * The accounts stored on this device.
 */
public interface AccountDao {

    /** The signed-in account, or null. */
    AccountInfoModel.AccountInfo getAccount();

    /** Removes every stored account. */
    void clearAccounts();

    /** Stores the account's name and gender. */
    void saveAccount(AccountInfoModel.AccountInfo accountInfo);
}
