package com.lorvotor.elementary.db;

import android.content.Context;

import com.activeandroid.query.Select;
import com.lorvotor.elementary.db.dao.AccountDao;
import com.lorvotor.elementary.entity.AccountInfoModel;
import com.lorvotor.elementary.model.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored accounts are the app's sign-in rows (Sessions) and the users they point at, so the
 * second-generation screens share the one sign-in of the app. Clearing signs out; saving an
 * account puts its sign-in back, with the new name and gender, when this object cleared it.
 */
public class AccountDaoImpl implements AccountDao {

    /** Sign-in rows removed by clearAccounts, so saveAccount can put the saved one back. */
    private final List<Session> cleared = new ArrayList<>();

    public AccountDaoImpl(Context context) {
    }

    @Override
    public AccountInfoModel.AccountInfo getAccount() {
        Session session = new Select().from(Session.class).executeSingle();
        if (session == null || session.account == null) {
            return null;
        }
        return new AccountInfoModel.AccountInfo(session.accountid, session.account.name,
                session.account.getAvatar(150), gender(session.account.gender, 0, 1));
    }

    @Override
    public void clearAccounts() {
        List<Session> sessions = new Select().from(Session.class).execute();
        for (Session session : sessions) {
            cleared.add(session);
            session.delete();
        }
    }

    @Override
    public void saveAccount(AccountInfoModel.AccountInfo accountInfo) {
        Session session = new Select().from(Session.class)
                .where("accountid = ?", accountInfo.getAccount_id()).executeSingle();
        if (session == null) {
            for (Session removed : cleared) {
                if (removed.accountid == accountInfo.getAccount_id()) {
                    session = removed;
                }
            }
        }
        // Without a sign-in of this account there is nothing to store it with.
        if (session == null || session.account == null) {
            return;
        }
        session.account.name = accountInfo.getName();
        session.account.gender = gender(accountInfo.getGender(), 1, 0);
        session.account.save();
        session.save();
        cleared.remove(session);
    }

    /** The first-generation screens store the gender as 男/女; these screens speak male/female. */
    private static final String[][] GENDERS = {{"男", "male"}, {"女", "female"}};

    private static String gender(String value, int from, int to) {
        for (String[] pair : GENDERS) {
            if (pair[from].equals(value)) {
                return pair[to];
            }
        }
        return value;
    }
}
