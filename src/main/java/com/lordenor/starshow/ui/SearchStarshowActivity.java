/*
 * Presents a search filter screen of radio-button groups and returns the chosen filters to the
 * calling activity as intent extras with result code 6. Each click checks the clicked button,
 * unchecks its siblings by hand and stores that group's code in a field. onCreate must inflate the
 * layout before initView looks up the buttons, and event then registers this activity as the one
 * click listener for all of them. The two sort buttons finish the screen at once, while the sex,
 * hair property, time and level choices only accumulate until the OK button calls doOk.
 */
package com.lordenor.starshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.lordenor.chinahairshow.R;

public class SearchStarshowActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Holds this activity so doOk can set the result and finish it.
	 */
	private Activity activity;
	private RadioButton newest,hot,woman,man,hairTypeRadioButton0,hairTypeRadioButton1,hairTypeRadioButton2,
	hairTypeRadioButton3,hairTypeRadioButton4,searchTimeRadioButton1,searchTimeRadioButton2,searchTimeRadioButton3,
	searchTimeRadioButton4,searchTimeRadioButton5,levelRadioButton0,levelRadioButton1,levelRadioButton2,
	levelRadioButton4;
	
	private Button okBtn;
	/**
	 * Filter codes start at "0", which doOk sends for any group the user never touches; hairstyle
	 * is only assigned here, so it always goes out as "0".
	 */
	private String hairtype = String.valueOf(0);
	private String content;
	private String hairstyle = String.valueOf(0);
	private String queryTimeType =String.valueOf(0);
	private String countType = String.valueOf(0);
	/**
	 * Defaults to 2, the same code the woman button sets, so the female value is sent when neither
	 * sex button is clicked.
	 */
	private int sex = 2;
	/**
	 * Stays 6 only when the screen is closed by OK; the newest button sets 5 and the hot button
	 * sets 3 before returning.
	 */
	private int queryType = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_starshow);
		activity = this;
		initView();
		event();
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout; an id
	 * missing from it leaves a null field and event would then throw.
	 */
	public void initView(){
		
		okBtn = (Button) findViewById(R.id.search_starshow_ok);
		
		newest = (RadioButton) findViewById(R.id.release_starshow_newest);
		hot = (RadioButton) findViewById(R.id.release_starshow_hot);
		woman = (RadioButton) findViewById(R.id.release_starshow_woman);
		man = (RadioButton) findViewById(R.id.release_starshow_man);
		
		hairTypeRadioButton0 = (RadioButton) findViewById(R.id.release_starshow_hair_property_ck0);
		hairTypeRadioButton1 = (RadioButton) findViewById(R.id.release_starshow_hair_property_ck1);
		hairTypeRadioButton2 = (RadioButton) findViewById(R.id.release_starshow_hair_property_ck2);
		hairTypeRadioButton3 = (RadioButton) findViewById(R.id.release_starshow_hair_property_ck3);
		hairTypeRadioButton4 = (RadioButton) findViewById(R.id.release_starshow_hair_property_ck4);
		
		searchTimeRadioButton1 = (RadioButton) findViewById(R.id.search_starshow_time_ck1);
		searchTimeRadioButton2 = (RadioButton) findViewById(R.id.search_starshow_time_ck2);
		searchTimeRadioButton3 = (RadioButton) findViewById(R.id.search_starshow_time_ck3);
		searchTimeRadioButton4 = (RadioButton) findViewById(R.id.search_starshow_time_ck4);
		searchTimeRadioButton5 = (RadioButton) findViewById(R.id.search_starshow_time_ck5);
		
		levelRadioButton0 = (RadioButton) findViewById(R.id.search_starshowlevel_ck0);
		levelRadioButton1 = (RadioButton) findViewById(R.id.search_starshowlevel_ck1);
		levelRadioButton2 = (RadioButton) findViewById(R.id.search_starshowlevel_ck2);
		levelRadioButton4 = (RadioButton) findViewById(R.id.search_starshowlevel_ck4);
		
	}
	
	/**
	 * Every button shares this one listener, and onClick tells them apart by view id.
	 */
	public void event(){
		okBtn.setOnClickListener(this);
		newest.setOnClickListener(this);
		hot.setOnClickListener(this);
		man.setOnClickListener(this);
		woman.setOnClickListener(this);
		hairTypeRadioButton0.setOnClickListener(this);
		hairTypeRadioButton1.setOnClickListener(this);
		hairTypeRadioButton2.setOnClickListener(this);
		hairTypeRadioButton3.setOnClickListener(this);
		hairTypeRadioButton4.setOnClickListener(this);
		searchTimeRadioButton1.setOnClickListener(this);
		searchTimeRadioButton2.setOnClickListener(this);
		searchTimeRadioButton3.setOnClickListener(this);
		searchTimeRadioButton4.setOnClickListener(this);
		searchTimeRadioButton5.setOnClickListener(this);
		levelRadioButton0.setOnClickListener(this);
		levelRadioButton1.setOnClickListener(this);
		levelRadioButton2.setOnClickListener(this);
		levelRadioButton4.setOnClickListener(this);
		
	}
	/**
	 * Packs the six filter fields into extras, with sex and queryType as ints and the rest as
	 * strings, so the receiver must read each with the matching type.
	 */
	private void doOk(){
		Intent intent = new Intent();  
		intent.putExtra("hairtype", hairtype);
		intent.putExtra("hairstyle", hairstyle);
		intent.putExtra("queryTimeType", queryTimeType);
		intent.putExtra("countType", countType);
		intent.putExtra("sex", sex);
		intent.putExtra("queryType", queryType);
	    activity.setResult(6, intent);   
	    activity.finish();
	}

	@Override
	public void onClick(View v) {
		// Each case unchecks the other buttons of its group itself, so after any click only the
		// clicked button in that group is checked and the field holds its code.
		switch (v.getId()) {
		
		// A sort choice returns immediately with whatever filters were set so far; for example,
		// tapping man and then hot sends sex 1 and queryType 3.
		case R.id.release_starshow_newest:
			hot.setChecked(false);
			newest.setChecked(true);
			queryType = 5;
			doOk();
			break;
		case R.id.release_starshow_hot:
			hot.setChecked(true);
			newest.setChecked(false);
			queryType = 3;
			doOk();
			break;
		case R.id.release_starshow_man:
			man.setChecked(true);
			woman.setChecked(false);
			sex = 1;
			break;
		case R.id.release_starshow_woman:
			man.setChecked(false);
			woman.setChecked(true);
			sex = 2;	
			break;
			//发型属性
		case R.id.release_starshow_hair_property_ck0:
			hairTypeRadioButton0.setChecked(true);
			hairTypeRadioButton1.setChecked(false);
			hairTypeRadioButton2.setChecked(false);
			hairTypeRadioButton3.setChecked(false);
			hairTypeRadioButton4.setChecked(false);
			hairtype = String.valueOf(0);
			break;
		case R.id.release_starshow_hair_property_ck1:
			hairTypeRadioButton0.setChecked(false);
			hairTypeRadioButton1.setChecked(true);
			hairTypeRadioButton2.setChecked(false);
			hairTypeRadioButton3.setChecked(false);
			hairTypeRadioButton4.setChecked(false);
			hairtype = String.valueOf(1);
			break;
		case R.id.release_starshow_hair_property_ck2:
			hairTypeRadioButton0.setChecked(false);
			hairTypeRadioButton1.setChecked(false);
			hairTypeRadioButton2.setChecked(true);
			hairTypeRadioButton3.setChecked(false);
			hairTypeRadioButton4.setChecked(false);
			hairtype = String.valueOf(2);
			break;
		case R.id.release_starshow_hair_property_ck3:
			hairTypeRadioButton0.setChecked(false);
			hairTypeRadioButton1.setChecked(false);
			hairTypeRadioButton2.setChecked(false);
			hairTypeRadioButton3.setChecked(true);
			hairTypeRadioButton4.setChecked(false);
			hairtype = String.valueOf(3);

			break;
		case R.id.release_starshow_hair_property_ck4:
			hairTypeRadioButton0.setChecked(false);
			hairTypeRadioButton1.setChecked(false);
			hairTypeRadioButton2.setChecked(false);
			hairTypeRadioButton3.setChecked(false);
			hairTypeRadioButton4.setChecked(true);
			hairtype = String.valueOf(4);
			break;
			//发型时间
		case R.id.search_starshow_time_ck1:
			searchTimeRadioButton1.setChecked(true);
			searchTimeRadioButton2.setChecked(false);
			searchTimeRadioButton3.setChecked(false);
			searchTimeRadioButton4.setChecked(false);
			searchTimeRadioButton5.setChecked(false);
			queryTimeType = String.valueOf(1);
			break;
		case R.id.search_starshow_time_ck2:
			searchTimeRadioButton1.setChecked(false);
			searchTimeRadioButton2.setChecked(true);
			searchTimeRadioButton3.setChecked(false);
			searchTimeRadioButton4.setChecked(false);
			searchTimeRadioButton5.setChecked(false);
			queryTimeType = String.valueOf(2);
			break;
		case R.id.search_starshow_time_ck3:
			searchTimeRadioButton1.setChecked(false);
			searchTimeRadioButton2.setChecked(false);
			searchTimeRadioButton3.setChecked(true);
			searchTimeRadioButton4.setChecked(false);
			searchTimeRadioButton5.setChecked(false);
			queryTimeType = String.valueOf(3);
			break;
		case R.id.search_starshow_time_ck4:
			searchTimeRadioButton1.setChecked(false);
			searchTimeRadioButton2.setChecked(false);
			searchTimeRadioButton3.setChecked(false);
			searchTimeRadioButton4.setChecked(true);
			searchTimeRadioButton5.setChecked(false);
			queryTimeType = String.valueOf(4);
			break;
		case R.id.search_starshow_time_ck5:
			searchTimeRadioButton1.setChecked(false);
			searchTimeRadioButton2.setChecked(false);
			searchTimeRadioButton3.setChecked(false);
			searchTimeRadioButton4.setChecked(false);
			searchTimeRadioButton5.setChecked(true);
			queryTimeType = String.valueOf(5);
			break;
			//发型等级
		case R.id.search_starshowlevel_ck0:
			levelRadioButton0.setChecked(true);
			levelRadioButton1.setChecked(false);
			levelRadioButton2.setChecked(false);
			levelRadioButton4.setChecked(false);
			countType = String.valueOf(0);
			break;
		case R.id.search_starshowlevel_ck1:
			levelRadioButton0.setChecked(false);
			levelRadioButton1.setChecked(true);
			levelRadioButton2.setChecked(false);
			levelRadioButton4.setChecked(false);
			countType = String.valueOf(1);
			break;
		case R.id.search_starshowlevel_ck2:
			levelRadioButton0.setChecked(false);
			levelRadioButton1.setChecked(false);
			levelRadioButton2.setChecked(true);
			levelRadioButton4.setChecked(false);
			countType = String.valueOf(2);
			break;
		case R.id.search_starshowlevel_ck4:
			levelRadioButton0.setChecked(false);
			levelRadioButton1.setChecked(false);
			levelRadioButton2.setChecked(false);
			levelRadioButton4.setChecked(true);
			countType = String.valueOf(5);
			break;
		// Sends the accumulated filters; queryType keeps its default 6 here unless a sort button
		// set it.
		case R.id.search_starshow_ok:	
			doOk();
			break;
		default:
			break;
		}
	}

}
