/*
 * Binder proxy that passes its binder, string and kind unchanged to ProxyBase.
 */
package unnamed;

import android.os.IBinder;

public final class BinderClient extends ProxyBase implements ServiceInterface {
	public BinderClient(IBinder iBinder, String str, byte kind) {
		super(iBinder, str, kind);
	}
}
