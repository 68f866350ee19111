/*
 * Holds one entry of sixteen fields taken from a JSON object or restored from a Parcel. The class
 * keeps two similarly named pairs, user_name with username and user_id with userid, and each field
 * is filled from its own JSON key, so the one a caller reads decides which value it gets. The
 * Parcel form writes seven strings, six ints and three strings. The Creator reads them back
 * through the sixteen-argument constructor in that same order.
 */
package com.lordenor.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HairStylistPageResult implements Parcelable{
	
	private String createtime;
	private String content;
	private String user_name;
	private String modelname;
	private String username;
	private String nickname;
	private String head_img;
	private int is_effect;
	private int user_id;
	private int pid;
	private int catid;
	private int id;
	private int userid;
	private String showid;
	private String showpic;
	private String comment_id;
	
	public int getUserid() {
		return userid;
	}



	public void setUserid(int userid) {
		this.userid = userid;
	}



	public String getShowid() {
		return showid;
	}



	public void setShowid(String showid) {
		this.showid = showid;
	}



	public String getShowpic() {
		return showpic;
	}



	public void setShowpic(String showpic) {
		this.showpic = showpic;
	}



	public String getComment_id() {
		return comment_id;
	}



	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}



	public String getCreatetime() {
		return createtime;
	}


	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}


	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getUser_name() {
		return user_name;
	}


	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}


	public String getModelname() {
		return modelname;
	}


	public void setModelname(String modelname) {
		this.modelname = modelname;
	}

	public String getUsername() {
		return username;
	}


	public void setUsername(String username) {
		this.username = username;
	}


	public int getIs_effect() {
		return is_effect;
	}


	public void setIs_effect(int is_effect) {
		this.is_effect = is_effect;
	}


	public String getNickname() {
		return nickname;
	}


	public void setNickname(String nickname) {
		this.nickname = nickname;
	}


	public String getHead_img() {
		return head_img;
	}


	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}


	public int getUser_id() {
		return user_id;
	}


	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}


	public int getPid() {
		return pid;
	}


	public void setPid(int pid) {
		this.pid = pid;
	}


	public int getCatid() {
		return catid;
	}


	public void setCatid(int catid) {
		this.catid = catid;
	}

	
	


	/**
	 * The parameters follow the parcel order: nickname and head_img come before is_effect, even
	 * though the body assigns is_effect first. Only the parameter order matters for
	 * createFromParcel.
	 */
	public HairStylistPageResult(String createtime, String content, String user_name, String modelname, String username,
			String nickname, String head_img, int is_effect, int user_id, int pid, int catid, int id,int userid,
			String showid, String showpic, String comment_id) {
		super();
		this.createtime = createtime;
		this.content = content;
		this.user_name = user_name;
		this.modelname = modelname;
		this.username = username;
		this.is_effect = is_effect;
		this.nickname = nickname;
		this.head_img = head_img;
		this.user_id = user_id;
		this.pid = pid;
		this.catid = catid;
		this.id = id;
		this.userid = userid;
		this.showid = showid;
		this.showpic = showpic;
		this.comment_id = comment_id;
	}



	/**
	 * Every key is optional: a missing string field becomes "" and a missing int field becomes 0.
	 * showid and comment_id are kept as strings, so optString stores an id sent as a number as its
	 * text form, for example 12 becomes "12".
	 */
	public HairStylistPageResult(JSONObject jsonObject){
		this.createtime=jsonObject.optString("createtime");
    	this.content=jsonObject.optString("content");
    	this.user_name=jsonObject.optString("user_name");
    	this.modelname=jsonObject.optString("modelname");
    	this.username=jsonObject.optString("username");
    	this.nickname=jsonObject.optString("nickname");
    	this.head_img=jsonObject.optString("head_img");
    	this.is_effect=jsonObject.optInt("is_effect");
    	this.user_id=jsonObject.optInt("user_id");
    	this.pid=jsonObject.optInt("pid");
    	this.catid=jsonObject.optInt("catid");
    	this.id=jsonObject.optInt("id");
    	this.userid=jsonObject.optInt("userid");
    	this.showid=jsonObject.optString("showid");
    	this.showpic=jsonObject.optString("showpic");
    	this.comment_id=jsonObject.optString("comment_id");
    }
	@Override
	public int describeContents() {
		// 0 means the parcel form of this object carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence is the contract with createFromParcel. Reordering any line, or adding a
		// field without adding its read at the same position, shifts every later value.
		dest.writeString(createtime);
		dest.writeString(content);
		dest.writeString(user_name);
		dest.writeString(modelname);
		dest.writeString(username);
		dest.writeString(nickname);
		dest.writeString(head_img);
		dest.writeInt(is_effect);
		dest.writeInt(user_id);
		dest.writeInt(pid);
		dest.writeInt(catid);
		dest.writeInt(id);
		dest.writeInt(userid);
		dest.writeString(showid);
		dest.writeString(showpic);
		dest.writeString(comment_id);
	}
	
	public static final Parcelable.Creator<HairStylistPageResult> CREATOR= new Parcelable.Creator<HairStylistPageResult>(){

		@Override
		public HairStylistPageResult createFromParcel(Parcel source) {
			
			// Seven readString calls, then six readInt, then three readString, evaluated left to
			// right to match writeToParcel.
			return new HairStylistPageResult(source.readString(), source.readString(), source.readString(), source.readString(),
					source.readString(),source.readString(), source.readString(), source.readInt(), source.readInt(), source.readInt(),
					source.readInt(), source.readInt(),source.readInt(), source.readString(), source.readString(), source.readString());
		}

		@Override
		public HairStylistPageResult[] newArray(int size) {
			// Returns an array of nulls of the requested length for Parcel's array unpacking.
			return new HairStylistPageResult[size];
		}
		
	};
	

}
