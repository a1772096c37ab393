package com.dorlelor.adsdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.dorlelor.adsdk.a.AdPreferences;
import com.dorlelor.adsdk.exception.ErrorReporter;

import java.util.concurrent.LinkedBlockingQueue;

public class AdIdUtils {
    /**
     * The adv id of current device.
     */
    private static String advertisingId;

    /**
     * Fetches the adv id of current device on a background thread and stores it.
     */
    public static void fetchAdvertisingId(final Context context) {
        // Runs only when the Play Store package is installed. The id is fetched on a new thread
        // and stored both in the static field and in AdPreferences. Nothing is stored when
        // binding fails.
        try {
            if (PackageUtils.isPackageInstalled(context, "com.android.vending")) {
                new Thread() {
                    public void run() { // this method should be invoked by non-UiThread
                        // Guards the blocking wait below. A freshly started thread has no looper,
                        // so this check never fires here.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            // Make sure we're not on the main thread
                            throw new IllegalStateException("Cannot be called from the main thread");
                        }
                        try {
                            AdIdServiceConnection connection = new AdIdServiceConnection();
                            Intent intent = new Intent(
                                    "com.google.android.gms.ads.identifier.service.START");
                            intent.setPackage("com.google.android.gms");
                            if (context.bindService(intent,
                                    connection, Context.BIND_AUTO_CREATE)) {
                                try {
                                    AdIdServiceProxy adIdServiceProxy =
                                            new AdIdServiceProxy(connection.takeBinder());
                                    advertisingId = adIdServiceProxy.getId();
                                    AdPreferences.setKeyAdvertisingId(context, advertisingId);
                                } catch (Exception e) {
                                    ErrorReporter.getExceptionHandler().handleException(e);
                                } finally {
                                    // Unbinds even when the call fails, so the connection is
                                    // always released.
                                    context.unbindService(connection);
                                }
                            }
                        } catch (Exception e) {
                            ErrorReporter.getExceptionHandler().handleException(e);
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            ErrorReporter.getExceptionHandler().handleException(e);
        }
    }

    /**
     * The service proxy used to invoke advertising id service of google play.
     */
    private static class AdIdServiceProxy implements IInterface {
        private IBinder remoteBinder;

        public AdIdServiceProxy(IBinder binder) {
            this.remoteBinder = binder;
        }

        public IBinder asBinder() {
            return this.remoteBinder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal."
                        + "IAdvertisingIdService");
                // The first transaction code is sent with this interface token. readException rethrows any
                // remote failure before the id string is read.
                remoteBinder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                // Parcels from obtain() go back to the pool in finally.
                reply.recycle();
                data.recycle();
            }
        }
    }

    /**
     * Aid to fetch advertising id of google play service.
     */
    private static class AdIdServiceConnection implements ServiceConnection {
        boolean connected = false;
        /**
         * Capacity 1 holds the single binder passed from the main-thread callback to the waiting
         * thread.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new
                LinkedBlockingQueue<IBinder>(1);

        /**
         * May be called once per connection; a second call throws IllegalStateException.
         */
        public IBinder takeBinder() throws InterruptedException {
            if (this.connected) {
                throw new IllegalStateException();
            }
            this.connected = true;
            return this.binderQueue.take();
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
                ErrorReporter.getExceptionHandler().handleException(e);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
