/*
 * Runs one client socket on its own thread as a state machine in run(): state 0 moves to 1, and
 * state 1 opens the socket and starts an UpdateThread. State 2 writes queued packets, and state 3
 * closes the socket and then retries, switches to the next fallback URL, or stops. sendPacket
 * copies, encodes and queues outgoing packets; readPacket reads a 4-byte header (length including
 * header, then type) plus body, decodes it and queues it for pollReceived. Both queues are Vectors
 * locked on themselves because callers and the socket thread use them from different threads.
 */
import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketThread extends Thread {
    String url;
    /**
     * 0 new, 1 connect requested, 2 connected, 3 failed or closing. readPacket, sendPacket and
     * requestReconnect all drop to 3 to hand recovery to run().
     */
    int connectionState;
    private String[] fallbackUrls;
    /**
     * Index into fallbackUrls, starting at 0. State 3 advances it before reading, so the first
     * fallback tried is fallbackUrls[1].
     */
    private int fallbackIndex;
    private boolean retryForever;
    int retryCount;
    boolean running;
    SocketConnection socket;
    private DataInputStream inputStream;
    /**
     * Chosen each time a socket opens; applyCipher does nothing while it is false.
     */
    boolean encrypted = false;
    private OutputStream outputStream;
    private Vector receivedQueue = new Vector();
    private Vector sendQueue = new Vector();
    // Placeholder key bytes (256 entries, indexed by position & 0xFF)
    private static byte[] xorKey = new byte[256];
    private UpdateThread readerThread;
    /**
     * Cleared by disconnect and at the end of run; readPacket stops as soon as it sees it false.
     */
    boolean active;
 
	/**
	 * Reads the 16-bit length at offset 0 of a header, using the encrypted flag of
	 * GameScreen2.activeConnection's socket rather than this instance's. Encrypted headers are
	 * masked to 0..65535; plain ones are read big-endian and sign-extended, so bytes 0x80 0x00
	 * give -32768.
	 */
	public static int readPacketLength(byte[] key_list) {
		if(GameScreen2.activeConnection.connection.encrypted) {
			return Utils.readShort(key_list, 0) & 0xffff;
		} else {
			return (short)((key_list[0] & 0xFF) << 8 | key_list[1] & 0xFF);
		}
	}
	
	/**
	 * Same as readPacketLength, for the 16-bit type at offset 2.
	 */
	public static int readPacketType(byte[] key_list) {
		if(GameScreen2.activeConnection.connection.encrypted) {
			return Utils.readShort(key_list, 2) & 0xffff;
		} else {
			return (short)((key_list[2] & 0xFF) << 8 | key_list[3] & 0xFF);
		}
	}

    /**
     * The thread starts at once, so all fields are set before start(). With retry true it
     * reconnects to the same URL forever; otherwise the fallbacks are tried in order.
     */
    SocketThread(String url, boolean retry, String[] fallbacks) {
        this.retryForever = retry;
        this.url = url;
        this.connectionState = 0;
		this.running = false;
        this.retryCount = 0;
        this.fallbackUrls = fallbacks;
        this.fallbackIndex = 0;
        this.start();
    }

    /**
     * Reads one packet byte by byte, and each byte received refreshes activeConnection.startTime.
     * End of stream, a length under 4, or an exception while active sets state 3. A cleared active
     * flag makes it return without queueing anything.
     */
    final void readPacket() {
        if (this.inputStream == null) {
            return;
        }
        try {
			byte[] packetBuffer = new byte[4];
			int pos = 0;
            while (pos < 4) {
				int value = this.inputStream.read();
                if(!this.active) return;
                if(value == -1) {
                    this.connectionState = 3;
                    return;
                } else {
					packetBuffer[pos] = (byte)value;
					pos++;
				}
                if (GameScreen2.activeConnection != null) {
                    GameScreen2.activeConnection.startTime = GameScreen2.frameTime();
                }
            }
            // Mode 2 decodes only the 4 header bytes, so length and type can be read before the
            // body arrives.
            this.applyCipher(packetBuffer, 4, 2);
			short packetLen1 = (short)SocketThread.readPacketLength(packetBuffer);
			short packetType1 = (short)SocketThread.readPacketType(packetBuffer);
			// The length counts the header, so 4 means a bare header. Because it is held in a
			// short, any value of 0x8000 or more is negative and is also rejected here.
			if(packetLen1 < 4) {
                this.connectionState = 3;
                return;
			}
            byte[] fullPacket = null;
            // For example, length 10 copies the header and reads 6 more bytes into indices 4 to 9,
            // while length 4 reuses the header buffer.
            if (packetLen1 > 4) {
				fullPacket = new byte[packetLen1];
                System.arraycopy(packetBuffer, 0, fullPacket, 0, 4);
                for (int i=4;i<packetLen1 && this.active;i++) {
					int value = this.inputStream.read();
                    if (!this.active) {
                        return;
                    }
					if(value == -1) {
						this.connectionState = 3;
						return;
					}
					if(GameScreen2.activeConnection != null) {
						GameScreen2.activeConnection.startTime = GameScreen2.frameTime();
					}
					fullPacket[i] = (byte)value;
                }
            } else {
				fullPacket = packetBuffer;
            }
            if (!this.active) {
                return;
            }
            // Mode 3 starts at index 4, so the header decoded above is not decoded twice.
            this.applyCipher(fullPacket, fullPacket.length, 3);
            // Type -257 with length 8 is handled here and never queued. The int at offset 4 is the
            // server time, and pingValue becomes now minus it, clamped at 0 (now 5000 and server
            // 4700 give 300).
            if(packetType1 == -257 && packetLen1 == 8) {
                int serverTime = Utils.readInt(fullPacket, 4);
				long now = GameCanvas.now();
				int ping = ((int)now - serverTime);
				if(ping<0) ping=0;
				GameScreen2.pingValue = ping;
				GameScreen2.lastTickTime = now;
                return;
            }
            String _msg = new StringBuffer().append("recv:").append(packetType1).append("/").append(packetLen1).toString();
			{ SocketThread this_fn = this; { Vector vFn = this_fn.receivedQueue; synchronized(vFn) { this_fn.receivedQueue.addElement(fullPacket); } }}
        } catch (Exception ex) {
            if (this.active) this.connectionState = 3;
        }
    }

    /**
     * Loops until a failure occurs with no retry and no fallback left, or until cancel clears
     * running.
     */
    public final void run() {
        this.running = true;
        while (this.running) {
            switch (this.connectionState) {
                case 0: {
                    this.connectionState = 1;
					break;
				}
                case 1: {
                    SocketThread this_fn = this;
                    try {
						// Before reconnecting, the old socket is closed and both queues are
						// emptied, so packets meant for a lost connection never reach the new one.
						if(this_fn.socket != null) {
							try {
								this_fn.socket.close();
							} catch(Exception ex){}
							this_fn.socket = null;
							this_fn.inputStream = null;
							this_fn.outputStream = null;
						}
						{ SocketThread this_in = this_fn; { Vector vIn = this_in.receivedQueue; synchronized(vIn) { this_in.receivedQueue.removeAllElements(); } }}
						{ SocketThread this_in = this_fn; { Vector vIn = this_in.sendQueue; synchronized(vIn) { this_in.sendQueue.removeAllElements(); } }}                            
						this_fn.disconnect();
						// Mode 3 is Connector.READ_WRITE.
						this_fn.socket = (SocketConnection)Connector.open(this_fn.url, 3, false);
						if(this_fn.socket != null) {
							// Encoding is off only when GameScreen2.dialogOpen and
							// GameMenu.useSecondary are both set.
							if(GameScreen2.dialogOpen && GameMenu.useSecondary) {
								this_fn.encrypted = false;
							} else {
								this_fn.encrypted = true;
							}
							// Socket options: keepalive off, Nagle delay off, and linger of 5
							// seconds.
							this_fn.socket.setSocketOption((byte)2, 0);
							this_fn.socket.setSocketOption((byte)0, 0);
							this_fn.socket.setSocketOption((byte)1, 5);
							this_fn.inputStream = this_fn.socket.openDataInputStream();
							this_fn.outputStream = this_fn.socket.openOutputStream();
							if(GameScreen2.activeConnection != null) {
								GameScreen2.activeConnection.startTime = GameScreen2.frameTime();
							}
							this_fn.readerThread = new UpdateThread(this_fn);
							this_fn.readerThread.start();
							// The state becomes 2 only once the streams are open and the reader
							// thread has started, and sendPacket requires state 2.
							this_fn.connectionState = 2;
                            GameScreen2.startTime = 0L;
                            GameScreen2.lastTickTime = 0L;
                            { StringBuffer this_in = new StringBuffer(); this_in.append(" OPEN  URL ...").append(this_fn.retryCount); }
						} else {
							this_fn.connectionState = 3;
						}
                    } catch (Exception ex) {
						this_fn.connectionState = 3;
					}
                    break;
                }
				case 2: {
					// Writes at most one packet per pass, then waits up to 100 ms on sendQueue
					// unless wakeWriter notifies sooner. A write error moves the loop to state 3.
					byte[] sendData = this.pollSend();
					try {
						if(sendData != null) {
							this.outputStream.write(sendData, 0, sendData.length);
							this.outputStream.flush();
						}
						synchronized (this.sendQueue) { this.sendQueue.wait(100); }
					} catch (Exception _failed) {
						this.connectionState = 3;
					}
					break;
				}
				case 3: {
					this.disconnect();
					// With retryForever the same URL is retried every second and attempts are
					// counted. Otherwise the next fallback URL is used until the list runs out (a
					// two-entry list gives exactly one switch), and then the loop stops.
					if(this.retryForever) {
						this.connectionState = 1;
						this.retryCount++;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException x) {
						}
					} else if (this.fallbackUrls != null && this.fallbackIndex < this.fallbackUrls.length - 1) {
						this.connectionState = 1;
						this.fallbackIndex++;
						this.url = this.fallbackUrls[this.fallbackIndex].trim();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException x) {
						}
					} else {
						this.running = false;
					}
					break;
				}
            }
        }
        this.active = false;
        this.readerThread = null;
        this.running = false;
    }

    /**
     * Closes streams and socket, ignoring close errors, and clears active so readPacket stops.
     * connectionState is left unchanged, so run() decides what happens next.
     */
    public final void disconnect() {
        this.active = false;
        this.readerThread = null;
        try { if (this.inputStream != null) this.inputStream.close(); } catch (Exception ex) {}
        try { if (this.outputStream != null) this.outputStream.close(); } catch (Exception ex) {}
        try { if (this.socket != null) this.socket.close(); } catch (Exception ex) {}
        this.inputStream = null;
        this.outputStream = null;
        this.socket = null;
    }

    /**
     * Forces state 3, so the next run() pass tears the connection down and retries or falls back.
     */
    public final void requestReconnect() {
        this.connectionState = 3;
    }

    // stops the connection thread for good (no retry)
    public final void cancel() {
        this.running = false;
        this.disconnect();
    }

    // wakes the writer (state 2) at once instead of after its 100 ms pause: PacketDecoder.flush()
    public final void wakeWriter() {
        {Vector vWw = this.sendQueue; synchronized(vWw) {
            this.sendQueue.notify();
        }}
    }

    // number of packets still waiting to be written
    public final int pendingCount() {
        {Vector vPc = this.sendQueue; synchronized(vPc) {
            return this.sendQueue.size();
        }}
    }

    /**
     * True only in state 2 with encoding on, so an unencrypted connection never reports ready,
     * even while connected.
     */
    public final boolean isReady() {
        if(this.connectionState == 2 && this.encrypted) return true;
        return false;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final boolean isFailed() {
        if (this.connectionState == 3) return true;
        return false;
    }

    // the names GameScreen2.updateTick uses for getRetryCount() and isFailed()
    public final int getErrorCount() {
        return this.getRetryCount();
    }

    public final boolean hasFailed() {
        return this.isFailed();
    }

    /**
     * Removes and returns the oldest received packet, or null when none is waiting.
     */
    public final byte[] pollReceived() {
        {Vector vPr = this.receivedQueue; synchronized(vPr) {
            if (this.receivedQueue.isEmpty()) {
				return null;
            }
            byte[] first = (byte[])this.receivedQueue.elementAt(0);
            this.receivedQueue.removeElementAt(0);
            return first;
        }}
    }

    private byte[] pollSend() {
        {Vector vPs = this.sendQueue; synchronized(vPs) {
            if (this.sendQueue.isEmpty()) {
				return null;
            }
            byte[] first = (byte[])this.sendQueue.elementAt(0);
            this.sendQueue.removeElementAt(0);
            return first;
        }}
    }

    /**
     * Queues a copy of the first length bytes, encoded with mode 1, and returns true once it is
     * queued rather than once it is written. Returns false when not in state 2, for a null buffer,
     * for a length past the buffer's end, or when there is no output stream.
     */
    public final boolean sendPacket(byte[] buffer, int length) {
        byte[] toSend;
        if (this.connectionState != 2) {
            return false;
        }
        if (buffer == null) {
            return false;
        }
        if(length > buffer.length) {
            { StringBuffer this_in = new StringBuffer(); this_in.append(GameScreen2.getSecondaryString(870)).append(length).append("/").append(buffer.length).toString(); }
            return false;
        }
        if (this.outputStream == null) {
			return false;
        }
        try {
			toSend = new byte[length];
			System.arraycopy(buffer, 0, toSend, 0, length);
			this.applyCipher(toSend, length, 1);
			{SocketThread vS_ps = this; { Vector vSIn = vS_ps.sendQueue; synchronized(vSIn) { vS_ps.sendQueue.addElement(toSend); } }}
        } catch (Exception ex) {
            this.connectionState = 3;
            return false;
        }
        return true;
    }

    /**
     * Adds the key byte at position & 0xFF (mode 1, sending) or subtracts it (modes 2 and 3,
     * receiving), so the key repeats every 256 bytes and subtracting undoes adding modulo 256.
     * Returns false and leaves data unchanged when encoding is off or the mode is unknown.
     */
    private boolean applyCipher(byte[] data, int length, int mode) {
        if (!this.encrypted) {
            return false;
        }
		switch(mode) {
			case 2: {
				for(int i = 0; i < length; ++i) {
					data[i] = (byte)(data[i] - xorKey[i & 0xFF]);
				}
				break;
			}
			case 3: {
				for(int i = 4; i < length; ++i) {
					data[i] = (byte)(data[i] - xorKey[i & 0xFF]);
				}
				break;
			}
			case 1: {
				for(int i = 0; i < length; ++i) {
					data[i] = (byte)(data[i] + xorKey[i & 0xFF]);
				}
				break;
			}
			default: {
				return false;
			}
		}
        return true;
    }
}
