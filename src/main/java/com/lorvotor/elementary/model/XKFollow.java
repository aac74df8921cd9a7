/*
 * Records that an account follows something, identified by followable_type and followable_id, as
 * an ActiveAndroid row in XKFollows and as a Parcelable. A static helper lists the current
 * session's followed series ids. update() saves the nested XKUser before saving this row, and the
 * parcel methods share one field order.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.activity.Application;

import java.util.List;

@Table(name = "XKFollows")
public class XKFollow extends Model implements Parcelable {
	@Column(name = "_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public int id;
	@Column(name = "account_id")
	public int account_id;
	@Column(name = "status")
	public int status;
	@Column(name = "followable_id")
	public int followable_id;
	@Column(name = "followable_type")
	public String followable_type;
	@Column(name = "created_at")
	public String created_at;
	@Column(name = "updated_at")
	public String updated_at;
	
	@Column(name = "XKUser")
	public XKUser account;
	
	// Returns the followed serie ids of the current account as "(id1,id2,...)"
	public static String all_followable_serie_ids(){
		int i;
		// Both where() clauses apply together, so only rows with type "Serie" and the session's
		// account id are returned.
		List<XKFollow> followlist=new Select().from(XKFollow.class).where("followable_type = ?","Serie").where("account_id = ?", Application.getInstance().getSession().accountid).execute();
		String ids="(";
		// With no follows, the loop and the trim are skipped, giving "()".
		if(followlist.size()!=0){
			for(i=0;i<followlist.size();i++)
				ids+=Integer.valueOf(followlist.get(i).followable_id).toString()+",";
			// Drops the trailing comma: ids 4 and 9 build "(4,9," and become "(4,9" before the
			// closing parenthesis is added.
			ids=ids.substring(0, ids.length()-1);
		}
		ids+=")";
		return ids;
	}

	private void copy(XKFollow follow) {
		this.id = follow.id;
		this.account_id = follow.account_id;
		this.status = follow.status;
		this.followable_id = follow.followable_id;
		this.followable_type = follow.followable_type;
		this.created_at = follow.created_at;
		this.updated_at = follow.updated_at;
		this.account = follow.account;
	}

	/**
	 * Insert-or-overwrite on _id. The account is updated first and replaced by what its update()
	 * returns, so the row written by save(), whether the copied-into row or this new one, carries
	 * that returned user.
	 */
	public void update() {
		XKFollow follow = new Select().from(XKFollow.class).where("_id = ?", id).executeSingle();
		if(this.account!=null)
			this.account=this.account.update();
		if (follow != null) {
			follow.copy(this);
			if (follow.account != null)
				follow.account = follow.account.update();
			follow.save();
		} else {
			this.save();
		}
	}

	public XKFollow() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.account_id);
		dest.writeInt(this.status);
		dest.writeInt(this.followable_id);
		dest.writeString(this.followable_type);
		dest.writeString(this.created_at);
		dest.writeString(this.updated_at);
		dest.writeParcelable(this.account, 0);
	}

	XKFollow(Parcel in) {
		this.id = in.readInt();
		this.account_id = in.readInt();
		this.status = in.readInt();
		this.followable_id = in.readInt();
		this.followable_type = in.readString();
		this.created_at = in.readString();
		this.updated_at = in.readString();
		this.account = in.readParcelable(XKUser.class.getClassLoader());
	}

	public static final Creator<XKFollow> CREATOR = new XKFollowCreator();
}
