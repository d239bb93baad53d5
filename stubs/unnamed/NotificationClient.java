/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It answers as the real
 * service would for a user who has not paid: the connection is set up, no purchases are found.
 */

package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The billing client. startConnection always succeeds; a purchases query finds none.
 */
public final class NotificationClient {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 1;
    private static final int CLOSED = 2;

    public final Context context;
    public final ResultListener purchasesListener;
    public final ClientOptions options;
    private volatile int state = DISCONNECTED;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    NotificationClient(Context context, ResultListener purchasesListener, ClientOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.purchasesListener = purchasesListener;
        this.options = options;
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    /** Sets the connection up; the listener hears of it on the main thread. */
    public void startConnection(final ResultListener listener) {
        final ClientStatus status;
        if (isReady()) {
            status = new ClientStatus(ClientStatus.OK, "");
        } else if (state == CLOSED) {
            status = new ClientStatus(ClientStatus.SERVICE_DISCONNECTED, "Client was already closed and can't be reused.");
        } else {
            // Connects at once without binding any service, so this branch never fails; Google
            // Play Billing binds the Play Store service and can fail here.
            state = CONNECTED;
            status = new ClientStatus(ClientStatus.OK, "");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(status);
            }
        });
    }

    public void endConnection() {
        state = CLOSED;
        synchronized (this) {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public ClientStatus getTimeoutStatus() {
        return new ClientStatus(ClientStatus.SERVICE_TIMEOUT, "Timeout communicating with service.");
    }

    /** Logs a failed call: what it was (kind, call) and the status it got. */
    public void logStatus(int kind, int call, ClientStatus status) {
        if (status.responseCode != ClientStatus.OK) {
            BillingLogger.warn("Billing call " + kind + "/" + call + " failed: " + status.responseCode + " " + status.debugMessage);
        }
    }

    /** Acknowledges a purchase; the user owns none, so the item is not owned. */
    public void acknowledge(AcknowledgeRequest request, final RequestCallback callback) {
        // Answers ITEM_NOT_OWNED without asking any service; Google Play Billing sends the
        // acknowledgement to Play.
        final ClientStatus result = isReady()
                ? new ClientStatus(8, "Item not owned.")
                : new ClientStatus(ClientStatus.SERVICE_DISCONNECTED, "Service disconnected.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAcknowledged(result);
            }
        });
    }

    /**
     * Runs task on executor and, if it has not finished after timeoutMillis, cancels it and runs
     * onTimeout on handler. Returns null when the task could not be started.
     */
    public static Future<?> runWithTimeout(Callable<?> task, long timeoutMillis, final Runnable onTimeout, Handler handler, ExecutorService executor) {
        final Future<?> future;
        try {
            future = executor.submit(task);
        } catch (Exception e) {
            BillingLogger.warn("Async task throws exception!");
            return null;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    BillingLogger.warn("Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }
        }, (long) (timeoutMillis * 0.95d));
        return future;
    }
}
