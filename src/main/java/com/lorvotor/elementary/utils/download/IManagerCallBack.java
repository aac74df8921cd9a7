/*
 * Carries the five task events from the download service back to its client. Stub is the receiving
 * end in the client; Proxy is what the service holds for a client in another process. Proxy's call
 * helper sends every event the same way: the DESCRIPTOR token, a presence flag, then the TaskInfo
 * fields. Stub.onTransact reverses that, rebuilding the TaskInfo through CREATOR when the flag is
 * set and dispatching by code. The codes run contiguously from FIRST_CALL_TRANSACTION, and the
 * range check in onTransact relies on that.
 */
package com.lorvotor.elementary.utils.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback through which DownloadService reports each task to its client (LocalTaskService).
 * Written by hand in the form the aidl tool gives, so it also works across processes.
 */
public interface IManagerCallBack extends IInterface {

    void onTaskCreated(TaskInfo taskInfo) throws RemoteException;

    void onTaskStarted(TaskInfo taskInfo) throws RemoteException;

    void onTaskProgress(TaskInfo taskInfo) throws RemoteException;

    void onTaskCompleted(TaskInfo taskInfo) throws RemoteException;

    void onTaskFailed(TaskInfo taskInfo) throws RemoteException;

    abstract class Stub extends Binder implements IManagerCallBack {
        /**
         * Written first into every event Parcel and checked by enforceInterface on arrival.
         */
        private static final String DESCRIPTOR = "com.lorvotor.elementary.utils.download.IManagerCallBack";
        /**
         * Five consecutive codes in method order; the range check and the default branch in
         * onTransact depend on them staying contiguous with onTaskFailed last.
         */
        static final int TRANSACTION_onTaskCreated = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onTaskStarted = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onTaskProgress = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onTaskCompleted = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onTaskFailed = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Lets asInterface find this object through queryLocalInterface when the callback
            // lives in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IManagerCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process binder is the Stub itself; any other binder is wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IManagerCallBack) {
                return (IManagerCallBack) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the five events go to Binder, so the TaskInfo below is only read for
            // known event codes.
            if (code < TRANSACTION_onTaskCreated || code > TRANSACTION_onTaskFailed) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Reads the flag written by Proxy.call: 0 means a null task; any other value is
            // followed by the task's four strings, which CREATOR reads back in writeToParcel's
            // order.
            TaskInfo taskInfo = data.readInt() != 0 ? TaskInfo.CREATOR.createFromParcel(data) : null;
            switch (code) {
                case TRANSACTION_onTaskCreated:
                    onTaskCreated(taskInfo);
                    break;
                case TRANSACTION_onTaskStarted:
                    onTaskStarted(taskInfo);
                    break;
                case TRANSACTION_onTaskProgress:
                    onTaskProgress(taskInfo);
                    break;
                case TRANSACTION_onTaskCompleted:
                    onTaskCompleted(taskInfo);
                    break;
                // After the range check, only TRANSACTION_onTaskFailed can reach this branch.
                default:
                    onTaskFailed(taskInfo);
                    break;
            }
            // Marks the reply as successful, so readException in Proxy.call returns normally.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IManagerCallBack {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Shared by all five event methods; only the code differs, so every event has the same
             * payload layout.
             */
            private void call(int code, TaskInfo taskInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A presence flag lets a null task be sent, since TaskInfo itself cannot be
                    // written as null.
                    if (taskInfo != null) {
                        data.writeInt(1);
                        taskInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A two-way transact, so the service's report loop waits here for each client
                    // to handle the event in turn.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTaskCreated(TaskInfo taskInfo) throws RemoteException {
                call(TRANSACTION_onTaskCreated, taskInfo);
            }

            @Override
            public void onTaskStarted(TaskInfo taskInfo) throws RemoteException {
                call(TRANSACTION_onTaskStarted, taskInfo);
            }

            @Override
            public void onTaskProgress(TaskInfo taskInfo) throws RemoteException {
                call(TRANSACTION_onTaskProgress, taskInfo);
            }

            @Override
            public void onTaskCompleted(TaskInfo taskInfo) throws RemoteException {
                call(TRANSACTION_onTaskCompleted, taskInfo);
            }

            @Override
            public void onTaskFailed(TaskInfo taskInfo) throws RemoteException {
                call(TRANSACTION_onTaskFailed, taskInfo);
            }
        }
    }
}
