/*
 * Base for background transfer tasks: execute() creates a main-looper EventHandler, checks the
 * static apiKey, lets the subclass configure an HTTP client and starts a worker thread that runs
 * this task. Progress goes through notifyStatus, which posts (stage, state, data) to the main
 * thread for the EventListener and calls onStatusChanged on the calling thread. The cancelled flag
 * is polled by waitSeconds and runWithRetry, so a cancel cuts waits and retries short. An instance
 * runs once, because execute refuses a task whose worker is already set.
 */
package app.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import d.i.b.a.session.JsonHttpClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseTask implements Runnable {

    /**
     * Stage codes, passed as the first argument of notifyStatus; the STATE_ constants below are
     * the second argument.
     */
    protected static final int STAGE_PREPARING = 10;
    protected static final int STAGE_ERROR = 2;
    protected static final int STAGE_FINISHED = 1;

    public AtomicBoolean cancelled = new AtomicBoolean();
    public Context context;
    public URL baseUrl;
    public abstract String getTag();
    /**
     * Maps stage and state codes to names for messages; a code not listed here, such as the
     * STATE_PREPARING_ values that DeviceTask names, yields null.
     */
    public String describeCode(int code) {
        switch (code) {
        case STATE_FINISHED_SUCCESS: return "FINISHED_SUCCESS";
        case STATE_FINISHED_CANCEL: return "FINISHED_CANCEL";
        case STATE_FINISHED_ERROR: return "FINISHED_ERROR";
        case STATE_WRONG_API_KEY: return "ERROR_WRONG_API_KEY";
        case STATE_SERVER_WRONG_PROTOCOL: return "ERROR_SERVER_WRONG_PROTOCOL";
        case STATE_SERVER_NETWORK: return "ERROR_SERVER_NETWORK";
        case STAGE_FINISHED: return "FINISHED";
        case STAGE_ERROR: return "ERROR";
        case 0: return "UNKNOWN";
        }
        return null;
    }

    public EventListener eventListener;
    public Handler handler;
    public int lastCode;
    public Object lastData;
    public JsonHttpClient listener;
    public Thread worker;
    /**
     * Shared by every task; while it is null, execute() reports STATE_WRONG_API_KEY instead of
     * starting the task.
     */
    public static String apiKey;
    public long startTime;

    public static final int STATE_PREPARING_DEVICE_ID = 2561;
    public static final int STATE_PREPARING_AUTH_TOKEN = 2562;
    
    public static final int STATE_REQUIRED_LOGIN = 517;
    public static final int STATE_SERVER_AUTHENTICATAION_FAILED = 518;

    public static final int STATE_FINISHED_SUCCESS = 257;
    public static final int STATE_FINISHED_CANCEL = 258;
    public static final int STATE_FINISHED_ERROR = 259;

    public static final int STATE_WRONG_API_KEY = 513;
    public static final int STATE_SERVER_WRONG_PROTOCOL = 514;
    public static final int STATE_SERVER_NETWORK = 515;

    public BaseTask(Context context) {
        this.context = context;
        try {
            // If URL construction fails, baseUrl stays null. The system property "sendanywhere.server"
            // points the tasks at another server (e.g. the relay stand-in on 127.0.0.1).
            baseUrl = new URL(System.getProperty("sendanywhere.server", "https://api.send-anywhere.com/api/v1/"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    
    public static void onIdle() {
    }

    /**
     * Sleeps in one-second steps so that a cancel ends the wait within about a second; an
     * interrupt is printed and the loop goes on.
     */
    public final void waitSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            if (cancelled.get()) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the looper it is given, which execute() sets to the main looper, so listener
     * callbacks happen on that thread.
     */
    public static final class EventHandler extends Handler {

        public EventListener listener;

        public EventHandler(Looper looper, EventListener listener) {
            super(looper);
            this.listener = listener;
        }

        @Override
        final public void handleMessage(Message msg) {
            Object[] array;
            switch (msg.what) {
            // what 1 carries {stage, state, data} from notifyStatus; an array shorter than three
            // is ignored.
            case 1:
                if (listener != null) {
                    array = (Object[]) msg.obj;
                    if (array.length >= 3) {
                        listener.onEvent((Integer) array[0], (Integer) array[1], array[2]);
                    }
                }
                break;
            case 3:
                onIdle();
                break;
            }
        }
    }

    /**
     * lastCode and lastData only record the latest pair; the message is posted and onStatusChanged
     * is called every time, repeats included. handler is set in execute(), so a call made before
     * it throws NullPointerException.
     */
    public void notifyStatus(int stage, int state, Object data) {
        if (state != lastCode || data != lastData) {
            getClass().getName();
            String.format("%s:%s", this.describeCode(stage), describeCode(state));
            lastCode = state;
            lastData = data;
        }
        handler.obtainMessage(1, new Object[]{stage, state, data}).sendToTarget();
        onStatusChanged(stage, state);
    }

    public abstract void onStatusChanged(int stage, int state);

    /**
     * A second call finds worker already set and only reports FINISHED_ERROR, so each task runs
     * once.
     */
    public void execute() {
        Looper currentLooper = Looper.getMainLooper();
        if (worker != null) {
            notifyStatus(STAGE_FINISHED, STATE_FINISHED_ERROR, null);
            return;
        }

        // Built before any notifyStatus call below, which posts through it; it captures
        // eventListener at this point, so the listener must be set first.
        handler = new EventHandler(currentLooper, eventListener);

        cancelled.set(false);
        boolean isKeyValid = apiKey != null;
        if (isKeyValid) {
            startTime = System.currentTimeMillis();
            // configure runs only when no client was supplied, and after startTime is set, which
            // DeviceTask.configure copies into the client.
            if (listener == null) {
                configure(new JsonHttpClient());
            }
            worker = new Thread(this);
            worker.start();
        } else {
            notifyStatus(STAGE_ERROR, STATE_WRONG_API_KEY, null);
            notifyStatus(STAGE_FINISHED, STATE_FINISHED_ERROR, null);
        }
    }

    public abstract void configure(JsonHttpClient http);

    /**
     * An invalid URL is printed and leaves baseUrl unchanged. Paths such as device/create resolve
     * against this base, so a base ending in /v1/ gives /v1/device/create, while one ending in /v1
     * gives /device/create.
     */
    public void setBaseUrl(String url) {
        try {
            baseUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner rather than static, so it must be created through a BaseTask instance; errorCode holds
     * a state code such as STATE_SERVER_AUTHENTICATAION_FAILED.
     */
    public final class TaskException extends Exception {
        public int errorCode;

        public TaskException(int errorCode) {
            this.errorCode = errorCode;
        }

        public TaskException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }
    }

    public final void trackEvent(String category, String action, String label) {
        trackEventValue(category, action, label, 0L);
    }

    public final void trackEventValue(String category, String action, String label, long value) {
        getClass().getName();
        String.format("[GA] %s:%s:%s:%d", category, action, label, value);
        handler.obtainMessage(2, new Object[]{category, action, label, value}).sendToTarget();
    }

    public final void logFlurryEvent(String name, Map<String, String> allParams) {
        for (Map.Entry<String, String> entry : allParams.entrySet()) {
            getClass().getName();
            String.format("[flurry] %s => %s:%s", name, entry.getKey(), entry.getValue());
        }
        // Posted with what 3, which EventHandler answers by calling onIdle().
        handler.obtainMessage(3, new Object[]{name, allParams}).sendToTarget();
    }

    /**
     * Calls code up to three times, waiting three seconds between tries. A TaskException is
     * rethrown at once, and a cancel ends the tries, after which the method returns without error.
     * Example: three IOExceptions mean calls at about 0, 3 and 6 seconds, and then the third
     * exception propagates unchanged, checked or not.
     */
    public final void runWithRetry(Callable<Void> code) {
        try {
            for (int i = 1; !cancelled.get(); i++) {
                try {
                    code.call();
                    return;
                } catch (TaskException e) {
                    throw e;
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        getClass().getName();
                        new StringBuilder("runRetry error: ").append(e.getMessage());
                    }
                    if (i >= 3 || cancelled.get()) {
                        throw e;
                    }
                    getClass().getName();
                    waitSeconds(3);
                }
            }
        } catch (Throwable t) {
            // checked exceptions are passed on without being declared
            throw rethrowUnchecked(t);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler accepts a checked
     * exception here; the method always throws, and its return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public boolean isReady() {
        return false;
    }

    public interface EventListener {
        void onEvent(int stage, int state, Object data);
    }

}
