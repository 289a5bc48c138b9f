/*
 * Runs on its own thread as a TCP client to a kernel on the local machine. It connects, performs
 * an authentication and callback handshake, and signals a shared ClientReady object. It then
 * loops, taking transactions off the connection's command queue. Each transaction is written as a
 * type byte, an optional flag byte and length-prefixed text, after which createResults reads typed
 * results until a non-positive type arrives. The start and end of each computation are reported up
 * the listener chain, and the kernelBusy flag ties the loop, interrupt and end handling together.
 */
package com.tallezo.client;

import com.tallezo.client.kernelresult.KernelResultsDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;

public class MapleClientSocket implements java.lang.Runnable {

    /**
     * Milliseconds the loop sleeps when commands are queued but the kernel is still busy.
     */
    private final static int BUSY_WAIT = 20;
    private static boolean kernelDebugDisplay = false;

	private final static String CONNECT_ERROR = "Connection to Kernel lost";

	protected int kernelPort;
	/**
	 * Volatile because shutdown, called from another thread, nulls it while createResults and the
	 * loop test it.
	 */
	protected volatile Socket clientSocket;
    protected InputStream clientSocketInputStream;
    protected OutputStream clientSocketOutputStream;
	protected ClientReady clientReady;
    protected KernelProxy kernelProxy;
    protected KernelConnection connection;
    protected String commandstr;
    /**
     * Set when a command is sent and cleared by endComputationResult for codes 0 and -1 and at the
     * end of createResults; while it is set, the loop holds back the next command.
     */
    protected boolean kernelBusy;
    /**
     * Transaction currently being evaluated, null between commands; createResults and its failure
     * paths depend on it being set.
     */
    protected KernelProxy.KernelTransaction t;
    protected boolean shutdown;
    protected KernelEvent event;



	/**
	 * Set by interrupt after urgent data is sent, so that a socket closed mid-evaluation ends as
	 * EVALEND rather than KERNELFAIL; reset for each new command and after each result.
	 */
	private boolean interruptedStatus = false;

	/**
	 * Only records settings; the connection is opened in run, and setKernelConnection must be
	 * called before run because the loop reads the connection's queue.
	 */
	public MapleClientSocket(int port, ClientReady ready) {
		kernelPort = port;
		clientReady = ready;
		shutdown = false;
		kernelBusy = false;
    }

    public void setKernelConnection(KernelConnection connection) {
        this.connection = connection;
    }
	public void setKernelProxy(KernelProxy clientProxy) {
		kernelProxy = clientProxy;
	}
	/**
	 * Returning null makes the handshake send a zero flag with no authentication text.
	 */
	public String getAuthenticationCode(){ return null; }

	public String getCallbackString() { return "1000000000"; }

	public boolean useEvaluateDAG() {
		return true;
	}

	/**
	 * Writes 1 plus a length-prefixed code, or 0 when there is no code, reads two ints keeping the
	 * second as the id, then sends byte 36 with the length-prefixed callback string and reads one
	 * reply byte. Lengths count one extra, so "1000000000" is sent with length 11. On IOException
	 * it marks clientReady failed, notifies it and returns -1.
	 */
	public int registerCallback() {
		int cpid = -1;
		String mCallbackStr = getCallbackString();
		try {
			String authCode = getAuthenticationCode();
			if(authCode != null){
				KernelUtil.writeInt(clientSocketOutputStream, 1);
				KernelUtil.writeInt(clientSocketOutputStream, authCode.length() + 1);
				KernelUtil.writeText(clientSocketOutputStream, authCode);
			} else{
				KernelUtil.writeInt(clientSocketOutputStream, 0);
			}
			KernelUtil.readInt(clientSocketInputStream);
			cpid = KernelUtil.readInt(clientSocketInputStream);
			// send the callback string to the kernel
			KernelUtil.writeByte(clientSocketOutputStream, 36);
			KernelUtil.writeInt(clientSocketOutputStream, mCallbackStr.length() + 1);
			KernelUtil.writeText(clientSocketOutputStream, mCallbackStr);
			KernelUtil.readByte(clientSocketInputStream);
		} catch(IOException e) {
			clientReady.failed = true;
			synchronized (clientReady) {
				clientReady.notify();
			}
		}
		return cpid;
	}

