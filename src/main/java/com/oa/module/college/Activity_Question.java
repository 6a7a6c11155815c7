/*
 * Runs a training feedback questionnaire. It loads the question list for the training id passed in
 * the Intent and fetches each question's options only when that question is first shown. It keeps
 * one Fragment_Question per question in an array, so answers survive navigation. The Intent's
 * server type and base URL overwrite the shared application fields that every request URL here is
 * built from. The navigation buttons, the question-list screen and the unanswered-question dialog
 * all set the 1-based questions_index and then call initNetWork_Answer, which updates the title
 * and progress and swaps the visible fragment. Submitting needs a nonzero star score and every
 * question answered.
 */
package com.oa.module.college;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jj.tool.pop.JToast;
import com.loopj.android.http.RequestParams;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Question extends FragmentActivity implements
		View.OnClickListener {

	private Button right_Button;
	private ImageView left_Button;
	private TextView tv_main_title, tv_current_index;
	private ProgressBar progressBar;
	private Button btn_last, btn_list, btn_next;

	private JSONArray jsonArray;

	private int questions_sum;// 题目总数
	/**
	 * 1-based number of the question on screen; jsonArray and fragments are indexed with
	 * questions_index - 1.
	 */
	private int questions_index;// 题目下标
	private ArrayList<HashMap<String, String>> answerList;

	/**
	 * Holds one fragment per question, each created on its first visit. The array stays null until
	 * the question list arrives, and the list and next buttons check for that.
	 */
	private Fragment_Question[] fragments;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	/**
	 * Fragment currently shown in R.id.frame; null until the first question is added.
	 */
	private Fragment fragment;

	private String id;

	private RatingBar ratingBar;
	/**
	 * Star rating chosen in the score dialog, truncated to int and sent as the score query
	 * parameter on submit.
	 */
	private int ratingNums;
	private boolean hasScore;

	private OA_Application application;

	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = OA_Application.getInstance();
		setContentView(R.layout.activity_college_question);
		// 接收外部数据
		id = getIntent().getStringExtra("id");
		// These overwrite shared application fields, so later requests built from them, including
		// those in Activity_MyNews, use this server type and base URL.
		application.servertype = getIntent().getStringExtra("servertype");
		application.collegeurl = getIntent().getStringExtra("agreementurl");
		initActionBar();
		initView();
		initVal();
		initNetWork(id);
		// The score dialog opens at once, while the question list is still loading.
		selectScore();// 初始界面提示选择分数
	}

	// actionBar
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		View view = getLayoutInflater().inflate(R.layout.actionbar_right, null);
		view.setOnClickListener(this);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.color.blue_actionbar));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setLogo(R.drawable.ic_launcher1);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setCustomView(view);
		actionBar.setDisplayShowCustomEnabled(true);
		// 左按钮
		left_Button = (ImageView) view.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		// 标题
		TextView tv_title = (TextView) view.findViewById(R.id.title_ActionBar);
		tv_title.setText("音达学院培训效果反馈表");
		// 右按钮
		right_Button = (Button) findViewById(R.id.right_ActionBar_Button);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.VISIBLE);
	}

	public void initVal() {
		answerList = new ArrayList<HashMap<String, String>>();
		questions_index = 1;

		fragmentManager = this.getSupportFragmentManager();
	}

	/**
	 * Runs once the question list arrives. It records the total, shows the current title and
	 * progress, allocates a fragment slot per question, then fetches options for the 0-based index
	 * given.
	 */
	public void initFragment(int index) throws JSONException {
		questions_sum = jsonArray.length();
		// 题目标题
		tv_main_title.setText(jsonArray.getJSONObject(questions_index - 1)
				.getString("title"));
		// 进度条考虑
		setTextVal(tv_current_index, questions_index);
		progressBar.setMax(questions_sum);
		progressBar.setProgress(questions_index);
		// 加载第一个fragment
		fragments = new Fragment_Question[questions_sum];
		initNetWork_Answer(jsonArray.getJSONObject(index).getString("qid"));
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		tv_main_title = (TextView) findViewById(R.id.tv_main_title);
		tv_current_index = (TextView) findViewById(R.id.tv_current_index);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btn_last = (Button) findViewById(R.id.btn_last);
		btn_list = (Button) findViewById(R.id.btn_list);
		btn_next = (Button) findViewById(R.id.btn_next);

		btn_last.setOnClickListener(this);
		btn_list.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	// 初始化题目
	public void initNetWork(String id) {
		String url = application.collegeurl
				+ "/College_new/OACollege_5_2!TranFeedbackQuesion.action?server="
				+ application.servertype + "&id=" + id;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {

			@Override
			public void onExecute(JSONObject json) {
				super.onExecute(json);
				try {
					JSONObject jsonObject = json.getJSONObject("head");
					if (jsonObject.getInt("status") == 0) {
						JToast.show(Activity_Question.this, jsonObject
								.getString("info"));
					} else {
						jsonArray = json.getJSONArray("data");
						// questions_index is still 1 here, so this opens the first question.
						initFragment(questions_index - 1);
					}
				} catch (JSONException e) {
					// Malformed question data closes the screen, since nothing can be shown
					// without the list.
					JToast.show(Activity_Question.this, "数据异常");
					Activity_Question.this.finish();
				}
			}
		});
	}

	// 进行页面切换
	public void initNetWork_Answer(String qid) {
		// A question whose fragment is already attached needs no request; only the title, progress
		// and visible fragment change.
		if (fragments[questions_index - 1] != null
				&& fragments[questions_index - 1].isAdded()) {
			try {
				// 题目标题
				tv_main_title.setText(jsonArray
						.getJSONObject(questions_index - 1).getString("title"));
				// 进度条考虑
				setTextVal(tv_current_index, questions_index);
				// 页面切换
				switchContent(fragment, fragments[questions_index - 1]);
				fragment = fragments[questions_index - 1];
			} catch (JSONException e) {
				JToast.show(Activity_Question.this, "数据异常");
			}

		} else {
			// Remembered so a reply is applied only if the user is still on that question. For
			// example, tapping next twice quickly moves to question 3, so the late reply for
			// question 2 is ignored and fragments[1] stays null until revisited.
			final int index = questions_index;
			String url = application.collegeurl
					+ "/College_new/OACollege_5_2!QuesionAnswer.action?server="
					+ application.servertype + "&qid=" + qid;
			HttpUtil.get(url, new MyJsonResponseHandler(url, this,
					OA_Application.getInstance().Charset) {
				@Override
				public void onExecute(JSONObject json) {
					super.onExecute(json);
					try {
						JSONObject jsonObject = json.getJSONObject("head");
						if (jsonObject.getInt("status") == 0) {
							JToast.show(Activity_Question.this,
									jsonObject.getString("info"));
						} else if (index == questions_index) {
							// 题目标题
							tv_main_title.setText(jsonArray.getJSONObject(
									questions_index - 1).getString("title"));
							// 进度条考虑
							setTextVal(tv_current_index, questions_index);
							JSONArray jArray = json.getJSONArray("data");// 选项
							// 创建当前题目的fragment
							if (fragments[questions_index - 1] == null) {
								// Created only if absent, so a second reply for the same question
								// never replaces a fragment that already holds answers.
								fragments[questions_index - 1] = new Fragment_Question(
										jsonArray.getJSONObject(questions_index
												- 1), jArray);
							}
							// The first display has nothing to hide, so the fragment is added
							// directly instead of going through switchContent.
							if (questions_index == 1 && fragment == null) {
								fragmentTransaction = fragmentManager
										.beginTransaction();
								fragment = fragments[0];
								fragmentTransaction.add(R.id.frame, fragment);
								fragmentTransaction.commit();
							} else {
								switchContent(fragment,
										fragments[questions_index - 1]);
								fragment = fragments[questions_index - 1];
							}
						}
					} catch (JSONException e) {
						JToast.show(Activity_Question.this, "数据异常");
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					// Any failed options request closes the whole questionnaire.
					JToast.show(Activity_Question.this, "访问服务器失败");
					Activity_Question.this.finish();
				}

			});
		}
	}

	/**
	 * Joins the hexadecimal code of each char with no padding or separator. For example, "AB"
	 * gives "4142", but a char of value 10 gives only "a", so the width varies from char to char.
	 */
	public static String toHexString(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = (int) s.charAt(i);
			String s4 = Integer.toHexString(ch);
			str = str + s4;
		}
		return str;
	}

	/**
	 * Posts the answers as the Paperanswer form field, with the training id, user code and score
	 * in the query string. Any reply with a head object, whatever its status, shows the server's
	 * info text and finishes. A reply without a head object only shows an error and closes.
	 */
	public void initNewWork_post(String paperAnswer) {

		String url = application.collegeurl
				+ "/College_new/OACollege_5_2!SubmitAnswer.action?server="
				+ application.servertype + "&id=" + id + "&UserCode="
				+ application.usercode + "&score=" + ratingNums
				+ "&type=android";
		RequestParams params = new RequestParams();
		params.put("Paperanswer", paperAnswer);
		HttpUtil.post(url, params, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject json) {
				super.onExecute(json);
				try {
					JSONObject jsonObject = json.getJSONObject("head");
					JToast.show(Activity_Question.this,
							jsonObject.getString("info"));
					Intent intent = new Intent(Activity_Question.this,
							Activity_Main6_0.class);
					intent.putExtra("id", id);
					// Returns result code 7 and the training id to the calling activity.
					Activity_Question.this.setResult(7, intent);
					Activity_Question.this.finish();
					Activity_Question.this.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} catch (JSONException e) {
					JToast.show(Activity_Question.this, "服务器返回数据异常，提交失败");
					Activity_Question.this.finish();
					Activity_Question.this.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}

			}

		});
	}

	// 页面切换
	public void switchContent(Fragment fragmentfrom, Fragment fragmentto) {
		// Compares against the field fragment, not fragmentfrom, so switching to the fragment
		// already shown does nothing. The field is updated before the transaction commits.
		if (fragment != fragmentto) {
			fragment = fragmentto;
			fragmentTransaction = fragmentManager.beginTransaction();
			if (!fragmentto.isAdded()) { // 先判断是否被add过
				fragmentTransaction.hide(fragmentfrom)
						.add(R.id.frame, fragmentto).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				fragmentTransaction.hide(fragmentfrom).show(fragmentto)
						.commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	public void setTextVal(TextView textView, int index) {
		textView.setText("当前进度（" + index + "/" + questions_sum + "）");
		progressBar.setProgress(index);
	}

	// 提交测评结果保存
	public void saveData() {
		// The rating is truncated to int, so submission needs a whole star count above zero;
		// otherwise the score dialog reopens.
		if ((int) ratingBar.getRating() != 0) {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("[");
			for (int i = 0; i < questions_sum; i++) {
				// A question never visited has no fragment and counts as unanswered. A getRestut
				// result of "false" also stops the loop, and the dialog offers to go to that
				// question.
				if (fragments[i] == null) {
					showMyDialog(i);
					return;
				} else {
					try {
						String result = fragments[i].getRestut();
						if (result.equals("false")) {
							showMyDialog(i);
							return;
						} else
							stringBuffer.append(result);
					} catch (JSONException e) {
						JToast.show(Activity_Question.this, "数据异常");
						return;
					}

				}
			}
			// Overwrites the last character appended with ']'. If each result ends with a comma,
			// "[{..},{..}," becomes "[{..},{..}]". With zero questions the lone "[" itself becomes
			// "]".
			stringBuffer.setCharAt(stringBuffer.toString().length() - 1, ']');
			initNewWork_post(stringBuffer.toString());
		} else {
			// 选择题目分数
			selectScore();
		}
	}

	// 提示未答题目
	public void showMyDialog(final int position) {
		// 当前题目不是最后一题显示下一题
		if (position != questions_sum)
			btn_next.setText("下一题");
		// position is 0-based: the message shows position + 1. Choosing "继续" sets questions_index
		// to position + 1 and loads that question, so position 2 opens question 3.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("第" + (position + 1) + "题未回答，是否继续回答");
		builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					questions_index = position + 1;
					initNetWork_Answer(jsonArray.getJSONObject(position)
							.getString("qid"));
				} catch (JSONException e) {
					JToast.show(Activity_Question.this, "数据异常");
				}
			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}

	// 选择题目分数
	public void selectScore() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_score,
				null);
		ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
				"请选择培训分值").setView(view).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						try {
							// 通过反射控制对话框是否关闭
							Field field = dialogInterface.getClass()
									.getSuperclass()
									.getDeclaredField("mShowing");
							// Clicking the button dismisses the dialog afterwards. Setting the
							// private mShowing flag, read from the superclass of the dialog's
							// runtime class, to false makes that dismissal treat the dialog as
							// already closed. The dialog therefore stays open until a nonzero
							// rating is chosen. Any reflection failure is only printed.
							if (ratingBar.getRating() == 0) {
								Toast.makeText(Activity_Question.this, "请选择分值",
										Toast.LENGTH_SHORT).show();
								field.setAccessible(true);
								// 将mShowing变量设为false，表示对话框已关闭
								field.set(dialogInterface, false);
							} else {
								// Records that a score was chosen and stores it as a whole number
								// for submission.
								hasScore = true;
								ratingNums = (int) ratingBar.getRating();
								field.setAccessible(true);
								// 将mShowing变量设为true，让对话框可以关闭
								field.set(dialogInterface, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).create();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * "继续" only closes this dialog, while "退出" finishes the activity. Both the back key and the
	 * left action-bar button lead here.
	 */
	public void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("是否退出");
		builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}

	/**
	 * Builds JSON array text from answerList, leaving questionid unquoted and quoting answer, then
	 * turns the trailing comma into ']'. For example, one entry with questionid 5 and answer A
	 * gives [{"questionid":5,"answer":"A"}]. An empty list gives "]".
	 */
	public String getPostResult() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("[");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		for (int i = 0; i < answerList.size(); i++) {
			hashMap = answerList.get(i);
			stringBuffer.append("{\"questionid\":"
					+ hashMap.get("questionid")
					+ ",\"answer\":\""
					+ hashMap.get("answer")
					+ "\"},");
		}
		stringBuffer.setCharAt(stringBuffer.length() - 1, ']');
		return stringBuffer.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			exitDialog();
			break;
		case R.id.right_ActionBar_Button:
			//提交调查问卷
			saveData();
			break;
		// Stops at question 1. The index can only rise above 1 after the list has loaded, so
		// jsonArray is set whenever it is read here.
		case R.id.btn_last:
			//上一题
			if (questions_index == 1) {
				JToast.show(Activity_Question.this, "已是第一题");
			} else {
				questions_index--;
				try {
					initNetWork_Answer(jsonArray
							.getJSONObject(questions_index - 1).getString(
									"qid"));
				} catch (JSONException e) {
					JToast.show(Activity_Question.this, "数据异常");
				}
			}
			break;
		// fragments is null until the question list loads. The list screen receives the questions
		// as JSON text, and its reply under request code 1 is handled in onActivityResult.
		case R.id.btn_list:
			//查看所有题目
			if (fragments == null) {
				JToast.show(Activity_Question.this, "数据异常");
				break;
			}
			Intent intent = new Intent(Activity_Question.this,
					Activity_Question_List.class);
			intent.putExtra("jsonarray", jsonArray.toString());
			startActivityForResult(intent, 1);
			break;
		// Uses the same null guard and stops once questions_index reaches questions_sum.
		case R.id.btn_next:
			//下一题
			if (fragments == null) {
				JToast.show(Activity_Question.this, "数据异常");
				break;
			}
			if (questions_index == questions_sum) {
				JToast.show(Activity_Question.this, "已是最后一题");
			} else {
				questions_index++;
				try {
					initNetWork_Answer(jsonArray
							.getJSONObject(questions_index - 1).getString(
									"qid"));
				} catch (JSONException e) {
					JToast.show(Activity_Question.this, "数据异常");
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed and routed to the confirm dialog instead of closing the screen
		// directly.
		case KeyEvent.KEYCODE_BACK:
			exitDialog();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// 退出
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries the chosen question's qid as "id" and its number as "index", which
		// is used directly as the 1-based questions_index. The local id shadows the training id
		// field, which stays unchanged.
		if (resultCode == 1 && data != null) {
			String id = data.getStringExtra("id");
			questions_index = data.getIntExtra("index", 0);
			initNetWork_Answer(id);
		}

	}

}
