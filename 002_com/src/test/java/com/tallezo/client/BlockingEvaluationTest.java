/*
 * Runs BlockingEvaluation through KernelProxy against a KernelSocketServer on a port the system
 * picks, with one kernel connection made before all tests and closed after them. Each test builds
 * an Evaluation with a fixed command and a 5000 ms timeout, then calls process(), which blocks
 * until a result arrives. The result type and result decide the outcome: a Dag for math, a message
 * String for engine errors, or null when there is no valid kernel. The noKernel test points the
 * singleton proxy at a port with no listener and puts the real port back afterwards.
 */
package com.tallezo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.engine.KernelSocketServer;

/**
 * BlockingEvaluation through KernelProxy and MapleClientSocket against the stand-in engine's
 * socket server, started in this process on a free port.
 */
public class BlockingEvaluationTest {

    /**
     * Shared by all tests: connect sets server and kernelID, and every Evaluation reports to the
     * same static owner.
     */
    private static KernelSocketServer server;
    private static Owner owner = new Owner();
    private static int kernelID;

    /**
     * Records the kernel state of the latest connection or disconnection event, so tests can
     * assert on whether connecting worked.
     */
    private static class Owner extends KernelAdapter implements KernelConnectionListener {

        private KernelConnection connection;
        /**
         * Starts at -1, so a matching assertion proves that an event really arrived.
         */
        private int lastState = -1;

        public void setConnection(KernelConnection connection) {
            this.connection = connection;
        }

        public KernelConnection getConnection() {
            return connection;
        }

        public void processConnection(KernelConnectionEvent event) {
            lastState = event.getKernelState();
        }

        public void processDisconnection(KernelConnectionEvent event) {
            lastState = event.getKernelState();
        }
    }

    /**
     * The command and the error-formatting flag are fixed at construction; update() does nothing
     * because these tests only read the result after process() returns.
     */
    private static class Evaluation extends BlockingEvaluation {

        private String command;
        private boolean formatErrors;

        Evaluation(int kernelID, String command, boolean formatErrors) {
            super(kernelID, owner);
            this.command = command;
            this.formatErrors = formatErrors;
            setTimeout(5000);
        }

        protected String getCommand() {
            return command;
        }

        protected void update() {
        }

        protected boolean formatErrorResults() {
            return formatErrors;
        }
    }

    @BeforeClass
    public static void connect() throws Exception {
        // Port 0 lets the operating system pick a free port, and getPort() passes the chosen port
        // to KernelProxy before any connection is made.
        server = new KernelSocketServer(0);
        server.start();
        KernelProxy.getInstance().setKernelPort(server.getPort());
        kernelID = KernelProxy.getInstance().createKernelConnection(owner);
        assertEquals(KernelConnectionEvent.KERNEL_CONNECTED, owner.lastState);
        assertTrue(KernelProxy.getInstance().isKernelConnectionValid(kernelID));
    }

    @AfterClass
    public static void disconnect() throws Exception {
        KernelProxy.getInstance().closeKernelConnection(kernelID);
        server.close();
    }

    private static Evaluation evaluate(String command, boolean formatErrors) {
        Evaluation evaluation = new Evaluation(kernelID, command, formatErrors);
        evaluation.process();
        return evaluation;
    }

    @Test
    public void sum() {
        // 3*4 is evaluated first, so 2+12 gives the positive integer 14.
        Evaluation evaluation = evaluate("2+3*4;", false);
        assertEquals(BlockingEvaluation.REAL_MATH_RESULT, evaluation.getResultType());
        Dag dag = (Dag) evaluation.getResult();
        assertEquals(Dag.INTPOS, dag.getType());
        assertEquals("14", DagBuilder.lPrint(dag));
    }

    @Test
    public void fraction() {
        // 1/3+1/4 is 7/12, its square is 49/144, and subtracting 1 gives -95/144, a rational
        // rather than an integer.
        Evaluation evaluation = evaluate("(1/3+1/4)^2-1;", false);
        assertEquals(BlockingEvaluation.REAL_MATH_RESULT, evaluation.getResultType());
        Dag dag = (Dag) evaluation.getResult();
        assertEquals(Dag.RATIONAL, dag.getType());
        assertEquals("-95/144", DagBuilder.lPrint(dag));
    }

    @Test
    public void engineError() {
        // Passing true for formatErrors makes the result a String message instead of a Dag.
        Evaluation evaluation = evaluate("1/(2-2);", true);
        assertEquals(BlockingEvaluation.ERROR_RESULT, evaluation.getResultType());
        String message = (String) evaluation.getResult();
        assertTrue(message, message.startsWith("Error, ") && message.indexOf("division by zero") > 0);
    }

    @Test
    public void noKernel() throws Exception {
        // Binding port 0 and closing the socket again leaves a port number with nothing listening,
        // so the connection attempt fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Owner other = new Owner();
        KernelProxy.getInstance().setKernelPort(closed.getLocalPort());
        try {
            assertEquals(-1, KernelProxy.getInstance().createKernelConnection(other));
        } finally {
            // KernelProxy is a singleton, so the port is restored in finally; otherwise every
            // later connection in this process would use the dead port.
            KernelProxy.getInstance().setKernelPort(server.getPort());
        }
        assertEquals(KernelConnectionEvent.KERNEL_FAILED, other.lastState);

        // Uses -1, the ID the failed connection returned; process() returns without a result, so
        // the type stays WAITING_FOR_RESULT.
        Evaluation evaluation = new Evaluation(-1, "1+1;", false);
        evaluation.process();
        assertNull(evaluation.getResult());
        assertEquals(BlockingEvaluation.WAITING_FOR_RESULT, evaluation.getResultType());
    }
}
