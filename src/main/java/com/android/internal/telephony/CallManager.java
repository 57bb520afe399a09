/*
 * Declares a Binder interface with one remote query, the state of the foreground call, along with
 * the code that carries that query between processes. Callers get an instance through
 * Stub.asInterface: a binder that lives in the same process is used directly, and any other binder
 * is wrapped in a Proxy. Proxy writes the interface token and sends the transaction code.
 * Stub.onTransact checks that token, calls the local implementation and writes back an exception
 * header, a presence flag and, when a state exists, its ordinal. Both sides must read and write
 * this reply in the same order.
 */
package com.android.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Telephony Service
 */
public interface CallManager extends IInterface {
	
	Call.State getActiveFgCallState() throws RemoteException;
	
	/**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements CallManager {
    	private static final String DESCRIPTOR = "com.android.internal.telephony.CallManager";
    	
    	/** Construct the stub at attach it to the interface. */
        public Stub()
        { this.attachInterface(this, DESCRIPTOR); }
        
        /**
         * Cast an IBinder object into an CallManager interface,
         * generating a proxy if needed.
         */
        public static CallManager asInterface(IBinder obj)
        {
            if ((obj == null))
            { return null; }
            
            // queryLocalInterface returns the attached object only when the binder is in this
            // process and was attached under the same descriptor; otherwise it returns null and a
            // Proxy is built.
            IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
            
            if (((iin != null) && (iin instanceof CallManager)))
            { return ((CallManager)iin); }
            
            return new CallManager.Stub.Proxy(obj);
        }
        
        @Override
		public IBinder asBinder()
        { return this; }
        
        /**
         * Stub and Proxy both use this code, so the two ends must agree on it.
         */
        static final int TRANSACTION_getActiveFgCallState = (IBinder.FIRST_CALL_TRANSACTION);
        

        @Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                    
                case TRANSACTION_getActiveFgCallState:
                    data.enforceInterface(DESCRIPTOR);
                    Call.State _result = this.getActiveFgCallState();
                    reply.writeNoException();
                    // A leading 1 or 0 tells the reader whether a state follows, so a null result
                    // can be sent back; Proxy reads this flag before it reads the ordinal.
                    if ((_result != null))
                    { reply.writeInt(1); _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE); }
                    else
                    { reply.writeInt(0); }
                    return true;
            }
            
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        static final class Proxy implements CallManager{
            private IBinder remote;
            
            Proxy(IBinder remote)
            { this.remote = remote; }
            
            @Override
			public IBinder asBinder()
            { return remote; }
            

            @Override
			public Call.State getActiveFgCallState() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Call.State _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getActiveFgCallState, _data, _reply, 0);
                    // readException rethrows any exception that the Stub side wrote in place of
                    // writeNoException, and it does so before the flag is read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = Call.State.CREATOR.createFromParcel(_reply);
                    }
                    else {
                        _result = null;
                    }
                }
                finally {
                    // Both parcels are recycled even when transact or readException throws;
                    // _result has already been read out of the reply by then.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
           
        }
    }
	
};
