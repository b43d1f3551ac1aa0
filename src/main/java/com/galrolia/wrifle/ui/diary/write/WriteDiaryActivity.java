/*
 * Hosts the screen for writing a new diary entry or editing an existing one, with a `Document` as
 * the shared state that every handler reads and changes. `onCreate` takes the `Document` from the
 * intent, or makes a new one, and hands it to `EditDiaryView`, which holds the title, body and
 * cover image. A grid in the right drawer offers finish, color, image, date and trash actions, and
 * the color, date and time pickers write straight into the document. Saving copies the view's text
 * into the document on an `AsyncTask`, then inserts or updates it through `DocumentTableHelper`
 * and broadcasts a refresh. Pressing back twice within two seconds saves and closes.
 */
package com.galrolia.wrifle.ui.diary.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.database.TagColorTableHelper;
import com.galrolia.wrifle.ui.AppActivity;
import com.galrolia.wrifle.ui.dialog.ReviewRequestDialog;
import com.galrolia.wrifle.utils.ColorUtil;
import com.galrolia.wrifle.utils.GAUtil;
import com.galrolia.wrifle.utils.StringUtil;
import com.galrolia.wrifle.utils.ToastUtil;
import com.galrolia.wrifle.utils.Util;

import java.util.Calendar;

public class WriteDiaryActivity extends AppActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ColorPicker.OnColorPickerListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	/**
	 * Request code for the gallery pick; `onActivityResult` passes results for it to `mEditView`.
	 */
	private static final int REQUEST_ADD_IMAGE = 0;

	/**
	 * Key shared by the launch intent extra and the saved-instance bundle.
	 */
	private static final String SAVE_DOCUMENT = "save_document";

	private DrawerLayout mDrawerLayout;
	private GridView mDrawerList;
	private DrawerMenuAdapter mDrawerAdapter;

	/**
	 * Entry being edited; a `seq` of 0 makes `save()` insert it, and any other value makes it
	 * update.
	 */
	private Document mDocument;
	private EditDiaryView mEditView;

	/**
	 * Request code that `open()` uses, so the caller can recognise when this screen returns.
	 */
	public static final int ACTIVITY_RESULT_EDIT = 10;

	/**
	 * Time of the last back press that showed the warning toast; it starts at 0, so the first
	 * press always warns.
	 */
	private long mCheckCloseTime = 0;
	private Toast mCloseCheckToast;

	/**
	 * Opens the screen for a new entry; the null document makes `onCreate` create a fresh one.
	 */
	public static void open(Activity activity, String screen, String action) {
		open(activity, null, screen, action);
	}

	/**
	 * Logs an analytics event before launching for a result.
	 */
	public static void open(Activity activity, Document document, String screen, String action) {
		GAUtil.sendEvent(activity, "日記画面を開く", screen, action, null);
		Intent intent = new Intent(activity, WriteDiaryActivity.class);
		intent.putExtra(SAVE_DOCUMENT, document);
		activity.startActivityForResult(intent, ACTIVITY_RESULT_EDIT);
	}

	private String getScreenName() {
		return "日記の本文入力画面";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_diary);

		// Lets the content lay out under the status bar, which `setStatusBarColor` tints.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// Keeps the keyboard hidden at start; the delayed task below opens it on the title.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if (getIntent() != null) {
			mDocument = getIntent().getParcelableExtra(SAVE_DOCUMENT);
		}

		findViewById(R.id.drawer_icon).setOnClickListener(this);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (GridView) findViewById(R.id.right_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_right, Gravity.END);
		mDrawerList.setOnItemClickListener(this);

		// No extra was passed, so this is a new, unsaved entry.
		if (mDocument == null) {
			mDocument = new Document();
		}
		mDrawerAdapter = new DrawerMenuAdapter(getContext());
		mDrawerAdapter.addAll(DrawerMenu.values());

		// Tints the COLORS icon with the entry's current tag.
		mDrawerAdapter.setSelectedColorTagId(mDocument.colorId);
		mDrawerList.setAdapter(mDrawerAdapter);

		setStatusBarColor();

		mEditView = (EditDiaryView) findViewById(R.id.edit_diary);
		mEditView.setDocument(mDocument);
		mEditView.setOnClickImageListener(this);

		// Sleeps 100 ms off the main thread, then focuses the title with the keyboard; the
		// `isFinishing` check skips this if the screen is already closing.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if (isFinishing() == false) {
					mEditView.showKeybordByTitle();
				}
			}
		}.execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only fields already set on `mDocument` survive recreation, such as color and date; title
		// and body are copied into it only inside `save()`.
		outState.putParcelable(SAVE_DOCUMENT, mDocument);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the document read in `onCreate`, so the status bar and the drawer tint are
		// computed again from the restored color.
		mDocument = savedInstanceState.getParcelable(SAVE_DOCUMENT);
		setStatusBarColor();
		mDrawerAdapter.setSelectedColorTagId(mDocument.colorId);
	}

	private void setStatusBarColor() {
		// Looks up the tag's color and adjusts it so it stays visible on white.
		int statusBarColor = TagColorTableHelper.findColorById(this, mDocument.colorId);
		statusBarColor = ColorUtil.visibleColorOnWhite(statusBarColor);
		// add a translucent alpha offset to the tag color
		statusBarColor = 0xA0000000 + statusBarColor;
		setStatusBarColor(statusBarColor);
	}

	public Document getDocument() {
		return mDocument;
	}

	@Override
	protected void onStart() {
		super.onStart();
		GAUtil.sendView(this, getScreenName());
	}

	/**
	 * When the save fails (empty body), `forceFinish` decides whether to close anyway: back press
	 * passes true, while the FINISH menu passes false and keeps the user here.
	 */
	private void saveFinish(boolean forceFinish) {
		boolean result = save();
		if (result) {
			showTopToast(R.string.write_diary_save_finish);
		} else {
			if (forceFinish == false) {
				return;
			}
		}
		finish();
	}

	/**
	 * Returns true as soon as the background task is started, not when the write ends; it returns
	 * false only for an empty body, after showing a toast.
	 */
	private boolean save() {
		boolean saved = false;
		if (StringUtil.isEmpty(mEditView.getBody())) {
			showTopToast(R.string.error_nothing_body_save_failed);
		} else {
			new AsyncTask<Integer, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Integer... params) {
					mDocument.title = mEditView.getTitle();
					mDocument.body = mEditView.getBody();
					Bitmap image = mEditView.getBitmapImage();

					// A `seq` of 0 means a first save: it logs the title, image, color hex and
					// body-length events, inserts the entry and keeps the returned `seq`, so later
					// saves on this screen update instead.
					if (mDocument.seq == 0) {
						if (StringUtil.isNotEmpty(mDocument.title)) {
							GAUtil.sendEvent(WriteDiaryActivity.this, "日記の新規保存", "タイトル追加", "", null);
						}
						if (image != null) {
							GAUtil.sendEvent(WriteDiaryActivity.this, "日記の新規保存", "画像追加", "", null);
						}
						int color = TagColorTableHelper.findColorById(getContext(), mDocument.colorId);
						GAUtil.sendEvent(WriteDiaryActivity.this, "日記の新規保存", "色タグ追加", "#" + Integer.toHexString(color), null);
						int bodyLength = mDocument.body.length();
						// Rounds down to a multiple of 50: a body of 137 characters gives 100 and
						// the label range 100~150.
						bodyLength = (bodyLength / 50) * 50;
						GAUtil.sendEvent(WriteDiaryActivity.this, "日記の新規保存", "追加", "文字数：" + bodyLength + "~" + (bodyLength + 50), null);
						mDocument.seq = DocumentTableHelper.doAddDocument(getContext(), mDocument, image);
					} else {
						GAUtil.sendEvent(WriteDiaryActivity.this, "日記の更新保存", "更新", "", null);
						// Passes whether the image changed, so the helper can tell when the stored
						// image needs replacing.
						DocumentTableHelper.doUpdateDocument(getContext(), mDocument, mEditView.isIsChangedImage(),
								image);
					}

					// Broadcasts the refresh action so other screens reload, then sets the
					// `ReviewRequestDialog` flag.
					final Intent intent = new Intent();
					intent.setAction("RECEIVER_ACTION_REFRESH_DOCUMENT");
					getApplicationContext().sendBroadcast(intent);
					ReviewRequestDialog.setFlag();
					return null;
				}
			}.execute();
			saved = true;
		}
		return saved;
	}

	@Override
	public void onClick(View v) {
		// Tapping the cover opens the gallery, and the drawer icon opens the right drawer.
		switch (v.getId()) {
		case R.id.diary_cover:
			Intent intent = EditDiaryView.createGalleryIntent();
			startActivityForResult(intent, REQUEST_ADD_IMAGE);
			break;

		case R.id.drawer_icon:
			mDrawerLayout.openDrawer(mDrawerList);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Hides the keyboard before any dialog or picker appears.
		mEditView.hideKeybord();
		DrawerMenu menu = DrawerMenu.findByPosition(position);
		switch (menu) {
		case COLORS:
			ColorPicker colorPicker = ColorPicker.create(mDocument.colorId);
			colorPicker.setOnColorPickerListener(this);
			colorPicker.show(getSupportFragmentManager(), null);
			break;

		case FINISH:
			saveFinish(false);
			break;

		case TRASH:
			// An unsaved entry has nothing stored, so confirming only closes the screen and drops
			// the text.
			if (mDocument.seq == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(WriteDiaryActivity.this);
				builder.setTitle(R.string.alert_check_title);
				builder.setMessage(R.string.alert_check_delete);
				builder.setPositiveButton(R.string.do_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.create().show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(WriteDiaryActivity.this);
				builder.setTitle(R.string.alert_check_title);
				// For a stored entry, item 0 drops this session's edits and keeps the stored
				// version, and item 1 deletes the stored entry.
				CharSequence[] items = new CharSequence[] {getString(R.string.do_delete_write_update), getString(R.string.do_delete_write_diary)};
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							showUpdateDeleteCheckDialog();
							break;

						case 1:
							showDiaryDeleteCheckDialog();
							break;

						default:
							break;
						}
					}
				});
				builder.create().show();
			}
			break;

		case IMAGE:
			// With no image the gallery opens; otherwise the user confirms removing the current
			// cover.
			if (mEditView.getBitmapImage() == null) {
				Intent intent = EditDiaryView.createGalleryIntent();
				startActivityForResult(intent, REQUEST_ADD_IMAGE);
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(WriteDiaryActivity.this);
				builder.setTitle(R.string.alert_check_title);
				builder.setMessage(R.string.write_diary_delete_image_check);
				builder.setPositiveButton(R.string.do_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEditView.deleteCoverImage();
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.create().show();
			}
			break;

		case DATE:
			// Pre-fills the date picker from the entry's timestamp; `onDateSet` then opens the
			// time picker.
			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(mDocument.date);

			DatePickerDialog dpd = DatePickerDialog.newInstance(this, date.get(Calendar.YEAR),
					date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			dpd.show(getFragmentManager(), null);
			break;

		default:
			break;

		}
	}

	/**
	 * Closes without saving, so the database keeps the entry as it was last saved.
	 */
	private void showUpdateDeleteCheckDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(WriteDiaryActivity.this);
		builder.setTitle(R.string.alert_check_title);
		builder.setMessage(R.string.alert_check_update_delete);
		builder.setPositiveButton(R.string.do_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	private void showDiaryDeleteCheckDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(WriteDiaryActivity.this);
		builder.setTitle(R.string.alert_check_title);
		builder.setMessage(R.string.alert_check_delete);
		builder.setPositiveButton(R.string.do_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes by the stored `seq`; this path is reached only when `seq` is not 0.
				DocumentTableHelper.doDeleteDocument(WriteDiaryActivity.this, mDocument.seq, getScreenName());
				// The same refresh as after a save, so the lists and the preview under this screen
				// reload.
				getApplicationContext().sendBroadcast(new Intent("RECEIVER_ACTION_REFRESH_DOCUMENT"));
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	@Override
	public void onSelectColor(int colorId) {
		mDocument.colorId = colorId;
		mDrawerAdapter.setSelectedColorTagId(colorId);
		setStatusBarColor();
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		// Replaces year, month and day and keeps the time of day: 2020-03-05 14:30 set to
		// 2021-01-02 becomes 2021-01-02 14:30. It then opens a 24-hour time picker.
		Calendar selectDate = Calendar.getInstance();
		selectDate.setTimeInMillis(mDocument.date);
		selectDate.set(year, monthOfYear, dayOfMonth);
		mDocument.date = selectDate.getTimeInMillis();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mDocument.date);
		TimePickerDialog tpd = TimePickerDialog.newInstance(this, cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), true);
		tpd.show(getFragmentManager(), null);
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// Keeps the date and replaces only the hour and minute; seconds and milliseconds stay as
		// they were.
		Calendar selectTime = Calendar.getInstance();
		selectTime.setTimeInMillis(mDocument.date);
		selectTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		selectTime.set(Calendar.MINUTE, minute);
		mDocument.date = selectTime.getTimeInMillis();
	}

	/**
	 * Each position must match the entry's index in the adapter, which adds `values()` in declared
	 * order; click positions are mapped back through `findByPosition`.
	 */
	private enum DrawerMenu {
		FINISH(0, R.drawable.ic_write_option_finish_48dp),
		COLORS(1, R.drawable.ic_write_option_color_default_48dp),
		IMAGE(2, R.drawable.ic_write_option_image_48dp),
		DATE(3, R.drawable.ic_write_option_time_48dp),
		TRASH(4, R.drawable.ic_write_option_trash_48dp);

		private int position;
		private int iconResId;

		private DrawerMenu(int position, int iconResId) {
			this.position = position;
			this.iconResId = iconResId;
		}

		/**
		 * Linear search over the values; returns null when no entry has that position.
		 */
		public static DrawerMenu findByPosition(int position) {
			DrawerMenu ret = null;
			for (DrawerMenu m : DrawerMenu.values()) {
				if (m.getPosition() == position) {
					ret = m;
					break;
				}
			}
			return ret;
		}

		public int getPosition() {
			return position;
		}

		public int getIconResId() {
			return iconResId;
		}
	}

	private static class DrawerMenuAdapter extends ArrayAdapter<DrawerMenu> {
		/**
		 * A value of 0 means no tag is selected, which shows the default color icon.
		 */
		private float selectedColorTagId = 0;
		private LayoutInflater inflater;

		public DrawerMenuAdapter(Context context) {
			super(context, R.layout.drawer_list_item);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DrawerMenu item = getItem(position);
			ViewHolder holder;
			// Inflates and builds a holder only for new views; recycled views reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.write_diary_drawer_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// COLORS with a selected tag shows the selected icon tinted with that tag's color.
			// Other cases reset the icon and clear the filter, so a recycled view does not keep an
			// old tint.
			if (item == DrawerMenu.COLORS && selectedColorTagId != 0) {
				holder.icon.setImageResource(R.drawable.ic_write_option_color_selected_48dp);
				int colorCode = TagColorTableHelper.findColorById(getContext(), selectedColorTagId);
				holder.icon.setColorFilter(colorCode);
			} else {
				holder.icon.setImageResource(item.getIconResId());
				holder.icon.setColorFilter(null);
			}
			return convertView;
		}

		/**
		 * Redraws the grid so the COLORS tint follows the new tag.
		 */
		public void setSelectedColorTagId(int selectedColorTagId) {
			this.selectedColorTagId = selectedColorTagId;
			notifyDataSetChanged();
		}

		private class ViewHolder {
			ImageView icon;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ADD_IMAGE:
			// `EditDiaryView` handles the picked image itself.
			mEditView.onActivityResult(resultCode, data);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of the back key is consumed here; other key events go to the default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawers();
			} else {
				// Press at time t, then again at t+1500 ms: it saves and closes. Press again at
				// t+2500 ms instead: the warning shows again and the timer restarts.
				if (System.currentTimeMillis() - mCheckCloseTime > 2000) {
					mCloseCheckToast = ToastUtil.top(getContext(), R.string.write_diary_finish_check, Toast.LENGTH_SHORT);
					mCloseCheckToast.show();
					mCheckCloseTime = System.currentTimeMillis();
				} else {
					// Removes the warning before the save toast appears.
					mCloseCheckToast.cancel();
					saveFinish(true);
				}
			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	private void showTopToast(int resId) {
		Toast toast = Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT);
		// Shows the toast near the top, 120 dp down.
		toast.setGravity(Gravity.TOP, 0, Util.dp2px(getContext(), 120));
		toast.show();
	}
}
