/*
 * Binds to the Play services advertising id service, waits on a latch until the connection
 * callback hands over its binder, sends one binder transaction carrying the service's interface
 * token, and reads the id string from the reply. After a successful bind, every exit unbinds, and
 * both parcels are recycled. Connection callbacks arrive on the main thread, so a caller waiting
 * there would block the very callback it waits for.
 */
package cn.telmelia.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Asks Google Play services on the device for the advertising id, by binding to its identifier
 * service. Blocks until the service answers, so it runs off the main thread.
 */
public class GoogleIdClient {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;

    public static AdInfo getAdvertisingIdInfo(Context context) throws IOException, InterruptedException, RemoteException {
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        Connection connection = new Connection();
        // bindService returns false when nothing can be bound; no callback would then come, so the
        // method fails at once instead of waiting forever.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            IBinder binder = connection.getBinder();
            if (binder == null) {
                throw new IOException("Google Play services gave no advertising id service");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(SERVICE_DESCRIPTOR);
                binder.transact(TRANSACTION_GET_ID, data, reply, 0);
                // Rethrows any failure the service wrote into the reply before the id string is
                // read.
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }

    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private static final class Connection implements ServiceConnection {
        private final CountDownLatch connected = new CountDownLatch(1);
        private volatile IBinder binder;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder getBinder() throws InterruptedException {
            // Waits with no timeout; onServiceDisconnected never counts down, so only a connection
            // or an interrupt ends the wait.
            connected.await();
            return binder;
        }
    }
}
