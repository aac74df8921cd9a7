/*
 * Links an account to a series, both as an ActiveAndroid row in XKAccountSeries and as a
 * Parcelable. update() saves the linked XKUser through its own update() before saving this row.
 * writeToParcel and the Parcel constructor share one field order, with the non-persisted selected
 * flag last, and CREATOR hands unparceling to XKAccountSerieCreator.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "XKAccountSeries")
public class XKAccountSerie  extends Model  implements Parcelable{

	/**
	 * A second insert with the same _id replaces the stored row instead of failing.
	 */
	@Column(name = "_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public int id;
	@Column(name = "account_id")
	public int account_id;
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
	 * Stored as a reference to the XKUser row; deleting that user deletes this link, and changes
	 * to its key carry through.
	 */
	@Column(name = "XKUser", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
	public XKUser account;
	public boolean selected; //选中状态，不保存到数据库
	
	public XKAccountSerie() {
		super();
	}
	
	/**
	 * Copies every persisted field but not selected, so the target's selection flag is left as it
	 * is.
	 */
	private void copy(XKAccountSerie _account_serie) {
		this.id = _account_serie.id;
		this.account_id = _account_serie.account_id;
		this.serie_id = _account_serie.serie_id;
		this.duty = _account_serie.duty;
		this.role = _account_serie.role;
		this.display_order = _account_serie.display_order;
		this.created_at = _account_serie.created_at;
		this.updated_at = _account_serie.updated_at;
		this.operator_id = _account_serie.operator_id;
		this.series_status = _account_serie.series_status;
		this.deleted = _account_serie.deleted;
		this.online = _account_serie.online;
		this.account = _account_serie.account;
	}
	
	/**
	 * Works as insert-or-overwrite on _id: a found row receives this object's fields. In either
	 * branch the account is updated before save(), so the referenced user row is written ahead of
	 * the row that points to it.
	 */
	public void update() {
		XKAccountSerie _account_serie = new Select().from(XKAccountSerie.class).where("_id = ?", id).executeSingle();
		if (_account_serie != null) {
			_account_serie.copy(this);
			_account_serie.account.update();
			_account_serie.save();
		} else {
			this.account.update();
			this.save();
		}
	}
	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Booleans travel as single bytes; selected is included here even though it is never stored in
	 * the table.
	 */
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
		dest.writeParcelable(this.account, 0);
		dest.writeByte(selected ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads must follow writeToParcel's order exactly; a mismatch shifts every later field.
	 */
	XKAccountSerie(Parcel in) {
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
		this.account = in.readParcelable(XKUser.class.getClassLoader());
		this.selected = in.readByte() != 0;
	}

	public static final Creator<XKAccountSerie> CREATOR = new XKAccountSerieCreator();
}
