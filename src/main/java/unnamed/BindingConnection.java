/*
 * Manages one service binding for a host. bindService sets state 3 and asks the host's clock to
 * bind. If that succeeds, it posts handler message 1 keyed by the callback, delayed by the host's
 * timeoutMs; if it fails, state returns to 2. The connect and disconnect callbacks cancel that
 * message under the host lock, store the binder (null on disconnect) and the component name, and
 * forward the event to every registered listener. They then set state 1 or 2.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Executor;

public final class BindingConnection implements ServiceConnection {
  public final ConnectionCallback callback;
  public final ConnectionHost host;
  public byte state;
  public boolean bound;
  public ComponentName componentName;
  public IBinder binder;
  public final HashMap listeners;

  public BindingConnection(ConnectionHost host, ConnectionCallback callback) {
    this.host = host;
    this.callback = callback;
    this.listeners = new HashMap();
    this.state = 2;
  }

  public final void bindService(String action, Executor executor) {
    this.state = 3;
    // The policy is saved so the finally block can restore it; on API 31 and later, unsafe intent
    // launches are permitted only while the bind call runs.
    StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
    if(Build.VERSION.SDK_INT >= 31) {
      StrictMode.setVmPolicy((new StrictMode.VmPolicy.Builder(vmPolicy)).permitUnsafeIntentLaunch().build());
    }

    try {
      Clock clock = this.host.clock;
      Context context = this.host.context;
      boolean bound = clock.bind(context, action, this.callback.bindFlags(context), this, executor);
      this.bound = bound;
      if (bound) {
        Message message = this.host.handler.obtainMessage(1, this.callback);
        this.host.handler.sendMessageDelayed(message, this.host.timeoutMs);
      } else {
        this.state = 2;

        // A failed bind is still followed by unbind, and any IllegalArgumentException from that
        // call is ignored.
        try {
          ConnectionHost connectionHost = this.host;
          connectionHost.clock.unbind(connectionHost.context, this);
        } catch (IllegalArgumentException ignored) {
          ;
        }
      }
    }finally{
      StrictMode.setVmPolicy(vmPolicy);
    }

  }

  /**
   * A dead binding is handled exactly like a disconnect.
   */
  @Override
  public final void onBindingDied(ComponentName name) {
    this.onServiceDisconnected(name);
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    synchronized(this.host.lock) {
      this.host.handler.removeMessages(1, this.callback);
      this.binder = service;
      this.componentName = name;
      for (ServiceConnection connection : (Collection<ServiceConnection>) this.listeners.values()) {
        connection.onServiceConnected(name, service);
      }

      this.state = 1;
    }

  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    synchronized(this.host.lock) {
      this.host.handler.removeMessages(1, this.callback);
      this.binder = null;
      this.componentName = name;
      for (ServiceConnection connection : (Collection<ServiceConnection>) this.listeners.values()) {
        connection.onServiceDisconnected(name);
      }

      this.state = 2;
    }

  }
}
