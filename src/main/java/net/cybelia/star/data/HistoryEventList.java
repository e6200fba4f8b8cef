/*
 * Holds one day's events from the reply; translate walks the result array and rewrites each
 * event's date and title in place, leaving day and e_id as they came.
 */
package net.cybelia.star.data;

import android.content.Context;

import net.cybelia.star.util.TranslateUtils;

/**
 * Juhe todayOnhistory queryEvent reply: the events of one day.
 */
public class HistoryEventList implements ITranslate {

	private String reason;
	/**
	 * getResult returns this array itself, so after translate callers see the translated texts.
	 */
	private EventItem[] result;
	private int error_code;

	public EventItem[] getResult() {
		return result;
	}

	@Override
	public void translate(Context context) {
		// A null array and null entries are skipped, so translating a reply with no result does
		// nothing.
		if (result != null) {
			for (EventItem item : result) {
				if (item != null) {
					item.translate(context);
				}
			}
		}
	}

	public static final class EventItem implements ITranslate {
		private String day;
		private String date;
		private String title;
		private String e_id;

		public EventItem(String day, String date, String title, String e_id) {
			this.day = day;
			this.date = date;
			this.title = title;
			this.e_id = e_id;
		}

		public String getDate() {
			return date;
		}

		public String getTitle() {
			return title;
		}

		public String getE_id() {
			return e_id;
		}

		@Override
		public void translate(Context context) {
			date = TranslateUtils.translate(context, date);
			title = TranslateUtils.translate(context, title);
		}
	}
}
