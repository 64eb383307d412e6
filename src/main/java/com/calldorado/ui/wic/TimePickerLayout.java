/*
 * Builds an overlay that lets the user pick a 24-hour time and reports it as a delay from the
 * moment the overlay was built. The constructor calls init, which nests a dimmed full-size frame,
 * a centered white column with a title, a TimePicker preset to the current time, and a two-button
 * bar. The confirm button turns the picked hour and minute into milliseconds, subtracts the start
 * time captured in init, formats an HH:MM string and passes both to the TimeListener. The other
 * button calls onCancel. Picker colors are then adjusted by an API-level branch, with reflection
 * used on older platforms.
 */
package com.calldorado.ui.wic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import core.AppLog;
import core.LocalizedStrings;

import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;

public class TimePickerLayout extends FrameLayout
{
    private static final String TAG = TimePickerLayout.class.getSimpleName();
    /**
     * May be null; both button handlers check it before calling, so a null listener makes the
     * buttons do nothing.
     */
    private final TimeListener timeListener;
    private Context context;
    private TimePicker timePicker;

    /**
     * Builds the whole view tree right away; context and listener are stored before init runs
     * because init and its click handlers read them.
     */
    public TimePickerLayout(Context context, TimeListener timeListener)
    {
        super(context);
        this.context = context;
        this.timeListener = timeListener;
        init();
    }


    private void init()
    {
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        // Opaque black with its alpha scaled by 0.5, giving a half-transparent dim behind the
        // white dialog column.
        container.setBackgroundColor(ViewUtil.adjustAlpha(0xff000000, 0.5f));
        // 20dp converted to pixels for the device density and applied on all four sides, so the
        // dialog keeps a margin from the screen edges.
        int padding = CustomizationUtil.convertDpToPixel(20, context);
        container.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        containerParams.gravity = Gravity.CENTER;
        // add linear layout for elements in Dialog
        LinearLayout dialogLayout = new LinearLayout(context);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        TextView headline = DialogHandler.createTextView(context, LocalizedStrings.getInstance(context).timePickerTitle);
        headline.setTextColor(Color.BLACK);
        dialogLayout.addView(headline);

        LinearLayout.LayoutParams tpl = new
                LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        timePicker = new TimePicker(context);
        timePicker.setEnabled(true);
        // 24-hour mode keeps getCurrentHour in 0 to 23, which the millisecond arithmetic and the
        // HH:MM formatting below rely on.
        timePicker.setIs24HourView(Boolean.TRUE);
        // The start time is captured once, when the layout is built, and the final locals are read
        // later by the confirm handler. The delay is therefore measured from construction, not
        // from the click.
        final int startHour, startMinute;
        final Calendar now = Calendar.getInstance();
        startHour = now.get(Calendar.HOUR_OF_DAY);
        startMinute = now.get(Calendar.MINUTE);

        timePicker.setCurrentHour(startHour);
        timePicker.setCurrentMinute(startMinute);

        dialogLayout.addView(timePicker, tpl);
        LinearLayout buttonLayout = DialogHandler.createButtonBar(context);
        buttonLayout.addView(DialogHandler.createLaterButton(context));
        buttonLayout.addView(DialogHandler.createLabeledButton(context,
                LocalizedStrings.getInstance(context).confirmButtonText));
        dialogLayout.addView(buttonLayout);
        // The indices follow the order the two buttons were added just above: the later button
        // first, then the confirm button. The bar must hold no other children ahead of them.
        Button cancel = (Button) buttonLayout.getChildAt(0);
        Button ok = (Button) buttonLayout.getChildAt(1);

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timeListener != null){
                    timeListener.onCancel();
                }
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                int hourOfDay = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();

                AppLog.info(TAG, "onTimeChanged hourOfDay: " + hourOfDay);
                AppLog.info(TAG, "onTimeChanged minute: " + minute);

                // Milliseconds since midnight; the largest value, 23:59, is 86,340,000 and fits in
                // an int. For example, a start of 14:30 gives 52,200,000 and a pick of 16:05 gives
                // 57,900,000.
                final int totalCurrentMillis = startHour * 3600000 +
                        startMinute * 60000;
                final int totalPickedMillis = hourOfDay * 3600000 +
                        minute * 60000;

                // Pads each part to two digits: 9 and 5 give 09:05, 16 and 5 give 16:05, and 16
                // and 30 give 16:30.
                String time;
                if (hourOfDay < 10 && minute < 10) {
                    time = "0" + hourOfDay + ":0" + minute;
                } else if (hourOfDay < 10) {
                    time = "0" + hourOfDay + ":" + minute;
                } else if (minute < 10) {
                    time = hourOfDay + ":0" + minute;
                } else {
                    time = hourOfDay + ":" + minute;
                }

                // With the example above the delay is 5,700,000 ms, or 95 minutes. A pick earlier
                // than the start time, such as 09:00 after 14:30, gives a negative value; no day
                // is added here.
                final long totalDelayMillis = totalPickedMillis - totalCurrentMillis;
                AppLog.debug(TAG, "totalPickedMillis" + totalPickedMillis +
                        ", totalCurrentMillis" + totalCurrentMillis
                        + ", totalDelayMillis "
                        + totalDelayMillis);

