/*
 * Renders one survey question and later builds the answer text for it. The JSON constructor reads
 * qid, qname and qtype and keeps the answer options. onCreateView picks a layout by qtype: 1 for
 * single choice, 2 for multiple choice, 3 for free text. The matching init method builds the
 * option widgets into radioButtons or checkBoxs. getRestut reads those same arrays and the edit
 * box, so it depends on onCreateView having run. MyListener recolours options as they are checked.
 * imageGetter turns the resource id placed after each title into an inline icon.
 */
package com.oa.module.college;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.utils.ImageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Fragment_Question extends Fragment {

	private RadioGroup radioGroup; 				//单选组
	private RadioButton[] radioButtons;						//单选条目
	private CheckBox[] checkBoxs;			//多选条目
	private LinearLayout linearLayout;
	private TextView textView;							//组件
	private EditText editText;
	private JSONArray jsonArray;							//答案列表
	private String id;												//问题ID
	private int qtype;											//题型
	private String title;											//题目题干
	private int answerNums;									//答案数量
	
	/**
	 * Here qtype stays 0 and answerNums 0, so onCreateView matches no case and returns a null
	 * view.
	 */
	public Fragment_Question() {
		this.jsonArray = new JSONArray();
	}

	public Fragment_Question(JSONObject jsonObject, JSONArray jsonArray){
		super();
		this.jsonArray = jsonArray;
		// The option count is fixed here from the array length. The widget arrays and getRestut
		// loops all rely on it.
		this.answerNums = jsonArray.length();
		
		// If any key is missing, the later fields keep their defaults; a qtype of 0 then yields no
		// view.
		try {
			this.id = jsonObject.getString("qid");
			this.title = jsonObject.getString("qname");
			this.qtype = Integer.valueOf(jsonObject.getString("qtype"));
		} catch (JSONException e) {
			JToast.show(getActivity(), "数据异常");
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = null;
		// Any qtype other than 1, 2 or 3 returns null.
		switch(qtype){
		case 1:
			view = inflater.inflate(R.layout.fragment_college_question_radio, null);
			try {
				initRadio(view, inflater);
			} catch (JSONException e) {
				JToast.show(getActivity(), "数据异常");
			}
			break;
		case 2:
			view = inflater.inflate(R.layout.fragment_college_question_check, null);
			try {
				initCheck(view, inflater);
			} catch (JSONException e) {
				JToast.show(getActivity(), "数据异常");
			}
			break;
		case 3:
			view = inflater.inflate(R.layout.fragment_college_question_edit, null);
			initEdit(view);
			break;
		}
		return view;
	}
	
	/**
	 * 初始化单选
	 * @param view 当前视图
	 * @param inflater 用于构造视图
	 * @throws JSONException 
	 */
	public void initRadio(View view, LayoutInflater inflater) throws JSONException{
		
		//抓取控件
		textView = (TextView) view.findViewById(R.id.tv_subtitle);
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		radioButtons = new RadioButton[answerNums];
		for(int i = 0; i < answerNums; i++){
			radioButtons[i] = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.coll_radio, null);
			// The label prefix comes from i + 97 as a character: 'a' for i=0, 'b' for i=1, and so
			// on, followed by the separator and the option's aname.
			radioButtons[i].setText(String.valueOf((char)(i + 97)) + "、" + jsonArray.getJSONObject(i).getString("aname"));
			radioButtons[i].setBackgroundColor(this.getResources().getColor(R.color.college_unclick));
			radioButtons[i].setOnCheckedChangeListener(new MyListener(i));
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Side margins are 15 dip converted to pixels, while the top and bottom margins are 15
			// raw pixels.
			params.setMargins(ImageUtils.dip2px(getActivity(), 15), 15, ImageUtils.dip2px(getActivity(), 15), 15);
			radioButtons[i].setLayoutParams(params);
			radioGroup.addView(radioButtons[i]);
		}
		// The img src holds the numeric drawable id, which imageGetter parses back into an integer
		// to load the icon.
		textView.setText(Html.fromHtml(this.title + "<img src=\"" + R.drawable.question_radio + "\"/>", imageGetter, null));
		
	}
	
	/**
	 * 初始化多选
	 * @param view 当前视图
	 * @param inflater 用于构造视图
	 * @throws JSONException 
	 */
	public void initCheck(View view, LayoutInflater inflater) throws JSONException{
		//抓取控件
		textView = (TextView) view.findViewById(R.id.tv_subtitle);
		linearLayout = (LinearLayout) view.findViewById(R.id.linear_check);
		checkBoxs = new CheckBox[answerNums];
		for(int i = 0; i < answerNums; i++){
			checkBoxs[i] = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.coll_check, null);
			checkBoxs[i].setText(String.valueOf((char)(i + 97)) + "、" + jsonArray.getJSONObject(i).getString("aname"));
			checkBoxs[i].setBackgroundColor(this.getResources().getColor(R.color.college_unclick));
			checkBoxs[i].setOnCheckedChangeListener(new MyListener(i));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(ImageUtils.dip2px(getActivity(), 15), 15, ImageUtils.dip2px(getActivity(), 15), 15);
			checkBoxs[i].setLayoutParams(params);
			linearLayout.addView(checkBoxs[i]);
		}
		textView.setText(Html.fromHtml(this.title + "<img src=\"" + R.drawable.question_check + "\"/>", imageGetter, null));
	}
	
	/**
	 * 初始化简答题
	 * @param view 当前视图
	 */
	public void initEdit(View view){
		textView = (TextView) view.findViewById(R.id.tv_subtitle);
		editText = (EditText) view.findViewById(R.id.edt_context);
		textView.setText(Html.fromHtml(this.title + "<img src=\"" + R.drawable.question_edit + "\"/>", imageGetter, null));
	}
	
	/**
	 * 获得当前问题提交数据
	 * @return 数据库记录串
	 * @throws JSONException 
	 */
	public String getRestut() throws JSONException{
		StringBuffer stringBuffer = new StringBuffer();
		boolean flag = false;
		switch(qtype){
		case 1:
			// Each checked button appends a questionid/answer object carrying its aid, followed by
			// a comma. If none is checked the method returns "false".
			for(int i = 0; i < answerNums; i++){
				if(radioButtons[i].isChecked()){
					JSONObject tmp = jsonArray.getJSONObject(i);
					stringBuffer.append("{\"questionid\":\"" + id + "\",\"answer\":\"" + tmp.getString("aid") + "\"},");
					flag = true;
				}
			}
			if(!flag)
				return "false";
			break;
		case 2:
			// Example: options with aid 3 and 5 checked leave the text ending in `"answer":"3-5-`
			// after the loop. The setCharAt below turns the last '-' into a quote, and the closing
			// brace and comma follow, giving `"answer":"3-5"},`.
			stringBuffer.append("{\"questionid\":\"" + id + "\",\"answer\":\"");
			for(int i=0; i < answerNums; i++){
				if(checkBoxs[i].isChecked()){
					JSONObject tmp = jsonArray.getJSONObject(i);
					stringBuffer.append(tmp.getString("aid") + "-");
					flag = true;
				}
			}
			if(!flag)
				return "false";
			// Reached only when flag is true, so the last character is always a '-'.
			stringBuffer.setCharAt(stringBuffer.length()-1, '"');
			stringBuffer.append("},");
			break;
		case 3:
			// Straight double quotes become full-width quotation marks so they cannot close the
			// quoted answer. gbEncoding then escapes every character.
			String string = editText.getText().toString().trim().replace("\"", "“");
			string = gbEncoding(string);
			stringBuffer.append("{\"questionid\":\"" + id + "\",\"answer\":\"" + string + "\"},");
			// The length check runs after appending; empty input (escaped empty is still empty)
			// returns "false".
			if(string.length() == 0)
				return "false";
			break;
		
		}
		// Each non-"false" result ends with a trailing comma; an unmatched qtype returns an empty
		// string.
		return stringBuffer.toString();
	}
	
	/**
	 * Each listener keeps the index of its option so it can recolour that widget in whichever
	 * array matches qtype.
	 */
	class MyListener implements CompoundButton.OnCheckedChangeListener{

		private int index;

		public MyListener(int index){
			this.index = index;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checked options get the click colour and unchecked ones the unclick colour. For a
			// radio group, the deselected button also fires here and is reset.
			switch(qtype){
			case 1:
				if(isChecked){
					radioButtons[index].setBackgroundColor(getResources().getColor(R.color.college_click));
				}else{
					radioButtons[index].setBackgroundColor(getResources().getColor(R.color.college_unclick));
				}
				break;
			case 2:
				if(isChecked){
					checkBoxs[index].setBackgroundColor(getResources().getColor(R.color.college_click));
				}else{
					checkBoxs[index].setBackgroundColor(getResources().getColor(R.color.college_unclick));
				}
				break;
			}
		}
	}
	final Html.ImageGetter imageGetter = new Html.ImageGetter(){

		@Override
		public Drawable getDrawable(String source) {
			System.out.println("source is: " + source);
			// The fromHtml calls above write a resource id. An image in the server's title has
			// another source, and gets no drawable.
			int rId;
			try {
				rId = Integer.parseInt(source);
			} catch (NumberFormatException e) {
				return null;
			}
			// Html.ImageGetter drawables need bounds to show, so they are set to the icon's own
			// width and height.
			Drawable drawable = getResources().getDrawable(rId);
			
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	
	public static String gbEncoding(final String gbString) {   
        char[] utfBytes = gbString.toCharArray();   
        String unicodeBytes = "";   
        for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {   
            String hexB = Integer.toHexString(utfBytes[byteIndex]);   
            // \\u escapes need exactly four hex digits
            while (hexB.length() < 4) {   
                hexB = "0" + hexB;   
            }   
            unicodeBytes = unicodeBytes + "\\u" + hexB;   
        }   
        return unicodeBytes;   
    }
	
}
