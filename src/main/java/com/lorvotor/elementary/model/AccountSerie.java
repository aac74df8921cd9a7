/*
 * An ActiveAndroid row holding account_id and serie_id plus role, order, status and timestamp
 * fields and a linked User, which can also travel between components as a Parcelable. update()
 * looks up a stored row by the unique _id. If one exists, it copies this object's column fields
 * onto it, updates the linked User and saves that stored instance. Otherwise it updates this
 * object's User and saves this object. writeToParcel and the private Parcel constructor must
 * handle the same fields in the same order, including the nested User and the selected flag, which
 * is not a database column.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "AccountSeries")
public class AccountSerie extends Model implements Parcelable {

    /**
     * The unique _id column with REPLACE means that inserting a second row with the same _id
     * replaces the stored one instead of failing.
     */
    @Column(name = "_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public int id;

    @Column(name = "account_id")
    public int account_id;//User的Id

    @Column(name = "serie_id")
    public int serie_id;

    @Column(name = "duty")
    public String duty;

    @Column(name = "role")
    public int role;

    @Column(name = "display_order")
    public int display_order;

    @Column(name = "created_at")
    public String created_at;

    @Column(name = "updated_at")
    public String updated_at;

    @Column(name = "operator_id")
    public int operator_id;

    @Column(name = "series_status")
    public int series_status;

    @Column(name = "deleted")
    public boolean deleted;

    @Column(name = "online")
    public boolean online;

    /**
     * Stores a reference to the User row, and deletes or updates from the User row cascade to this
     * row.
     */
    @Column(name = "User", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public User account;

    public boolean selected = false;


    public AccountSerie() {
    }

    /**
     * Copies every persisted field except the Model's own row identity, so the target keeps the
     * database row it was loaded from.
     */
    private void copy(AccountSerie dbAccountSerie) {
        id = dbAccountSerie.id;
        account_id = dbAccountSerie.account_id;
        serie_id = dbAccountSerie.serie_id;
        duty = dbAccountSerie.duty;
        role = dbAccountSerie.role;
        display_order = dbAccountSerie.display_order;
        created_at = dbAccountSerie.created_at;
        updated_at = dbAccountSerie.updated_at;
        operator_id = dbAccountSerie.operator_id;
        series_status = dbAccountSerie.series_status;
        deleted = dbAccountSerie.deleted;
        online = dbAccountSerie.online;
        account = dbAccountSerie.account;
    }

    /**
     * Requires account to be non-null in both branches, because account.update() is called
     * unconditionally.
     */
    public void update() {
        AccountSerie dbAccountSerie = new Select().from(AccountSerie.class).where("_id = ?", id).executeSingle();
        if (dbAccountSerie != null) {
            // Writes this object's values into the instance loaded from the database, so save()
            // rewrites that existing row instead of inserting a new one.
            dbAccountSerie.copy(this);
            // After copy() this is the same User object as this.account, so both branches update
            // the same User.
            dbAccountSerie.account.update();
            dbAccountSerie.save();
        } else {
            // The User is saved before this row so that the foreign-key column has a stored User
            // to refer to.
            account.update();
            save();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.account_id);
        dest.writeInt(this.serie_id);
        dest.writeString(this.duty);
        dest.writeInt(this.role);
        dest.writeInt(this.display_order);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeInt(this.operator_id);
        dest.writeInt(this.series_status);
        dest.writeByte(deleted ? (byte) 1 : (byte) 0);
        dest.writeByte(online ? (byte) 1 : (byte) 0);

        // A null account is allowed here, and the constructor reads it back as null.
        dest.writeParcelable(this.account, 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and changing one side without
     * the other shifts every later field.
     */
    private AccountSerie(Parcel in) {
        this.id = in.readInt();
        this.account_id = in.readInt();
        this.serie_id = in.readInt();
        this.duty = in.readString();
        this.role = in.readInt();
        this.display_order = in.readInt();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.operator_id = in.readInt();
        this.series_status = in.readInt();

        this.deleted = in.readByte() != 0;
        this.online = in.readByte() != 0;

        // The User class loader is needed so that the nested Parcelable can be recreated as a
        // User.
        this.account = in.readParcelable(User.class.getClassLoader());
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AccountSerie> CREATOR = new Parcelable.Creator<AccountSerie>() {
        @Override
        public AccountSerie createFromParcel(Parcel source) {
            return new AccountSerie(source);
        }

        @Override
        public AccountSerie[] newArray(int size) {
            return new AccountSerie[size];
        }
    };
}
