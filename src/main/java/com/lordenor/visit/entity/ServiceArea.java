/*
 * Parcelable pair of a service area id and name, plus a selection flag. Only id and project_name
 * travel through a Parcel, so a copy read back from one always has isSelect 0.
 */
package com.lordenor.visit.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务区域的实体类
 *
 */
public class ServiceArea implements Parcelable {
	public int id;
	public String project_name;
	public int isSelect;
	
	public ServiceArea(int id, String project_name){
		this.id = id;
		this.project_name = project_name;
	}
	
	public ServiceArea(){
		
	}
	
	public static final Creator<ServiceArea> CREATOR = new Creator<ServiceArea>() {

		@Override
		public ServiceArea createFromParcel(Parcel source) {
			
			// Reads in the same order writeToParcel writes, int first and then string; changing
			// one side without the other would misread the parcel.
			int id = source.readInt();
			String name = source.readString();
			return new ServiceArea(id,name);
		}

		@Override
		public ServiceArea[] newArray(int size) {
			
			return new ServiceArea[size];
		}
	};
	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeInt(id);
		dest.writeString(project_name);
	}
	
}
