/*
 * Stores a startup record, two sized entries with their version numbers and timestamps, as an
 * ActiveAndroid row in StartUps, and saves it by insert-or-overwrite keyed on the id field.
 */
package com.lorvotor.elementary.dataAdapter;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "StartUps")
public class StartUp extends Model {
	@Column(name = "_id")
	public int id;
	@Column(name = "Beauty640x960")
	public Beauty640x960 beauty640x960;
	@Column(name = "Beauty640x1136")
	public Beauty640x1136 beauty640x1136;
	@Column(name = "version640x960")
	public int version640x960;
	@Column(name = "version640x1136")
	public int version640x1136;
	@Column(name = "created_at")
	public String created_at;
	@Column(name = "updated_at")
	public String updated_at;
	
	/**
	 * Looks up a row whose _id equals id. If one is found, this object's fields are copied onto it
	 * and it is saved, so the stored row is rewritten instead of a duplicate being inserted;
	 * otherwise this object is saved as a new row.
	 */
	public void update(){
		StartUp start_up = new Select().from(StartUp.class).where("_id = ?", id).executeSingle();
		if (start_up != null) {
			start_up.copy(this);
			start_up.save();
		} else {
			this.save();
		}
	}

	private void copy(StartUp start_up) {
		this.id = start_up.id;
		this.beauty640x960 = start_up.beauty640x960;
		this.beauty640x1136 = start_up.beauty640x1136;
		this.version640x960 = start_up.version640x960;
		this.version640x1136 = start_up.version640x1136;
		this.created_at = start_up.created_at;
		this.updated_at = start_up.updated_at;		
	}
}
