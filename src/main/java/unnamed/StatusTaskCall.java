/*
 * Completes a ResultCompletionSource from an API call: status failures become ResultStatus
 * exceptions, other exceptions are set as they are, and a normal run completes the task with
 * FALSE.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public final class StatusTaskCall extends ApiCallBase {
    public final ResultCompletionSource completion;

    public StatusTaskCall(ResultCompletionSource completionSource) {
        super(4);
        this.completion = completionSource;
    }

    @Override // unnamed.ApiCallBase
    public final void onFailure(Status status) {
        this.completion.setException(new ResultStatus(status));
    }

    @Override // unnamed.ApiCallBase
    public final void onException(Exception exception) {
        this.completion.setException(exception);
    }

    @Override // unnamed.ApiCallBase
    public final void execute(ClientCallContext clientCallContext) throws DeadObjectException {
        try {
            // Never runs; lets the checked remote exceptions below be caught.
            if (false) {
                throw (DeadObjectException) null;
            }
            doExecute(clientCallContext);
        } catch (DeadObjectException e) {
            // A dead remote fails the task and is then rethrown to the caller; other remote errors
            // only fail the task.
            onFailure(toStatus(e));
            throw e;
        } catch (RemoteException e) {
            onFailure(toStatus(e));
        } catch (RuntimeException e) {
            this.completion.setException(e);
        }
    }

    public final void doExecute(ClientCallContext clientCallContext) {
        // When the listener map held an entry under the null key it is removed and only logged,
        // leaving the task incomplete.
        if (clientCallContext.registeredListeners.remove(null) != null) {
            Logger2.log();
        } else {
            ResultTask task = this.completion.task;
            // Completion happens at most once under the task lock; listeners are flushed after the
            // lock is released.
            synchronized (task.lock) {
                if (task.complete) {
                    return;
                }
                task.complete = true;
                task.result = Boolean.FALSE;
            }
            task.listeners.flush(task);
        }
    }
}
