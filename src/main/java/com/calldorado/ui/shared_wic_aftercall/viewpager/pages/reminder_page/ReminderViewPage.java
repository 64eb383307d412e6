/*
 * A pager page where the user can list, create, edit and delete reminders. Reminders are kept in a
 * NoteList opened under "cdo_reminders_list" and fired as AlarmManager broadcasts to
 * ReminderBroadcastReceiver. getRootView inflates the layout lazily, loads the list and wires
 * every listener; setting root to null makes the next call rebuild everything. The screen switches
 * between list mode (showRemindersUi) and editor mode (showCreateNewUi), and save or cancel return
 * to list mode after resetNewReminderLayout. A reminder's priority serves as both its id and its
 * PendingIntent request code, so scheduling and cancelling reach the same alarm.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.CdoEdgeFactory;
import core.LocalizedStrings;
import app.core.Logger;
import app.core.NoteItem;
import app.core.ReminderCallback;
import app.core.NoteList;
import app.core.SpacingItemDecoration;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoViewpageReminderBinding;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.views.checkbox.RoundedCheckBox;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class ReminderViewPage extends CalldoradoFeatureView
{

	public static final String TAG = "ReminderViewPage";
	private ConstraintLayout root;
	private final InputMethodManager mInputMethodManager;
	private RecyclerView.LayoutManager layoutManager;
	private ReminderItemAdapter adapter;
	private Context context;

	/**
	 * Filled in setupUi in the same order as checkBoxesColors, so an index into one list gives the
	 * matching entry of the other; setupCheckBoxes, the save path and getColorIndex all rely on
	 * this.
	 */
	private ArrayList<RoundedCheckBox> checkBoxes = new ArrayList<>();

	private NoteList remindersList;
	/**
	 * Set to the picker's value by the date listener and on edit, but saving reads
	 * binding.timePicker.getDate() directly.
	 */
	private Calendar chosenTime;
	/**
	 * Non-null only while an existing reminder is in the editor; resetNewReminderLayout and
	 * showRemindersUi both clear it.
	 */
	private NoteItem editedReminder;
	private boolean isEditMode = false;
	private CdoViewpageReminderBinding binding;
	private ColorCustomization cc;
	private Drawable titleEditdrawable;
	private Drawable titleEditdrawableActive;
	private ReminderCallback showSnackBarListener;
	/**
	 * The checked color box. It stays null until create, edit or save assigns it, and
	 * onColorPicked dereferences it without a check.
	 */
	private RoundedCheckBox selectedColor;

	/**
	 * Reused for all three buttons; after setupTitleEt it holds the createNew background.
	 */
	GradientDrawable buttonBackground;
	/**
	 * Seven colors for the seven color pickers. A note stores the int value itself, and
	 * getColorIndex maps it back to a position, giving -1 for any value not in this array.
	 */
	public static int[] checkBoxesColors = {
			Color.parseColor("#3861ca"),
			Color.parseColor("#8ed9c7"),
			Color.parseColor("#c3d472"),
			Color.parseColor("#f4b97a"),
			Color.parseColor("#e37a7a"),
			Color.parseColor("#c19ad7"),
			Color.parseColor("#6881c4")
	};

	public ReminderViewPage(Context context)
	{
		// Only context, colors and the input manager are captured here; the layout and list are
		// built later in getRootView.
		super(context);
		this.context = context;

		cc = CalldoradoApplication.getInstance(context).getColorCustomization();

		mInputMethodManager =
				(InputMethodManager) context.getSystemService(
						Context.INPUT_METHOD_SERVICE);
	}

	private void setStrings()
	{
		binding.createNew.setText(
				LocalizedStrings.getInstance(context).createNew);
		binding.saveBtn.setText(
				LocalizedStrings.getInstance(context).save);

	}

	private void setupUi()
	{

		setupTitleEt();
		setupRecyclerView();


		binding.saveBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (isEditMode)
				{
					isEditMode = false;


					// The date comes from the picker itself, not from chosenTime.
					editedReminder.setDate(binding.timePicker.getDate());
					Logger.logDebug(TAG, "onClick: " + binding.timePicker.getDate());
					// indexOf gives -1 when selectedColor is null or not a listed box; the array
					// access then throws, and the catch falls back to the first color.
					try
					{
						editedReminder.setColor(
								checkBoxesColors[checkBoxes.indexOf(selectedColor)]);
					}
					catch (Exception e)
					{
						editedReminder.setColor(
								checkBoxesColors[0]);
					}
					editedReminder.setTitle(binding.etTitle.getText().toString());

					// An item still in the list is replaced at its own position; otherwise it is
					// appended.
					if (remindersList.contains(editedReminder))
					{
						remindersList.set(remindersList.indexOf(editedReminder), editedReminder);
					}
					else
					{
						remindersList.add(editedReminder);
					}
					adapter.notifyItemChanged(remindersList.indexOf(editedReminder));

					// Cancelling under the same request code first, then scheduling, makes the
					// alarm use the new date and title.
					cancelReminder(editedReminder);
					scheduleReminder(editedReminder);
					// resetNewReminderLayout nulls editedReminder, so it must run after the list
					// and alarm updates that still read it.
					resetNewReminderLayout();
					showRemindersUi();
				}
				else
				{

					Logger.logDebug(TAG, "Clicked on Reminder???");
					// The save reads the title before resetNewReminderLayout clears it, so this
					// order matters.
					saveNewReminder();
					resetNewReminderLayout();
					showRemindersUi();

					if (isAftercall)
					{
						hideKeyboard();
					}
				}
				// root can be null after aftercallDestroyed, so the keyboard hide is
				// guarded.
				try
				{
					mInputMethodManager.hideSoftInputFromWindow(root.getWindowToken(),
							0);
				}
				catch (Exception e)
				{
					Logger.logDebug(TAG, "onClick: " + e.getMessage());
				}
			}
		});

		binding.cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (isAftercall)
				{
					StatsReceiver.broadCastWicClickEvent(context,
							"aftercall_click_reminder_cancel");
				}
				try
				{
					mInputMethodManager.hideSoftInputFromWindow(root.getWindowToken(),
							0);
				}
				catch (Exception e)
				{
					Logger.logDebug(TAG, "onClick: " + e.getMessage());
				}
				isEditMode = false;
				resetNewReminderLayout();
				showRemindersUi();

				if (isAftercall)
				{
					hideKeyboard();
				}
			}
		});

		// Clearing first avoids duplicate entries when setupUi runs again after re-inflation. The
		// add order fixes each box's palette index.
		checkBoxes.clear();
		checkBoxes.add(binding.colorPicker1);
		checkBoxes.add(binding.colorPicker2);
		checkBoxes.add(binding.colorPicker3);
		checkBoxes.add(binding.colorPicker4);
		checkBoxes.add(binding.colorPicker5);
		checkBoxes.add(binding.colorPicker6);
		checkBoxes.add(binding.colorPicker7);

		binding.createNew.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				// A new reminder starts with the first color selected. Because editedReminder is
				// null, showCreateNewUi sets the picker 30 minutes ahead.
				selectedColor = checkBoxes.get(0);
				showCreateNewUi();
				if (isAftercall)
				{
					StatsReceiver.broadCastAfterCallClickEvent(context,
							"ac_reminder_create");
				}
			}
		});

		// Removing the transformation method drops the button's default all-caps rendering, so the
		// localized text shows as written.
		binding.createNew.setTransformationMethod(null);


		binding.timePicker.setOnDateChangeListener(date -> chosenTime.setTimeInMillis(date));

		setupDrawables();
	}

	private void setupDrawables()
	{
		Drawable titleEditDrawable = AppCompatResources.getDrawable(context,
				R.drawable.cdo_ic_edit);

		// This is the same object as titleEditDrawable. It is tinted and dimmed to alpha 95 as the
		// idle icon, while the drawable from cloneDrawable is set to full alpha 255 as the active
		// icon used once the title has text.
		Drawable drawAfterColorChange = titleEditDrawable;
		ViewUtil.changeDrawableColor(drawAfterColorChange, cc.getTextColor());
		Drawable titleEditDrawableClickable = ViewUtil.cloneDrawable(titleEditDrawable,
				cc.getTextColor());

		drawAfterColorChange.setAlpha(95);
		titleEditDrawableClickable.setAlpha(255);

		titleEditdrawable = titleEditDrawable;
		titleEditdrawableActive = titleEditDrawableClickable;
		binding.editTitle.setBackgroundDrawable(drawAfterColorChange);
	}

	private void setupTitleEt()
	{
		binding.etTitle.setHorizontallyScrolling(true);

		// An alpha of 95 out of 255, roughly 37% opacity, gives the hint a faded form of the text
		// color.
		int colorTextSecondary = ColorUtils.setAlphaComponent(cc.getTextColor(), 95);

		binding.etTitle.setHintTextColor(colorTextSecondary);
		binding.etTitle.setTextColor(cc.getTextColor());


		int backgroundColor = cc.getBackgroundColor();
		int btnColor = cc.getTabIconButtonTextColor();

		binding.cancelBtn.setBackgroundResource(
				R.drawable.cdo_button_with_border);
		// The cast expects the background resource to inflate to a GradientDrawable; the same
		// holds for the two casts below.
		buttonBackground = (GradientDrawable) binding.cancelBtn.getBackground();
		binding.cancelBtn.setStrokeColor(cc.getAccentColor(context));
		buttonBackground.setColor(backgroundColor);


		binding.saveBtn.setBackgroundResource(R.drawable.cdo_rounded_corners_btn);
		buttonBackground = (GradientDrawable) binding.saveBtn.getBackground();
		buttonBackground.setColor(cc.getAccentColor(context));

		binding.cancelBtn.setTextColor(cc.getAccentColor(context));
		binding.saveBtn.setTextColor(btnColor);
		binding.createNew.setTextColor(btnColor);
		binding.createNew.setBackgroundResource(
				R.drawable.cdo_rounded_corners_btn);
		buttonBackground = (GradientDrawable) binding.createNew.getBackground();
		buttonBackground.setColor(
				CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(
						context));
		binding.createNew.setBackgroundDrawable(buttonBackground);

		binding.etTitle.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{

				// With an empty title and the permission check passing, the touch only requests
				// the keyboard, so the clear-zone check below runs only for a non-empty title or
				// without that permission. Every branch returns false, so the EditText still
				// handles the touch itself.
				if (CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().hasPermission(context) && TextUtils.isEmpty(
						binding.etTitle.getText().toString()))
				{
					Logger.logDebug(TAG, "onTouch: Getting focus");
					getKeyboard();
					return false;
				}

				// A tap on the right end of a non-empty title clears it
				if (motionEvent.getAction() == MotionEvent.ACTION_UP)
				{
					// Example: a 300 px wide field at 3x density gives dpToPx(40) = 120, so
					// releases at x >= 180 clear the text.
					if (!TextUtils.isEmpty(binding.etTitle.getText().toString())
							&& motionEvent.getX() >= binding.etTitle.getWidth() - CustomizationUtil.dpToPx(
							context, 40))
					{
						binding.etTitle.setText("");
						return false;
					}
				}
				return false;
			}
		});

		binding.etTitle.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Logger.logDebug(TAG, "onTextChanged: ");
				// Empty text restores the dim icon and hides the clear button. A null sequence
				// returns without changing anything.
				if (s == null || s.length() <= 0)
				{
					if (s!=null && s.length() == 0){
						binding.editTitle.setBackgroundDrawable(titleEditdrawable);
						binding.clearTitle.setVisibility(View.INVISIBLE);
					}
					return;
				}
				else
				{
					binding.clearTitle.setVisibility(View.VISIBLE);
				}
				// The clear icon is wrapped and tinted to the text color again on every non-empty
				// change.
				Drawable wrappedDrawable = DrawableCompat.wrap(
						AppCompatResources.getDrawable(context, R.drawable.ic_clear_text));
				DrawableCompat.setTint(wrappedDrawable, cc.getTextColor());

				binding.clearTitle.setImageDrawable(wrappedDrawable);
				binding.editTitle.setBackgroundDrawable(titleEditdrawableActive);
			}

			@Override
			public void afterTextChanged(Editable editable)
			{

			}
		});

	}

	private void resetNewReminderLayout()
	{
		Logger.logDebug(TAG, "resetNewReminderLayout: ");
		binding.etTitle.setText("");
		editedReminder = null;
		// 30 * 60000 ms puts the default reminder time 30 minutes from now.
		binding.timePicker.setDate(System.currentTimeMillis() + 30 * 60000);
		chosenTime = Calendar.getInstance();

		// Only the check mark is removed; selectedColor still points at the box.
		if (selectedColor != null)
		{
			selectedColor.setChecked(false);
		}
	}

	private void saveNewReminder()
	{


		// An empty title is replaced by the localized default before the note reads it.
		if (TextUtils.isEmpty(binding.etTitle.getText().toString()))
		{
			binding.etTitle.setText(LocalizedStrings.getInstance(context).defaultTitle);
		}

		if (selectedColor == null)
		{
			selectedColor = checkBoxes.get(0);
		}

		Logger.logDebug(TAG, "saveNewReminder: " + binding.timePicker.getDate());
		// The value from getUniqueId becomes the note's priority, which scheduleReminder later
		// uses as the alarm request code.
		NoteItem newNote = new NoteItem(
				binding.etTitle.getText().toString(),
				binding.timePicker.getDate(),
				checkBoxesColors[checkBoxes.indexOf(selectedColor)],
				getUniqueId(),
				false);


		adapter.addItem(newNote);


		binding.recyclerView.smoothScrollToPosition(0);
		scheduleReminder(newNote);

	}


	private int getUniqueId()
	{
		// Draws from 0 to 99999 and starts over if any adapter item already has that priority. For
		// example, drawing 42 while an item holds priority 42 triggers another draw through
		// recursion.
		int i = new Random().nextInt(100000);

		for (int x = 0; x < adapter.getItemCount(); x++)
		{
			if (adapter.getItem(x) != null)
			{
				if (adapter.getItem(x).getPriority() == i)
				{
					return getUniqueId();
				}
			}
		}
		return i;
	}


	private void showCreateNewUi()
	{
		Logger.logDebug(TAG, "showCreateNewUi");
		binding.timePicker.setVisibility(View.VISIBLE);
		binding.remindersListGroup.setVisibility(View.GONE);
		binding.newReminderGroup.setVisibility(View.VISIBLE);
		binding.saveBtn.setVisibility(View.VISIBLE);
		binding.cancelBtn.setVisibility(View.VISIBLE);

		binding.saveBtn.setText(LocalizedStrings.getInstance(context).save);
		// Styling and click listeners are reapplied each time the editor opens.
		setupCheckBoxes();
		if (selectedColor != null)
		{
			Logger.logDebug(TAG, "showCreateNewUi: selectedColor!=null");
			selectedColor.setChecked(true);
		}

		// An edited reminder shows its stored time; a new one defaults to 30 minutes ahead.
		if (editedReminder != null)
		{
			binding.timePicker.setDate(editedReminder.getDate());
		}
		else
		{
			binding.timePicker.setDate(System.currentTimeMillis() + 30 * 60000);
		}
	}

	private void setupCheckBoxes()
	{
		// Each box is filled with the palette color at its own index and outlined in the text
		// color.
		for (RoundedCheckBox roundedCheckBox : checkBoxes)
		{
			roundedCheckBox.setInverted(true);
			roundedCheckBox.setStrokeWidth(CustomizationUtil.dpToPx(context, 2));
			roundedCheckBox.setInnerSizeFactor(0.9f);
			roundedCheckBox.setInnerColor(
					checkBoxesColors[checkBoxes.indexOf(roundedCheckBox)]);
			roundedCheckBox.setStrokeColor(cc.getTextColor());

			roundedCheckBox.setOnClickListener(onColorPicked);
		}
	}

	View.OnClickListener onColorPicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{

			// The previous box is unchecked before the tapped one becomes the selection, so only
			// one box shows as checked.
			selectedColor.setChecked(false);
			selectedColor = (RoundedCheckBox) view;
			selectedColor.setChecked(true);

		}
	};

	private void showRemindersUi()
	{

		Logger.logDebug(TAG, "showRemindersUi");
		editedReminder = null;
		binding.etTitle.setVisibility(View.GONE);
		binding.remindersListGroup.setVisibility(View.VISIBLE);
		binding.newReminderGroup.setVisibility(View.GONE);
		binding.saveBtn.setVisibility(View.GONE);
		binding.cancelBtn.setVisibility(View.GONE);
		binding.timePicker.setVisibility(View.GONE);
	}

	private void setupRecyclerView()
	{
		layoutManager = new LinearLayoutManager(context);
		binding.recyclerView.setLayoutManager(layoutManager);
		// The adapter receives remindersList itself, so the list changes below are followed by the
		// matching notify calls.
		adapter = new ReminderItemAdapter(context, remindersList,
				new ReminderItemAdapter.ItemActionListener()
				{
					@Override
					public void onEditClicked(int position)
					{
						isEditMode = true;
						editedReminder = (NoteItem) remindersList.get(position);
						chosenTime.setTimeInMillis(editedReminder.getDate());
						Logger.logDebug(TAG, "onEditClicked: " + editedReminder.getDate());
						binding.timePicker.setDate(editedReminder.getDate());
						binding.etTitle.setText(editedReminder.getTitle());

						try
						{
							// getColorIndex returns -1 for an unknown color, so get(-1) throws;
							// the catch leaves selectedColor at its previous value.
							selectedColor = checkBoxes.get(
									getColorIndex(editedReminder.getColor()));
						}
						catch (Exception e)
						{
							Logger.logDebug(TAG, "setupRecyclerView: " + e.getMessage());
						}
						showCreateNewUi();
					}

					@Override
					public void onDeleteClicked(int position)
					{
						final NoteItem item = (NoteItem) remindersList.get(position);

						// Here the pinned flag marks a pending deletion. The delayed runnable
						// cancels the alarm only if the flag is still set.
						item.setPinned(true);

						// Each deletion posts its own cancellation. Earlier pending ones still
						// run.

						// The alarm is cancelled after a delay, unless the item was restored meanwhile
						runnable = () ->
						{
							if (item.isPinned())
							{
								cancelReminder(item);
							}
						};

						// The no-argument Handler posts to the calling thread's looper; the
						// cancellation runs 5100 ms later.
						handler = new Handler();
						handler.postDelayed(runnable, 5100);

						// The item leaves the list before the callback, which receives the item,
						// the list, its former position and the adapter.
						remindersList.remove(position);
						adapter.notifyItemRemoved(position);

						if (showSnackBarListener != null)
						{
							showSnackBarListener.showReminder(item, remindersList,
									position, adapter);
						}
					}
				});
		binding.recyclerView.setAdapter(adapter);


		if (isAftercall)
		{
			binding.recyclerView.setMaxHeight(10000);
		}
		else
		{

			binding.recyclerView.setMaxHeight(100);
		}

		// An empty list hides the RecyclerView when the page is built.
		if (adapter.getItemCount() == 0)
		{
			binding.recyclerView.setVisibility(View.GONE);
		}


		binding.recyclerView.addItemDecoration(new SpacingItemDecoration(
				CustomizationUtil.convertDpToPixel(8, context)));

		// The custom edge effect is applied only from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			binding.recyclerView.setEdgeEffectFactory(new CdoEdgeFactory());
		}
	}

	private Runnable runnable;
	private Handler handler;

	private int getColorIndex(int i)
	{
		// Linear search over the palette. For example, a stored #c3d472 returns 2, and any other
		// value returns -1.
		for (int x = 0; x < checkBoxesColors.length; x++)
		{
			if (checkBoxesColors[x] == i)
			{
				return x;
			}
		}
		return -1;
	}

	private void hideKeyboard()
	{
		InputMethodManager inputManager =
				(InputMethodManager) context.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// binding.rootLayout is the view also held in root, but it is read through binding, which
		// stays set after root is nulled.
		inputManager.hideSoftInputFromWindow(binding.rootLayout.getWindowToken(), 0);
	}

	private void scheduleReminder(NoteItem note)
	{
		AlarmManager alarmManager =
				(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, ReminderBroadcastReceiver.class);
		// The title and id travel as extras for the receiver. FLAG_UPDATE_CURRENT replaces the
		// extras of an existing matching PendingIntent.
		i.putExtra("reminder_content", note.getTitle());
		i.putExtra("reminder_id", note.getPriority());

		PendingIntent operation = PendingIntent.getBroadcast(context,
				note.getPriority(),
				i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// From API 23, setAndAllowWhileIdle lets the alarm fire in Doze. Both branches use
		// RTC_WAKEUP with note.getDate() as wall-clock milliseconds.
		if (Build.VERSION.SDK_INT >= 23)
		{
			alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, note.getDate(),
					operation);
		}
		else
		{
			alarmManager.set(AlarmManager.RTC_WAKEUP, note.getDate(),
					operation);
		}
	}


	private void cancelReminder(NoteItem note)
	{

		AlarmManager alarmManager =
				(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// PendingIntent matching ignores extras, so the same receiver class plus the same request
		// code finds the alarm set by scheduleReminder.
		Intent i = new Intent(context, ReminderBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context,
				note.getPriority(),
				i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.cancel(pendingIntent);
	}

	public void setShowSnackBarListener(
			ReminderCallback callback)
	{
		// With no callback set, deletions still remove the item and schedule the delayed cancel,
		// but nothing is shown.
		showSnackBarListener = callback;
	}

	/**
	 * Nulling root forces re-inflation on the next getRootView.
	 */
	@Override
	public void aftercallDestroyed()
	{
		Logger.logDebug(TAG, "aftercallDestroyed: ");
		super.aftercallDestroyed();

		root = null;
	}

	@Override
	public boolean isActionTab()
	{
		// Returning false marks this page as not an action tab.
		return false;
	}

	@Override
	public Drawable getIcon()
	{
		return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_reminder);
	}

	/**
	 * root and binding belong to this instance, so the layout is inflated once and reused until
	 * aftercallDestroyed or onDarkModeChanged sets root to null.
	 */
	@Override
	public View getRootView()
	{

		if (root == null)
		{
			Logger.logDebug(TAG, "getView: ");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			binding = DataBindingUtil.inflate(
					inflater,
					R.layout.cdo_viewpage_reminder,
					null,
					false);
			// The list and chosenTime must exist before setupUi, because the adapter takes the
			// list and resetNewReminderLayout writes chosenTime.
			remindersList = new NoteList(context, "cdo_reminders_list");
			chosenTime = Calendar.getInstance();
			root = binding.rootLayout;
			setStrings();
			showRemindersUi();
			setupUi();
			resetNewReminderLayout();
		}

		// The max height is reapplied on every call in aftercall, not only after inflation.
		if (isAftercall)
		{
			binding.recyclerView.setMaxHeight(10000);
			root.invalidate();
		}

		return root;
	}

	@Override
	public void onDarkModeChanged(boolean darkModeOn)
	{
		super.onDarkModeChanged(darkModeOn);
		// The next getRootView inflates again, opens a new NoteList and reruns setupUi, which
		// refills checkBoxes.
		root = null;
	}
}
