package com.lorvotor.elementary.model;

/**
 * Flattened view that combines one account-serie link with its serie. The comment after each field
 * says which source fills it.
 */
public class Experience {
	public int id;//from ASE(account_series) 
	public int serie_id;//from ASE
	public int account_id;//from serie
	public String duty;//from ASE
	public int role;//from ASE
	public int display_order;//from ASE
	public String created_at;//from ASE
	public String updated_at;//from ASE
	public int operator_id;//from ASE
	public int series_status;//from ASE
	public boolean deleted;//from ASE
	public boolean online;//from ASE
	public int online_videos_count;//from serie
	public XKUser account;//from ASE
	public String title;//from serie
	public String on_air_at;//from serie
	/**
	 * Filled from the link's account_id, while account_id above holds the serie's account_id; the
	 * two are kept as separate fields.
	 */
	public int accountId;//from ASE
	public String cover;//from serie
	public boolean is_has_season;//from serie
	public int onlines_count;//from serie
	public String description;//from serie
	public int view_count;//from serie
	public int follows_count;//from serie
	public int _likes_count;//from serie
	public int _posts_count;//from serie
	public String update_to;//from serie
	public int update_to_episode;//from serie
	public Cover_16x6 cover_16x6;//from serie
	public Cover_16x9 cover_16x9;//from serie
	
	public Experience(){
	}
	
	/**
	 * This sets only link fields and copyfromSerie sets only serie fields, so the two calls can
	 * run in either order. account is shared by reference, not cloned.
	 */
	public void copyfromAccountSerie(XKAccountSerie account_serie){
		this.id=account_serie.id;
		this.accountId=account_serie.account_id;
		this.serie_id=account_serie.serie_id;
		this.duty=account_serie.duty;
		this.role=account_serie.role;
		this.display_order=account_serie.display_order;
		this.created_at=account_serie.created_at;
		this.updated_at=account_serie.updated_at;
		this.operator_id=account_serie.operator_id;
		this.series_status=account_serie.series_status;
		this.deleted=account_serie.deleted;
		this.online=account_serie.online;
		this.account=account_serie.account;
	}
	public void copyfromSerie(XKSerie serie){
		this.title=serie.title;
		this.on_air_at=serie.on_air_at;
		this.account_id=serie.account_id;
		
		this.view_count=serie.view_count;
		this.follows_count=serie.follows_count;
		this.description=serie.description;
		this.cover=serie.cover;
		this.is_has_season=serie.is_has_season;
		this.onlines_count=serie.onlines_count;
		
		this._likes_count=serie._likes_count;
		this._posts_count=serie._posts_count;
		
		this.cover_16x6=serie.cover_16x6;
		this.cover_16x9=serie.cover_16x9;
		this.update_to_episode=serie.update_to_episode;
		this.update_to=serie.update_to;
		this.online_videos_count=serie.online_videos_count;
		
	}
}
