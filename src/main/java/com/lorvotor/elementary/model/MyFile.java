/*
 * Keeps a source URI, a local URI and an MD5 value as an ActiveAndroid row in MyFiles, saved by
 * insert-or-overwrite keyed on src_uri.
 */
package com.lorvotor.elementary.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.utils.TimeUtils;

@Table(name = "MyFiles")
public class MyFile extends Model  {

	@Column(name = "local_uri")
	public String local_uri;
	@Column(name = "_id")
	public int id;
	@Column(name = "src_uri")
	public String src_uri;
	@Column(name = "md5_value")
	public String md5_value;
	@Column(name = "created_at")
	public String created_at;
	public MyFile() {
		super();
	}
	
	private void copy(MyFile my_file) {
		this.id = my_file.id;
		this.src_uri = my_file.src_uri;
		this.local_uri = my_file.local_uri;
		this.md5_value = my_file.md5_value;
		this.created_at = my_file.created_at;	
	}
	
	/**
	 * Matches on src_uri, not _id. Two objects with the same source but different ids therefore
	 * end in one row, which carries the later call's id, local_uri, md5_value and created_at.
	 */
	public void update() {
		MyFile my_file = new Select().from(MyFile.class).where("src_uri = ?", src_uri).executeSingle();
		if (my_file != null) {
			my_file.copy(this);
			my_file.save();
		} else {
			this.save();
		}
	}
	
	/**
	 * created_at is stamped here by TimeUtils.currentTime(), so update() on an existing row
	 * replaces its timestamp with this object's construction time.
	 */
	public MyFile(int id, String src_uri, String local_uri, String md5_value) {
		super();
		this.id = id;
		this.src_uri = src_uri;
		this.local_uri = local_uri;
		this.md5_value = md5_value;
		this.created_at = TimeUtils.currentTime();
	}	
}
