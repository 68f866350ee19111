/*
 * Holds one post and moves it between components as a Parcelable. An object is built in one of two
 * ways. The JSONObject constructor reads each key with the lenient org.json opt getters and
 * collects the showpic of each element in the showpicfile array. The full constructor is called by
 * CREATOR with values read back from a Parcel. writeToParcel and createFromParcel must keep one
 * shared field order. The class has two list fields, sList and showpicfile, which the JSON
 * constructor points at the same list.
 */
package com.lordenor.starshow.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 星生活Bean
 */
public class StarShow implements Parcelable {

	/**
	 * Parameters follow exactly the order in which writeToParcel writes the fields, which is how
	 * CREATOR rebuilds an object. sList is not set here and stays a new empty list, so only
	 * showpicfile carries the pictures.
	 */
	public StarShow(String face, int sex, int hairquality, int id,
			String createtime, int hairnum, String username, String showpic,
			int user_id, String showsalog, Double location_lat, int haircurls,
			int hairtype, int is_effect, int showtype, String cityid,
			String content, Double location_lng, int hairstyle,
			int is_recommend, int fxs, ArrayList<String> showpicfile,
			int dp_count, int imageHeight, int piao_count, int rose_count,
			int bomb_count, int imageWidth) {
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
	 * Missing keys fall back to org.json defaults: 0 for every int field and NaN for the two
	 * coordinates, so an absent count cannot be told apart from a real zero.
	 */
	public StarShow(JSONObject json) {

		face = json.optString("face");
		sex = json.optInt("sex");
		hairquality = json.optInt("hairquality");
		id = json.optInt("id");
		createtime = json.optString("createtime");
		hairnum = json.optInt("hairnum");
		username = json.optString("username");
		showpic = json.optString("showpic");
		user_id = json.optInt("user_id");
		showsalog = json.optString("showsalog");
		location_lat = json.optDouble("location_lat");
		haircurls = json.optInt("haircurls");
		hairtype = json.optInt("hairtype");
		is_effect = json.optInt("is_effect");
		showtype = json.optInt("showtype");
		cityid = json.optString("cityid");
		content = json.optString("content");

		location_lng = json.optDouble("location_lng");
		hairstyle = json.optInt("hairstyle");
		is_recommend = json.optInt("is_recommend");
		fxs = json.optInt("fxs");
		// Each element must be an object whose showpic is taken. If an element is not an object,
		// getJSONObject throws, the loop stops and the pictures read so far are kept: for
		// [{showpic:a}, "x", {showpic:c}] the list ends as [a].
		if (json.has("showpicfile")) {
			JSONArray jArray;
			try {
				jArray = json.getJSONArray("showpicfile");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					String pic = jsonObject.optString("showpic");
					// sList is already non-null here, because field initializers run before the
					// constructor body even though the field is declared further down.
					this.sList.add(pic);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Assigned outside the if, so for JSON-built objects showpicfile is never null and is the
		// same list object as sList; an add through either is seen through the other.
		this.showpicfile = sList;
		dp_count = json.optInt("dp_count");

		imageHeight = json.optInt("imageHeight");

		piao_count = json.optInt("piao_count");

		rose_count = json.optInt("rose_count");

		bomb_count = json.optInt("bomb_count");

		imageWidth = json.optInt("imageWidth");
	}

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
	 * Exposed directly by getsList and setsList, which pass the reference itself.
	 */
	private ArrayList<String> sList = new ArrayList<String>();

	public ArrayList<String> getsList() {
		return sList;
	}

	/**
	 * Replacing sList does not touch showpicfile, even when the two were shared after JSON
	 * parsing.
	 */
	public void setsList(ArrayList<String> sList) {
		this.sList = sList;
	}

	private int dp_count;
	private int imageHeight;
	private int piao_count;
	private int rose_count;

	private int bomb_count;

	private int imageWidth;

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
	 * Boxed Double; the JSON constructor fills it with optDouble, so an absent key yields NaN
	 * rather than null.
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
	/**
	 * Picture URLs; written to the parcel as a generic list and the only list restored by CREATOR.
	 */
	private ArrayList<String> showpicfile;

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

	public ArrayList<String> getShowpicfile() {
		return showpicfile;
	}

	public void setShowpicfile(ArrayList<String> showpicfile) {
		this.showpicfile = showpicfile;
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the parcel format: createFromParcel reads the same types in the same
		// sequence. Adding a field means changing this method, the CREATOR call and the full
		// constructor together; a mismatch shifts every later value.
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
		// writeList stores each element's type, which lets readArrayList restore the Strings.
		dest.writeList(showpicfile);
		dest.writeInt(dp_count);
		dest.writeInt(imageHeight);
		dest.writeInt(piao_count);
		dest.writeInt(rose_count);
		dest.writeInt(bomb_count);
		dest.writeInt(imageWidth);
	}
	
	public static final Parcelable.Creator<StarShow> CREATOR = new Parcelable.Creator<StarShow>() {  
        //将Parcel对象反序列化为StarShow  
        public StarShow createFromParcel(Parcel in) {  
        	
            // Java evaluates arguments left to right, so the reads happen in the write order
            // above. Inside the anonymous Creator, getClass() is the Creator class, and its class
            // loader is passed to readArrayList.
            return new StarShow(in.readString(), 
            		in.readInt(), 
            		in.readInt(), 
            		in.readInt(), 
            		in.readString(), 
            		in.readInt(), 
            		in.readString(), 
            		in.readString(), 
            		in.readInt(), 
            		in.readString(), 
            		in.readDouble(), 
            		in.readInt(), 
            		in.readInt(), 
            		in.readInt(), 
            		in.readInt(), 
            		in.readString(), 
            		in.readString(), 
            		in.readDouble(), 
            		in.readInt(), 
            		in.readInt(), 
            		in.readInt(), 
            		(ArrayList<String>)in.readArrayList(getClass().getClassLoader()), 
            		in.readInt(),
            		in.readInt(),
            		in.readInt(),
            		in.readInt(),
            		in.readInt(),
            		in.readInt());  
        }  
      
        // Lets the framework allocate typed arrays when reading StarShow arrays from a parcel.
        public StarShow[] newArray(int size) {  
            return new StarShow[size];  
        }  
          
    };  

}
