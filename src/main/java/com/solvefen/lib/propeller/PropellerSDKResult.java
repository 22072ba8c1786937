package com.solvefen.lib.propeller;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing returned result from Propeller SDK
 */
final class PropellerSDKResult implements Parcelable {

	/**
	 * State of the result
	 */
	public enum State {
		SUCCESS,
		FAILED,
	}

	// Private
	private State mState;
	private String mMessage;
	private Bundle mData;
	
	/**
	 * Helper constructor that defaults to nil for all parameters
	 */
	public PropellerSDKResult() {
		// The cast selects the State overload. A bare null would be ambiguous among the
		// one-argument constructors.
		this((State) null);
	}
	
	/**
	 * Helper constructor that defaults to nil for message and data
	 * @param state The state
	 */
	public PropellerSDKResult(State state) {
		this(state, null, null);
	}
	
	/**
	 * Helper constructor that defaults to nil for message
	 * @param state The state
	 * @param data The data
	 */
	public PropellerSDKResult(State state, Bundle data) {
		this(state, null, data);
	}
	
	/**
	 * Helper constructor that defaults to nil for data
	 * @param state The state
	 * @param message The message
	 */
	public PropellerSDKResult(State state, String message) {
		this(state, message, null);
	}
	
	/**
	 * Default constructor
	 * @param state The state
	 * @param message The message
	 * @param data The data
	 */
	public PropellerSDKResult(State state, String message, Bundle data) {
		mState = state;
		mMessage = message;
		mData = data;
	}
	
	/**
	 * Helper constructor for creating from a parcel
	 * @param src The parcel
	 */
	public PropellerSDKResult(Parcel src) {
		// The read order must match writeToParcel exactly: state ordinal, then message, then
		// bundle.
		int ordinal = src.readInt();
		// A value of -1 encodes a null state. Ordinals are positional, so reordering State would
		// change how parcelled values are decoded.
		mState = (ordinal < 0 ? null : State.values()[ordinal]);
		mMessage = src.readString();
		mData = src.readBundle();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null is written as -1 because an enum constant can't be written to a parcel directly.
		dest.writeInt(mState == null ? -1 : mState.ordinal());
		dest.writeString(mMessage);
		dest.writeBundle(mData);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags stay 0.
		return 0;
	}
	
	/**
	 * Gets the state of the result
	 * @return The state of the result
	 */
	public State getState() {
		return mState;
	}

	/**
	 * Gets the message (if any) of the result
	 * @return If available returns the message of the result; otherwise returns null if there's no message
	 */
	public String getMessage() {
		return mMessage;
	}
	
	/**
	 * Gets the data (if any) of the result
	 * @return If available returns the data of the result; otherwise returns null if there's no data
	 */
	public Bundle getData() {
		return mData;
	}

	/**
	 * Sets the state of the result
	 * @param state The state
	 */
	public void setState(State state) {
		mState = state;
	}
	
	/**
	 * Sets the message of the result
	 * @param message The message
	 */
	public void setMessage(String message) {
		mMessage = message;
	}
	
	/**
	 * Sets the data associated with the result
	 * @param data The data
	 */
	public void setData(Bundle data) {
		mData = data;
	}
	
	/**
	 * Android's Parcelable contract requires a public static CREATOR field with exactly this name.
	 */
	public static final Parcelable.Creator<PropellerSDKResult> CREATOR = new Parcelable.Creator<PropellerSDKResult>() {
		@Override
        public PropellerSDKResult createFromParcel(Parcel in) {
            return new PropellerSDKResult(in);
        }
 
        @Override
        public PropellerSDKResult[] newArray(int size) {
            return new PropellerSDKResult[size];
        }
	};

}
