package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.GenerationResultImpl;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * Asynchronous compiler class.
 * This asynchronous compiler takes care not to open new worker
 * thread every time new compilation is needed.
 * Instead it keeps one thread started and waiting for the
 * request for future compilation.
 *
 * To start first compilation one should call {@link AsyncCompiler#startCompilation()}.
 * This will spawn worker thread if it was not spawned already and invoke
 * {@link AsyncCompiler#compile()} on it to perform actual compilation. When the
 * compilation will be finished, {@link AsyncCompiler#onCompilationFinished(ScriptEditor.GenerationResultWithOriginalText)}
 * will be called. Note, that {@link AsyncCompiler#compile()} is called on worker
 * thread and {@link AsyncCompiler#onCompilationFinished(ScriptEditor.GenerationResultWithOriginalText)}
 * is called on event dispatch thread.
 *
 * After the compilation is finished, worker thread stays alive, no further
 * compilation request is pending and thus worker thread will wait until next
 * compilation will be requested through subsequent
 * {@link AsyncCompiler#startCompilation()} call. When new compilation will be
 * requested and performed, {@link AsyncCompiler#onCompilationFinished(ScriptEditor.GenerationResultWithOriginalText)}
 * will be called again to notify about it. And so on.
 *
 * All consecutive calls to {@link AsyncCompiler#startCompilation()} will return whether
 * compilation thread is currently alive. If {@code true} is returned, then compiler
 * will remember and serve this request (on subsequent idle cycle). If {@code false} is
 * returned, then compilation request is lost and it is up to the client code to
 * schedule new request itself in this case. See the documentation of
 * {@link #startCompilation()} method.
 */
public abstract class AsyncCompiler implements Thread.UncaughtExceptionHandler {

    private static final Logging log = Logging.getLogging(AsyncCompiler.class);

    private final Object lock = new Object();
    private final List<ScriptValidator> scriptValidators = new ArrayList<>();

    private Thread thread;
    private volatile boolean stopped;
    // Guarded by lock; set when a compilation was requested while the worker was busy.
    private boolean pending;

    protected GenerationResult generationResult;

    /**
     * This function will be called on worker thread.
     * Only one instance of this method will be running
     * at any time.
     * @return The result of the compilation
     */
    @NotNull
    public abstract ScriptEditor.GenerationResultWithOriginalText compile();

    /**
     * This function is called on event dispatch thread
     * every time when the compilation is finished.
     * When called, the worker thread is paused until
     * next compilation is requested through
     * {@link #startCompilation()}.
     *
     * @param result is an object representing the
     * result of the finished compilation routine.
     */
    public abstract void onCompilationFinished(ScriptEditor.GenerationResultWithOriginalText result);

    /**
     * This function is called on event dispatch thread
     * whenever an uncaught exception reaches compiler thread.
     * After this function is called, compiler will stop and
     * subsequent {@link #startCompilation()} calls return {@code false}.
     */
    public abstract void onCompilerRuntimeError(Throwable e);

    /**
     * Updates the state of compiler and requests new compilation pass.
     *
     * I.e. this function marks that the new compilation will need to be done.
     *
     * Note, that it does not perform compilation synchronously.
     *
     * @return {@code true} if worker thread is running and the compilation
     * request will be remembered (for further compilation pass).
     * If {@code false} is returned then compilation request is lost
     * and next compilation will not occur until this method is called next time.
     */
    public synchronized boolean startCompilation() {
        // The first request creates and starts the worker, which compiles at once without needing
        // the pending flag. The thread field is never cleared, so once the worker has ended, after
        // stop or a failure, later calls return false.
        if (thread == null) {
            stopped = false;
            thread = new Thread(new InnerWorker(), "ThinkScriptCompiler");
            thread.setUncaughtExceptionHandler(this);
            thread.start();
            return true;
        }
        if (!thread.isAlive())
            return false;
        // Requests that arrive while a compilation runs all set the same flag, so they produce
        // only one further pass. notify is enough because the worker is the only thread waiting on
        // lock.
        synchronized (lock) {
            pending = true;
            lock.notify();
        }
        return true;
    }

    /**
     * Requests to stop the compiler worker thread.
     */
    public synchronized void stop() {
        if (thread != null) {
            // The flag and the interrupt together cover both worker states. A worker waiting on
            // lock leaves through InterruptedException, and a compiling worker sees the flag or
            // its interrupt status before it delivers the result.
            stopped = true;
            thread.interrupt();
        }
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        handleUncaughtException(e);
    }

    private void handleUncaughtException(final Throwable e) {
        SwingUtilities.invokeLater(() -> onCompilerRuntimeError(e));
    }

    public void addExtraValidator(final ScriptValidator scriptValidator) {
        scriptValidators.add(scriptValidator);
    }

    /**
     * The first validator that reports errors wins. Its errors replace the result's own errors,
     * the script definition is kept, and later validators are skipped. With no validators, or no
     * errors, the input is returned unchanged.
     */
    protected GenerationResult validate(GenerationResult generationResult) {
        for (ScriptValidator scriptValidator : scriptValidators) {
            final ListScriptingException validatorErrors = scriptValidator.validate(generationResult.getScriptDefinition());
            if (!validatorErrors.isEmpty()) {
                generationResult = new GenerationResultImpl(generationResult.getScriptDefinition(),
                    validatorErrors);
                return generationResult;
            }
        }
        return generationResult;
    }

    public GenerationResult getGenerationResult() {
        return generationResult;
    }

    // ========== inner classes ==========

    private class InnerWorker implements Runnable {

        @Override
        public void run() {
            while (!isStopped()) {
                final ScriptEditor.GenerationResultWithOriginalText result;
                try {
                    result = compile();
                } catch (Throwable e) {
                    log.error("compilation failed", e);
                    handleUncaughtException(e);
                    // Returning ends the worker thread, so later startCompilation calls return
                    // false.
                    return;
                }
                // A result compiled while stop was requested is dropped, not delivered.
                if (isStopped())
                    return;
                // The result is handed to the event thread without waiting, and the worker goes on
                // to wait for the next request.
                SwingUtilities.invokeLater(() -> onCompilationFinished(result));
                // Now, wait for next event if no pending ...
                synchronized (lock) {
                    try {
                        // A request made during compile has already set pending, so this loop
                        // falls through and compiles again at once. The flag is cleared before
                        // that pass starts.
                        while (!pending) {
                            lock.wait();
                        }
                        pending = false;
                    } catch (InterruptedException ignore) {
                        return;
                    }
                }
            }
        }

        private boolean isStopped() {
            // This reads the worker's own interrupt status, so it only has meaning when called on
            // the worker thread.
            return stopped || Thread.currentThread().isInterrupted();
        }
    }
}
