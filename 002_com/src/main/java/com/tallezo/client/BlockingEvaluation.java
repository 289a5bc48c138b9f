/*
 * Turns an asynchronous kernel evaluation into a blocking call. process sends getCommand() through
 * the KernelProxy singleton with a fresh BlockingListener. It then waits on this object's monitor
 * until the listener stores a final result type or the kernel connection becomes invalid, and then
 * calls update(). The listener keeps text, char, math and warning output as a pending result that
 * becomes final only when an EVALEND or KERNELFAIL state change arrives, while error, system and
 * plot output is final at once. Subclasses supply the command and the update step.
 */
package com.tallezo.client;

import com.tallezo.client.kernelresult.KernelErrorResult;

public abstract class BlockingEvaluation {

    /**
     * Result type codes written by the listener; WAITING_FOR_RESULT is the value the wait loop in
     * process tests, and NO_RESULT marks an evaluation that ended with nothing pending.
     */
    public static final int WARNING_RESULT = -3;
    public static final int WAITING_FOR_RESULT = -2;
    public static final int NO_RESULT = -1;
    public static final int ERROR_RESULT = 0;
    public static final int TEXT_RESULT = 1;
    public static final int CHAR_RESULT = 2;
    public static final int REAL_MATH_RESULT = 3;
    public static final int SYSTEM_RESULT = 4;
    public static final int PLOT_RESULT = 5;
    public static final int PLOT3D_RESULT = 6;
    public static final int SMARTPLOT_RESULT = 7;

    /**
     * Milliseconds, so each single wait call lasts at most 30 seconds.
     */
    protected static final long DEFAULT_WAIT_TIMEOUT = 30000;

    /**
     * Selects which KernelProxy method process(int) calls.
     */
    private static final int PROCESS_EVALUATE = 0;
    private static final int PROCESS_URGENT_EVALUATE = 1;
    private static final int PROCESS_INTERNAL_EVALUATE = 2;

    private Object result;
    /**
     * Latest text, char, math or warning output; each new one replaces the previous one, and it
     * becomes the result only when the evaluation ends.
     */
    private Object pendingResult = null;
    private int kernelID;
    private KernelListener parentListener;
    private int resultType = WAITING_FOR_RESULT;
    private int pendingResultType = WAITING_FOR_RESULT;
    /**
     * Passed unchanged to every KernelProxy evaluate call; the three-argument constructor
     * overrides it.
     */
    private int how = 41;
    private long timeout = DEFAULT_WAIT_TIMEOUT;

    protected BlockingEvaluation(int kernelID, KernelListener listener) {
        this.kernelID = kernelID;
        this.parentListener = listener;
    }

    protected BlockingEvaluation(int kernelID, KernelListener listener, int how) {
        this.kernelID = kernelID;
        this.parentListener = listener;
        this.how = how;
    }

    /**
     * Subclasses return true to have warnings and errors reduced to the text from
     * KernelErrorResult.parseErrorMessage instead of the raw event text.
     */
    protected boolean formatErrorResults() {
        return false;
    }

    protected void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    protected long getTimeout() {
        return this.timeout;
    }

    public Object getResult() {
        return result;
    }

    public KernelListener getParentListener() {
        return this.parentListener;
    }

    public synchronized void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public int getResultType() {
        return this.resultType;
    }

    public synchronized void urgentProcess() {
        process(PROCESS_URGENT_EVALUATE);
    }

    public synchronized void internalProcess() {
        process(PROCESS_INTERNAL_EVALUATE);
    }

    public synchronized void process() {
        process(PROCESS_EVALUATE);
    }

