/*
 * Declares the three calls a client makes on the download service, plus the binder plumbing behind
 * them. Stub is the service side and turns incoming transaction codes back into method calls;
 * Proxy is the client side and packs each call into a Parcel before sending it. asInterface
 * chooses between them, so a caller in the same process uses the Stub directly while one in
 * another process goes through Proxy. Both sides must agree on DESCRIPTOR, on the transaction
 * codes and on the order of values written into each Parcel.
 */
package com.lorvotor.elementary.utils.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface of DownloadService: a client registers its IManagerCallBack and adds tasks (url
 * and the file name to save under). Written by hand in the form the aidl tool gives, so it also
 * works when the service runs in the ":download" process.
 */
public interface IDownloadService extends IInterface {

    void registerCallback(IManagerCallBack callback) throws RemoteException;

    void unregisterCallback(IManagerCallBack callback) throws RemoteException;

    void addTask(String url, String fileName) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadService {
        /**
         * Names the interface: attachInterface registers it, queryLocalInterface matches it, and
         * enforceInterface checks that each incoming Parcel starts with it.
         */
        private static final String DESCRIPTOR = "com.lorvotor.elementary.utils.download.IDownloadService";
        /**
         * Numbered from FIRST_CALL_TRANSACTION in declaration order; Proxy and onTransact must use
         * the same code for each method.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_addTask = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Lets queryLocalInterface on this binder return the Stub itself, which is how
            // asInterface recognizes a same-process caller.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the binder is the Stub and is returned as is; otherwise it is a
            // remote binder and is wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadService) {
                return (IDownloadService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with this interface's name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and becomes either the local object or an
                    // IManagerCallBack proxy, so report can call into the client's process.
                    registerCallback(IManagerCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IManagerCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addTask:
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order Proxy.addTask wrote them: url, then fileName.
                    String url = data.readString();
                    String fileName = data.readString();
                    addTask(url, fileName);
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDownloadService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(IManagerCallBack callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback travels as a null binder; on the service side asInterface
                    // turns it back into null and the service ignores it.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    // readException rethrows, on this side, any exception the remote side recorded
                    // in the reply.
                    reply.readException();
                } finally {
                    // Both parcels are returned to the pool on every path, including a failed
                    // transact.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IManagerCallBack callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addTask(String url, String fileName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    data.writeString(fileName);
                    // Flags 0 make this a two-way call, so the client thread waits until the
                    // service's addTask returns, which is after queuing rather than after the
                    // download.
                    remote.transact(TRANSACTION_addTask, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
