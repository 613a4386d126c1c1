/*
 * Carries one logged-in user's six string fields (state, code, name, nick, uid, bound phone) and
 * can be built from positional arguments, from a JSON object or from a Parcel. The Parcelable path
 * lets the object travel inside an Intent or Bundle: writeToParcel writes the six strings in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package cn.m4399.operate.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Holds user login information.
 * 
 */
public class UserInfo implements Parcelable {
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

	};
	private String state;
	private String code;
	private String name;
	private String nick;
	private String uid;
	private String bindedPhone;

	public UserInfo(String s, String c, String un, String nk, String u, String p) {
		setState(s);
		setCode(c);
		setName(un);
		setNick(nk);
		setUid(u);
		setBindedPhone(p);
	}

	/**
	 * Each field is read with optString, so a missing key gives an empty string rather than null;
	 * the JSON keys "username" and "bindedphone" differ from the field names they fill.
	 */
	public UserInfo(JSONObject info) {
		state = info.optString("state");
		code = info.optString("code");
		name = info.optString("username");
		nick = info.optString("nick");
		uid = info.optString("uid");
		bindedPhone = info.optString("bindedphone");
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
	 * must change both methods together.
	 */
	public UserInfo(Parcel in) {
		state = in.readString();
		code = in.readString();
		name = in.readString();
		nick = in.readString();
		uid = in.readString();
		bindedPhone = in.readString();
	}

	// --------------
	// Getter/Setter
	// --------------
	public String getState() {
		return state;
	}

	public void setState(String s) {
		state = s;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String c) {
		code = c;
	}

	public String getName() {
		return name;
	}

	public void setName(String un) {
		name = un;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nk) {
		nick = nk;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String u) {
		uid = u;
	}

	public String getBindedPhone() {
		return bindedPhone;
	}

	public void setBindedPhone(String p) {
		bindedPhone = p;
	}

	// ------------------
	// Parcelable Ojects
	// ------------------
	@Override
	public String toString() {
		return "UserInfo: [" + getState() + ", " + getCode() + ", " + getName()
				+ ", " + getNick() + ", " + getUid() + ", " + getBindedPhone()
				+ "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(state);
		parcel.writeString(code);
		parcel.writeString(name);
		parcel.writeString(nick);
		parcel.writeString(uid);
		parcel.writeString(bindedPhone);
	}

}
