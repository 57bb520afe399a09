package com.android.internal.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Call {
  /**
   * Parcelled by ordinal, so both ends of a Binder call must share this exact constant order;
   * inserting or reordering constants changes what a received int means.
   */
  public enum State implements Parcelable
  {
      IDLE,			/* call not live */
      ACTIVE,			/* active call */
      HOLDING,		/* held call */
      DIALING,		/* call is dialing */
      ALERTING,		/* remote end is ringing */
      INCOMING,		/* incoming call */
      WAITING,		/* waiting for another call pickup */
      DISCONNECTED,	/* call disconnected */
      DISCONNECTING;	/* dialing and alerting call disconnecting */
  	
      /** Call Creator for parcelling */
      public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator()
      {
		@Override
		public Object createFromParcel(Parcel s)
		{
			// Reads the ordinal written by writeToParcel; a value outside 0..8 throws instead of
			// yielding a state.
			return State.values()[s.readInt()];
		}
		
		@Override
		public Object[] newArray(int size)
		{
			return new State[size];
		}
      };
      
      /** 
       * @return the call is live
       */
      public boolean isAlive() {
          return
              (this != IDLE &&
               this != DISCONNECTED &&
               this != DISCONNECTING);
      }
      
      /**
       * @return the call is ringing
       */
      public boolean isRinging() {
    	  return (this == INCOMING || this == WAITING);
      }
      
      /**
       * @return the call is dialing
       */
      public boolean isDialing() {
    	  return (this == DIALING || this == ALERTING);
      }
 
      @Override
	public int describeContents() { return 0; }
      
      @Override
      public void writeToParcel(Parcel dst, int flags)
      {
    	  dst.writeInt(this.ordinal());
      }
  }
}
