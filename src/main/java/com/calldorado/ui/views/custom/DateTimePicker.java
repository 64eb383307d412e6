/*
 * Lets the user choose a day within the next year plus an hour and minute, using three wheel
 * pickers whose positions map straight to offsets and values. The constructor fills the wheels,
 * wires one shared listener and then moves the wheels to the current time. getDate rebuilds the
 * moment from the three positions, so the lists must keep position equal to day offset, hour and
 * minute.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.calldorado.android.databinding.CdoTimeDatePickerBinding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Picks a moment from now on with three wheels (cdo_time_date_picker): the day (today and the next
 * DAYS_AHEAD - 1 days), the hour and the minute. The date is read and set as epoch milliseconds;
 * a change on any wheel reports the new date to the OnDateChangeListener.
 */
public class DateTimePicker extends FrameLayout {
    private static final int DAYS_AHEAD = 365;

    public interface OnDateChangeListener {
        void onDateChanged(long date);
    }

    private final CdoTimeDatePickerBinding binding;
    private OnDateChangeListener onDateChangeListener;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The binding is inflated with attachToParent true, so the three wheels become children of
        // this frame.
        binding = CdoTimeDatePickerBinding.inflate(LayoutInflater.from(context), this, true);

        List<String> days = new ArrayList<>();
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        Calendar day = getStartOfToday();
        // Position i holds today plus i days, so index 0 is today and index 364 is 364 days ahead;
        // getDate and setDate both rely on this mapping.
        for (int i = 0; i < DAYS_AHEAD; i++) {
            days.add(dayFormat.format(day.getTime()));
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        binding.datePicker.setData(days);
        // Hour positions 0 to 23 and minute positions 0 to 59 equal the numbers they show, so
        // getDate can use a position directly as the field value.
        binding.hourPicker.setData(numbers(24));
        binding.minutesPicker.setData(numbers(60));

        // One listener serves all three wheels and rebuilds the full date each time, whichever
        // wheel moved.
        WheelPicker.OnItemSelectedListener listener = (picker, data, position) -> {
            if (onDateChangeListener != null) {
                onDateChangeListener.onDateChanged(getDate());
            }
        };
        binding.datePicker.setOnItemSelectedListener(listener);
        binding.hourPicker.setOnItemSelectedListener(listener);
        binding.minutesPicker.setOnItemSelectedListener(listener);
        // The wheels start at today's index with the current hour and minute; seconds are dropped.
        setDate(System.currentTimeMillis());
    }

    private static List<String> numbers(int count) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Zero-pads to two digits, so 7 shows as "07".
            numbers.add(String.format(Locale.getDefault(), "%02d", i));
        }
        return numbers;
    }

    /**
     * Each call builds a new Calendar at midnight in the default time zone, so the result never
     * carries over between calls.
     */
    private static Calendar getStartOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The chosen day, hour and minute as epoch milliseconds (seconds are 0).
     */
    public long getDate() {
        Calendar calendar = getStartOfToday();
        // For example, day position 2, hour 14 and minute 5 give two days after today at 14:05.
        calendar.add(Calendar.DAY_OF_YEAR, binding.datePicker.getCurrentItemPosition());
        calendar.set(Calendar.HOUR_OF_DAY, binding.hourPicker.getCurrentItemPosition());
        calendar.set(Calendar.MINUTE, binding.minutesPicker.getCurrentItemPosition());
        return calendar.getTimeInMillis();
    }

    /**
     * Turns the wheels to the date; a day before today shows today, one beyond the last day shows
     * the last day.
     */
    public void setDate(long date) {
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(date);
        // The clone keeps target's hour and minute intact while targetDay is cut back to midnight
        // for the day comparison.
        Calendar targetDay = (Calendar) target.clone();
        targetDay.set(Calendar.HOUR_OF_DAY, 0);
        targetDay.set(Calendar.MINUTE, 0);
        targetDay.set(Calendar.SECOND, 0);
        targetDay.set(Calendar.MILLISECOND, 0);
        Calendar day = getStartOfToday();
        int dayIndex = 0;
        // Walks forward one day at a time until the target day or the last index, 364, is reached.
        // A past target never enters the loop and stays at index 0.
        while (day.before(targetDay) && dayIndex < DAYS_AHEAD - 1) {
            day.add(Calendar.DAY_OF_YEAR, 1);
            dayIndex++;
        }
        binding.datePicker.setSelectedItemPosition(dayIndex);
        // Hour and minute come from target, not from the clamped day, so a date outside the range
        // keeps its own time of day.
        binding.hourPicker.setSelectedItemPosition(target.get(Calendar.HOUR_OF_DAY));
        binding.minutesPicker.setSelectedItemPosition(target.get(Calendar.MINUTE));
    }

    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }
}
