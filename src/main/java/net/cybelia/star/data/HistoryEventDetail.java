/*
 * Holds a list of history event details with a reason and an error code, and caches it through
 * DataOutputStream and DataInputStream as a nested tree. HistoryEventDetail writes its own header
 * and then hands the stream to each EventDetailItem, which writes its fields and then hands it to
 * each PicData. loadData walks the same tree in the same order, rebuilding each array from the
 * count read ahead of it. translate walks the tree as well, replacing titles and content in place.
 * An IOException is printed and swallowed, so a failed read can leave some fields filled and
 * others not.
 */
package net.cybelia.star.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import net.cybelia.star.util.TranslateUtils;

/**
 * Cached as one flat stream: reason, error code, item count, then each item's fields in turn.
 * saveData and loadData must keep the same field order.
 */
public class HistoryEventDetail implements IDataCache, ITranslate {

	private String reason;
	private EventDetailItem[] result;
	private int error_code;

	public HistoryEventDetail(String reason, EventDetailItem[] result, int error_code) {
		this.reason = reason;
		this.result = result;
		this.error_code = error_code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public EventDetailItem[] getResult() {
		return result;
	}

	public void setResult(EventDetailItem[] result) {
		this.result = result;
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	@Override
	public String toString() {
		return "HistoryEventList [reason=" + reason + ", result=" + Arrays.toString(result)
				+ ", error_code=" + error_code + "]";
	}

	@Override
	public void translate(Context context) {
		// A null array or null entries are skipped, so an empty result makes this a no-op.
		if (result != null) {
			for (EventDetailItem item : result) {
				if (item != null) {
					item.translate(context);
				}
			}
		}
	}

	/**
	 * Null items are skipped, and the count written first is that of the items present.
	 */
	@Override
	public void saveData(DataOutputStream dos) {
		// A null stream writes nothing. reason must not be null: writeUTF throws
		// NullPointerException on null, and only IOException is caught here.
		if (dos != null) {
			try {
				dos.writeUTF(reason);
				dos.writeInt(error_code);
				// Example: a result of three slots with one null writes 2, then two items, so
				// loadData reads 2 and allocates exactly two slots.
				dos.writeInt(count(result));
				if (result != null) {
					for (EventDetailItem item : result) {
						if (item != null) {
							item.saveData(dos);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream dis) {
		try {
			if (dis != null) {
				// On a stream with nothing left, every field keeps its current value.
				if (dis.available() > 0) {
					reason = dis.readUTF();
					error_code = dis.readInt();
					// One slot for each item that saveData counted.
					result = new EventDetailItem[dis.readInt()];
					int index = 0;
					EventDetailItem tmp;
					// The fresh array holds only nulls, so each slot gets a new item filled from
					// the stream. index is needed because the loop variable cannot store into the
					// array.
					for (EventDetailItem item : result) {
						tmp = item;
						if (tmp == null) {
							tmp = new EventDetailItem();
						}
						// Each item reads all of its fields and pictures before the next item
						// starts, so this order must match saveData.
						tmp.loadData(dis);
						result[index++] = tmp;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One event, written as e_id, title, content, picNo and the picture count, followed by each
	 * non-null picture.
	 */
	public static final class EventDetailItem implements IDataCache, ITranslate {
		private String e_id;
		private String title;
		private String content;
		private String picNo;
		/**
		 * Null pictures are dropped on save, so after a reload this array has no null entries.
		 */
		private PicData[] picUrl;

		public EventDetailItem(String e_id, String title, String content, String picNo,
				PicData[] picUrl) {
			this.e_id = e_id;
			this.title = title;
			this.content = content;
			this.picNo = picNo;
			this.picUrl = picUrl;
		}

		public EventDetailItem() {
		}

		public String getE_id() {
			return e_id;
		}

		public void setE_id(String e_id) {
			this.e_id = e_id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getPicNo() {
			return picNo;
		}

		public void setPicNo(String picNo) {
			this.picNo = picNo;
		}

		public PicData[] getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(PicData[] picUrl) {
			this.picUrl = picUrl;
		}

		@Override
		public String toString() {
			return "EventDetailItem [e_id=" + e_id + ", title=" + title + ", content=" + content
					+ ", picNo=" + picNo + ", picUrl=" + Arrays.toString(picUrl) + "]";
		}

		@Override
		public void translate(Context context) {
			title = TranslateUtils.translate(context, title);
			content = TranslateUtils.translate(context, content);
			if (picUrl != null) {
				for (PicData pic : picUrl) {
					if (pic != null) {
						pic.translate(context);
					}
				}
			}
		}

		@Override
		public void saveData(DataOutputStream dos) {
			if (dos != null) {
				try {
					dos.writeUTF(e_id);
					dos.writeUTF(title);
					dos.writeUTF(content);
					dos.writeUTF(picNo);
					// Uses the same non-null count as the outer list, so loadData allocates
					// exactly as many pictures as follow.
					dos.writeInt(count(picUrl));
					if (picUrl != null) {
						for (PicData item : picUrl) {
							if (item != null) {
								item.saveData(dos);
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void loadData(DataInputStream dis) {
			try {
				if (dis != null) {
					if (dis.available() > 0) {
						e_id = dis.readUTF();
						title = dis.readUTF();
						content = dis.readUTF();
						picNo = dis.readUTF();
						// One slot for each picture that saveData counted. Each picture reads id,
						// pic_title and url in that order.
						picUrl = new PicData[dis.readInt()];
						int index = 0;
						PicData tmp;
						for (PicData item : picUrl) {
							tmp = item;
							if (tmp == null) {
								tmp = new PicData();
							}
							// PicData reads from the same stream, leaving it positioned at the
							// next item or the end.
							tmp.loadData(dis);
							picUrl[index++] = tmp;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The number of non-null entries, which saveData writes before them.
	 */
	private static int count(Object[] array) {
		// Example: {a, null, b} gives 2, and a null array gives 0.
		int count = 0;
		if (array != null) {
			for (Object item : array) {
				if (item != null) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * One picture, cached as an int id and then pic_title and url as UTF strings. translate
	 * changes only pic_title and keeps url.
	 */
	public static final class PicData implements IDataCache, ITranslate {
		private int id;
		private String pic_title;
		private String url;

		public PicData(int id, String pic_title, String url) {
			this.id = id;
			this.pic_title = pic_title;
			this.url = url;
		}

		public PicData() {
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getPic_title() {
			return pic_title;
		}

		public void setPic_title(String pic_title) {
			this.pic_title = pic_title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public String toString() {
			return "PicData [id=" + id + ", pic_title=" + pic_title + ", url=" + url + "]";
		}

		@Override
		public void translate(Context context) {
			pic_title = TranslateUtils.translate(context, pic_title);
		}

		@Override
		public void saveData(DataOutputStream dos) {
			if (dos != null) {
				try {
					// This order must match loadData below: int first, then the two strings.
					dos.writeInt(id);
					dos.writeUTF(pic_title);
					dos.writeUTF(url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void loadData(DataInputStream dis) {
			try {
				if (dis != null) {
					// A new PicData keeps id 0 and null strings when the stream has nothing left.
					if (dis.available() > 0) {
						id = dis.readInt();
						pic_title = dis.readUTF();
						url = dis.readUTF();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
