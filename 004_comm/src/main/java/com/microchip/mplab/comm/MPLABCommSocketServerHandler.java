package com.microchip.mplab.comm;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on one server socket and gives each accepted client a pipe number from 0 to
 * MAX_CONNECTIONS-1. Each pipe allows one read or write at a time, tracked in cPipeInuse. Results
 * are negative error codes or a non-negative byte count.
 */
public class MPLABCommSocketServerHandler
{
	// Action defines (for socket server only)
	public static final int MPLABCOMM_SOCKET_SERVER_ACTION_CONNECT = 0;
	public static final int MPLABCOMM_SOCKET_SERVER_ACTION_DISCONNECT = 1;

	// Maxumum of active connectiosn
	private final static int MAX_CONNECTIONS = 16;
	
	// Input variables
	private int cListHandle;
	private int cToolIndex;
	private String cIpAddress;
	private boolean cLocalHost;
	private int cPort;
	
	// Socket server
	private ServerSocket cServerSocket;
	private Map<Integer,MPLABCommSocketInformation> cActiveSocketList;
	
	// Completion interface
	private int cCancel;
	private boolean cCancelOnNextAccept;
	private MPLABCommCompletionInterface cCompletionHandler;

	// Read/Write
	private Map<Integer,Integer> cPipeInuse;
	private Map<Integer,Integer> cPipeCancelRequested;

	
	public MPLABCommSocketServerHandler(int listHandle, int toolIndex)
	{
		cListHandle = listHandle;
		cToolIndex = toolIndex;
		cIpAddress = new String("localhost");
		cIpAddress = cIpAddress.substring(0);
		cLocalHost = true;
		cPort = 8000;
		cServerSocket = null;
		cActiveSocketList = new ConcurrentHashMap<Integer,MPLABCommSocketInformation>();
		cCancel = 0;
		cCancelOnNextAccept = false;
		cCompletionHandler = null;
		cPipeInuse = new ConcurrentHashMap<Integer,Integer>();
		cPipeCancelRequested = new ConcurrentHashMap<Integer,Integer>();
	}

