/*
 * Parcelable result callback carried across processes as a binder. Writing it to a parcel sends a
 * binder (created lazily if needed), and reading it back yields an object whose receiver field
 * talks to that binder. An incoming call on the binder lands in onReceiveResult, either posted to
 * the handler or run directly.
 */
package resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
	final boolean isLocal;
	final Handler handler;
	ResultReceiverCallback receiver;
	public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
		public ResultReceiver createFromParcel(Parcel in) {
			return new ResultReceiver(in);
		}

		public ResultReceiver[] newArray(int size) {
			return new ResultReceiver[size];
		}
	};

	ResultReceiver(Parcel in) {
		isLocal = false;
		handler = null;
		// asInterface gives the local stub when the binder lives in this process and a proxy
		// otherwise. A null binder leaves receiver null.
		receiver = ResultReceiverCallback.ResultReceiverStub.asInterface(in.readStrongBinder());
	}

	/**
	 * Does nothing by default; subclasses override it to handle results.
	 */
	protected void onReceiveResult(int resultCode, Bundle resultData) {

	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Synchronized so that concurrent writes create only one ReceiverBinder; every later write
	 * sends that same binder.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		synchronized (this) {
			if (receiver == null) {
				receiver = new ReceiverBinder();
			}
			dest.writeStrongBinder(receiver.asBinder());
		}

	}

	class ResultRunnable implements Runnable {
		final int resultCode;
		final Bundle resultData;

		ResultRunnable(int resultCode, Bundle resultData) {
			this.resultCode = resultCode;
			this.resultData = resultData;
		}

		public void run() {
			ResultReceiver.this.onReceiveResult(resultCode, resultData);
		}
	}

	class ReceiverBinder extends ResultReceiverCallback.ResultReceiverStub {

		/**
		 * For a remote call this runs on a binder thread. Without a handler, onReceiveResult runs
		 * right there.
		 */
		public void onReceiveResult(int resultCode, Bundle resultData) {
			if (ResultReceiver.this.handler != null) {
				ResultReceiver.this.handler.post(new ResultRunnable(resultCode, resultData));
			} else {
				ResultReceiver.this.onReceiveResult(resultCode, resultData);
			}
		}
	}
}
