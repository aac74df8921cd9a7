/*
 * Stores the logged-in session, keyed by account id, with a reference to the account's XKUser row.
 * update() clears every stored session, stores the user through XKUser.update(), and saves the
 * session pointing at the user that call returns. genRequestParams builds the login form fields.
 */
package com.lorvotor.elementary.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.RequestParams;

@Table(name = "XKSessions")
public class XKSession extends Model {

    @Column(name = "accountid", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int accountid;
    @Column(name = "login_at")
    public String login_at;
    @Column(name = "access_token")
    public String access_token;
    @Column(name = "XKUser", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public XKUser account;

    private void copy(XKSession other) {
        this.accountid = other.accountid;
        this.login_at = other.login_at;
        this.access_token = other.access_token;
        this.account = other.account;
    }

    public void update() {
        // Every stored session is deleted first, so at most one session remains after each update.
        new Delete().from(XKSession.class).execute();
        XKSession local = new Select().from(XKSession.class).where("accountid = ?", Integer.valueOf(this.accountid)).executeSingle();
        if (local != null) {
            local.copy(this);

            XKUser tmp = local.account.update();
            if (tmp != null) local.account = tmp;
            local.save();
        } else {
            // account must not be null. The user row is stored first so that the session's XKUser
            // column refers to a saved row.
            XKUser tmp = this.account.update();
            if (tmp != null) account = tmp;
            save();
        }
    }

    public final static RequestParams genRequestParams(String name, String password) {
        RequestParams params = new RequestParams();
        params.put("account[login]", name);
        params.put("account[password]", password);
        return params;
    }

}
