/*
 * Holds one recorded event in memory: the screen it came from, what the user did, flags about the
 * call and number, and, for REVIEW actions, a rating and review text. There are two constructors,
 * and only the longer one sets rating and review; otherwise these stay 0 and null. The class has
 * no setters, so every value is fixed at construction, and EventDao and EventRepository read them
 * through the getters.
 */
package com.calldorado.ui.aftercall.reengagement.database.dao;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EventModel
{
	/**
	 * The pattern separates the date parts with colons and uses a 24-hour clock. Locale.US keeps
	 * the digits ASCII on any device, and this one instance is shared by all callers.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);


	/**
	 * Names are stored as text in the database, so renaming or removing a constant breaks reading
	 * rows already stored.
	 */
	public enum EventScreen
	{
		REDIAL, MISSED, COMPLETED, AUTOSUGGEST, SEARCH, UNKNOWN
	}

	public enum EventAction
	{
		PHONECALL, IMPRESSION, CALL, SAVE, REVIEW, SPAM
	}

	private EventScreen screen;
	private boolean business;
	private boolean phonebook;
	private boolean incoming;
	private EventAction action;
	private String datasourceId;
	private int rating;
	private String phone;
	private String date;
	private String review;

	/**
	 * Parameters take incoming before phonebook, the reverse of the field order, and callers must
	 * pass them in this order.
	 */
	public EventModel(EventScreen screen, boolean business, boolean incoming, boolean phonebook, EventAction action, String date, String datasourceId, String phone)
	{
		this.screen = screen;
		this.business = business;
		this.phonebook = phonebook;
		this.incoming = incoming;
		this.action = action;
		this.datasourceId = datasourceId;
		this.date = date;
		this.phone = phone;
	}

	public EventModel(EventScreen screen, boolean business, boolean incoming, boolean phonebook, EventAction action, String date, String datasourceId, String phone, int rating, String review)
	{
		this.screen = screen;
		this.business = business;
		this.phonebook = phonebook;
		this.incoming = incoming;
		this.action = action;
		this.datasourceId = datasourceId;
		this.date = date;
		this.rating = rating;
		this.phone = phone;
		this.review = review;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getDatasourceId()
	{
		return datasourceId;
	}

	public int getRating()
	{
		return rating;
	}

	public String getDate()
	{
		return date;
	}

	public EventScreen getScreen()
	{
		return screen;
	}

	public boolean isBusiness()
	{
		return business;
	}

	public boolean isIncoming()
	{
		return incoming;
	}

	public boolean isPhonebook()
	{
		return phonebook;
	}

	public EventAction getAction()
	{
		return action;
	}

	public String getReview()
	{
		return review;
	}

	/**
	 * REVIEW events also show rating and review, and the default locale's display language is
	 * appended after the closing bracket.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("EventModel [screen=").append(screen)
				.append(", action=").append(action)
				.append(", business=").append(business)
				.append(", incoming=").append(incoming)
				.append(", phonebook=").append(phonebook)
				.append(" ,date=").append(getDate())
				.append(" ,datasource_id=").append(datasourceId)
				.append(" ,phone=").append(phone);
		if (action == EventAction.REVIEW)
		{
			builder.append("rating=").append(rating);
			builder.append("review=").append(review);
		}

		builder.append("]");
		builder.append("Locale=").append(Locale.getDefault().getDisplayLanguage());
		return builder.toString();
	}

}