	public int startServerSocket(String ipAddress, int port, MPLABCommCompletionInterface completionHandler)
	{
		int err_code = 0;
		
		// Check if we have a valid server socket (that is not null)
		if (cServerSocket != null)
		{
			// This can only be set once so report error if we have already got a server socket
			err_code = -121;
		} else if (completionHandler == null) 
		{
			// A completion handler is required
			err_code = -114;
		} else
		{
			// Hang on to callback handler as this can now be set
			cCompletionHandler = completionHandler;

			// Clear cancel flag
			cCancelOnNextAccept = false;
			
			// Get information as this can only be started once
			cIpAddress = ipAddress;
			if (cIpAddress.equals("localhost"))
				cLocalHost = true;
			else
				cLocalHost = false;
			cPort = port;
			
			// Set socket to null as we need to check this when trying to start the socket server
			cServerSocket = null;
			
			
			// Create a server socket
			try
			{
				if (!cLocalHost)
				{
					// The backlog is MAX_CONNECTIONS. The server binds only to the address
					// cIpAddress resolves to.
					cServerSocket = new ServerSocket(cPort, MAX_CONNECTIONS, InetAddress.getByName(cIpAddress));
				} else
				{
					// For "localhost", the loopback address is used directly without any name
					// lookup.
					cServerSocket = new ServerSocket(cPort, MAX_CONNECTIONS, InetAddress.getLoopbackAddress());
				}
	
				// Create and start the a new thread here that waits for a connection by listeing
				// on the server socket
				Thread t1 = new Thread(new Runnable()
				{
					public void run()
					{
						Socket client_socket;
						MPLABCommSocketInformation socket_info;
				        
						// Reset the cancel
						cCancel = 0;
						
				    	// Connect to specified IP or port
				    	while (cCancel == 0)
				    	{
				    		try
				    		{
				    			// Blocks until a client connects. stopServerSocket closes
				    			// cServerSocket to break out of this call, and the exception sets
				    			// cCancel.
				    			client_socket = cServerSocket.accept();
				    			
				    			// Check the cancel here and close server connection (and exit) if we are cancelling now
				    			if (cCancelOnNextAccept)
				    			{
				    				// The connection accepted here is not stored in
				    				// cActiveSocketList. Only the server loop is left.
				    				cCancel = 1;
				    				break;
				    			}
				    			
				    			// Add connected socket to the first free slot of the socket list
				    			for (int index = 0;index < MAX_CONNECTIONS;index++)
				    			{
				    				// This takes the lowest free pipe number. If all 16 slots are
				    				// taken, the accepted socket is not stored and no callback is
				    				// made.
				    				if (!cActiveSocketList.containsKey(index))
				    				{
				    					// Create a new class instance that contains the socket information
				    					socket_info = new MPLABCommSocketInformation();
				    					
				    					// Add a number of lists to the new class instance
				    					socket_info.cSocket = client_socket;
				    					// The streams are fetched once here. Every later read and
				    					// write on this pipe uses these same stream objects.
				    					socket_info.cInputStream = client_socket.getInputStream();
				    					socket_info.cOutputStream = client_socket.getOutputStream();
				    					
				    					// Add to list first
				    					cActiveSocketList.put(index, socket_info);
			    	  
				    					// Call the callback to say that the connect was successull
				    					cCancel = cCompletionHandler.OperationComplete
				    													(cListHandle, cToolIndex, index, 0, cPort, MPLABCOMM_SOCKET_SERVER_ACTION_CONNECT);
				    	  
				    					// Only one slot per connection
				    					break;
				    				}
				    			}

				    		} catch (Exception e)
				    		{
				    			// Flag the fact that we have exited
				    			cCancel = 1;
				    		}
				    		
				    		// Give way here
				    		Thread.yield();
				    	}
				    	
				    	// Close all connected sockets here
			   			for (int index = 0;index < MAX_CONNECTIONS;index++)
			   			{
			   				// Only the slot is removed and the disconnect is reported. The client
			   				// socket itself is not closed at this step.
			   				if (cActiveSocketList.containsKey(index))
			   				{
			   					// Remove from socket list so that it is not used
			   					cActiveSocketList.remove(index);
				    	    
			   					// Call the callback to say that the disconnect was successull
			   					cCompletionHandler.OperationComplete
			   													(cListHandle, cToolIndex, index, 0, cPort, MPLABCOMM_SOCKET_SERVER_ACTION_DISCONNECT);
			   				 }
			   			}
			   			
				    	// Close server connection
						try
						{
							cServerSocket.close();
						} catch (Exception e) { }
						// stopServerSocket spins until this field becomes null. Clearing it must
						// stay the last socket step of the thread.
						cServerSocket = null;
						
						// Remove completion handler here
						cCompletionHandler = null;
				   }
				});
		          
				try
				{
					t1.start();
				} catch (Exception e)
				{
					err_code = -140;
				}
			} catch (Exception e)
			{
				// This covers bind failures and failed name lookups.
				err_code = -142;
				cServerSocket = null;
			}
		}
		
		return err_code;
	}
		
	/**
	 * Closes every open pipe first, then the server socket. Blocks until the accept thread has
	 * finished its cleanup.
	 */
	public int stopServerSocket()
	{
		int err_code = 0;

		// Close all connected sockets here
		for (int index = 0;index < MAX_CONNECTIONS;index++)
		{
			if (cActiveSocketList.containsKey(index))
				closeServerSocketConnection(index);
		}

		// Flag cancel here
		cCancel = 1;
		
		// Close server connection so that we get out of connection wiating
		try
		{
			// If the server was never started, cServerSocket is null. The resulting exception is
			// swallowed and the wait below ends at once.
			cServerSocket.close();
		} catch (Exception e) { }
		
		// Wait here till the server socket is closed
		while (cServerSocket != null)
			Thread.yield();
		
		return err_code;
	}
	