	public void run() {
		clientSocket = null;
		try {
			clientSocket = new Socket("localhost", kernelPort);
            clientSocket.setTcpNoDelay(true);
		} catch (IOException ie0) {
			try {
				clientSocket = new Socket("127.0.0.1", kernelPort);
			} catch (IOException ie1) {
				clientReady.failed = true;
                synchronized (clientReady) {
                    clientReady.notify();
                }
                return;
			}
		}
		try {
			clientSocketInputStream = clientSocket.getInputStream();
			clientSocketOutputStream = clientSocket.getOutputStream();
		} catch(IOException e) {
			clientReady.failed = true;
            synchronized (clientReady) {
                clientReady.notify();
            }
            return;
		}
		registerCallback();
		// registerCallback reports failure only through clientReady, so the flag is checked here.
		if (clientReady.failed) {
			return;
		}
        synchronized (clientReady) {
            clientReady.ready = true;
            clientReady.notify();
        }


		shutdown = false;
        CommandQueue queue = connection.getQueue();

        while (!isShutdown()) {
            // With an empty queue the thread waits on the queue's monitor; with work pending while
            // the kernel is busy it polls every BUSY_WAIT ms. Interrupts are swallowed and the
            // shutdown flag is checked again.
            if (queue.isEmpty() || kernelBusy) {
                try {
                    boolean mustSleep = false;
                    synchronized(queue) {
                        if (queue.isEmpty()) {
                            queue.wait();
                        } else {
                            mustSleep = true;
                        }
                    }
                    if(mustSleep) {
                        Thread.sleep(BUSY_WAIT);
                    }
                } catch(InterruptedException e) {}

			} else {
				t = (KernelProxy.KernelTransaction) queue.pop();
				// EVALSTART is offered to the transaction's listener and then to each parent until
				// one returns true.
				KernelEvent event = new KernelEvent(9, "", true, t.kernelListener);
				event.setStreamName("EVALSTART");
				interruptedStatus = false;
				KernelListener currentListener = t.kernelListener;
				while (currentListener != null) {
        			if (currentListener.processComputationStateChange(event)) {
            			break;
        			}
        			currentListener = currentListener.getParentListener();
    			}
				kernelBusy = true;
				commandstr = t.command;
				try {
					int computationType = t.mrfHow;
					// Bit 1 is set when useEvaluateDAG, bit 2 when noDitto, neither for types 42
					// and 45, and the byte is sent only if nonzero. Type 42 goes straight to the
					// length and text; another type with both options sends flags 3.
					int computationFlags = 0x00;
					KernelUtil.writeByte(clientSocketOutputStream, computationType);
					if (!(computationType == 42
							|| computationType == 45)) {
						if (useEvaluateDAG()) {
							computationFlags |= 1;
						}
						if (t.noDitto) {
							computationFlags |= 2;
						}

					}
					if(computationFlags != 0x00){
						KernelUtil.writeByte(clientSocketOutputStream, computationFlags);
					}
					KernelUtil.writeInt(clientSocketOutputStream, commandstr.length() + 1);
					KernelUtil.writeText(clientSocketOutputStream, commandstr);
				} catch (IOException e) {
				}
                // Blocks reading the results of this command.
                createResults();
				t = null;
			}
		}
	}

	int getPort() {
		return kernelPort;
	}

	boolean isKernelBusy() {
		return kernelBusy;
	}

	/**
	 * Each positive type becomes an event built by KernelResultsDescriptor; if the connection has
	 * a redirected listener, it is chained under the transaction's listener and handles the event
	 * instead. The final non-positive type goes to endComputationResult, which reports only 0 and
	 * -1.
	 */
	public void createResults() {
		int type = 0;
		try {
			while (clientSocket != null && (type = KernelUtil.readByte(clientSocketInputStream)) > 0 ) {
				if (connection.getRedirectedListener() != null) {
				    KernelEvent redirectedEvent;
				    RedirectedKernelListener redirectedListener;
					redirectedListener = connection.getRedirectedListener();
					redirectedListener.setParentListener(t.kernelListener);
					redirectedEvent = KernelResultsDescriptor.createKernelEvent(connection, type, redirectedListener);
					this.event = redirectedEvent;
					KernelResultsDescriptor.processEvent(type, redirectedListener, redirectedEvent);
				} else {
					this.event = KernelResultsDescriptor.createKernelEvent(connection, type, t.kernelListener);
					KernelResultsDescriptor.processEvent(type, t.kernelListener, event);
				}
				// A non-null response is sent back as type byte 0 under DAG evaluation or 34
				// otherwise, followed by length-prefixed text; a write failure clears the queued
				// commands and reports KERNELFAIL.
				String responseForKernel = event.getResponseForKernel();
				if (responseForKernel != null && clientSocket != null) {
					try{
						if (useEvaluateDAG()) {
							KernelUtil.writeByte(clientSocketOutputStream, 0);
        				} else {
            				KernelUtil.writeByte(clientSocketOutputStream, 34);
        				}
						KernelUtil.writeInt(clientSocketOutputStream, responseForKernel.length() + 1);
						KernelUtil.writeText(clientSocketOutputStream, responseForKernel);
	        		} catch( SocketException  e ) {
						connection.clearQueue();
						endComputationResult(t, -1);
						break;
					} catch(Exception e) {
						connection.clearQueue();
						endComputationResult(t, -1);
						break;
					}

				} else if (clientSocket == null) {
					if (interruptedStatus) {
						endComputationResult(t, 0);
						interruptedStatus = false;
					} else if (!event.getStreamName().equals("MAPLET_STATUS") || !event.getText().equals("\"stop\"")) {
						endComputationResult(t, -1);
					} else {
						endComputationResult(t, 0);
					}
				}
			interruptedStatus = false;
			}
		    endComputationResult(t, type);
		} catch(SocketException e) {
			connection.clearQueue();
			endComputationResult(t, -1);
        } catch(Exception e) {
			connection.clearQueue();
			endComputationResult(t, -1);	
      	} 
        kernelBusy = false;
	}

