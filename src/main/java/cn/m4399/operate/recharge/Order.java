/*
 * Carries a recharge order, made of nine strings and an int type, so that it can be passed between
 * components as a Parcelable. Values enter through the ten-argument constructor or, when unpacked,
 * through CREATOR and the Parcel constructor. writeToParcel is the exact reverse of the Parcel
 * constructor, and toString lists the same fields in the same order.
 */
package cn.m4399.operate.recharge;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a user order.
 * 
 */
public class Order implements Parcelable {
	/**
	 * Lets Android rebuild an Order from a Parcel and allocate typed arrays of Orders.
	 */
	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {

		@Override
		public Order createFromParcel(Parcel source) {
			return new Order(source);
		}

		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}

	};
	private String state;
	private String code;
	private String username;
	private String uid;
	private String amount;
	private String productId;
	private String extraInfo;
	private String notifyUrl;
	private String subject;
	/**
	 * The only non-string field; it is written with writeInt and read with readInt, last in both.
	 */
	private int type;

	/**
	 * The parameter order puts notifyUrl before extraInfo, the reverse of the field declarations,
	 * so callers passing these two strings by position must follow the parameters, not the fields.
	 */
	public Order(String state, String code, String username, String uid,
			String amount, String productId, String notifyUrl,
			String extraInfo, String subject, int type) {
		this.setState(state);
		this.setCode(code);
		this.setUsername(username);
		this.setUid(uid);
		this.setAmount(amount);
		this.setProductId(productId);
		this.setNotifyUrl(notifyUrl);
		this.setExtraInfo(extraInfo);
		this.setSubject(subject);
		this.setType(type);
	}

	/**
	 * Reads in the exact order writeToParcel writes: state, code, username, uid, amount,
	 * productId, notifyUrl, extraInfo, subject, then type. Any change to one method must be
	 * mirrored in the other, or every later field shifts.
	 */
	public Order(Parcel parcel) {
		this.state = parcel.readString();
		this.code = parcel.readString();
		this.username = parcel.readString();
		this.uid = parcel.readString();
		this.amount = parcel.readString();
		this.productId = parcel.readString();
		this.notifyUrl = parcel.readString();
		this.extraInfo = parcel.readString();
		this.subject = parcel.readString();
		this.type = parcel.readInt();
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String un) {
		username = un;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String u) {
		uid = u;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String a) {
		amount = a;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String p) {
		productId = p;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String n) {
		notifyUrl = n;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String ei) {
		extraInfo = ei;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String s) {
		subject = s;
	}

	public int getType() {
		return type;
	}

	public void setType(int t) {
		type = t;
	}

	// ------------------
	// Parcelable Ojects
	// ------------------
	@Override
	public String toString() {
		return "Order: [" + getState() + ", " + getCode() + ", " + getUsername()
				+ ", " + getUid() + ", " + getAmount() + ", " + getProductId()
				+ ", " + getNotifyUrl() + ", " + getExtraInfo() + ", "
				+ getSubject() + ", " + getType() + "]";
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(state);
		parcel.writeString(code);
		parcel.writeString(username);
		parcel.writeString(uid);
		parcel.writeString(amount);
		parcel.writeString(productId);
		parcel.writeString(notifyUrl);
		parcel.writeString(extraInfo);
		parcel.writeString(subject);
		parcel.writeInt(type);
	}

}
