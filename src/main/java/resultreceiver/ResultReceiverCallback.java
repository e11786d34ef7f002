/*
 * Binder interface with a single call, onReceiveResult. The stub unpacks incoming transactions and
 * dispatches them to its own implementation. The proxy packs calls into parcels for a remote
 * binder, and asInterface chooses between the local object and a proxy. Both sides share
 * DESCRIPTOR and the transaction code, and the proxy's write order must match what onTransact
 * reads.
 */
package resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ResultReceiverCallback extends IInterface {
	/**
	 * The interface token both sides must agree on; replace turns each '$' into '.'.
	 */
	String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

	void onReceiveResult(int resultCode, Bundle resultData) throws RemoteException;

	abstract class ResultReceiverStub extends Binder implements ResultReceiverCallback {

		public ResultReceiverStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IResultReceiver interface,
		 * generating a proxy if needed.
		 */
		public static ResultReceiverCallback asInterface(IBinder obj) {
			// Null in gives null out, so callers must handle a missing receiver.
			if (obj == null) {
				return null;
			}
			// A binder from this process returns the object itself, so calls skip parceling
			// entirely.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ResultReceiverCallback) {
				return (ResultReceiverCallback) iin;
			}
			return new ResultReceiverProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			final String descriptor = DESCRIPTOR;
			// Checks the token written by writeInterfaceToken; a parcel written with another token
			// makes it throw.
			if (code >= IBinder.FIRST_CALL_TRANSACTION
					&& code <= IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface(descriptor);
			}
			// Answers interface queries with the descriptor and dispatches nothing.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(descriptor);
				return true;
			}
			switch (code) {
				case TRANSACTION_onReceiveResult: {
					int _arg0;
					_arg0 = data.readInt();
					Bundle _arg1;
					// Reads the presence flag first, so a null bundle from the proxy arrives here
					// as null.
					_arg1 = ParcelableUtils.readParcelable(data, Bundle.CREATOR);
					this.onReceiveResult(_arg0, _arg1);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class ResultReceiverProxy implements ResultReceiverCallback {
			private IBinder remote;

			ResultReceiverProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			// Writes the call in the layout that onTransact reads
			@Override
			public void onReceiveResult(int resultCode, Bundle resultData) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(resultCode);
					if (resultData != null) {
						data.writeInt(1);
						resultData.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// One-way with no reply parcel, so the caller returns without waiting for the
					// receiver to run.
					remote.transact(TRANSACTION_onReceiveResult, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					// Runs in finally, so the parcel goes back to the pool even if transact
					// throws.
					data.recycle();
				}
			}
		}

		/**
		 * Being FIRST_CALL_TRANSACTION, this code falls inside the range where onTransact enforces
		 * the interface token.
		 */
		static final int TRANSACTION_onReceiveResult = (IBinder.FIRST_CALL_TRANSACTION);
	}

	class ParcelableUtils {
		private static <T> T readParcelable(Parcel in, Parcelable.Creator<T> c) {
			// A flag of 0 returns null without reading further. Any other value reads the object
			// with the given creator.
			return (in.readInt() != 0) ? c.createFromParcel(in) : null;
		}
	}
}
