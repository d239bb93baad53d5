package unnamed;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SizeF;
import android.widget.RemoteViews;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Reads the RemoteViews nested in a ViewGroupActionAdd from its parcel, in the layout the
 * platform writes: the mode, then (one layout) the application, ideal size, layout and view ids
 * and the actions, or (several layouts) each nested RemoteViews in turn, then the apply flags,
 * the provider instance id and the draw-instructions flag. Added views become PositionedState
 * and reflection calls ParcelValue; any other action is read by the owner RemoteViews' own
 * reader, so the parcel stays in step. writeToParcel writes the same layout back.
 */
public final class RemoteViewsData {
    /**
     * In the multi-layout modes this also holds every nested layout's actions. writeToParcel
     * writes the nested layouts, not this list, so changes here only matter for mode 0.
     */
    public ArrayList<Object> mActions = new ArrayList<>();
    public final RemoteViews owner;
    public final int depth;
    public int mode;
    public ApplicationInfo application;
    public SizeF idealSize;
    public int layoutId;
    public int viewId;
    public int lightLayoutId;
    public ArrayList<RemoteViewsData> layouts;
    public int applyFlags;
    public long providerInstanceId;
    public boolean hasDrawInstructions;

    public RemoteViewsData(Parcel parcel, RemoteViews owner, int depth) {
        this.owner = owner;
        this.depth = depth;
        mode = parcel.readInt();
        // Mode 0 is a single layout. Any other value is read as nested layouts.
        if (mode == 0) {
            application = parcel.readTypedObject(ApplicationInfo.CREATOR);
            // An int flag comes before the optional ideal size, and 0 means absent.
            idealSize = parcel.readInt() == 0 ? null : SizeF.CREATOR.createFromParcel(parcel);
            layoutId = parcel.readInt();
            viewId = parcel.readInt();
            lightLayoutId = parcel.readInt();
            int count = parcel.readInt();
            for (int i = 0; i < count; i++) {
                mActions.add(readAction(parcel));
            }
        } else {
            // Mode 2 gives a count of sized layouts; mode 1 is a landscape and a portrait one.
            int count = mode == 2 ? parcel.readInt() : 2;
            layouts = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Nested layouts keep the same depth. Only views added by an action go one level
                // deeper.
                RemoteViewsData layout = new RemoteViewsData(parcel, owner, depth);
                layouts.add(layout);
                mActions.addAll(layout.mActions);
            }
        }
        applyFlags = parcel.readInt();
        providerInstanceId = parcel.readLong();
        hasDrawInstructions = parcel.readBoolean();
    }

    private Object readAction(Parcel parcel) {
        // The start is kept so that an unknown action can be read again from its tag by the
        // platform reader.
        int start = parcel.dataPosition();
        int tag = parcel.readInt();
        if (tag == 2) {
            return new ParcelValue(this, parcel);
        }
        if (tag == 4) {
            PositionedState added = new PositionedState();
            added.id = parcel.readInt();
            added.index = parcel.readInt();
            added.stableId = parcel.readInt();
            // The added view's RemoteViews is read one level deeper.
            added.nestedViews = new RemoteViewsData(parcel, owner, depth + 1);
            return added;
        }
        // This rewinds over the tag, because the platform reader reads the tag itself.
        parcel.setDataPosition(start);
        try {
            // If reflection fails, for example because the private method is missing on this
            // platform, it surfaces as IllegalStateException.
            Method reader = RemoteViews.class.getDeclaredMethod("getActionFromParcel", Parcel.class, int.class);
            reader.setAccessible(true);
            return reader.invoke(owner, parcel, depth);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the first count actions. */
    public void skipFirst(int count) {
        // A count larger than the list just empties it. In multi-layout mode the nested layouts
        // keep their own actions.
        for (int i = 0; i < count && !mActions.isEmpty(); i++) {
            mActions.remove(0);
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mode);
        if (mode == 0) {
            parcel.writeTypedObject(application, flags);
            if (idealSize == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                idealSize.writeToParcel(parcel, flags);
            }
            parcel.writeInt(layoutId);
            parcel.writeInt(viewId);
            parcel.writeInt(lightLayoutId);
            parcel.writeInt(mActions.size());
            for (Object action : mActions) {
                // The tag goes first because readAction reads it before the body.
                parcel.writeInt(actionTag(action));
                writeAction(action, parcel, flags);
            }
        } else {
            // Mode 1 writes no count, since the reader always takes exactly two layouts.
            if (mode == 2) {
                parcel.writeInt(layouts.size());
            }
            for (RemoteViewsData layout : layouts) {
                layout.writeToParcel(parcel, flags);
            }
        }
        parcel.writeInt(applyFlags);
        parcel.writeLong(providerInstanceId);
        parcel.writeBoolean(hasDrawInstructions);
    }

    private static int actionTag(Object action) {
        if (action instanceof ParcelValue) {
            return 2;
        }
        if (action instanceof PositionedState) {
            return 4;
        }
        try {
            Method tag = action.getClass().getMethod("getActionTag");
            tag.setAccessible(true);
            return (Integer) tag.invoke(action);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes one action as its writeToParcel does: the app's own actions are Parcelable, the
     * platform's (Android 15) are not and are written through their own method.
     */
    public static void writeAction(Object action, Parcel parcel, int flags) {
        if (action instanceof Parcelable) {
            ((Parcelable) action).writeToParcel(parcel, flags);
            return;
        }
        try {
            Method write = action.getClass().getMethod("writeToParcel", Parcel.class, int.class);
            write.setAccessible(true);
            write.invoke(action, parcel, flags);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * UTF-8 strings: readString and writeString must be used as a pair.
     */
    public static String readString(Parcel parcel) {
        return parcel.readString8();
    }

    public static void writeString(Parcel parcel, String value) {
        parcel.writeString8(value);
    }
}