	/**
	 * Reads from a pipe. A null completionHandler makes the call block and return a byte count or
	 * an error. Otherwise the call returns 0 at once, and the result arrives later through
	 * ReadComplete.
	 */
	public int readFromServerSocketConnection(final int pipe, final int count, final byte[] dstData,
														final MPLABCommCompletionInterface completionHandler, final int timeout)
	{
		int err_code = 0;
  
		// Check that pipe is good
		if (cActiveSocketList.containsKey(pipe))
		{
			// Set InUse flag for this pipe to stop any further requests from being made
			if (cPipeInuse.putIfAbsent(pipe, 1) == null)
			{
				
				// Call in either a separate thread or block
				if (completionHandler == null)
				{
					int bytes_recdata = 0;
					boolean more_to_get = true;
					int byte_request = count;
					InputStream inStream = cActiveSocketList.get(pipe).cInputStream;

					// Set timeout so that code does not block here
					try
					{
						// In blocking mode, a timeout of 0 or less becomes 10 ms, so a call with
						// timeout 0 never waits indefinitely.
						if (timeout > 0)
							cActiveSocketList.get(pipe).cSocket.setSoTimeout(timeout);
						else
							cActiveSocketList.get(pipe).cSocket.setSoTimeout(10);
					} catch (Exception e) { inStream = null; }
					
					if (inStream != null)
					{
						try
						{
							// A timeout of 0 returns whatever a single read delivers,
							// otherwise read until we have the requested number of bytes
							if (timeout == 0)
							{
								// Check if we already have data
								if (inStream.available() > 0)
								{
									// This is fast, we can get rid of this quickly
									byte_request = inStream.read(dstData, 0, byte_request);
									// read returns -1 at end of stream, which is reported as -113.
									if (byte_request >= 0)
									{
										err_code = byte_request; // Return number of bytes here
									} else
									{
										err_code = -113;
									}
								} else
								{
									// This is slow, we now block
									err_code = 0; // Return 0 bytes here for now
									// This path is reached when available() is 0. It waits at most
									// 10 ms, and if that expires the result stays 0.
									try
									{
										// Try to get bytes, this should block
										byte_request = inStream.read(dstData, 0, byte_request);
										if (byte_request < 0)
										{
											err_code = -152;
										} else
										{
											err_code = byte_request; // Return number of bytes here
										}
									} catch (java.net.SocketTimeoutException e)
									{
										// We now breal out if we get a timeout
									}
								}
							} else
							{
								// Loops until count bytes have arrived or read returns 0 or -1.
								// For example, with count=100, reads of 60 and then 40 ask for 100
								// and then 40 bytes, and the result is 100.
								while (more_to_get && byte_request > 0)
								{
									// Each read writes into dstData at offset bytes_recdata, so
									// dstData must hold at least count bytes.
									byte_request = inStream.read(dstData, bytes_recdata, byte_request);
									if (byte_request > 0)
									{
										bytes_recdata += byte_request;
										byte_request = count - bytes_recdata;
									} else
									{
										more_to_get = false;
									}
								}

								// Return number of bytes here
								err_code = bytes_recdata;
							}
							
						} catch (java.net.SocketTimeoutException e)
						{
							// Timeout occured so return 
							if (timeout == 0)
							{
								// With timeout 0, an expired wait means "no data yet" rather than
								// an error.
								err_code = 0;
							} else
							{
								err_code = -150;
							}
						} catch (Exception e)
						{
							err_code = -113;
						}
		    
						// Check for cancel here
				    	Integer cancel_read;
				    	// The cancel check runs only after the I/O has finished, so it replaces
				    	// the result but cannot interrupt a read that is blocking.
				    	if (((cancel_read = cPipeCancelRequested.get(pipe)) != null) && (cancel_read != 0))
				    	{
				    		err_code = -129;
				    		cPipeCancelRequested.remove((Integer) pipe);
				    	} 
					} else
					{
						err_code = -151;
					}

					// Remove from list here
					cPipeInuse.remove((Integer) pipe);
				} else
				{
					// Set thread that waits for IO to finish
					Thread t1 = new Thread(new Runnable()
					{
						public void run()
						{
							int bytes_recdata = 0;
							boolean more_to_get = true;
							int byte_request = count;
							InputStream inStream = cActiveSocketList.get(pipe).cInputStream;
							
							// Set timeout so that code blocks here
							try
							{
								// In the threaded path, timeout is passed through unchanged. By
								// socket semantics, 0 means this read waits with no time limit.
								cActiveSocketList.get(pipe).cSocket.setSoTimeout(timeout);
							} catch (Exception e) { inStream = null; }

							int op_err_Code = 0;
							if (inStream != null)
							{
								try
								{
									// Read until we have no more or we have got back the request number of bytes
									while (more_to_get && byte_request > 0)
									{
										byte_request = inStream.read(dstData, bytes_recdata, byte_request);
										if (byte_request > 0)
										{
											bytes_recdata += byte_request;
											byte_request = count - bytes_recdata;
										} else
										{
											more_to_get = false;
										}
									}
								} catch (java.net.SocketTimeoutException e)
								{
									// Timeout occured so return 
									op_err_Code = -150;
								} catch (Exception e)
								{
									op_err_Code = -113;
								}
							} else
							{
								op_err_Code = -151;
							}

							// Check for cancel here
					    	Integer cancel_read;
					    	if (((cancel_read = cPipeCancelRequested.get(pipe)) != null) && (cancel_read != 0))
					    	{
					    		op_err_Code = -129;
					    		cPipeCancelRequested.remove((Integer) pipe);
					    	} 

					    	// Call Completion handler here
							completionHandler.ReadComplete(cListHandle, cToolIndex, pipe, op_err_Code, bytes_recdata);
					    	
							// Remove from list here
							cPipeInuse.remove((Integer) pipe);
						}
					});
					t1.start();
				}
			} else
			{
				// Error as pipe is in use
				err_code = -121;
			}
		} else
		{
			err_code = -114;
		}
		
		return err_code;
	}

