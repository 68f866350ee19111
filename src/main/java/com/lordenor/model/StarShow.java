/*
 * Models one hairstyle show post: author, hair attributes, location, picture list, and counters
 * for likes, rewards, roses and bombs. It is built from a server JSON object or rebuilt from a
 * Parcel. The JSON constructor pulls scalar values by key and flattens the showpicfile array of
 * objects into a list of picture strings. writeToParcel and CREATOR carry all 28 constructor
 * values in one fixed order. After JSON parsing, sList and showpicfile point to the same list
 * object; after a Parcel round trip, only showpicfile holds the pictures and sList is empty.
 */
package com.lordenor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发型秀
 */
public class StarShow implements Parcelable {
	/**
	 * Created empty for every instance. The JSON constructor appends to it and then assigns the
	 * same object to showpicfile, so a change through one reference shows in the other until
	 * setsList or setShowpicfile replaces one of them.
	 */
	private ArrayList<String> sList = new ArrayList<String>();//从showpicfile中取出的各图片showpic
	private String face;
	private int sex;
	private int hairquality;
	private int id;
	private String createtime;
	private int hairnum;
	private String username;
	private String showpic;
	private int user_id;
	private String showsalog;
	/**
	 * This is a boxed Double. The JSON constructor stores optDouble's result here, which is NaN
	 * rather than null when the key is missing.
	 */
	private Double location_lat;
	private int haircurls;
	private int hairtype;
	private int is_effect;
	private int showtype;
	private String cityid;
	private String content;
	private Double location_lng;
	private int hairstyle;
	private int is_recommend;
	private int fxs;
	private ArrayList<String> showpicfile;//showpicfile接口 
	private int dp_count;//点赞数目
	private int imageHeight;//图片的高度
	private int piao_count;//打赏数
	private int rose_count;//玫瑰
	private int bomb_count;//炸弹数
	private int imageWidth;//图片的宽度
	
	public int getDp_count() {
		return dp_count;
	}

	public void setDp_count(int dp_count) {
		this.dp_count = dp_count;
	}

	
	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	
	public int getPiao_count() {
		return piao_count;
	}

	public void setPiao_count(int piao_count) {
		this.piao_count = piao_count;
	}

	
	public int getRose_count() {
		return rose_count;
	}

	public void setRose_count(int rose_count) {
		this.rose_count = rose_count;
	}

	
	public int getBomb_count() {
		return bomb_count;
	}

