/*
 * Runs a single-consumer message loop on whichever thread executes run(), fed from other threads
 * through a blocking deque. The first message taken is handed to processMessage as setup, then
 * onPrepare runs, and each later message is dispatched by its what code. The loop ends on a
 * terminate request, an interrupt, a LoopAbortException, or an error that handleError accepts.
 * Handled messages return to a pool that obtainMessage reuses, and lock guards workerThread and
 * signals waiters after setup and at the end.
 */
package com.serenegiant.thread;

import android.util.Log;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class MessageLoopThread implements Runnable {
    private static final String TAG = MessageLoopThread.class.getSimpleName();

    /**
     * message object as request processing queue
     */
    protected static final class Message {
        /**
         * Reset to 0 on creation and recycling; for REQUEST_FOR_RESULT the loop reads it as the
         * request code.
         */
        int sequence = 0;
        int what = 0;
        int arg1;
        int arg2;
        Object obj;
        Object result;

        private Message() {
        }

        public Message(int what, int arg1, int arg2, Object obj) {
            this.what = what;
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.obj = obj;
            sequence = 0;
        }

        /**
         * Stores the result, clears the code fields so the message reads as idle, and wakes any
         * thread waiting on this message's monitor.
         */
        public void complete(final Object result) {
            synchronized (this) {
                this.result = result;
                sequence = 0;
                what = 0;
                this.notifyAll();
            }
        }

        @Override
        public boolean equals(final Object o) {
            return (o instanceof Message) ?
                    ((this.what == ((Message) o).what)
                            && (this.sequence == ((Message) o).sequence)
                            && (this.arg1 == ((Message) o).arg1)
                            && (this.arg2 == ((Message) o).arg2)
                            && (this.obj == ((Message) o).obj)
                    )
                    : super.equals(o);
        }
    }

    /**
     * Thrown from processRequest to end the loop at once, without consulting onError.
     */
    public static class LoopAbortException extends RuntimeException {
        public LoopAbortException() {
            super();
        }
    }

    private final LinkedBlockingQueue<Message> messagePool;
    /**
     * Holds pending requests: quit pushes to the head, and all other senders append to the tail.
     */
    private final LinkedBlockingDeque<Message> messageQueue;
    private final Object lock = new Object();
    private final int priority;
    private volatile boolean running;
    /**
     * Set once the loop has ended or failed to start. While it is set, sendMessage and post
     * refuse; enqueueCommand clears it.
     */
    private volatile boolean terminated;
    private Thread workerThread;

    public MessageLoopThread() {
        this.priority = -1;
        messagePool = new LinkedBlockingQueue<Message>();
        messageQueue = new LinkedBlockingDeque<Message>();
    }

    protected abstract void onPrepare();

    protected abstract void onRelease();

    /**
     * this method is called at the end of processing thread,
     * just before `onFinish` is called
     * default implementation do nothing.
     */
    protected void onLoopExit() {
    }

    protected abstract void onFinish();

    /**
     * message processing loop(main loop)
     */
    @Override
    public void run() {
        running = true;
        Message prepareMessage = null;
        try {
            // Whatever is at the head is treated as the prepare message, whatever its what code,
            // except the terminate message of a quit() that ran first: it is skipped and the loop
            // ends.
            prepareMessage = messageQueue.take();
            if (prepareMessage.what == REQUEST_TERMINATE) {
                running = false;
            }
        } catch (final InterruptedException e) {
            running = false;
            terminated = true;
        }
        // Setup runs under lock with workerThread recorded. The notifyAll afterwards wakes threads
        // waiting on lock for startup, whether setup succeeded or not.
        synchronized (lock) {
            if (running) {
                workerThread = Thread.currentThread();
                try {
                    processMessage(prepareMessage.arg1, prepareMessage.arg2, prepareMessage.obj);
                } catch (final Exception e) {
                    Log.w(TAG, e);
                    running = false;
                    terminated = true;
                }
            }
            lock.notifyAll();
        }

        if (running) {
            try {
                onPrepare();
            } catch (final Exception e) {
                // With the default onError, any exception from onPrepare stops the thread before
                // the loop starts.
                if (handleError(e)) {
                    running = false;
                    terminated = true;
                }
            }
        }
        Message msg;
        RETRY:
        for (; running; ) {
            try {
                msg = takeMessage();
            } catch (final InterruptedException e) {
                break;
            }
            // User codes from sendMessage and the REQUEST_ENQUEUE code both reach the default
            // branch. For example, enqueueCommand(3, 4, x) after setup arrives as
            // processRequest(-8, 3, 4, x).
            switch (msg.what) {
                case REQUEST_TERMINATE:
                    break RETRY;
                case REQUEST_FOR_RESULT:
                    // the request code is kept in sequence, the result goes back to the waiting caller
                    try {
                        msg.complete(processRequest(msg.sequence, msg.arg1, msg.arg2, msg.obj));
                    } catch (final LoopAbortException e) {
                        // complete(null) still runs on failure, so a caller waiting on the message
                        // is woken.
                        msg.complete(null);
                        break RETRY;
                    } catch (final Exception e) {
                        msg.complete(null);
                        if (handleError(e)) break RETRY;
                    }
                    break;
                case REQUEST_RUN:
                    // A REQUEST_RUN whose obj is not a Runnable is dropped silently.
                    if (msg.obj instanceof Runnable) {
                        try {
                            ((Runnable) msg.obj).run();
                        } catch (final Exception e) {
                            if (handleError(e)) break RETRY;
                        }
                    }
                    break;
                case REQUEST_NONE:
                    break;
                default:
                    try {
                        processRequest(msg.what, msg.arg1, msg.arg2, msg.obj);
                    } catch (final LoopAbortException e) {
                        break RETRY;
                    } catch (final Exception e) {
                        if (handleError(e)) break RETRY;
                    }
                    break;
            }
            // Clearing the codes before pooling keeps obtainMessage from handing out stale
            // sequence values; messages that end the loop through break are not pooled.
            msg.sequence = 0;
            msg.what = 0;
            messagePool.offer(msg);
        }
        // Thread.interrupted also clears the flag. An interrupted exit skips onLoopExit and
        // onFinish but still calls onRelease.
        final boolean interrupted = Thread.interrupted();
        synchronized (lock) {
            workerThread = null;
            running = false;
            terminated = true;
        }
        if (!interrupted) {
            try {
                onLoopExit();
                onFinish();
            } catch (final Exception e) {
                handleError(e);
            }
        }
        try {
            // Exceptions from onRelease are swallowed, so the final notifyAll below always runs.
            onRelease();
        } catch (final Exception e) {
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    protected Message takeMessage() throws InterruptedException {
        return messageQueue.take();
    }

    /**
     * These are reserved codes: a sendMessage code equal to one of them, including 0, is handled
     * as that request instead of reaching processRequest.
     */
    private static final int REQUEST_TERMINATE = -9;
    private static final int REQUEST_FOR_RESULT = -2;
    private static final int REQUEST_RUN = -1;
    private static final int REQUEST_NONE = 0;
    private static final int REQUEST_ENQUEUE = -8;

    protected abstract Object processRequest(int request, int arg1, int arg2, Object obj);

    protected abstract void processMessage(int arg1, int arg2, Object obj);

    public boolean sendMessage(final int message, final Object obj) {
        // Refused before run() starts and after quit or termination; otherwise the message is
        // appended to the tail.
        return !terminated && running
                && messageQueue.offer(obtainMessage(message, 0, 0, obj));
    }

    protected boolean handleError(final Exception e) {
        // Defaults to stopping the loop, including when onError itself throws.
        boolean result = true;
        try {
            result = onError(e);
        } catch (final Exception e1) {
            // ignore
        }
        return result;
    }

    protected boolean onError(final Exception e) {
        // Returning true ends the loop; override to return false to keep processing after errors.
        return true;
    }

    public boolean post(final Runnable command) {
        return !terminated && (command != null)
                && sendMessage(REQUEST_RUN, command);
    }

    protected Message obtainMessage(final int request, final int arg1, final int arg2, final Object obj) {
        // Pooled messages already have sequence 0, so only the four request fields need refilling.
        Message msg = messagePool.poll();
        if (msg != null) {
            msg.what = request;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
        } else {
            msg = new Message(request, arg1, arg2, obj);
        }
        return msg;
    }

    protected void enqueueCommand(final int arg1, final int arg2, final Object obj) {
        terminated = false;    // force enable to enqueue command
        // This skips the running check, so a command queued before run() starts becomes the setup
        // message: enqueueCommand(1, 2, obj) leads to processMessage(1, 2, obj).
        messageQueue.offer(obtainMessage(REQUEST_ENQUEUE, arg1, arg2, obj));
    }

    /**
     * finish message loop
     */
    public void quit() {
        // Clearing running makes sendMessage refuse at once and stops the loop after the current
        // message. The terminate request placed at the head also wakes a loop blocked in take, and
        // clearing the queue first drops any pending requests.
        running = false;
        if (!terminated) {
            messageQueue.clear();
            messageQueue.offerFirst(obtainMessage(REQUEST_TERMINATE, 0, 0, null));
        }
    }
}