	/**
	 * Only codes 0 (EVALEND) and -1 (KERNELFAIL) build an event and clear kernelBusy; other codes
	 * do nothing.
	 */
	public void endComputationResult(KernelProxy.KernelTransaction t, int endCode) {
        if (endCode == 0 || endCode == -1) {
            KernelEvent e = new KernelEvent(9, "", true, t.kernelListener);
            if (endCode == 0) {
                e.setStreamName("EVALEND");
            } else {
                e.setStreamName("KERNELFAIL");
            }
            KernelListener currentListener = t.kernelListener;
            // Walks up the parents until a listener accepts the state change or the chain ends.
            while (currentListener != null && !currentListener.processComputationStateChange(e)) {
                currentListener = currentListener.getParentListener();
            }
            kernelBusy = false;
        }
    }

	/**
	 * The argument is ignored; the call behaves exactly as shutdown.
	 */
	public synchronized void Shutdown(boolean final_shutdown) {
        shutdown();
	}

	/**
	 * Sets the flag first so the loop stops, tries to send byte 9 to the kernel, then closes the
	 * socket and drops both streams, swallowing I/O errors.
	 */
	public synchronized void shutdown() {
        shutdown = true;
		try {

    		KernelUtil.writeByte(clientSocketOutputStream, 9);
		} catch (IOException ie) {}
		try {
			if (clientSocket != null)
				clientSocket.close();
			clientSocket = null;
			clientSocketInputStream = null;
			clientSocketOutputStream = null;
		} catch (IOException ie) {}
	}

	public synchronized boolean isShutdown() {
		return shutdown;
	}

	public boolean interrupt() throws KernelCommunicationError {
		return interrupt(true);
	}

	/**
	 * Returns false when the kernel is idle, and also after a MapleSocket sends its own interrupt.
	 * Otherwise it sends urgent byte 0 through sendUrgentData by reflection, marks
	 * interruptedStatus and returns true; with throwException false, failures are silent and it
	 * still returns true.
	 */
	public boolean interrupt(boolean throwException) throws KernelCommunicationError {
		if (!isKernelBusy()) {
			return false;
		} else if (clientSocket instanceof MapleSocket) {
			try{
				((MapleSocket)clientSocket).sendInterrupt();
			} catch(java.io.IOException ie) {
				if (throwException) {
					throw new KernelCommunicationError(ie.toString());
				}
			}
			return false;
		} else {
			try {
				Integer data = new Integer(0);
				Method sendUrgentData = clientSocket.getClass().getMethod("sendUrgentData", new Class[]{Integer.TYPE});
				sendUrgentData.invoke(clientSocket, new Object[]{data});
				interruptedStatus = true;
			} catch(java.lang.NoSuchMethodException ie) {
				if (throwException) {
					throw new KernelCommunicationError("Interrupt not supported on all platforms.");
				}
			} catch(java.lang.Exception ie) {
				if (throwException) {
					throw new KernelCommunicationError(ie.toString());
				}
			}
		}
		return true;
	}

	/**
	 * A MapleSocket first gets sendDebugMode; urgent byte 1 is then sent by reflection for every
	 * socket type, and any failure is raised as KernelCommunicationError.
	 */
	void toDebugMode() throws KernelCommunicationError{
        if (clientSocket instanceof MapleSocket) {
            try {
                ((MapleSocket)clientSocket).sendDebugMode();
            } catch (java.io.IOException ie) {
                System.out.println("error");
                throw new KernelCommunicationError(ie.toString());
            }
        } 
        try {
            Integer data = new Integer(1);
            Method sendUrgentData = clientSocket.getClass().getMethod("sendUrgentData", new Class[]{Integer.TYPE});
            sendUrgentData.invoke(clientSocket, new Object[]{data});

        } catch(java.lang.NoSuchMethodException ie) {
                throw new KernelCommunicationError("Interrupt not supported on all platforms.");
        } catch(java.lang.Exception ie) {
            throw new KernelCommunicationError(ie.toString());
        } 
	}

    public InputStream getSocketInputStream() {
        return clientSocketInputStream;
    }

    public OutputStream getSocketOutputStream() {
        return clientSocketOutputStream;
    }

	/**
	 * Fixed message for a lost kernel connection.
	 */
	public String errorState() {
		return CONNECT_ERROR;
	}

}
