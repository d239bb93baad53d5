package unnamed;

import java.util.List;

/**
 * Callback receiving a status and its results list.
 */
public interface ResultCallback2 {
    void onResult(ClientStatus status, List results);
}