	/**
	 * Calls ReadComplete once for each chunk received, until the handler returns a non-zero value
	 * or an error or cancel occurs. Every chunk is written to dstData starting at offset 0, so the
	 * handler must use the data before it returns.
	 */
	public int readFromServerSocketConnectionContinuous(final int pipe, final int count, 
												final byte[] dstData, final MPLABCommCompletionInterface completionHandler, final int timeout)
	{
		int err_code = 0;
		
		// Check that pipe is good
		if (cActiveSocketList.containsKey(pipe))
		{
			// Check for valid completion handler whuch must be specified
			if (completionHandler == null)
			{
				err_code = -114;
			} else
			{
				// Set InUse flag for this pipe to stop any further requests from being made
				if (cPipeInuse.putIfAbsent(pipe, 1) == null)
				{
					
					// Set thread that waits for IO to finish
					Thread t1 = new Thread(new Runnable()
					{
						public void run()
						{
							int byte_request;
							InputStream inStream = cActiveSocketList.get(pipe).cInputStream;
							
							// Set timeout so that code blocks here
							try
							{
								cActiveSocketList.get(pipe).cSocket.setSoTimeout(timeout);
							} catch (Exception e) { inStream = null; }

							int op_err_Code = 0;
							int comp_err_code = 0;
							
							if (inStream != null)
							{
								while ((comp_err_code == 0) && (op_err_Code == 0))
								{
									// Reset to 0 each pass, so a timeout counts as "no data" and
									// leads to the cancel check below.
									byte_request = 0;
									try
									{
										// Get whatever data is available, up to the requested number of bytes
										byte_request = inStream.read(dstData, 0, count);
										if (byte_request < 0)
										{
											byte_request = 0;
											op_err_Code = -113;
										}
									} catch (java.net.SocketTimeoutException e)
									{
										// A timeout is not an error here, keep polling
									} catch (Exception e)
									{
										// Any other read failure is reported as an error.
										op_err_Code = -113;
									}

									
									// Check for cancel here
									if (byte_request == 0)
									{
										// No data was gotten so sleep here
										try
										{
											Thread.sleep(1);
										} catch (Exception ee) { }
											
										Integer cancel_read;
										if (((cancel_read = cPipeCancelRequested.get(pipe)) != null) && (cancel_read != 0))
										{
											op_err_Code = -129;
											cPipeCancelRequested.remove((Integer) pipe);
										} 	
									}
									
									
									// Call completion handler if there is data or if there is an error
									if ((op_err_Code != 0) || (byte_request > 0))
									{
										// Call Completion handler here
										comp_err_code = completionHandler.ReadComplete(cListHandle, cToolIndex, pipe, op_err_Code, byte_request);
									}
								}
							} else
							{
								// This error is not reported to the handler. The thread only
								// releases the pipe.
								op_err_Code = -151;
							}
						

							// Remove from list here
							cPipeInuse.remove((Integer) pipe);
						}
					});
				    	
					t1.start();
				} else
				{
					// Error as pipe is in use
					err_code = -121;
				}
			}
		} else
		{
			err_code = -114;
		}
		
		return err_code;
	}

