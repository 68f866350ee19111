/*
 * Joins the fourth "@"-separated field of each "->"-separated segment with commas, for example
 * "a@b@c@Cut->d@e@f@Dye" gives "Cut,Dye".
 */
package com.lordenor.visit.ui;

public class UtilsVisit {

	/**
	 * 取项目名称通过自由行的项目字符串
	 */
	public static String getProjectName(String project){

		try{
			String[] prjList=project.split("->");
			StringBuilder projectStr=new StringBuilder();
			for(int i=0;i<prjList.length;i++){
				// A null input or a segment with fewer than four fields throws, and the method
				// then returns "".
				String[] prj=prjList[i].split("@");
				if(i==(prjList.length-1)){
					projectStr.append(prj[3]);
				}else{
					projectStr.append(prj[3]+",");
				}
			}
			return projectStr.toString();
		}catch(Exception e){
			e.printStackTrace();
			try {
				return "";
			}catch (Exception ex){

			}
		}
		return "";
	}

}
