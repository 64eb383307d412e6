/*
 * Callback offering two showReminder overloads: one by phone, message, time and string list, or
 * one by note item, note list, position and adapter.
 */
package app.core;

import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page.ReminderItemAdapter;

import java.util.ArrayList;

public interface ReminderCallback {
	void showReminder(String phone, String message, int time, ArrayList<String> reminderDAO);

	void showReminder(NoteItem noteItem, NoteList noteList, int position, ReminderItemAdapter reminderItemAdapter);
}
