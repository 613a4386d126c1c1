/*
 * Binder interface for a service with two calls: asking whether a download is running, and
 * starting a download from a URL. Stub is the service side: it reads each incoming parcel in
 * onTransact and calls the subclass's method. Proxy is the client side: it writes the arguments,
 * sends them to the remote binder and reads the reply. Both sides must agree on DESCRIPTOR and the
 * transaction codes.
 */
package com.vallenex.xp;

import android.os.RemoteException;

public interface services extends android.os.IInterface{
	public static abstract class Stub extends android.os.Binder implements com.vallenex.xp.services
	{
		/**
		 * Interface token the proxy writes and enforceInterface checks on every call.
		 */
		private static final java.lang.String DESCRIPTOR = "com.vallenex.xp.services";
		public Stub()
		{
		    // Registers this object as the local implementation, so asInterface in the same
		    // process gets it back without a proxy.
		    this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns null for a null binder, the object itself when the binder is local, and
		 * otherwise a Proxy that sends calls across the binder.
		 */
		public static com.vallenex.xp.services asInterface(android.os.IBinder obj)
		{
            if((obj==null)){
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(((iin!=null)&&(iin instanceof com.vallenex.xp.services))){
                return ((com.vallenex.xp.services)iin);
            }
            return new com.vallenex.xp.services.Stub.Proxy(obj);
		}
		
		public android.os.IBinder asBinder()
		{
			return this;
		}
		
        @Override 
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            // FIRST_CALL_TRANSACTION is the status query and the next code is DownLoad; any other
            // code goes to Binder's default handling.
            switch(code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isServicesDownloading:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isServicesDownloading();
                    reply.writeNoException();
                    // The boolean is sent as an int, 1 or 0, and the proxy reads any non-zero
                    // value as true.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_DownLoad:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.DownLoad(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
		
		static final int TRANSACTION_isServicesDownloading = android.os.IBinder.FIRST_CALL_TRANSACTION;
		private static class Proxy implements com.vallenex.xp.services
		{
			
		    private android.os.IBinder mRemote;
		    Proxy(android.os.IBinder remote)
		    {
		            mRemote = remote;
		    }
		    public android.os.IBinder asBinder()
		    {
		            return mRemote;
		    }
		    public java.lang.String getInterfaceDescriptor()
		    {
		            return DESCRIPTOR;
		    }
		    /**
		     * Writes the token, sends, rethrows any exception the service reported, then reads the
		     * int result; the finally block recycles both parcels even when transact throws.
		     */
		    public boolean isServicesDownloading() throws android.os.RemoteException
		    {
		            android.os.Parcel _data = android.os.Parcel.obtain();
		            android.os.Parcel _reply = android.os.Parcel.obtain();
		            boolean _result;
		            try {
		                    _data.writeInterfaceToken(DESCRIPTOR);
		                    mRemote.transact(Stub.TRANSACTION_isServicesDownloading, _data, _reply, 0);
		                    _reply.readException();
		                    _result = (0!=_reply.readInt());
		            }
		            finally {
		                    _reply.recycle();
		                    _data.recycle();
		            }
		            return _result;
		    }
			@Override
			public void DownLoad(String strUrl)
		            throws RemoteException {  
		            android.os.Parcel _data = android.os.Parcel.obtain();
		            android.os.Parcel _reply = android.os.Parcel.obtain();
		            
		            try {
		                    _data.writeInterfaceToken(DESCRIPTOR);
		                    _data.writeString(strUrl);
		                    // Flags 0 make a two-way call, so the caller waits until the service
		                    // has handled DownLoad.
		                    mRemote.transact(Stub.TRANSACTION_DownLoad, _data, _reply, 0);
		                    _reply.readException();

		            }
		            finally {
		                    _reply.recycle();
		                    _data.recycle();
		            }
				
			}
		    
			
		}
		/**
		 * One above the status query code; it must stay distinct from it and match on both sides.
		 */
		static final int TRANSACTION_DownLoad  = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}
	
	public boolean isServicesDownloading() throws android.os.RemoteException;
	
	public void DownLoad(String strUrl) throws android.os.RemoteException;

}
