/*
 * Builds the rows of a journal list from a JSON array of year groups and manages download,
 * extraction, reading status and deletion for each journal shown. The constructor flattens the
 * input into a year title followed by rows holding one or two journals; getView fills each row
 * from the JournalBean table and wires its clicks. A download click starts a DownThread, which
 * resumes the file with an HTTP Range request, stores progress through the DAO and posts messages
 * to handler. On completion handler starts an UnZipThread, which extracts the archive, records
 * each entry and sets the read-progress total. The shared state is dao, handler, the two thread
 * maps keyed by "thread" plus row position, deleteJournalBeans and the static textView.
 */
package com.oa.module.homeland;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.DeleteJournalBean;
import com.oa.util.domain.DownloadBean;
import com.oa.util.domain.JournalBean;
import com.oa.util.domain.UnZipFileBean;
import com.oa.utils.HttpUtil;
import com.oa.utils.SDCardUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Homeland extends BaseAdapter {
	/**
	 * Mixed contents: each String is a year title row and each JSONArray holds one or two journal
	 * objects for a pair row; getView picks the layout by checking the element type.
	 */
	private List<Object> list;
	private Context context;
	/**
	 * Set to the progress label of the last cover tapped; being static, it is shared by every
	 * adapter instance.
	 */
	public static TextView textView;

	/**
	 * The JSON array and the context drive everything here; the handler2 argument is not stored.
	 */
	public Adapter_Homeland(Context context, JSONArray response,
			Handler handler2) {
		// If the DAO lookup fails, a toast is shown and construction carries on with dao left
		// unset.
		try {
			dao = OA_Application.getInstance().dataHelper
					.getDao(JournalBean.class);
		} catch (SQLException e1) {
			JToast.show(context, "数据库初始化失败");
		}
		this.context = context;
		// Must run after context is assigned, because it resolves the image cache directory from
		// the context.
		initDisplayOptions();
		list = new ArrayList<Object>();

		// A group that throws JSONException stops partway, keeping whatever it had added before
		// the bad field; later groups are still read.
		for (int i = 0; i < response.length(); i++) {
			try {
				JSONObject jsonObject = response.getJSONObject(i);
				// Each group first adds its "annul" value as a String, which becomes a title row.
				list.add(jsonObject.getString("annul"));
				JSONArray jsonArray = jsonObject.getJSONArray("type");

				// Walks the "type" array two at a time. With five objects, the list gains [t0,t1],
				// [t2,t3] and [t4], so the last row holds a single journal.
				for (int j = 0; j < jsonArray.length(); j++) {

					JSONArray jsonArray2_ = new JSONArray();
					jsonArray2_.put(jsonArray.getJSONObject(j));

					// The extra j++ consumes the second object, so together with the loop's own
					// increment j advances by two per row.
					if (j + 1 < jsonArray.length()) {
						jsonArray2_.put(jsonArray.getJSONObject(j + 1));
						j++;
					}
					list.add(jsonArray2_);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public int getCount() {
		// Returns 0 when the list is null.
		return list != null ? list.size() : 0;
	}

	/**
	 * Returns the position itself, not the element stored there.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// A new view is inflated on every call, so the recycled view passed in is never reused.
		if (list.get(position) instanceof String) {

			view = LayoutInflater.from(context).inflate(
					R.layout.homeland_item_listview_title, null);
			TextView title_TextView = (TextView) view
					.findViewById(R.id.title_TextView);
			title_TextView.setText(list.get(position).toString() + "年期刊");

		} else {

			// Any missing JSON field anywhere in the row ends up in the outer catch, which shows a
			// toast and returns the partly filled view.
			try {
				view = LayoutInflater.from(context).inflate(
						R.layout.homeland_item_listview, null);

				final ImageView cover_ImageView1 = (ImageView) view
						.findViewById(R.id.cover_ImageView1);
				final ImageView download_ImageView1 = (ImageView) view
						.findViewById(R.id.download_ImageView1);
				final TextView name_textView1 = (TextView) view
						.findViewById(R.id.name_textView1);
				final TextView progress_TextView1 = (TextView) view
						.findViewById(R.id.progress_TextView1);

				final ImageView cover_ImageView2 = (ImageView) view
						.findViewById(R.id.cover_ImageView2);
				final ImageView download_ImageView2 = (ImageView) view
						.findViewById(R.id.download_ImageView2);
				final TextView name_textView2 = (TextView) view
						.findViewById(R.id.name_textView2);
				final TextView progress_TextView2 = (TextView) view
						.findViewById(R.id.progress_TextView2);
				LinearLayout LinearLayout2 = (LinearLayout) view
						.findViewById(R.id.LinearLayout2);

				final ProgressBar progress_ProgressBar2 = (ProgressBar) view
						.findViewById(R.id.progress_ProgressBar2);
				final ProgressBar progress_ProgressBar1 = (ProgressBar) view
						.findViewById(R.id.progress_ProgressBar1);

				final JSONArray jsonArray = (JSONArray) list.get(position);

				ImageView delete_ImageView1 = (ImageView) view
						.findViewById(R.id.delete_ImageView1);
				ImageView delete_ImageView2 = (ImageView) view
						.findViewById(R.id.delete_ImageView2);

				// Two journals fill both halves of the row; one journal takes the else branch,
				// which leaves the second half INVISIBLE so it still takes up its space.
				if (jsonArray.length() > 1) {

					LinearLayout2.setVisibility(View.VISIBLE);
					// The label is the first four characters of "date" and the name with the "示例月刊
					// " prefix removed.
					name_textView1.setText(jsonArray.getJSONObject(0)
							.getString("date").substring(0, 4)
							+ " "
							+ jsonArray.getJSONObject(0).getString("name")
									.replace("示例月刊 ", ""));
					name_textView2.setText(jsonArray.getJSONObject(1)
							.getString("date").substring(0, 4)
							+ " "
							+ jsonArray.getJSONObject(1).getString("name")
									.replace("示例月刊 ", ""));

					mImageLoader
							.displayImage(jsonArray.getJSONObject(0)
									.getString("coverImageUrl"),
									cover_ImageView1, options,
									animateFirstListener);
					mImageLoader.displayImage(
							jsonArray.getJSONObject(1).getString(
									"coverImageUrl"), cover_ImageView2,
							options, animateFirstListener);

					// An entry is registered on every getView call, replacing any earlier one for the
					// same url. Handler messages 4 and 5 show or hide the delete icons of all entries.
					DeleteJournalBean deleteJournalBean1 = new DeleteJournalBean();
					deleteJournalBean1.setDownloadURL(jsonArray
							.getJSONObject(0).getString("magazineZipUrl"));
					deleteJournalBean1.setDeleteImageView(delete_ImageView1);
					registerDeleteJournalBean(deleteJournalBean1);

					DeleteJournalBean deleteJournalBean2 = new DeleteJournalBean();
					deleteJournalBean2.setDownloadURL(jsonArray
							.getJSONObject(1).getString("magazineZipUrl"));
					deleteJournalBean2.setDeleteImageView(delete_ImageView2);
					registerDeleteJournalBean(deleteJournalBean2);

					// Each journal's stored state is looked up by its zip URL; only the first
					// matching record is used.
					try {

						List<JournalBean> beans1 = dao
								.queryBuilder()
								.where()
								.eq("downloadURL",
										jsonArray.getJSONObject(0).getString(
												"magazineZipUrl")).query();
						List<JournalBean> beans2 = dao
								.queryBuilder()
								.where()
								.eq("downloadURL",
										jsonArray.getJSONObject(1).getString(
												"magazineZipUrl")).query();

						if (beans1 != null && beans1.size() > 0) {// 左侧
							// A total download size of 0 means nothing has been downloaded, so the
							// label keeps its layout text and the download icon stays visible.
							if (beans1.get(0).getTotalDownloadSize() != 0) {
								// When current equals total the file is complete and the download
								// icon is hidden.
								if (beans1.get(0).getTotalDownloadSize() == beans1
										.get(0).getCurrentDownloadProgress()) {
									download_ImageView1.setVisibility(View.GONE);
								}
								// Percentage rounded half-up to one decimal: 512 of 2048 bytes
								// gives 25.0.
								double progress1 = new BigDecimal(
										(double) beans1.get(0)
												.getCurrentDownloadProgress()
												/ (double) beans1.get(0)
														.getTotalDownloadSize()
												* 100).setScale(1,
										BigDecimal.ROUND_HALF_UP).doubleValue();
								progress_TextView1.setText("已下载  " + progress1
										+ "%");
								// Later checks overwrite earlier text, so the label ends with the
								// last condition that holds: downloaded percentage, then 未读 when
								// finished but unopened, then the read percentage, then 已读完.
								if (beans1.get(0).isFinish()
										&& beans1.get(0).getMaxReadProgress() == 0) {
									progress_TextView1.setText("未读");
								}
								// Read progress is maxReadProgress over totalReadProgress; 3 of 12
								// gives 25.0.
								if (beans1.get(0).getTotalReadProgress() > 0
										&& beans1.get(0).getMaxReadProgress() > 0) {
									progress1 = new BigDecimal(
											(double) beans1.get(0)
													.getMaxReadProgress()
													/ (double) beans1.get(0)
															.getTotalReadProgress()
													* 100).setScale(1,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue();
									progress_TextView1.setText("已读 " + progress1
											+ "%");
								}
								// When the highest progress read equals the total, the journal
								// counts as fully read.
								if (beans1.get(0).getTotalReadProgress() > 0
										&& beans1.get(0).getTotalReadProgress() == beans1
												.get(0).getMaxReadProgress()) {
									progress_TextView1.setText("已读完");
								}
							}
						}
						// Same state logic as the left journal, applied to the second object and
						// the right-hand views.
						if (beans2 != null && beans2.size() > 0) {
							if (beans2.get(0).getTotalDownloadSize() != 0) {
								if (beans2.get(0).getTotalDownloadSize() == beans2
										.get(0).getCurrentDownloadProgress()) {
									download_ImageView2.setVisibility(View.GONE);
								}
								double progress2 = new BigDecimal(
										(double) beans2.get(0)
												.getCurrentDownloadProgress()
												/ (double) beans2.get(0)
														.getTotalDownloadSize()
												* 100).setScale(1,
										BigDecimal.ROUND_HALF_UP).doubleValue();
								progress_TextView2.setText("已下载 " + progress2
										+ "%");
								if (beans2.get(0).isFinish()
										&& beans2.get(0).getMaxReadProgress() == 0) {
									progress_TextView2.setText("未读");
								}
								if (beans2.get(0).getTotalReadProgress() > 0
										&& beans2.get(0).getMaxReadProgress() > 0) {
									progress2 = new BigDecimal(
											(double) beans2.get(0)
													.getMaxReadProgress()
													/ (double) beans2.get(0)
															.getTotalReadProgress()
													* 100).setScale(1,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue();
									progress_TextView2.setText("已读 " + progress2
											+ "%");
								}
								if (beans2.get(0).getTotalReadProgress() > 0
										&& beans2.get(0).getTotalReadProgress() == beans2
												.get(0).getMaxReadProgress()) {
									progress_TextView2.setText("已读完");
								}
							}
						}
					} catch (SQLException e) {
						JToast.show(context, "查询数据库失败");
					}

				} else {
					// A single-journal row still registers its delete icon so handler messages 4
					// and 5 reach it.
					DeleteJournalBean deleteJournalBean1 = new DeleteJournalBean();
					deleteJournalBean1.setDownloadURL(jsonArray
							.getJSONObject(0).getString("magazineZipUrl"));
					deleteJournalBean1.setDeleteImageView(delete_ImageView1);
					registerDeleteJournalBean(deleteJournalBean1);

					name_textView1.setText(jsonArray.getJSONObject(0)
							.getString("date").substring(0, 4)
							+ " "
							+ jsonArray.getJSONObject(0).getString("name")
									.replace("示例月刊 ", ""));
					mImageLoader
							.displayImage(jsonArray.getJSONObject(0)
									.getString("coverImageUrl"),
									cover_ImageView1, options,
									animateFirstListener);
					LinearLayout2.setVisibility(View.INVISIBLE);

					try {

						List<JournalBean> beans1 = dao
								.queryBuilder()
								.where()
								.eq("downloadURL",
										jsonArray.getJSONObject(0).getString(
												"magazineZipUrl")).query();

						// Same label and icon rules as in the two-journal branch, for the only
						// journal.
						if (beans1 != null && beans1.size() > 0) {// 左侧
							if (beans1.get(0).getTotalDownloadSize() != 0) {
								if (beans1.get(0).getTotalDownloadSize() == beans1
										.get(0).getCurrentDownloadProgress()) {
									download_ImageView1.setVisibility(View.GONE);
								}
								double progress1 = new BigDecimal(
										(double) beans1.get(0)
												.getCurrentDownloadProgress()
												/ (double) beans1.get(0)
														.getTotalDownloadSize()
												* 100).setScale(1,
										BigDecimal.ROUND_HALF_UP).doubleValue();
								progress_TextView1.setText("已下载 " + progress1
										+ "%");

								if (beans1.get(0).isFinish()
										&& beans1.get(0).getMaxReadProgress() == 0) {
									progress_TextView1.setText("未读");
								}
								if (beans1.get(0).getTotalReadProgress() > 0
										&& beans1.get(0).getMaxReadProgress() > 0) {
									progress1 = new BigDecimal(
											(double) beans1.get(0)
													.getMaxReadProgress()
													/ (double) beans1.get(0)
															.getTotalReadProgress()
													* 100).setScale(1,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue();
									progress_TextView1.setText("已读 " + progress1
											+ "%");
								}
								if (beans1.get(0).getTotalReadProgress() > 0
										&& beans1.get(0).getTotalReadProgress() == beans1
												.get(0).getMaxReadProgress()) {
									progress_TextView1.setText("已读完");
								}
							}
						}

					} catch (SQLException e) {
						JToast.show(context, "查询数据库失败");
					}

				}

				// A tap on the cover opens a finished journal; otherwise it resumes a paused
				// download or pauses a running one, depending on the label text.
				cover_ImageView1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {

							textView = progress_TextView1;
							List<JournalBean> journalBeans = dao
									.queryBuilder()
									.where()
									.eq("downloadURL",
											jsonArray.getJSONObject(0)
													.getString("magazineZipUrl"))
									.and().eq("isFinish", true).query();

							// Only a record with isFinish true opens Activity_Look_HomeLand, with
							// the record passed as the "bean" extra.
							if (journalBeans.size() > 0) {

								JournalBean bean = journalBeans.get(0);
								Intent intent = new Intent(context,
										Activity_Look_HomeLand.class);
								intent.putExtra("bean", bean);
								context.startActivity(intent);

							} else {
								// The label contains "暂停下载" only after handler message 99, so a
								// paused download gets a new thread, which picks up from the
								// stored progress.
								if (progress_TextView1.getText().toString()
										.contains("暂停下载")) {
									try {
										downThread1 = new DownThread(jsonArray
												.getJSONObject(0).getString(
														"magazineZipUrl"),
												position, 0,
												progress_TextView1,
												progress_ProgressBar1,
												download_ImageView1, jsonArray
														.getJSONObject(0));
										downThread1.start();
										map_Thread1.put("thread" + position,
												downThread1);

										progress_TextView1.setText("开始断点续传");
										JToast.show(context, "已开始断点续传，再次点击可暂停下载");
									} catch (JSONException e) {
										JToast.show(context, "服务器返回数据异常");
									}
								} else {
									// Setting isStop makes the running thread leave its read loop;
									// removing it from the map means the next tap cannot stop it
									// twice.
									if (map_Thread1.get("thread" + position) != null) {

										map_Thread1.get("thread" + position).isStop = true;
										map_Thread1.remove("thread" + position);
										JToast.show(context, "已暂停，再次点击可继续下载");
									}
								}
							}

						} catch (SQLException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
				// Same open, resume and pause behaviour for the right-hand journal, using
				// map_Thread2 and slot index 1.
				cover_ImageView2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {

							textView = progress_TextView2;
							List<JournalBean> journalBeans = dao
									.queryBuilder()
									.where()
									.eq("downloadURL",
											jsonArray.getJSONObject(1)
													.getString("magazineZipUrl"))
									.and().eq("isFinish", true).query();

							if (journalBeans.size() > 0) {

								JournalBean bean = journalBeans.get(0);
								Intent intent = new Intent(context,
										Activity_Look_HomeLand.class);
								intent.putExtra("bean", bean);
								context.startActivity(intent);

							} else {
								if (progress_TextView2.getText().toString()
										.contains("暂停下载")) {
									try {
										downThread2 = new DownThread(jsonArray
												.getJSONObject(1).getString(
														"magazineZipUrl"),
												position, 1,
												progress_TextView2,
												progress_ProgressBar2,
												download_ImageView2, jsonArray
														.getJSONObject(1));
										downThread2.start();
										map_Thread2.put("thread" + position,
												downThread2);

										progress_TextView2.setText("开始断点续传");
										JToast.show(context, "已开始断点续传，再次点击可暂停下载");
									} catch (JSONException e) {
										JToast.show(context, "服务器返回数据异常");
									}
								} else {
									if (map_Thread2.get("thread" + position) != null) {

										map_Thread2.get("thread" + position).isStop = true;
										map_Thread2.remove("thread" + position);
										JToast.show(context, "已暂停，再次点击可继续下载");
									}
								}
							}

						} catch (SQLException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

				// Starts a first download for the left journal; the progress bar becoming visible
				// acts as the busy flag.
				download_ImageView1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A visible progress bar means a download is already running for this
						// slot, so no second thread is started.
						if (progress_ProgressBar1.getVisibility() == View.VISIBLE) {
							JToast.show(context, "正在下载中，请稍后···");
						} else {
							progress_ProgressBar1.setVisibility(View.VISIBLE);

							try {
								downThread1 = new DownThread(jsonArray
										.getJSONObject(0).getString(
												"magazineZipUrl"), position, 0,
										progress_TextView1,
										progress_ProgressBar1,
										download_ImageView1, jsonArray
												.getJSONObject(0));
								downThread1.start();
								map_Thread1.put("thread" + position,
										downThread1);

								// The icon is hidden as soon as the thread starts, before any
								// bytes arrive.
								download_ImageView1.setVisibility(View.GONE);
								JToast.show(context, "已开始下载，点击图片可暂停下载");

							} catch (JSONException e) {
								JToast.show(context, "服务器返回数据异常");
							}
						}
					}
				});
				// Same start logic for the right-hand journal, tracked in map_Thread2.
				download_ImageView2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (progress_ProgressBar2.getVisibility() == View.VISIBLE) {
							JToast.show(context, "正在下载中，请稍后···");
						} else {
							progress_ProgressBar2.setVisibility(View.VISIBLE);
							try {
								downThread2 = new DownThread(jsonArray
										.getJSONObject(1).getString(
												"magazineZipUrl"), position, 1,
										progress_TextView2,
										progress_ProgressBar2,
										download_ImageView2, jsonArray
												.getJSONObject(1));
								downThread2.start();
								map_Thread2.put("thread" + position,
										downThread2);

								download_ImageView2.setVisibility(View.GONE);
								JToast.show(context, "已开始下载，点击图片可暂停下载");

							} catch (JSONException e) {
								JToast.show(context, "服务器返回数据异常");
							}
						}
					}
				});

				// The delete runs only after the user confirms in the dialog; cancelling just
				// closes it.
				delete_ImageView1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("您确定要删除吗？")
								.setTitle("友情提示")
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												arg0.cancel();
											}
										})
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												try {
													deleteJournal(jsonArray
															.getJSONObject(0),
															progress_TextView1,
															delete_ImageView1,
															download_ImageView1);
												} catch (JSONException e) {
													JToast.show(context,
															"服务器返回数据异常");
												} catch (SQLException e) {
													JToast.show(context,
															"数据库查询失败");
													e.printStackTrace();
												}
											}
										});
						AlertDialog alert = builder.create();
						alert.show();

					}
				});
				// Same confirm-then-delete flow for the right-hand journal.
				delete_ImageView2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("您确定要删除吗？")
								.setTitle("友情提示")
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												arg0.cancel();
											}
										})
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												try {
													deleteJournal(jsonArray
															.getJSONObject(1),
															progress_TextView2,
															delete_ImageView2,
															download_ImageView2);
												} catch (JSONException e) {
													JToast.show(context,
															"服务器返回数据异常");
												} catch (SQLException e) {
													JToast.show(context,
															"数据库查询失败");
													e.printStackTrace();
												}
											}
										});
						AlertDialog alert = builder.create();
						alert.show();

					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
				JToast.show(context, "服务器返回数据异常");
			}
		}

		return view;
	}

	/**
	 * Resets a journal to its not-downloaded state: it removes the extracted folder, clears every
	 * counter on the record, deletes matching UnZipFileBean rows and switches the row back to its
	 * download icon.
	 */
	protected void deleteJournal(JSONObject jsonObject,
			TextView progress_TextView1, ImageView delete_ImageView1,
			ImageView download_ImageView1) throws SQLException, JSONException {

		List<JournalBean> beans = dao
				.queryBuilder()
				.where()
				.eq("downloadURL", jsonObject.getString("magazineZipUrl"))
				.query();
		// With no record for this URL nothing happens, and the row's views stay as they were.
		if (beans.size() > 0) {

			// The success toast appears only if the extracted folder existed; the record is reset
			// either way.
			File file = new File(beans.get(0).getExtractPath());
			if (file.exists()) {
				delFolder(beans.get(0).getExtractPath());
				JToast.show(context, "删除成功");
			}
			// Zeroing totalDownloadSize makes getView skip the progress labels for this journal
			// from then on.
			JournalBean bean = beans.get(0);
			bean.setFinish(false);
			bean.setCurrentDownloadProgress(0);
			bean.setTotalDownloadSize(0);
			bean.setMaxReadProgress(0);
			bean.setTotalReadProgress(0);
			dao.update(bean);
			Dao<UnZipFileBean, Integer> dao_UnZip = OA_Application
					.getInstance().dataHelper.getDao(UnZipFileBean.class);
			List<UnZipFileBean> unZipFileBeans = dao_UnZip
					.queryBuilder()
					.where()
					.eq("downloadURL",
							jsonObject.getString("magazineZipUrl")).query();
			if (unZipFileBeans.size() > 0) {
				dao_UnZip.delete(unZipFileBeans);
			}

			// The views passed in are updated directly, so the row changes without the list being
			// rebuilt.
			progress_TextView1.setText("未下载");
			delete_ImageView1.setVisibility(View.GONE);
			download_ImageView1.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Empties the folder first and then deletes the folder itself. Exceptions are printed and not
	 * passed on.
	 */
	public void delFolder(String folderPath) {
		try {
			delAllFile(folderPath);
			String filePath = folderPath;
			filePath = filePath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete();
		} catch (Exception e) {
			System.out.println("删除文件夹操作出错");
			e.printStackTrace();

		}
	}

	/**
	 * Does nothing when the path does not exist or is not a directory.
	 */
	public void delAllFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			return;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Builds each child path without doubling the separator when the path already ends
			// with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			// A subdirectory is emptied recursively and then removed through delFolder.
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);
				delFolder(path + "/" + tempList[i]);
			}
		}
	}

	/**
	 * Running downloads of the left journal in each row, keyed "thread" plus the row position;
	 * map_Thread2 does the same for the right journal.
	 */
	public Map<String, DownThread> map_Thread1 = new HashMap<String, DownThread>();
	public Map<String, DownThread> map_Thread2 = new HashMap<String, DownThread>();

	/**
	 * Response types accepted by the binary handler in download.
	 */
	String[] allowedContentTypes = new String[] { "text/html;charset=utf-8",
			"image/jpeg", "image/x-png", "image/bmp", "image/gif",
			"application/zip" };

	/**
	 * Last thread started for each slot; the maps above are what the pause logic reads.
	 */
	public DownThread downThread1;
	protected DownThread downThread2;

	/**
	 * Every view change from the worker threads goes through this handler; its message codes are
	 * the protocol between DownThread, UnZipThread and the views.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Download progress: the bar's max and value are the byte counts cast to int, and the
			// label shows the percentage with one decimal.
			case 1:
				DownloadBean bean = (DownloadBean) msg.obj;

				bean.getProgressBar().setMax((int) bean.getTotoal());
				bean.getProgressBar().setProgress(
						(int) bean.getCurrentProgress());

				double progress = new BigDecimal((double) bean
						.getCurrentProgress()
						/ (double) bean.getTotoal() * 100).setScale(1,
						BigDecimal.ROUND_HALF_UP).doubleValue();

				bean.getProgressBar().setVisibility(View.VISIBLE);
				bean.getTextView().setText(progress + "%");
				break;

			// Pause notice; the "暂停下载" text it sets is what a cover tap checks for before it
			// resumes.
			case 99:
				DownloadBean downloadBean = (DownloadBean) msg.obj;
				if (downloadBean.getTextView() != null) {
					downloadBean.getTextView().setText("暂停下载");
				}
				break;

			// Download finished: the bar is hidden, the label shows that extraction is under way
			// and an UnZipThread starts on the paths carried in the message.
			case 999:
				JToast.show(context, "完成");

				DownloadBean bean_download = (DownloadBean) msg.obj;
				bean_download.getProgressBar().setVisibility(View.INVISIBLE);
				bean_download.getTextView().setText("正在解压，请稍后···");
				bean_download.getDownloadImageView()
						.setVisibility(View.GONE);
				UnZipThread unZipThread = new UnZipThread(
						bean_download.getZipFilePath(),
						bean_download.getExtractDir(),
						bean_download.getTextView(),
						bean_download.getProgressBar(),
						bean_download.getJsonObject());
				unZipThread.start();

				break;

			// Sent by UnZipThread after extraction; the label's TextView is the message object.
			case 888:
				((TextView) msg.obj).setText("未读");
				break;

			// Shows the delete icon only for registered journals whose record is marked finished.
			case 4:
				for (int i = 0; i < deleteJournalBeans.size(); i++) {
					try {
						List<JournalBean> beans = dao
								.queryBuilder()
								.where()
								.eq("downloadURL",
										deleteJournalBeans.get(i)
												.getDownloadURL()).and()
								.eq("isFinish", true).query();
						if (beans.size() > 0) {
							deleteJournalBeans.get(i).getDeleteImageView()
									.setVisibility(View.VISIBLE);
						}
					} catch (SQLException e) {
						JToast.show(context, "数据库查询失败");
						e.printStackTrace();
					}

				}
				break;

			// Hides the delete icon of every registered journal.
			case 5:
				for (int i = 0; i < deleteJournalBeans.size(); i++) {
					deleteJournalBeans.get(i).getDeleteImageView()
							.setVisibility(View.GONE);
				}
				break;

			// Error codes posted by UnZipThread for zip, I/O and database failures.
			case 1001:
				JToast.show(context, "解压失败");
				break;
			case 1002:
				JToast.show(context, "IO异常");
				break;
			case 1003:
				JToast.show(context, "数据库操作失败");
				break;
			}
		};
	};

	public List<DeleteJournalBean> deleteJournalBeans = new ArrayList<DeleteJournalBean>();

	/**
	 * Scans from the end so that removing an entry does not shift the indices still to be checked.
	 */
	private void registerDeleteJournalBean(DeleteJournalBean bean) {
		for (int k = deleteJournalBeans.size() - 1; k >= 0; k--) {
			if (bean.getDownloadURL().equals(
					deleteJournalBeans.get(k).getDownloadURL())) {
				deleteJournalBeans.remove(k);
			}
		}
		deleteJournalBeans.add(bean);
	}
	/**
	 * DAO for JournalBean records, obtained in the constructor and shared by getView, the click
	 * handlers and both worker threads.
	 */
	Dao<JournalBean, Integer> dao;
	private Handler handler2;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Images are cached on disk but not in memory, and are shown with a rounded displayer of
	 * radius 0.
	 */
	private void initDisplayOptions() {
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
				.build();

		mImageLoader = ImageLoader.getInstance();

		// The cache directory is only resolved for logging.
		File cacheDir = StorageUtils.getCacheDirectory(context);
		Log.e("jj", "cacheDir path=" + cacheDir.getAbsolutePath());
	}

	/**
	 * Fetches the url asynchronously through HttpUtil and shows the percentage in textView as
	 * bytes arrive; the position and i arguments are not read.
	 */
	private void download(String url, int position, int i,
			final TextView textView, final ProgressBar progress_ProgressBar) {
		HttpUtil.get(url, new BinaryHttpResponseHandler(allowedContentTypes) {

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				System.out.println(bytesWritten + "/" + totalSize);

				double progress;
				// 256 of 1024 bytes gives 25.0.
				progress = new BigDecimal((double) bytesWritten
						/ (double) totalSize * 100).setScale(1,
						BigDecimal.ROUND_HALF_UP).doubleValue();
				progress_ProgressBar.setVisibility(View.VISIBLE);
				textView.setText(progress + "%");
			}

			@Override
			public void onFinish() {
				progress_ProgressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
			}

		});
	}

	/**
	 * Downloads one zip into the path stored in its JournalBean, starting at the saved byte
	 * offset, and reports each chunk to handler.
	 */
	class DownThread extends Thread {
		String url;
		int position;
		int i;
		TextView textView;
		ProgressBar progress_ProgressBar;
		/**
		 * Set from the UI thread to pause; the loop checks it before each read and again after
		 * each chunk.
		 */
		public boolean isStop = false;
		JSONObject jsonObject;
		private ImageView download_ImageView;

		public DownThread(String url, int position, int i, TextView textView,
				ProgressBar progress_ProgressBar, ImageView download_ImageView,
				JSONObject jsonObject) {
			super();
			this.url = url;
			this.position = position;
			this.i = i;
			this.textView = textView;
			this.progress_ProgressBar = progress_ProgressBar;
			this.jsonObject = jsonObject;
			this.download_ImageView = download_ImageView;
		}

		@Override
		public void run() {

			List<JournalBean> beans = null;
			try {
				beans = dao.queryBuilder().where().eq("downloadURL", url)
						.query();
			} catch (SQLException e) {
				JToast.show(context, "数据库初始化失败");
			}
			JournalBean bean = null;
			if (beans != null && beans.size() > 0) {
				bean = beans.get(0);

			}
			// Restores the bar from the values saved by the last run before any network call.
			progress_ProgressBar
					.setMax((int) bean.getTotalDownloadSize());
			progress_ProgressBar.setProgress((int) bean
					.getCurrentDownloadProgress());

			InputStream is = null;
			RandomAccessFile fos = null;
			try {
				// Two clients are used: a first GET only reads the full content length, then a
				// second GET fetches the remaining bytes.
				HttpClient client = new DefaultHttpClient();
				HttpClient client_test = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				HttpGet request_test = new HttpGet(url);
				HttpResponse Response_fileSize = client_test
						.execute(request_test);
				long fileSize = Response_fileSize.getEntity()
						.getContentLength();
				client_test.getConnectionManager().shutdown();
				// With 4096 bytes saved and a length of 10000, the header is "bytes=4096-10000".
				Header header_size = new BasicHeader("Range", "bytes="
						+ bean.getCurrentDownloadProgress() + "-" + fileSize);
				request.addHeader(header_size);
				is = client.execute(request).getEntity()
						.getContent();

				if (is == null) {
					throw new RuntimeException("stream is null");
				}
				// The store directory is created only when the SD card check passes.
				if (SDCardUtil.ExistSDCard()) {
					File dir = new File(bean.getDownloadStoreDir());
					if (!dir.exists()) {
						dir.mkdirs();
					}
				}

				// Opened in "rw" mode and positioned at the saved offset, so the ranged bytes are
				// appended after what is already on disk.
				fos = new RandomAccessFile(
						(bean.getDownloadStorePath()), "rw");
				fos.seek(bean.getCurrentDownloadProgress());
				byte[] buf = new byte[1024];
				int ch = -1;
				// The counter starts from the saved offset, so progress and the finish check refer
				// to the whole file, not just this request.
				long downloadfilesize = 0 + bean.getCurrentDownloadProgress();

				// Leaves the loop once paused, the stream ends or the file is complete
				while (!isStop && (ch = is.read(buf)) > 0) {

					fos.write(buf, 0, ch);
					Message msg = new Message();
					downloadfilesize += ch;
					System.out.println(downloadfilesize);
					msg.what = 1;
					DownloadBean DownloadBean = new DownloadBean();
					DownloadBean.setCurrentProgress(downloadfilesize);
					DownloadBean.setTotoal(fileSize);
					DownloadBean.setProgressBar(progress_ProgressBar);
					DownloadBean.setTextView(textView);
					DownloadBean.setJsonObject(jsonObject);
					DownloadBean.setZipFilePath(bean.getDownloadStorePath());
					DownloadBean.setExtractDir(bean.getExtractPath());
					DownloadBean.setDownloadImageView(download_ImageView);
					msg.obj = DownloadBean;
					// The chunk that reaches the full length switches the message to 999, which
					// starts extraction instead of a progress update.
					if (downloadfilesize >= fileSize) {
						msg.what = 999;
					}

					// Progress is written to the database after every chunk, which is what lets a
					// later thread resume from the same offset.
					bean.setCurrentDownloadProgress(downloadfilesize);
					bean.setTotalDownloadSize(fileSize);

					if (downloadfilesize >= fileSize) {

						bean.setFinish(true);
					}
					dao.update(bean);

					handler.sendMessage(msg);

					// A pause requested during this chunk posts message 99 so the label shows the
					// text the resume check looks for.
					if (isStop) {
						DownloadBean DownloadBean2 = new DownloadBean();
						DownloadBean2.setTextView(textView);
						Message message = new Message();
						message.what = 99;
						message.obj = DownloadBean2;
						handler.sendMessage(message);
					}
					// Stops at the full length even if the stream still has data.
					if (downloadfilesize >= fileSize) {
						break;
					}

				}
			} catch (Exception e) {
				// Any failure in the transfer ends the thread with a toast; the finally block
				// closes the file and the stream in either case.
				JToast.show(context, "阿噢！下载出错了");
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Extracts a finished zip into extractDir, records each entry in the UnZipFileBean table, sets
	 * the journal's read total and deletes the zip.
	 */
	class UnZipThread extends Thread {

		String zipFilePath;
		String extractDir;
		/**
		 * Running byte count across every entry this thread extracts, increased by
		 * ProgressReportingOutputStream.
		 */
		private int mProgress = 0;
		TextView textView;
		ProgressBar progress_ProgressBar;
		public boolean isStop = false;
		JSONObject jsonObject;

		public UnZipThread(String zipFilePath, String extractDir,
				TextView textView, ProgressBar progress_ProgressBar,
				JSONObject jsonObject) {
			super();
			this.zipFilePath = zipFilePath;
			this.extractDir = extractDir;
			this.textView = textView;
			this.progress_ProgressBar = progress_ProgressBar;
			this.jsonObject = jsonObject;
		}

		/**
		 * Failures map to handler codes: ZipException to 1001, IOException to 1002 and
		 * SQLException to 1003.
		 */
		public void run() {
			File zipFile = new File(zipFilePath);
			File extractFile = new File(extractDir);
			if (!extractFile.exists()) {
				if (!extractFile.mkdirs()) {
					System.out.println("创建解压目录失败");
				}
			}
			@SuppressWarnings("resource")
			ZipFile zip = null;
			try {
				Dao<UnZipFileBean, Integer> dao_UnZip = OA_Application
						.getInstance().dataHelper.getDao(UnZipFileBean.class);
				zip = new ZipFile(zipFilePath);
				// Posts the total uncompressed size as arg1 of message what 2.
				long originalSize = getOriginalSize(zip);
				Message message = new Message();
				message.what = 2;
				message.arg1 = (int) originalSize;
				handler.sendMessage(message);

				// The canonical root with a trailing separator keeps the prefix test exact: for
				// root /a/b/, a target of /a/bc/x does not match.
				String extractRoot = extractFile.getCanonicalPath();
				if (!extractRoot.endsWith(File.separator)) {
					extractRoot = extractRoot + File.separator;
				}

				for (Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zip
						.entries(); entries.hasMoreElements();) {
					ZipEntry entry = entries.nextElement();
					// Directory entries are skipped; their folders are created when a file inside
					// them is written.
					if (entry.isDirectory()) {
						continue;
					}
					File destination = new File(extractDir, entry.getName());
					// Entries whose resolved path leaves the extract root, such as names
					// containing "../", are skipped.
					if (!destination.getCanonicalPath().startsWith(extractRoot)) {
						continue;
					}
					System.out.println("解压：" + entry.getSize());
					if (!destination.getParentFile().exists()) {
						destination.getParentFile().mkdirs();
					}

					// A row is created only if no row with this entry name exists; the lookup uses
					// the name alone, not the extract path.
					List<UnZipFileBean> zipFileBeans = dao_UnZip
							.queryBuilder().where()
							.eq("zipFileName", entry.getName()).query();
					if (zipFileBeans == null || zipFileBeans.size() <= 0) {
						UnZipFileBean bean = new UnZipFileBean();
						bean.setExtractPath(extractDir);
						bean.setZipFileName(entry.getName());
						dao_UnZip.create(bean);
					}

					ProgressReportingOutputStream outStream = new ProgressReportingOutputStream(
							destination);

					// copy closes the output stream itself and returns -1 on failure, which
					// becomes an IOException and message 1002.
					int copied = copy(zip.getInputStream(entry), outStream);
					if (copied < 0) {
						throw new IOException("copy failed: " + entry.getName());
					}
					originalSize += copied;
					outStream.close();
				}

				// Extraction finished, so the label is switched to 未读 through message 888.
				Message message2 = new Message();
				message2.what = 888;
				message2.obj = textView;
				handler.sendMessage(message2);

				System.out.println("有文件：" + extractFile.length());

				List<UnZipFileBean> unZipFileBeans = dao_UnZip.queryBuilder()
						.where().eq("extractPath", extractDir).query();

				// The journal record is found by its extract path, which is the extractDir this
				// thread was given.
				List<JournalBean> journalBeans = dao.queryBuilder().where()
						.eq("extractPath", extractDir).query();
				if (journalBeans.size() > 0) {
					JournalBean journalBean = journalBeans.get(0);

					File file = new File(journalBean.getExtractPath());

					// The number of top-level items in the extract folder becomes
					// totalReadProgress, the denominator getView uses for the read percentage.
					journalBean.setTotalReadProgress(file.listFiles().length);
					System.out.println("总共有:" + file.listFiles().length);
					dao.update(journalBean);
				}
				// The zip is deleted only after every entry has been extracted and the record
				// updated; any exception skips this step.
				zipFile.delete();

			} catch (ZipException e) {
				handler.sendEmptyMessage(1001);
			} catch (IOException e) {
				handler.sendEmptyMessage(1002);
				e.printStackTrace();
			} catch (SQLException e) {
				handler.sendEmptyMessage(1003);
			} finally {
				if (zip != null) {
					try {
						zip.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Sums the declared entry sizes, leaving out unknown sizes of -1: sizes 100, -1 and 50
		 * give 150.
		 */
		private long getOriginalSize(ZipFile file) {
			Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) file
					.entries();
			long originalSize = 0;
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.getSize() >= 0) {
					originalSize += entry.getSize();
				}
			}
			return originalSize;
		}

		/**
		 * A FileOutputStream that counts the bytes written into the enclosing thread's mProgress.
		 */
		private final class ProgressReportingOutputStream extends
				FileOutputStream {

			public ProgressReportingOutputStream(File file)
					throws FileNotFoundException {
				super(file);
			}

			@Override
			public void write(byte[] buffer, int byteOffset, int byteCount)
					throws IOException {
				super.write(buffer, byteOffset, byteCount);
				// Since each entry gets a new stream but mProgress belongs to the thread, the
				// count keeps growing across entries.
				mProgress += byteCount;

				Message message = new Message();
				message.what = 3;
				message.arg1 = mProgress;
			}
		}

		/**
		 * This method returns the bytes copied and closes both streams, including the output
		 * passed in. An IOException partway through is printed, and -1 is returned.
		 */
		private int copy(InputStream input, OutputStream output) {
			byte[] buffer = new byte[1024 * 8];
			BufferedInputStream in = new BufferedInputStream(input, 1024 * 8);
			BufferedOutputStream out = new BufferedOutputStream(output,
					1024 * 8);
			int count = 0, n = 0;
			try {
				while ((n = in.read(buffer, 0, 1024 * 8)) != -1) {
					out.write(buffer, 0, n);
					count += n;
				}
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
				count = -1;
			} finally {
				// Both streams are closed in finally even after a failed read, so the output
				// passed in is always closed here.
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return count;
		}
	}

	/**
	 * Fades an image in the first time its URI finishes loading and skips the animation on later
	 * loads.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of URIs already shown is shared by every listener
		 * and thread for the life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A load that produced no bitmap is ignored and leaves the URI unrecorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					// On a first display the image's drawable is also stored in the application's
					// touxiang field.
					OA_Application.getInstance().touxiang = imageView
							.getDrawable();
					System.out.println("获取图片");
				}
			}
		}
	}

}
