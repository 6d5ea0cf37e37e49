/*
 * Fetches the device's Google advertising ID and limit-ad-tracking flag, blocking the calling
 * thread until it has them. getAdvertisingInfo first asks the Play Services library, by
 * reflection, for its availability code, and takes the library route only when that code is 0. On
 * that route it calls AdvertisingIdClient reflectively and reads getId and
 * isLimitAdTrackingEnabled off the result. Otherwise it binds straight to the Play Services
 * identifier service, waits for the binder through ServiceConnectionQueue, queries it with raw
 * transactions in AdvertisingIdBinder, and then unbinds. Checked failures escape unchanged through
 * sneakyThrow.
 */
package com.elderix.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdHelper {

    /**
     * 获取 Google Play Service 的 广告 ID ， 本方法需要时阻塞式调用。
     *
     * 如果当前线程是Main线程之上，将会抛出 IllegalStateException 的异常
     * @param context 用户的 Activity Content，建议传递Application Context
     * @return AdvertisingInfo 对象
     */
    public AdvertisingInfo getAdvertisingInfo(Context context){
        // Checked first, so a main-thread call fails here even with a null context; both routes
        // below block, either in the library call or while waiting for the service binder.
        if(ViewUtils2.isMainThread()){
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        // A null context is reported as IllegalStateException, not as a NullPointerException from
        // the reflective calls.
        if(context == null){
            throw new IllegalStateException("The context can not null");
        }

        AdvertisingInfo info = null;

        // 优先使用 Goole Play Services Library 读取 Advertising Id
        try {

            // The library route runs only when isPlayServicesAvailable returns true; any other
            // case, including the library being absent, goes to the direct service bind.
            if(isPlayServicesAvailable(context)) {
                Class<?> clasz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Method methAdUtil = clasz.getMethod("getAdvertisingIdInfo", Context.class);
                // The method is static, so the receiver is null; an exception thrown inside it
                // arrives as InvocationTargetException and is rethrown by the generic catch below.
                Object adInfo = methAdUtil.invoke(null, context);

                String advertisingId = null;
                boolean limitAdTrackingEnabled = false;

                // The reflective readers fall back to the defaults passed in, so a result whose
                // getters fail still yields an info with a null ID and tracking not limited.
                if(adInfo != null) {
                    advertisingId = getAdvertisingId(adInfo, advertisingId);
                    limitAdTrackingEnabled = getLimitAdTracking(adInfo, limitAdTrackingEnabled);
                }

                // 如果通过 Goole Play Services Library 返回结果不为空 ， 则说明获得数据
                if(adInfo!=null) {
                    info = new AdvertisingInfo(advertisingId, limitAdTrackingEnabled);
                }
            }else{
                Logger.warn("The App can not use Goole Play Services library");
                // 直接读取 Google Play Service 的 Advertising Id
                info = getInfoViaService(context);
            }

        }catch (ClassNotFoundException ignore) {
            // A missing GooglePlayServicesUtil already made isPlayServicesAvailable return false,
            // so this is reached when that class loads but AdvertisingIdClient does not; the
            // method logs and returns null.
            Logger.warn("Can not found Goole Play Services class : "
                    + "com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (Exception e) {
            // Every other exception, checked ones included, leaves unchanged and undeclared;
            // Errors are rethrown as they are.
            throw sneakyThrow(e);
        } catch (Error e) {
            throw e;
        }

        return info;
    }

    /**
     * Reads the ID without the library: bind, wait for the binder, run two transactions, unbind;
     * any exception, checked or not, is rethrown unchanged.
     */
    private static AdvertisingInfo getInfoViaService(Context context) {
        try {
            // Only a presence check; a missing Play Store package throws NameNotFoundException and
            // ends the call.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            AdvertisingIdHelper.ServiceConnectionQueue queue = new AdvertisingIdHelper.ServiceConnectionQueue();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");

            // When binding fails there is no connection, which is why unbindService sits inside
            // the else branch and is never reached in that case.
            if (!context.bindService(intent, queue, Context.BIND_AUTO_CREATE)) {
                throw new IOException("Google Play connection failed");
            } else {
                try {
                    // Blocks until onServiceConnected hands over the binder; the finally below
                    // releases the binding whether the queries succeed or throw.
                    AdvertisingIdBinder service = new AdvertisingIdBinder(queue.takeBinder());
                    String id = service.readAdvertisingId();
                    // The true argument reaches the service as int 1; the returned int becomes the
                    // flag, nonzero meaning tracking is limited.
                    boolean lat = service.queryLimitAdTracking(true);

                    return new AdvertisingInfo(id,lat);

                } catch (Exception e) {
                    throw e;
                } finally {
                    context.unbindService(queue);
                }
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns true only when the reflective isGooglePlayServicesAvailable returns 0; any other
     * code, a missing class or method, or any other exception gives false.
     */
    public static boolean isPlayServicesAvailable(Context context){
        boolean isAvailable = false;

        try {
            Class<?> clasz = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            Method methAdUtil = clasz.getMethod("isGooglePlayServicesAvailable", Context.class);
            Object result = methAdUtil.invoke(null, context);
            if(result != null) {
                isAvailable = ((Integer)result).intValue() == 0;
            }
        }catch (Exception ignore) { }

        return isAvailable;
    }

    /**
     * Returns defaultValue when getId is missing, throws or returns a non-String; a null returned
     * by getId comes back as null.
     */
    private String getAdvertisingId(Object adInfo, String defaultValue) {
        String result = defaultValue;
        try{
            Method method = adInfo.getClass().getMethod("getId");
            result = (String)method.invoke(adInfo);
        }catch(Exception ignore){}
        return result;
    }

    /**
     * Returns def unless isLimitAdTrackingEnabled returns a non-null Boolean; any reflection or
     * cast failure is swallowed.
     */
    private boolean getLimitAdTracking(Object adInfo, boolean def) {
        boolean result = def;

        try {
            Method method = adInfo.getClass().getMethod("isLimitAdTrackingEnabled");
            Object lateObj = method.invoke(adInfo);
            if(lateObj != null) {
                result = ((Boolean) lateObj).booleanValue();
            }
        } catch (Exception ignore) {

        }

        return result;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Call sites infer T as RuntimeException and the cast is erased, so the original throwable
        // is thrown without wrapping; the return type only lets callers write throw sneakyThrow(e)
        // so the compiler sees the branch end.
        throw (T) thrown;
    }

    /**
     * Hand-written binder proxy: each call writes the interface token, runs one synchronous
     * transaction and calls readException before reading the reply. readException rethrows any
     * exception the service reported. Transaction 1 returns the ID as a string; transaction 2
     * takes an int argument and returns an int flag.
     */
    private static final class AdvertisingIdBinder implements IInterface {
        private IBinder binder;

        public AdvertisingIdBinder(IBinder binder) {
            this.binder = binder;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        public String readAdvertisingId() throws RemoteException {
            String id = null;

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Flags 0 makes this a two-way call that waits for the reply.
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                // Both parcels come from the pool through obtain and are returned here even if
                // transact or readException throws.
                reply.recycle();
                data.recycle();
            }

            return id;
        }

        public boolean queryLimitAdTracking(boolean lat) throws RemoteException {
            boolean result = false;

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(lat ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                result = reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }

            return result;
        }
    }

    /**
     * Passes the binder from the connection callback to the thread waiting in takeBinder through a
     * queue holding at most one binder. takeBinder may run once per instance and a second call
     * throws IllegalStateException, so each bind needs a new instance.
     */
    private static final class ServiceConnectionQueue implements ServiceConnection {
        boolean connected = false;
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue(1);

        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // put blocks while the queue still holds an untaken binder; if the wait is
                // interrupted, the binder is dropped.
                this.binderQueue.put(binder);
            } catch (InterruptedException ie) {

            }

        }

        /**
         * Disconnects are ignored and do not clear the queue.
         */
        public void onServiceDisconnected(ComponentName arg0) {

        }

        public IBinder takeBinder() throws InterruptedException {
            if (this.connected) {
                throw new IllegalStateException();
            } else {
                this.connected = true;
                // Waits with no timeout until onServiceConnected delivers the binder; connected is
                // set before the wait, so an interrupted take still counts as the one allowed
                // call.
                return this.binderQueue.take();
            }
        }
    }

    /**
     * Immutable result; advertisingId may be null when it could not be read, and limitAdTracking
     * is then false unless the flag itself was read.
     */
    public static class AdvertisingInfo{

        private final String advertisingId;

        private final boolean limitAdTracking;

        public AdvertisingInfo(String advertisingId, boolean limitAdTracking){
            this.advertisingId = advertisingId;

            this.limitAdTracking = limitAdTracking;
        }

        /**
         * 获取 广告 ID
         */
        public String getAdvertisingId(){
            return this.advertisingId;
        }

        /**
         * 是否开启限制用户追踪
         *
         * @return boolean , true : 禁止，false : 允许
         */
        public boolean getLimitAdTracking(){
            return this.limitAdTracking;
        }
    }
}