	public void setBomb_count(int bomb_count) {
		this.bomb_count = bomb_count;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	/**
	 * Returns the live list rather than a copy. A caller that changes it also changes showpicfile
	 * while both still share one object.
	 */
	public ArrayList<String> getsList() {
		return sList;
	}

	public void setsList(ArrayList<String> sList) {
		this.sList = sList;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getHairquality() {
		return hairquality;
	}

	public void setHairquality(int hairquality) {
		this.hairquality = hairquality;
	}

	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getHairnum() {
		return hairnum;
	}

	public void setHairnum(int hairnum) {
		this.hairnum = hairnum;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getShowpic() {
		return showpic;
	}

	public void setShowpic(String showpic) {
		this.showpic = showpic;
	}
	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getShowsalog() {
		return showsalog;
	}

	public void setShowsalog(String showsalog) {
		this.showsalog = showsalog;
	}

	
	public Double getLocation_lat() {
		return location_lat;
	}

	public void setLocation_lat(Double location_lat) {
		this.location_lat = location_lat;
	}

	
	public int getHaircurls() {
		return haircurls;
	}

	public void setHaircurls(int haircurls) {
		this.haircurls = haircurls;
	}

	
	public int getHairtype() {
		return hairtype;
	}

	public void setHairtype(int hairtype) {
		this.hairtype = hairtype;
	}

	
	public int getIs_effect() {
		return is_effect;
	}

	public void setIs_effect(int is_effect) {
		this.is_effect = is_effect;
	}

	
	public int getShowtype() {
		return showtype;
	}

	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}

	
	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	
	public Double getLocation_lng() {
		return location_lng;
	}

	public void setLocation_lng(Double location_lng) {
		this.location_lng = location_lng;
	}

	

	public int getHairstyle() {
		return hairstyle;
	}

	public void setHairstyle(int hairstyle) {
		this.hairstyle = hairstyle;
	}

	public int getIs_recommend() {
		return is_recommend;
	}

	public void setIs_recommend(int is_recommend) {
		this.is_recommend = is_recommend;
	}

	
	public int getFxs() {
		return fxs;
	}

	public void setFxs(int fxs) {
		this.fxs = fxs;
	}

	
	/**
	 * After JSON parsing this is never null: it is either the parsed pictures or the empty sList.
	 */
	public ArrayList<String> getShowpicfile() {
		return showpicfile;
	}

	public void setShowpicfile(ArrayList<String> showpicfile) {
		this.showpicfile = showpicfile;
	}

	/**
	 * Takes its values in the same order that writeToParcel emits them, which lets CREATOR pass
	 * each read straight through. sList is not set here and keeps the empty list from its
	 * initializer.
	 */
	public StarShow(String face, int sex, int hairquality, int id,
			String createtime, int hairnum, String username, String showpic,
			int user_id, String showsalog, Double location_lat, int haircurls,
			int hairtype, int is_effect, int showtype, String cityid,
			String content, Double location_lng, int hairstyle,
			int is_recommend, int fxs, ArrayList<String> showpicfile,
			int dp_count, int imageHeight, int piao_count, int rose_count,
			int bomb_count, int imageWidth) {
		super();
		this.face = face;
		this.sex = sex;
		this.hairquality = hairquality;
		this.id = id;
		this.createtime = createtime;
		this.hairnum = hairnum;
		this.username = username;
		this.showpic = showpic;
		this.user_id = user_id;
		this.showsalog = showsalog;
		this.location_lat = location_lat;
		this.haircurls = haircurls;
		this.hairtype = hairtype;
		this.is_effect = is_effect;
		this.showtype = showtype;
		this.cityid = cityid;
		this.content = content;
		this.location_lng = location_lng;
		this.hairstyle = hairstyle;
		this.is_recommend = is_recommend;
		this.fxs = fxs;
		this.showpicfile = showpicfile;
		this.dp_count = dp_count;
		this.imageHeight = imageHeight;
		this.piao_count = piao_count;
		this.rose_count = rose_count;
		this.bomb_count = bomb_count;
		this.imageWidth = imageWidth;
	}
	
/**
 * No scalar key is required. Missing or mistyped keys fall back to 0 from optInt and an empty
 * string from optString, and optDouble gives NaN for the two coordinates.
 */
public StarShow(JSONObject jsonObject) {
		super();
		this.face = jsonObject.optString("face");
		this.sex = jsonObject.optInt("sex");
		this.hairquality = jsonObject.optInt("hairquality");
		this.id = jsonObject.optInt("id");
		this.createtime = jsonObject.optString("createtime");
		this.hairnum = jsonObject.optInt("hairnum");
		this.username = jsonObject.optString("username");
		this.showpic = jsonObject.optString("showpic");
		this.user_id = jsonObject.optInt("user_id");
		this.showsalog = jsonObject.optString("showsalog");
		this.location_lat = jsonObject.optDouble("location_lat");
		this.haircurls = jsonObject.optInt("haircurls");
		this.hairtype = jsonObject.optInt("hairtype");
		this.is_effect = jsonObject.optInt("is_effect");
		this.showtype = jsonObject.optInt("showtype");
		this.cityid = jsonObject.optString("cityid");
		this.content = jsonObject.optString("content");
		this.location_lng = jsonObject.optDouble("location_lng");
		this.hairstyle = jsonObject.optInt("hairstyle");
		this.is_recommend = jsonObject.optInt("is_recommend");
		this.fxs = jsonObject.optInt("fxs");
		// Expects an array of objects, each with a showpic key; for
		// [{"showpic":"a.jpg"},{"showpic":"b.jpg"}], sList ends as [a.jpg, b.jpg]. An object
		// without showpic adds optString's empty default. An element that is not an object throws
		// JSONException, which is caught here, so pictures read before it are kept and the rest
		// are dropped.
		if(jsonObject.has("showpicfile")){
			try {
				JSONArray showpicfiles = jsonObject.getJSONArray("showpicfile");
				for(int i = 0;i < showpicfiles.length();i++){
					JSONObject object = showpicfiles.getJSONObject(i);
					String s = object.optString("showpic");
					sList.add(s);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs whether or not the key was present, so with no array, showpicfile becomes the same
		// empty list as sList rather than null.
		this.showpicfile = sList;
		this.dp_count = jsonObject.optInt("dp_count");
		this.imageHeight = jsonObject.optInt("imageHeight");//图片的高度
		this.piao_count = jsonObject.optInt("piao_count");
		this.rose_count = jsonObject.optInt("rose_count");
		this.bomb_count = jsonObject.optInt("bomb_count");
		this.imageWidth = jsonObject.optInt("imageWidth");//图片的宽度
	}


	/**
	 * Each read must match the type and position of the matching write in writeToParcel, because
	 * Parcel stores values without names. One mismatch shifts every later field; for example,
	 * dropping the fxs read would put the list's data into fxs.
	 */
	public static final Creator<StarShow> CREATOR = new Creator<StarShow>() {

		@Override
		public StarShow createFromParcel(Parcel source) {
			// The location reads are wrapped with Double.valueOf to fit the boxed constructor
			// parameters. showpicfile is restored with readArrayList using the anonymous Creator's
			// class loader, and the raw result is cast to ArrayList<String>.
			return new StarShow(
					source.readString(),//face
					source.readInt(),//sex
					source.readInt(),//hairquality
					source.readInt(),//id
					source.readString(),//createtime
					source.readInt(),//hairnum
					source.readString(),//username
					source.readString(),//showpic
					source.readInt(),//user_id
					source.readString(),//showsalog
					Double.valueOf(source.readDouble()),//location_lat
					source.readInt(),//haircurls
					source.readInt(),//hairtype
					source.readInt(),//is_effect
					source.readInt(),//showtype
					source.readString(),//cityid
					source.readString(),//content
					Double.valueOf(source.readDouble()),//location_lng
					source.readInt(),//hairstyle
					source.readInt(),//is_recommend
					source.readInt(),//fxs
					(ArrayList<String>) source.readArrayList(getClass().getClassLoader()),//showpicfile
					source.readInt(),//dp_count
					source.readInt(),//imageHeight
					source.readInt(),//piao_count
					source.readInt(),//rose_count
					source.readInt(),//bomb_count
					source.readInt())//imageWidth
					;
		}

		@Override
		public StarShow[] newArray(int size) {
			return new StarShow[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(face);
		dest.writeInt(sex);
		dest.writeInt(hairquality);
		dest.writeInt(id);
		dest.writeString(createtime);
		dest.writeInt(hairnum);
		dest.writeString(username);
		dest.writeString(showpic);
		dest.writeInt(user_id);
		dest.writeString(showsalog);
		// writeDouble takes a primitive, so the boxed coordinate is unboxed here. A NaN produced
		// by JSON parsing is written and read back as NaN.
		dest.writeDouble(location_lat);
		dest.writeInt(haircurls);
		dest.writeInt(hairtype);
		dest.writeInt(is_effect);
		dest.writeInt(showtype);
		dest.writeString(cityid);
		dest.writeString(content);
		dest.writeDouble(location_lng);
		dest.writeInt(hairstyle);
		dest.writeInt(is_recommend);
		dest.writeInt(fxs);
		// writeList writes the strings in list order, and readArrayList in CREATOR restores them
		// in that same order at this same position, between fxs and dp_count.
		dest.writeList(showpicfile);
		dest.writeInt(dp_count);
		dest.writeInt(imageHeight);
		dest.writeInt(piao_count);
		dest.writeInt(rose_count);
		dest.writeInt(bomb_count);
		dest.writeInt(imageWidth);
	}

	/**
	 * Nothing in the parcel is a file descriptor, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

}
