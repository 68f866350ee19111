/*
 * Shows a paged grid of face icons and converts between three forms of the same text: an icon span
 * for an edit box, the HTML that Html.toHtml makes from it, and plain text with "<-name->"
 * markers. initView loads two parallel lists, one of resource ids and one of names, and builds one
 * GridView page per totalCount items into the MyViewPager2. A tap on a cell turns that cell's id
 * into an image span and passes it to the FaceCallBack. getText turns edited content into marker
 * text, and getHtmlContent turns marker text back into spans.
 */
package com.lordenor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordenor.chinahairshow.R;
import com.lordenor.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceLayout extends LinearLayout {
	
	/**
	 * Receives one image span per tapped face; with no callback set, taps are ignored.
	 */
	public interface FaceCallBack{
		public void EditCallBack(CharSequence charSequence);
	}
	
	private Context context;
	public MyViewPager2 faceGridView;
	private List<Integer> faceIntegers = new ArrayList<Integer>();
	private List<String> faceNameList = new ArrayList<String>();
	private FaceCallBack faceCallBack;
	/**
	 * iconSize and verticalSpacing start as density-independent values and are turned into pixels
	 * once in initView, so at density 2.0 iconSize becomes 44.
	 */
	private int iconSize = 22;
	private int verticalSpacing = 10;
	/**
	 * Faces per page; 28 fills 4 rows of the fixed 7 columns.
	 */
	private int totalCount = 28;
	private InputMethodManager imm;
	
	public FaceLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public FaceLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public FaceLayout(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	public FaceLayout(Context context,FaceCallBack faceCallBack){
		super(context);
		this.context = context;
		this.faceCallBack = faceCallBack;
		initView();
	}
	
	public void setFaceCallBack(FaceCallBack faceCallBack) {
		this.faceCallBack = faceCallBack;
	}
	
	private void initView(){
		verticalSpacing = (int) (verticalSpacing*Utils.getDensity(context));
		iconSize = (int) (iconSize*Utils.getDensity(context));
		View parentView = LayoutInflater.from(context).inflate(R.layout.face_layout,this,true);
		faceGridView = (MyViewPager2)parentView.findViewById(R.id.comment_face_grdv);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The lists start empty, so this loads them; entries with the same index in "id" and
		// "name" describe the same face, which getHtmlContent relies on.
		if(faceIntegers.size()==0){
			Map<String, List> m = Utils.getImageValues();
			faceIntegers = m.get("id"); 
			faceNameList = m.get("name");
		}
		initFaceView();
	}
	
	/**
	 * count is the number of rows, so setCount(3) gives 21 faces per page and rebuilds every page.
	 */
	public void setCount(int count){
		totalCount = count*7;
		initFaceView();
	}
	
	private void initFaceView() {
		int pageCount;
		List<View> gridList = new ArrayList<View>();
		// Rounds the page count up: 60 faces at 28 per page give 60/28 = 2 full pages plus 1 for
		// the remaining 4.
		if (faceIntegers.size() % totalCount > 0)
			pageCount = faceIntegers.size() / totalCount + 1;
		else
			pageCount = faceIntegers.size() / totalCount;
		for (int i = 0; i < pageCount; i++) {
			GridView gridView = new GridView(context);
			gridView.setVerticalSpacing(verticalSpacing);
			gridView.setNumColumns(7);
			// Only the last page of an uneven split gets the remainder as its count, so no adapter
			// reads past the end of the list.
			if(faceIntegers.size()%totalCount>0&&i==pageCount-1){
				gridView.setAdapter(new FaceAdapter(faceIntegers.size()%totalCount, i));
			}else gridView.setAdapter(new FaceAdapter(totalCount, i));
			gridList.add(gridView);
			// The page index is kept so that a click can be mapped back to the whole list.
			gridView.setOnItemClickListener(new FaceListen(i));
		}
		faceGridView.setContent(gridList);
	}
	
	private class FaceAdapter extends BaseAdapter {
		private int count;
		private int index;
		
		public FaceAdapter(int count,int index) {
			this.count = count;
			this.index = index;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					ViewHolder viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context)
							.inflate(R.layout.face_item_layout, null);
					viewHolder.imageView = (ImageView) convertView.findViewById(R.id.face_item_img);
					convertView.setTag(viewHolder);
				}
					ViewHolder viewHolder2 = (ViewHolder) convertView.getTag();
					// The position on the page becomes an index into the whole list: page 2, cell
					// 5, at 28 per page is 2*28+5 = 61; any exception is printed and the view is
					// returned as it is.
					viewHolder2.imageView.setImageResource(faceIntegers.get(index*totalCount+position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView imageView ; 
	}
	
	private class FaceListen implements AdapterView.OnItemClickListener{
		private int index;
		
		public FaceListen(int index) {
			this.index = index;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Html.ImageGetter imageGetter = new Html.ImageGetter() {
			    public Drawable getDrawable(String source) {
			        int id = Integer.parseInt(source);
			        Drawable d = getResources().getDrawable(id);
			        d.setBounds(0, 0, iconSize, iconSize);
			        return d;
			    }
			};
			// The resource id is written as the img src, and the getter parses it back and sizes
			// the drawable to iconSize square.
			CharSequence charSequence = Html.fromHtml("<img src='"+faceIntegers.get(index*totalCount+position)+"'/>", imageGetter, null);
			if(faceCallBack!=null){
				faceCallBack.EditCallBack(charSequence);
			}
		}
		
	}
	
	/**
	 * Reverses the spans, for example ' src="123">hi' becomes "<-" plus the resource entry name
	 * for 123 plus "->hi"; text between images is kept.
	 */
	public String getText(Spanned cs) {
        String temp = FilterHtml(Html.toHtml(cs));
        try {
        	String[] split = temp.split("<img");
        	temp = "";
        	for (int i = 0; i < split.length; i++) {
				String string = split[i];
				if(string.contains("src=")) {
					// Removing 'src="' and splitting on '">' leaves the id, with a leading space
					// that trim removes, first and the text after the tag in the following pieces.
					String[] split2 = string.replace("src=\"", "").split("\">");
					for (int j = 0; j < split2.length; j++) {
						if(j==0)temp+="<-"+getResources().getResourceEntryName(Integer.parseInt(split2[0].trim()))+"->";
						else 	temp+=split2[j];
					}
				}
				else {
					temp+=string;
				}
			}
        } catch (Exception e) {
            e.getStackTrace();
        }
        return temp;
    }

	public String FilterHtml(String str) {
		// 去除HTML标签（保留br和img）
		str = str.replaceAll("<(?!br|img)[^>]+>", "");
		str = str.trim();
		str = UnicodeToGBK2(str);

		return str;
	}

	public String UnicodeToGBK2(String strcode) {
		// Decodes decimal entities: "x&#65;y" splits on ";" into "x&#65" and "y", which gives
		// "xAy"; limit -1 keeps trailing empty pieces.
		String[] gbk = strcode.split(";", -1);
		String rs = "";
		for (int i = 0; i < gbk.length; i++) {
			String str = gbk[i];
			int ki = str.indexOf("&#");
			if (ki > -1) {
				String knum = str;
				if (ki > 0) {
					String kstr = str.substring(0, ki);
					rs += kstr;
					knum = str.substring(ki);
				}
				knum = knum.replace("&#", "");
				// Anything but decimal digits after "&#" makes parseInt throw a
				// NumberFormatException to the caller.
				int num = Integer.parseInt(knum);
				rs += new String(Character.toChars(num));
			} else {
				rs += gbk[i];
				// Puts back the ";" that split removed from plain pieces, except after the last
				// piece, which had none.
				if (i < gbk.length - 1) rs += ";";
			}
		}
		return rs;
	}
	
	public void hideOrShowSoftInput() {
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void hideSoftInput(View view) {
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public CharSequence getHtmlContent(String str) {
		// Null or empty input gives an empty string without parsing.
		if (str == null || "".equals(str)) {
			return "";
		} else {

			// Each pass replaces every copy of the next token. An unknown name or an unclosed
			// marker is left as text.
			int start = 0;
			while ((start = str.indexOf("<-", start)) >= 0) {
				int end = str.indexOf("->", start + 2);
				if (end < 0) break;
				String faceName = str.substring(start + 2, end);
				int faceIndex = faceNameList.indexOf(faceName);
				if (faceIndex < 0) {
					start += 2;
					continue;
				}
				// The name's index in faceNameList selects the id at the same index in
				// faceIntegers.
				str = str.replace("<-" + faceName + "->", "<img src=\""
						+ faceIntegers.get(faceIndex)
						+ "\">");
			}
			return getHtmlContent2(str);
		}
	}
	
	private CharSequence getHtmlContent2(String str) {
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				int id = Integer.parseInt(source);
				Drawable d = getResources().getDrawable(id);
				d.setBounds(0, 0, iconSize, iconSize);
				return d;
			}
		};
		CharSequence charSequence = Html.fromHtml(str, imageGetter, null);
		return charSequence;
	}
}