	public void cancelContinuousPipe(int pipe)
	{
		// This is only a request. Each operation checks it when it finishes, and the entry is
		// removed when it is seen. If no operation is running, the request stays and is applied to
		// the next one on this pipe.
		cPipeCancelRequested.put(pipe, 1);
	}

	
	public int writeToServerSocketConnection(final int pipe, final int count, final byte[] srcData,
															final MPLABCommCompletionInterface completionHandler, final int timeout)
	{
		int err_code = 0;
		
		// Check that pipe is good
		if (cActiveSocketList.containsKey(pipe))
		{
			// Set InUse flag for this pipe to stop any further requests from being made
			if (cPipeInuse.putIfAbsent(pipe, 1) == null)
			{
				
				// Call in either a separate thread or block
				if (completionHandler == null)
				{
					// Writes do not set a socket timeout, so a write blocks for as long as the OS
					// send does.
					OutputStream outStream = cActiveSocketList.get(pipe).cOutputStream;
					
					if (outStream != null)
					{
						try
						{
							// Write all bytes and return the number written
							outStream.write(srcData, 0, count);
							outStream.flush();
							// After a successful write, the result is the requested count, not a
							// count measured from the stream.
							err_code = count;
						} catch (Exception e)
						{
							err_code = -112;
						}
		    
						// Check for cancel here
				    	Integer cancel_read;
				    	if (((cancel_read = cPipeCancelRequested.get(pipe)) != null) && (cancel_read != 0))
				    	{
				    		err_code = -129;
				    		cPipeCancelRequested.remove((Integer) pipe);
				    	} 
					} else
					{
						err_code = -151;
					}
					
					// Remove from list here
					cPipeInuse.remove((Integer) pipe);
				} else
				{
					// Set thread that waits for IO to finish
					Thread t1 = new Thread(new Runnable()
					{
						public void run()
						{
							OutputStream outStream = cActiveSocketList.get(pipe).cOutputStream;
							
							int op_err_Code = 0;
							if (outStream != null)
							{
								try
								{
									// Write all bytes and report the number written
									outStream.write(srcData, 0, count);
									outStream.flush();
									op_err_Code = count;
								} catch (Exception e)
								{
									op_err_Code = -112;
								}
							} else
							{
								op_err_Code = -151;
							}

							// Check for cancel here
					    	Integer cancel_read;
					    	if (((cancel_read = cPipeCancelRequested.get(pipe)) != null) && (cancel_read != 0))
					    	{
					    		op_err_Code = -129;
					    		cPipeCancelRequested.remove((Integer) pipe);
					    	} 

					    	// Call Completion handler here
							completionHandler.WriteComplete(cListHandle, cToolIndex, pipe, op_err_Code, count);
					    	
							// Remove from list here
							cPipeInuse.remove((Integer) pipe);
						}
					});
					t1.start();
				}
			} else
			{
				// Error as pipe is in use
				err_code = -121;
			}
		} else
		{
			err_code = -114;
		}
		
		return err_code;
	}
	
	/**
	 * The socket is closed first so that any read blocked on this pipe fails and releases
	 * cPipeInuse. The wait below relies on that happening.
	 */
	public int closeServerSocketConnection(int pipe)
	{
		int err_code = 0;

		// Check that pipe is good
		if (!cActiveSocketList.containsKey(pipe))
		{
			err_code = -114;
		} else
		{
			// Close this socket here
			Socket socket_data = cActiveSocketList.get(pipe).cSocket;
   			
   			// Close socket here
   			try
   			{
   				socket_data.close();
   				
   				// Wait here until pipe is no longer in use
   				while (cPipeInuse.containsKey((Integer) pipe))
   					Thread.yield();
   				
				// Remove from socket list so that it is not used
				cActiveSocketList.remove((Integer) pipe);
		    	    
				// Call the callback to say that the disconnect was successull
				cCompletionHandler.OperationComplete(cListHandle, cToolIndex, pipe, 0, cPort, MPLABCOMM_SOCKET_SERVER_ACTION_DISCONNECT);
   			} catch (Exception e)
   			{
   				err_code = -142;
   			}
		}
		
		return err_code;
	}

}
