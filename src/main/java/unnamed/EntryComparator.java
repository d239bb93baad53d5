/*
 * Orders three kinds of list entries, chosen by the kind byte: app entry maps by name,
 * notification items by flag-shifted creation time, and checkable items with selected ones first.
 * The notification ordering reads the NLService flags sortAscending and autoCancelFirst on each
 * comparison, so changing them affects the next sort.
 */
package unnamed;

import com.meltara.notificationwidget.NLService;

import java.util.Comparator;
import java.util.Map;

public final class EntryComparator implements Comparator {
    /**
     * 0 compares maps, 1 compares NotificationItem objects, any other value compares CheckableItem
     * objects.
     */
    public final byte kind;

    public EntryComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                Map firstMap = (Map) first;
                Map secondMap = (Map) second;
                // Both maps need a non-null "Name" string or this throws; names are lowercased
                // before comparing.
                String firstName = ((String) firstMap.get("Name")).toLowerCase();
                String secondName = ((String) secondMap.get("Name")).toLowerCase();
                // An entry whose packageName is the ".all" package is placed first; otherwise
                // names decide, so "b" sorts before "C".
                return "com.meltara.notificationwidget.all".equals((String) firstMap.get("packageName")) ? -1 : "com.meltara.notificationwidget.all".equals((String) secondMap.get("packageName")) ? 1 : firstName.compareTo(secondName);
            case 1:
                NotificationItem firstItem = (NotificationItem) first;
                NotificationItem secondItem = (NotificationItem) second;
                if (NLService.sortAscending) {
                    // Each key starts at creationTime shifted by a fixed offset per flag; when
                    // several flags are set, the last matching check decides the key.
                    long firstKey = firstItem.vibrate ? firstItem.creationTime : firstItem.creationTime + 1894717822;
                    if (firstItem.indeterminate) {
                        firstKey = firstItem.creationTime - 2838205822L;
                    }
                    if (firstItem.foregroundService) {
                        firstKey = firstItem.creationTime - 3786877822L;
                    }
                    if (firstItem.autoCancel && NLService.autoCancelFirst) {
                        firstKey = firstItem.creationTime - 3309949822L;
                    }
                    long secondKey = secondItem.vibrate ? secondItem.creationTime : secondItem.creationTime + 1894717822;
                    if (secondItem.indeterminate) {
                        secondKey = secondItem.creationTime - 2838205822L;
                    }
                    if (secondItem.foregroundService) {
                        secondKey = secondItem.creationTime - 3786877822L;
                    }
                    if (secondItem.autoCancel && NLService.autoCancelFirst) {
                        secondKey = secondItem.creationTime - 3309949822L;
                    }
                    // Smaller keys come first. With equal creation times t, a foreground item gets
                    // t - 3786877822 and a plain vibrating one gets t, so the foreground item
                    // leads; single flags rank foreground, autoCancel, indeterminate, vibrate,
                    // then none, but only while creation times differ by less than the gaps.
                    if (firstKey != secondKey) {
                        return firstKey > secondKey ? 1 : -1;
                    }
                } else {
                    // Offsets are mirrored and larger keys come first, so flags keep the same
                    // ranking while plain items sort by larger creationTime first.
                    long firstKey = firstItem.vibrate ? firstItem.creationTime : firstItem.creationTime - 1894717822;
                    if (firstItem.indeterminate) {
                        firstKey = firstItem.creationTime + 2838205822L;
                    }
                    if (firstItem.foregroundService) {
                        firstKey = firstItem.creationTime + 3786877822L;
                    }
                    if (firstItem.autoCancel && NLService.autoCancelFirst) {
                        firstKey = firstItem.creationTime + 3309949822L;
                    }
                    long secondKey = secondItem.vibrate ? secondItem.creationTime : secondItem.creationTime - 1894717822;
                    if (secondItem.indeterminate) {
                        secondKey = secondItem.creationTime + 2838205822L;
                    }
                    if (secondItem.foregroundService) {
                        secondKey = secondItem.creationTime + 3786877822L;
                    }
                    if (secondItem.autoCancel && NLService.autoCancelFirst) {
                        secondKey = secondItem.creationTime + 3309949822L;
                    }
                    if (firstKey != secondKey) {
                        return firstKey < secondKey ? 1 : -1;
                    }
                }
                return 0;
            default:
                CheckableItem firstCheckable = (CheckableItem) first;
                CheckableItem secondCheckable = (CheckableItem) second;
                int compareToIgnoreCase = firstCheckable.label.compareToIgnoreCase(secondCheckable.label);
                // Selected items precede unselected ones; when both or neither are selected,
                // labels decide ignoring case.
                return (!firstCheckable.selected || secondCheckable.selected) ? (firstCheckable.selected || !secondCheckable.selected) ? compareToIgnoreCase : 1 : -1;
        }
    }
}
