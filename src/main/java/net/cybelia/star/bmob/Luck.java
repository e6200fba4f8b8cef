/*
 * Holds one constellation-fortune record as a Bmob cloud object made of two strings: a key and a
 * raw JSON payload. The JSON is parsed only on demand by toConstellationData, and translate can
 * rewrite it in place. saveData and loadData stream the same two fields in the same order, key
 * first, so a record written by one can be read back by the other.
 */
package net.cybelia.star.bmob;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.JsonUtils;
import net.cybelia.star.util.TranslateUtils;

/**星座运势
 *
 */
public class Luck extends BmobObject implements ITranslate, IDataCache {
	
	
	private static final long serialVersionUID = 1L;

	/**
	 * 默认降序([-updatedAt])排序
	 */
	public static final String DEFAULT_DESC_ORDER = "-updatedAt";
	
	/**
	 * 默认升序([updatedAt])排序
	 */
	public static final String DEFAULT_ASC_ORDER = "updatedAt";
	
	/** 唯一标示 */
	public static final String COLUMN_OBJECT_ID = "objectId";
	
	/** key 列 */
	public static final String COLUMN_KEY = "key";
	
	/** json 列 */
	public static final String COLUMN_JSON = "json";
	
	/** key */
	private String key;
	
	/** 数据模型 */
	private String json;

	public Luck() {
		super();
	}
	
	public Luck(String key, String json) {
		super();
		this.key = key;
		this.json = json;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
	
	@Override
	public String toString() {
		return "Luck [key=" + key + ", json=" + json + "]";
	}
	
	/**
	 * Returns null when json is null or empty instead of handing it to the parser; otherwise
	 * returns whatever JsonUtils builds as a ConstellationData.
	 */
	public ConstellationData toConstellationData() {
		ConstellationData data = null;
		if (!TextUtils.isEmpty(json)) {
			data = (ConstellationData) JsonUtils.getInstance().toObject(json, ConstellationData.class);
		}
		return data;
	}
	
	@Override
	public void saveData(DataOutputStream dos) {
		if (null == dos) {
			return;
		}
		
		try {
			// writeUTF rejects null, so key and json must both be set before saving; the write
			// order must match the read order in loadData.
			dos.writeUTF(this.key);
			dos.writeUTF(this.json);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void loadData(DataInputStream dis) {
		try {
			// A null or drained stream leaves the current fields untouched and returns without
			// reading.
			if (null == dis || dis.available() <= 0) {
				return;
			}

			this.key = dis.readUTF();
			this.json = dis.readUTF();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void translate(Context context) {
		// Only the JSON payload is translated; the key keeps its stored value.
		this.json = TranslateUtils.translate(context, this.json);
	}
	
	/**
	 * True if either field is null or empty, so a half-filled record counts as empty.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(key) ||TextUtils.isEmpty(json);
	}
	
}