    /**
     * Resets the result state, then returns at once if the kernel connection is not valid; in that
     * case update() is never called and the result type stays WAITING_FOR_RESULT.
     */
    private synchronized void process(int type) {
        this.result = null;
        this.resultType = WAITING_FOR_RESULT;
        this.pendingResult = null;

        KernelProxy proxy = KernelProxy.getInstance();
        if (!proxy.isKernelConnectionValid(this.kernelID)) {
            return;
        }

        // An unknown type throws before anything is sent; the public entry points pass only the
        // three private constants.
        switch (type) {
            case PROCESS_EVALUATE :
                proxy.evaluate(this.kernelID, getBlockingListener(), getCommand(), how);
                break;
            case PROCESS_URGENT_EVALUATE :
                proxy.urgentEvaluate(this.kernelID, getBlockingListener(), getCommand(), how);
                break;
            case PROCESS_INTERNAL_EVALUATE :
                proxy.internalEvaluate(this.kernelID, getBlockingListener(), getCommand(), how);
                break;
            default :
                throw new IllegalArgumentException("type of processing not recognized");
        }

        try {
            // wait releases this monitor so the listener can store a result. The timeout bounds
            // only each single wait, after which the loop checks the connection and the result
            // type again, so the call keeps waiting as long as the connection is valid and no
            // result type has been set.
            while (proxy.isKernelConnectionValid(this.kernelID) && this.resultType == WAITING_FOR_RESULT) {
                wait(this.timeout);
            }

            // Runs both when a result arrived and when the connection became invalid, so update()
            // may see WAITING_FOR_RESULT.
            this.update();

        } catch (InterruptedException e) {
            // keep the interrupt status for the caller
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns a new listener for each call, bound to this evaluation; subclasses can override it
     * to return their own BlockingListener subclass.
     */
    protected BlockingListener getBlockingListener() {
        return new BlockingListener(this);
    }

    protected abstract String getCommand();

    protected abstract void update();

    /**
     * Listeners set the result type first and the result second, because notifyAll here wakes
     * process, which checks the type as soon as it gets the monitor back.
     */
    public synchronized void setResult(Object result) {
        this.result = result;

        notifyAll();
    }

    /**
     * Stores output without waking process; it becomes the result only through
     * processComputationStateChange.
     */
    public synchronized void setPendingResult(Object pendingResult, int pendingResultType) {
        this.pendingResult = pendingResult;
        this.pendingResultType = pendingResultType;
    }

    public synchronized Object getPendingResult() {
        return this.pendingResult;
    }

    public synchronized int getPendingType() {
        return this.pendingResultType;
    }

    /**
     * Routes the kernel events of one evaluation into its BlockingEvaluation; every handler
     * returns true.
     */
    public static class BlockingListener extends KernelAdapter {

        protected BlockingEvaluation evaluator;

        protected BlockingListener(BlockingEvaluation evaluator) {
            this.evaluator = evaluator;
        }

        /**
         * If parsing a formatted warning throws anything, the text falls back to "Warning"; the
         * warning stays pending, so later output can replace it.
         */
        public boolean processWarning(KernelEvent event) {
            Object msg = null;
            if (evaluator.formatErrorResults()) {
                try {
                    msg = KernelErrorResult.parseErrorMessage(event).getText();
                } catch (Exception eofe) {
                    msg = "Warning";
                }
            } else {
                msg = event.getText();
            }
            evaluator.setPendingResult(msg, WARNING_RESULT);
            return true;
        }

        public boolean processError(KernelEvent event) {
            Object msg = null;

            if (evaluator.formatErrorResults()) {
                try {
                    msg = KernelErrorResult.parseErrorMessage(event).getText();
                } catch (Exception eofe) {
                    msg = "Error";
                }
            } else {
                msg = event.getText();
            }
            // Type and result are set in one synchronized block, so the woken process sees
            // ERROR_RESULT together with its message.
            synchronized (evaluator) {
                evaluator.setResultType(ERROR_RESULT);
                evaluator.setResult(msg);
            }
            return true;
        }

        public boolean processText(KernelEvent event) {
            evaluator.setPendingResult(event.getText(), TEXT_RESULT);
            return true;
        }

        public boolean processChar(KernelEvent event) {
            evaluator.setPendingResult(event.getText(), CHAR_RESULT);
            return true;
        }

        public boolean processRealMath(KernelEvent event) {
            evaluator.setPendingResult(event.getDag(), REAL_MATH_RESULT);
            return true;
        }

        /**
         * System, plot, 3-D plot and smart plot output each end the wait at once with the event's
         * Dag.
         */
        public boolean processSystem(KernelEvent event) {
            evaluator.setResultType(SYSTEM_RESULT);
            evaluator.setResult(event.getDag());
            return true;
        }

        public boolean processPlot(KernelEvent event) {
            evaluator.setResultType(PLOT_RESULT);
            evaluator.setResult(event.getDag());
            return true;
        }

        public boolean processPlot3D(KernelEvent event) {
            System.out.println("process Plot 3D");
            evaluator.setResultType(PLOT3D_RESULT);
            evaluator.setResult(event.getDag());
            return true;
        }

        public boolean processSmartPlot(KernelEvent event) {
            evaluator.setResultType(SMARTPLOT_RESULT);
            evaluator.setResult(event.getDag());
            return true;
        }

        public boolean processComputationStateChange(KernelEvent event) {
            // Acts only while still waiting, so a final result set earlier, such as an error, is
            // not replaced. Example: text output "x" followed by EVALEND gives TEXT_RESULT with
            // result "x"; EVALEND with nothing pending gives NO_RESULT with the event's Dag.
            if ((event.getStreamName().equals("EVALEND") || event.getStreamName().equals(
                "KERNELFAIL")) && evaluator.resultType == WAITING_FOR_RESULT) {
                if (evaluator.getPendingResult() != null) {
                    evaluator.setResultType(evaluator.getPendingType());
                    evaluator.setResult(evaluator.getPendingResult());
                } else {
                    evaluator.setResultType(NO_RESULT);
                    evaluator.setResult(event.getDag());
                }
            }
            return true;
        }

        public KernelListener getParentListener() {
            return evaluator.getParentListener();
        }
    }
}
