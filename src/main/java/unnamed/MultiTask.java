package unnamed;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.meltara.notificationwidget.NLService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Runnable whose work is chosen by {@code kind}.
 */
public final class MultiTask implements Runnable {

	/**
	 * Selects which branch run performs; the meaning of primary and secondary depends on it.
	 */
	public final byte kind;
	public final Object primary;
	public final Object secondary;

	public MultiTask(Object obj, Object obj2, byte b) {
		this.kind = b;
		this.primary = obj;
		this.secondary = obj2;
	}

	// Takes the two objects in reverse order.
	public MultiTask(Object obj, Object obj2, byte b, boolean swapped) {
		this.kind = b;
		this.secondary = obj;
		this.primary = obj2;
	}

	@Override
	public final void run() {
		int i = this.kind;
		AccountAccessor accessor = null;
		switch (i) {
			case 0: {
				OverrideCallback callback = (OverrideCallback) this.secondary;
				Future future = (ObservableFuture) this.primary;
				// A failure already recorded on the future goes to the callback without calling
				// get.
				if (future instanceof FailureAwareFuture) {
					Throwable failure = ((FailureAwareFuture) future).getFailure();
					if (failure != null) {
						callback.onFailure(failure);
						return;
					}
				}
				Object obj;
				try {
					// Called only after completion; a pending future is reported as a failure, not
					// waited on.
					if (!future.isDone()) {
						String format = CheckUtils.format("Future was expected to be done: %s", future);
						throw new IllegalStateException(format);
					}
					boolean z = false;
					// get is retried after an interrupt, and the interrupt flag is restored
					// afterwards, so the caller still sees it.
					while (true) {
						try {
							obj = future.get();
						} catch (InterruptedException unused) {
							z = true;
							continue;
						} catch (Throwable th) {
							if (z) {
								Thread.currentThread().interrupt();
							}
							throw th;
						}
						if (z) {
							Thread.currentThread().interrupt();
						}
						break;
					}
				} catch (ExecutionException e) {
					// Passes the underlying cause rather than the wrapper to the callback.
					callback.onFailure(e.getCause());
					return;
				} catch (Throwable th2) {
					callback.onFailure(th2);
					return;
				}
				Integer num = (Integer) obj;
				int intValue = num.intValue();
				EventLogger logger = callback.logger;
				// A positive value means an override is set and is reported as the result; zero or
				// less runs the fallback instead.
				if (intValue > 0) {
					byte type = callback.requestType;
					ResponseResult result = Results.create(num, "Billing override value was set by a license tester.");
					logger.logEvent(93, type, result);
					TaggedValue holder = callback.resultHolder;
					switch (holder.kind) {
						// For this holder kind the listener gets an empty list instead of the
						// result.
						case 16: {
							ArrayList list = new ArrayList();
							new ArrayList();
							TaggedValue value = new TaggedValue(list, (byte)8);
							((ListCallback) holder.value).onList(value);
							break;
						}
						default:
							((ResultListener) holder.value).onResult(result);
							break;
					}
				} else {
					callback.fallback.run();
				}
				return;
			}
			case 1:
				NLService nLService = (NLService) this.secondary;
				NotificationInfo info = (NotificationInfo) this.primary;
				// Stores only notifications not skipped, not excluded, without flag bit 2, not
				// repeats, and with at least one non-empty text field.
				if (!info.skip && !info.exclude && (info.flags & 2) == 0 && (!WidgetUtils.isEmpty(info.text) || !WidgetUtils.isEmpty(info.bigText) || !WidgetUtils.isEmpty(info.infoText) || !WidgetUtils.isEmpty(info.subText)) && info.repeatCount <= 0) {
					String format2 = String.format("%d", new Object[]{
							Long.valueOf(info.timestamp)});
					// One hour back; a row with the same texts posted within that hour counts as a
					// duplicate.
					long since = info.timestamp - 3600000;
					String subText = info.subText;
					if (subText == null) {
						subText = "";
					}
					String infoText = info.infoText;
					if (infoText == null) {
						infoText = "";
					}
					String bigText = info.bigText;
					if (bigText == null) {
						bigText = "";
					}
					String text = info.text;
					if (text == null) {
						text = "";
					}
					// Matches a row of the same package with the same timestamp, or one from the
					// last hour with identical texts.
					Cursor query = nLService.database.query("notifications", new String[]{"_id"}, "package=?" + " AND " + "(" + "date" + "=?" + " OR " + "(" + "date" + ">=?" + " AND " + "bigtext" + "=?" + " AND " + "text" + "=?" + " AND " + "infotext" + "=?" + " AND " + "subtext" + "=?" + ")" + ")", new String[]{info.packageName, format2, String.format("%d", new Object[]{
							Long.valueOf(since)}), bigText, text, infoText, subText}, null, null, null);
					int count = query.getCount();
					// A single match is deleted and re-inserted as new; two or more matches mean
					// the notification is left out.
					if (count == 1) {
						query.moveToFirst();
						long rowId = query.getLong(0);
						nLService.database.execSQL("DELETE FROM notifications WHERE _id=" + rowId);
						NLService.removeById(rowId);
						count = 0;
					}
					query.close();
					if (count <= 0) {
						ContentValues contentValues = new ContentValues();
						String packageValue = info.packageName;
						String textData = "";
						if (packageValue == null) {
							packageValue = textData;
						}
						contentValues.put("package", packageValue);
						String appNameValue = info.appName;
						if (appNameValue == null) {
							appNameValue = textData;
						}
						contentValues.put("appname", appNameValue);
						String titleValue = info.title;
						if (titleValue == null) {
							titleValue = textData;
						}
						contentValues.put("title", titleValue);
						String infoValue = info.infoText;
						if (infoValue == null) {
							infoValue = textData;
						}
						contentValues.put("infotext", infoValue);
						String bigValue = info.bigText;
						if (bigValue == null) {
							bigValue = textData;
						}
						contentValues.put("bigtext", bigValue);
						String subValue = info.subText;
						if (subValue == null) {
							subValue = textData;
						}
						contentValues.put("subtext", subValue);
						String textValue = info.text;
						if (textValue == null) {
							textValue = textData;
						}
						contentValues.put("text", textValue);
						String textDataValue = info.textData;
						if (textDataValue != null) {
							textData = textDataValue;
						}
						contentValues.put("textdata1", textData);
						contentValues.put("longdata1", Integer.valueOf(0));
						// Uses the shown time only when enabled and positive, otherwise the post
						// time.
						long date = info.showWhen ? info.whenTime : 0;
						if (date <= 0) {
							date = info.postTime;
						}
						contentValues.put("date", Long.valueOf(date));
						int color = info.color;
						// Zero color is treated as unset and replaced by the default color.
						if (color == 0) {
							color = info.defaultColor;
						}
						contentValues.put("color", Integer.valueOf(color));
						Bitmap loadNotificationBitmap = WidgetUtils.loadNotificationBitmap(nLService.appContext, info);
						if (loadNotificationBitmap == null) {
							loadNotificationBitmap = info.iconBitmap;
						}
						if (loadNotificationBitmap != null) {
							ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
							// Icon edge is text size times 1.2 times display scale, e.g. 20 × 1.2
							// × 2 = 48 pixels.
							WidgetUtils.scaleBitmap(loadNotificationBitmap, Math.round(GroupAdapter.textSize * 1.2f * NLService.displayScale), true, false, 0).compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
							contentValues.put("icon", byteArrayOutputStream.toByteArray());
						}
						Bitmap bitmap = info.picture;
						if (bitmap != null) {
							Bitmap scaleBitmap = WidgetUtils.scaleBitmap(bitmap, NLService.displayScale * 256, false, false, 0);
							if (scaleBitmap != null) {
								ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
								scaleBitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream2);
								contentValues.put("blobdata1", byteArrayOutputStream2.toByteArray());
							}
						}
						long insert = nLService.database.insert("notifications", null, contentValues);
						PendingIntent pendingIntent = info.contentIntent;
						// Intents are kept only for rows actually inserted; insert returns -1 on
						// failure.
						if (!(pendingIntent == null || insert == -1)) {
							if (NLService.pendingIntents == null) {
								NLService.pendingIntents = new ArrayList();
							}
							// Drops any older entry for the same id before adding the new one at
							// the front.
							NLService.removeById(insert);
							IntentEntry entry = new IntentEntry();
							entry.id = insert;
							entry.intent = pendingIntent;
							NLService.pendingIntents.add(0, entry);
							// The list is capped at 128 entries, discarding the oldest at the end.
							if (NLService.pendingIntents.size() > 128) {
								ArrayList arrayList = NLService.pendingIntents;
								arrayList.remove(arrayList.size() - 1);
							}
						}
					}
				}
				return;
			case 2:
				Result result = (Result) this.primary;
				ServiceHolder holder = (ServiceHolder) this.secondary;
				ApiClient client = (ApiClient) holder.client;
				ClientConnection connection = (ClientConnection) ((ApiManager) holder.manager).clients.get((ApiKey) holder.target);
				if (connection != null) {
					// Code 0 means success; any other code is passed to the connection as the
					// failure.
					if (result.code == 0) {
						holder.signedIn = true;
						if (client.requiresSignIn()) {
							// The remote service is fetched only when an accessor has arrived from
							// sign-in.
							if (holder.signedIn && (accessor = (AccountAccessor) holder.accessor) != null) {
								client.getRemoteService(accessor, (Set) holder.scopes);
							}
						} else {
							try {
								client.getRemoteService(null, client.getScopes());
								return;
							} catch (SecurityException e2) {
								Log.e("GoogleApiManager", "Failed to get service from broker. ", e2);
								client.disconnect("Failed to get service from broker.");
								// A security failure reports code 10 to the connection after
								// disconnecting.
								connection.onConnectionFailed(new Result(10), null);
								return;
							}
						}
					} else {
						connection.onConnectionFailed(result, null);
					}
				}
				return;
			case 3:
				SignInCoordinator coordinator = (SignInCoordinator) this.secondary;
				RecordParcel recordParcel = (RecordParcel) this.primary;
				Result result2 = recordParcel.result;
				if (result2.code == 0) {
					AccountResponse response = recordParcel.response;
					CheckUtils.checkNotNull(response);
					AccountResponse checkedResponse = response;
					Result result3 = checkedResponse.result;
					// Sign-in can succeed while account resolution fails; that case is treated as
					// a failure.
					if (result3.code != 0) {
						String valueOf = String.valueOf(result3);
						StringBuilder sb = new StringBuilder(valueOf.length() + 55);
						sb.append("Sign-in succeeded with resolve account failure: ");
						sb.append(valueOf);
						Log.wtf("SignInCoordinator", sb.toString(), new Exception());
						coordinator.handler.onFailed(result3);
						coordinator.signInClient.disconnect();
						return;
					}
					ServiceHolder handler = coordinator.handler;
					IBinder iBinder = checkedResponse.accessorBinder;
					if (iBinder != null) {
						int stubId = AccessorStub.stubId;
						IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
						// Uses the local object when the binder is in process, otherwise a proxy
						// over it.
						if (queryLocalInterface instanceof AccountAccessor) {
							accessor = (AccountAccessor) queryLocalInterface;
						} else {
							accessor = new AccountAccessorProxy(iBinder);
						}
					}
					Set set = coordinator.scopes;
					handler.getClass();
					// A missing accessor or scope set fails with code 4 instead of storing nulls.
					if (accessor == null || set == null) {
						Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
						handler.onFailed(new Result(4));
					} else {
						handler.accessor = accessor;
						handler.scopes = set;
						// The service is fetched now only if the connection already succeeded;
						// otherwise it will use the stored accessor later.
						if (handler.signedIn) {
							((ApiClient) handler.client).getRemoteService(accessor, set);
						}
					}
				} else {
					coordinator.handler.onFailed(result2);
				}
				// The sign-in client is disconnected on every path that reaches here.
				coordinator.signInClient.disconnect();
				return;
			case 4: {
				final NotificationClient billingClientImpl = (NotificationClient) this.primary;
				final ResultListener listener = (ResultListener) this.secondary;
				ResponseResult v = Results.FAILURE;
				billingClientImpl.logResponse(24, 3, v);
				listener.onResult(v);
				return;
			}
			case 5: {
				NotificationClient billingClientImpl = (NotificationClient) this.primary;
				final ResponseResult responseResult = (ResponseResult) this.secondary;
				if (billingClientImpl.receiverState.target != null) {
					((UpdateListener) billingClientImpl.receiverState.target).onResult(responseResult, null);
				} else {
					LogUtil.warn("BillingClient", "No valid listener is set in BroadcastManager");
				}
				return;
			}
			case 6:
				final Future future1 = (Future) this.primary;
				// Does nothing if the future already finished or was cancelled; otherwise cancels
				// it and runs the optional timeout action.
				if (!(future1.isDone() || future1.isCancelled())) {
					final Runnable runnable = (Runnable) this.secondary;
					future1.cancel(true);
					LogUtil.warn("BillingClient", "Async task is taking too long, cancel it!");
					if (runnable != null) {
						runnable.run();
					}
				}
				return;
			case 7: {
				NotificationClient billingClientImpl = (NotificationClient) this.primary;
				final ListCallback onRequestPermissionsResultCallback = (ListCallback) this.secondary;
				ResponseResult v = Results.FAILURE;
				billingClientImpl.logResponse(24, 7, v);
				BaseListIterator iterator = BaseImmutableList.EMPTY_ITERATOR;
				ImmutableObjectArray empty = ImmutableObjectArray.EMPTY;
				// Failure is reported with an empty list so the callback never gets null.
				onRequestPermissionsResultCallback.onList(new TaggedValue(empty, (byte)8));
				return;
			}
			case 8: {
				NotificationClient billingClientImpl = (NotificationClient) this.primary;
				final PurchasesListener onQueryPurchasesResponseListener = (PurchasesListener) this.secondary;
				ResponseResult responseResult = Results.FAILURE;
				billingClientImpl.logResponse(24, 9, responseResult);
				BaseListIterator iterator = BaseImmutableList.EMPTY_ITERATOR;
				onQueryPurchasesResponseListener.handlePurchases(responseResult, ImmutableObjectArray.EMPTY);
				return;
			}
			default:
				// Removal happens under the task's lock so concurrent access sees a consistent
				// map.
				synchronized (((RemovalTask) this.secondary).lock) {
					ValuePair pair = ((RemovalTask) this.secondary).entry;
					((Map) ((ValuePair) pair.second).second).remove((RegistrationKey) pair.first);
				}
				break;
		}
	}

	@Override
	public String toString() {
		switch (kind) {
			case 0:
				DescriptionBuilder builder = new DescriptionBuilder(MultiTask.class.getSimpleName());
				OverrideCallback callback = (OverrideCallback) this.secondary;
				// Appends the callback as the next link in the builder's chain for the
				// description.
				ValuePair pair = new ValuePair((byte) 13, false);
				((ValuePair) builder.tail).second = pair;
				builder.tail = pair;
				pair.first = callback;
				return builder.toString();
			default:
				return super.toString();
		}
	}

}