                if(timeListener != null){
                    timeListener.onTimeSelected(totalDelayMillis, time);
                }
            }
        });

        // API 21 and higher take the first branch; lower levels recolor the inner number pickers
        // through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            setTimepickerColour();
        } else
        {
            setTimepickerLegacyColour();
        }
        container.addView(dialogLayout, containerParams);
        addView(container);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setTimepickerColour()
    {
        //Lollipop Method
        int radial_picker = Resources.getSystem().getIdentifier("radial_picker", "id", "android");
        timePicker.setBackgroundColor(Color.DKGRAY);
        // Prints the TimePicker's declared fields to standard output; it does not change the
        // picker.
        FieldDumper.dumpFields(TimePicker.class);
    }

    /**
     * Looks up the platform's own view ids for the hour, minute and AM/PM pickers. Recoloring
     * happens only when all three resolve to NumberPicker views; otherwise nothing changes.
     */
    private void setTimepickerLegacyColour()
    {
        // Pre-Lollipop: recolour the hour, minute and am/pm number pickers

        final Resources systemResources = Resources.getSystem();

        final int hour_id = systemResources.getIdentifier("hour", "id", "android");
        final int minute_id = systemResources.getIdentifier("minute", "id", "android");
        final int am_pm_id = systemResources.getIdentifier("amPm", "id", "android");

        if (timePicker.findViewById(hour_id) instanceof NumberPicker
                && timePicker.findViewById(minute_id) instanceof NumberPicker
                && timePicker.findViewById(am_pm_id) instanceof NumberPicker)
        {
            NumberPicker hourPicker = timePicker.findViewById(hour_id);
            NumberPicker minutePicker = timePicker.findViewById(minute_id);
            NumberPicker amPmPicker = timePicker.findViewById(am_pm_id);
            setNumberpickerTextColour(hourPicker);
            setNumberpickerTextColour(minutePicker);
            setNumberpickerTextColour(amPmPicker);

        }

    }

    /**
     * For each EditText child, reaches the picker's private selector-wheel Paint and sets both it
     * and the EditText to opaque dark gray, so the wheel numbers and the editable center value
     * match.
     */
    private void setNumberpickerTextColour(android.widget.NumberPicker number_picker)
    {
        if (number_picker != null)
        {
            final int count = number_picker.getChildCount();
            for (int i = 0; i < count; i++)
            {
                Object child = number_picker.getChildAt(i);
                if (child instanceof EditText)
                {
                    try
                    {
                        // getDeclaredField looks only at the exact runtime class. A NumberPicker
                        // subclass, or a platform without this field, throws NoSuchFieldException,
                        // which is logged and leaves the colors unchanged.
                        final java.lang.reflect.Field selectorWheelPaintField =
                                number_picker.getClass().getDeclaredField("mSelectorWheelPaint");
                        selectorWheelPaintField.setAccessible(true);
                        ((Paint) selectorWheelPaintField.get(number_picker)).setColor(0xFF444444);
                        ((EditText) child).setTextColor(0xFF444444);
                        // The Paint was changed outside the view's own setters, so an explicit
                        // invalidate is needed to redraw with the new color.
                        number_picker.invalidate();
                    } catch (NoSuchFieldException e)
                    {
                        AppLog.error(TAG, "setNumberPickerTextColor", e);
                    } catch (IllegalAccessException e)
                    {
                        AppLog.error(TAG, "setNumberPickerTextColor", e);
                    } catch (IllegalArgumentException e)
                    {
                        AppLog.error(TAG, "setNumberPickerTextColor", e);
                    }

                }
            }
        }
    }

    /**
     * Callback for the two buttons: onTimeSelected gets the signed delay in milliseconds and the
     * HH:MM string, and onCancel gets nothing.
     */
    public interface TimeListener {
        void onTimeSelected(long delayMs,  String time);
        void onCancel();
    }


    /**
     * Diagnostic helper that prints the field count, then the modifiers, simple type name and name
     * of each field a class declares.
     */
    public static class FieldDumper
    {
        static <T> void dumpFields(Class<T> clazz)
        {
            Field[] fields = clazz.getDeclaredFields();
            if (fields == null) return;

            System.out.printf("%d fields:%n", fields.length);
            for (Field field : fields)
            {
                System.out.printf("%s %s %s%n",
                        Modifier.toString(field.getModifiers()),
                        field.getType().getSimpleName(),
                        field.getName());

                // For a field named mDelegate, the fields of its declared type are printed one
                // level deeper; no other field is expanded.
                if (field.getName().equals("mDelegate"))
                {
                    for (Field innerField : field.getType().getDeclaredFields())
                    {
                        System.out.printf("%s %s %s%n",
                                Modifier.toString(innerField.getModifiers()),
                                innerField.getType().getSimpleName(),
                                innerField.getName());
                    }
                }
            }


        }
    }


}
