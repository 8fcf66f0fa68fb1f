package com.soldedor.cache;

/**
 * Mutable holder with no validation: setters accept null and store the value as given.
 */
public class QueryBean
{
	 /**
	  * Numeric fields start at 0 and hasSpecialCharactor starts false.
	  */
	 public int cleartime;
	 /**
	  * String fields start as empty strings, so their getters return non-null unless null was set.
	  */
	 public String PackageName = "";
	 public String pathquerydir_dir = "";
	 public String pathquerydir_dir1 = "";
	 public String pathquerydir_dir2 = "";
	 public String pathquerydir_dir3 = "";
	 public String pqdm= "";
	 public String routeinqueryRoute_id = "";
	 public  String routeinquery_langnamedesc = "";
	 public int routeinquery_media_clean_type;
	 public int routeinquery_routetype;
	 public boolean hasSpecialCharactor;
	 /**
	  * Unlike the other strings, this one starts null.
	  */
	 public String specialCharactor;
	 /**
	 * @return the PackageName
	 */
	public String getPackageName() {
		return PackageName;
	}
	/**
	 * @param PackageName the PackageName to set
	 */
	public void setPackageName(String PackageName) {
		this.PackageName = PackageName;
	}
	/**
	 * @return the pathquerydir_dir
	 */
	public String getPathquerydir_dir() {
		return pathquerydir_dir;
	}
	/**
	 * @param pathquerydir_dir the pathquerydir_dir to set
	 */
	public void setPathquerydir_dir(String pathquerydir_dir) {
		this.pathquerydir_dir = pathquerydir_dir;
	}
	/**
	 * @return the pathquerydir_dir1
	 */
	public String getPathquerydir_dir1() {
		return pathquerydir_dir1;
	}
	/**
	 * @param pathquerydir_dir1 the pathquerydir_dir1 to set
	 */
	public void setPathquerydir_dir1(String pathquerydir_dir1) {
		this.pathquerydir_dir1 = pathquerydir_dir1;
	}
	/**
	 * @return the pathquerydir_dir2
	 */
	public String getPathquerydir_dir2() {
		return pathquerydir_dir2;
	}
	/**
	 * @param pathquerydir_dir2 the pathquerydir_dir2 to set
	 */
	public void setPathquerydir_dir2(String pathquerydir_dir2) {
		this.pathquerydir_dir2 = pathquerydir_dir2;
	}
	/**
	 * @return the pathquerydir_dir3
	 */
	public String getPathquerydir_dir3() {
		return pathquerydir_dir3;
	}
	/**
	 * @param pathquerydir_dir3 the pathquerydir_dir3 to set
	 */
	public void setPathquerydir_dir3(String pathquerydir_dir3) {
		this.pathquerydir_dir3 = pathquerydir_dir3;
	}
	/**
	 * @return the pqdm
	 */
	public String getPqdm() {
		return pqdm;
	}
	/**
	 * @param pqdm the pqdm to set
	 */
	public void setPqdm(String pqdm) {
		this.pqdm = pqdm;
	}
	/**
	 * @return the routeinqueryRoute_id
	 */
	public String getRouteinqueryRoute_id() {
		return routeinqueryRoute_id;
	}
	/**
	 * @param routeinqueryRoute_id the routeinqueryRoute_id to set
	 */
	public void setRouteinqueryRoute_id(String routeinqueryRoute_id) {
		this.routeinqueryRoute_id = routeinqueryRoute_id;
	}
	/**
	 * @return the routeinquery_langnamedesc
	 */
	public String getRouteinquery_langnamedesc() {
		return routeinquery_langnamedesc;
	}
	/**
	 * @param routeinquery_langnamedesc the routeinquery_langnamedesc to set
	 */
	public void setRouteinquery_langnamedesc(String routeinquery_langnamedesc) {
		this.routeinquery_langnamedesc = routeinquery_langnamedesc;
	}
	/**
	 * @return the routeinquery_media_clean_type
	 */
	public int getRouteinquery_media_clean_type() {
		return routeinquery_media_clean_type;
	}
	/**
	 * @param routeinquery_media_clean_type the routeinquery_media_clean_type to set
	 */
	public void setRouteinquery_media_clean_type(int routeinquery_media_clean_type) {
		this.routeinquery_media_clean_type = routeinquery_media_clean_type;
	}
	/**
	 * @return the routeinquery_routetype
	 */
	public int getRouteinquery_routetype() {
		return routeinquery_routetype;
	}
	/**
	 * @param routeinquery_routetype the routeinquery_routetype to set
	 */
	public void setRouteinquery_routetype(int routeinquery_routetype) {
		this.routeinquery_routetype = routeinquery_routetype;
	}
	/**
	 * @return the hasSpecialCharactor
	 */
	public boolean isHasSpecialCharactor() {
		return hasSpecialCharactor;
	}
	/**
	 * @param hasSpecialCharactor the hasSpecialCharactor to set
	 */
	public void setHasSpecialCharactor(boolean hasSpecialCharactor) {
		this.hasSpecialCharactor = hasSpecialCharactor;
	}

	/**
	 * @return the specialCharactor
	 */
	public String getSpecialCharactor() {
		// May return null when never set.
		return specialCharactor;
	}
	/**
	 * @param specialCharactor the specialCharactor to set
	 */
	public void setSpecialCharactor(String specialCharactor) {
		this.specialCharactor = specialCharactor;
	}
	/**
	 * @return the cleartime
	 */
	public int getCleartime() {
		return cleartime;
	}
	/**
	 * @param cleartime the cleartime to set
	 */
	public void setCleartime(int cleartime) {
		this.cleartime = cleartime;
	}
	
	
	
}
